/*
 * Declares two static no-argument methods, disableNetwork and addNetwork, that return nothing.
 */
package com.lanretix.android.au_wifi_connect_interface;

/**
 * スマートスイッチの設定情報変更提案用WiFi自動接続用アプリが提供するインターフェース群です。
 * 
 *
 */
public class SmartSwitchIF {

	public static void disableNetwork(){
		
		
		
	}
	
	
	public static void addNetwork(){
		
		
	}
	
}
