/*
 * Keeps the app's saved values in SharedPreferences files numbered by revision. A small control
 * file holds the current revision number, and each get call opens the file for that number.
 * updateRevision moves to a new revision and copies over only the session id, the start count and
 * the ticket data, plus the screen history when rechecking, so every other key, the state flags
 * below included, falls back to its default. Most clear methods only choose a RevUpdate kind, but
 * clearProcePreferences deletes keys in the current file instead.
 */
package com.lanretix.android.massnepital.network.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanretix.android.massnepital.util.LogUtil;

import java.lang.reflect.Field;

/**
 * 再チェック機能用、保存値コントロール
 */
public final class Stored {
	private static final String TAG = Stored.class.getSimpleName();

	/** イベント種別 */
	public enum RevUpdate {
		/** 成功終了時 */
		Success,

		/** 復旧チケット出力後 */
		Failure,

		/** 再チェック・初回起動時他 */
		InProcess,
	}

	/** リビジョン値のキー名 */
	private static final String REVISION = "revision";

	/** 永続データの接頭辞 */
	private static final String CHECK_RESULTS_PREFIX = "CheckConnectionScreenTransition";

	/** リビジョン管理用の永続データ名 */
	private static final String REVISION_CONTROL = "rev_control";

	/**
	 * 現フェーズで更新されるデータ
	 */
	public static final String ERROR_CODE = "DisplayErrorCode";
	/**
	 * Used as a prefix: clearProcePreferences removes keys made by appending each ErrorCode value,
	 * for example "DisplayErrorCount" plus "11".
	 */
	public static final String ERROR_COUNT = "DisplayErrorCount";
	public static final String ERROR_DATE = "DisplayErrorDate";

	/**
	 * 前回エラー日時・選択メーカー
	 */
	public static final String PREV_ERROR_DATE = "PrevErrorDate";
	public static final String SELECTED_AP_MAKER = "selected_maker";


	/**
	 * その他の永続データ
	 */
	public static final String SUCCESS_WARNING = "ScreenTransitionWarning";

	/**
	 * Carried into a new revision only for RevUpdate.InProcess, so a success or failure starts
	 * with no history.
	 */
	public static final String SCREEN_HISTORY = "ScreenTransitionHistory";

	public static final String EXISTING_NETWORK_SSID = "ExistingNetworkSsid";

	public static final String SMARTPHONE_3G_IPADDRESS = "Smartphone3gIpAddress";

	public static final String SMARTPHONE_IPADDRESS = "SmartphoneIpAddress";

	public static final String IS_RECEIVED_BROADCAST_WIFI = "IsReceivedBroadcastWifi";

	public static final String TICKET_ID = "TicketId";

	public static final String TICKET_ERROR_CODE = "TicketErrorCode";

	public static final String TICKET_TIMESTAMP = "TicketTimestamp";

	/**
	 * 簡易スタートフラグ
	 */
	public static final String LAUNCH_FROM = "launch_from";

	/** エラー情報のキー */
	public static final String ERROR = "error";

	/**
	 * 常時データ
	 */
	public static class PERM {
		private PERM() {
		}

		/**
		 * Both keys are copied into every new revision, so they outlive each clear.
		 */
		public static final String SESSION_ID = "SessionId";
		public static final String COUNT_STARTED = "PermCountStarted";
	}

	/**
	 * 保存値のリビジョン更新
	 */
	public static void updateRevision(final Context context, final RevUpdate update) {
		// リビジョン更新
		final SharedPreferences prefSet = context
				.getSharedPreferences(REVISION_CONTROL, Context.MODE_PRIVATE);
		// A missing revision reads as 0, so the first call writes 1 and copies from
		// CheckConnectionScreenTransition_0.
		final int newRev = prefSet.getInt(REVISION, 0) + 1;
		// The revision is written first because get(context) below reads it back, so the editor
		// opens the new revision's file.
		prefSet.edit().putInt(REVISION, newRev).commit();
		LogUtil.w(TAG, "StoredRevision updated: " + newRev);

		// 旧データを読んで、最小限選んだ値だけ移動させる。
		final SharedPreferences.Editor preferences = get(context).edit();
		final SharedPreferences old = get(context, newRev - 1);
		preferences.putString(PERM.SESSION_ID, old.getString(PERM.SESSION_ID, null));
		// A start count missing from the old file becomes 1 here.
		preferences.putInt(PERM.COUNT_STARTED, old.getInt(PERM.COUNT_STARTED, 1));
		preferences.putString(TICKET_ID, old.getString(TICKET_ID, null));
		preferences.putString(TICKET_ERROR_CODE, old.getString(TICKET_ERROR_CODE, null));
		// Keys not copied here, such as the error code, error count and warning, are absent from
		// the new file; for example, isContinue reads true again.
		preferences.putLong(TICKET_TIMESTAMP, old.getLong(TICKET_TIMESTAMP, 0));

		// 再チェックの場合、前回のフローをそのまま引き継ぐ。
		if (update == RevUpdate.InProcess) {
			preferences.putString(SCREEN_HISTORY, old.getString(SCREEN_HISTORY, null));
		}

		preferences.commit();
	}

	/**
	 * 成功終了時処理（全データクリア）
	 */
	public static final void clearSuccessPreferences(final Context context) {
		// Success and Failure do the same work in updateRevision; only InProcess keeps the screen
		// history.
		updateRevision(context, RevUpdate.Success);
	}

	/**
	 * チケット発番後処理（今のままでは現フェーズデータクリア）
	 * TODO: これで本当に良いのかは要調査
	 */
	public static final void clearTicketPreferences(final Context context) {
		updateRevision(context, RevUpdate.Failure);
	}

