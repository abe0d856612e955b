/*
 * Turns four system broadcasts into flags in Stored: Wi-Fi enabled, Wi-Fi network connected, scan
 * results seen and mobile network connected. BaseActivity registers it only while an activity is
 * resumed, so changes that happen at other times are not recorded here.
 */
package com.lanretix.android.nepital;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.network.data.Stored;

public class WiFiReceiver extends BroadcastReceiver {

    private static final String TAG = WiFiReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);
            // Any state other than enabled stores false, including enabling and the unknown
            // default used when the extra is absent.
            boolean isEnabled = (wifiState == WifiManager.WIFI_STATE_ENABLED);
            Stored.setWifiState(context, isEnabled);
            LogUtil.i(TAG, intent.getAction() + " isEnabled: " + isEnabled);
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            final boolean isEnabled = networkInfo.isConnected();
            Stored.setNetworkState(context, isEnabled);
            LogUtil.i(TAG, intent.getAction() + " isEnabled:" + isEnabled);
        } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            // This path only ever stores true; nothing in this receiver sets the scan state back
            // to false.
            Stored.setScanState(context, true);
            LogUtil.i(TAG, intent.getAction() + ": called");
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean noConnectivity =
                    intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // Mobile state follows whether the reported network is a connected mobile network.
            boolean isMobile = !noConnectivity && info.getType() == ConnectivityManager.TYPE_MOBILE
                    && info.isConnected();
            Stored.setMobileState(context, isMobile);
            LogUtil.i(TAG, intent.getAction() + ": Mobile is enabled: " + isMobile);
        }
    }
}
