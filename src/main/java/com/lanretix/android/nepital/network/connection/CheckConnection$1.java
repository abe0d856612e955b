/*
 * Runnable that shows the stored message as a long Toast, taking the Context from the
 * CheckConnection it was built with.
 */
package com.lanretix.android.nepital.network.connection;

import android.widget.Toast;

class CheckConnection$1 implements Runnable {

	/** チェッククラス */
	final CheckConnection connection;

	/** 表示するメッセージ */
	private final String message;

	/**
	 * コンストラクタ
	 * @param connection チェッククラス
	 * @param message 表示するメッセージ
	 */
	CheckConnection$1(final CheckConnection connection, String message) {
		this.connection = connection;
		this.message = message;
	}

	@Override
	public void run() {
		// Toast.makeText needs a thread with a Looper, so run() is meant to execute on such a
		// thread, typically the UI thread.
		Toast.makeText(connection.mContext, message, Toast.LENGTH_LONG).show();
	}

}
