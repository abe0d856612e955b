/*
 * Turns call-state changes into log start and stop requests on MgrService. A change from idle to
 * ringing starts a log of type 0, and a change from idle to offhook starts one of type 1.
 * Returning to idle schedules stopLog through MgrServiceStopLogHandler on a dedicated
 * HandlerThread. m_lastPhoneConnectionState keeps the previous state for the next comparison.
 */
package jp.co.lanretix.checker_android.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import jp.co.lanretix.checker_android.debug.DebugLog;

// ステートのイベントを受ける実装
class MgrServicePhoneStateListener extends PhoneStateListener {
	MgrServicePhoneStateListener(MgrService mgrService) {
		this.mgrService = mgrService;
	}

	final MgrService mgrService;
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		DebugLog.LOGD("MgrService", "start - onCallStateChanged(int, String)");

		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
		case TelephonyManager.CALL_STATE_RINGING:
		case TelephonyManager.CALL_STATE_OFFHOOK:
			// Repeated reports of the same state are ignored, and breaking here leaves
			// m_lastPhoneConnectionState as it is.
			if (mgrService.m_lastPhoneConnectionState == state) {
				// すでに通話状態某なので処理は行わない
				DebugLog.LOGD("MgrService", "end3 - onCallStateChanged(int, String)");
				break;
			}
			do {
				// Only types 1000, 0 and 1 are handled; both stop paths reset the type to 1000, so
				// a later call can start a log again.
				if (mgrService.m_activeLogType != 1000 && mgrService.m_activeLogType != 0 && mgrService.m_activeLogType != 1) {
					// 対象外のログ種別なので、処理しない
					break;
				}

				if (mgrService.m_lastPhoneConnectionState == TelephonyManager.CALL_STATE_IDLE && state == TelephonyManager.CALL_STATE_RINGING) {
					// 着信開始
					mgrService.m_activeLogType = 0;
					mgrService.startLog();
				} else if (mgrService.m_lastPhoneConnectionState == TelephonyManager.CALL_STATE_IDLE && state == TelephonyManager.CALL_STATE_OFFHOOK) {
					// 発信開始
					mgrService.m_activeLogType = 1;
					mgrService.startLog();
				} else if ((mgrService.m_lastPhoneConnectionState == TelephonyManager.CALL_STATE_RINGING || mgrService.m_lastPhoneConnectionState == TelephonyManager.CALL_STATE_OFFHOOK)
						&& state == TelephonyManager.CALL_STATE_IDLE) {
					// 通話終了
					if (mgrService.m_StopLogThread != null) {
						// すでに実行中なので終了
						DebugLog.LOGD("MgrService", "end2 - onCallStateChanged(int, String)");
						// Returning here skips the update of m_lastPhoneConnectionState, so the
						// stored state stays ringing or offhook while a stop is pending.
						return;
					}

					do {
						if (mgrService.m_logTimer == null) {
							// すでに終了している
							break;
						}

						// Example: after ringing and then offhook, going idle creates this thread.
						// It stops the timeout timer and releases the log resources at once, and
						// message 0 runs stopLog(0) on this thread about 1000 ms later.
						mgrService.m_StopLogThread = new HandlerThread("stop log thread");
						mgrService.m_StopLogThread.start();
						// ハンドラ取得
						Handler stopLogHandler = new MgrServiceStopLogHandler(
								MgrServicePhoneStateListener.this, mgrService.m_StopLogThread.getLooper());

						// 電話切断後にログ停止タイマーを停止
						mgrService.stopTimoutTimer();
						mgrService.m_log.releaseMakeLogResource();
						
						// ログ停止の遅延処理を設定
						stopLogHandler.sendEmptyMessageDelayed(0, 1000);
						DebugLog.LOGD("MgrService", "sendEmptyMessageDelayed - onCallStateChanged(int, String)");
					} while (false);
				}
			} while (false);
			// 最終段
			mgrService.m_lastPhoneConnectionState = state;
			
			DebugLog.LOGD("MgrService", "end3 - onCallStateChanged(int, String)");
			break;

		default:
			DebugLog.LOGD("MgrService", "end1 - onCallStateChanged(int, String)");
			break;
		}
	}
}
