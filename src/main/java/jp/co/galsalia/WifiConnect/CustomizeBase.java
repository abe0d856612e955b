/*
 * Central, static configuration for the Wi-Fi login feature: init builds the login providers and
 * their SSID entries once from the application context, and later lookups go through get(type) or
 * get(key_pref). Most public helpers check inited first and return an empty string, null or false
 * before init. After init they delegate to the matching CustomizeBase$PROVIDER for preference
 * keys, SSID matching and security level. The static cur_priolity counter numbers each SSID_SET as
 * it is built, and the list builders sort by that number. The class also holds build and debug
 * flags, SIM and device checks, resource lookups by name and extraction of tagged data from HTTP
 * bodies.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * 認証方式のカスタマイズ用クラスです。
 *
 */
public abstract class CustomizeBase {
    static final int TRIAL_DAYS = 20;	// トライアル提供期間日数(20日間)

	/**
	 * VL機能の実装有無設定
	 */
	static final boolean VL_CHECK = false;

    /**
     * AU版フラグ
     * <pre>
     * true	AU用でビルドします。
     * </pre>
     */
    static final boolean VERSION_AU = false;
    
    /**
     * 韓国版フラグ
     * <pre>
     * true	韓国用でビルドします。
     * </pre>
     */
    static final boolean VERSION_KOPT = false;

    /**
     * UQ版フラグ
     * <pre>
     * 	true	UQ版としてビルドします
     * 	false   UQ版としてビルドしません
     * </pre>
     */
    static final boolean VERSION_UQ = false;
    
    /**
     * トライアル版フラグ
     * <pre>
     * true	トライアル用でビルドします。
     * </pre>
     */
    static final boolean VERSION_TRIAL = false;
    
    /**
     * サンプル版フラグ
     * <pre>
     * true	サンプル用でビルドします。
     * </pre>
     */
    static final boolean VERSION_SAMPLE = false;
    
    /**
     * WG版フラグ
     * <pre>
     * true	WG版でビルドします。
     * </pre>
     */
    static final boolean VERSION_WG = false;

    /**
     * WI2版フラグ
     * <pre>
     * true	WI2版でビルドします。
     * </pre>
     */
    static final boolean VERSION_WI2 = false;

    /**
     * AU WI2版フラグ
     * <pre>
     * true	AU WI2版でビルドします。
     * </pre>
     */
    static final boolean VERSION_WI2_AU = false;
    
    /**
     * BBモバイルのSSID対応
     */
    static final boolean SUPPORT_BBMOBILE = false;
    
    /**
     * FONのSSID対応
     */
    static final boolean SUPPORT_FON = false;

    /**
     * docomoのSSID対応
     */
    static final boolean SUPPORT_DOCOMO = false;

    /**
     * eoのSSID対応
     */
    static final boolean SUPPORT_EO = false;

    /**
     * Wi2対応
     */
    static final boolean SUPPORT_WI2 = false;

    /**
     * UQ対応
     */
    static final boolean SUPPORT_UQ = false;
    
    /**
     * ホットスポット対応
     */
    static final boolean SUPPORT_HOTSPOT = false;
    
    static final boolean SUPPORT_NARITA = false;
    
    static final boolean SUPPORT_LIVEDOOR = false;
    static final boolean SUPPORT_LIVEDOOR_FON = false;
    
    /**
     * 登録しているSSID以外でも接続を許可する
     */
    static final boolean SUPPORT_VARIABLE_SSID = false;
    
    public static final boolean DEBUG_USE_INTERNATIONAL_WI2 = false;
    
    static final boolean DEBUG_VISUALIZED = false;
    
    /**
     * CnE対応
     */
    static final boolean DEBUG_CNE = false;
    
    static final boolean DEBUG_CONNECT_POP_AU = false;
    
    /** ログレベル：ERROR */
    static final boolean LOG_ERROR = true;
    /** ログレベル：DEBUG */
    static final boolean LOG_DEBUG = false;
    /** ログレベル：TRACE */
    static final boolean LOG_TRACE = false;
    /** ログレベル：TRACE(WLANControlのみ) */
    static final boolean LOG_TRACE_WLAN_CONTROL_ONLY = false;
    
    /** 画面にSSIDを表示するか */
    static final boolean SHOW_SSID = false;
    
    /** WifiStateを表示するか */
    static final boolean DEBIG_VIEW_WIFI_STATE = false;
    
    /**
     * 機内用デバッグフラグ
     */
    static final boolean DEBUG_INFLIGHT = false;
    /** 機内用 **/
    static final String INFLIGHT_CAPTCHA_TARGET_CHECK_URL = "https://hotspot.t-mobile.net/wlan/start.do";
    
    /**
     * 不明なSSIDのRSSIを表示するか
     */
    static final boolean SHOW_UKNOWN_SSID_RSSI = false;
    
    static final boolean DEBUG_NO_CONNECT_SERVICE = false;
    
    public static final boolean DEBUG_NO_NEPITAL = false;
    
    public static final boolean DEBUG_HOME_LEAD_NOTIFY = false;
    
    /** アップデート後に通知する場合 */
    public static final boolean DEBUG_VERSIONUP_NOTIFY = false;
    
    /**
     * 強制的にキャプティブポータルへ引きずり込むデバッグ用フラグ
     */
    static final boolean DEBUG_REDIRECT = false;
    
    /**
     * CA証明書チェックを行わないデバッグ用フラグ
     */
    static final boolean DEBUG_NO_CA_CHECK = false;
    
    static final boolean DEBUG_NO_POSTFIX = false;
    
    /**
     *  自動ログインのデフォルトディレイタイム
     */
    static final int DELAY_AUTO_LOGIN = 3000;
    
    static final boolean DEBUG_FORCE_LOGIN = false;
    /** 強制的にログインさせるログイン形式 */
    static final WLANControl.LoginType FORCE_LOGIN_TYPE = WLANControl.LoginType.INVALID;
    /** 強制的にログインさせるSSID */
    static final String FORCE_LOGIN_SSID = null;
    
    /**
     * 初期化をスキップするデバッグ用フラグ
     */
    static final boolean DEBUG_SKIP_INIT = false;
    
    /**
     * リダイレクトチェックURL
     */
    private static String REDIRECT_CHECK_URL1 = null;
    /**
     * Like the field above, these stay null until init assigns them, so REDIRECT_CHECK_URL returns
     * null for every type before init.
     */
    private static String REDIRECT_CHECK_URL2 = null;
    private static String REDIRECT_CHECK_URL3 = null;
    
