/*
 * Runs on its looper's thread and routes each intent forwarded by the receiver, by action, either
 * to the service's event methods or directly to the QCParam tracker. Actions with no branch here,
 * such as the screen and scan actions in the service's filter, are dropped.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

class WirelessSwitchServiceQcOnly$ReceiveHandler extends Handler {
	final WirelessSwitchServiceQcOnly service;
	WirelessSwitchServiceQcOnly$ReceiveHandler(WirelessSwitchServiceQcOnly _service)
	{
		service = _service;
	}
	@Override
	public void handleMessage(Message msg)
	{
		String action;
		// msg.obj is the Intent that the receiver posted with what 0.
		Intent intent = (Intent)msg.obj;
		action = intent.getAction();
		if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
		{
			service.EventWifiStateChaged(intent);
		}
		else if(action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
		{
			service.EventSupplicantStateChaged(intent);
		}
		else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
		{
			service.EventNetStateChaged(intent);
		}
		else if(action.equals(WifiManager.RSSI_CHANGED_ACTION))
		{
			service.QCParam.updateRssi();
		}
		else if(action.equals(WirelessSwitchServiceQcOnly$WirelessData.WIFI_AUTH_START))
		{
			service.EventAuthStart();
		}
		else if(action.equals(WirelessSwitchServiceQcOnly$WirelessData.WIFI_AUTH_END))
		{
			service.EventAuthEnd(intent);
		}
		else if(action.equals(WirelessSwitchServiceQcOnly.WIFI_CONNECT_START))
		{
			// Either extra may be missing; startL2 locks the identity only when both are present.
			String ssid  = intent.getStringExtra("ssid");
			String bssid = intent.getStringExtra("bssid");
			service.connectStart(ssid, bssid);
		}
		else if(action.equals(WirelessSwitchServiceQcOnly.WIFI_CONNECT_END))
		{
			service.QCParam.end();
		}
		else if(action.equals(WirelessSwitchServiceQcOnly.WIFI_LOGOUT))
		{
			service.QCParam.logoutL3();
		}
		else if(action.equals(WirelessSwitchServiceQcOnly$WirelessData.ACTION_BTNCLICK))
		{
			// A click without the "switch" extra is ignored.
			String swt = intent.getStringExtra("switch");
			if(swt != null)
			{
				service.EventStateAction(swt);
			}
		}
	}
}
