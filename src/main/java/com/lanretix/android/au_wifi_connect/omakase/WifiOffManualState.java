/*
 * State 8 is entered after the user turns Wi-Fi off. If Wi-Fi comes back on, it moves to
 * manual-on. If the cell is out of area, it moves to state 2. Otherwise it turns Wi-Fi back on
 * once more than 300000 ms have passed since the manual-off stamp.
 */
package com.lanretix.android.au_wifi_connect.omakase;

public class WifiOffManualState extends OmakaseState{

	final OmakaseStateMachine machine;
	
	public WifiOffManualState(OmakaseStateMachine wifiStateFSM) {
		super(wifiStateFSM);
		machine = wifiStateFSM;
	}
	
	public void doStateCheck(OmakaseCellInfo cell) {

		OmakaseDebugLog
				.methodHeaderLog("WifiOffManualState#doStateCheck()");
		OmakaseDebugLog.cellInfoDebugPrint(
				"WifiOffManualState#doStateCheck()", cell);

		if (!doWifiConnectedCheck(cell)) {

			if (machine.mWifi.isWifiEnabled()) {

				// ユーザーによるＷｉＦｉオン
				doWifiManualOn();

			} else {

				boolean onarea = machine.isWifiOnArea(cell);

				if (!onarea) {

					// アクセスポイント圏外
					doWifiOff();
					// doWifiOff has just stamped the off time, which state 2 measures its
					// five-minute window from.
					machine.setState(2); // WifiOffOutState

				} else {

					// アクセスポイント圏内

					if (machine.mTimeMgr.isExpireManualOff()) {

						// Runs only after the manual-off window; an in-area event within five
						// minutes leaves the state unchanged.
						if (doWifiOn()) {

							machine.mTimeMgr.transitToWifiOnDisconnected();
							machine.mTimeMgr.setWifiOnTime();
							machine.setState(3); // WifiOnInDisconnectedState

						} else {

							// Re-stamps the off time on failure, so the retry window in state 4
							// starts now.
							doWifiOff();
							machine.setState(4); // WifiOffInRetryWaitingState

						}
					}
				}
			}
		}

		OmakaseDebugLog
				.methodFooterLog("WifiOffManualState#doStateCheck()");
		
	}

	/**
	 * A connection seen here sends the machine to manual-on state 7.
	 */
	public void setConnectedState(){
		
		OmakaseDebugLog
		.methodHeaderLog("WifiOffManualState#setConnectedState()");
		
		doWifiManualOn();
		
		OmakaseDebugLog
		.methodFooterLog("WifiOffManualState#setConnectedState()");
		
	}
	
	public int getState(){
		return 8;
	}

}
