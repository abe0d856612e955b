package jp.co.galsalia.WifiConnect;

////////////////////////////////////////////////////////////////
// ERROR CODE
////////////////////////////////////////////////////////////////
enum WLANControl$ERROR_CODE {
	ERROR_UNKNOWN("", -1),
	ERROR_NO_ERROR("エラーなし", 0),
	ERROR_AUTH("ログインできない", 1),
	ERROR_NO_REDIRECT("リダイレクト先なし", 2),
	ERROR_TIMEOUT("ネットワークタイムアウト", 3),
	ERROR_SSL("証明書エラー", 4),
	ERROR_HTTP_ERROR("HTTPエラー", 5),
	ERROR_NETWORK("ネットワークエラー", 6),
	ERROR_PARAMETER("パラメータエラー", 7),
	ERROR_URL("URL不正", 8),
	ERROR_PROTOCOL("プロトコル不正", 9),
	ERROR_NO_LOGIN("ログインされていない", 10),
	ERROR_NO_CONNECTION("ネットワーク接続されていない", 11),
	ERROR_NO_WIFI("WiFiでネットーワーク接続されていない", 12),
	ERROR_SSID(" SSID不一致", 13),
	ERROR_CANCEL("キャンセル", 14),
	ERROR_ROAMING("ローミングエリアでは使用できないＩＤ", 15),

	ERROR_NO_LOGOUT_URL("ログアウトURLなし", 16),
	ERROR_LOGIN_SEQUENCE("ログインシーケンスエラー", 17),
	ERROR_SECURITY("セキュリティ範囲外", 18),

	ERROR_HOME_WAN_NO_CONNECT("宅内のWANが未接続", 19),
	ERROR_HOME_IP_FAIL("宅内のAPがIPを取得失敗", 20),
	ERROR_HOME_PPPOE_NONE("宅内のPPPoEが未入力", 21),
	ERROR_HOME_PPPOE_NO("宅内のPPPoEが入力ミス", 22),
	ERROR_HOME_PPPOE_ERROR("宅内のPPPoEがエラー", 23),

	ERROR_NO_ERROR_INTERNATIONAL("エラーなし(国際ローミングあり)", 24),

	ERROR_NO_ERROR_INTERNATIONAL_BOOT_COMPLETED("エラーなし(国際ローミングでの電源ON通知)", 25),

	ERROR_LOGOUT_NOT_COMPLETE("ログアウトしていない", 26),

	ERROR_LOGINED("ログイン済み", 27),

	ERROR_LOGOUTED("ログアウト済み", 28),

	ERROR_SIGNUP("サインアップエラー", 29),

	ERROR_SIGNUP_DEVICE_OVER("サインアップ端末オーバー", 30),

	ERROR_CUBE_WAN_NO_CONNECT("CUBEのWANが未接続", 31),
	ERROR_CUBE_IP_FAIL("CUBEのAPがIPを取得失敗", 32),
	ERROR_CUBE_PPPOE_NONE("CUBEのPPPoEが未入力", 33),
	ERROR_CUBE_PPPOE_NO("CUBEのPPPoEが入力ミス", 34),
	ERROR_CUBE_PPPOE_ERROR("CUBEのPPPoEがエラー", 35),

	ERROR_URL2("不正なアクセスポイントです\nログインを中止します", 36),

	ERROR_AUTH_INTERNATIONAL("Wi-Fi接続できませんでした。\n「機器情報再設定」を行うことでご利用いただける場合があります（実施には通信環境が必要です）。\n※ご利用にあたってはLTEフラット/ISフラット等のパケット定額サービスへのご加入が必要です。", 37),

	VERSION_UP("バージョンアップした", 37),

	ERROR_DNS("DNSエラー", 38),

	HOME_LEAD("宅内誘導", 39),


	// for captcha
	ERROR_REQUEST_CAPTCHA("CAPTCHA REQUEST", 100),
	ERROR_CANCEL_CAPTCHA("CAPTCHA 認証を中止しました", 101),
	ERROR_ERROR_CAPTCHA_URL("システムエラーが発生しました\nログイン処理を中止します", 102),
	ERROR_ERROR_CAPTCHA_VALID("インターネット接続できません\n衛星通信等の状況により一時的に利用できない可能性があります", 103),
	ERROR_ERROR_CAPTCHA_LOCKED("セキュリティチェックに失敗しました\nしばらく経ってから再度セキュリティチェックを行ってください", 104),

	// for vl check
	ERROR_VL_CHECK("VL CHECK", 1000),
	;

	private String name;
	private int val;

	WLANControl$ERROR_CODE(String name, int val) {
		this.name = name;
		this.val = val;
	}
	public final int toInt() {  return val; }
	/**
	 * An empty message, as on ERROR_UNKNOWN, falls back to the constant name, so this never
	 * returns an empty string.
	 */
	public final String toMsgString() { return (name.length()>0 ? name : name()); }
	/**
	 * Drops the first six characters of the constant name, which strips the "ERROR_" prefix:
	 * ERROR_AUTH gives "AUTH".
	 */
	public final String toString() { return name().substring(6); }
}
