/*
 * Reads device build properties and whether the system Wi-Fi setting for a static IP is turned on.
 */
package com.lanretix.android.massnepital.network.connection.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 自身(スマートフォン情報)のクラス
 *
 */
public class SmartphoneUtil {

	/**
	* スマートフォンが固定IPか調べる
	* @param context
	* @return スマホ側が固定IPに設定されていればtrue
	*/
	public static boolean isSmartphoneUseStaticIp(Context context) {
		// A missing setting defaults to 0, so only a stored 1 yields true.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.WIFI_USE_STATIC_IP, 0) == 1;
	}

	/**
	 * 端末名を取得
	 * @return
	 */
	public static String getModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * 機種名を取得
	 * @return
	 */
	public static String getProduct() {
		return android.os.Build.PRODUCT;
	}
}
