/*
 * Wraps a CompatibleWifiManager and the system ConnectivityManager to toggle Wi-Fi, manage saved
 * networks, read details of the current connection and watch Wi-Fi broadcasts. The context
 * constructor creates the IntentFilter only when a handler is given; addAction fills that filter,
 * and resumeMonitor then registers a WifiStateReceiver, which reads wifiManager and ChangeHandler
 * back from this object. pauseMonitor and finish unregister it, and the handled flag keeps
 * registration and unregistration paired. After finish, every field is null and the object cannot
 * be reused.
 */
package jp.co.galsalia.net;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NetvWifiManager {
	/**
	 * Receives the broadcast action together with the supplicant state read when that broadcast
	 * arrived.
	 */
	public interface WifiStatusChangeHandler {
		public abstract void callbackHandler(String action,SupplicantState nextState);
	}

	private Context main_context = null;
	private IntentFilter filter=null;
	/**
	 * True only while broadcastReceiver is registered with main_context.
	 */
	private boolean handled=false;
	/**
	 * Package-private because WifiStateReceiver reads it on each broadcast.
	 */
	jp.co.galsalia.WifiConnect.CompatibleWifiManager wifiManager = null;
	WifiStatusChangeHandler ChangeHandler=null;
	
	private BroadcastReceiver broadcastReceiver= new WifiStateReceiver(this);

	/**
	 * A null callback_handler disables monitoring, because filter stays null and resumeMonitor
	 * then does nothing.
	 */
	public NetvWifiManager(Context context, WifiStatusChangeHandler callback_handler) {
		main_context = context;
		ChangeHandler = callback_handler;
		if (ChangeHandler!=null) {
			filter = new IntentFilter();
			handled = false;
		}
		wifiManager = new jp.co.galsalia.WifiConnect.CompatibleWifiManager((WifiManager)main_context.getSystemService(Context.WIFI_SERVICE));
	}

	/**
	 * For callers that hold only the WifiManager: the saved-network calls need no more.
	 */
	public NetvWifiManager(WifiManager manager) {
		wifiManager = new jp.co.galsalia.WifiConnect.CompatibleWifiManager(manager);
	}

	/**
	 * Is wifi enable?
	 * @return true for enable
	 */
	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}
	
	/**
	 * Calls the manager only when the state would change; main_context is passed through and is
	 * null under the WifiManager constructor.
	 */
	final public void setWifiState(boolean on) {
		if (isWifiEnabled() != on) {
			wifiManager.setWifiEnabled(main_context,on);
		}
	}
	
	/**
	 * Are we connected?
	 * @return -1 unknown,-2 disconnect,type of the active network when connected
	 */
	public int isConnected() {
		// Without a context the connectivity service cannot be reached, so the state is reported
		// as unknown.
		if (main_context == null) {
			return -1;
		}
		ConnectivityManager cm = (ConnectivityManager)main_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return -1;
		}
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			return -2;
		}
		if (ni.isConnected()) {
			return ni.getType();
		}
		return -2;
	}
	
    public void startScan() {
    	if (wifiManager!=null) {
    		wifiManager.startScan();
    	}
    }


	
	/**
	 * Convenience form with no BSSID.
	 */
	public int addConfig(String ssid,String password, int wpa_key_manage,int flags,boolean hiddenSSID){
		return addConfig(ssid,password, wpa_key_manage,flags,hiddenSSID,null);
	}
	
	/**
	 * Adds or updates a saved network keyed by its quoted SSID and returns the network id from the
	 * manager, or -1. For example, if the saved priorities are 3, 7 and 5 and none of them
	 * matches, the new entry gets priority 8 and networkId -1 and goes through addNetwork; a match
	 * instead copies that entry's priority and id and goes through updateNetwork.
	 */
	public int addConfig(String ssid,String password,int wpa_key_manage, int flags,boolean hiddenSSID,String bssid){
		 List wifiConfigurationList = wifiManager.getConfiguredNetworks();
		 // When this check passes, password must be non-null, because its length is read next.
		 if (wifiConfigurationList==null || ssid==null) {
			 NetvDebug.err(this,"addConfig,getConfiguredNetworks=null");
			 return -1;
		 }
		 WifiConfiguration config = new WifiConfiguration();
		 String ssid1="\""+ssid+"\"";	//SSID name
		 // An empty password becomes null, which setConfig treats as an open network; keys of 64
		 // or more characters stay unquoted, and shorter ones are wrapped in quotes.
		 if (password.length()==0) password=null;	//No Key
		 else if (password.length()>=64)  {
			 //DIRECT String=password
		 }
		 else {	//PASSWORD String
			 password="\""+password+"\"";
		 }
		 boolean found=false;
		 int cstm_number=0;
		 // cstm_number ends as the highest priority seen, floored at 0; the loop stops early on a
		 // match, since the maximum is then not needed.
		 for (Object wfc_obj : wifiConfigurationList) {
			 WifiConfiguration wifiConfiguration = (WifiConfiguration)wfc_obj;
			 String cfg_ssid = wifiConfiguration.SSID;
			 if (cfg_ssid != null) {
				 // Entries with a negative networkId are never treated as a match.
				 if (cfg_ssid.equals(ssid1)!=false && wifiConfiguration.networkId >=0) {
					 config.priority=wifiConfiguration.priority;
					 config.networkId=wifiConfiguration.networkId;
					 found=true;
					 break;
				 }
			 }
			 if (cstm_number < wifiConfiguration.priority) {
				 cstm_number = wifiConfiguration.priority;
			 }
		 }
		 if (found==false) {
			 config.priority=cstm_number+1;
			 config.networkId = -1;
		 }
		 setConfig(config,ssid, password,wpa_key_manage, flags, hiddenSSID, bssid);
		 int ret = -1;
		 if (found) {
			 ret = wifiManager.updateNetwork(config);
		 }
		 else {
			 ret = wifiManager.addNetwork(config);
		 }
		 // The configuration is saved only when the manager accepted the network.
		 if (ret >= 0) {
			 wifiManager.saveConfiguration();
		 }
		 return ret;
	}
	
	/**
	 * Fills config with the SSID, the optional BSSID and the security settings; the return value
	 * is always true.
	 */
	private boolean setConfig(WifiConfiguration config,
			String ssid,
			String password,
			int wpa_key_manage,
			int condition_flag,
			boolean hidden_ssid,
			String bssid) {
		config.SSID = "\""+ssid+"\"";
		if (bssid!=null) config.BSSID=bssid;
		// For WPA_PSK, both WPA and RSN are allowed with TKIP and CCMP ciphers; every other
		// wpa_key_manage value is handled as open or WEP depending on the password.
		if (wpa_key_manage == WifiConfiguration.KeyMgmt.WPA_PSK) {
			config.preSharedKey=password;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		}
		else {
			// A null or empty password gives an open network; any other password is stored as WEP
			// key 0.
			if (password==null) {
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			}
			else if (password.length()==0){
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			}
			else {
				// WEP
				config.wepKeys[0]=password;
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			}
		}
		// hiddenSSID is only ever set to true here, never cleared.
		if (hidden_ssid) config.hiddenSSID=true;
		// Marks the entry enabled so the manager may connect to it.
		config.status = WifiConfiguration.Status.ENABLED;
		
		return true;
	}
	
	/**
	 * Removes only the first saved entry whose quoted SSID matches; unlike addConfig, its
	 * networkId is not checked.
	 */
	public void removeConfig(String ssid){
		if (wifiManager==null) return;

		List wifiConfigurationList = wifiManager.getConfiguredNetworks();
		if (wifiConfigurationList==null || ssid==null) {
			NetvDebug.err(this,"removeConfig,getConfiguredNetworks=null");
			return;
		}
		String ssid1="\""+ssid+"\"";	//SSID name
		WifiConfiguration target_config=null;
		
		for (Object wfc_obj : wifiConfigurationList) {
			WifiConfiguration wifiConfiguration = (WifiConfiguration)wfc_obj;
			String cfg_ssid = wifiConfiguration.SSID;
			if (cfg_ssid != null) {
				if (cfg_ssid.equals(ssid1)!=false) {
					target_config=wifiConfiguration;
					break;
				}
			}
		}
		if (target_config==null) return;	// not found
		// Saves only after a matching entry was found and removed.
		wifiManager.removeNetwork(target_config.networkId);
		wifiManager.saveConfiguration();
   }
	
	public void enableNetwork(int wfc_number,boolean is_active) {
		if (wifiManager!=null) wifiManager.enableNetwork(wfc_number,is_active);
	}
	 
	/**
	 * Returns a new list of ScanResult objects that have a non-null SSID; it is empty when there
	 * is no manager, no connection info or no scan results.
	 */
	public List getScanResult(){
		List scanResult = new ArrayList();
	    if (wifiManager == null || wifiManager.getConnectionInfo() == null) return scanResult;

	    List rawScanResult = wifiManager.getScanResults();
	    if (rawScanResult == null) return scanResult;
	    
	    for(Object obj : rawScanResult){
	    	ScanResult ssid = (ScanResult)obj;
	    	if (null != ssid && null != ssid.SSID) {
		       scanResult.add(ssid);
	    	}
	    }
	    return scanResult;
	}
	
	
    public static String intIpToStringIp(int ipaddr) {
        return "" + ((ipaddr >> 0) & 0xff) + "." + ((ipaddr >> 8) & 0xff) + "." + 
		        ((ipaddr >> 16) & 0xff) + "." + ((ipaddr >> 24) & 0xff);
     }
    /**
     * Same byte order as intIpToStringIp, returned as a NetvIp.
     */
    public static NetvIp intIpToNetvIp(int ipaddr) {
    	return new NetvIp(((ipaddr >> 0) & 0xff),((ipaddr >> 8) & 0xff),
    			((ipaddr >> 16) & 0xff),((ipaddr >> 24) & 0xff));
    	
     }
	 
    /**
     * Unregisters only when registered, so repeated pause calls are harmless.
     */
    public void pauseMonitor() {
    	if (main_context!=null && ChangeHandler!=null) {
    		if (handled) {
    			main_context.unregisterReceiver(broadcastReceiver);
    			handled=false;
    		}
    	}
    }
 
    /**
     * handled is set before registering, so a second resume does nothing; the filter matches only
     * the actions already added.
     */
    public void resumeMonitor() {
    	if (main_context !=null && ChangeHandler!=null) {
    		if (filter != null && handled==false) {
    			handled=true;
    			main_context.registerReceiver(broadcastReceiver, filter);
    		}
    	}
    }
    
    /**
     * Unregisters if needed, then drops every reference; the other methods that use wifiManager or
     * filter throw or return early afterwards.
     */
    public void finish() {
    	if (ChangeHandler!=null ) {
    		if (handled) {
    			handled=false;
    			main_context.unregisterReceiver(broadcastReceiver);
    		}
    	}
    	ChangeHandler=null;
    	filter=null;
    	wifiManager=null;
    	main_context=null;
    }

	/**
	 * filter exists only after the context constructor ran with a non-null handler, and only until
	 * finish; actions added after resumeMonitor take effect at the next registration.
	 */
	public void addAction(String action) {
		filter.addAction(action);
	}
    
	public void reconnect() {
		wifiManager.reconnect();
	}
	
    /**
     * Returns null unless the active network is Wi-Fi, which needs a context.
     */
    public String connectedBSSID() {
    	if (isConnected()!=ConnectivityManager.TYPE_WIFI) {
    		return null;
    	}
    	WifiInfo wifi_info = wifiManager.getConnectionInfo();
    	if (wifi_info == null) return null;
    	return wifi_info.getBSSID();
    }
    
    public String connectedSSID() {
    	if (isConnected()!=ConnectivityManager.TYPE_WIFI) {
    		return null;
    	}
    	WifiInfo wifi_info = wifiManager.getConnectionInfo();
    	if (wifi_info == null) return null;
    	String name = wifi_info.getSSID();
    	// From API 17 onward the SSID comes back quoted, so "\"Home\"" becomes "Home" here.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    		if (name.startsWith("\"") && name.endsWith("\"")) {
    			name = name.substring(1,name.length()-1);
    		}
    	}
    	return name;
    }
    
    public NetvIp connectedIp() {
    	if (isConnected()!=ConnectivityManager.TYPE_WIFI) {
    		return null;
    	}
    	WifiInfo wifi_info = wifiManager.getConnectionInfo();
    	if (wifi_info == null) return null;
    	return intIpToNetvIp((wifi_info.getIpAddress()));
    }
    
    /**
     * Returns a level from 0 to 5, or -1 when the active network is not Wi-Fi or the RSSI reads 0.
     */
    public int connectedRSSI() {
    	if (isConnected()!=ConnectivityManager.TYPE_WIFI) {
    		return -1;
    	}
    	WifiInfo wifi_info = wifiManager.getConnectionInfo();
    	int rssi = wifi_info.getRssi();
    	if (rssi==0) return -1;
    	// calculateSignalLevel spreads the RSSI over 6 buckets, so a strong signal gives 5.
    	return WifiManager.calculateSignalLevel(rssi, 6);
    }

    /**
     * Reads the gateway from DHCP information, with the same byte order as intIpToNetvIp.
     */
    public NetvIp connectedGateway() {
    	if (isConnected()!=ConnectivityManager.TYPE_WIFI) {
    		return null;
    	}
    	DhcpInfo dhcp_info  = wifiManager.getDhcpInfo();
    	if (dhcp_info == null) return null;
    	return intIpToNetvIp(dhcp_info.gateway);
    }

	/**
	 * Unlike the connected* getters, this does not require Wi-Fi to be the active network.
	 */
	public String getMacAddress() {
		if (wifiManager==null) {
			NetvDebug.err(this,"getMacAddress,wifiManager==null");
			return null;
		}
		WifiInfo wifi_info = wifiManager.getConnectionInfo();
		if (wifi_info == null) {
			NetvDebug.err(this,"getMacAddress,getConnectionInfo==null,return");
			return null;
		}
		return wifi_info.getMacAddress();
	}

	/**
	 * Writes the legacy Settings.System static-IP keys and turns on the use-static flag; all
	 * values are stored as given.
	 */
	public static void setStaticIP(ContentResolver contentResolver,String ip,String gw,String mask,String dns1,String dns2) {
		Settings.System.putInt(contentResolver, Settings.System.WIFI_USE_STATIC_IP, 1);
		Settings.System.putString(contentResolver,Settings.System.WIFI_STATIC_IP,ip);
		Settings.System.putString(contentResolver,Settings.System.WIFI_STATIC_GATEWAY,gw);
		Settings.System.putString(contentResolver,Settings.System.WIFI_STATIC_NETMASK,mask);
		Settings.System.putString(contentResolver,Settings.System.WIFI_STATIC_DNS1,dns1);
		Settings.System.putString(contentResolver,Settings.System.WIFI_STATIC_DNS2,dns2);
	}
	/**
	 * Clears only the use-static flag; the stored addresses are left in place.
	 */
	public static void clearStaticIP(ContentResolver contentResolver){
		Settings.System.putInt(contentResolver, Settings.System.WIFI_USE_STATIC_IP, 0);
	}
}
