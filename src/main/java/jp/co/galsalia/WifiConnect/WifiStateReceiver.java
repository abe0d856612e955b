/*
 * Waits for Wi-Fi to leave the DISABLING state after CompatibleWifiManager deferred an enable
 * request, then unregisters itself from the stored context and repeats setWifiEnabled(true).
 */
package jp.co.galsalia.WifiConnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

class WifiStateReceiver extends BroadcastReceiver {
	final CompatibleWifiManager manager;

	WifiStateReceiver(final CompatibleWifiManager compatibleWifiManager) {
		manager = compatibleWifiManager;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Broadcasts that still report DISABLING are ignored, keeping the receiver registered.
		if(manager.wifiManager.getWifiState()!=WifiManager.WIFI_STATE_DISABLING){
			// 再度Wi-Fiの状態を変更できるように、このレシーバクラスを解除する。
			manager.context.unregisterReceiver(manager.broadcastReceiver);
			// Wi-Fi状態の変更を呼び出す。
			manager.setWifiEnabled(manager.context, true);
		}
	}
}
