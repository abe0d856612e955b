/*
 * Timer task for the timeout stop. On the timer's thread it first sets the log type to 1000, which
 * lets later calls start a log, then calls stopLog(2).
 */
package jp.co.lanretix.checker_android.service;

import java.util.TimerTask;

import jp.co.lanretix.checker_android.debug.DebugLog;

/**
 * タイマーの実装.<br>
 */
class MgrServiceStopLogTask extends TimerTask {
	MgrServiceStopLogTask(MgrService mgrService) {
		this.mgrService = mgrService;
	}

	final MgrService mgrService;

	@Override
	public void run() {
		DebugLog.LOGD("MgrService", "start - run()");

		// ログ停止（タイムアウト）
		mgrService.m_activeLogType = 1000;
		mgrService.stopLog(2);

		DebugLog.LOGD("MgrService", "end1 - run()");
	}
}
