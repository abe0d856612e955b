/*
 * Defines fixed string codes, mostly two characters, that name each step, result and button of a
 * check flow, grouped by their first character (Z for flow and buttons, y tickets, v hints and
 * cube lamp states, Y, U, V, X, W, w and u for the event groups). The class holds only constants,
 * so it has no state and needs no call order. Callers can tell events apart only by these strings,
 * so two names with the same value record the same event. The nested WARNING class reuses several
 * outer names with other values.
 */
package com.lanretix.android.nepital.network.data;

public class History {

	// first
	public static final String START = "Z0ZA";

	// rest
	public static final String START_FIRST = "Z1";
	/**
	 * These three share the Z prefix with the four-character START ("Z0ZA"), so code that matches
	 * only the first character cannot tell START from them.
	 */
	public static final String START_RECHECK = "Z2";
	public static final String START_INNER = "Z3";

	/**
	 * Failure ends in Z and success in 9. The same 0-start and 9-success digits recur in the y, v
	 * and u groups below (y0/y9, v0/v9, u0/u9).
	 */
	public static final String FAILURE = "ZZ";
	public static final String SUCCEED = "Z9";

	// dialog on results
	public static final String BUTTON_RECHECK = "Zb";
	public static final String BUTTON_BACK = "Za";
	public static final String BUTTON_TICKET = "Zd";
	public static final String BUTTON_PAUSE = "Ze";
	public static final String BUTTON_FINISH = "Zc";
	/**
	 * Same value as BUTTON_FINISH ("Zc"), so a recorded entry cannot show which of the two was
	 * pressed. A Java switch that lists both as case labels will not compile, because the labels
	 * are duplicates.
	 */
	public static final String BUTTON_SUCCESS_FINISH = "Zc";
	public static final String BUTTON_WIFI_SETTINGS = "Zg";
	public static final String BUTTON_AU_WIFI_CONNECT = "Zf";
	public static final String BUTTON_CUBE_APPLY = "Zl";
	public static final String BUTTON_DATE_SETTINGS = "Zh";
	public static final String BUTTON_PPPOE_HINT = "Zi";
	public static final String BUTTON_CONTACT = "Zj";
	public static final String BUTTON_SUCCESS_FIRMWARE = "Zk";

	// history
	public static final String ERRORCODE_START = "Z5";
	public static final String ERRORCODE_END = "Z6";

	// event
	public static final String TICKET_START = "y0";
	public static final String TICKET_START_INNER = "y1";
	public static final String TICKET_SUCCESS = "y9";
	public static final String TICKET_LINE_OPTICAL = "yA";
	public static final String TICKET_LINE_CABLE = "yB";
	public static final String TICKET_LINE_ADSL = "yC";
	public static final String TICKET_LINE_OTHERS = "yD";
	public static final String TICKET_LINE_UNKNOWN = "yE";
	
	/**
	 * The hint flow runs v0 to v3 and ends at v9. The cube lamp codes further down also start with
	 * lowercase v, but they use letters (vA to vL) rather than digits as the second character.
	 */
	public static final String PPPOE_HINT_START = "v0";
	public static final String PPPOE_HINT_DETAIL = "v1";
	public static final String PPPOE_HINT_3G = "v2";
	public static final String PPPOE_HINT_LOCAL = "v3";
	public static final String PPPOE_HINT_FINISH = "v9";

	// event -> additional check
	public static final String FCKECK_START = "Y3";

	/**
	 * "Yb" and "Ya" are also the values of INTERNET_IPV4_DISABLE_FAILURE and
	 * INTERNET_IPV4_DISABLE_DNS below, so each of these pairs produces identical strings.
	 */
	public static final String FCHECK_WIFI_ADELIE_OK_OLD = "Yb";
	public static final String FCHECK_WIFI_ADELIE_NG_OLD = "Yd";
	public static final String FCHECK_WIFI_ADELIE_OK_NEW = "Ya";
	public static final String FCHECK_WIFI_ADELIE_NG_NEW = "Yc";

	public static final String FCHECK_THREEG_ADELIE_OK_OLD = "Yf";
	public static final String FCHECK_THREEG_ADELIE_NG_OLD = "Yh";
	public static final String FCHECK_THREEG_ADELIE_OK_NEW = "Ye";
	public static final String FCHECK_THREEG_ADELIE_NG_NEW = "Yg";

	public static final String FCHECK_NG_SERVER_ACCESS = "Yi";
	public static final String FCHECK_NG_SERVER_REFUSED = "Yj";
	public static final String FCHECK_NG_MAX_TIMES_EXCEED = "Yk";
	public static final String FCHECK_NG_ETC = "Yl";

