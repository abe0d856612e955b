/*
 * NEC variant of the check: the constructor sets the context, the listener and a MakerNec, and
 * every step is inherited from ACheckConnection.
 */
package com.lanretix.android.massnepital.network.connection;

import android.content.Context;

import com.lanretix.android.massnepital.maker.MakerNec;

public class CheckConnectionNEC extends ACheckConnection {
	public CheckConnectionNEC(Context context, IOnProgressListener onProgress) {
		mContext = context;
		mProgressListener = onProgress;
		mSelectedMaker = new MakerNec();
	}
}