	/**
	 * 終了時処理（現フェーズデータクリア）
	 */
	public static final void clearClosePreferences(final Context context) {
		updateRevision(context, RevUpdate.Failure);
	}

	/**
	 * 再チェック・初回起動時処理
	 */
	public static final void clearDisplayFlg(final Context context) {
		// Moves to a new revision but keeps the screen history, so the recheck continues the same
		// flow.
		updateRevision(context, RevUpdate.InProcess);
	}

	/**
	 * 処理中データ（エラーコード毎の件数、エラーコード、エラー日時、警告）のクリア
	 */
	public static final void clearProcePreferences(final Context context) {
		// Works on the current revision's file in place; no new revision is made.
		final SharedPreferences.Editor editor = get(context).edit();
		try {
			// ErrorCodeの全定数についてエラー件数を削除
			final Field[] fields = ErrorCode.class.getFields();
			for (final Field field : fields) {
				editor.remove(ERROR_COUNT + (String) field.get(null));
			}
		} catch (Exception e) {
			LogUtil.d(TAG, "clearProcePreferences failed: " + e.getMessage());
		}
		editor.remove(ERROR_CODE).remove(ERROR_DATE);
		editor.remove(SUCCESS_WARNING);
		editor.remove(SUCCESS_WARNING);
		editor.commit();
	}

	/** 再チェック起動・永続データカウンタ加算 */
	public static final void countStartPlus(final Context context) {
		final SharedPreferences preferences = get(context);
		// A missing count reads as 0, so the first call stores 1.
		final int nowCount = preferences.getInt(PERM.COUNT_STARTED, 0) + 1;
		preferences.edit().putInt(PERM.COUNT_STARTED, nowCount).commit();

		LogUtil.d(TAG, "countPlus nowCount: " + nowCount);
	}

	/** 現在フェーズの永続データを取得 */
	public static final SharedPreferences get(final Context context) {
		final SharedPreferences def = context.getSharedPreferences(REVISION_CONTROL, Context.MODE_PRIVATE);
		// Until updateRevision first runs, the revision is 0.
		return get(context, def.getInt(REVISION, 0));
	}

	/**
	 * 永続データを取得
	 *
	 * @param revision 取得したいリビジョンNo
	 */
	private static final SharedPreferences get(final Context context, final int revision) {
		// Revision 3, for example, opens the file "CheckConnectionScreenTransition_3".
		return context
				.getSharedPreferences(String.format("%s_%d", CHECK_RESULTS_PREFIX, revision),
						Context.MODE_PRIVATE);
	}


	/** フロー開始時の状態をコードに保持 */
	private static final String CONTINUE_STATE = "continue_state";

	/**
	 * These state keys live in the current revision file, so each revision change resets them to
	 * their defaults.
	 */
	private static final String NETWORK_STATE = "network_state";

	private static final String MOBILE_STATE = "mobile_state";

	private static final String WIFI_STATE = "wifi_state";

	private static final String RECONNECT_TIME = "reconnect_time";

	private static final String SCAN_STATE = "scan_state";


	/**
	 * コードから保持した状態へのアクセス
	 */

	/** ネットワークの状態 */
	public static boolean isNetworkAvailable(final Context context) {
		// Reads false when the flag was never stored in this revision.
		return getBoolean(context, NETWORK_STATE, false);
	}

	/** ネットワークの状態の保持 */
	public static void setNetworkState(final Context context, final boolean state) {
		setBoolean(context, NETWORK_STATE, state);
	}

	/** モバイルデータ通信の状態 */
	public static boolean isMobileAvailable(final Context context) {
		return getBoolean(context, MOBILE_STATE, false);
	}

	/** モバイルデータ通信の状態の保持 */
	public static void setMobileState(final Context context, final boolean state) {
		setBoolean(context, MOBILE_STATE, state);
	}

	/** Wi-Fiの状態 */
	public static boolean isWifiEnabled(final Context context) {
		return getBoolean(context, WIFI_STATE, false);
	}

	/** Wi-Fiの状態の保持 */
	public static void setWifiState(final Context context, final boolean state) {
		setBoolean(context, WIFI_STATE, state);
	}

	/** Wi-Fiの再接続時間 */
	public static long getTimeForReconnect(final Context context) {
		// Returns 0 when no time was stored in this revision.
		return get(context).getLong(RECONNECT_TIME, 0L);
	}

	/** Wi-Fiの再接続時間の保持 */
	public static void setReconnectTime(final Context context, final long time) {
		get(context).edit().putLong(RECONNECT_TIME, time).commit();
	}

	/** スキャン可否状態 */
	public static boolean isScanFinished(final Context context) {
		return getBoolean(context, SCAN_STATE, false);
	}

	/** スキャン可否状態の保持 */
	public static void setScanState(final Context context, final boolean state) {
		setBoolean(context, SCAN_STATE, state);
	}

	/** 検知フロー継続可否 */
	public static boolean isContinue(final Context context) {
		// The default is true, so the flow continues unless setContinue(false) ran in this
		// revision.
		return getBoolean(context, CONTINUE_STATE, true);
	}

	/** 検知フロー継続可否の保持 */
	public static void setContinue(final Context context, final boolean state) {
		setBoolean(context, CONTINUE_STATE, state);
	}

	/**
	 * bool値の保持、取得
	 */
	private static boolean getBoolean(final Context context, final String key, final boolean def) {
		// get(context) looks up the revision on each call, so reads and writes always reach the
		// latest revision's file.
		return get(context).getBoolean(key, def);
	}

	/**
	 * Written with commit, so a getBoolean call right after this one sees the new value.
	 */
	private static void setBoolean(final Context context, final String key, final boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}
}
