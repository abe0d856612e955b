/*
 * Keeps the timestamps and the retry counter that the states use to decide when a waiting period
 * is over. Each setter stamps System.currentTimeMillis() into one field. The isExpire methods
 * compare the time since a stamp with a fixed 300000 ms (five minutes) or, for retries, with a
 * window that doubles for each retry made. All fields start at zero, and init overwrites all six
 * at once; the manual on and off helpers use it to clear them. transitToWifiOnDisconnected resets
 * the retry count and the area-out stamp when a state moves toward the disconnected state.
 */
package com.lanretix.android.au_wifi_connect.omakase;

public class OmakaseStateTimeMnager {

	final OmakaseStateMachine machine;

	/**
	 * All stamps are System.currentTimeMillis() values. A stamp of 0 makes its window count as
	 * expired, since the milliseconds since the epoch far exceed 300000.
	 */
	private long mWifiOnTime;
	private long mWifiOffTime;
	private long mAreaOutTime;
	private long mManualOffTime;
	/**
	 * Stored here and returned by getDefaultRetryTimer; the expiry check derives its window from
	 * mRetryCount instead.
	 */
	private long mRetryTimer;
	/**
	 * Number of retries counted since the last reset; canRetry allows more while it is 0 or 1.
	 */
	private int mRetryCount;

	public OmakaseStateTimeMnager(OmakaseStateMachine state) {
		machine = state;
		mWifiOnTime = 0;
		mWifiOffTime = 0;
		mAreaOutTime = 0;
		mManualOffTime = 0;
		mRetryTimer = 0;
		mRetryCount = 0;
	}
	
	/**
	 * True while fewer than two retries have been counted. WifiOnInDisconnectedState therefore
	 * retries at counts 0 and 1 and black-lists the cell at count 2.
	 */
	final boolean canRetry(){
		OmakaseDebugLog
			.methodHeaderLog("OmakaseStateTimeMnager#canRetry()");

		boolean result = false;

		if (mRetryCount < 2) {
			result = true;
		}

		OmakaseDebugLog
			.methodFooterLog(
					"OmakaseStateTimeMnager#canRetry()", 
					Boolean.toString(result));
		
		return result;
	}
	
	/**
	 * The window is 300000 ms doubled once per counted retry: count 0 gives 300000, 1 gives 600000
	 * and 2 gives 1200000.
	 */
	private long getRetryTimer() {
		
		OmakaseDebugLog
			.methodHeaderLog("OmakaseStateTimeMnager#getRetryTimer()");

		// 5 minutes, doubled for each retry already made
		long timer = 300000L;

		for (int i = 0; i < mRetryCount; i++) {
			timer *= 2;
		}

		OmakaseDebugLog
			.methodFooterLog(
					"OmakaseStateTimeMnager#getRetryTimer()",
					Long.toString(timer));

		return timer;
		
	}

	final void incrementRetryCount(){
		
		OmakaseDebugLog
			.methodHeaderLog("OmakaseStateTimeMnager#incrementRetryCount()");

		mRetryCount += 1;

		OmakaseDebugLog
			.methodFooterLog("OmakaseStateTimeMnager#incrementRetryCount()");

	}
	
	/**
	 * True once more than 300000 ms have passed since the manual-off stamp; at exactly 300000 ms
	 * it is not yet expired.
	 */
	final boolean isExpireManualOff(){
		
		OmakaseDebugLog
			.methodHeaderLog("OmakaseStateTimeMnager#isExpireManualOff()");

		boolean result = false;

		long current = System.currentTimeMillis();
		long diff = current - mManualOffTime;

		if (diff > 300000L) {
			result = true;
		}

		OmakaseDebugLog
			.methodFooterLog(
					"OmakaseStateTimeMnager#isExpireManualOff()",
					Boolean.toString(result));

		return result;		
		
	}
	
	/**
	 * Measures from the Wi-Fi off stamp, not from a retry stamp. With one retry counted, Wi-Fi
	 * must have been off for over 600000 ms.
	 */
	final boolean isExpireRetryTimer(){
		
		OmakaseDebugLog
			.methodHeaderLog("OmakaseStateTimeMnager#isExpireRetryTimer()");

		boolean result = false;

		long current = System.currentTimeMillis();
		long retry = getRetryTimer();
		long diff = current - mWifiOffTime;

		if (diff > retry) {
			result = true;
		}

		OmakaseDebugLog
			.methodFooterLog(
					"OmakaseStateTimeMnager#isExpireRetryTimer()",
					Boolean.toString(result));

		return result;

	}
	
	/**
	 * Uses an area-out window of 300000 ms. After transitToWifiOnDisconnected zeroes the stamp,
	 * this returns true until setAreaOutTime runs again.
	 */
	final boolean isExpireWifiAreaOut(){
		
		OmakaseDebugLog
			.methodHeaderLog("OmakaseStateTimeMnager#isExpireWifiAreaOut()");

		boolean result = false;

		long current = System.currentTimeMillis();
		long diff = current - mAreaOutTime;

		if (diff > 300000L) {
			result = true;
		}

		OmakaseDebugLog
			.methodFooterLog(
					"OmakaseStateTimeMnager#isExpireWifiAreaOut()",
					Boolean.toString(result));

		return result;
	}
	
	/**
	 * Uses the same five-minute window, measured from the last setWifiOffTime.
	 */
	final boolean isExpireWifiOff(){
		
		OmakaseDebugLog
			.methodHeaderLog("OmakaseStateTimeMnager#isExpireWifiOff()");

		boolean result = false;

		long current = System.currentTimeMillis();
		long diff = current - mWifiOffTime;

		if (diff > 300000L) {
			result = true;
		}

		OmakaseDebugLog
			.methodFooterLog(
					"OmakaseStateTimeMnager#isExpireWifiOff()",
					Boolean.toString(result));

		return result;

	}
	
