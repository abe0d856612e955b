/*
 * Buffalo variant of the connection check: it installs a MakerBuffalo and overrides
 * canConnectMajorSites to probe a list of HTTP sites one at a time until one answers.
 */
package com.lanretix.android.massnepital.network.connection;

import android.content.Context;

import com.lanretix.android.massnepital.maker.MakerBuffalo;

public class CheckConnectionBuffalo extends ACheckConnection {
	/**
	 * If the system property nepital.ipv4Sites is set, it replaces the default list; either way
	 * the value is split on commas, so no entry may contain a comma.
	 */
	public static final String MAJER_10_SITES[] = System.getProperty("nepital.ipv4Sites", String.join(",", new String[] {
			"http://124.83.179.227",
			"http://173.194.38.119",
			"http://74.125.235.131",
			"http://31.13.77.33",
			"http://202.72.50.10",
			"http://72.21.215.232",
			"http://125.6.149.67",
			"http://208.80.152.201",
			"http://199.59.150.39",
			"http://17.149.160.49"
	})).split(",");

	public CheckConnectionBuffalo(Context context,
			IOnProgressListener onProgress) {
		mContext = context;
		mProgressListener = onProgress;
		mSelectedMaker = new MakerBuffalo();
	}

	@Override
	protected boolean canConnectMajorSites() throws CancelTaskException {
		int length = MAJER_10_SITES.length;
		IpConnectThread ipConnectThread;
		for (int cnt = 0; cnt < length; cnt++) {
			ipConnectThread = new IpConnectThread(MAJER_10_SITES[cnt],
					HTTP_CONNECT_TIMEOUT);
			ipConnectThread.start();
			// Waits the full HTTP_CONNECT_TIMEOUT (3000 ms) instead of joining the thread, so ten
			// failing sites take about 30 s, and a cancel is only noticed after each wait.
			sleep(HTTP_CONNECT_TIMEOUT);
			if (!isContinue()) {
				throw new CancelTaskException();
			}
			if (ipConnectThread.isConnected()) {
				return true;
			}
		}
		return false;
	}
}
