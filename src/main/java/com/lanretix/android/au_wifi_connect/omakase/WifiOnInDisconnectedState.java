/*
 * State 3 means Wi-Fi is on but not connected. While the cell is in area, it waits 300000 ms from
 * the on stamp and then turns Wi-Fi off to retry, up to two times. After the second retry it
 * black-lists the cell and falls back to state 2. Out of area it moves to state 1, and Wi-Fi
 * turned off by the user leads to state 8.
 */
package com.lanretix.android.au_wifi_connect.omakase;

public class WifiOnInDisconnectedState extends OmakaseState{

	final OmakaseStateMachine machine;
	
	public WifiOnInDisconnectedState(OmakaseStateMachine wifiStateFSM) {
		super(wifiStateFSM);
		machine = wifiStateFSM;
	}

	
	public void doStateCheck(OmakaseCellInfo cell) {

		OmakaseDebugLog
				.methodHeaderLog("WifiOnInDisconnectedState#doStateCheck()");
		OmakaseDebugLog.cellInfoDebugPrint(
				"WifiOnInDisconnectedState#doStateCheck()", cell);

		if (!doWifiConnectedCheck(cell)) {

			// 接続出来ていない

			if (machine.mWifi.isWifiEnabled()) {

				// Wifi有効

				if (machine.isWifiOnArea(cell)) {

					// アクセスポイント圏内

					if (machine.mTimeMgr.isExpireWifiOn()) {

						// Wifi On状態継続タイムアウト

						if ( machine.mTimeMgr.canRetry() ) {

							// The retry is counted before Wi-Fi is switched off, so the next
							// window in state 4 is already doubled: the first retry waits 600000
							// ms and the second 1200000 ms.
							machine.mTimeMgr.incrementRetryCount();
							doWifiOff();
							machine.setState(4); // WifiOffInRetryWaitingState

						} else {

							// 接続リトライ回数超過
							BSSIDStore.addBlackCell(cell);
							// The cell was just black-listed, so isWifiOnArea refuses it until a
							// connection on that cell removes the entry.
							doWifiOff();
							// Resets the count so a later visit to state 3 gets two new retries.
							machine.mTimeMgr.transitToWifiOnDisconnected();
							machine.setState(2); // WifiOffOutState

						}

					}

				} else {

					// アクセスポイント圏外
					doAreaOut();
					// Clears the retry count before leaving for the area-out watch state 1.
					machine.mTimeMgr.transitToWifiOnDisconnected();
					machine.setState(1); // WifiOnOutWatingState

				}

			} else {
				// ユーザーによるＷｉＦｉオフ
				doWifiManualOff();

			}

		}

		OmakaseDebugLog
				.methodFooterLog("WifiOnInDisconnectedState#doStateCheck()");
	}

	public int getState(){
		return 3;
	}
	
}
