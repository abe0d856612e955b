package com.lanretix.android.massnepital.network.data;

/**
 * 検知フロー文字列インタフェース
 *
 */
public class History {
	/** フロー開始 */
	public static final String START = "Z0ZB";
	/** 起動時初回チェック */
	public static final String START_FIRST = "Z1";
	/** 再起動（手動再チェック） */
	public static final String START_RECHECK = "Z2";
	/** 内部呼び出し */
	public static final String START_INNER = "Z3";
	/** （エラーコード開始タグ） */
	public static final String ERRORCODE_START = "Z5";
	/** （エラーコード終了タグ） */
	public static final String ERRORCODE_END = "Z6";
	/** フロー成功（不正動作検出なし） */
	public static final String SUCCEED = "Z9";
	/** フロー失敗 （不正動作検出時） */
	public static final String FAILURE = "ZZ";

	/** 復旧チケット送信開始 */
	public static final String TICKET_START = "y0";
	/** 復旧チケット内部呼出 */
	public static final String TICKET_START_INNER = "y1";
	/** 復旧チケット送信成功 */
	public static final String TICKET_SUCCESS = "y9";
	/** 復旧チケット回線種別：光IP電話 */
	public static final String TICKET_LINE_OPTICAL = "yA";
	/** 復旧チケット回線種別：CATV */
	public static final String TICKET_LINE_CABLE = "yB";
	/** 復旧チケット回線種別：ADSL */
	public static final String TICKET_LINE_ADSL = "yC";
	/** 復旧チケット回線種別：その他 */
	public static final String TICKET_LINE_OTHERS = "yD";
	/** 復旧チケット回線種別：不明 */
	public static final String TICKET_LINE_UNKNOWN = "yE";

	/** Wi-Fi設定変更開始 */
	public static final String WIFI_START = "U0";
	/** Wi-Fi設定OK */
	public static final String WIFI_SETTING_OK = "U1";
	/** 設定を変更した可能性があり、設定OK */
	public static final String WIFI_SETTING_CHANGE_OK = "UB";
	/** Wi-Fi設定NG */
	public static final String WIFI_SETTING_NG = "UA";
	/** 設定を変更した可能性があり、設定NG */
	public static final String WIFI_SETTING_CHANGE_NG = "UC";
	/** 設定を変更した可能性があり、設定NG。Android13 */
	public static final String WIFI_SETTING_CHANGE_NG2 = "UD";

	/** SSID取得開始 */
	public static final String AP_START = "V0";
	/** SSIDが固定SSID(Start) */
	public static final String AP_IS_AP_OK = "V1";
	/** SSIDが固定SSID(Start)と異なる */
	public static final String AP_IS_AP_NG = "VA";
	/** 異なるSSIDに変化 */
	public static final String AP_FOUND_CHANGED = "VD";
	/** 異なるSSIDに変化(ErrorCode) */
	public static final String AP_FOUND_CHANGE_NG13 = "VE";
	/** Warning記録用 */
	public static final String AP_FOUND_CHANGED_WARNING = "VI";
	/** 固定SSIDに接続済み */
	public static final String AP_FOUND_CONNECTED = "VC";
	/** 固定SSIDに未接続 */
	public static final String AP_FOUND_NOT_CONNECTED = "VH";
	/** SSID検知されず */
	public static final String AP_NOT_FOUND = "VG";
	/** RSSI弱電界切断 */
	public static final String AP_SIGNALLEVEL_NG = "VB";
	/** RSSI距離 OK */
	public static final String AP_SIGNALLEVEL_OK = "V2";

	/** 接続開始ヶ所宣言 */
	public static final String AP_TOP_EQUIPMENT_YES = "WD";
	/** 接続開始ヶ所宣言 */
	public static final String AP_TOP_EQUIPMENT_NO = "Wd";

	/** SP端末IPアドレス確認 開始 */
	public static final String SP_CHECK_START = "W0";
	/** SP端末IPアドレス OK */
	public static final String SP_IP_OK = "W1";
	/** SP端末IPアドレス NG */
	public static final String SP_IP_NG = "WA";
	/** PPPoEを固定した接続 */
	public static final String PPPOE_YES = "WE";
	/** ログイン画面からの接続 */
	public static final String PPPOE_NO = "We";
	/** ルータIPアドレス取得成功 */
	public static final String WAN_IPADDRESS_YES = "WB";
	/** ルータIPアドレス取得失敗 */
	public static final String WAN_IPADDRESS_NO = "Wb";

	/** インターネット接続確認 開始 */
	public static final String INTERNET_START = "Y0";
	/** インターネット接続確認 OK */
	public static final String INTERNET_IPV4_OK = "Y1";
	/** インターネット接続確認 NG */
	public static final String INTERNET_IPV4_NG = "YA";

	/** アプリ内「再チェックを行う」タップ */
	public static final String BUTTON_RECHECK = "Zb";
	/** アプリ内「問い合わせ」タップ */
	public static final String BUTTON_FINISH = "Zc";
	/** アプリ終了後「→キャンセル」 */
	public static final String BUTTON_BACK = "Za";
	/** アプリ終了後「→実施ボタン」 */
	public static final String BUTTON_SUCCESS_FINISH = "Zc";

	// 接続画面（auスマートバリューOverwifiクライアント）の「お客さま相談センター」ボタンをタップ
	public static final String BUTTON_CONTACT = "Zj";

	/** API送信 起動ログ　成功 */
	public static final String API_LOGGINGSEND_SUCCESS = "wA";
	/** API送信 起動ログ　失敗 */
	public static final String API_LOGGINGSEND_FAILED = "wa";
	/** API送信 結果ログ　成功 */
	public static final String API_RESULTSEND_SUCCESS = "wB";
	/** API送信 結果ログ　失敗 */
	public static final String API_RESULTSEND_FAILED = "wb";
	/** API送信 チケット発番　成功 */
	public static final String API_TICKET_SUCCESS = "wC";
	/** API送信 チケット発番　失敗 */
	public static final String API_TICKET_FAILED = "wc";
	/** API送信 設定取得　成功 */
	public static final String API_CONFIGGET_SUCCESS = "wD";
	/** API送信 設定取得　失敗 */
	public static final String API_CONFIGGET_FAILED = "wd";

	/** SSIDチェックキャンセル用 */
	public static final String BUTTON_TICKET = "Zd";
	/** 接続確認　auWi-Fi接続マニュアル for AuwifiClient を開く */
	public static final String BUTTON_AU_WIFI_CONNECT = "Zf";
	/** 接続確認　Wi-Fi設定画面に遷移 */
	public static final String BUTTON_WIFI_SETTINGS = "Zg";

	/**
	 * （検知フロー不整合・警告）
	 */
	public static final class WARNING {

		/** 設定変更可能性有り・警告 */
		public static final String WIFI_SETTING_CHANGE_OK = "AA";

		/** SSID検知変更・警告 */
		public static final String AP_FOUND_CHANGED = "AB";
	}
}
