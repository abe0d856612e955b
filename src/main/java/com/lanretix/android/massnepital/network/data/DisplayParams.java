/*
 * Holds two sets of int codes used as image kinds: VIEW picks the device image and MARK picks the
 * mark image. In both sets, -1 marks an error.
 */
package com.lanretix.android.massnepital.network.data;

/**
 * 接続結果表示画面（共通）・表示パラメータ
 */
public class DisplayParams {

	/**
	 * 端末画像種別
	 */
	public final class VIEW {
		public VIEW() {
		}

		public static final int ERROR = -1;
		public static final int AP = 12;
		public static final int LAN = 13;
		public static final int MODEM = 14;
		public static final int SP = 11;
	}

	/**
	 * マーク画像種別
	 */
	public final class MARK {
		public MARK() {
		}

		public static final int ERROR = -1;
		public static final int OK = 1;
		public static final int NG = 2;
		public static final int Q = 3;
	}
}
