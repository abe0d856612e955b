package com.lanretix.android.au_wifi_connect.omakase;

/**
 * internalのみで使用するインターフェース
 *
 */
public interface IOmakaseNotifyInternal {
	/**
	 * 状態が変更された場合に呼び出される。
	 *
	 * @param oldState 前の状態
	 * @param newState 新しい状態
	 */
	public void notifySateChanged(int oldState, int newState);

	/**
	 * prefを書き込む
	 *
	 */
	public void writePref();

}
