/*
 * Handles one Wi-Fi message: msg.obj must be an Intent, which goes to createWifiLog. The handler
 * then quits m_WiFiThread and nulls the field, so the next message needs a new thread.
 */
package jp.co.lanretix.checker_android.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Wi-Fiログを作成するハンドラ.<br>
 */
class MgrServiceWifiHandler extends Handler {
	MgrServiceWifiHandler(MgrService mgrService, Looper looper) {
		super(looper);
		this.mgrService = mgrService;
	}

	private final MgrService mgrService;

	@Override
	public void handleMessage(Message msg) {
		Intent intent = (Intent) msg.obj;
		mgrService.createWifiLog(intent);
		mgrService.m_WiFiThread.quit();
		mgrService.m_WiFiThread = null;
	}
}
