/*
 * State 1 means Wi-Fi is on while the cell is outside coverage. Coming back into the area moves to
 * state 3. Staying out for more than 300000 ms since the area-out stamp, or finding Wi-Fi
 * disabled, turns Wi-Fi off and moves to state 2.
 */
package com.lanretix.android.au_wifi_connect.omakase;

public class WifiOnOutWatingState extends OmakaseState {

	final OmakaseStateMachine machine;

	public WifiOnOutWatingState(OmakaseStateMachine wifiStateFSM) {
		super(wifiStateFSM);
		machine = wifiStateFSM;
	}

	public void doStateCheck(OmakaseCellInfo cell) {

		OmakaseDebugLog
				.methodHeaderLog("WifiOnOutWatingState#doStateCheck()");
		OmakaseDebugLog.cellInfoDebugPrint(
				"WifiOnOutWatingState#doStateCheck()", cell);

		if (!doWifiConnectedCheck(cell)) {

			if (machine.mWifi.isWifiEnabled()) {

				if (machine.isWifiOnArea(cell)) {

					// アクセスポイント圏内ならゼロに戻す
					machine.mTimeMgr.transitToWifiOnDisconnected();
					// The on stamp is not refreshed, so state 3's five-minute on window counts
					// from when Wi-Fi was last stamped on.
					machine.setState(3); // WifiOnInDisconnectedState

				} else {

					// アクセスポイント圏外

					if (machine.mTimeMgr.isExpireWifiAreaOut()) {

						// doWifiOff stamps the off time that state 2 uses for its enable window.
						doWifiOff();
						machine.setState(2); // WifiOffOutState

					}

				}

			} else {

				// Here a disabled Wi-Fi is not handled as a manual off; doWifiOff stamps the off
				// time and the state moves to 2.
				doWifiOff();
				machine.setState(2); // WifiOffOutState

			}

		}

		OmakaseDebugLog
				.methodFooterLog("WifiOnOutWatingState#doStateCheck()");
	}

	public int getState(){
		return 1;
	}
	
}