    /**
     * ログイン形式に応じたリダイレクトチェックURLを取得
     */
    public static final String REDIRECT_CHECK_URL(WLANControl.LoginType type) {
        // NARITA and UQ map to the second URL, IPASS and INFLIGHT to the third, and every other
        // type, INVALID included, falls through to the first.
        if (type == WLANControl.LoginType.NARITA || type == WLANControl.LoginType.UQ) {
            return REDIRECT_CHECK_URL2;
        }
        if (type == WLANControl.LoginType.IPASS || type == WLANControl.LoginType.INFLIGHT) {
            return REDIRECT_CHECK_URL3;
        }
        return REDIRECT_CHECK_URL1;
    }
    
    /**
     * 強制リダイレクトのURL
     */
    static final String DEBUG_REDIRECT_URL = null;
    
    /** スキップ時のID */
    static final String DEBUG_SKIP_INIT_ID = "test";
    /** スキップ時のパスワード */
    static final String DEBUG_SKIP_INIT_PASSWORD = "pass";
    /** 自動ログインのデバッグ用ID */
    static final String DEBUG_LOGIN_ID = null;
    /** 自動ログインのデバッグ用パスワード */
    static final String DEBUG_LOGIN_PASS = null;
    /** 自動ログインのデバッグ用ID for ixtetor */
    static final String DEBUG_IXTETOR_LOGIN_ID = null;
    /** 自動ログインのデバッグ用パスワード for ixtetor */
    static final String DEBUG_IXTETOR_LOGIN_PASS = null;
    /** ログイン通知結果取得のターゲットURL */
    static final String DEBUG_LOGIN_REDIRECT_URL = null;
    /** ログアウト通知結果取得のターゲットURL */
    static final String DEBUG_LOGOUT_REDIRECT_URL = null;
    /** 自動ログインのデバッグ用ID for ipass*/
    static final String DEBUG_IPASS_LOGIN_ID = null;
    /** 自動ログインのデバッグ用パスワード for ipass*/
    static final String DEBUG_IPASS_LOGIN_PASS = null;

    /** ログイン開始通知のブロードキャストアクション名 */
    static final String BROADCAST_AUTH_START = null;
    /** ログイン完了通知のブロードキャストアクション名 */
    static final String BROADCAST_AUTH_END = null;
    
    static final String BROADCAST_ACTION_BTNCLICK = null;
    
    /**
     * ログイン開始のブロードキャストアクション名
     */
    public static final String ACTION_LOGIN = "jp.co.galsalia.WifiConnect.WifiConnectPref.ACTION_LOGIN";
    
    private static final String MainAppStartAction = "jp.co.galsalia.WifiConnect.MainApp";
    
    /**
     * au用SSIDと鍵
     */
    private static final String au_ssid = "au_Wi-Fi";
    private static final String au2_ssid = "au_Wi-Fi2";
    /**
     * Key strings go to SSID_SET, whose constructor passes them through CryptUtil.decrypt and
     * keeps the text as given when that returns null.
     */
    private static final String au_key = "vgCzbHKlPkbzZ+TZywU63B/nQXVIR5W57L/GqIa/d/X3WlcnGfxHYavTglW9VwQ7wqTn9/mJBZRZUD92ddglZg==";
    private static final String au2_key = "\"1234567890\"";
    
    /**
     * UQ用SSIDと鍵
     */
    private static final String uq_ssid = "UQ_Wi-Fi";
    private static final String uq_key = "0D3zvtx79acsw6o/pAwv4g==";
    
    /**
     * WG用SSIDと鍵
     */
    private static final String wg_home_ssid = "wg";
    private static final String wg_home_key = "COh9pVCr89pX8uHMoc0pbg==";
    
    /**
     * ホットスポット用SSIDと鍵
     */
    private static final String hotspot_ssid = "0033";
    private static final String hotspot_key = "BNUDrwT17T5ugCrI1Ytypg==";
    
    /**
     * LiveDoor用SSIDと鍵
     */
    private static final String livedoor_ssid = "livedoor-web";
    private static final String livedoor_key = "p6xHhwGLXY7khiQZqeLT/C4sI/J8JbpYzE1cHvr4thM=";
    private static final String livedoor_fon_ssid = "FON_livedoor";
    
    /**
     * wi2用鍵
     */
    private static final String wi2_ssid  = "[wi2]";
    private static final String wi2_key = "KQ1E04jNSzty1m5SUAb0ZNA1V1UGjJfopTDRuFl4u2o=";
    private static final String wi2_wpa_ssid = "[wi2]wpapsk";
    private static final String wi2_eap_ssid = "[wi2]wpaeap";
    
    private static final String wi2_square = "wifi_square";

    private static final String wi2_ssid2 = "Wi2";
    private static final String wi2_ssid3 = "Wi2premium";
    private static final String wi2_key2 = "yDrwtGdK98H8L/H1OWnYKg==";
    private static final String wi2_key3 = "Z78OAg6GfKHAnEbzWCrhxA==";
    private static final String wi2_wpa_ssid2 = "Wi2_club";
    private static final String wi2_wpa_ssid3 = "Wi2premium_club";
    
    /**
     * docomo用鍵
     */
    private static final String docomo_ssid = "docomo"; 
    private static final String docomo_key = "Tdv0BdihD/Fvqf0FF4Zndw==";
    
    /**
     * eo用鍵
     */
    private static final String eo_ssid = "eo"; 
    private static final String eo_key = "Ci2qmNsK/UtpvcQIAZBzkw==";
    
    private static final String eo_wpa_ssid = "eo_WPA2/AES";
    private static final String eo_802_ssid = "eo_802.1X";
    
    /**
     * FON用SSID
     */
    private static final String fon_ssid = "FON_AP";
    private static final String fon_ssid_prefix = "FON_";
    private static final String fon_ssid3 = "FON_FREE_INTERNET";    
    
    /**
     * 成田空港用SSID
     */
    private static final String narita_ssid = "NRT-AIRPORT";   
    
    /**
     * bbmobile用鍵
     */
    private static final String bbmobile_ssid = "mobilepoint";
    private static final String bbmobile_key = "km2a2NP1KJapDdO3W1GONA==";
    
    /**
     * wifi用
     */
    private static final String wifi_key = "wifi";
    
    /**
     * 最後に表示したSSID
     */
    private static final String last_showed_ssid_pref = "last_showed_ssid_";
    
