/*
 * Constants shared by the setup screens: the setup network's SSID and security settings, the setup
 * page URL, timings in milliseconds, and a fixed static IP configuration.
 */
package jp.co.galsalia.au_home_spot;

import android.net.Uri;

public class StaticData {

	public static final Uri CONTENT_URI = Uri.parse("content://jp.co.galsalia.WifiConnect.WifiConnectService");

	/**
	 * SearchActivity compares scan results against this with an exact, case-sensitive match.
	 */
	static final String AUTH_SSID = "KDDIsetup";
	static final String AUTH_KEY = "YOUR_AUTH_KEY";
	static final int	AUTH_ALGORITHM		= 0;	// 0:OPEN_SYSTEM, 1:SHARED_KEY
	static final int	AUTH_KEYMGMT		= 1;	// 0:NONE 1:WPA-PSK
	static final boolean AUTH_STEALTH = false;
	// The system property points the setup page at another host (tests: the stand-in).
	static final String AUTH_URL = "https://" + System.getProperty("au_home_spot.setup_host", "192.168.0.2") + "/setup";
	static final int AUTH_DELAY_TIME = 1000;
	static final int AUTH_RETRY_TIME = 1000;

	static final String DIGEST_AUTH_ID = "admin";
	static final String DIGEST_AUTH_PASSWORD = "YOUR_DIGEST_AUTH_PASSWORD";

	static final long SEARCH_DELAY_TIME =  3000;
	/**
	 * Used as a Handler delay, so 40000 means 40 s; SearchActivity and WifiOnActivity both time
	 * out after it.
	 */
	static final long SEARCH_TIME_OUT = 40000;

	static final String EASY_SETTING_URL = "http://192.168.0.1/";

	static final int MAX_SSID_COUNT = 64;
	
	static final String STATIC_IP = "192.168.11.15";
	static final String STATIC_NETMASK = "255.255.255.0";
	static final String STATIC_GATEWAY = "192.168.11.14";
	static final String STATIC_DNS1 = "0.0.0.0";
	static final String STATIC_DNS2 = "0.0.0.0";
	
}
