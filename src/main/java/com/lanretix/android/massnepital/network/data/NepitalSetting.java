package com.lanretix.android.massnepital.network.data;

/**
 * NePITAL共通設定値
 */
public class NepitalSetting {

	/**	スマートフォンIPアドレス取得用タイマー（ミリ秒） */
	public static final int TIMER_SP_IP_ADDRESS = 20000;

	/**	アクセスポイント検知用タイマー（ミリ秒） */
	public static final int TIMER_WIFI_AP = 40000;

	/**	Wi-Fi OFF 待機用タイマー（ミリ秒） */
	public static final int TIMER_WIFI_OFF = 10000;
}
