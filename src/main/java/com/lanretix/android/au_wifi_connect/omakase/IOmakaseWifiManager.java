/*
 * Local Wi-Fi control contract rather than a binder interface: it enables and disables Wi-Fi,
 * reads state and connection info, builds a configuration from an SSID and password, and gets and
 * sets a P2P state.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

public interface IOmakaseWifiManager
{
    public boolean enableWifi();
    public WifiConfiguration getConfiguredInfo(String ssid, String password);
    public void disableWifi();
    public int getWifiState();
    public boolean isWifiConnected();
    public boolean isWifiEnabled();
    public WifiInfo getConnectionInfo();
    public int getP2pState();
    public void setP2pState(int state);
}
