package com.ixtetor.wifi.ct;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.roaming.IxtetorHotspotInfo;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;

import java.util.ArrayList;
import java.util.List;

/**
 * Roaming operations backed by the Ixtetor Wi-Fi roaming SDK
 *
 */
public class Roamings {
	private Context mContext;

	/**
	 * A null context is rejected at once, so mContext is never null in the other methods.
	 */
	public Roamings(Context context) {
		if (context == null) {
			throw new NullPointerException("Roamings.context");
		}
		mContext = context;
	}

	/**
	 * Returns null when there is no WifiManager or no connection info.
	 */
	private String getCurrentSSID() {
		String ssid = null;
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null) {
				ssid = info.getSSID();
			}
		}
		return ssid;
	}

	/**
	 * Get the hotspot information based on the input SSID
	 * 
	 * @param list
	 *            A list of HotspotInfo object obtained from scanned AP
	 * @return The input HotspotInfo objects, filled with priority, keys, country and operators
	 */
	public List getHotspotInfo(List list) {
		// Returns a new list holding the same HotspotInfo objects as the input. A null input gives
		// an empty list.
		List hotspotInfoList = new ArrayList();
		if (list != null) {
			for (int i = 0; i < list.size(); ++i) {
				// Fill the input HotspotInfo in place; unknown hotspots get priority -1
				HotspotInfo info = (HotspotInfo) list.get(i);
				IxtetorHotspotInfo ixtetorHotspotInfo = IxtetorWifiRoaming
						.sharedInstance().getHotspotInfo(info.getSSID());
				// Unknown SSID: only the priority is set, and the other fields keep whatever
				// values they had.
				if (ixtetorHotspotInfo == null) {
					info.setPriority(-1);
				} else {
					info.setPriority(ixtetorHotspotInfo.getPriority());
					info.setCountry(ixtetorHotspotInfo.getCountryName());
					info.setKeys(ixtetorHotspotInfo.getWEPKey());
					info.setOperators(ixtetorHotspotInfo
							.getOperatorName());
				}
				hotspotInfoList.add(info);
			}
		}
		return hotspotInfoList;
	}

	/**
	 * Get the version of the SDK
	 * 
	 * @return The version of the SDK in string
	 */
	public String getPackageVersion() {
		return ACNConfigDb.getInstance().getRoamingSDKVersion().toString();
	}

	/**
	 * Get the provider name of the SDK
	 * 
	 * @return The provider name in string
	 */
	public String getProviderName() {
		return "Ixtetor";
	}

	/**
	 * Initialize the SDK
	 * 
	 * @return the status of the initialization process
	 * @see com.ixtetor.wifi.ct#RoamingStatus
	 */
	public RoamingStatus initialize() {
		RoamingStatus status;
		// Only a result of 0 counts as success.
		if (IxtetorWifiRoaming.sharedInstance().moduleInit(mContext) == 0) {
			status = RoamingStatus.ROAMING_NO_ERROR;
		} else {
			status = RoamingStatus.ROAMING_FAILURE;
		}
		return status;
	}

	/**
	 * Check if the user has logged in or not
	 * 
	 * @return the status of the check login process
	 * @see com.ixtetor.wifi.ct#RoamingStatus
	 */
	public RoamingStatus isLogin() {
		RoamingStatus status;
		String ssid = getCurrentSSID();
		// With no current SSID the connectivity check is never run.
		if (TextUtils.isEmpty(ssid)) {
			status = RoamingStatus.ROAMING_FAILURE;
		} else {
			boolean isLogin = false;
			// Runs once. Any exception, such as a missing or non-numeric CheckInternetTimeout,
			// leaves isLogin false.
			do {
				try {
					ACNPhoneBookDb pbDb = ACNPhoneBookDb.getInstance();
					ACNPhoneBookDbRecord record = pbDb.getRecord("SSID", ssid);
					ACNConfigDb configDb = ACNConfigDb.getInstance();
					String checkInternetPossword = null;
					String checkInternetPage = null;
					String checkInternetAgent = null;
					// Values from the phone book record for this SSID take precedence. An empty
					// one falls back to the config default or to "Ixtetor".
					if (record != null) {
						checkInternetPage = record.getCheckingPage();
						checkInternetPossword = record
								.getCheckingPageContent();
						checkInternetAgent = record.getUserAgent();
					}
					if (TextUtils.isEmpty(checkInternetPage)) {
						checkInternetPage = configDb
								.getValueForKey("DefaultCheckingPage");
					}
					if (TextUtils.isEmpty(checkInternetPossword)) {
						checkInternetPossword = configDb
								.getValueForKey("DefaultCheckingPageContent");
					}
					if (TextUtils.isEmpty(checkInternetAgent)) {
						checkInternetAgent = "Ixtetor";// use default
					}
					// The config holds seconds and the SDK gets milliseconds, so 10 becomes 10000.
					int timeout_in_second = Integer.parseInt(configDb
							.getValueForKey("CheckInternetTimeout"));
					isLogin = IxtetorWifiRoaming.sharedInstance()
							.isInternetConnect(checkInternetPage,
									checkInternetAgent, checkInternetPossword,
									timeout_in_second * 1000);
				} catch (Exception e) {

				}
			} while (false);
			// Internet already reachable is reported as ROAMING_LOGIN_ABORT. Not reachable, or a
			// failed check, is reported as ROAMING_NO_ERROR.
			if (isLogin) {
				status = RoamingStatus.ROAMING_LOGIN_ABORT;
			} else {
				status = RoamingStatus.ROAMING_NO_ERROR;
			}
		}
		return status;
	}

	/**
	 * Login to the hotspot
	 * 
	 * @return the status of the login process
	 * @see com.ixtetor.wifi.ct#RoamingStatus
	 */
	public RoamingStatus login(String userName, String password, String SSID) {
		RoamingStatus status;
		int res = IxtetorWifiRoaming.sharedInstance()
				.login(userName, password, SSID);
		// SDK result codes are grouped into the statuses below. Any code not listed maps to
		// ROAMING_FAILURE.
		switch (res) {
		case 0:
			status = RoamingStatus.ROAMING_NO_ERROR;
			break;
		case IxtetorWifiRoaming.IXTETOR_INTERNET_AVAILABLE:
			status = RoamingStatus.ROAMING_LOGIN_ABORT;
			break;
		case 100:
		case 102:
		case IxtetorWifiRoaming.ERR_INVALID_ACCOUNT:
		case IxtetorWifiRoaming.ERR_LOGIN_URL_NOT_FOUND:
			status = RoamingStatus.ROAMING_LOGIN_RADIUS_ERROR;
			break;
		case 255:
		case 8000:
		case IxtetorWifiRoaming.ERR_INTERNET_ERROR:
		case 21:
			status = RoamingStatus.ROAMING_ACCESS_NETWORK_ERROR;
			break;
		default:
			status = RoamingStatus.ROAMING_FAILURE;
		}
		return status;
	}

	/**
	 * Logoff from a hotspot
	 * 
	 * @return the status of the logoff process
	 * @see com.ixtetor.wifi.ct#RoamingStatus
	 */
	public RoamingStatus logoff() {
		RoamingStatus status;
		int res = IxtetorWifiRoaming.sharedInstance().logoff();
		// Logoff shares the access network codes used by login but has no abort or RADIUS group.
		switch (res) {
		case 0:
			status = RoamingStatus.ROAMING_NO_ERROR;
			break;
		case 255:
		case 8000:
		case IxtetorWifiRoaming.ERR_INTERNET_ERROR:
		case 21:
			status = RoamingStatus.ROAMING_ACCESS_NETWORK_ERROR;
			break;
		default:
			status = RoamingStatus.ROAMING_FAILURE;
		}
		return status;
	}

	/**
	 * Release the SDK resources
	 * 
	 * @return the status of the release process
	 * @see com.ixtetor.wifi.ct#RoamingStatus
	 */
	public RoamingStatus release() {
		RoamingStatus status;
		if (IxtetorWifiRoaming.sharedInstance().moduleRelease() == 0) {
			status = RoamingStatus.ROAMING_NO_ERROR;
		} else {
			status = RoamingStatus.ROAMING_FAILURE;
		}
		return status;
	}

	/**
	 * Run the SDK upgrade
	 * 
	 * @return the status of the update process
	 * @see com.ixtetor.wifi.ct#RoamingStatus
	 */
	public RoamingStatus update() {
		RoamingStatus status;
		// Only 0 is success. Every other code becomes ROAMING_FAILURE.
		int res = IxtetorWifiRoaming.sharedInstance().upgrade();
		switch (res) {
		case 0:
			status = RoamingStatus.ROAMING_NO_ERROR;
			break;
		default:
			status = RoamingStatus.ROAMING_FAILURE;
		}
		return status;
	}

}
