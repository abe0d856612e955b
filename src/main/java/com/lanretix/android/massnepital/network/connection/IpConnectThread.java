/*
 * Thread that runs one HTTP reachability probe and keeps its outcome; isConnected reads false
 * until run has finished with a success.
 */
package com.lanretix.android.massnepital.network.connection;

import com.lanretix.android.massnepital.network.connection.util.InternetUtil;

class IpConnectThread extends Thread {
	private String site;
	private int timeout;
	private boolean result = false;

	IpConnectThread(String siteUrl, int timeout) {
		this.site = siteUrl;
		this.timeout = timeout;
	}

	public boolean isConnected() {
		return result;
	}

	@Override
	public void run() {
		result = InternetUtil.isHttpConnected(site, timeout);
	}

}