    /**
     * Each prefix is joined with a provider's pref_key by the CustomizeBase$PROVIDER key methods
     * and exposed through the matching *_key_pref() accessor below; the userid_ and password_ keys
     * are then passed through CryptUtil.enckey.
     */
    private static final String userid_key_pref = "userid_";
    private static final String password_key_pref = "password_";
    private static final String manual_key_pref = "manual_";
    private static final String auto_key_pref = "auto_";
    private static final String sound_key_pref = "sound_";
    private static final String vibe_key_pref = "vibe_";
    private static final String soundname_key_pref = "soundname_";
    private static final String setssid_key_pref = "setssid_";
    
    // 国際ローミング用の設定キー
    public static final  String INTERNATIONAL_KEY = "International";
    public static final  String INTERNATIONAL_SSIDS_KEY = "InternationalSsids_";
    public static final  String INTERNATIONAL_SSIDS_COUNT_KEY = "InternationalSsidsCount";
    public static final  String INTERNATIONAL_LAST_UPDATE_KEY = "InternationalLastUpdate";
    public static final  String INTERNATIONAL_LAST_LOADED_APP_VER = "InternationalLastLoadedAppVer";

    
    /** IMSIからSIMの種別を判定する */
    public static CustomizeBase.SIM_MODE getSimMode(String imsi) {
    	// An IMSI accepted by Customize.isKDDI gives AU; otherwise any non-empty IMSI gives
    	// NOT_AU, and null or an empty string gives NOT_SIM.
    	if(Customize.isKDDI(imsi)){
    		return CustomizeBase.SIM_MODE.AU;
    	}else{
    		if(imsi != null && !imsi.equals("")){
    			return CustomizeBase.SIM_MODE.NOT_AU;
    		}else{
    			// SIM null
    			return CustomizeBase.SIM_MODE.NOT_SIM;
    		}
    	}
    }
    
    public static String getMainappstartaction() {
        return MainAppStartAction;
    }
    
    /**
     * Reads the stored application context, so init must have run first.
     */
    public static String getNepitalPackageName() {
        return context.getPackageName();
    }

    /**
     * Filled by init in the same order as providers. login_types returns this list itself, so a
     * caller that changes it changes it for every later caller.
     */
    protected static ArrayList LOGIN_TYPES = new ArrayList();
    
