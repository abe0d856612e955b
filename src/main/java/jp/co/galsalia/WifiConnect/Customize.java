/*
 * Holds build-time switches and service constants, and adds AU-specific behaviour to
 * CustomizeBase. getTypeFromSSID takes the login type from the international SSID list when the
 * "International" preference is set, and defers to CustomizeBase otherwise. init and
 * setOmakseWifiOn read and write the default SharedPreferences through the static context
 * inherited from CustomizeBase. loginIxtetor and logoutIxtetor drive the shared IxtetorWifiRoaming
 * instance in a fixed order: set the log level, initialise the module, then log in or log off.
 * They turn its integer results into ERROR_CODE values.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixtetor.wifi.roaming.IxtetorLogLevel;
import com.ixtetor.wifi.roaming.IxtetorOption;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.lanretix.android.au_wifi_connect.omakase.OmakaseService;

import jp.co.galsalia.WifiConnect.WLANControl.ERROR_CODE;
import jp.co.galsalia.WifiConnect.WLANControl.LoginType;

/**
 * Build-time switches, service URLs and broadcast actions, plus AU-specific SSID typing and Ixtetor
 * login on top of CustomizeBase.
 */
public class Customize extends CustomizeBase {
	static final boolean LOG_ERROR = true;
	public static final boolean LOG_DEBUG = false; //デバッグ用
	static final boolean LOG_DEBUG2 = false; //デバッグ用
	static final boolean LOG_TRACE = false; //デバッグ用
	static final boolean LOG_TRACE2 = false; //デバッグ用

	public static final boolean DEBUG_NO_NEPITAL = false; // ネピタル動作停止
	public static final boolean DEBUG_VERSIONUP_NOTIFY = false; // ネピタルバージョンアップ通知デバッグ
	public static final boolean DEBUG_HOME_LEAD_NOTIFY = false; // 宅内誘導通知デバッグ

	static final boolean VERSION_AU = true;

	static final String SIGNUP_URL = "https://enroll-b.example/join/";
	static final int DELAY_AUTO_LOGIN = 0;//msec
	static final String APDATA_URL = 	"https://portal-a.example/area/";
	static final String INTERNATIONAL_SSID_GET_URL = "https://portal-a.example/ssidlist";
	static final String AGREEMENT_URL = "https://portal-a.example/terms/";

	// const
	static final String initial_aplist_version="20110915000001";
	static final String BROADCAST_AUTH_START = "klab.cognitive.util.wireless.smartswitch.ACTION_AUTH_START";
	static final String BROADCAST_AUTH_END   = "klab.cognitive.util.wireless.smartswitch.ACTION_AUTH_END";
	static final String BROADCAST_CONNECT_START = "klab.cognitive.util.wireless.smartswitch.ACTION_CONNECT_START";
	static final String BROADCAST_CONNECT_END   = "klab.cognitive.util.wireless.smartswitch.ACTION_CONNECT_END";
	static final String BROADCAST_ACTION_LOGOUT = "klab.cognitive.util.wireless.smartswitch.ACTION_LOGOUT";
	static final String BROADCAST_ACTION_BTNCLICK = "klab.cognitive.util.wireless.smartswitch.ACTION_BTNCLICK";

	static final boolean SUPPORT_WI2 = true;
	static final boolean SUPPORT_UQ = true;

	// ai-cent
	static final boolean SUPPORT_LIVEDOOR = false;

	// ipass
	static final boolean SUPPORT_NARITA = false;
	static final boolean SUPPORT_BBMOBILE = false;
	static final boolean DEBUG_INFLIGHT = false;
	public static final boolean DEBUG_USE_INTERNATIONAL_WI2 = false;

	// map
	static final boolean DEBUG_MAP = false;

	// CNE
	static final boolean DEBUG_CNE = false;

	static final boolean DEBUG_API = false;

	static final String DEBUG_IPASS_LOGIN_ID = null;
	static final String DEBUG_IPASS_LOGIN_PASS = null;

	/**
	 * loginIxtetor replaces the computed login ID and the password with these only when they are
	 * non-null; with null, the caller's values are used.
	 */
	static final String DEBUG_IXTETOR_LOGIN_ID = null;
	static final String DEBUG_IXTETOR_LOGIN_PASS = null;

