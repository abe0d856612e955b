/*
 * Handles the outcome of a catalogue download on behalf of MgrService. A null result means the
 * download failed, an empty string means there is no update, and a non-empty string is encrypted
 * catalogue content that is saved into the local catalogue directory. Other components learn the
 * outcome only through broadcasts sent via the owning service, whose application context is also
 * used for saving and for reinitialising data.
 */
package jp.co.lanretix.checker_android.service;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import jp.co.lanretix.checker_android.debug.DebugLog;
import jp.co.lanretix.checker_android.dl.DownloadXml.onResultListener;
import jp.co.lanretix.checker_android.service.MgrService.LogInfo;
import jp.co.lanretix.checker_android.ui.CheckerResource;
import jp.co.lanretix.checker_android.util.CatalogueUtils;
import jp.co.lanretix.checker_android.util.FileUtil;

/*
 * ダウンロードリスナーの定義
 */
class MgrServiceDownloadListener implements onResultListener {
	/**
	 * mgrService must not be null, because every branch of onDownloaded calls a method on it.
	 */
	MgrServiceDownloadListener(MgrService mgrService) {
		this.mgrService = mgrService;
	}
	
	final MgrService mgrService;

	@Override
	public void onDownloaded(String enc_str) {
		DebugLog.LOGD("MgrService", "start - onDownloaded(Strig)");
		if (enc_str != null) {
			DebugLog.LOGE("MgrService", "onDownloaded : " + Integer.toString(enc_str.length()));

			if (enc_str.length() > 0) {
				// カタログがダウンロードされた
				DebugLog.LOGI("MgrService", "外部定義ファイルダウンロード終了契機 - 更新あり");
				// The application context serves both for building the save path and for
				// reinitialising the catalogue data if the save fails.
				Context context = mgrService.getApplicationContext();
				try {
					// If saving fails, the catalogue is reinitialised with the current list counts
					// and action_detected_null is broadcast. cfg_download_completed is not sent on
					// this path.
					if (!FileUtil.saveEncryptData(context, FileUtil.getLocalCatalogueDir(context) + "/" + CatalogueUtils.getCatalogueName(), enc_str)) {
						DebugLog.LOGI("MgrService", "外部定義ファイルダウンロード終了契機 - 保存エラー");

						// 通信リスト件数を設定してカタログ初期化
						LogInfo logInfo = mgrService.getAllCommListCount();
						mgrService.initailizeData(context, logInfo);

						// 計測対象カタログ無しを通知
						Intent notifyIntent = new Intent("jp.co.lanretix.checker_android.MgrService.action_detected_null");
						mgrService.sendBroadcast(notifyIntent);

						DebugLog.LOGD("MgrService", "end1 - onDownloaded(Strig)");
						return;
					}
				} catch (ExceptionInInitializerError e) {
					// If class loading or class initialisation fails while saving, the same
					// recovery as a failed save runs: counts are reset, action_detected_null is
					// broadcast, and no completed event is sent.
					DebugLog.LOGE("MgrService", "ExceptionInInitializerError1", e);
					DebugLog.LOGI("MgrService", "外部定義ファイルダウンロード終了契機 - 保存エラー");

					// 通信リスト件数を設定してカタログ初期化
					LogInfo logInfo = mgrService.getAllCommListCount();
					mgrService.initailizeData(context, logInfo);

					// 計測対象カタログ無しを通知
					Intent notifyIntent = new Intent("jp.co.lanretix.checker_android.MgrService.action_detected_null");
					mgrService.sendBroadcast(notifyIntent);

					return;

				} catch (NoClassDefFoundError e) {
					// This is handled in the same way as ExceptionInInitializerError above.
					DebugLog.LOGE("MgrService", "NoClassDefFoundError1", e);
					DebugLog.LOGI("MgrService", "外部定義ファイルダウンロード終了契機 - 保存エラー");

					// 通信リスト件数を設定してカタログ初期化
					LogInfo logInfo = mgrService.getAllCommListCount();
					mgrService.initailizeData(context, logInfo);

					// 計測対象カタログ無しを通知
					Intent notifyIntent = new Intent("jp.co.lanretix.checker_android.MgrService.action_detected_null");
					mgrService.sendBroadcast(notifyIntent);

					return;
				}
			} else {
				// Nothing is saved in this case, and control falls through to the completed
				// broadcast with updated set to false.
				DebugLog.LOGI("MgrService", "外部定義ファイルダウンロード終了契機 - 更新なし");
			}
		} else {
			DebugLog.LOGI("MgrService", "外部定義ファイルダウンロード終了契機 - ダウンロードエラー");
			// The toast shows only when DebugLog.isDebug() is true. The FMS error event is
			// broadcast either way.
			String s= CheckerResource.getString(49);
			if (DebugLog.isDebug())
				Toast.makeText(mgrService.getApplicationContext(), s, Toast.LENGTH_SHORT).show();
			
			// ＦＭＳイベント通知[外部定義ＤＬ失敗]
			Intent cfgDLErrorIntent = new Intent("jp.co.lanretix.checker_android.MgrService.action_fms_event");
			// The action string is shared by several FMS events, so receivers tell them apart by
			// the "event" extra.
			cfgDLErrorIntent.putExtra("event", "cfg_download_error");
			mgrService.sendBroadcast(cfgDLErrorIntent);

			DebugLog.LOGD("MgrService", "end2 - onDownloaded(Strig)");

			return;
		}

		//外部定義更新の有無を通知する
		Intent intent = new Intent("jp.co.lanretix.checker_android.MgrService.action_fms_event");
		// Control reaches this point only after a successful save or an empty (no-update) result.
		intent.putExtra("event", "cfg_download_completed");
		// enc_str is non-null here, so updated is true exactly when the string was non-empty.
		boolean updated = !((enc_str == null) || (enc_str.length() <= 0));
		intent.putExtra("updated", updated);
		mgrService.sendBroadcast(intent);
		
		DebugLog.LOGD("MgrService", "end2 - onDownloaded(Strig)");
		return;
	}
}