    /**
     * CnEへの切り替え    
     */
    public static void UpdateCnEFlag(String keysName) {    	
    	// Uses the context stored by init. A value is written on every call, so the stored flag is
    	// refreshed each time.
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	
    	String mode = null;
		try {
			  // android.os.SystemProperties is reached by reflection; a failure at any step is
			  // only printed and leaves mode null, which stores false below.
			  Class<?> clazz =  Class.forName("android.os.SystemProperties");
    	    
			try {
				Method getter = clazz.getDeclaredMethod("get", new Class<?>[]{String.class});
				
				try {
					// get is static, so invoke takes a null receiver; the single argument is the
					// property name.
					mode = (String)getter.invoke(null, new Object[]{"persist.cne.feature"});
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
    	    
				
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Only the values "3" and "6" set isCNE true; anything else, including a missing property,
		// sets it false. commit writes synchronously, so isCnE sees the new value right after this
		// returns.
		if(mode != null && (mode.equals("3") || mode.equals("6"))){
			pref.edit().putBoolean("isCNE", true).commit();
		}else{
			pref.edit().putBoolean("isCNE", false).commit();			
		}
    }

    public static boolean isCnE(String keyName) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	
    	// Reads the flag written by UpdateCnEFlag and defaults to false if that has never run;
    	// context must already be set by init.
    	return pref.getBoolean("isCNE", false);
    }
    
    /**
     * 電話番号を取得
     * @param Context コンテキスト
     */
    public static String getLineNumber(Context context) {
    	TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	String imsi = telManager.getLine1Number();
    	// The listed values are turned into null so callers only need a null test; any other
    	// string, and null itself, is returned unchanged.
    	if (imsi != null && (imsi.equals("") || imsi.equals("00000000000"))) {
    		imsi = null;
    	}
    	return imsi;
    }
    
    /**
     * IMSIを取得
     * @param Context コンテキスト
     */
    public static String getSubscriberId(Context context) {
    	TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	String imsi = telManager.getSubscriberId();
    	// Same normalization as getLineNumber, with its own list of values that count as no IMSI.
    	if (imsi != null && (imsi.equals("") || imsi.equals("00000") || imsi.equals("111111111110111"))) {
    		imsi = null;
    	}
    	return imsi;
    }
    
    public static void init(Context pcontext) {
        // Runs once per process: after a successful call every later call returns here, so
        // providers and LOGIN_TYPES are filled only once.
        if (inited) return;
        
        // A null context, or one with no application context, logs and returns before inited is
        // set, so a later call may still succeed.
        if (pcontext == null) {
            DebugLog.err(null, "init(),pcontext=null");
            return;
        }
        else {
            // Only the application context goes into the static field, so the stored reference
            // lives as long as the application rather than the caller's component.
            context = pcontext.getApplicationContext();
            if (context == null) {
                DebugLog.err(null, "init(),context=null");
                return;
            }
        }
        inited = true;
        
        // 登録優先順位の初期化
        cur_priolity = 0;
        
        // Each provider's display name and pref_key come from string resources, so every
        // preference key built for it depends on those resource values.
        CustomizeBase$PROVIDER wi2_provider = new CustomizeBase$PROVIDER(WLANControl.LoginType.WI2, context.getString(R.string.interface_name_wi2), context.getString(R.string.auto_key_wi2));
        CustomizeBase$PROVIDER uq_provider = new CustomizeBase$PROVIDER(WLANControl.LoginType.UQ, context.getString(R.string.interface_name_uq), context.getString(R.string.auto_key_uq));
        CustomizeBase$PROVIDER au_provider = new CustomizeBase$PROVIDER(WLANControl.LoginType.AU, context.getString(R.string.interface_name_au), context.getString(R.string.auto_key_au));
        CustomizeBase$PROVIDER au2_provider = new CustomizeBase$PROVIDER(WLANControl.LoginType.AU_EAP, context.getString(R.string.interface_name_au_eap), context.getString(R.string.auto_key_au_eap));
        // The IPASS, IXTETOR and INFLIGHT providers are kept out of providers. get(type) returns
        // them only while the INTERNATIONAL_KEY preference is true.
        IpassProvider = new CustomizeBase$PROVIDER(WLANControl.LoginType.IPASS, context.getString(R.string.interface_name_ipass), context.getString(R.string.auto_key_ipass));
        IxtetorProvider = new CustomizeBase$PROVIDER(WLANControl.LoginType.IXTETOR, context.getString(R.string.interface_name_ixtetor), context.getString(R.string.auto_key_ixtetor));
        InflightProvider = new CustomizeBase$PROVIDER(WLANControl.LoginType.INFLIGHT, context.getString(R.string.interface_name_inflight), context.getString(R.string.auto_key_inflight));
        
        // keymgmt 0:なし 1:WPA-PSK 2:WPA-EAP
        wi2_provider.ssid_set.add(new CustomizeBase.SSID_SET(WLANControl.LoginType.WI2, wi2_ssid, "", true, 0, 0));
        // The eight-argument form sets ignore_logout true for this SSID, so is_ignore_logout
        // returns true for it; stealth stays false.
        wi2_provider.ssid_set.add(new CustomizeBase.SSID_SET(WLANControl.LoginType.WI2, wi2_square, "", true, 0, 0, true, false));
        wi2_provider.ssid_set.add(new CustomizeBase.SSID_SET(WLANControl.LoginType.WI2, wi2_ssid3, "", true, 0, 0));
        wi2_provider.ssid_set.add(new CustomizeBase.SSID_SET(WLANControl.LoginType.WI2, wi2_ssid2, "", true, 0, 0, false, false));
        // SSID_SET numbers entries in construction order from the reset above. The four keymgmt 0
        // WI2 entries get priolity 1 to 4, UQ gets 5, the three WPA WI2 entries 6 to 8, AU 9 and
        // AU_EAP 10. The sorted lists follow that order rather than provider order.
        uq_provider.ssid_set.add(new CustomizeBase.SSID_SET(WLANControl.LoginType.UQ, uq_ssid, uq_key, true, 0, 0));

        // [wi2]wpapsk 長い方
        wi2_provider.ssid_set.add(new CustomizeBase.SSID_SET(WLANControl.LoginType.WI2, wi2_wpa_ssid, wi2_key, false, 1, 0));
        // Appending "_club" yields the same text as wi2_wpa_ssid3 and wi2_wpa_ssid2. The
        // [wi2]wpapsk entry above has set_ssid false, but these two have it true, so
        // get_all_ssid_set includes them.
        wi2_provider.ssid_set.add(new CustomizeBase.SSID_SET(WLANControl.LoginType.WI2, wi2_ssid3 + "_club", wi2_key3, true, 1, 0));
        wi2_provider.ssid_set.add(new CustomizeBase.SSID_SET(WLANControl.LoginType.WI2, wi2_ssid2 + "_club", wi2_key2, true, 1, 0));

        // ignore_logout is true for the AU SSID, and keymgmt 1 marks WPA-PSK per the table above.
        au_provider.ssid_set.add(new CustomizeBase.SSID_SET(WLANControl.LoginType.AU, au_ssid, au_key, true, 1, 0, true, false));
        // keymgmt 2 marks WPA-EAP, which getSecurityLevel groups with WPA-PSK as level 2 when the
        // key is non-empty.
        au2_provider.ssid_set.add(new CustomizeBase.SSID_SET(WLANControl.LoginType.AU_EAP, au2_ssid, au2_key, true, 2, 0));
        
        // This order is the scan order of get, get_all_types and the list builders: WI2, UQ, AU,
        // AU_EAP. LOGIN_TYPES mirrors it.
        providers.add(wi2_provider);
        LOGIN_TYPES.add(wi2_provider.type);
        providers.add(uq_provider);
        LOGIN_TYPES.add(uq_provider.type);
        providers.add(au_provider);
        LOGIN_TYPES.add(au_provider.type);
        providers.add(au2_provider);
        LOGIN_TYPES.add(au2_provider.type);        
        
        // リダイレクトチェックURLの初期化        
        REDIRECT_CHECK_URL1 = "http://www.au.lanretix.com/au_wifi_spot/certification2/";
        REDIRECT_CHECK_URL2 = "http://www.google.co.jp";
        REDIRECT_CHECK_URL3 = "http://www.yahoo.com";
    }

    public static void delete_last_ssid(int id) {
    }

    private static final String[] KDDI_IMSI_LIST = new String[] { "44050", "44053", "44054", "44070", "44071", "44072", "44073", "44074", "44075", "44076", "44078"};
    /**
     * True when the IMSI starts with any listed five-digit prefix, e.g. "440531234567890" starts
     * with "44053" and returns true; null returns false without scanning.
     */
    public static boolean isKDDI(String imsi) {
        if (imsi == null) return false;
        
        for (String kddi_imsi : KDDI_IMSI_LIST) {
            if (imsi.startsWith(kddi_imsi)) {
                return true;
            }
        }
        return false;
    }

    private static final String[] KDDI_IMSI_VER3_LIST = new String[] { "44050"};
    /**
     * Same prefix test against a one-entry list. Its only prefix is also in KDDI_IMSI_LIST, so
     * isKDDI accepts every IMSI this method accepts.
     */
    public static boolean isVer3Sim(String imsi) {
        if (imsi == null) return false;
        
        for (String kddi_imsi : KDDI_IMSI_VER3_LIST) {
            if (imsi.startsWith(kddi_imsi)) {
                return true;
            }
        }
        return false;
    }
    
    private static final String[] KDDI_EAP_MODEL_LIST = new String[0];
    public static boolean isEapModel(String model) {
        return true; // 全端末でEAP対応
    }
    
    private static final String[] NOT_QUALITYCHECK_MODEL_LIST = new String[] { "SCL21", "Madrid", "SCL22"};
    /**
     * Returns false for null and for an exact, case-sensitive match on a listed model; any other
     * model, e.g. "scl21" in lower case, returns true.
     */
    public static boolean isQualityCheck(String model) {
        if (model == null) return false;
        
        for (String qc_model : NOT_QUALITYCHECK_MODEL_LIST) {
            if (model.equals(qc_model)) {
                return false;
            }
        }
        return true;
    }
    
    private static final String[] CNE_MODEL_LIST = new String[] { "HTL22" };

    // BSSIDを数値化した範囲(両端を含まない)
    private static final long[][] CUBE_BSSID_LIST = new long[][] {{75714116190209L, 75714121149279L}, {75714121154280L, 75714132967423L}, {246968001495041L, 246968015272250L}, {154261736390657L, 154261742890656L}};
    /**
     * Reads the BSSID as a number and tests it against each range in CUBE_BSSID_LIST, excluding
     * both ends.
     */
    public static boolean isCube(String mac) {
        long long_mac = -1;
        if (mac == null) {
            return false;
        }
        try {
            // Colons are removed and the rest is read as hex, e.g. "00:00:00:00:00:0a" becomes 10.
            // Twelve hex digits always fit in a long, and text that fails to parse is caught and
            // returns false.
            long_mac = Long.parseLong(mac.replace(":", ""), 16);
            for (long[] area : CUBE_BSSID_LIST) {
                // Both ends are excluded: a value equal to area[0] or area[1] is outside the
                // range.
                if (area[0] < long_mac && long_mac < area[1]) {
                    return true;
                }                
            }
        }
        catch (Exception e) {
            return false;
        }
        return false;
    }
    
    /**
     * Shared counter that every SSID_SET constructor increments and copies into its priolity; init
     * resets it to 0 so its entries number from 1.
     */
    static int cur_priolity = 0;
    /**
     * Set once by init; most public helpers test it and return a neutral default until it is true.
     */
    protected static boolean inited = false;
    /**
     * Application context stored by init; resource, preference and package lookups use it.
     */
    protected static Context context = null;
    /**
     * Scanned front to back by every lookup, so the first provider with a given type or pref_key
     * wins.
     */
    private static ArrayList providers = new ArrayList();
    
    /**
     * When the INTERNATIONAL_KEY preference is true, IPASS, IXTETOR and INFLIGHT return their
     * dedicated providers before providers is searched. Any other type is compared by reference
     * with each provider's type. Returns null before init or when no provider matches.
     */
    protected static final CustomizeBase$PROVIDER get(WLANControl.LoginType type) {        
        if (!inited) return null;
        // 国際ローミング設定時は専用のプロバイダを使う
        if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(INTERNATIONAL_KEY, false)){
	        if (type == WLANControl.LoginType.IPASS) {
	            return IpassProvider;
	        }else if (type == WLANControl.LoginType.IXTETOR){
	        	return IxtetorProvider;
	        }else if (type == WLANControl.LoginType.INFLIGHT){
	        	return InflightProvider;
	        }
        }

        if (providers == null) return null;
        
        Iterator it = providers.iterator();
        while(it.hasNext()) {
            CustomizeBase$PROVIDER provider = (CustomizeBase$PROVIDER)it.next();
            if (provider.type == type) {
                return provider;
            }
        }
        
        // Reached for INVALID, and also for IPASS, IXTETOR and INFLIGHT while INTERNATIONAL_KEY is
        // false, since providers does not hold those three.
        DebugLog.err(null, "get(),unknown login type=" + type);
        return null;
    }
    
    /**
     * Accepts either a full preference key or a bare pref_key and returns the provider whose
     * pref_key equals the part after the first underscore. Only providers is searched, so the
     * IPASS, IXTETOR and INFLIGHT providers are never found this way.
     */
    protected static final CustomizeBase$PROVIDER get(String key_pref) {
        if (!inited) return null;

        if (providers == null) return null;
        
        String provider_key_pref;
        // E.g. "manual_abc" gives "abc" and "abc" stays "abc". Only the first underscore counts,
        // so "sound_a_b" gives "a_b", while a bare pref_key that itself contains an underscore
        // loses its first part.
        int index = key_pref.indexOf('_');
        if(index < 0){
        	provider_key_pref = key_pref;
        }else{
        	// 最初の'_'より後ろをプロバイダのキーとして取得
        	provider_key_pref = key_pref.substring(index + 1);
        }
        
        Iterator it = providers.iterator();
        while(it.hasNext()) {
            CustomizeBase$PROVIDER provider = (CustomizeBase$PROVIDER)it.next();
            if (provider.pref_key.equals(provider_key_pref)) {
                return provider;
            }
        }
        
        DebugLog.err(null, "get(),unkown key_pref_" + key_pref);
        return null;
    }

    /**
     * Uses the non-strict test (ischeck false), so prefix entries match only SSIDs longer than the
     * listed text.
     */
    public static final boolean is_match_ssid(String key_pref, String ssid) {
        return (inited ? get(key_pref).is_match_ssid(ssid, false) : false);
    }
    
    /**
     * Scans every provider's entries in order and returns ignore_logout of the first entry whose
     * SSID equals the argument; e.g. the AU SSID gives true. A null SSID, an SSID in no entry, or
     * a call before init, while providers is still empty, gives false.
     */
    public static final boolean is_ignore_logout(String ssid) {
    	if (ssid != null && providers != null) {
    		Iterator it = providers.iterator();
    		while (it.hasNext()) {
    			CustomizeBase$PROVIDER provider = (CustomizeBase$PROVIDER) it.next();
    			if (provider != null) {
    				Iterator it2 = provider.ssid_set.iterator();
    				while (it2.hasNext()) {
    					CustomizeBase.SSID_SET ssid_set = (CustomizeBase.SSID_SET) it2.next();
    					if(ssid_set.ssid.equals(ssid)) {
    						return ssid_set.ignore_logout;
    					}
    				}
    			}
    		}
    	}
    	
    	return false;
    }
    
    /**
     * このクラスと同じパッケージ名を付けたクラス名を作成する
     */    
    public static String makeClassName(String class_name) {
        // Drops the last segment of this class's name and appends class_name, so "Foo" gives
        // "jp.co.galsalia.WifiConnect.Foo".
        StringBuffer classname = new StringBuffer();
        String pkgs[] = CustomizeBase.class.getName().split("\\.");
        for (int i = 0; i < pkgs.length - 1; i++) {
            classname.append(pkgs[i]).append(".");
        }
        classname.append(class_name);
        return classname.toString();
    }
    
    /**
     * Defaults to the non-strict test, like the key-based overload.
     */
    public static final boolean is_match_ssid(WLANControl.LoginType type, String ssid) {
        return is_match_ssid(type, ssid, false);
    }
    
    /**
     * With ischeck true a prefix entry matches only its exact SSID; returns false before init.
     */
    public static final boolean is_match_ssid(WLANControl.LoginType type, String ssid, boolean ischeck) {
        return (inited ? get(type).is_match_ssid(ssid, ischeck) : false);
    }
    
    /**
     * Before init these name getters return "" instead of reading a provider.
     */
    public static final String name(String key_pref) {
        return (inited ? get(key_pref).name : "");
    }
    
    public static final String name(WLANControl.LoginType type) {
        return (inited ? get(type).name : "");
    }
    
    /**
     * Returns null before init. Otherwise it returns the provider's own list, not a copy, so
     * changes made to it affect every later lookup.
     */
    public static final ArrayList ssid_set(String key_pref) {
        return (inited ? get(key_pref).ssid_set : null);
    }
    
    public static final ArrayList ssid_set(WLANControl.LoginType type) {
        return (inited ? get(type).ssid_set : null);
    }
    
    /**
     * Gives back the bare pref_key, e.g. "manual_abc" resolves to the provider whose pref_key is
     * "abc".
     */
    public static final String pref_key(String key_pref) {
        return (inited ? get(key_pref).pref_key : "");
    }
    
    public static final String pref_key(WLANControl.LoginType type) {
        return (inited ? get(type).pref_key : "");
    }
    
    /**
     * Builds "auto_" plus the provider's pref_key; "" before init.
     */
    public static final String auto_key(String key_pref) {
        return (!inited ? "" : get(key_pref).auto_key());
    }
    
    public static final String auto_key(WLANControl.LoginType type) {
        return (!inited ? "" : get(type).auto_key());
    }
    protected static final String auto_key_pref() {
        return auto_key_pref;
    }
    
    public static final String manual_key(String key_pref) {
        return (!inited ? "" : get(key_pref).manual_key());
    }
    
    public static final String manual_key(WLANControl.LoginType type) {
        return (!inited ? "" : get(type).manual_key());
    }
    protected static final String manual_key_pref() {
        return manual_key_pref;
    }
    
    /**
     * Returns the CryptUtil.enckey form of "userid_" + pref_key rather than the plain text, and ""
     * before init.
     */
    public static final String userid_key(String key_pref) {
        return (!inited ? "" : get(key_pref).userid_key());
    }
    
    public static final String userid_key(WLANControl.LoginType type) {
        return (!inited ? "" : get(WLANControl.LoginType.AU).userid_key());
    }
    protected static final String userid_key_pref() {
        return userid_key_pref;
    }

    /**
     * Like userid_key, the result is passed through CryptUtil.enckey.
     */
    public static final String password_key(String key_pref) {
        return (!inited ? "" : get(key_pref).password_key());
    }
    
    public static final String password_key(WLANControl.LoginType type) {
        return (!inited ? "" : get(WLANControl.LoginType.AU).password_key());
    }
    protected static final String password_key_pref() {
        return password_key_pref;
    }
    
    /**
     * An unknown type, for which get logs and returns null, yields "" here; so does a call before
     * init.
     */
    public static final String sound_key(WLANControl.LoginType type) {
        if (!inited) return "";
        CustomizeBase$PROVIDER provider = get(type);
        if (provider == null) {
            return "";
        }
        return provider.sound_key();
    }
    protected static final String sound_key_pref() {
        return sound_key_pref;
    }
    
    /**
     * Provider-independent key: "sound_" plus wifi_key, i.e. "sound_wifi", once init has run.
     */
    public static final String sound_key_wifi() {
        return (!inited ? "" : sound_key_pref() + wifi_key);
    }
    
    /**
     * Same null handling as sound_key.
     */
    public static final String vibe_key(WLANControl.LoginType type) {
        if (!inited) return "";
        CustomizeBase$PROVIDER provider = get(type);
        if (provider == null) {
            return "";
        }
        return provider.vibe_key();
    }
    protected static final String vibe_key_pref() {
        return vibe_key_pref;
    }
    
    /**
     * "vibe_wifi" once init has run, "" before.
     */
    public static final String vibe_key_wifi() {
        return (!inited ? "" : vibe_key_pref() + wifi_key);
    }
    
    public static final String soundname_key(WLANControl.LoginType type) {
        if (!inited) return "";
        CustomizeBase$PROVIDER provider = get(type);
        if (provider == null) {
            return "";
        }
        return provider.soundname_key();
    }
    protected static final String soundname_key_pref() {
        return soundname_key_pref;
    }
    
    /**
     * "soundname_wifi" once init has run, "" before.
     */
    public static final String soundname_key_wifi() {
        return (!inited ? "" : soundname_key_pref() + wifi_key);
    }
    
    /**
     * "setssid_" plus the provider's pref_key, with no encoding.
     */
    public static final String setssid_key(String key_pref) {
        return (!inited ? "" : get(key_pref).setssid_key());
    }
    
    public static final String setssid_key(WLANControl.LoginType type) {
        return (!inited ? "" : get(type).setssid_key());
    }
    protected static final String setssid_key_pref() {
        return setssid_key_pref;
    }

    /**
     * True when any of the provider's entries has set_ssid true; false before init.
     */
    public static final boolean is_set_ssid(String key_pref) {
        return (!inited ? false : get(key_pref).is_set_ssid());
    }
    
    public static final boolean is_set_ssid(WLANControl.LoginType type) {
        return (!inited ? false : get(type).is_set_ssid());
    }
    
    /**
     * Collects, in providers order, the type of each provider whose has_prefix_ssid flag is true.
     * Null providers are skipped, and each call returns a fresh list.
     */
    public static ArrayList get_all_has_prefix_types() {
        ArrayList hhas_prefix_types = new ArrayList();
        Iterator provider_it = providers.iterator();
        while (provider_it.hasNext()) {
            CustomizeBase$PROVIDER provider = (CustomizeBase$PROVIDER) provider_it.next();
            if (provider == null || !provider.has_prefix_ssid) {
                continue;
            }
            hhas_prefix_types.add(provider.type);
        }
        return hhas_prefix_types;
    }
    
    /**
     * すべてのSSIDで、"前方一致"接続可能なSSIDを取得する関数<br/>
     * @return    対象のSSID_SET
     */
    public static ArrayList get_all_ssid_has_prefix_set() {
    	// Reads preferences through the stored context, so init must have run. Only providers with
    	// has_prefix_ssid true and their manual preference on contribute, and only their is_prefix
    	// entries are gathered before sorting by priolity.
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	
    	ArrayList ssid_set_list = new ArrayList();
        ArrayList ssid_set = null;
        Iterator provider_it = providers.iterator();
        while (provider_it.hasNext()) {
            CustomizeBase$PROVIDER provider = (CustomizeBase$PROVIDER) provider_it.next();
            if (provider == null || !provider.has_prefix_ssid) {
                continue;
            }

            // 手動設定の場合のみ
            if(!pref.getBoolean(Customize.manual_key(provider.type), false)){
            	// Skips the provider when its manual preference is false or absent.
            	continue;
            }
            
            ssid_set = provider.ssid_set;
            if (ssid_set == null) {
                continue;
            }
            Iterator ssid_it = ssid_set.iterator();
            while (ssid_it.hasNext()) {
                CustomizeBase.SSID_SET set = (CustomizeBase.SSID_SET) ssid_it.next();
                if (set == null) {
                    continue;
                }
                // Entries with a null SSID are left out, as are those without is_prefix.
                if (set.ssid != null && set.is_prefix) {
                	ssid_set_list.add(set);
                }
            }
        }
        
        return sort_ssid_set(ssid_set_list);        	
    }    
    
    /** 
     * SSID設定対象のSSID_SETリストを取得する関数<br/>
     * @return    優先順位順のSSID_SETリスト
     */
    public static ArrayList get_all_ssid_set() {
    	// Gathers, from every provider, the entries with a non-null SSID and set_ssid true, then
    	// sorts them by priolity. For the entries built in init, the order starts with the WI2
    	// entries numbered 1 to 4 and ends with AU at 9 and AU_EAP at 10.
    	ArrayList ssid_set_list = new ArrayList();
        ArrayList ssid_set = null;
        Iterator provider_it = providers.iterator();
        while (provider_it.hasNext()) {
            CustomizeBase$PROVIDER provider = (CustomizeBase$PROVIDER) provider_it.next();
            if (provider == null) {
                continue;
            }
            ssid_set = provider.ssid_set;
            if (ssid_set == null) {
                continue;
            }
            Iterator ssid_it = ssid_set.iterator();
            while (ssid_it.hasNext()) {
                CustomizeBase.SSID_SET set = (CustomizeBase.SSID_SET) ssid_it.next();
                if (set == null) {
                    continue;
                }
                if (set.ssid == null) {
                    continue;
                }
                // E.g. the [wi2]wpapsk entry, built with set_ssid false, never reaches the result.
                if (set.set_ssid) {
                	ssid_set_list.add(set);
                }
            }
        }
        
        return sort_ssid_set(ssid_set_list);
    }
    
    
    /**
     * ssidの優先順位で昇順にlistをsortする関数<br/>
     * @return    並び替えたリスト
     */
    private static ArrayList sort_ssid_set(ArrayList ssid_set_list){
    	// Sorts in place: the list is copied to an array, cleared, sorted by ascending priolity
    	// and refilled, so the caller gets back the same list object.
    	Object[] obj_array = ssid_set_list.toArray();
    	ssid_set_list.clear();
    	// Arrays.sort on objects is stable, so entries with equal priolity keep their gathered
    	// order. The subtraction cannot overflow while priolity stays a positive count.
    	Arrays.sort(obj_array,new Comparator(){
    			@Override
    			public int compare(Object object1, Object object2) {
    				CustomizeBase.SSID_SET ssid_set1 = (CustomizeBase.SSID_SET)object1;
    				CustomizeBase.SSID_SET ssid_set2 = (CustomizeBase.SSID_SET)object2;
    		    	return ssid_set1.priolity - ssid_set2.priolity;
    			}
    	});
    	
    	for(Object object : obj_array){
    		ssid_set_list.add((CustomizeBase.SSID_SET)object);
    	}
    	return ssid_set_list;
    }
    
    /**
     * Returns a fresh list of provider types in providers order, which after init is WI2, UQ, AU,
     * AU_EAP; it never includes IPASS, IXTETOR or INFLIGHT.
     */
    public static ArrayList get_all_types() {
        ArrayList types = new ArrayList();
        Iterator it = providers.iterator();
        while (it.hasNext()) {
            CustomizeBase$PROVIDER provider = (CustomizeBase$PROVIDER) it.next();
            types.add(provider.type);
        }
        return types;
    }
    
    /**
     * Returns the shared LOGIN_TYPES list itself, not a copy.
     */
    public static ArrayList login_types() {
        return LOGIN_TYPES;
    }
    
    /**
     * Maps the SSID to a type and asks that provider for its level. If no type accepts the SSID,
     * the type is INVALID, get finds no provider, logs and returns null, and the result is -1.
     * Before init get also returns null, so -1 follows.
     */
    public static final int getSecurityLevelFromSSID(String ssid) {
        CustomizeBase$PROVIDER provider = get(getTypeFromSSID(ssid));
        if (provider == null) {
            return -1;
        }
        return provider.getSecurityLevel(ssid);
    }
    
    /**
     * Tries WI2, UQ, AU and AU_EAP in that order and returns the first type that accepts the SSID,
     * so an SSID listed under two types resolves to the earlier one; null goes straight to
     * INVALID.
     */
    public static WLANControl.LoginType getTypeFromSSID(String ssid) {
        if (ssid == null) {
            return WLANControl.LoginType.INVALID;
        }
        if (Customize.is_match_ssid(WLANControl.LoginType.WI2, ssid)) {
            return WLANControl.LoginType.WI2;
        }
        if (Customize.is_match_ssid(WLANControl.LoginType.UQ, ssid)) {
            return WLANControl.LoginType.UQ;
        }
        
        if (Customize.is_match_ssid(WLANControl.LoginType.AU, ssid)) {
            return WLANControl.LoginType.AU;
        }
        if (Customize.is_match_ssid(WLANControl.LoginType.AU_EAP, ssid)) {
            return WLANControl.LoginType.AU_EAP;
        }
        
        return WLANControl.LoginType.INVALID;
    }

    
    /** IPASS用プロバイダ */
    private static CustomizeBase$PROVIDER IpassProvider;
    
    /** AICENT用プロバイダ */
    private static CustomizeBase$PROVIDER IxtetorProvider;
    
    /** 機内用プロバイダ */
    private static CustomizeBase$PROVIDER InflightProvider;
    
    public static WLANControl.ERROR_CODE loginIxtetor(Context context,
			String phoneNumber, String macAddress, String serialId) {
    	return WLANControl.ERROR_CODE.ERROR_AUTH;
	}

	public static WLANControl.ERROR_CODE logoutIxtetor() {
		return WLANControl.ERROR_CODE.ERROR_AUTH;
	}
    
    /**
     * Resolves a string resource by name at run time; getIdentifier returns 0 for an unknown name,
     * which is logged and yields null.
     */
    public static final String getString(String name) {
        String value = null;
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            DebugLog.err("getString", "getString(),res not found name=" + name);
        }
        else {
            value = context.getResources().getString(id);
        }
        return value;
    }
    
