/*
 * Binds the activity's list of OmakaseSettingListItem objects to ListView rows, using the caller's
 * list reference directly. getView inflates a row only when no recycled view is given. It then
 * sets the row's CheckedTextView to the item's SSID and enable state. It also attaches click and
 * long-click listeners that carry the row position and forward to the IOmakaseAdapterInterface.
 */
package com.lanretix.android.au_wifi_connect.omakase.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.lanretix.android.au_wifi_connect.omakase.R;

import java.util.ArrayList;

/**
 * カスタムリストアダプタークラス
 */
public class OmakaseSettingAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList mItemArray;
	private int mResId = 0;
	private IOmakaseAdapterInterface mInterface;
	private LayoutInflater mInflater;

	/**
	 * コンストラクタ
	 *
	 * @param context アプリケーションのコンテキストクラス
	 * @param items   リスト情報
	 * @param resId   カスタムリスト内のレイアウトリソースのID
	 * @param Interface リスナの移譲先インスタンス
	 */
	public OmakaseSettingAdapter(
			Context context,
			ArrayList items,
			int resId,
			IOmakaseAdapterInterface Interface) {
		super();
		this.mContext = context;
		this.mItemArray = items;
		this.mResId = resId;
		this.mInterface = Interface;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * カスタムリストアダプターが持つitemの件数を返す
	 * @return 件数
	 */
	public int getCount() {
		return mItemArray.size();
	}
	/**
	 * カスタムリストアダプターが持つ指定した位置に相当するitemを返す
	 * @return 指定した位置に相当するitem
	 */
	public Object getItem(int position) {
		return mItemArray.get(position);
	}
	public long getItemId(int position) {
		// Every row reports id 0, so rows are told apart only by position.
		return 0;
	}
	public View getView(int position, View view, ViewGroup parent) {// positionは、0スタートの行位置
		// 対象データを取得
		View vw = view;
		// A recycled view is reused as it is. The steps below rebind its text, check state and
		// listeners, so the row reflects its new position.
		if (null == view) {
			vw = mInflater.inflate(mResId, null);
		}
		// チェックボックスの個別のリスナを初期化する
		OmakaseSettingListItem item = (OmakaseSettingListItem) getItem(position);
		if (null != item){
			// チェックボックスの名前に自動接続設定からSSIDを設定
			CheckedTextView cBox = (CheckedTextView) vw.findViewById(R.id.omakase_enable_check);
			cBox.setText(item.ssid());
			// Setting the check state from the model keeps a recycled row from showing the
			// previous item's checkmark.
			cBox.setChecked(item.isEnable());

			// リスナを割り当てる
			cBox.setOnClickListener(new OmakaseCheckBoxListener(
					position,
					mInterface));
			// Returning true from the long-click listener consumes the event, so the long press
			// does not also count as a click.
			cBox.setOnLongClickListener(new OmakaseListLongClickListener(
					position,
					mInterface));
		}
		return vw;
	}
}
