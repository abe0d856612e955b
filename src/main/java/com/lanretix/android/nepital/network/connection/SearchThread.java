/*
 * Worker thread that walks count addresses downward from ip, fetching each one's status through
 * CubeUtil. It stops at the first address whose data matches the given WifiInfo.
 */
package com.lanretix.android.nepital.network.connection;

import android.net.wifi.WifiInfo;

import com.lanretix.android.massnepital.util.LogUtil;

import java.util.LinkedList;

class SearchThread extends Thread{

    protected static final String TAG = "SearchThread";
    volatile int ip = 0;
    volatile boolean acceptable = false;
    volatile boolean finish = false;
    WifiInfo info;
    int count;
    SearchThread(int _ip, WifiInfo wifiInfo, int _count){
        ip = _ip;
        info = wifiInfo;
        count = _count;
    }

    public void end() {
        finish = true;
    }

    public int getValue() {
        // Returns 0 while the search runs, the matching address once one is found, or -1 after
        // count is used up or end() has stopped the loop.
        return acceptable == true ? ip : 0;
    }

    public void run(){
        while( (count--) > 0 && !finish ){
            LogUtil.d(TAG, " IP:"+CubeUtil.intToStrIpAddress(ip));
            LinkedList data = CubeUtil.getStatusFile(ip,1000);
            if(data != null){
                if(CubeUtil.isCubeEqualWifi(data, info)){
                    // found!
                    acceptable = true;
                    return;
                }
            }
            ip -= 0x01000000;
        }
        // abort
        ip = -1;
        acceptable = true;
    }

}
