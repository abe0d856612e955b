/*
 * Runnable that updates one status icon of a connection check. The id picks which of four
 * ImageViews (SP, CUBE, LAN, MODEM) changes, and flg picks the OK, NG or Q drawable. Every view is
 * looked up once in the constructor through the CheckConnection's Context cast to Activity. It
 * must therefore be built with an Activity context whose current layout holds these view ids. An
 * unknown id or flg makes run() return without changing anything.
 */
package com.lanretix.android.nepital.network.connection;

import com.lanretix.android.nepital.network.data.DisplayParams;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretix.android.nepital.R;

class CheckConnection$2 implements Runnable {

	/** チェッククラス */
	final CheckConnection connection;

	/** 接続チェックID */
	private final int id;

	/** 接続チェック状態 */
	private final int flg;

	private ImageView mIconSpnStat;
	/** キューブアイコン */
	private ImageView mIconCubeStat;
	/** LANアイコン */
	private ImageView mIconLanStat;
	/** モデムアイコン */
	private ImageView mIconModemStat;
	private TextView errortext;
	private ImageView icon;
	private int icon_ok;
	private int icon_ng;
	private int icon_q;

	/**
	 * コンストラクタ
	 * @param connection チェッククラス
	 * @param id 接続チェックID
	 * @param flg 接続チェック状態
	 */
	CheckConnection$2(final CheckConnection connection, int id, int flg) {
		this.connection = connection;
		this.id = id;
		this.flg = flg;
		// The cast throws ClassCastException if mContext is not an Activity, and findViewById
		// returns null for any id missing from the current layout.
		this.mIconSpnStat = (ImageView) ((Activity) connection.mContext).findViewById(R.id.icon_spn_stat);
		this.mIconCubeStat = (ImageView) ((Activity) connection.mContext).findViewById(R.id.icon_cube_stat);
		this.mIconLanStat = (ImageView) ((Activity) connection.mContext).findViewById(R.id.icon_lan_stat);
		this.mIconModemStat = (ImageView) ((Activity) connection.mContext).findViewById(R.id.icon_modem_stat);
		this.errortext = (TextView)((Activity) connection.mContext).findViewById(R.id.errortext);
		this.icon = (ImageView)((Activity) connection.mContext).findViewById(R.id.icon);
		this.icon_ok = R.drawable.nepital_icon_ok;
		this.icon_ng = R.drawable.nepital_icon_ng;
		this.icon_q = R.drawable.nepital_icon_q;
	}

	@Override
	public void run() {
		ImageView changeImage;
		// Both switches must match before setImageResource is reached; a default in either returns
		// early with no visible change.
		switch (id) {
		case DisplayParams.VIEW.SP:
			changeImage = mIconSpnStat;
			break;
		case DisplayParams.VIEW.CUBE:
			changeImage = mIconCubeStat;
			break;
		case DisplayParams.VIEW.LAN:
			changeImage = mIconLanStat;
			break;
		case DisplayParams.VIEW.MODEM:
			changeImage = mIconModemStat;
			break;
		default:
			return;
		}
		int resId;
		switch (flg) {
		// OK
		case DisplayParams.MARK.OK:
			resId = icon_ok;
			break;
			// NG
		case DisplayParams.MARK.NG:
			// An NG result also shows the error text and hides the main icon; the OK and Q cases
			// never reset them, so once shown they stay until other code changes them.
			resId = icon_ng;
			errortext.setVisibility(View.VISIBLE);
			icon.setVisibility(View.INVISIBLE);
			break;
			// ？
		case DisplayParams.MARK.Q:
			resId = icon_q;
			break;
		default:
			return;
		}
		changeImage.setImageResource(resId);
	}

}
