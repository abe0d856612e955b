/*
 * Dispatches broadcast intents carried in Message.obj to the WirelessSwitchService event method
 * matching the intent action. The no-argument Handler constructor binds it to the looper of the
 * creating thread, so those calls run there. Wi-Fi scan, state, supplicant, network and RSSI
 * changes, screen on and off, auth start and end, button clicks and two accelerometer actions each
 * map to one call; other actions are ignored.
 */
package klab.cognitive.util.wireless.smartswitch;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

class ReceiveHandler extends Handler {
	final WirelessSwitchService service;
	
	ReceiveHandler(WirelessSwitchService service) {
		super();
		this.service			= service;
	}
	
	@Override
	public void handleMessage(Message msg){
		Intent eventData	= (Intent)msg.obj;
		
		if(eventData.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			service.EventScanResult();
		}
		else if(eventData.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			service.EventWifiStateChaged(eventData);
		}
		else if(eventData.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
			service.EventSupplicantStateChaged(eventData);
		}
		else if(eventData.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			service.EventNetStateChaged(eventData);
		}
		else if(eventData.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
			// RSSI changes go straight to QCParam so that L3 results and disconnect reports carry
			// a fresh reading.
			service.QCParam.updateRssi();
		}
		else if(eventData.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			service.EventScreenOff();
		}
		else if(eventData.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			service.EventScreenOn();
		}
		else if(eventData.getAction().equals("klab.cognitive.util.wireless.smartswitch.ACTION_AUTH_START")) {
			service.EventAuthStart();
		}
		else if(eventData.getAction().equals("klab.cognitive.util.wireless.smartswitch.ACTION_AUTH_END")) {
			service.EventAuthEnd(eventData);
		}
		else if(eventData.getAction().equals("klab.cognitive.util.wireless.smartswitch.ACTION_BTNCLICK")) {
			// A click needs a "switch" extra naming its target; without one the message is
			// dropped.
			String switchName = eventData.getStringExtra("switch");
			if(switchName != null) {
				service.EventStateAction(switchName);
			}
		}
		else if(eventData.getAction().equals("com.lanretix.android.action.ACCELEROMETER_AVAILABLE")) {
			service.EventAccelerometerAvailable();
		}
		else if(eventData.getAction().equals("com.lanretix.android.action.ACCELEROMETER_LIB_AVAILABLE")) {
			service.EventAccelerometerAvailable();
		}
	}
}
