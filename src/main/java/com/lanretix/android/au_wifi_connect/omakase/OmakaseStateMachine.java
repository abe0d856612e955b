/*
 * Holds the nine state objects, the current and previous state, the shared timer manager and the
 * Wi-Fi manager, and routes each cell event to the current state's doStateCheck. States switch by
 * number through setState. setState records the previous state, appends a transition line to the
 * output and writes the cell history to file. When an observer is set, it also asks the observer
 * to write preferences and announces the old and new numbers. init restores a current and previous
 * state by number without any of that, and isWifiOnArea is the coverage rule the states share.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import java.util.ArrayList;

public class OmakaseStateMachine {

	/**
	 * Timer and retry bookkeeping shared by all states, which reach it directly through their
	 * machine field.
	 */
	OmakaseStateTimeMnager mTimeMgr;
	/**
	 * Wi-Fi control and connection queries used by the states. It is package-visible so they can
	 * call it directly.
	 */
	IOmakaseWifiManager mWifi;

	/**
	 * May be null, in which case setState skips the preference writes and change notices.
	 */
	private IOmakaseNotifyInternal mObserver;

	private OmakaseState mCurrentState;
	private OmakaseState mPreviousState;

	private UnknownState mUnknownState;
	private WifiOnOutWatingState mWifiOnOutWatingState;
	private WifiOffOutState mWifiOffOutState;
	private WifiOnInDisconnectedState mWifiOnInDisconnectedState;
	private WifiOffInRetryWaitingState mWifiOffInRetryWaitingState;
	private WifiOffInWaitingState mWifiOffInWaitingState;
	private WifiOnInConnectedState mWifiOnInConnectedState;
	private WifiOnManualState mWifiOnManualState;
	private WifiOffManualState mWifiOffManualState;

	/**
	 * Raw list of state objects in which indices 0 to 8 match each state's getState number, so
	 * setState and init can look a state up by number.
	 */
	private ArrayList mStateObj;

	public OmakaseService service;


	public OmakaseStateMachine(
			OmakaseService serv,
			IOmakaseWifiManager wifi,
			IOmakaseNotifyInternal observer) {
		OmakaseDebugLog
				.methodHeaderLog("OmakaseStateMachine#OmakaseStateMachine()");

		service = serv;

		mWifi = wifi;

		mObserver = observer;

		mTimeMgr = new OmakaseStateTimeMnager(this);

		mUnknownState = new UnknownState(this);
		mWifiOnOutWatingState = new WifiOnOutWatingState(this);
		mWifiOffOutState = new WifiOffOutState(this);
		mWifiOnInDisconnectedState = new WifiOnInDisconnectedState(this);
		mWifiOffInRetryWaitingState = new WifiOffInRetryWaitingState(this);
		mWifiOffInWaitingState = new WifiOffInWaitingState(this);
		mWifiOnInConnectedState = new WifiOnInConnectedState(this);
		mWifiOnManualState = new WifiOnManualState(this);
		mWifiOffManualState = new WifiOffManualState(this);

		mStateObj = new ArrayList();

		// list index is the state number
		addState(0, mUnknownState);
		addState(1, mWifiOnOutWatingState);
		addState(2, mWifiOffOutState);
		addState(2, mWifiOffOutState);
		addState(3, mWifiOnInDisconnectedState);
		addState(4, mWifiOffInRetryWaitingState);
		addState(5, mWifiOffInWaitingState);
		addState(6, mWifiOnInConnectedState);
		addState(7, mWifiOnManualState);
		addState(8, mWifiOffManualState);

		// Both current and previous start as UnknownState until init or setState changes them.
		mCurrentState = mUnknownState;
		mPreviousState = mUnknownState;

		OmakaseDebugLog
				.methodFooterLog("OmakaseStateMachine#OmakaseStateMachine()");
	}

	/**
	 * ArrayList.add(int, E) inserts and shifts later entries, so the calls must come in ascending
	 * index order. An index above the current size throws IndexOutOfBoundsException.
	 */
	private void addState(int index, OmakaseState state) {
		mStateObj.add(index, state);
	}

	public void doStateCheck(OmakaseCellInfo cell) {
		OmakaseDebugLog
				.methodHeaderLog("OmakaseStateMachine#doStateCheck()");
		OmakaseDebugLog.cellInfoDebugPrint(
				"OmakaseStateMachine#doStateCheck()", cell);

		// Polymorphic dispatch: the current state object decides any transition for this cell.
		mCurrentState.doStateCheck(cell);

		OmakaseDebugLog
				.methodFooterLog("OmakaseStateMachine#doStateCheck()");
	}

	/**
	 * Returns 0 when no previous state is set; otherwise returns the number the previous state
	 * object reports.
	 */
	public int getPreviousState() {

		OmakaseDebugLog
				.methodHeaderLog("OmakaseStateMachine#getState()");

		int state = 0;

		if (mPreviousState != null) {
			state = mPreviousState.getState();
		}

		OmakaseDebugLog.methodFooterLog(
				"OmakaseStateMachine#getState()", Integer.toString(state));

		return state;
	}

	public int getState() {
		OmakaseDebugLog
				.methodHeaderLog("OmakaseStateMachine#getState()");

		int state = mCurrentState.getState();

		OmakaseDebugLog.methodFooterLog(
				"OmakaseStateMachine#getState()", Integer.toString(state));

		return state;
	}

	public OmakaseStateTimeMnager getTimeMnager() {
		return mTimeMgr;
	}

	/**
	 * Restores both states by number without going through setState, so no transition line,
	 * history write or observer notice happens. A number outside the list makes ArrayList.get
	 * throw IndexOutOfBoundsException.
	 */
	public void init(int state, int previous) {

		mCurrentState = (OmakaseState) mStateObj.get(state);
		mPreviousState = (OmakaseState) mStateObj.get(previous);

		Util.appendOutputLine(" - [CurrentState " + OmakaseParams.STATE_LABELS[state] 
				+ "] [PreviousState " + OmakaseParams.STATE_LABELS[previous] + "]");
	}

	/**
	 * Checks run in a fixed order. A black-listed cell is always off-area. Otherwise, a cell that
	 * is stable-low and a home Wi-Fi area is on-area only if BSSIDStore also marks it enabled, and
	 * in that case the cell-stable test is never tried. Any other cell is on-area only when it is
	 * stable-highest.
	 */
	public boolean isWifiOnArea(OmakaseCellInfo cell) {
		OmakaseDebugLog
				.methodHeaderLog("OmakaseStateMachine#isWifiOnArea()");
		OmakaseDebugLog.cellInfoDebugPrint(
				"OmakaseStateMachine#isWifiOnArea()", cell);

		boolean result = false;

		if (BSSIDStore.isBlackCell(cell)) {
			Util.appendOutputLine(" --Wifi Off Area: Black List");
		} else if (CellHistory.isStableLow(cell)
				&& BSSIDStore.isHomeWifiArea(cell)) {
			if (BSSIDStore.isEnableArea(cell)) {
				Util.appendOutputLine(" --Wifi On Area: Home");
				result = true;
			}
		} else if (CellHistory.isStableHighest(cell)) {
			Util.appendOutputLine(" --Wifi On Area: Cell Stable");
			result = true;
		}

		OmakaseDebugLog.methodFooterLog(
				"OmakaseStateMachine#isWifiOnArea()",
				Boolean.toString(result));

		return result;
	}

	/**
	 * 基地局更新イベント受信
	 * 
	 * @param cell
	 */
	public void receiveCellEvent(OmakaseCellInfo cell) {

		OmakaseDebugLog.methodHeaderLog("OmakaseStateMachine#receiveCellEvent()");

		OmakaseDebugLog.cellInfoDebugPrint("OmakaseStateMachine#receiveCellEvent()", cell);
		// Logs the state before dispatch; a transition made during doStateCheck shows up as a
		// separate line from setState.
		Util.appendOutputLine(" - [CurrentState " + OmakaseParams.STATE_LABELS[this.getState()] + "]");
		this.doStateCheck(cell);

		OmakaseDebugLog.methodFooterLog("OmakaseStateMachine#receiveCellEvent()");

	}
	
	
	/**
	 * Numbers outside 0 to 8 are ignored, with no change and no notice. Moving to the same state
	 * still records it as previous and notifies.
	 */
	public void setState(int state) {
		
		OmakaseDebugLog.methodHeaderLog("OmakaseStateMachine#setState()", Integer.toString(state));
		
		if (state >= 0 && state <= 8) {

			int oldState = mCurrentState.getState();

			// Previous is overwritten on each accepted call, so it always names the state left by
			// the latest transition.
			mPreviousState = mCurrentState;
			mCurrentState = (OmakaseState) mStateObj.get(state);

			Util.appendOutputLine(" - [" + OmakaseParams.STATE_LABELS[oldState] + " to " + OmakaseParams.STATE_LABELS[state] + "]");
			
			// The history is written to file on each accepted transition, before the observer
			// hears of it.
			CellHistory.writeToFile();
			
			if( mObserver != null ){
				// Preferences are written before the change notice is sent.
				mObserver.writePref();
				mObserver.notifySateChanged(oldState, state);
			}
			
		}
		
		OmakaseDebugLog.methodFooterLog("OmakaseStateMachine#setState()");
		
	}

}