	// event -> pppoe password / id
	public final static String PPPOE_IPPWD_SELECT = "Ym";
	public final static String PPPOE_IPPWD_INPUT = "Yn";

	// event -> wifi
	public static final String WIFI_START = "U0";
	public static final String WIFI_SETTING_OK = "U1";
	public static final String WIFI_SETTING_NG = "UA";
	public static final String WIFI_SETTING_CHANGE_OK = "UB";
	public static final String WIFI_SETTING_CHANGE_NG = "UC";
	public static final String WIFI_SETTING_CHANGE_NG2 = "UD";

	// event -> cube
	public static final String CUBE_START = "V0";
	public static final String CUBE_ISCUBE_OK = "V1";
	public static final String CUBE_ISCUBE_NG = "VA";
	public static final String CUBE_NOT_FOUND = "VG";
	/**
	 * Lowercase v, unlike the uppercase V cube codes around it. Only the case of the first
	 * character separates, for example, "vA" here from CUBE_ISCUBE_NG "VA".
	 */
	public static final String CUBE_NOT_FOUND_YES = "vA";
	public static final String CUBE_NOT_FOUND_NO = "vB";
	public static final String CUBE_NOT_FOUND_STATUS_OFF = "vC";
	public static final String CUBE_NOT_FOUND_STATUS_RED = "vD";
	public static final String CUBE_NOT_FOUND_STATUS_RED_FLASH = "vE";
	public static final String CUBE_NOT_FOUND_STATUS_ORANGE = "vF";
	/**
	 * "vG" here, CUBE_NOT_FOUND "VG" and CUBE_NOT_FOUND48 "Vg" differ only in letter case. Any
	 * comparison must be case-sensitive: equalsIgnoreCase would merge all three.
	 */
	public static final String CUBE_NOT_FOUND_STATUS_ORANGE_FLASH = "vG";
	public static final String CUBE_NOT_FOUND_STATUS_GREEN = "vH";
	public static final String CUBE_NOT_FOUND_STATUS_GREEN_FLASH = "vI";
	public static final String CUBE_NOT_FOUND_STATUS_OTHER = "vJ";
	public static final String CUBE_NOT_FOUND_SETTING_OFF = "vK";
	public static final String CUBE_NOT_FOUND_SETTING_LIGHTING = "vL";

	public static final String CUBE_SIGNALLEVEL_OK = "V2";
	public static final String CUBE_SIGNALLEVEL_NG = "VB";
	public static final String CUBE_FOUND_CHANGE_NG15 = "VE";
	public static final String CUBE_FOUND_CHANGE_NG22 = "VF";
	public static final String CUBE_FOUND_CHANGED = "VD";
	public static final String CUBE_FOUND_CHANGED_WARNING = "VI";
	public static final String CUBE_FOUND_CONNECTED = "VC";
	public static final String CUBE_FOUND_NOT_CONNECTED = "VH";
	public static final String CUBE_INTERNET_CONNECT = "V3";
	public static final String CUBE_INTERNET_CAN_CONNECT = "V4";
	public static final String CUBE_INTERNET_NOT_CONNECT = "V5";

	public static final String FIRMWARE_START = "u0";
	public static final String FIRMWARE_SUCCESS = "u9";
	public static final String FIRMWARE_FAILED_MEMORY = "uA";
	public static final String FIRMWARE_FAILED_DOWNLOAD = "uB";
	public static final String FIRMWARE_FAILED_EXTRACT = "uC";
	public static final String FIRMWARE_FAILED_UPLOAD = "uD";

	/**
	 * The number in each name cannot be derived from its value. Values rise Va to Vg in
	 * declaration order, so ...47 is "Ve" while ...46 is "Vf".
	 */
	public static final String CUBE_NOT_FOUND26 = "Va";
	public static final String CUBE_NOT_FOUND27 = "Vb";
	public static final String CUBE_NOT_FOUND30 = "Vc";
	public static final String CUBE_NOT_FOUND34 = "Vd";
	public static final String CUBE_NOT_FOUND47 = "Ve";
	public static final String CUBE_NOT_FOUND46 = "Vf";
	public static final String CUBE_NOT_FOUND48 = "Vg";

	public static final String CUBE_NOT_FOUND_ETC26 = "Vh";
	public static final String CUBE_NOT_FOUND_ETC27 = "Vi";

	public static final String CUBE_NOT_FOUND_GREEN = "Vj";
	public static final String CUBE_NOT_FOUND_GREEN16 = "Vk";
	public static final String CUBE_NOT_FOUND_GREEN45_1 = "Vl";
	public static final String CUBE_NOT_FOUND_GREEN45_2 = "Vm";

