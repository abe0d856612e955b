package com.lanretix.android.nepital.network.connection;

/**
 * スマートフォンの状態やキューブの接続状態、パケットを流す処理時間をプログレスバーに通知するリスナーです
 */
public interface CheckConnection$OnProgressListener {

	/**
	 * プログレスバー表示更新通知
	 * @param index 更新後のプログレスバーINDEX
	 */
	void onProgressUpdate(int index);

}
