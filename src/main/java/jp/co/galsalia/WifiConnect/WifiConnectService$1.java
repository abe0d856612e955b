/*
 * Handler that starts a new thread running the international SSID download each time any message
 * is dispatched to it, whatever the message holds.
 */
package jp.co.galsalia.WifiConnect;

import android.os.Handler;
import android.os.Message;

class WifiConnectService$1 extends Handler {
	final WifiConnectService service;

	WifiConnectService$1(final WifiConnectService service) {
		this.service = service;
	}

	@Override
	public void dispatchMessage(final Message msg) {
		final Thread t = new Thread(new WifiConnectService$1$1(this));
		t.start();
	}
}
