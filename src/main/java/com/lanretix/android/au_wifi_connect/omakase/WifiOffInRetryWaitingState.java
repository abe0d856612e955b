/*
 * State 4 waits with Wi-Fi off for the retry window, then tries to turn Wi-Fi back on. If the user
 * turns Wi-Fi on in the meantime, control passes to the manual-on state.
 */
package com.lanretix.android.au_wifi_connect.omakase;

public class WifiOffInRetryWaitingState extends OmakaseState {

	final OmakaseStateMachine machine;

	public WifiOffInRetryWaitingState(OmakaseStateMachine wifiStateFSM) {
		super(wifiStateFSM);
		machine = wifiStateFSM;
	}

	public void doStateCheck(OmakaseCellInfo cell) {

		OmakaseDebugLog
				.methodHeaderLog("WifiOffInRetryWaitingState#doStateCheck()");
		OmakaseDebugLog.cellInfoDebugPrint(
				"WifiOffInRetryWaitingState#doStateCheck()", cell);

		if (!doWifiConnectedCheck(cell)) {
			// 接続出来ていない

			if (machine.mWifi.isWifiEnabled()) {

				// ユーザーによるＷｉＦｉオン
				doWifiManualOn();

			} else {

				// The window is measured from the off stamp, so with one counted retry Wi-Fi must
				// have been off for more than 600000 ms before the next attempt.
				if (machine.mTimeMgr.isExpireRetryTimer()) {

					if (doWifiOn()) {

						machine.mTimeMgr.setWifiOnTime();
						// No transitToWifiOnDisconnected here, so the retry count is kept and
						// canRetry in state 3 sees the retries already made.
						machine.setState(3); // WifiOnInDisconnectedState

					} else {

						// A failed enable lengthens the next window. The off stamp stays the same,
						// so the doubled window is measured from the same moment.
						machine.mTimeMgr.incrementRetryCount();

					}

				}

			}

		}

		OmakaseDebugLog
				.methodFooterLog("WifiOffInRetryWaitingState#doStateCheck()");
	}

	/**
	 * A connection seen here is treated as user action, so it leads to manual-on state 7 rather
	 * than state 6.
	 */
	public void setConnectedState() {

		OmakaseDebugLog
				.methodHeaderLog("WifiOffInRetryWaitingState#setConnectedState()");

		doWifiManualOn();

		OmakaseDebugLog
				.methodFooterLog("WifiOffInRetryWaitingState#setConnectedState()");

	}

	public int getState(){
		return 4;
	}
	
}
