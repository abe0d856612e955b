/*
 * Runnable that moves choshinkiImageView to one of four horizontal positions, one per check target
 * (SP, CUBE, LAN, MODEM). It does this by setting the view's left and top padding, in dp scaled to
 * pixels by the CheckConnection's getdp factor.
 */
package com.lanretix.android.nepital.network.connection;

import com.lanretix.android.nepital.network.data.DisplayParams;
import android.app.Activity;
import android.widget.ImageView;

import com.lanretix.android.nepital.R;

class CheckConnection$3 implements Runnable {

	/** チェッククラス */
	final CheckConnection connection;

	/** 接続チェックID */
	private final int chosinkiId;

	private ImageView choshinki;

	private float dp;

	/**
	 * コンストラクタ
	 * @param connection チェッククラス
	 * @param chosinkiId 接続チェックID
	 */
	CheckConnection$3(final CheckConnection connection, int chosinkiId) {
		this.connection = connection;
		this.chosinkiId = chosinkiId;
		this.choshinki = (ImageView) ((Activity) connection.mContext).findViewById(R.id.choshinkiImageView);
	}

	@Override
	public void run() {
		switch (chosinkiId) {
		case DisplayParams.VIEW.SP:
			dp = this.connection.getdp();
			// Padding is in pixels, so the dp values are scaled and truncated by the int cast;
			// with a factor of 1.5, 36 and 80 become 54 and 120 px.
			choshinki.setPadding((int)(36*dp), (int)(80*dp), 0, 0);
			break;
		case DisplayParams.VIEW.CUBE:
			dp = this.connection.getdp();
			choshinki.setPadding((int)(133*dp), (int)(80*dp), 0, 0);
			break;
		case DisplayParams.VIEW.LAN:
			dp = this.connection.getdp();
			choshinki.setPadding((int)(185*dp), (int)(80*dp), 0, 0);
			break;
		case DisplayParams.VIEW.MODEM:
			dp = this.connection.getdp();
			choshinki.setPadding((int)(232*dp), (int)(80*dp), 0, 0);
			break;
		// Unknown ids leave the padding as it was.
		default:
		}
	}

}
