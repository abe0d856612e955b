package com.lanretix.android.au_wifi_connect_interface;

import android.content.Context;

import jp.co.galsalia.WifiConnect.Customize;

/**
 * WiFi自動接続用アプリが提供するインターフェース群です。
 * 
 */
public class OmakaseIF {


	/**
	 * 「WiFiで接続」の設定状況の取得を行います。<br>
	 * 
	 * 
	 * @param context
	 * @return 「WiFiで接続」がONの場合はtrue、OFFの場合はfalseを返します。
	 */
	public static boolean getOmakaseWifiSetting(Context context){
		// Pure pass-through to Customize; this class adds no logic of its own.
		return Customize.getOmakaseWifiSetting(context);
	}
	
	
	/**
	 * 「WiFiで接続」をONにします。
	 * 
	 * @param context
	 */
	public static void setOmakseWifiOn(Context context){
		// Only turns the setting on; this class offers no call to turn it off.
		// Customize writes through the context that init keeps; a family page opened from a link comes here without the app's start.
		Customize.init(context);
		Customize.setOmakseWifiOn(context);
	}
	
}
