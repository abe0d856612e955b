/*
 * Receives location callbacks and writes their outcome straight into MgrService fields.
 * onCallGpsCount mirrors the daily GPS count into the service. onGetLocation either records a
 * failure or passes the fix and the first request's log to createAllComList. Every exit of
 * onGetLocation clears m_running, and the debug fields it sets are what the update loop
 * broadcasts.
 */
package jp.co.lanretix.checker_android.service;

import java.util.List;

import jp.co.lanretix.checker_android.debug.DebugLog;
import jp.co.lanretix.checker_android.location.GPSLocation.GpsData;
import jp.co.lanretix.checker_android.location.GPSLocation.LocationRequest;
import jp.co.lanretix.checker_android.location.GPSLocationListener;
import jp.co.lanretix.checker_android.log.CMLogData;

// 位置情報取得リスナーの実装
class MgrServiceGpsListener implements GPSLocationListener {
	MgrServiceGpsListener(MgrService mgrService) {
		this.mgrService = mgrService;
	}

	final MgrService mgrService;
	
	@Override
	public void onCallGpsCount(int num) {
		DebugLog.LOGD("MgrService", "start - onCallGpsCount(int)");
		
		// Only a changed count is passed to setGpsCount1Day, so repeated callbacks with the same
		// number do nothing.
		if (mgrService.m_gpsCount1Day != num) {
			mgrService.setGpsCount1Day(num);
			mgrService.m_gpsCount1Day = num;
		}
	
		DebugLog.LOGD("MgrService", "end1 - onCallGpsCount(int)");
	}

	@Override
	public void onGetLocation(GpsData gpsData, List<LocationRequest> locationList) {
		DebugLog.LOGD("MgrService", "start - onGetLocation(GpsData, List<LocationRequest>)");
	
		mgrService.m_dbgState = "位置情報取得完了";
		mgrService.disabledStartLog(false);
		
		// Single-pass block: both failure checks return early, so only a successful pass reaches
		// the shared ending below.
		do {
			if (locationList == null || locationList.isEmpty()) {
				// ログがない場合は終了
				mgrService.m_running = false;
				mgrService.m_dbgGps = "GPS取得失敗";
				mgrService.m_dbgGpsFailCount++;
				DebugLog.LOGD("MgrService", "end1 - onGetLocation(GpsData, List<LocationRequest>)");
				return;
			}
			CMLogData commLog = locationList.get(0).log;
			if (gpsData == null) {
				// A missing fix is accepted only when the first request's log has StartCommSystem
				// equal to 2; the list is then built with a null GpsData.
				if (commLog.result.StartCommSystem != 2) {
					// GPSがない場合は終了
					mgrService.m_running = false;
					mgrService.m_dbgGps = "GPS取得失敗";
					mgrService.m_dbgGpsFailCount++;
					DebugLog.LOGD("MgrService", "end2 - onGetLocation(GpsData, List<LocationRequest>)");
					return;
				}
			} else {
				// GPS情報をセットする
				mgrService.m_dbgGps = gpsData.provider;
			}
	
			// 全通信リストを作成
			mgrService.createAllComList(gpsData, commLog, null);
		} while (false);
	
		mgrService.m_running = false;
		mgrService.m_dbgState = "全通信リスト作成完了";
		DebugLog.LOGD("MgrService", "end3 - onGetLocation(GpsData, List<LocationRequest>)");
		return;
	}

}
