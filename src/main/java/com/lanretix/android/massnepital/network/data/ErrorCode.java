package com.lanretix.android.massnepital.network.data;

/**
 * エラーコード・インタフェース
 * 基準１扱い
 */
public final class ErrorCode {
	/** Wi-Fi設定変更で設定NGが発生した場合 */
	public static final String ERROR_WIFI_SETTING_NG = "11";
	/** パラメータ内に指定のSSIDが存在しない場合 */
	public static final String ERROR_SELECTED_AP_NOT_FOUND = "12";
	/** パラメータ内には指定のSSIDが存在するが、Androidで検知したSSIDと異なった場合 */
	public static final String ERROR_AP_CONNECT_FAILURE = "13";
	/** 待機時間超過など、弱電界を検知した場合 */
	public static final String ERROR_AP_SIGNALLEVEL_WEAK = "21";
	/** スマートフォンのIPアドレスが取れない場合 */
	public static final String ERROR_CANT_GET_PHONE_IPADDRESS = "22";
	/** 接続先機器のIPアドレス取得に失敗し、IPアドレスが取れない場合 */
	public static final String ERROR_CANT_GET_WAN_IPADDRESS = "31";
	/** 接続先の機器で設定反映ランプが点灯している場合 */
	public static final String ERROR_AP_LAMP = "32";
	/** 接続先の機器とのPPP接続に失敗した場合 */
	public static final String ERROR_AP_PPPOE = "33";
	/** それ以外、不明なエラーの場合 */
	public static final String ERROR_UNKNOWN_ERROR = "34";
}
