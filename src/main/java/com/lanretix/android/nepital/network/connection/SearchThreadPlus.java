/*
 * Scans the same addresses as SearchThread, but in ascending order.
 */
package com.lanretix.android.nepital.network.connection;

import android.net.wifi.WifiInfo;

import com.lanretix.android.massnepital.util.LogUtil;

import java.util.LinkedList;

class SearchThreadPlus extends SearchThread{
    SearchThreadPlus(int _ip, WifiInfo wifiInfo, int _count){
        super(_ip, wifiInfo, _count);
        // Starts count-1 steps below _ip so the upward walk in run ends on _ip; e.g. count 3
        // visits _ip-2*0x01000000, then _ip-0x01000000, then _ip.
        ip = _ip - ( (_count - 1) * 0x01000000);
    }
    @Override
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
            ip += 0x01000000;
        }
        // abort
        ip = -1;
        acceptable = true;
    }

}
