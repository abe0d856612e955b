/*
 * Handles the broadcasts that drive the manager service. Each action string picks a branch that
 * reads or writes fields on the shared MgrService instance and calls its methods. Data start and
 * end broadcasts switch the service and its three logcat threads between the value 1000 and a log
 * type from appname2logtype, starting or stopping logging around the change. FMS event broadcasts
 * step through catalogue loading, downloading and log sending via changeState. Several of them
 * re-broadcast cfg_auto_update under the same fms action, and failure paths stop the service and
 * broadcast the abort action.
 */
package jp.co.lanretix.checker_android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.lanretix.checker_android.debug.DebugLog;
import jp.co.lanretix.checker_android.log.CMLog;
import jp.co.lanretix.checker_android.system.SystemServices;
import jp.co.lanretix.checker_android.util.CatalogueUtils;
import jp.co.lanretix.checker_android.util.FileUtil;

class MgrService$MgrServiceReceiver extends BroadcastReceiver {
	/**
	 * Owning service; every piece of state this receiver reads or changes lives on it.
	 */
	final MgrService service;

	MgrService$MgrServiceReceiver(MgrService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(
		Context context,
		Intent intent)
	{
		DebugLog.LOGD("MgrService", "start - onReceive(Context, Intent)");
		String action = intent.getAction();
		DebugLog.LOGI("MgrService", "broadcast: action=" + action);
		// A broadcast without an action falls through to the final log line and does nothing else.
		if (action == null) {
			DebugLog.LOGD("MgrService", "action == null");
		} else if (action.equals("jp.co.lanretix.checker_android.MgrService.action_data_start")) {
			// A data log is started only while the active type is 1000, the value data_end writes
			// back; otherwise the broadcast is ignored.
			if (service.m_activeLogType == 1000) {
				String appName = intent.getStringExtra("app");
				if (appName == null) {
					DebugLog.LOGD("MgrService", "appName == null");
					DebugLog.LOGD("MgrService", "end5 - onReceive(Context, Intent)");
					return;
				}

				// A result of 1000 leaves nothing to start and goes to the skip log line.
				int logtype = service.appname2logtype(appName);
				if (logtype != 1000) {
					if (service.m_running) {
						DebugLog.LOGD("MgrService", "end1 - onReceive(Context, Intent)");
						return;
					}
					// All three logcat threads must exist; if any is null the method returns
					// before m_activeLogType is touched.
					if (service.m_logcatThread_main == null || service.m_logcatThread_events == null
						|| service.m_logcatThread_radio == null) {
						DebugLog.LOGD("MgrService", "end5 - onReceive(Context, Intent)");
						return;
					}
					// The service and all three threads get the same type before startLog runs.
					service.m_activeLogType = logtype;
					service.m_logcatThread_main.setType(service.m_activeLogType);
					service.m_logcatThread_events.setType(service.m_activeLogType);
					service.m_logcatThread_radio.setType(service.m_activeLogType);
					service.startLog();
				} else {
					DebugLog.LOGI("MgrService", "startLog skipped by activeLogType exists !");
				}
			}
		} else if (action.equals("jp.co.lanretix.checker_android.MgrService.action_data_end")) {
			// A missing isfail extra counts as false, which maps to stopLog(1); true maps to
			// stopLog(0).
			final boolean isFail = intent.getBooleanExtra("isfail", false);
			// If isLogtypeDataComm rejects the active type, nothing is stopped and the type is
			// kept.
			if (service.isLogtypeDataComm(service.m_activeLogType)) {
				if (service.m_logcatThread_main == null || service.m_logcatThread_events == null
					|| service.m_logcatThread_radio == null) {
					DebugLog.LOGD("MgrService", "end6 - onReceive(Context, Intent)");
					return;
				}
				service.stopLog(isFail ? 0 : 1);

				// Resetting to 1000 after stopLog lets the next data_start broadcast pass its
				// check.
				service.m_activeLogType = 1000;
				service.m_logcatThread_main.setType(service.m_activeLogType);
				service.m_logcatThread_events.setType(service.m_activeLogType);
				service.m_logcatThread_radio.setType(service.m_activeLogType);
			}
		} else if (action.equals("jp.co.lanretix.checker_android.MgrService.action_detected_null")) {
			DebugLog.LOGI("MgrService", "event: ACTION_DETECTED_NULL");
			DebugLog.LOGI("MgrService", "event DETECTED_NULL要求");
			// State 4, stopSelf and an abort broadcast form the shutdown sequence repeated for the
			// parse, download and roaming failures below.
			service.changeState(4);
			service.stopSelf();
			Intent abortIntent = new Intent("jp.co.lanretix.checker_android.MgrService.action_abort");
			service.sendBroadcast(abortIntent);
		} else if (action.equals("jp.co.lanretix.checker_android.UNRESTRICT_STARTLOG")) {
			DebugLog.LOGI("MgrService", "event: UNRESTRICT_STARTLOG");
			DebugLog.LOGI("MgrService", "event 無線情報取得間隔 終了");
			// Lifts the start-log restriction, clears the stored unrestrict time with -1 and
			// reloads the catalogue.
			service.mRestrictStartLog = false;
			service.setUnrestrictStartLogTime(-1L);
			service.loadCatalogueFile();
		} else if (action.equals("jp.co.lanretix.checker_android.MgrService.action_fms_event")) {
			String event = intent.getStringExtra("event");
			DebugLog.LOGI("MgrService", "event: ACTION_FMS_EVENT event=" + event);
			DebugLog.LOGI("MgrService", "-------------------------- event=" + event);

			// A missing event name matches no branch and ends at the final log line.
			if (event == null) {
				// nothing to handle
			} else if ("cfg_loaded".equals(event)) {
				service.changeState(2);

				if (service.m_log != null) {
					service.m_log = null;
				}
				// A new CMLog replaces any previous one, built from the collection span and count
				// plus the intent filter and RSSI extra names.
				service.m_log = new CMLog(
					service,
					service.m_paramLogCollect_span,
					service.m_paramLogCollectCount,
					new String[]{service.intentFilterVal, service.intentExtraRssi});
				String mConfVer = service.getCatalogueVersion();
				// The last-modified time is turned into a decimal string so it can be compared
				// with the stored version string.
				String nowDate = String.valueOf(CatalogueUtils.getCatalogueLastModified(service));
				int allCommListCount = service.getAllCommListCount().allCommCount;
				// catalogue changed while communication logs are still pending
				if (!mConfVer.equals(nowDate) && (allCommListCount > 0)) {
					service.disabledStartLog(true);
				} else if (!service.Init(service.getApplicationContext())) {
					service.changeState(4);
					service.stopSelf();
					Intent abortIntent = new Intent("jp.co.lanretix.checker_android.MgrService.action_abort");
					service.sendBroadcast(abortIntent);
				} else {
					service.changeState(3);
				}
			} else if ("cfg_parse_error".equals(event) || "cfg_parameter_error".equals(event)) {
				service.changeState(4);
				service.stopSelf();
				Intent abortIntent = new Intent("jp.co.lanretix.checker_android.MgrService.action_abort");
				service.sendBroadcast(abortIntent);
				DebugLog.LOGI("MgrService", "=================== stop stop stop==================");
			} else if ("cfg_auto_update".equals(event)) {
				// State 7 is set before the catalogue download is requested.
				service.changeState(7);
				service.downloadCatalogueFile(service.getApplicationContext());
			} else if ("cfg_download_start".equals(event)) {
				// nothing to handle
			} else if ("cfg_downloading".equals(event)) {
				// nothing to handle
			} else if ("cfg_download_completed".equals(event)) {
				boolean updated = intent.getBooleanExtra("updated", false);
				DebugLog.LOGI("MgrService", "updated : " + Boolean.toString(updated));

				// An updated catalogue sets mCatalogueUpdated, blocks log starts and stops the
				// service; the self_restart broadcast is sent only in debug view.
				if (updated) {
					service.mCatalogueUpdated = true;
					service.disabledStartLog(true);
					service.stopSelf();
					service.changeState(4);
					if (DebugLog.isDebugView()) {
						Intent intentUpdateInfo = new Intent("jp.co.lanretix.checker_android.MgrService.action_update_info");
						intentUpdateInfo.putExtra("service_status", "self_restart");
						service.sendBroadcast(intentUpdateInfo);
					}
				} else {
					// With any logcat thread present the service returns to state 3; with none,
					// the catalogue is loaded and the method returns early, skipping the final log
					// line.
					if (service.m_logcatThread_main != null || service.m_logcatThread_events != null
						|| service.m_logcatThread_radio != null) {
						service.changeState(3);
					} else {
						service.loadCatalogueFile();
						return;
					}
				}
			} else if ("cfg_download_error".equals(event)) {
				service.changeState(4);
				service.stopSelf();
				Intent abortIntent = new Intent("jp.co.lanretix.checker_android.MgrService.action_abort");
				service.sendBroadcast(abortIntent);
				DebugLog.LOGI("MgrService", "=================== stop stop stop==================");
			} else if ("sendlog_start".equals(event)) {
				// Sending needs a subscriber ID, no roaming and no task already held in
				// mSendlogTask, so a repeated sendlog_start is dropped while one is held.
				if (SystemServices.getSubscriberId(service.getApplicationContext(), false) != null
					&& !SystemServices.isNetowrkRoming(service.getApplicationContext())
					&& service.mSendlogTask == null) {
					service.changeState(6);
					// Logging stops with code 3 before the task is created and run with a single
					// empty string argument.
					service.stopLog(3);
					service.mSendlogTask = new SendlogTask(service, service.getApplicationContext());
					service.mSendlogTask.execute(new String[]{""});
				}
			} else if ("sendlog_completed".equals(event)) {
				// A finished send is followed by a cfg_auto_update broadcast, which the branch
				// above handles by downloading the catalogue.
				Intent intentUpdate = new Intent("jp.co.lanretix.checker_android.MgrService.action_fms_event");
				intentUpdate.putExtra("event", "cfg_auto_update");
				service.sendBroadcast(intentUpdate);
			} else if ("sendlog_ng".equals(event)) {
				// With m_paramLogSendFailCount 3, stored counts 0, 1 and 2 become 1, 2 and 3 and
				// are saved; a stored 3 becomes 4, the logs are deleted and 0 is saved.
				int failCount = service.getSendLogFailureCount();
				failCount++;
				// too many failed sends: drop the pending logs and start counting again
				if (failCount > service.m_paramLogSendFailCount) {
					DebugLog.LOGI("MgrService", "sendLogFailureCount is max, log delete. sendLogFailureCount=" + failCount);
					FileUtil.removeDetailLogs(context);
					FileUtil.removeAllComLogs(context);
					failCount = 0;
				}
				service.setSendLogFailureCount(failCount);
				// After a deletion above the count can be zero, so the failure leads to the same
				// update broadcast as a success.
				if (service.getAllCommListCount().allCommCount > 0) {
					service.changeState(3);
				} else {
					Intent intentUpdate = new Intent("jp.co.lanretix.checker_android.MgrService.action_fms_event");
					intentUpdate.putExtra("event", "cfg_auto_update");
					service.sendBroadcast(intentUpdate);
				}
			} else if ("detected_roaming".equals(event)) {
				DebugLog.LOGI("MgrService", "ローミング検知　サービス自動停止要求へ");
				service.changeState(4);
				service.stopSelf();
				Intent abortIntent = new Intent("jp.co.lanretix.checker_android.MgrService.action_abort");
				service.sendBroadcast(abortIntent);
				DebugLog.LOGI("MgrService", "=================== stop stop stop==================");
			}
		} else if (action.equals("jp.co.lanretix.checker_android.WIFI_CONNECT")) {
			DebugLog.LOGI("MgrService", "au WiFi接続ツールからの接続Intent受信");
			// Connect and disconnect are ignored while a log runs; otherwise the type becomes 5 or
			// 6 and the intent goes to createASyncWiFiLog.
			if (service.m_running) {
				DebugLog.LOGD("MgrService", "end2 - onReceive(Context, Intent)");
				return;
			}

			service.m_activeLogType = 5;
			service.createASyncWiFiLog(intent);
		} else if (action.equals("jp.co.lanretix.checker_android.WIFI_DISCONNECT")) {
			if (service.m_running) {
				DebugLog.LOGD("MgrService", "end3 - onReceive(Context, Intent)");
				return;
			}

			service.m_activeLogType = 6;
			service.createASyncWiFiLog(intent);
		}
		// Reached by every branch that does not return early.
		DebugLog.LOGD("MgrService", "end4 - onReceive(Context, Intent)");
	}
}
