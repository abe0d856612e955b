package jp.co.lanretix.checker_android.service;

/**
 * 通信リスト取得情報クラス.<br>
 */
public class LogInfo {
	/** 全ログ数      */
	public int allCommLogCount = 0;
	/** 正常通信数    */
	public int safeCommCount = 0;
	/** 異常通信数    */
	public int failCommCount = 0;
	/** 全通信数      */
	public int allCommCount = 0;
	/** Wi-Fi接続数 */
	public int wifiConnectCommCount = 0;
	/** Wi-Fi切断数 */
	public int wifiDisconnectCommCount = 0;
	
	/**
	 * Zeroes every counter so one instance can be reused. Any new counter field must be reset here
	 * too.
	 */
	final void initialize() {
		allCommLogCount = 0;
		safeCommCount = 0;
		failCommCount = 0;
		allCommCount = 0;
		wifiConnectCommCount = 0;
		wifiDisconnectCommCount = 0;
	}
	
}
