/*
 * Runnable that downloads the international SSID list for the owning service, passing true as the
 * second argument.
 */
package jp.co.galsalia.WifiConnect;

class WifiConnectService$1$1 implements Runnable {
	final WifiConnectService$1 handler;

	WifiConnectService$1$1(final WifiConnectService$1 handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		WifiConnectLoadInternationalSsids.downloadSsids(
				handler.service, true);
	}
}
