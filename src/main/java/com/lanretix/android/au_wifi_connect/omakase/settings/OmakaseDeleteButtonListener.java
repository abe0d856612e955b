package com.lanretix.android.au_wifi_connect.omakase.settings;

import android.view.View;

/**
 * 設定項目リストに配置するSSID削除ボタン用のイベントリスナ
 */
public class OmakaseDeleteButtonListener implements View.OnClickListener {
	/**
	 * The index is captured at construction and is passed unchanged to itemDelete on every click.
	 */
	private int mIndex = -1;
	private IOmakaseAdapterInterface mAdapter = null;

	/**
	 * コンストラクタ
	 * 
	 * @param index カスタムリスト内のチェックボックスのcheck Index
	 * @param adapter チェックボックスが配置されているリスト。移譲先インスタンス
	 */
	public OmakaseDeleteButtonListener(int index, IOmakaseAdapterInterface adapter) {
		mIndex = index;
		mAdapter = adapter;
	}
	/**
	 * クリック時に呼び出される。
	 * 要求を移譲先インスタンスのitemDelete()に移譲する
	 * 
	 * @param v 本イベントが発生したSSID削除ボタン
	 */
	@Override
	public void onClick(View v) {
		mAdapter.itemDelete(mIndex);
	}
}
