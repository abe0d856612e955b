/*
 * Shared base for the Wi-Fi state objects that OmakaseStateMachine switches between. Each subclass
 * overrides doStateCheck to react to a cell event, and it uses the protected helpers here to
 * switch Wi-Fi on or off, stamp times in the machine's shared OmakaseStateTimeMnager, and move the
 * machine to another state number. Every subclass here runs doWifiConnectedCheck first. When Wi-Fi
 * is already connected, that check records the access point against the cell and calls
 * setConnectedState, which subclasses override to choose their own target. getState returns 0
 * here, and UnknownState keeps that number by not overriding it.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

public class OmakaseState {

	/**
	 * Machine whose state number, timers and Wi-Fi manager every helper reads and changes.
	 */
	final OmakaseStateMachine machine;

	public OmakaseState(OmakaseStateMachine wifiStateFSM) {
		machine = wifiStateFSM;
	}
	
	/**
	 * Stamps the area-out time, and isExpireWifiAreaOut later measures its 300000 ms window from
	 * it.
	 */
	protected void doAreaOut() {
		
		OmakaseDebugLog.methodHeaderLog("OmakaseState#doAreaOut()");
		machine.mTimeMgr.setAreaOutTime();
		OmakaseDebugLog.methodFooterLog("OmakaseState#doAreaOut()");

	}

	/**
	 * Does nothing here; each subclass replaces it with its own transition rules.
	 */
	public void doStateCheck(OmakaseCellInfo cell) {
		
		// dummy

	}

	protected void doWifiConnected(OmakaseCellInfo cell) {

		OmakaseDebugLog
				.methodHeaderLog("OmakaseState#doWifiConnected()");
		OmakaseDebugLog.cellInfoDebugPrint(
				"OmakaseState#doWifiConnected()", cell);

		// With a null cell nothing is saved or stamped, and only the header and footer logs run.
		if (cell != null) {

			machine.mTimeMgr.setWifiOnTime();

			WifiInfo info = machine.mWifi.getConnectionInfo();

			OmakaseDebugLog.debugLog("******* getConnectionInfo ********");
			OmakaseDebugLog.debugLog("SSID : [ " + info.getSSID() + " ]");
			OmakaseDebugLog.debugLog("BSSID: [ " + info.getBSSID() + " ]");
			OmakaseDebugLog.debugLog("******* ***************** ********");

			String SSID = info.getSSID();
			String BSSID = info.getBSSID();

			// Both identifiers are needed to look up the stored WifiConfiguration, so if either is
			// missing the save is skipped.
			if( SSID != null && BSSID != null ){
			
				WifiConfiguration conf = machine.mWifi.getConfiguredInfo(BSSID, SSID);
								
				if ( conf != null ) {
					
					Util.appendOutputLine("- [STATE_WIFION_IN_CONNECTED] wifi ssid:"
							+ info.getSSID()
							+ " bssid:"
							+ info.getBSSID()
							+ " rssi:" + info.getRssi());
					
					// Uses the SSID from the saved configuration when it has one and falls back to
					// the SSID reported by WifiInfo. The cell ties the access point to the current
					// base station.
					BSSIDStore.saveBSSIDInfo(
							(conf.SSID != null) ? conf.SSID : SSID,
							info.getBSSID(),
							cell,
							conf.allowedAuthAlgorithms,
							conf.allowedKeyManagement);
				
				} else {
					Util.appendOutputLine("conf is null. not save BSSIDInfo");
				}

			} else {
				Util.appendOutputLine("ssid or bssid is null. not save BSSIDInfo");
			}

		}

		OmakaseDebugLog
				.methodFooterLog("OmakaseState#doWifiConnected()");
	}

	/**
	 * Returns true and switches state when Wi-Fi is already connected, so callers run their own
	 * rules only on false. The cell's bsid and netid are read, so the cell must not be null here.
	 */
	protected boolean doWifiConnectedCheck(OmakaseCellInfo cell) {

		OmakaseDebugLog
				.methodHeaderLog("OmakaseState#doWifiConnectedCheck()");
		OmakaseDebugLog.cellInfoDebugPrint(
				"OmakaseState#doWifiConnectedCheck()", cell);

		boolean result = false;

		// セルイベント履歴に記録
		CellHistory.add(cell);
		Util.appendOutputLine("[cell event] bsid:" + cell.bsid + " network id:" + cell.netid);

		if (machine.mWifi.isWifiConnected()) {

			// A successful connection clears the cell from the black list, which isWifiOnArea
			// checks first.
			BSSIDStore.removeBlackCell(cell);
			doWifiConnected(cell);
			// Dispatches to the current state's override. UnknownState and the base move to state
			// 6, the Wi-Fi-off states go through doWifiManualOn to state 7, and the connected and
			// manual-on states stay where they are.
			setConnectedState();
			result = true;

		}

		OmakaseDebugLog.methodFooterLog(
				"OmakaseState#doWifiConnectedCheck()",
				Boolean.toString(result));

		return result;

	}

	/**
	 * Zeroes every timer and the retry count before stamping the manual-off time. Later retries
	 * therefore start from count 0, and the five-minute manual-off wait begins now.
	 */
	protected void doWifiManualOff() {
		machine.mTimeMgr.init(0, 0, 0, 0, 0, 0);
		machine.mTimeMgr.setManualOffTime();
		machine.setState(8); // WifiOffManualState
	}

	/**
	 * Clears all timers and the retry count, then hands control to the user-driven manual-on state
	 * 7.
	 */
	protected void doWifiManualOn() {
		machine.mTimeMgr.init(0, 0, 0, 0, 0, 0);
		machine.setState(7); // WifiOnManualState
	}

	/**
	 * The off time is stamped before Wi-Fi is disabled, so isExpireWifiOff and isExpireRetryTimer
	 * measure from this call.
	 */
	protected void doWifiOff() {
		OmakaseDebugLog
				.methodHeaderLog("OmakaseState#doWifiOff()");

		machine.mTimeMgr.setWifiOffTime();
		machine.mWifi.disableWifi();

		OmakaseDebugLog
				.methodFooterLog("OmakaseState#doWifiOff()");
	}

	/**
	 * The on time is stamped only when enableWifi reports success; on failure the previous on time
	 * stays.
	 */
	protected boolean doWifiOn() {
		OmakaseDebugLog
				.methodHeaderLog("OmakaseState#doWifiOn()");

		boolean result = machine.mWifi.enableWifi();

		if (result) {
			machine.mTimeMgr.setWifiOnTime();
		}

		OmakaseDebugLog.methodFooterLog(
				"OmakaseState#doWifiOn()", Boolean.toString(result));

		return result;
	}

	/**
	 * The base value 0 matches UnknownState, which does not override it; every other state returns
	 * its own index.
	 */
	public int getState(){
		return 0;
	}

	/**
	 * Default for the states that don't override it, the area-out watch state 1 and the
	 * disconnected state 3: moves straight to state 6.
	 */
	public void setConnectedState(){
		
		OmakaseDebugLog
			.methodHeaderLog("OmakaseState#setConnectedState()");
		
		machine.setState(6); // WifiOnInConnectedState
		
		OmakaseDebugLog
			.methodFooterLog("OmakaseState#setConnectedState()");
		
	}

}
