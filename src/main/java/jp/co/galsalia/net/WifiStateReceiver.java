/*
 * Handles Wi-Fi and connectivity broadcasts for a NetvWifiManager and passes each action on to
 * that manager's handler. It reads the owner's wifiManager and ChangeHandler at receive time, so
 * it stops calling back once finish has cleared them.
 */
package jp.co.galsalia.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;

class WifiStateReceiver extends BroadcastReceiver{
	final NetvWifiManager owner;

	WifiStateReceiver(NetvWifiManager outer) {
		owner=outer;
	}
	
	/**
	 * On a connectivity change for a non-Wi-Fi network it returns without a callback; a Wi-Fi
	 * connect waits for the owner to see it first, and every other action goes straight to the
	 * handler.
	 */
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
	    // The owner's manager becomes null after finish, and a broadcast arriving later is
	    // dropped.
	    jp.co.galsalia.WifiConnect.CompatibleWifiManager wifiManager = owner.wifiManager;
		if (wifiManager == null) {
			NetvDebug.err(this,"broadcastReceiver,wifiManager==null");
			return;
		}
		WifiInfo wifi_info = wifiManager.getConnectionInfo();
		if (wifi_info == null) {
			NetvDebug.err(this,"broadcastReceiver,getConnectionInfo==null,return");
			return;
		}
		// The state is read before the action is examined, so the callback gets the state current
		// at receive time.
		SupplicantState nextState=wifi_info.getSupplicantState();
		
		// A null action is mapped to "" so that the equals call is safe; the handler then receives
		// "".
		if (action==null) action="";
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		
			if(info != null) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					if(info != null && info.isConnected()) {
						int cnt=0;
						// Polls up to 10 times at 100 ms each, about one second on the receiving
						// thread, until the owner reports Wi-Fi as the active network.
						while (cnt < 10) {	//max 1 sec
							if (owner.isConnected()==ConnectivityManager.TYPE_WIFI) {
								break;
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							cnt++;
						}
						owner.connectedSSID();
						owner.connectedRSSI();
					}
				}
				else return;
			}
		}
		// Runs for every action that reaches this point, whether or not the Wi-Fi wait succeeded.
		if (owner.ChangeHandler != null) owner.ChangeHandler.callbackHandler(action,nextState);
	}
}
