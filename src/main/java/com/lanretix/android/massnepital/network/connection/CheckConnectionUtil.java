/*
 * Runs a timed mobile-data check: it forces the device off Wi-Fi, stores a non-loopback IP address
 * of the device, waits out a 10 s window, then turns Wi-Fi back on.
 */
package com.lanretix.android.massnepital.network.connection;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanretix.android.massnepital.network.connection.util.InternetUtil;
import com.lanretix.android.massnepital.network.connection.util.WifiUtil;
import com.lanretix.android.massnepital.network.data.Stored;
import com.lanretix.android.massnepital.util.LogUtil;

public class CheckConnectionUtil {
	private static final String TAG = CheckConnectionUtil.class
			.getSimpleName();

	/**
	 * WifiからMobile通信へ切り替え<br>
	 * 一定時間経過後元のWifi接続に戻す
	 * 
	 * @return <code>boolean</code>
	 */
	public static boolean processRecheckConnect(Context context) {
		SharedPreferences pref = Stored.get(context);

		/*
		 * ３G 接続検証処理を開始する
		 */
		long time = 10000;
		long start = System.currentTimeMillis();
		try {
			// A failed or throwing switch is only logged; the address is still read and stored, as
			// an empty string when none is found.
			boolean isSuccess = InternetUtil.force3GConnection(context, time);
			LogUtil.d(TAG, "force3GConnection: " + isSuccess);
		} catch (Exception e1) {
			LogUtil.d(TAG, "getNepitalStatus failed: " + e1.getMessage());
		}
		// Smartphone3gIpAddress を取得する（null の場合は空文字）
		String ipAddress = InternetUtil.getSmartphone3GIpAddress();
		ipAddress = (ipAddress == null) ? "" : ipAddress;
		pref.edit().putString("Smartphone3gIpAddress", ipAddress).commit();
		// The window is measured from start, so time spent in force3GConnection counts: if the
		// switch took 7 s, this loop waits about 3 s more. An interrupt ends the wait early.
		while (System.currentTimeMillis() - start <= time) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				break;
			}
		}

		// The return value reflects only whether Wi-Fi came back within 10000 ms, not whether the
		// mobile switch worked.
		if (!WifiUtil.setEnabled(context, true,
				(int) time)) {
			LogUtil.d(TAG, "WiFiに戻すの失敗");
			return false;
		}
		return true;
	}

}
