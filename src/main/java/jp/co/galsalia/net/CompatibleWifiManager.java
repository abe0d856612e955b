/*
 * Wraps an Android WifiManager and forwards each call to it unchanged, with two exceptions.
 * getConfiguredNetworks never returns null. setWifiEnabled(true) first tries to switch off the
 * device's Wi-Fi access point through reflection, then asks the manager to turn Wi-Fi on. All
 * state lives in the single manager passed to the constructor.
 */
package jp.co.galsalia.net;

import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CompatibleWifiManager {
	private WifiManager wifiManager = null;
	
	public CompatibleWifiManager(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}
	
	public int addNetwork(WifiConfiguration config) {
		return wifiManager.addNetwork(config);
	}
	
	public boolean disableNetwork(int netId) {
		return wifiManager.disableNetwork(netId);
	}
	
	public boolean disconnect() {
		return wifiManager.disconnect();
	}

	public boolean enableNetwork(int netId, boolean disableOthers) {
		return wifiManager.enableNetwork(netId, disableOthers);
	}
	
	/**
	 * Callers can iterate the result without a null check. When the manager gives null, the
	 * substitute is a fresh empty list, so adding to it does not change the manager's
	 * configuration.
	 */
	public List getConfiguredNetworks() {
		// nullな場合は空のリストを返すようにする
		List ret = wifiManager.getConfiguredNetworks();
		if (ret == null) {
			ret = new ArrayList();
		}
		return ret;
	}
	
	public WifiInfo getConnectionInfo() {
		return wifiManager.getConnectionInfo();
	}
	
	public DhcpInfo getDhcpInfo() {
		return wifiManager.getDhcpInfo();
	}

	public List getScanResults() {
		return wifiManager.getScanResults();
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	public boolean reassociate() {
		return wifiManager.reassociate();
	}
	
	public boolean reconnect() {
		return wifiManager.reconnect();
	}

	public boolean removeNetwork(int netId) {
		return wifiManager.removeNetwork(netId);
	}

	public boolean saveConfiguration() {
		return wifiManager.saveConfiguration();
	}
	
	/**
	 * Only the enabling path touches the access point; disabling goes straight to the manager.
	 */
	public boolean setWifiEnabled(boolean enabled) {
		// The AP constants and the getWifiApState and setWifiApEnabled methods are looked up by
		// name at run time. If any lookup, cast or call throws, the exception is dropped and Wi-Fi
		// is still switched as requested.
		try {
			if (enabled) { // 有効にするとき
				Field localField1 = wifiManager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLING");
				Field localField2 = wifiManager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED");
				int i = localField1.getInt(wifiManager);
				int j = localField2.getInt(wifiManager);
				// APの状態を取得する
				Method method1 = wifiManager.getClass().getMethod("getWifiApState");
				int k = ((Integer)method1.invoke(wifiManager)).intValue();
				// Only the two states read above, enabling and enabled, trigger the shutdown; any
				// other state leaves the access point alone.
				if (k == i || k == j) {
					// APが有効化中または有効の場合はAPを無効にする
					Method method2 = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
					// A null configuration with false asks setWifiApEnabled to turn the access
					// point off, and its result is ignored.
					method2.invoke(wifiManager, null, false);
				}
			}
		} catch (Exception localException) {
		}
		// 実際の無効化と有効化を行う
		return wifiManager.setWifiEnabled(enabled);
	}

	public boolean startScan() {
		return wifiManager.startScan();
	}

	public int updateNetwork(WifiConfiguration config) {
		return wifiManager.updateNetwork(config);
	}
}
