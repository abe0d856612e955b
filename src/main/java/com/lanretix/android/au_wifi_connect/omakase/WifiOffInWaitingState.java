/*
 * State 5 means Wi-Fi is off while the cell is in coverage. If the user enabled Wi-Fi, each cell
 * event moves to manual-on. If the cell drops out of the area, it moves to state 2. Otherwise it
 * tries to enable Wi-Fi once more than 300000 ms have passed since the off stamp.
 */
package com.lanretix.android.au_wifi_connect.omakase;

public class WifiOffInWaitingState extends OmakaseState {

	final OmakaseStateMachine machine;

	public WifiOffInWaitingState(OmakaseStateMachine wifiStateFSM) {
		super(wifiStateFSM);
		machine = wifiStateFSM;
	}

	public void doStateCheck(OmakaseCellInfo cell) {

		OmakaseDebugLog
				.methodHeaderLog("WifiOffInWaitingState#doStateCheck()");
		OmakaseDebugLog.cellInfoDebugPrint(
				"WifiOffInWaitingState#doStateCheck()", cell);

		if (!doWifiConnectedCheck(cell)) {
			// 接続出来ていない

			if (machine.mWifi.isWifiEnabled()) {

				// ユーザーによるＷｉＦｉオン
				doWifiManualOn();

			} else {

				// ＡＵＴＯONがタイムアウトするまでWifi無効の場合

				boolean onarea = machine.isWifiOnArea(cell);

				// Out of area: stamps the area-out time but leaves the off stamp alone.
				if (!onarea) {

					// アクセスポイント圏外
					doAreaOut();
					machine.setState(2); // WifiOffOutState

				} else {

					// アクセスポイント圏内

					if (machine.mTimeMgr.isExpireWifiOff()) {

						// Reached only after the five-minute off window; before that, the event
						// leaves the state unchanged.
						if (doWifiOn()) {

							// Success resets the retry bookkeeping so that state 3 starts at count
							// 0.
							machine.mTimeMgr.transitToWifiOnDisconnected();
							machine.mTimeMgr.setWifiOnTime();
							machine.setState(3); // WifiOnInDisconnectedState

						} else {

							// Failure moves to retry waiting without new stamps, so that window is
							// measured from the same off stamp as before.
							machine.setState(4); // WifiOffInRetryWaitingState

						}
					}
				}
			}
		}

		OmakaseDebugLog
				.methodFooterLog("WifiOffInWaitingState#doStateCheck()");
	}

	/**
	 * A connection here is treated as user-driven and leads to manual-on state 7.
	 */
	public void setConnectedState() {
		OmakaseDebugLog
				.methodHeaderLog("WifiOffInWaitingState#setConnectedState()");

		doWifiManualOn();

		OmakaseDebugLog
				.methodFooterLog("WifiOffInWaitingState#setConnectedState()");
	}

	public int getState(){
		return 5;
	}
	
}
