/*
 * Shared constants and hooks for the service and tracker. It holds logging and toast methods whose
 * bodies are empty, so every logging call elsewhere has no effect. It also holds the action
 * strings the service registers for and the numeric login results carried by the auth-end
 * broadcast.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;

public class WirelessSwitchServiceQcOnly$WirelessData
{
	public static final String TAG               = "QC_Service";
	public static final boolean DEBUG_LOG        = false;

	public static void startLog(String mes)      {}
	public static void endLog(String mes)        {}
	/**
	 * The tracker calls this after every step. Its message argument is still built by string
	 * concatenation at each call.
	 */
	public static void indLog(String mes)        {}
	public static void indLog2(String mes)       {}
	public static void toastLog(Context cotext, String msg) {}
	public static void toastLog2(Context cotext, String msg) {}
	public static void toastLogQualityCheck(Context cotext, String msg) {}
	public static void errLog(String mes)        {}

	public static final String ACTION_CONFCLICK   = "klab.cognitive.util.wireless.smartswitch.ACTION_CONFCLICK";
	public static final String ACTION_BTNCLICK    = "klab.cognitive.util.wireless.smartswitch.ACTION_BTNCLICK";
	public static final String ACTION_HEALTHCHK   = "klab.cognitive.util.wireless.smartswitch.ACTION_HEALTHCHK";
	public static final String ACTION_UPDATE      = "klab.cognitive.util.wireless.smartswitch.ACTION_UPDATE";

	public static final String WIFI_AUTH_START    = "klab.cognitive.util.wireless.smartswitch.ACTION_AUTH_START";
	public static final String WIFI_AUTH_END      = "klab.cognitive.util.wireless.smartswitch.ACTION_AUTH_END";
	/**
	 * Extra key for the result code on the auth-end intent; EventAuthEnd reads it with AUTH_NG as
	 * the default.
	 */
	public static final String AUTH_RESULT        = "result";
	/**
	 * endL3 translates these codes into report reason strings; AUTH_ERROR_OTHER equals the -1 that
	 * end() passes.
	 */
	public static final int    AUTH_OK            = 0;
	public static final int    AUTH_NG            = 1;
	public static final int    AUTH_ERROR_LOGINED = 27;
	public static final int    AUTH_ERROR_LOGIN_SEQUENCE = 17;
	public static final int    AUTH_ERROR_HTTP    = 5;
	public static final int    AUTH_ERROR_TIME_OUT = 3;
	public static final int    AUTH_ERROR_ROAMING = 15;
	public static final int    AUTH_ERROR_URL     = 8;
	public static final int    AUTH_ERROR_URL2    = 36;
	public static final int    AUTH_ERROR_DNS     = 38;
	public static final int    AUTH_ERROR_OTHER   = -1;
}