	public static final String CUBE_NOT_FOUND28 = "Vn";

	// event -> ip cube
	public static final String IPADDRESS_START = "X0";
	public static final String IPADDRESS_WAN_IP_OK = "X1";
	public static final String IPADDRESS_WAN_IP_NG = "XA";
	public static final String IPADDRESS_LAN_IP_NG = "XB";

	// event -> ip cube ap
	public static final String IP_CUBE_AP = "XD";
	/**
	 * The AP branch codes use lowercase second letters (Xa, Xb), while its group code XD is
	 * uppercase.
	 */
	public static final String IP_CUBE_AP_WAN_AUTO9 = "Xa";
	public static final String IP_CUBE_AP_WAN_AUTO11 = "Xb";

	// event -> ip cube auto
	public static final String IP_CUBE_AUTO = "XE";
	public static final String IP_CUBE_AUTO_ENV_NO = "XF";
	public static final String IP_CUBE_AUTO_ENV_YES = "XG";
	public static final String IP_CUBE_AUTO_RESULT_NO = "XH";

	public static final String IP_CUBE_AUTO_RESULT_YES = "XI";
	/**
	 * Success after a positive auto result gets its own code ("XS"), distinct from the plain yes
	 * result "XI". The router branch uses "XT" the same way.
	 */
	public static final String IP_CUBE_AUTO_RESULT_YES_SUCCESS = "XS";
	/**
	 * These auto-branch codes span Xc to Xk, and their order does not follow the numbers in the
	 * names. For example NO9 is "Xf" and NO6_1 is "Xi".
	 */
	public static final String WAN_AUTO_PPPOE_ENV_NO6_1 = "Xi";
	public static final String WAN_AUTO_PPPOE_ENV_NO6_2 = "Xj";
	public static final String WAN_AUTO_PPPOE_ENV_NO8_2 = "Xk";
	public static final String WAN_AUTO_PPPOE_ENV_NO7_1 = "Xg";
	public static final String WAN_AUTO_PPPOE_ENV_NO7_2 = "Xh";
	public static final String WAN_AUTO_PPPOE_ENV_NO9 = "Xf";
	public static final String WAN_AUTO_PPPOE_RESULT_YES10_2 = "Xc";
	public static final String WAN_AUTO_PPPOE_RESULT_YES10_3 = "Xd";
	public static final String WAN_AUTO_PPPOE_RESULT_YES8_1 = "Xe";
	/**
	 * Declared among the X codes but valued "WJ", so any grouping by first character places it
	 * with the W codes, next to WK and WL below.
	 */
	public static final String WEB_IPADDRESS_NOT_FOUND_STATICIP = "WJ";

	// event -> ip cube router
	public static final String IP_CUBE_ROUTER = "XL";
	public static final String IP_CUBE_ROUTER_ENV_NO = "XM";
	public static final String IP_CUBE_ROUTER_ENV_YES = "XN";
	public static final String IP_CUBE_ROUTER_RESULT_NO = "XO";
	public static final String IP_CUBE_ROUTER_RESULT_YES = "XP";
	/**
	 * The router counterparts of the WAN_AUTO codes take Xl to Xr, which do not overlap the auto
	 * range Xc to Xk.
	 */
	public static final String WAN_ROUTER_PPPOETRY_FAIL_NO7_1 = "Xp";
	public static final String WAN_ROUTER_PPPOETRY_FAIL_NO7_2 = "Xq";
	public static final String WAN_ROUTER_PPPOETRY_FAIL_NO8_2 = "Xr";
	public static final String WAN_ROUTER_PPPOETRY_FAIL_NO9 = "Xo";
	public static final String WAN_ROUTER_PPPOE_RESULT_YES10_2 = "Xl";
	public static final String WAN_ROUTER_PPPOE_RESULT_YES10_3 = "Xm";
	public static final String WAN_ROUTER_PPPOE_RESULT_YES8_1 = "Xn";

	public static final String IP_CUBE_ROUTER_RESULT_YES_SUCCESS = "XT";
	public static final String IP_CUBE_ROUTER_TRY_ENV_NO = "XQ";
	public static final String IP_CUBE_ROUTER_TRY_ENV_YES = "XR";
	public static final String IP_CUBE_ROUTER_TRY_RESULT_SUCCESS = "Xs";
	public static final String IP_CUBE_ROUTER_TRY_RESULT_FAILURE = "Xt";

	/**
	 * WARNING has constants with these same two names, valued "AF" and "AE". Which string is
	 * produced depends on whether the name is qualified with WARNING.
	 */
	public static final String IP_CUBE_ROUTER_TRY_ENV = "XK";
	public static final String IP_CUBE_ROUTER_DHCPTRY = "XJ";

