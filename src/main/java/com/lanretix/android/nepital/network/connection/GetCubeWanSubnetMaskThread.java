/*
 * Fetches the WAN subnet mask on its own thread, converts it with CubeUtil.intToStrIpAddress, and
 * stores the result in a static field shared by all instances.
 */
package com.lanretix.android.nepital.network.connection;

import com.lanretix.android.massnepital.util.LogUtil;

class GetCubeWanSubnetMaskThread extends Thread
{
    private static String TAG = GetCubeWanSubnetMaskThread.class.getSimpleName();
    public static String cubeWanSubnetMask = null;
    int cubeIpAddress = 0;
    int cubeActualMode = 0;

    public GetCubeWanSubnetMaskThread(int cubeIpAddress, int cubeActualMode)
    {
        this.cubeIpAddress = cubeIpAddress;
        this.cubeActualMode = cubeActualMode;
    }

    @Override
    public void run()
    {
        try
        {
            cubeWanSubnetMask = CubeUtil.intToStrIpAddress(CubeUtil.getWanSubnetMask(cubeIpAddress, cubeActualMode));
        }
        catch(CubeNotFoundException e)
        {
            // On CubeNotFoundException the field is not updated, so it keeps null or whatever an
            // earlier run stored. The field alone cannot show whether this run failed.
            LogUtil.d(TAG, "cubeWanSubnetMask failed: " +e.getMessage());
        }
    }
}
