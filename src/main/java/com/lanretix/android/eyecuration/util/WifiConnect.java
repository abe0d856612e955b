package com.lanretix.android.eyecuration.util;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import jp.co.galsalia.net.NetvWifiManager;

/**
 * Joins the Wi-Fi networks a family page carries: saves each through NetvWifiManager.addConfig and
 * lets the phone connect to it.
 */
public class WifiConnect extends NetvWifiManager {
	public enum WifiCipherType {
		WIFICIPHER_WPA
	}

	public WifiConnect(WifiManager wifiManager) {
		super(wifiManager);
	}

	public boolean Connect(String ssid, String password, WifiCipherType type) {
		int id = addConfig(ssid, password, WifiConfiguration.KeyMgmt.WPA_PSK, 0, false);
		if (id < 0) {
			return false;
		}
		enableNetwork(id, false);
		return true;
	}
}
