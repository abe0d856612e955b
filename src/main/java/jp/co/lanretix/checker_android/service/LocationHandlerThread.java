/*
 * HandlerThread named "LocationHandlerThread" that keeps a reference to the MgrService it was
 * created for.
 */
package jp.co.lanretix.checker_android.service;

import android.os.HandlerThread;

/**
 * 計測スレッドクラス（位置情報取得用）.<br>
 */
class LocationHandlerThread extends HandlerThread {
	public LocationHandlerThread(MgrService mgrService) {
		super("LocationHandlerThread");
		this.mgrService = mgrService;
	}

	final MgrService mgrService;
	
}
