/*
 * Check variant built on MakerOther that overrides two steps of ACheckConnection. The access-point
 * step waits for any Wi-Fi link and records its SSID. The first-run step clears stored process
 * preferences and captures the current SSID, or adds a warning when Wi-Fi is off. Both steps call
 * isContinue between stages and throw CancelTaskException once it returns false. Both also write
 * progress values and history codes into the shared base state.
 */
package com.lanretix.android.massnepital.network.connection;

import android.content.Context;
import android.net.wifi.WifiInfo;

import com.lanretix.android.massnepital.maker.MakerOther;
import com.lanretix.android.massnepital.network.connection.util.WifiUtil;
import com.lanretix.android.massnepital.network.data.Stored;
import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.R;

public class CheckConnectionOther extends ACheckConnection {
	private static final String TAG = CheckConnectionOther.class
			.getSimpleName();

	public CheckConnectionOther(Context context, IOnProgressListener onProgress) {
		mContext = context;
		mProgressListener = onProgress;
		mSelectedMaker = new MakerOther();
	}

	/**
	 * 無線LANの接続を待ち、接続中のSSIDを取得する
	 * 
	 * @return boolean
	 * @throws CancelTaskException
	 */
	@Override
	public boolean processAP() throws CancelTaskException {
		String retStr = null;

		if (!isContinue()) {
			throw new CancelTaskException();
		}

		retStr = mSelectedMaker.getName();
		toast(R.string.mass_nepital_text_wifi_connect, retStr);
		LogUtil.d(TAG, "processAP");

		addHistory("V0");

		publishWifiProgress(40);

		mWifiInfo = WifiUtil.getWifiInfo(mContext);
		String ssid = null;
		String bssid = mWifiInfo.getBSSID();
		int count = 0;

		// Polls every 100 ms for at most 100 rounds (about 10 s), leaving as soon as the network
		// is available with a BSSID longer than 2 characters and a non-empty SSID. On timeout,
		// count ends at 100 and bssid and ssid keep the last values read.
		do {
			if (Stored.isNetworkAvailable(mContext)) {
				mWifiInfo = WifiUtil.getWifiInfo(mContext);
				bssid = mWifiInfo.getBSSID();
				LogUtil.d(TAG, "BSSID=" + bssid);
				ssid = WifiUtil.trimDoubleQuotation(mWifiInfo.getSSID());
				if ((null != bssid) && (bssid.length() > 2)) {
					if ((null != ssid) && (ssid.length() > 0)) {
						break;
					}
				}
			}
			sleep(100);
			count++;
			if (!isContinue()) {
				throw new CancelTaskException();
			}
		} while (count < 100);

		String msg = String.format("wifi check count: %d, bssid: %s, ssid: %s",
				count, bssid, ssid);
		toast(msg);
		LogUtil.d(TAG, msg);
		// Only a null BSSID sets isApFoundChangedHide; a short non-null BSSID left after a timeout
		// does not.
		if (bssid == null) {
			isApFoundChangedHide = true;
		}
		existingNetworkSSID = WifiUtil.trimDoubleQuotation(ssid);
		LogUtil.d(TAG, "get ssid: " + existingNetworkSSID);

		addHistory("V1");

		publishWifiProgress(25);
		return true;
	}

	/**
	 * 初回起動時の処理
	 * 
	 * @throws CancelTaskException
	 */
	@Override
	protected void processFirst() throws CancelTaskException {
		toast("初回起動。セッション発行中");
		LogUtil.d(TAG, "process First");

		addHistory("Z1");

		publishWifiProgress(5);

		Stored.clearProcePreferences(mContext);

		if (!isContinue()) {
			throw new CancelTaskException();
		}

		WifiInfo wInfo;
		if (WifiUtil.isEnabled(mContext)) {
			wInfo = WifiUtil.getWifiInfo(mContext);
			String existSsid = null;
			// When no WifiInfo is returned, existingNetworkSSID keeps its previous value.
			if (null != wInfo) {
				// 現在AP内のssidを取得し、チェック時セットする
				existSsid = wInfo.getSSID();
				existingNetworkSSID = WifiUtil.trimDoubleQuotation(existSsid);
			}
		} else {
			// WiFiがオフの場合は警告を追加する
			addWarningMessage("AA");
		}

		if (!isContinue()) {
			throw new CancelTaskException();
		}
	}

}
