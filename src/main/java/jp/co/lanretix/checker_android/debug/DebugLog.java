/*
 * Gates app logging and debug features behind compile-time boolean flags. Each LOGx method
 * forwards to the matching android.util.Log call only when mDebug is set. When mTestLogToSD is
 * set, it first passes the message, without the tag, to LOG2SD. With every flag false here, each
 * LOGx call does nothing. The isDebug* getters expose the other flags so callers can switch debug
 * behaviour. removeTestLog deletes debuglog.txt from the debug output directory and reports a
 * failed delete through LOGE.
 */
package jp.co.lanretix.checker_android.debug;

import java.io.File;

import android.util.Log;

import jp.co.lanretix.checker_android.util.FileUtil;

public class DebugLog {
	/**
	 * All six flags are static final false, so every guarded branch is skipped and each getter
	 * returns false.
	 */
	private static final boolean mDebug = false;
	private static final boolean mDebugCatalogueFromSD = false;
	private static final boolean mDebugUser = false;
	private static final boolean mDebugView = false;
	private static final boolean mTestLogToSD = false;
	private static final boolean mDebugMenu = false;

	public static void LOGD(String tag, String msg) {
		// The SD copy gets only msg; the tag and any Throwable go only to logcat.
		if (mTestLogToSD) {
			LOG2SD(msg);
		}
		if (mDebug) {
			Log.d(tag, msg);
		}
	}

	public static void LOGI(String tag, String msg) {
		if (mTestLogToSD) {
			LOG2SD(msg);
		}
		if (mDebug) {
			Log.i(tag, msg);
		}
	}

	public static void LOGW(String tag, String msg) {
		if (mTestLogToSD) {
			LOG2SD(msg);
		}
		if (mDebug) {
			Log.w(tag, msg);
		}
	}

	public static void LOGW(String tag, String msg, Throwable tr) {
		if (mTestLogToSD) {
			LOG2SD(msg);
		}
		if (mDebug) {
			Log.w(tag, msg, tr);
		}
	}

	public static void LOGE(String tag, String msg) {
		if (mTestLogToSD) {
			LOG2SD(msg);
		}
		if (mDebug) {
			Log.e(tag, msg);
		}
	}

	public static void LOGE(String tag, String msg, Throwable tr) {
		if (mTestLogToSD) {
			LOG2SD(msg);
		}
		if (mDebug) {
			Log.e(tag, msg, tr);
		}
	}

	private synchronized static void LOG2SD(String msg) {
	}

	public static boolean isDebug() {
		return mDebug;
	}

	public static boolean isDebugUser() {
		return mDebugUser;
	}

	public static boolean isDebugCatalogue() {
		return mDebugCatalogueFromSD;
	}

	public static boolean isDebugView() {
		return mDebugView;
	}

	public static boolean isDebugMenu() {
		return mDebugMenu;
	}

	public static void removeTestLog() {
		// The file name is appended to the returned directory string with no separator added, so
		// that string must already end in one.
		File logFile = new File(FileUtil.getDebugOutputDir() + "debuglog.txt");
		boolean result = logFile.delete();
		// File.delete also returns false when the file does not exist, so this error is logged
		// even when there was nothing to remove; with mDebug false it is silent anyway.
		if (!result) {
			LOGE("DebugLog", "removeTestLog : delete error");
		}
	}
}
