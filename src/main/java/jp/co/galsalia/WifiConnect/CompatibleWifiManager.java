/*
 * Wraps a WifiManager and forwards most calls to it unchanged, with two additions:
 * getConfiguredNetworks never returns null, and setWifiEnabled copes with access-point mode and
 * with Wi-Fi still shutting down. Asked to enable Wi-Fi while the state is DISABLING, it stores
 * the context and registers its WifiStateReceiver for WIFI_STATE_CHANGED_ACTION; the receiver
 * later unregisters itself and calls setWifiEnabled again. The same receiver instance serves every
 * registration.
 */
package jp.co.galsalia.WifiConnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CompatibleWifiManager {
	WifiManager wifiManager = null;
	/**
	 * Set only by setWifiEnabled before registering the receiver; WifiStateReceiver unregisters
	 * through it, so it must be the context the receiver was registered with.
	 */
	Context context;
	// ブロードキャストレシーバーをクラスフィールドで宣言
    BroadcastReceiver broadcastReceiver = new WifiStateReceiver(this);

	public CompatibleWifiManager(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	public int addNetwork(WifiConfiguration config){
		return wifiManager.addNetwork(config);
	}
	public boolean disableNetwork(int netId){
		return wifiManager.disableNetwork(netId);
	}
	public boolean disconnect(){
		return wifiManager.disconnect();
	}
	public boolean enableNetwork(int netId, boolean disableOthers){
		return wifiManager.enableNetwork(netId, disableOthers);
	}
	public List getConfiguredNetworks(){
		List resutltList_ = wifiManager.getConfiguredNetworks();
		// A null list from the platform becomes an empty ArrayList, so callers can iterate without
		// a null check.
		return resutltList_ ==null ? new ArrayList() : resutltList_;
	}
	public WifiInfo getConnectionInfo(){
		return wifiManager.getConnectionInfo();
	}
	public DhcpInfo getDhcpInfo(){
		return wifiManager.getDhcpInfo();
	}
	public List getScanResults(){
		return wifiManager.getScanResults();
	}
	public int getWifiState(){
		return wifiManager.getWifiState();
	}
	public boolean isWifiEnabled(){
		return wifiManager.isWifiEnabled();
	}
	public boolean reassociate(){
		return wifiManager.reassociate();
	}
	public boolean reconnect(){
		return wifiManager.reconnect();
	}
	public boolean removeNetwork(int netId){
		return wifiManager.removeNetwork(netId);
	}
	public boolean saveConfiguration(){
		return wifiManager.saveConfiguration();
	}


	public boolean setWifiEnabled (Context ctx, boolean enabled) {
		boolean result = false;
		if (enabled) {
			try {
				// Hidden access-point constants and getWifiApState are read by reflection; if AP
				// mode is enabling or enabled it is switched off with setWifiApEnabled(null,
				// false) first, and any reflective failure is swallowed so enabling continues.
				Field fieldWifiApEnabling =wifiManager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLING");
				Field fieldWifiApEnabled =wifiManager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED");
				int iApEnabling=fieldWifiApEnabling.getInt(wifiManager);
				int iApEnabled = fieldWifiApEnabled.getInt(wifiManager);

				Method getWifiApState =wifiManager.getClass().getMethod("getWifiApState");
				int iWifiApState = (Integer) getWifiApState.invoke(wifiManager);

				if((iWifiApState==iApEnabling)||(iWifiApState==iApEnabled)){
					Method setWifiApEnabled = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
					setWifiApEnabled.invoke(wifiManager, null, false);
				}
			} catch (Exception e) {

			}
		}
		// While Wi-Fi is already ENABLING, an enable request counts as done and nothing is called.
		if(wifiManager.getWifiState()==WifiManager.WIFI_STATE_ENABLING&&enabled){
			result=true;
		}else if(wifiManager.getWifiState()==WifiManager.WIFI_STATE_DISABLING&&enabled){
			// レシーバーをIntentFilterに登録し、Wi-Fiの状態に変化があった時に処理を行う。
	        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
	        // Enabling during DISABLING is deferred: the receiver re-runs this method once the
	        // state leaves DISABLING, and true is returned at once.
	        this.context = ctx;
	        context.registerReceiver(broadcastReceiver, filter);
			result=true;
		}else{
			// Disable requests, and enable requests from a settled state, go straight to
			// WifiManager.
			result = wifiManager.setWifiEnabled(enabled);
		}
		return result;
	}
	public boolean startScan(){
		return wifiManager.startScan();
	}
	public int updateNetwork(WifiConfiguration config){
		return wifiManager.updateNetwork(config);
	}
}
