/*
 * Constants shared across the package: SharedPreferences key names, the type codes that
 * TimerHandler dispatches on, authentication action strings and result codes, and logging hooks.
 * Every logging hook has an empty body, so calls to it have no effect. WirelessChk.init compares
 * CURRENT_VER with the stored VERSION key to decide whether to reload defaults from native code.
 */
package klab.cognitive.util.wireless.smartswitch;

import android.content.Context;

/**
 * Constants.
 * 
 * 
 */
class WirelessData {
	/**
	 * When the stored VERSION is lower than this value, WirelessChk.init rewrites every default
	 * and then stores this value.
	 */
	public static final int CURRENT_VER = 909070;

	/* Support-types, total 8 */
	public static final int TYPE_0 = 0;
	/**
	 * TimerHandler maps type codes to service calls: 0 and 3 to wifi_reselect, 1 and 6 to
	 * wifi_switch, 2 to wifi_check, 4 to wifi_scan, 5 to wifi_auth, 7 to wifi_state_clear.
	 */
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_5 = 5;
	public static final int TYPE_6 = 6;
	public static final int TYPE_7 = 7;

	/**
	 * These values overlap TYPE_0 through TYPE_4 numerically, so a bare int does not show which
	 * set it came from.
	 */
	public static final int TYPE_CONF = 0;
	public static final int TYPE_CONF1 = 1;
	public static final int TYPE_CONF2 = 2;
	public static final int TYPE_CONF3 = 3;
	public static final int TYPE_CONF4 = 4;

	/* Support-SSID constants */
	public static final String CONF_PRI_NUM = "PRI_NUM";
	/**
	 * Per-entry keys are built by appending an index, e.g. CONF_PRIORITY_AP(2) gives "PRI_AP2";
	 * WirelessChk reads indexes 0 to PRI_NUM minus 1.
	 */
	private static final String CONF_PRIORITY_AP = "PRI_AP";
	private static final String CONF_PRIORITY_WEIGHT = "PRI_WEIGHT";
	public static final String CONF_PRIORITY_AP(int i) {
		return CONF_PRIORITY_AP+i;
	}
	public static final String CONF_PRIORITY_WEIGHT(int i) {
		return CONF_PRIORITY_WEIGHT+i;
	}

	/* Own */
	public static final String WIFI_AUTH_START = "klab.cognitive.util.wireless.smartswitch.ACTION_AUTH_START";
	public static final String WIFI_AUTH_END = "klab.cognitive.util.wireless.smartswitch.ACTION_AUTH_END";
	
	/**
	 * AUTH_OK and AUTH_NG are the two result values, distinct from the AUTH_ERROR codes below.
	 */
	public static final int AUTH_OK = 0;
	public static final int AUTH_NG = 1;
	public static final String AUTH_RESULT = "result";
	
	public static final int AUTH_ERROR_HTTP = 5;
	public static final int AUTH_ERROR_DNS = 38;
	public static final int AUTH_ERROR_ROAMING = 15;
	public static final int AUTH_ERROR_LOGINED = 27;
	public static final int AUTH_ERROR_TIME_OUT = 3;
	public static final int AUTH_ERROR_OTHER = -1;

	/* Configuration constants */
	public static final String CONF_VERSION = "VERSION";
	/**
	 * WirelessChk fetches the native default for all three CNT_ keys with this same "ERR_NUM"
	 * string.
	 */
	public static final String CONF_ERR_NUM = "ERR_NUM";
	public static final String CONF_M_RSSI = "M_RSSI";
	public static final String CONF_W_RSSI = "W_RSSI";
	public static final String CONF_F_RSSI = "F_RSSI";
	public static final String CONF_M5_RSSI = "M5_RSSI";
	public static final String CONF_W5_RSSI = "W5_RSSI";
	public static final String CONF_F5_RSSI = "F5_RSSI";
	public static final String CONF_LINKSPEED = "LINKSPEED";
	public static final String CONF_SSID_NUM = "SSID_NUM";
	/**
	 * Timer keys match the literal strings WirelessChk passes to get_int_init_param, so a key and
	 * its native default name must stay equal.
	 */
	public static final String CONF_TIMER1 = "T1_TIMER";
	public static final String CONF_TIMER2 = "T2_TIMER";
	public static final String CONF_TIMER3 = "T3_TIMER";
	public static final String CONF_TIMER4 = "T4_TIMER";
	public static final String CONF_TIMER5 = "T5_TIMER";
	public static final String CONF_TIMER6 = "T6_TIMER";
	public static final String CONF_CNT_RSSI = "CNT_RSSI";
	public static final String CONF_CNT_LINKSPEED = "CNT_LINKSPEED";
	public static final String CONF_CNT_PACKETS = "CNT_PACKETS";
	public static final String CONF_ERROR_RATE = "ERROR_RATE";
	public static final String CONF_CHK_MODE = "CHK_MODE";
	public static final String CONF_CHK_RSSI = "CHK_RSSI";
	public static final String CONF_CHK_LINKSPEED = "CHK_LINKSPEED";
	public static final String CONF_CHK_PACKETS = "CHK_PACKETS";
	/**
	 * Stored preferences use this exact spelling, so changing the string would lose saved values.
	 */
	public static final String CONF_CHK_CONNECTHISTROY = "CHK_CONNECTHISTROY";
	public static final String CONF_SWITCH = "CONF_SWITCH";
	public static final String CONF_SCREEN = "CONF_SCREEN";
	public static final String CONF_SLEEP = "CONF_SLEEP";

	/* SharedPreference define */
	public final static String PREFERENCE = "klab.cognitive.util.wireless.smartswitch";

	/* Tag define */
	public final static String TAG = "WirelessSwitcher";

	/* Debug switch */
	public final static boolean DEBUG_LOG = false;

	/* Debug0 log */
	public static void startLog(String log) {
	}
	/* Debug1 log */
	public static void indLog(String log) {
	}
	/* Debug2 log */
	public static void indLog2(String log) {
	}
	/* Debug end log */
	public static void endLog(String log) {
	}
	/**
	 * Toast hooks take a Context but do nothing with it.
	 */
	public static void toastLog(Context c, String log) {
	}
	public static void toastLog2(Context c, String log) {
	}
	public static void toastLogQualityCheck(Context c, String log) {
	}

	/**
	 * mkdir_p calls this before throwing, so only the IOException carries the failure.
	 */
	public static void errLog(String log) {
	}

	/**
	 * Action strings use the package prefix, which keeps them apart from actions of other apps.
	 */
	public static final String ACTION_HEALTHCHK = "klab.cognitive.util.wireless.smartswitch.ACTION_HEALTHCHK";
	public static final String ACTION_CONFCLICK = "klab.cognitive.util.wireless.smartswitch.ACTION_CONFCLICK";
	public static final String ACTION_BTNCLICK = "klab.cognitive.util.wireless.smartswitch.ACTION_BTNCLICK";
	public static final String ACTION_UPDATE = "klab.cognitive.util.wireless.smartswitch.ACTION_UPDATE";

}