	/**
	 * Measures from the last on stamp; the disconnected state uses this to give a connection five
	 * minutes before retrying.
	 */
	final boolean isExpireWifiOn(){

		OmakaseDebugLog
			.methodHeaderLog("OmakaseStateTimeMnager#isExpireWifiOn()");

		boolean result = false;

		long current = System.currentTimeMillis();
		long diff = current - mWifiOnTime;

		if (diff > 300000L) {
			result = true;
		}

		OmakaseDebugLog
			.methodFooterLog(
					"OmakaseStateTimeMnager#isExpireWifiOn()",
					Boolean.toString(result));

		return result;

	}
	
	final void setAreaOutTime(){
		
		OmakaseDebugLog
			.methodHeaderLog("OmakaseStateTimeMnager#setAreaOutTime()");

		mAreaOutTime = System.currentTimeMillis();

		OmakaseDebugLog
			.methodFooterLog("OmakaseStateTimeMnager#setAreaOutTime()");

	}

	final void setManualOffTime(){
		
		OmakaseDebugLog
			.methodHeaderLog("OmakaseStateTimeMnager#setManualOffTime()");

		mManualOffTime = System.currentTimeMillis();

		OmakaseDebugLog
			.methodFooterLog("OmakaseStateTimeMnager#setManualOffTime()");

	}  
	
	final void setWifiOffTime(){
		
		OmakaseDebugLog
			.methodHeaderLog("OmakaseStateTimeMnager#setWifiOffTime()");

		mWifiOffTime = System.currentTimeMillis();

		OmakaseDebugLog
			.methodFooterLog("OmakaseStateTimeMnager#setWifiOffTime()");

	}
	
	final void setWifiOnTime(){
		
		OmakaseDebugLog
			.methodHeaderLog("OmakaseStateTimeMnager#setWifiOnTime()");

		mWifiOnTime = System.currentTimeMillis();

		OmakaseDebugLog
			.methodFooterLog("OmakaseStateTimeMnager#setWifiOnTime()");

	}
	
	/**
	 * Resets the retry count and the area-out stamp and puts the stored retry timer back to 300000
	 * ms. The on and off stamps are left as they are.
	 */
	final void transitToWifiOnDisconnected(){
		
		OmakaseDebugLog
			.methodHeaderLog("OmakaseStateTimeMnager#transitToWifiOnDisconnected()");

		mRetryCount = 0;
		mAreaOutTime = 0;
		mRetryTimer = 300000L;

		OmakaseDebugLog
			.methodFooterLog("OmakaseStateTimeMnager#transitToWifiOnDisconnected()");
		
	}
	
	public long getAreaOutTime(){

		OmakaseDebugLog
			.methodHeaderLog("OmakaseStateTimeMnager#getAreaOutTime()");
		OmakaseDebugLog
			.methodFooterLog("OmakaseStateTimeMnager#getAreaOutTime()", Long.toString(mAreaOutTime));

		return mAreaOutTime;

	}

	/**
	 * Returns the stored value, which stays 0 until init or transitToWifiOnDisconnected sets it.
	 */
	public long getDefaultRetryTimer(){

		OmakaseDebugLog
			.methodHeaderLog("OmakaseStateTimeMnager#getDefaultRetryTimer()");
		OmakaseDebugLog
			.methodFooterLog("OmakaseStateTimeMnager#getDefaultRetryTimer()", Long.toString(mRetryTimer));
		return mRetryTimer;

	}

	public long getManulaOffTime(){

		OmakaseDebugLog
			.methodHeaderLog("OmakaseStateTimeMnager#getManulaOffTime()");
		OmakaseDebugLog
			.methodFooterLog("OmakaseStateTimeMnager#getManulaOffTime()", Long.toString(mManualOffTime));
		return mManualOffTime;

	}
	
	public int getRetryCount(){

		OmakaseDebugLog
			.methodHeaderLog("OmakaseStateTimeMnager#getRetryCount()");
		OmakaseDebugLog
			.methodFooterLog("OmakaseStateTimeMnager#getRetryCount()", Integer.toString(mRetryCount));
		return mRetryCount;

	}
	
	public long getWifiOffTime(){
		
		OmakaseDebugLog
			.methodHeaderLog("OmakaseStateTimeMnager#getWifiOffTime()");
		OmakaseDebugLog
			.methodFooterLog("OmakaseStateTimeMnager#getWifiOffTime()", Long.toString(mWifiOffTime));
		return mWifiOffTime;

	}
	
	public long getWifiOnTime(){
	
		OmakaseDebugLog
			.methodHeaderLog("OmakaseStateTimeMnager#getWifiOnTime()");
		OmakaseDebugLog
			.methodFooterLog("OmakaseStateTimeMnager#getWifiOnTime()", Long.toString(mWifiOnTime));
		return mWifiOnTime;

	}

	/**
	 * Overwrites all six fields with no checks. Called with zeros it clears everything, and every
	 * isExpire check then returns true because each stamp is 0 and the count is 0.
	 */
	public void init(
			long wifionTime,
			long wifioffTime, 
			long areaoutTime, 
			long manualTime,
			long retryTimer,
			int retryCount){
		
		mWifiOnTime = wifionTime;
		mWifiOffTime = wifioffTime;
		mAreaOutTime = areaoutTime;
		mManualOffTime = manualTime;
		mRetryTimer = retryTimer;
		mRetryCount = retryCount;
		
	}
	
}
