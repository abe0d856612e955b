/*
 * Turns the Wi-Fi and connectivity broadcasts that BaseActivity registers it for into boolean
 * flags saved through Stored. The four flags are Wi-Fi enabled, Wi-Fi network connected, scan
 * results seen and connected over mobile data. BaseActivity registers it only while a screen is
 * resumed. Other code can then read the latest state from Stored without querying the system
 * itself.
 */
package com.lanretix.android.massnepital;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.lanretix.android.massnepital.network.data.Stored;
import com.lanretix.android.massnepital.util.LogUtil;

/**
 * Intent Receiver
 * 
 */
public class WiFiReceiver extends BroadcastReceiver {

    private static final String TAG = WiFiReceiver.class.getSimpleName();

    /**
     * Each action updates one flag in Stored. The scan flag is only ever set true here; the
     * mobile flag follows whether the reported network is a connected mobile network.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // A missing extra falls back to WIFI_STATE_UNKNOWN, which lands in the false branch.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

            // Only ENABLED counts; ENABLING, DISABLING, DISABLED and UNKNOWN all store false.
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                Stored.setWifiState(context, true);
                LogUtil.i(TAG, intent.getAction() + " isEnabled: " + true);
            } else {
                Stored.setWifiState(context, false);
                LogUtil.i(TAG, intent.getAction() + " isEnabled: " + false);
            }
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // This comes from the Wi-Fi network-state broadcast, so it records whether Wi-Fi is
            // connected, not any network.
            boolean netConnect = networkInfo.isConnected();
            Stored.setNetworkState(context, netConnect);

            LogUtil.i(TAG, intent.getAction() + " isEnabled:" + netConnect);
        } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            Stored.setScanState(context, true);
            LogUtil.i(TAG, intent.getAction() + ": called");
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // An absent extra reads as false, meaning a connection may exist.
            boolean noConnect = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // True only when connectivity exists, the reported network is TYPE_MOBILE and it is
            // connected; for example, a broadcast reporting a connected Wi-Fi network stores
            // false.
            Stored.setMobileState(context, !noConnect && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                    && networkInfo.isConnected());
            if (noConnect) {
                LogUtil.i(TAG, "Network not coonect");
            } else {
                // Both are only logged here; the mobile flag is stored above.
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    LogUtil.i(TAG, intent.getAction() + ": Mobile is enabled");
                    LogUtil.i(TAG, "3G network connected");
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    LogUtil.i(TAG, "WIFI network connected");
                }
            }
        }
    }
}
