/*
 * Network helpers built on ConnectivityManager, NetworkInterface and the Apache HttpClient. They
 * switch the device from Wi-Fi to mobile data and wait for the switch, read a device IP address,
 * report mobile and Wi-Fi state, and probe a URL over HTTP. The HTTP probe depends on timeout, a
 * separate thread that shuts the client down after the given delay so a hanging request ends. Each
 * state check turns any exception into false.
 */
package com.lanretix.android.massnepital.network.connection.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanretix.android.massnepital.network.data.Stored;
import com.lanretix.android.massnepital.util.LogUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class InternetUtil {
	static final String TAG = InternetUtil.class.getSimpleName();

	public static boolean force3GConnection(Context context) {
		// 10秒
		long time = 10000;
		return force3GConnection(context, time);
	}

	/**
	 * WifiからMobile通信へ切り替え<br>
	 * 切り替わるまでループする 戻り値 true=成功 false=失敗
	 */
	public static boolean force3GConnection(Context context, long timeout) {

		// If mobile data is already connected, this returns true at once; a device with no mobile
		// network info returns false without touching Wi-Fi.
		if (!is3gEnabled(context)) {

			if (is3GEffective(context)) {
				Stored.setMobileState(context, false);
				Stored.setWifiState(context, true);
				WifiUtil.setEnabled(context, false);

				long s = System.currentTimeMillis();
				// Polls every 100 ms until the stored Wi-Fi flag is off and mobile is available;
				// with a timeout of 10000, for example, it gives up and returns false after about
				// 10 s.
				while (Stored.isWifiEnabled(context)
						|| (!Stored.isMobileAvailable(context))) {
					if (System.currentTimeMillis() - s > timeout) {
						LogUtil.w(TAG, "force3GConnection: 切り替わっていない");
						return false;
					}
					sleep(100);
				}
			} else {
				return false;
			}
		}
		return true;
	}

	public static String getSmartphone3GIpAddress() {
		LogUtil.v(TAG, "@@@getSmartphone3GIpAddress");
		String address = null;
		try {
			Enumeration<NetworkInterface> ifList = NetworkInterface
					.getNetworkInterfaces();
			NetworkInterface nic;
			InetAddress inetAddress;
			Enumeration<InetAddress> addrs;
			// Keeps the last non-loopback address across all interfaces, IPv4 or IPv6, so with
			// several links up the result depends on enumeration order. It is null if none is
			// found or if listing fails.
			while (ifList.hasMoreElements()) {
				nic = ifList.nextElement();
				addrs = nic.getInetAddresses();
				while (addrs.hasMoreElements()) {
					inetAddress = addrs.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						address = inetAddress.getHostAddress();
						LogUtil.v(TAG,
								String.format("ip address:%s", address));
					}
				}
			}
		} catch (SocketException e) {
			LogUtil.d(TAG, "3G address failed");
		}
		return address;
	}

	public static boolean is3GEffective(Context context) {
		boolean flag = true;
		try {
			// True whenever mobile network info exists, whether it is connected or not.
			flag = (((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null);
		} catch (Exception e) {
			flag = false;
		}

		return flag;
	}

	public static boolean is3gEnabled(Context context) {
		boolean flag = true;
		try {
			// A null mobile NetworkInfo throws inside the try and yields false.
			flag = (((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
							.getState() == NetworkInfo.State.CONNECTED);
		} catch (Exception e) {
			flag = false;
		}

		return flag;
	}

	/**
	 * url接続可能かテストし、成否を返す
	 * 
	 * @param urlToCheck
	 * @param timeout
	 * @return result
	 */
	public static boolean isHttpConnected(String urlToCheck, int timeout) {
		Boolean result = false;

		HttpGet getRequest = null;
		HttpResponse response = null;
		StatusLine status = null;

		DefaultHttpClient client = new DefaultHttpClient();
		getRequest = new HttpGet(urlToCheck);

		try {
			LogUtil.v(TAG,
					String.format("try connect=>%s", urlToCheck));
			// Starts the watchdog before execute, so a request still blocked after timeout ms
			// fails when the client is shut down, and the probe returns false.
			timeout(client, timeout);
			response = client.execute(getRequest);
			status = response.getStatusLine();

			int statusCode = status.getStatusCode();
			LogUtil.v(TAG, String.format("http status code:%s",
					statusCode));

			// Any status below 400 counts as reachable: 200 or 302 gives true, 404 or 503 gives
			// false.
			if (statusCode < 400) {
				result = true;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "HTTP failed", e);
		} finally {
			client.getConnectionManager().shutdown();
		}

		return result;
	}

	public static boolean isWiFiConnected(Context context) {
		boolean flag = false;
		try {
			ConnectivityManager maganger = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = maganger
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = maganger
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// True only when Wi-Fi is connected and mobile is not; a device with no mobile
			// NetworkInfo throws on the next line and gets false.
			boolean wifiConnected = wifi.getState() == NetworkInfo.State.CONNECTED;
			boolean mobileConnected = mobile.getState() == NetworkInfo.State.CONNECTED;
			flag = !mobileConnected && wifiConnected;
		} catch (Exception e) {
			flag = false;
		}

		return flag;
	}

	static void sleep(int timeout) {
		try {
			Thread.sleep(timeout);
		} catch (InterruptedException e) {
			LogUtil.e(TAG, "Thread.sleep Error ", e);
		}
	}

	/**
	 * タイムアウト処理
	 * 
	 * @param client
	 * @param timeout
	 */
	static void timeout(final DefaultHttpClient client, final int timeout) {
		// The watchdog always runs its full delay and then shuts the connection manager down, even
		// if the request finished long before.
		new Thread(new Runnable() {
			@Override
			public void run() {
				sleep(timeout);
				client.getConnectionManager().shutdown();
				LogUtil.d(TAG,
						"Connection timeout. Shutdown DefaultHttpClient");
			}
		}).start();
	}
}
