/*
 * State 7 applies while the user controls Wi-Fi. A connection keeps the machine here, and its
 * check leaves only when Wi-Fi is disabled, moving to manual-off state 8.
 */
package com.lanretix.android.au_wifi_connect.omakase;

public class WifiOnManualState extends OmakaseState{

	final OmakaseStateMachine machine;
	
	public WifiOnManualState(OmakaseStateMachine wifiStateFSM) {
		super(wifiStateFSM);
		machine = wifiStateFSM;
	}
	
	public void doStateCheck(OmakaseCellInfo cell) {

		OmakaseDebugLog
				.methodHeaderLog("WifiOnManualState#doStateCheck()");
		OmakaseDebugLog.cellInfoDebugPrint(
				"WifiOnManualState#doStateCheck()", cell);

		// A connected check here still saves the access point and clears the cell's black-list
		// entry.
		if (!doWifiConnectedCheck(cell)) {

			if (!machine.mWifi.isWifiEnabled()) {
				// ユーザーによるＷｉＦｉオフ
				doWifiManualOff();
			}

		}

		OmakaseDebugLog
				.methodFooterLog("WifiOnManualState#doStateCheck()");
		
	}

	/**
	 * Left empty so that a connection does not move the machine out of manual control.
	 */
	public void setConnectedState(){
		
		OmakaseDebugLog
		.methodHeaderLog("WifiOnManualState#setConnectedState()");

		OmakaseDebugLog
		.methodFooterLog("WifiOnManualState#setConnectedState()");
		
	}

	public int getState(){
		return 7;
	}
	
}
