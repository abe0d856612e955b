/*
 * Initial state that classifies the device on its first cell event. Unless Wi-Fi is already
 * connected, it combines whether Wi-Fi is enabled with whether isWifiOnArea accepts the cell, and
 * moves to state 1, 2, 3 or 5, switching Wi-Fi on or off where needed.
 */
package com.lanretix.android.au_wifi_connect.omakase;

public class UnknownState extends OmakaseState{
	
	/**
	 * Same machine as the base class field.
	 */
	final OmakaseStateMachine machine;

	public UnknownState(OmakaseStateMachine wifiStateFSM) {
		super(wifiStateFSM);
		machine = wifiStateFSM;
	}
	
	public void doStateCheck(OmakaseCellInfo cell) {

		OmakaseDebugLog
				.methodHeaderLog("UnknownState#doStateCheck()");
		OmakaseDebugLog.cellInfoDebugPrint(
				"UnknownState#doStateCheck()", cell);

		// A connected Wi-Fi ends the check here, because setConnectedState has already moved the
		// machine to state 6.
		if (!doWifiConnectedCheck(cell)) {

			boolean onarea = machine.isWifiOnArea(cell);

			if (machine.mWifi.isWifiEnabled()) {

				if (onarea) {
					// Wifi有効
					// アクセスポイント圏内
					machine.mTimeMgr.transitToWifiOnDisconnected();
					// Wi-Fi is enabled and the cell is in area. Retry bookkeeping has just been
					// reset and the on stamp is set now, so state 3's five-minute wait starts from
					// this event.
					machine.mTimeMgr.setWifiOnTime();
					machine.setState(3); // WifiOnInDisconnectedState
				} else {
					// Wifi有効
					// アクセスポイント圏外
					doAreaOut();
					// doAreaOut has just set the area-out stamp, so state 1 switches Wi-Fi off
					// only after more than 300000 ms out of area.
					machine.mTimeMgr.setWifiOnTime();
					machine.setState(1); // WifiOnOutWatingState
				}

			} else {

				if (onarea) {
					// Wifi無効
					// アクセスポイント圏内
					if (doWifiOn()) {
						machine.mTimeMgr.transitToWifiOnDisconnected();
						machine.mTimeMgr.setWifiOnTime();
						machine.setState(3); // WifiOnInDisconnectedState
					} else {
						// A failed enable stamps the off time, so state 5 waits 300000 ms before
						// trying again.
						machine.mTimeMgr.setWifiOffTime();
						machine.setState(5); // WifiOffInWaitingState
					}
				} else {
					// Wifi無効
					// アクセスポイント圏外
					doWifiOff();
					// Wi-Fi is already disabled, but doWifiOff still stamps the off time that
					// state 2 checks later.
					doAreaOut();
					machine.setState(2); // WifiOffOutState
				}

			}
		}

		OmakaseDebugLog
				.methodFooterLog("UnknownState#doStateCheck()");
	}
	

	/**
	 * Unlike the base version, this also stamps the on time, right after the transition.
	 */
	public void setConnectedState(){
		
		OmakaseDebugLog
		.methodHeaderLog("OmakaseState#setConnectedState()");

		machine.setState(6); // WifiOnInConnectedState
		machine.mTimeMgr.setWifiOnTime();

		OmakaseDebugLog
		.methodFooterLog("OmakaseState#setConnectedState()");
		
	}	


}
