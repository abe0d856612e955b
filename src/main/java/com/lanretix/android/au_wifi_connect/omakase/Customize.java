/*
 * Holds two compile-time constant switches for debug logging and output logging, both set to
 * false.
 */
package com.lanretix.android.au_wifi_connect.omakase;

public class Customize {
	/**
	 * デバッグログ出力モード
	 *
	 *   true:デバッグログ出力モード
	 *   false:デバッグログ出力モード処理無
	 */
	public static final boolean mIsOmakaseDebug = false;

	/**
	 * 出力デバッグログ出力モード
	 *
	 *   true:デバッグログ出力モード
	 *   false:出力デバッグログ出力モード処理無
	 */
	public static final boolean mIsOmakaseOutputLog = false;

}
