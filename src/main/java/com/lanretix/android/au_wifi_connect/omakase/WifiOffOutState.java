/*
 * State 2 means Wi-Fi is off and the cell is outside coverage. If Wi-Fi is enabled, control passes
 * to manual-on, and an out-of-area cell leaves the state unchanged. For an in-area cell, it tries
 * to enable Wi-Fi when the off stamp is older than 300000 ms, and otherwise moves to waiting state
 * 5.
 */
package com.lanretix.android.au_wifi_connect.omakase;

public class WifiOffOutState extends OmakaseState {

	final OmakaseStateMachine machine;

	public WifiOffOutState(OmakaseStateMachine wifiStateFSM) {
		super(wifiStateFSM);
		machine = wifiStateFSM;
	}

	public void doStateCheck(OmakaseCellInfo cell) {

		OmakaseDebugLog.methodHeaderLog("WifiOffOutState#doStateCheck()");
		OmakaseDebugLog
				.cellInfoDebugPrint("WifiOffOutState#doStateCheck()", cell);

		if (!doWifiConnectedCheck(cell)) {
			// 接続出来ていない

			if (machine.mWifi.isWifiEnabled()) {

				// ユーザーによるＷｉＦｉオン
				doWifiManualOn();

			} else {

				// ＡＵＴＯONがタイムアウトするまでWi-Fi無効の場合

				boolean onarea = machine.isWifiOnArea(cell);

				if (onarea) {
					// アクセスポイント圏内

					if (machine.mTimeMgr.isExpireWifiOff()) {

						// An enable is tried only after the five-minute off window.
						if (doWifiOn()) {

							machine.mTimeMgr.transitToWifiOnDisconnected();
							machine.mTimeMgr.setWifiOnTime();
							machine.setState(3); // WifiOnInDisconnectedState

						} else {

							// A failed enable goes to state 5, which keeps watching the same off
							// stamp.
							machine.setState(5); // WifiOffInWaitingState

						}

					} else {
						// The window has not expired yet, so state 5 will try again once it
						// passes.
						machine.setState(5); // WifiOffInWaitingState
					}

				}

			}
		}

		OmakaseDebugLog.methodFooterLog("WifiOffOutState#doStateCheck()");
	}

	/**
	 * A connection while out of area leads to manual-on state 7.
	 */
	public void setConnectedState() {

		OmakaseDebugLog
				.methodHeaderLog("WifiOnOutWatingState#setConnectedState()");

		doWifiManualOn();

		OmakaseDebugLog
				.methodFooterLog("WifiOnOutWatingState#setConnectedState()");

	}

	public int getState() {
		return 2;
	}

}
