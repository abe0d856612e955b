/*
 * A background service that records logcat output to a new time-stamped file while the service
 * exists. onCreate clears the logcat buffer, opens an append stream for a file under a
 * checker_android folder on external storage, and starts a LogThread on it; onDestroy interrupts
 * that thread. The work starts in onCreate, so repeated start requests reach only onStartCommand
 * and do not start a second thread.
 */
package jp.co.lanretix.checker_android.ui.logcat;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.lanretix.checker_android.debug.DebugLog;

public class LogcatSampleService extends Service {
	/**
	 * Null while no thread runs, or when opening the file failed.
	 */
	private LogThread mLogSingleThread = null;
	private final static String TAG = LogcatSampleService.class.getSimpleName();

	/*
	 * logcatをクリアします
	 */
	private void clearLog() throws IOException {
		DebugLog.LOGD(TAG, "start - clearLog()");
		final String[] command = { "logcat", "-c" };

		Runtime.getRuntime().exec(command);

		DebugLog.LOGD(TAG, "end1 - clearLog()");
	}

	/*
	 * 時間取得
	 */
	private String getDateTime() {
		DebugLog.LOGD(TAG, "start - getDateTime()");
		final Date date = new Date(System.currentTimeMillis());
		// The pattern gives year, then month and day, then hours, minutes and seconds, so names
		// sort by time; two starts in the same second share one file, and append mode adds to it.
		final SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy_MMdd_HHmmss");

		DebugLog.LOGD(TAG, "end1 - getDateTime()");
		return dateFmt.format(date);
	}

	/*
	 * ログ取得開始
	 */
	private void startSingleThread() {
		DebugLog.LOGD(TAG, "start - startSingleThread()");
		// ログリセット
		try {
			clearLog();
		} catch (IOException e) {
			// A failed clear is only logged, and recording goes on with the old buffer contents
			// included.
			DebugLog.LOGW(TAG, "IOException1", e);
		}

		// ファイル設定
		try {
			final String fileName = Environment.getExternalStorageDirectory() + "/checker_android/logcat_"+ getDateTime() + ".txt";

			final File logFile = new File(fileName);
			logFile.getParentFile().mkdir();

			//ファイルを追記モードで開く
			final FileOutputStream logfos = new FileOutputStream(logFile,true);

			mLogSingleThread = new LogThread(logfos);
		} catch (IOException e) {
			// On failure the thread field stays null, so the check below starts nothing.
			DebugLog.LOGW(TAG, "IOException1", e);
		}


		//スレッドスタート
		if (mLogSingleThread != null) {
			mLogSingleThread.start();
		}
		DebugLog.LOGD(TAG, "end1 - startSingleThread()");
	}

	/*
	 * ログ取得停止
	 */
	private void stopSingleThread() {
		DebugLog.LOGD(TAG, "start - stopSingleThread()");
		if (mLogSingleThread != null) {
			mLogSingleThread.interrupt();
		}
		//もとにもどす
		mLogSingleThread = null;
		DebugLog.LOGD(TAG, "end1 - stopSingleThread()");
	}

	@Override
	public IBinder onBind(Intent intent) {
		DebugLog.LOGD(TAG, "start - onBind(Intent)");

		DebugLog.LOGD(TAG, "end1 - onBind(Intent)");
		return null;
	}

	@Override
	public void onCreate() {
		DebugLog.LOGD(TAG, "start - onCreate()");
		super.onCreate();
		startSingleThread();
		DebugLog.LOGD(TAG, "end1 - onCreate()");
	}

	@Override
	public void onDestroy() {
		DebugLog.LOGD(TAG, "start - onDestroy()");
		super.onDestroy();
		stopSingleThread();
		DebugLog.LOGD(TAG, "end1 - onDestroy()");
	}

	@Override
	public int onStartCommand(Intent intent, int fragments, int startId) {
		DebugLog.LOGD(TAG, "start - onStartCommand(Intent, int, int)");
		// サービスが強制終了したとき、自動で再起動はしない
		DebugLog.LOGD(TAG, "end1 - onStartCommand(Intent, int, int)");
		// START_NOT_STICKY keeps the system from recreating the service after it is killed.
		return START_NOT_STICKY;
	}

}
