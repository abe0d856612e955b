/*
 * Compile-time test switches, all set to false, plus two fixed URLs for the easy-setting check and
 * the authentication page.
 */
package jp.co.galsalia.au_home_spot;

public class Debug {
	public static final boolean NO_IP_STATIC = false;		// IPアドレステスト
	public static final boolean NO_COUNT_CHECK = false;		// カウントチェックなし
	public static final boolean AUTH_TEST = false;			// AUのログインページ
	public static final boolean CONNECT_3G = false;			// 3Gでの接続

	static final String EASY_SETTING_URL = "http://gw.example/sample2/digest/check.html";

	static final String AUTH_URL = "https://auth.example/";
}