    /**
     * Same lookup, then formats the resource with format_args as its single argument.
     */
    public static final String getString(String name, String format_args) {
        String value = null;
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            DebugLog.err("getString", "getString(),res not found name=" + name);
        }
        else {
            value = context.getResources().getString(id, format_args);
        }
        return value;
    }
    
    /**
     * Resolves a view id by name; 0 is logged and returned as is, so callers must check for 0.
     */
    public static int getId(String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        if (id == 0) {
            DebugLog.err("getString", "getString(),res not found name=" + name);
        }
        return id;
    }

    /**
     * <WISPAccessGatewayParam>(ここ)</WISPAccessGatewayParam>
     * を取り出す
     * @param http_body HTTPレスポンス本文
     * @return 取り出した文字列、見つからなければnull
     */
    public static final String getWISPrData(String http_body) {
        String wispr = null;

        // Newlines become spaces first because '.' in the pattern does not match line terminators
        // by default; without this, a tag split across lines would not match.
        http_body = getXMLPart(http_body);
        if (http_body == null) {
            return null;
        }
        if (http_body.length() == 0) {
            return wispr;
        }
        
        // Flag 2 is Pattern.CASE_INSENSITIVE. The greedy (.*) runs from the first opening tag to
        // the last closing tag, so with two tag pairs the result includes the text between them.
        Pattern pt = Pattern.compile("<WISPAccessGatewayParam.*?>(.*)</WISPAccessGatewayParam.*?>", 2);
        Matcher mc = pt.matcher(http_body);
        int index = 0;
        // group(1) always takes part in a match, so the first successful find ends the loop; with
        // no match, wispr stays null.
        while(mc.find(index)) {
            wispr = mc.group(1);
            if (wispr != null) {
                break;
            }
            index = mc.end(); // 次回の検索位置
        }
        return wispr;
    }
    
    /**
     * <Wi2NotificationMessageParam>(ここ)</Wi2NotificationMessageParam>
     * を取り出す
     * @param http_body HTTPレスポンス本文
     * @return 取り出した文字列、見つからなければnull
     */
    public static final String getWi2NotificationData(String http_body) {
        String wispr = null;

        http_body = getXMLPart(http_body);
        if (http_body == null) {
            return null;
        }
        if (http_body.length() == 0) {
            return wispr;
        }
        
        // Same approach as getWISPrData, also case-insensitive, but here the closing tag must
        // appear without attributes.
        Pattern pt = Pattern.compile("<Wi2NotificationMessageParam.*?>(.*)</Wi2NotificationMessageParam>", 2);
        Matcher mc = pt.matcher(http_body);
        int index = 0;
        while(mc.find(index)) {
            wispr = mc.group(1);
            if (wispr != null) {
                break;
            }
            index = mc.end(); // 次回の検索位置
        }
        return wispr;
    }

    /**
     * Returns null for null or empty input, so both callers return null there; otherwise only '\n'
     * is replaced by a space.
     */
    private static final String getXMLPart(String http_body) {
        if (http_body == null) {
            return null;
        }
        if (http_body.length() == 0) {
            return null;
        }
        
        http_body = http_body.replaceAll("\n", " ");
        return http_body;
    }

	/** SIMカード情報の抽象化用 */
	public enum SIM_MODE{
		/** AU */
		AU,
		/** au SIM以外 */
		NOT_AU,	
		/** SIM無し */
		NOT_SIM,
	}

	/**
	 * One joinable SSID with its key and flags; each instance takes the next value of
	 * CustomizeBase.cur_priolity, which sets its place in the sorted lists.
	 */
	public static class SSID_SET {
	    public WLANControl.LoginType type;
	    public String ssid;
	    public String key;
	    /**
	     * Entries with this true are returned by get_all_ssid_set and make is_set_ssid true.
	     */
	    public boolean set_ssid;
	    /**
	     * Compared by getSecurityLevel, which rates values 1 and 2 as level 2 when a key is
	     * present.
	     */
	    public int keymgmt;
	    public int algorithm;
	    /**
	     * Returned by is_ignore_logout for the first entry whose SSID matches.
	     */
	    public boolean ignore_logout;
	    public boolean stealth;
	    /**
	     * Switches is_match_ssid from exact to prefix matching when ischeck is false.
	     */
	    public boolean is_prefix = false;
	    // 登録優先順位
	    public int priolity = 0;
	    public String prefix;
	    public String suffix;
    
	    /**
	     * The two shorter forms pass false for whichever of ignore_logout, stealth and is_prefix
	     * they omit and end in the full constructor, so every instance takes a priority.
	     */
	    public SSID_SET(WLANControl.LoginType type, String ssid, String key, boolean set_ssid, int keymgmt, int algorithm) {
	        this(type, ssid, key, set_ssid, keymgmt, algorithm, false, false, false);
	    }
    
	    public SSID_SET(WLANControl.LoginType type, String ssid, String key, boolean set_ssid, int keymgmt, int algorithm, boolean ignore_logout, boolean stealth) {
	    	this(type, ssid, key, set_ssid, keymgmt, algorithm, ignore_logout, stealth, false);
	    }
    
	    public SSID_SET(WLANControl.LoginType type, String ssid, String key, boolean set_ssid, int keymgmt, int algorithm, boolean ignore_logout, boolean stealth, boolean is_prefix) {
	        this.type = type;
	        this.ssid = ssid;
	        if (key != null) {
	            // The key is kept as CryptUtil.decrypt returns it, or as given when that returns
	            // null; a null key stays null.
	            this.key = CryptUtil.decrypt(key, true);
	            if (this.key == null) this.key = key;
	        } else {
	            this.key = null;
	        }
	        this.set_ssid = set_ssid;
	        this.keymgmt = keymgmt;
	        this.algorithm = algorithm;
	        this.ignore_logout = ignore_logout;
	        this.stealth = stealth;
	        this.is_prefix = is_prefix;
	        // 登録優先順位
	        CustomizeBase.cur_priolity++;
	        // Incrementing before reading gives the first entry after a reset priolity 1. The
	        // counter is static, so SSID_SETs built anywhere share one sequence.
	        this.priolity = CustomizeBase.cur_priolity;
	    }
	}
}
