/*
 * State 6 means Wi-Fi is connected, and the machine stays here while the connection holds. If the
 * connection is lost while Wi-Fi is still enabled, it moves to the disconnected state 3. If Wi-Fi
 * has been turned off, that is handled as a manual off.
 */
package com.lanretix.android.au_wifi_connect.omakase;

public class WifiOnInConnectedState extends OmakaseState {

	final OmakaseStateMachine machine;

	public WifiOnInConnectedState(OmakaseStateMachine wifiStateFSM) {
		super(wifiStateFSM);
		machine = wifiStateFSM;
	}

	public void doStateCheck(OmakaseCellInfo cell) {

		OmakaseDebugLog
				.methodHeaderLog("WifiOnInConnectedState#doStateCheck()");
		OmakaseDebugLog.cellInfoDebugPrint(
				"WifiOnInConnectedState#doStateCheck()", cell);

		// While still connected, doWifiConnectedCheck saves the access point again and calls the
		// empty setConnectedState, so the state stays 6.
		if (!doWifiConnectedCheck(cell)) {
			// 接続出来ていない

			if (machine.mWifi.isWifiEnabled()) {

				// Resets the retry count and area-out stamp but not the on stamp, so state 3's
				// five-minute on window counts from the last event that saw a connection.
				machine.mTimeMgr.transitToWifiOnDisconnected();
				machine.setState(3); // WifiOnInDisconnectedState

			} else {
				// ユーザーによるＷｉＦｉオフ
				doWifiManualOff();
			}
		}

		OmakaseDebugLog
				.methodFooterLog("WifiOnInConnectedState#doStateCheck()");
	}

	/**
	 * Left empty so that repeated connected checks do not re-enter state 6 and notify again.
	 */
	public void setConnectedState() {
		OmakaseDebugLog
				.methodHeaderLog("WifiOnInConnectedState#setConnectedState()");
		OmakaseDebugLog
				.methodFooterLog("WifiOnInConnectedState#setConnectedState()");
	}

	public int getState(){
		return 6;
	}
	
}
