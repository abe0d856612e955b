/*
 * Background loop of MgrService that wakes about every 500 ms and increments m_count. When the
 * debug view is on, it broadcasts the service's debug counters and status texts as extras of an
 * update-info intent. It reads fields that the GPS listener and the log start and stop code write,
 * without locking, and ends once m_killThread becomes true.
 */
package jp.co.lanretix.checker_android.service;

import android.content.Intent;

import java.util.Date;

import jp.co.lanretix.checker_android.debug.DebugLog;

// サービスメインループ
class MgrServiceUpdateThread extends Thread {
	MgrServiceUpdateThread(MgrService mgrService) {
		this.mgrService = mgrService;
	}

	final MgrService mgrService;

	@Override
	public void run() {
		DebugLog.LOGI("MgrService", "=== START SERVICE THREAD =====================");

		// m_killThread is checked only between passes, so a stop request takes effect after the
		// current sleep and broadcast finish.
		while (!mgrService.m_killThread) {
			try {
				// An interrupt only shortens the sleep; it does not end the loop.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// 割り込み Do nothing
			}
			mgrService.m_count++;
			//==========================
			// デバッグ情報を通知する
			//==========================
			if (DebugLog.isDebugView()) {
				// インテントを発行
				Intent sendIntent = new Intent("jp.co.lanretix.checker_android.MgrService.action_update_info");
				sendIntent.putExtra("log_count", mgrService.m_dbgAllComLogCount);
				sendIntent.putExtra("safe_count", mgrService.m_dbgAllComLogSafeCount);
				sendIntent.putExtra("fail_count", mgrService.m_dbgAllComLogFailCount);
				sendIntent.putExtra("all_count", mgrService.m_dbgAllComAllCount);
				// While log start is disabled, the catalogue name extra is sent as an empty
				// string.
				sendIntent.putExtra("catalogue_name", mgrService.mDisabledStartLog ? "" : mgrService.mCatalogueName);

				sendIntent.putExtra("TEXT1", "" + mgrService.m_dbgState);
				sendIntent.putExtra("TEXT2", "詳細リスト=" + mgrService.m_detailLogCount);
				sendIntent.putExtra("TEXT3", "全通信リスト 正常:" + mgrService.m_dbgAllComLogSafeCount + " 異常:" + mgrService.m_dbgAllComLogFailCount);
				sendIntent.putExtra("TEXT4", "測位失敗=" + mgrService.m_dbgGpsFailCount);
				sendIntent.putExtra("TEXT5", String.format("GPS=%s", mgrService.m_dbgGps));
				if (mgrService.m_logTimer != null) {
					Date nowDate = new Date();
					// Elapsed seconds since m_logStartDate, truncated by integer division: 12,700
					// ms gives 12.
					long timeSpan = (nowDate.getTime() - mgrService.m_logStartDate.getTime()) / 1000;
					sendIntent.putExtra("TEXT7", String.format("%d startLog(%dsec)", mgrService.m_count, timeSpan));
				} else {
					sendIntent.putExtra("TEXT7", ""+mgrService.m_count);
				}
				sendIntent.putExtra("TEXT8", String.format("%s (ver.%s) =%s ", mgrService.mCatalogueName, mgrService.mCatalogueVersion, mgrService.m_dbgCfgXmlState));
				sendIntent.putExtra("TEXT9", "startLog disabled=" + mgrService.mDisabledStartLog);

				mgrService.sendBroadcast(sendIntent);
			}
		}
		DebugLog.LOGI("MgrService", "=== END SERVICE THREAD =====================");
	}
}
