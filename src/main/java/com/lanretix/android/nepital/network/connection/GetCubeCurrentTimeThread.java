/*
 * Runs CubeUtil.getCubeCurrentTime on its own thread and stores the result in a static field,
 * shared by all instances, for callers to read after the thread finishes.
 */
package com.lanretix.android.nepital.network.connection;

class GetCubeCurrentTimeThread extends Thread
{
    public static String cubeCurrentTime = null;
    int cubeIpAddress = 0;

    public GetCubeCurrentTimeThread(int cubeIpAddress)
    {
        this.cubeIpAddress = cubeIpAddress;
    }

    @Override
    public void run()
    {
        cubeCurrentTime = CubeUtil.getCubeCurrentTime(cubeIpAddress);
    }
}
