/*
 * Entry point for a connection check, plus shared waits in milliseconds: 2000 between checks and
 * 3000 for HTTP connects.
 */
package com.lanretix.android.massnepital.network.connection;

public interface ICheckConnection {
	/**
	 * チェックのメインルーチン
	 */
	boolean execute();

	/**
	 * チェック間隔待機時間
	 */
	static final int CHECK_INTERVAL_TIME = 2000;
	/**
	 * HTTP接続タイムアウト時間
	 */
	static final int HTTP_CONNECT_TIMEOUT = 3000;
}
