package com.ixtetor.wifi.roaming;

import android.content.Context;

import java.io.InputStream;
import java.util.List;

/**
 * Contract of the roaming SDK. Most calls return an int status code rather than throwing.
 */
public interface IxtetorRoaming {
	public int moduleInit(Context context);

	public IxtetorPhoneBookInfo getPhoneBookInfo();

	public int setPhoneBookInfo(IxtetorPhoneBookInfo info);

	public int login(String rmUserName, String rmPassword, String rmCommunityID);

	public int upgrade();

	public int logoff();

	public int loginAbort();

	/**
	 * Checks reachability of strHost on strPortNo. The port is passed as a string.
	 */
	public boolean isInternetConnect(String strHost, String strPortNo, String proxyScript, int profileId);

	public boolean isInternetConnectedViaWiFi();

	// notify wifi connect state to SDK
	public void notifyNetworkState(int networkType, int networkState, boolean isConnected);

	// returns the SDK log as a stream
	public InputStream getSDKLog();

	// returns SDK informations
	public IxtetorSDKInfo getSDKInfo();

	// returns hot spot informations
	public IxtetorHotspotInfo getHotspotInfo(String country);

	// select the best hotspot info
	public IxtetorHotspotInfo selectHotspotInfo(List scanResultFilterList);

	public int moduleRelease();

	/**
	 * The setOption overloads differ only in the type of value passed with the option.
	 */
	public int setOption(IxtetorOption option, boolean optionValue);
	
	public int setOption(IxtetorOption option, String optionValue);
	
	public int setOption(IxtetorOption option, IxtetorLogLevel level);

	public int setOption(IxtetorOption option, int optionValue);
	
	// get the collected information by SDK
	public ACNLoginConnectedInfo getCollectedInfo();
	
	/**
	 * Returns the log file as a string, while getSDKLog returns the log as a stream.
	 */
	public String getLogFile();
}
