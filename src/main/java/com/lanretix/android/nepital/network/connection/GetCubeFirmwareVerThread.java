/*
 * Runs CubeUtil.getFirmwareVersion on its own thread and leaves the result in a static field,
 * shared by every instance, for the caller to read afterwards.
 */
package com.lanretix.android.nepital.network.connection;

class GetCubeFirmwareVerThread extends Thread
{
    public static String cubeFirmwareVer = null;
    int cubeIpAddress = 0;

    GetCubeFirmwareVerThread(int cubeIpAddress)
    {
        this.cubeIpAddress = cubeIpAddress;
    }

    @Override
    public void run()
    {
        cubeFirmwareVer = CubeUtil.getFirmwareVersion(cubeIpAddress);
    }
}
