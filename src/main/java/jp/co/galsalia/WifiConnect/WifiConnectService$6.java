/*
 * Runnable that downloads the international SSID list for the service, passing false as the second
 * argument.
 */
package jp.co.galsalia.WifiConnect;

class WifiConnectService$6 implements Runnable {
	final WifiConnectService service;

	WifiConnectService$6(final WifiConnectService service) {
		this.service = service;
	}

	@Override
	public void run() {
		WifiConnectLoadInternationalSsids.downloadSsids(service, false);
	}
}
