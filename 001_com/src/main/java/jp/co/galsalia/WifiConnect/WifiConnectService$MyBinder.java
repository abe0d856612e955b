package jp.co.galsalia.WifiConnect;

import android.os.Binder;

public class WifiConnectService$MyBinder extends Binder {
	final WifiConnectService service;

	public WifiConnectService$MyBinder(final WifiConnectService service) {
		this.service = service;
	}

	/**
	 * Lets a bound client reach the service instance directly.
	 */
	WifiConnectService getService() {
		return service;
	}
}
