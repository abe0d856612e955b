/*
 * Wraps an Android WifiManager given at construction and passes almost every call straight
 * through, so callers can use this object in place of the platform manager. Two calls add
 * behaviour. getConfiguredNetworks turns a null platform list into an empty one. setWifiEnabled
 * first tries to stop a running hotspot through hidden members found by reflection. If the radio
 * is still disabling, it waits for a state-change broadcast and then retries.
 */
package klab.cognitive.util.wireless.smartswitch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
	
	private WifiManager wifiManager = null ;
	
	public CompatibleWifiManager(WifiManager wifiManager) {
		this.wifiManager = wifiManager ;
	}
	
	public int addNetwork(WifiConfiguration config){
		return wifiManager.addNetwork(config);
	}

	public boolean disableNetwork(int netId){
		return wifiManager.disableNetwork(netId) ;
	}

	public boolean disconnect(){
		return wifiManager.disconnect() ;
	}

	public boolean enableNetwork(int netId, boolean disableOthers){
		return wifiManager.enableNetwork(netId, disableOthers) ;
	}

	@SuppressWarnings("unchecked")
	public List getConfiguredNetworks() {
		List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks() ;
		// The platform call can return null; callers get an empty list instead, so they can
		// iterate without a null check. getScanResults has no such guard.
		if(configurations == null) {
			return new ArrayList<WifiConfiguration>();
		} else {
			return configurations ;
		}
	}

	public WifiInfo getConnectionInfo(){
		return wifiManager.getConnectionInfo() ;
	}
	
	public DhcpInfo getDhcpInfo(){
		return wifiManager.getDhcpInfo() ;
	}

	@SuppressWarnings("unchecked")
	public List getScanResults(){
		return wifiManager.getScanResults() ;
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled() ;
	}

	public boolean reassociate(){
		return wifiManager.reassociate() ;
	}
	
	public boolean reconnect(){		
		return wifiManager.reconnect() ;
	}
	
	public boolean removeNetwork(int netId){		
		return wifiManager.removeNetwork(netId) ;
	}

	public boolean saveConfiguration(){
		return wifiManager.saveConfiguration() ;

	}
	
	// テザリング中なら停止し、無効化中の場合は状態変化を待って再度有効化する
	public boolean setWifiEnabled(Context context, boolean enabled) {
		
		// Hotspot handling runs only when enabling. The AP state constants and the
		// getWifiApState/setWifiApEnabled methods are looked up by name. Any reflection failure is
		// swallowed, so the normal enable path below still runs.
		if(enabled) {
			try {
				Field field_wifi_ap_enabling = wifiManager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLING") ;
				Field field_wifi_ap_enabled = wifiManager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED") ;
				
				int wifi_ap_enabling = field_wifi_ap_enabling.getInt(wifiManager) ;
				int wifi_ap_enabled = field_wifi_ap_enabled.getInt(wifiManager) ;
				
				Method method_getWifiApState = wifiManager.getClass().getMethod("getWifiApState") ;
				int wifi_ap_state = (Integer)method_getWifiApState.invoke(wifiManager) ;
				
				if(wifi_ap_state == wifi_ap_enabling || wifi_ap_state == wifi_ap_enabled) {		
					Method method_setWifiApEnabled = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class) ;			
					method_setWifiApEnabled.invoke(wifiManager, null, false) ;
				}
				
			} catch(Exception e) {
			}
		}
		
		boolean flg = false ;
				
		// If the radio is already enabling, true is returned without asking the platform again.
		if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING && enabled) {
			flg = true ;
		} else if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING && enabled) {
			// While the radio is disabling, an enable request is deferred. The receiver below
			// calls this method again on the next WIFI_STATE_CHANGED broadcast, and true is
			// returned now although Wi-Fi is not on yet.
			IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED") ;
			context.registerReceiver(broadcastReceiver, filter) ;
			flg = true ;
		} else {
			// All other cases, including every disable request, go straight to the platform and
			// return its result.
			flg = wifiManager.setWifiEnabled(enabled) ;
		}
			
		return flg ;
	}	

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
        public void onReceive(Context context, Intent intent) {
			// Unregistering first limits the receiver to one delivery per registration. The
			// recursive call reads the state again and, if the radio is still disabling, registers
			// once more.
			context.unregisterReceiver(broadcastReceiver) ;
			setWifiEnabled(context, true) ;	
        }
	};
		
	public boolean startScan(){
		return wifiManager.startScan() ;
	}
		
	public int updateNetwork(WifiConfiguration config){
		return wifiManager.updateNetwork(config) ;
	}	
}