	// event -> WAN/CUBE(from status)
	public static final String WAN_START = "W0";
	public static final String WAN_SP_IP_OK = "W1";
	public static final String WAN_SP_IP_NG = "WA";
	public static final String WAN_CUBE_IP_OK = "W2";
	public static final String WAN_CUBE_IP_NG = "WB";
	/**
	 * The time codes match the INTERNET group by digit: W5/Y5 for auto time and W6/Y6 for fixed
	 * time OK.
	 */
	public static final String WAN_INTERNET_TIME_AUTO = "W5";
	public static final String WAN_INTERNET_TIME_FIXED_OK = "W6";
	public static final String WAN_NTERNET_TIME_FIXED_NG = "Wi";
	public static final String WAN_INTERNET_IPV4_OK = "W3";
	public static final String WAN_INTERNET_IPV4_NG = "Wa";
	public static final String WAN_INTERNET_SSL_OK = "Wd";
	public static final String WAN_INTERNET_SSL_NG = "We";

	// event -> WAN/LAN
	public static final String WAN_LINKUP_OK = "W4";
	public static final String WAN_LINKUP_NG = "WD";
	public static final String WAN_LAN_LINKUP_OK = "WE";
	public static final String WAN_LAN_LINKUP_NG = "WF";
	public static final String WAN_LINKDOWN_ERROR4 = "WG";
	public static final String WAN_LINKDOWN_ERROR31 = "WH";
	public static final String WAN_LINKDOWN_ERROR32 = "WI";

	// event -> web api checker
	public static final String API_LOGGINGSEND_SUCCESS = "wA";
	public static final String API_LOGGINGSEND_FAILED = "wa";
	public static final String API_RESULTSEND_SUCCESS = "wB";
	public static final String API_RESULTSEND_FAILED = "wb";
	public static final String API_TICKET_SUCCESS = "wC";
	public static final String API_TICKET_FAILED = "wc";
	public static final String API_CONFIGGET_SUCCESS = "wD";
	public static final String API_CONFIGGET_FAILED = "wd";

	// event -> WEBAPI/HTTP ip address
	public static final String WEB_IPADDRESS_NOT_FOUND_LEONET_YES = "WK";
	public static final String WEB_IPADDRESS_NOT_FOUND_LEONET_NO = "WL";

	/**
	 * The INTERNET group is Y-prefixed, like the additional-check codes above. Y3 is not in this
	 * group, because FCKECK_START already holds it.
	 */
	public static final String INTERNET_START = "Y0";
	public static final String INTERNET_IPV4_OK = "Y1";
	public static final String INTERNET_IPV4_NG = "YA";
	public static final String INTERNET_DEVICE_CONNECT_YES = "YJ";
	public static final String INTERNET_DEVICE_CONNECT_NO = "YI";
	public static final String INTERNET_TIME_FIXED_OK = "Y6";
	public static final String INTERNET_TIME_FIXED_NG = "YG";
	public static final String INTERNET_TIME_AUTO = "Y5";
	public static final String INTERNET_SSL_OK = "YB";
	public static final String INTERNET_SSL_NG = "YC";
	public static final String INTERNET_LEONET_YES = "YD";
	public static final String INTERNET_LEONET_NO = "YE";
	public static final String INTERNET_PRIVATE_IP_YES = "YF";
	public static final String INTERNET_PRIVATE_IP_NO = "YH";

	/**
	 * These values equal FCHECK_WIFI_ADELIE_OK_NEW ("Ya") and FCHECK_WIFI_ADELIE_OK_OLD ("Yb").
	 */
	public static final String INTERNET_IPV4_DISABLE_DNS = "Ya";
	public static final String INTERNET_IPV4_DISABLE_FAILURE = "Yb";

	// warning
	public static final class WARNING {
		/**
		 * The only warning value outside the A prefix, and equal to the outer FCKECK_START.
		 */
		public static final String INTERNET_FIRMWARE_CHECK = "Y3";

		public static final String INTERNET_IPDUP_NG = "AD";
		public static final String INTERNET_IPV6_NG = "AC";
		public static final String WIFI_SETTING_CHANGE_OK = "AA";
		public static final String CUBE_FOUND_CHANGED = "AB";

		public static final String IP_CUBE_ROUTER_DHCPTRY = "AE";
		public static final String IP_CUBE_ROUTER_TRY_ENV = "AF";
		public static final String IP_CUBE_ROUTER_TRY_RESULT_SUCCESS = "AG";
	}

}