	static final String DEBUG_LOGIN_ID = null;
	static final String DEBUG_LOGIN_PASS = null;

	static final boolean DEBIG_VIEW_WIFI_STATE = false;

	static final boolean DEBUG_VISUALIZED = false;

	static final boolean SHOW_SSID = false; /* デバッグの時のみTrueにして下さい */
	static final boolean SHOW_UKNOWN_SSID_RSSI = false; /* デバッグの時のみTrueにして下さい */

	/**
	 * Reads the "International" preference (default false) through the static context, so that
	 * context must be set before this is called.
	 */
	public static LoginType getTypeFromSSID(String ssid){
		if(ssid == null){
			return LoginType.INVALID;
		}

		// 地域設定読込み
		boolean bScanInternational = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("International", false);
		// With the international setting on, the type comes only from the international SSID list:
		// an SSID not in the list, or one with an unknown second field, gives INVALID instead of
		// falling back to CustomizeBase.
		if(bScanInternational){
			// 地域選択設定時
			String [] sParam = WifiConnectLoadInternationalSsids.getSsidData(context,ssid);
			// The returned array must have at least two entries, since the second one is read.
			if(sParam != null){
				// The second field picks the type: "1" is IPASS, "2" is IXTETOR and "0" is
				// INFLIGHT. Any other value falls through to INVALID.
				if(sParam[1].equals("1")){
					return LoginType.IPASS;
				}else if(sParam[1].equals("2")){
					return LoginType.IXTETOR;
				}else if(sParam[1].equals("0")){
					return LoginType.INFLIGHT;
				}
			}
		}else{
			return CustomizeBase.getTypeFromSSID(ssid);
		}
		return LoginType.INVALID;
	}

