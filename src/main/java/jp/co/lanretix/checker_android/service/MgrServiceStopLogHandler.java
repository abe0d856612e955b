/*
 * Runs the delayed stop scheduled when a call ends, on the looper of m_StopLogThread. It calls
 * stopLog(0) and resets the type to 1000 so later calls can log. It then quits its own thread and
 * clears the field so the next call end can create another.
 */
package jp.co.lanretix.checker_android.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.lanretix.checker_android.debug.DebugLog;

/**
 * ハンドラ（ログ停止用）.<br>
 */
class MgrServiceStopLogHandler extends Handler {
	MgrServiceStopLogHandler(MgrServicePhoneStateListener phoneStateListener, Looper looper) {
		super(looper);
		this.listener = phoneStateListener;
	}

	final MgrServicePhoneStateListener listener;

	@Override
	public void handleMessage(Message msg) {
		DebugLog.LOGD("MgrService", "start - onCallStateChanged.handleMessage(Message)");

		// ログ停止
		listener.mgrService.stopLog(0);
		listener.mgrService.m_activeLogType = 1000;
		listener.mgrService.m_StopLogThread.quit();
		listener.mgrService.m_StopLogThread = null;
		
		DebugLog.LOGD("MgrService", "end1 - onCallStateChanged.handleMessage(Message)");
	}
}
