package com.lanretix.android.au_wifi_connect.omakase.settings;

import android.view.View;

/**
 * 設定項目リストに配置するCheckBox用のロングクリックイベントリスナ
 */
public class OmakaseListLongClickListener implements View.OnLongClickListener {
	private int mIndex = -1;
	private IOmakaseAdapterInterface mAdapter;

	/**
	 * コンストラクタ
	 * 
	 * @param index カスタムリスト内のチェックボックスのcheck Index
	 * @param adapter チェックボックスが配置されているリスト。移譲先インスタンス
	 */
	public OmakaseListLongClickListener(int index, IOmakaseAdapterInterface adapter) {
		mIndex = index;
		mAdapter = adapter;
	}
	/**
	 * ロングクリック時に呼び出される。
	 * 要求を移譲先インスタンスのdisplayInformation()に移譲する
	 * 
	 * @param v 本イベントが発生したチェックボックス
	 */
	@Override
	public boolean onLongClick(View v) {
		mAdapter.displayInformation(mIndex);
		// Returning true consumes the long press, so the view does not also perform a normal
		// click.
		return true;
	}
}
