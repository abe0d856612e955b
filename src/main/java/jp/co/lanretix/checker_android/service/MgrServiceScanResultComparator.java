/*
 * Sorts Wi-Fi scan results by falling signal level. Comparing level -40 with -70 returns -70 -
 * (-40) = -30, so the -40 result sorts first.
 */
package jp.co.lanretix.checker_android.service;

import android.net.wifi.ScanResult;

import java.util.Comparator;

import jp.co.lanretix.checker_android.debug.DebugLog;

/**
 * Wi-Fiログリスト比較器, 信号強度の高い順.<br>
 */
class MgrServiceScanResultComparator implements Comparator<ScanResult> {
	MgrServiceScanResultComparator(MgrService mgrService) {
		this.mgrService = mgrService;
	}

	final MgrService mgrService;

	@Override
	public int compare(ScanResult result1, ScanResult result2) {
		DebugLog.LOGD("MgrService", "end5 - createAllComList(GpsData, CMLogData, WiFiLogInfo)");

		return result2.level - result1.level;
	}
}