	/**
	 * CustomizeBase.init runs first, and Customize.context is read only after it. While the
	 * international setting is on, each init clears scan_international_flg; with it off, the flag
	 * is left as it is, and commit() stores the value before init returns.
	 */
	public static void init(Context context){
		CustomizeBase.init(context);

		//国際用は一時的にチェックフラグをOFFにする
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Customize.context);
		boolean bScanInternational = pref.getBoolean("International", false);
		if(bScanInternational)
		{
			pref.edit().putBoolean("scan_international_flg", false).commit();
		}

	}

	public static final boolean mIsOmakaseDebug = false;
	public static final boolean mIsOmakaseOutputLog = false;

	/**
	 * Reads omakase_wifi, which is false when it was never written.
	 */
	public static boolean getOmakaseWifiSetting(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean bOmakase = pref.getBoolean("omakase_wifi", false);
        return bOmakase;        
	}

    /**
     * おまかせ設定
     */
    public static void setOmakseWifiOn(Context context){
    	// Writes omakase_wifi through the static Customize.context but starts the service with the
    	// passed context; commit() stores the value before it is read back.
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Customize.context);
        pref.edit().putBoolean("omakase_wifi", true).commit();
        
        boolean bOmakase = pref.getBoolean("omakase_wifi", false);
        if(bOmakase)
        {
        	// OmakaseService is started only when omakase_wifi_pause and International are both
        	// false (each defaults to false); otherwise the setting is saved without starting the
        	// service.
        	if(!pref.getBoolean("omakase_wifi_pause", false)
    			&& !pref.getBoolean("International", false))
        	{
            	Intent service = new Intent( context , OmakaseService.class);
            	context.startService(service);
        	}
        }
        else
        {
        	// おまかせ設定の変更を通知する
        	Intent intent = new Intent("omakase.setting.changed.action");
        	intent.putExtra("omakaseSetting", 1);
    		context.sendBroadcast(intent);
        }
    }

    /**
     * WISPr で認証するログイン形式か
     */
    public static boolean isWISPr(LoginType type){
    	// True for eight login types; IXTETOR, which has its own login method here, and INVALID
    	// are not among them.
    	return type == LoginType.AU || type == LoginType.AU_EAP || type == LoginType.WI2 || type == LoginType.UQ
    			|| type == LoginType.IPASS || type == LoginType.INFLIGHT || type == LoginType.FON || type == LoginType.BBMOBILE;
    }

    /**
     * Aicentログイン
     */
    public static ERROR_CODE loginIxtetor(Context context, String ssid, String id, String pass){
    	// The login ID is the given id with a fixed suffix, so "user" becomes "user@au@wi2agn".
    	String loginId = id + "@au@wi2agn";
    	if(DEBUG_IXTETOR_LOGIN_ID != null){
    		loginId = DEBUG_IXTETOR_LOGIN_ID;
    	}
    	if(DEBUG_IXTETOR_LOGIN_PASS != null){
    		pass = DEBUG_IXTETOR_LOGIN_PASS;
    	}

    	IxtetorWifiRoaming roaming = IxtetorWifiRoaming.sharedInstance();
    	// Any non-zero result from setOption or moduleInit ends the call with ERROR_UNKNOWN before
    	// login is tried.
    	if(roaming.setOption(IxtetorOption.IXTETOR_OPTION_LOG_LEVEL, IxtetorLogLevel.LOG_LEVEL_ERROR) != 0){
    		DebugLog.err("loginIxtetor()", "Failed to loglevel Ixtetor roaming module.");
    		return ERROR_CODE.ERROR_UNKNOWN;
    	}
    	if(roaming.moduleInit(context) != 0){
    		DebugLog.err("loginIxtetor()", "Failed to initialize Ixtetor roaming module.");
    		return ERROR_CODE.ERROR_UNKNOWN;
    	}

    	int result = roaming.login(loginId, pass, ssid);
    	// Logged at error level even on success; the String target gives tag "WifiConnect" and a
    	// line such as "[loginIxtetor()],loginIxtetor(),loginResult code: 0".
    	DebugLog.err("loginIxtetor()", "loginIxtetor()", "loginResult code: " + result);
    	// ログイン結果をエラーコードに変換する
    	switch(result){
    	case 0:
    		roaming.notifyNetworkState(0, 1, true);
    		return ERROR_CODE.ERROR_NO_ERROR;
    	case 100:
    		return ERROR_CODE.ERROR_AUTH;
    	case 151:
    		return ERROR_CODE.ERROR_ROAMING;
    	case 255:
    		return ERROR_CODE.ERROR_DNS;
    	case 1009:
    		return ERROR_CODE.ERROR_HTTP_ERROR;
    	case 1022:
    		return ERROR_CODE.ERROR_URL;
    	case 1023:
    		return ERROR_CODE.ERROR_URL2;
    	case 1025:
    		return ERROR_CODE.ERROR_LOGIN_SEQUENCE;
    	case 1035:
    		return ERROR_CODE.ERROR_TIMEOUT;
    	case 1040:
    		// ログイン済み
    		roaming.notifyNetworkState(0, 1, true);
    		return ERROR_CODE.ERROR_LOGINED;
    	default:
    		return ERROR_CODE.ERROR_UNKNOWN;
    	}
    }

    /**
     * Aicentログアウト
     */
    public static ERROR_CODE logoutIxtetor(){
    	// Every failure here, including the setOption and moduleInit steps, returns
    	// ERROR_LOGIN_SEQUENCE, whereas loginIxtetor uses ERROR_UNKNOWN for those setup steps.
    	IxtetorWifiRoaming roaming = IxtetorWifiRoaming.sharedInstance();
    	if(roaming.setOption(IxtetorOption.IXTETOR_OPTION_LOG_LEVEL, IxtetorLogLevel.LOG_LEVEL_ERROR) != 0){
    		DebugLog.err("loginIxtetor()", "Failed to loglevel Ixtetor roaming module.");
    		return ERROR_CODE.ERROR_LOGIN_SEQUENCE;
    	}
    	// after a restart of the process the module is loaded again before the logoff
    	if(roaming.moduleInit(context) != 0){
    		// moduleInit uses the static Customize.context, since this method takes no context.
    		return ERROR_CODE.ERROR_LOGIN_SEQUENCE;
    	}
    	// Only a logoff result of 0 counts as success.
    	if(roaming.logoff() == 0){
    		return ERROR_CODE.ERROR_NO_ERROR;
    	}
    	DebugLog.err("logoutIxtetor()", "Logoff failed.");
    	return ERROR_CODE.ERROR_LOGIN_SEQUENCE;
    }
}
