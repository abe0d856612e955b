/*
 * Runs CubeUtil.getWanIpAddressType on its own thread. The static result starts at -1 and keeps
 * the last value any instance wrote.
 */
package com.lanretix.android.nepital.network.connection;

class GetCubeWanIpTypeThread extends Thread
{
    public static int cubeWanIpType = -1;
    int cubeIpAddress = 0;

    public GetCubeWanIpTypeThread(int cubeIpAddress)
    {
        this.cubeIpAddress = cubeIpAddress;
    }

    @Override
    public void run()
    {
        cubeWanIpType = CubeUtil.getWanIpAddressType(cubeIpAddress);
    }
}
