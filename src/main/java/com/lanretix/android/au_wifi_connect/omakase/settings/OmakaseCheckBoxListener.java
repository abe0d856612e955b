package com.lanretix.android.au_wifi_connect.omakase.settings;

import android.view.View;

/**
 * 設定項目リストに配置するCheckBox用のイベントリスナ
 */
public class OmakaseCheckBoxListener implements View.OnClickListener {
	/**
	 * The position is fixed at construction. The adapter creates a new listener on each getView,
	 * so the position matches the row's current use.
	 */
	private int mIndex = -1;
	private IOmakaseAdapterInterface mAdapter;

	/**
	 * コンストラクタ
	 *
	 * @param index カスタムリスト内のチェックボックスのcheck Index
	 * @param adapter チェックボックスが配置されているリスト。移譲先インスタンス
	 */
	public OmakaseCheckBoxListener(int index,
			IOmakaseAdapterInterface adapter) {
		mIndex = index;
		mAdapter = adapter;
	}
	/**
	 * クリック時に呼び出される。
	 * 要求を移譲先インスタンスのonClickCheckBox()に移譲する
	 * @param v 本イベントが発生したチェックボックス
	 */
	@Override
	public void onClick(View v) {
		mAdapter.onClickCheckBox(v, mIndex);
	}
}
