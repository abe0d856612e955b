/*
 * Runs one log upload in the background for the service that owns it. onPreExecute marks a send as
 * in progress and arms a 60-second alarm aimed at CycleTimerReceiver. doInBackground builds one
 * CSV from the radio log files plus a header and the all-communication list, checks that the three
 * log counts agree, then zips and encrypts it. It wraps the result with an IMSI file in a second,
 * uncompressed zip and passes that to the service's uploadLog. onPostExecute or onCancelled clear
 * the flag, cancel the alarm, drop the service's mSendlogTask reference, broadcast an event picked
 * by the result code, and reset the daily GPS count.
 */
package jp.co.lanretix.checker_android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import jp.co.lanretix.checker_android.debug.DebugLog;
import jp.co.lanretix.checker_android.receiver.CycleTimerReceiver;
import jp.co.lanretix.checker_android.system.SystemServices;
import jp.co.lanretix.checker_android.util.FileUtil;

/**
 * Results flow as Integer codes: SUCCESS 0, ERROR -1 and LINK_ERROR -2; onPostExecute maps each to
 * a different broadcast.
 */
class SendlogTask extends
		AsyncTask<String, Void, Integer> {
	private static final String TAG = "MgrService.SendlogTask";

	// 戻り値の定義
	private static final int ERROR = -1;

	private static final int SUCCESS = 0;
	
	/**
	 * Returned when ExceptionInInitializerError or NoClassDefFoundError stops packaging, including
	 * ones rethrown by the two merge helpers; onPostExecute turns it into the action_detected_null
	 * broadcast.
	 */
	private static final int LINK_ERROR = -2;

	// メンバ変数
	private Context mCon = null;
	/**
	 * Reset to an empty string in onPreExecute and set to a short reason on some exits; it is only
	 * written to the log.
	 */
	private String mResultMessage;
	/**
	 * True from onPreExecute until onPostExecute or onCancelled runs; callers read it through
	 * isSendState.
	 */
	private boolean mSendState = false;
	
	/**
	 * Owning service, used for log counts, log deletion, the upload itself and the mSendlogTask
	 * field cleared when the task ends.
	 */
	final MgrService mService;

	// コンストラクタ
	SendlogTask(MgrService mgrservice, Context con) {
		super();
		mService = mgrservice;
		DebugLog.LOGD(TAG, "start - SendlogTask");
		// A non-null context is required because setAlarm and cancelAlarm build their intents from
		// it.
		if (con == null) {
			throw new IllegalArgumentException("bad argument");
		}

		mCon = con;
		DebugLog.LOGD(TAG, "end1 - SendlogTask");
	}

	// タイマー開始
	public void setAlarm(long timeinmillis) {

		DebugLog.LOGD(TAG, "start - setAlarm(long)");

		// タイマー開始
		Intent i = new Intent(mCon, CycleTimerReceiver.class);
		i.setAction("jp.co.lanretix.checker_android.CYCLE_TIMER");
		// Request code 0 and the fixed action make this intent match the one cancelAlarm builds;
		// FLAG_CANCEL_CURRENT cancels an earlier matching PendingIntent, so an older timeout built
		// on it cannot fire.
		PendingIntent pi = PendingIntent.getBroadcast(mCon, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// timeinmillis is wall-clock milliseconds, as produced by System.currentTimeMillis(),
		// matching the RTC alarm type.
		SystemServices.setAlarm(mService.getApplicationContext() ,AlarmManager.RTC, timeinmillis,
				pi);

		DebugLog.LOGD(TAG, "end1 - setAlarm(long)");
	}

	// タイマーキャンセル
	private void cancelAlarm() {

		DebugLog.LOGD(TAG, "start - cancelAlarm()");

		// タイマーキャンセル
		Intent i = new Intent(mCon, CycleTimerReceiver.class);
		i.setAction("jp.co.lanretix.checker_android.CYCLE_TIMER");
		// Built with the same component, action and request code as in setAlarm so it refers to
		// the same alarm being removed.
		PendingIntent pi = PendingIntent.getBroadcast(mCon, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		SystemServices.cancelAlarm(mService.getApplicationContext() ,pi);
		DebugLog.LOGD(TAG, "end1 - cancelAlarm()");
	}

	// 送信フラグ　取得
	public boolean isSendState() {
		DebugLog.LOGD(TAG, "start - isSendState()");
		DebugLog.LOGD(TAG, "end1 - isSendState()");
		return mSendState;
	}

	@Override
	protected void onPreExecute() {
		DebugLog.LOGD(TAG, "start - SendLogTask::onPreExcecute()");
		mResultMessage = "";

		super.onPreExecute();
		DebugLog.LOGI(TAG, "無線ログデータ送信開始契機 - ");

		// Set before the timeout alarm, which fires 60000 ms from now, so isSendState reports busy
		// for the whole run.
		mSendState = true;

		// タイムアウト用のタイマーをセット(60秒後)
		setAlarm(System.currentTimeMillis() + 60000L);
		DebugLog.LOGD(TAG, "end1 - SendLogTask::onPreExcecute()");
	}

	// ログ送信処理を行う。
	@Override
	protected Integer doInBackground(String... params) {
		int ret = 0; 
		DebugLog.LOGD(TAG, "start - sendlogTask: doInBackground(Stirng...)");
		// sendData returns SUCCESS, ERROR or LINK_ERROR; the branch below handles only SUCCESS.
		ret = sendData();

		if (ret == SUCCESS) {
			DebugLog.LOGI(TAG, "!!!!! sent data successfly !!!!!!");
			// Logs are cleared here only after sendData returned SUCCESS, which includes the case
			// of nothing to send; an ERROR result leaves them in place unless sendData removed
			// them itself on a count mismatch.
			mService.removeDetailLogs();
			mService.removeAllComLogs();
			
			// 送信ﾘﾄﾗｲ回数をリセット
			mService.setSendLogFailureCount(0);

			// Debug-only broadcast of the service's counters for the on-screen info view.
			if (DebugLog.isDebugView()) {
				Intent intent = new Intent(
						"jp.co.lanretix.checker_android.MgrService.action_update_info");
				intent.putExtra("log_count", mService.m_dbgAllComLogCount);
				intent.putExtra("safe_count", mService.m_dbgAllComLogSafeCount);
				intent.putExtra("fail_count", mService.m_dbgAllComLogFailCount);
				intent.putExtra("all_count", mService.m_dbgAllComAllCount);
				mService.sendBroadcast(intent);
			}
			DebugLog.LOGD(TAG, "end2 - sendlogTask: doInBackground(Stirng...)");
		} else {
			DebugLog.LOGD(TAG, "end6 - sendlogTask: doInBackground(Stirng...)");
		}

		return ret;
	}

	/**
	 * ログの送信処理
	 * 
	 */
	private int sendData() {

		DebugLog.LOGD(TAG, "start - sendData()");
		// 戻り値の初期化
		int ret = ERROR;

		Context context = mService.getApplicationContext();

		// 送信ファイル名
		String logFileName = "";

		// One Calendar snapshot is used so the date part and the millisecond digit come from the
		// same instant.
		Calendar calobj = Calendar.getInstance();
		// ミリ秒の1桁目をファイル名に含めるためミリ秒を取得
		int mlsecond = calobj.get(Calendar.MILLISECOND);
		// 日時をファイルネームに使うので、そのためのフォーマットを定義
		SimpleDateFormat dateformat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		logFileName = dateformat.format(calobj.getTime());

		// 日時に続きミリ秒の1桁目をファイル名に含める。
		String millisec = Integer.toString(mlsecond).substring(0,1);
		logFileName += millisec;
		
		// 機種名もファイル名に含める
		logFileName += "_" + Build.MODEL.replaceAll("\\s", "_");

		// ランダム文字列をファイル名に含める
		logFileName += "_" + UUID.randomUUID().toString();
		
		DebugLog.LOGI(TAG, "logFileName = " + logFileName);
		
		// Working CSV in the send directory; radio logs are merged into it first, then the header
		// and commList.csv are appended by createSendFileByAllComList.
		String capabilitySendFile = FileUtil.getLocalSendDir(context) + "/" + logFileName + ".csv";
		String encryptZip;
		try {
			// 無線ログを送信ファイルにまとめる
			int detlogcount = createSendFileByRadioLog(context,
					capabilitySendFile);
			
			
			// A negative count means a radio log merge failed.
			if(detlogcount < 0){
				// 無線ログのまとめに失敗した場合
				FileUtil.removeDirectoryAndFile(FileUtil.getLocalSendDir(context));
				DebugLog.LOGD(TAG, "end1 - sendData()");
				return ret;
			}
				
	
			String allcomfile = FileUtil.getLocalDir(context) + "/commList.csv";
			// Line count of the encrypted comm list; the empty check below treats -1 as this file
			// contributing nothing.
			int allcomcount = FileUtil.getEncryptFileToLine(context, allcomfile);
			mService.m_dbgAllComLogCount = mService.getAllCommListCount().allCommLogCount;
	
			// With no radio logs, a zero service count and -1 lines, this returns 0 (SUCCESS).
			// doInBackground then clears logs and resets the failure count, and onPostExecute
			// broadcasts sendlog_completed although nothing was uploaded.
			if ((detlogcount == 0 && mService.m_dbgAllComLogCount == 0)
					&& (allcomcount == -1)) {
	
				// 全通信リスト_詳細ログ_全通信リストいずれも空の場合
				// 不要なファイルを削除して終わる
				FileUtil.removeDirectoryAndFile(FileUtil.getLocalSendDir(context));
				mResultMessage = "No log file. No send.";
				DebugLog.LOGD(TAG, "end10 - sendData()");
				return 0;
			}
	
			// 全通信ログリストの詳細ログ数、詳細ログ数、全通信ログ数が一致しない場合
			// ログ不整合と判断し、そのときのログをすべて削除する
			if ((detlogcount != mService.m_dbgAllComLogCount)
					|| (mService.m_dbgAllComLogCount != allcomcount)
					|| (detlogcount != allcomcount)) {
				// Reached when any two counts differ, for example 3 radio files, a service count
				// of 3 and 2 comm list lines. All logs are deleted and the failure count reset,
				// yet ERROR is returned, so onPostExecute sends sendlog_ng.
				DebugLog.LOGI(TAG, "　m_dbgAllComLogCount="
						+ mService.m_dbgAllComLogCount + "　detailLogCount="
						+ detlogcount + "　dbgAllComLogCount" + allcomcount);
				mResultMessage = "log count unmatch. log delete.";
				
				// ログのデータをすべて削除する
				mService.removeDetailLogs();
				mService.removeAllComLogs();
	
				// 送信ﾘﾄﾗｲ回数をリセット
				mService.setSendLogFailureCount(0);
	
				// 不要なファイルを削除して終わる
				FileUtil.removeDirectoryAndFile(FileUtil.getLocalSendDir(context));
	
				DebugLog.LOGD(TAG, "end2 - sendData()");
				return ret;
			}
			// すべてのログをひとつのファイルにまとめる
			if (!this.createSendFileByAllComList(context, capabilitySendFile)) {
				// 全通信リストのファイル作成に失敗
				FileUtil.removeDirectoryAndFile(FileUtil.getLocalSendDir(context));
				// Reached when the header could not be written or the comm list merge returned
				// non-zero.
				DebugLog.LOGD(TAG, "end3 - sendData()");
				return ret;
			}
	
			// 送信ファイルをZip形式に変換
			if (DebugLog.isDebug()) {
				// Debug builds keep a copy of each stage under the debug output directory, named
				// after logFileName.
				FileUtil.decodeAndCopy2(context, capabilitySendFile, FileUtil.getDebugOutputDir() + logFileName + ".csv", true);
			}
			// The first zip compresses the single CSV, stored under entry name logFileName.csv; a
			// null path means zipping failed.
			String m_dbgOutPutZip = FileUtil.makeZipFile(context, new String[] { capabilitySendFile },
					new String[] { logFileName + ".csv" }, logFileName + ".zip",
					FileUtil.COMPRESS);
			
			if (m_dbgOutPutZip == null) {
				// Zipに変換できない場合
				// 不要なファイルを削除して終わる
				FileUtil.removeDirectoryAndFile(FileUtil.getLocalSendDir(context));
				DebugLog.LOGD(TAG, "end4 - sendData()");
				return ret;
			}
				
			if (DebugLog.isDebug()) {
				FileUtil.decodeAndCopy2(context, m_dbgOutPutZip, FileUtil.getDebugOutputDir() + logFileName + "_hirabun.zip", true);
			}
		
			// zip を暗号化
			encryptZip = FileUtil.createNormalDataFileToEncryptFile2(context, m_dbgOutPutZip, FileUtil.getLocalSendDir(context) + "/" + logFileName + ".zip.ksf");
	
			// The encrypted copy is written as logFileName.zip.ksf in the send directory; null
			// means encryption failed.
			if (encryptZip == null) {
				// 暗号化が失敗
				// 不要なファイルを削除して終わる
				FileUtil.removeDirectoryAndFile(FileUtil.getLocalSendDir(context));
				DebugLog.LOGD(TAG, "end5 - sendData()");
				return ret;
			}
			if (DebugLog.isDebug()) {
				FileUtil.decodeAndCopy2(context, encryptZip, FileUtil.getDebugOutputDir() + logFileName + ".zip.ksf", true);
				FileUtil.decodeAndCopy2(context, encryptZip, FileUtil.getDebugOutputDir() + logFileName + "_dec.zip", false);
			}
		} catch (ExceptionInInitializerError exie) {
			// Both linkage errors are handled alike: delete the send directory, reinitialise the
			// service data with the current counts and return LINK_ERROR instead of ERROR.
			DebugLog.LOGE(TAG,"ExceptionInInitializerError1",exie);
			mResultMessage = "ExceptionInInitializerError. No send.";
			// 不要なファイルを削除して終わる
			FileUtil.removeDirectoryAndFile(FileUtil.getLocalSendDir(context));
			
			MgrService.LogInfo loginfo = mService.getAllCommListCount();
			mService.initailizeData(context, loginfo);
			DebugLog.LOGD(TAG, "end11 - sendData()");
			return LINK_ERROR;
		} catch (NoClassDefFoundError ncde) {
			DebugLog.LOGE(TAG,"NoClassDefFoundError1",ncde);
			mResultMessage = "NoClassDefFoundError. No send.";
			// 不要なファイルを削除して終わる
			FileUtil.removeDirectoryAndFile(FileUtil.getLocalSendDir(context));
			
			MgrService.LogInfo loginfo = mService.getAllCommListCount();
			mService.initailizeData(context, loginfo);
			DebugLog.LOGD(TAG, "end13 - sendData()");
			return LINK_ERROR;
		}
		
		// Declared outside the try so the upload below can use it; every path through the try
		// either assigns it or returns.
		String m_dbgOutPutZip;
		try {

			// IMSIファイルを生成
			String dir = FileUtil.getLocalImsiDir(context);
			// The IMSI file is named exactly logFileName, with no extension, inside the IMSI
			// directory.
			String imsiFile = dir + "/" + logFileName;

			if(!FileUtil.makeGeneCardFile(context, imsiFile)){
				// IMSIファイルの生成に失敗
				// 不要なファイルを削除して終わる
				FileUtil.removeDirectoryAndFile(FileUtil.getLocalSendDir(context));
				FileUtil.removeDirectoryAndFile(FileUtil.getLocalImsiDir(context));

				DebugLog.LOGD(TAG, "end6 - sendData()");
				return ret;
			}
			// zip 作成
			m_dbgOutPutZip = FileUtil.makeZipFile(context, new String[] {	
					imsiFile, encryptZip }, new String[] { logFileName,
					logFileName + ".zip.ksf" }, logFileName + ".zip", FileUtil.UNCOMPRESS);

			// The second zip uses UNCOMPRESS and holds the IMSI file and the encrypted zip under
			// entry names logFileName and logFileName.zip.ksf; null means zipping failed and both
			// working directories are removed.
			if (m_dbgOutPutZip == null) {
				// Zipに変換できない場合
				// 不要なファイルを削除して終わる
				FileUtil.removeDirectoryAndFile(FileUtil.getLocalSendDir(context));
				FileUtil.removeDirectoryAndFile(FileUtil.getLocalImsiDir(context));

				DebugLog.LOGD(TAG, "end7 - sendData()");
				return ret;
			}
			if (DebugLog.isDebug()) {
				FileUtil.decodeAndCopy2(context, m_dbgOutPutZip, FileUtil.getDebugOutputDir() + logFileName + ".zip", true);
			}
		} catch (ExceptionInInitializerError exie) {
			DebugLog.LOGE(TAG,"ExceptionInInitializerError2",exie);
			mResultMessage = "ExceptionInInitializerError. No send.";
			// 不要なファイルを削除して終わる
			FileUtil.removeDirectoryAndFile(FileUtil.getLocalSendDir(context));
			FileUtil.removeDirectoryAndFile(FileUtil.getLocalImsiDir(context));
			
			MgrService.LogInfo loginfo = mService.getAllCommListCount();
			mService.initailizeData(context, loginfo);
			DebugLog.LOGD(TAG, "end12 - sendData()");
			return LINK_ERROR;
		} catch (NoClassDefFoundError ncde) {
			// Same handling as the first pair of catches, but the IMSI directory is also removed
			// because it may already hold a file.
			DebugLog.LOGE(TAG,"NoClassDefFoundError2",ncde);
			mResultMessage = "NoClassDefFoundError. No send.";
			// 不要なファイルを削除して終わる
			FileUtil.removeDirectoryAndFile(FileUtil.getLocalSendDir(context));
			FileUtil.removeDirectoryAndFile(FileUtil.getLocalImsiDir(context));
			
			MgrService.LogInfo loginfo = mService.getAllCommListCount();
			mService.initailizeData(context, loginfo);
			DebugLog.LOGD(TAG, "end14 - sendData()");
			return LINK_ERROR;
		}

		// ログをアップロード
		boolean res=false;
		// Uploads the outer zip under the remote name logFileName.zip; only a true result makes
		// sendData return SUCCESS.
		res = mService.uploadLog(m_dbgOutPutZip, logFileName + ".zip");

		// 不要なファイルを削除して終わる
		FileUtil.removeDirectoryAndFile(FileUtil.getLocalSendDir(context));
		FileUtil.removeDirectoryAndFile(FileUtil.getLocalImsiDir(context));

		if (res) {
			DebugLog.LOGI(TAG, "無線ログ暗号化終了契機 - sendData 全通信リスト処理");
			DebugLog.LOGD(TAG, "end8 - sendData()");
			ret = SUCCESS;
		} else {
			// 送受信エラー
			mResultMessage = "state 3";
			// An upload failure keeps ret at ERROR and leaves every log for the caller to keep.
			DebugLog.LOGD(TAG, "end9 - sendData()");
		}
		return ret;
	}
	
	/**
	 * 全通信リストのヘッダと全通信リストを送信ファイルにまとめる
	 * 
	 * @param con
	 * @param commonFile
	 */
	private boolean createSendFileByAllComList(Context con, String commonFile) {
		// Appends a fixed header, then merges commList.csv onto commonFile; returns true only when
		// margeFile returns 0. It returns false at once if commonFile does not exist yet, which
		// holds only when the radio log merge produced nothing.
		DebugLog.LOGD(TAG,
				"start - createSendFileByAllComList(Context, String)");
		RandomAccessFile outraf = null;

		boolean ret = false;
		// 出力用のファイルが存在する場合のみ処理します
		if ((new File(commonFile).exists())) {

			try {
				// 書き込み用に出力用のファイルをオープン
				outraf = new RandomAccessFile(commonFile, "rw");
				// seek(0) followed by skipBytes(length) leaves the pointer at the end of the file,
				// so the header follows the radio log data already merged in.
				outraf.seek(0);
				// 末尾から書き込む
				outraf.skipBytes((int) outraf.length());

			} catch (IOException e) {
				DebugLog.LOGE(TAG,"IOException1",e);
				if (outraf != null) {
					try {
						outraf.close();
					} catch (IOException e2) {
						DebugLog.LOGE(TAG,"IOException2",e2);
						DebugLog.LOGD(
								TAG,
								"end1 - createSendFileByAllComList(Context, String)");
						return ret;
					}
				}
				DebugLog.LOGD(TAG,
						"ene2 - createSendFileByAllComList(Context, String)");
				return ret;
			}
		} else {
			DebugLog.LOGD(TAG,
					"end3 - createSendFileByAllComList(Context, String)");
			return ret;
		}

		// Header lines: a title line, then one comma-separated row of column names with no
		// trailing comma, ending in a newline.
		StringBuffer buff = new StringBuffer();
		// 1.ヘッダを生成する
		// <全通信ﾘｽﾄ>
		// ﾛｸﾞID,ｶﾀﾛｸﾞﾌｧｲﾙVer,機種名,MIN(IMSI-S),通信結果,通信ｼｽﾃﾑ(開始),通信ｼｽﾃﾑ(終了),ﾊﾞﾝﾄﾞｸﾗｽ,通信区分,測位ﾓｰﾄﾞ,
		// 総ﾃﾞｰﾀｻｲｽﾞ(上り),総ﾃﾞｰﾀｻｲｽﾞ(下り),Wifi-SSID,BSSID,IPｱﾄﾞﾚｽ,Wifi周波数,通信開始時刻,
		// 通信終了時刻,上りTP(min),上りTP(10%),上りTP(medi), 上りTP(90%),上りTP(max),上りTP(ave),
		// 下りTP(min),下りTP(10%),下りTP(medi),下りTP(90%),下りTP(max),下りTP(ave),測位開始時刻,測位終了時刻,捕捉衛星数, 緯度, 経度,Wifi接続SSID,
		// Wifi接続BSSID,L2接続結果,L2失敗原因,L2接続時間,RSSI(L2接続),DHCP結果,DHCP失敗原因,DHCP時間,
		// RSSI(DHCP),L3認証結果,L3失敗原因,L3認証時間,RSSI(L3認証),Wifi接続時間,RSSI(Wifi切断),
		// Wifi切断復帰時間,Wifi切断理由
		buff.append("<全通信ﾘｽﾄ>\n");
		buff.append("ﾛｸﾞID").append(",");
		buff.append("ｶﾀﾛｸﾞﾌｧｲﾙVer").append(",");
		buff.append("機種名").append(",");
		buff.append("MIN(IMSI-S)").append(",");
		buff.append("通信結果").append(",");
		buff.append("通信ｼｽﾃﾑ(開始)").append(",");
		buff.append("通信ｼｽﾃﾑ(終了)").append(",");
		buff.append("ﾊﾞﾝﾄﾞｸﾗｽ").append(",");
		buff.append("通信区分").append(",");
		buff.append("測位ﾓｰﾄﾞ").append(",");
		buff.append("総ﾃﾞｰﾀｻｲｽﾞ(上り)").append(",");
		buff.append("総ﾃﾞｰﾀｻｲｽﾞ(下り)").append(",");
		buff.append("Wifi-SSID").append(",");
		buff.append("BSSID").append(",");
		buff.append("IPｱﾄﾞﾚｽ").append(",");
		buff.append("Wifi周波数").append(",");
		buff.append("通信開始時刻").append(",");
		buff.append("通信終了時刻").append(",");
		buff.append("上りTP(min)").append(",");
		buff.append("上りTP(10%)").append(",");
		buff.append("上りTP(medi)").append(",");
		buff.append("上りTP(90%)").append(",");
		buff.append("上りTP(max)").append(",");
		buff.append("上りTP(ave)").append(",");
		buff.append("下りTP(min)").append(",");
		buff.append("下りTP(10%)").append(",");
		buff.append("下りTP(medi)").append(",");
		buff.append("下りTP(90%)").append(",");
		buff.append("下りTP(max)").append(",");
		buff.append("下りTP(ave)").append(",");
		buff.append("測位開始時刻").append(",");
		buff.append("測位終了時刻").append(",");
		buff.append("捕捉衛星数").append(",");
		buff.append("緯度").append(",");
		buff.append("経度").append(",");
		buff.append("Wifi接続SSID").append(",");
		buff.append("Wifi接続BSSID").append(",");
		buff.append("L2接続結果").append(",");
		buff.append("L2失敗原因").append(",");
		buff.append("L2接続時間").append(",");
		buff.append("RSSI(L2接続)").append(",");
		buff.append("DHCP結果").append(",");
		buff.append("DHCP失敗原因").append(",");
		buff.append("DHCP時間").append(",");
		buff.append("RSSI(DHCP)").append(",");
		buff.append("L3認証結果").append(",");
		buff.append("L3失敗原因").append(",");
		buff.append("L3認証時間").append(",");
		buff.append("RSSI(L3認証)").append(",");
		buff.append("Wifi接続時間").append(",");
		buff.append("RSSI(Wifi切断)").append(",");
		buff.append("Wifi切断復帰時間").append(",");
		buff.append("Wifi切断理由");
		buff.append("\n");

		// UTF-8で書き込む
		try {
			byte[] outb;
			// Encoded explicitly as UTF-8 because the column names contain Japanese full-width and
			// half-width characters.
			outb = buff.toString().getBytes("UTF-8");
			outraf.write(outb);
		} catch (IOException e3) {
			DebugLog.LOGE(TAG,"IOException3",e3);
			DebugLog.LOGD(TAG,
					"end4 - createSendFileByAllComList(Context, String)");
			return ret;
		} finally {
			// The file is closed on both outcomes; a failed close returns false even when the
			// write succeeded.
			try {
				outraf.close();
			} catch (IOException e) {
				DebugLog.LOGE(TAG,"IOException4",e);
				DebugLog.LOGD(TAG,
						"end5 - createSendFileByAllComList(Context, String)");
				return ret;
			}
		}

		// 全通信リストのファイルをマージする
		String allComFile = FileUtil.getLocalDir(con) + "/commList.csv";
		try {
			// margeFile codes: 0 means merged, -2 also wipes the whole local log directory, and
			// any other non-zero value just yields false.
			int rst = FileUtil.margeFile(con, commonFile, allComFile);
			if (0 != rst) {
				if (-2 == rst) {
					// 全ログファイル削除
					FileUtil.removeAll(FileUtil.getLocalDir(con));
					ret = false;
				}
			} else {
				ret = true;
			}
		} catch (ExceptionInInitializerError exie) {
			DebugLog.LOGE(TAG,"ExceptionInInitializerError1",exie);
			// The linkage error is rethrown as a new instance so sendData's catch blocks handle
			// it; the original is only logged.
			throw new ExceptionInInitializerError();
		} catch (NoClassDefFoundError ncde) {
			DebugLog.LOGE(TAG,"NoClassDefFoundError1",ncde);
			throw new NoClassDefFoundError();
		}

		DebugLog.LOGI(TAG,
				"end - createSendFileByAllComList: "
						+ Boolean.toString(ret));
		DebugLog.LOGD(TAG,
				"end6 - createSendFileByAllComList(Context, String)");
		return ret;

	}

	/**
	 * 無線ログを送信ファイルにまとめる
	 * 
	 * @param con
	 * @param sendFil
	 * @return まとめたファイル数、失敗時は-1
	 */
	private int createSendFileByRadioLog(Context con, String sendFil) {
		DebugLog.LOGD(TAG,
				"start - createSendFileByRadioLog(Context, String)");

		int logcount = 0;

		// With a service count of zero, returns 0 without touching any file.
		int allcount = mService.getAllCommListCount().allCommLogCount;
		// 送信する全通信ログリストが0件の場合はなにもせず0を返す
		if (allcount == 0) {
			DebugLog.LOGD(TAG,
					"end1 - createSendFileByRadioLog(Context, String)");
			return logcount;
		} else {
			// 無線ログのファイルのみを対象とする
			File[] files2 = FileUtil.getFileList(FileUtil.getLocalDir(con), new MgrService$SendlogTask$1(this));
			
			if (null != files2 && 0 < files2.length) {
			
				for (File f : files2) {
					try {
						// Files are appended to sendFil in array order; the first non-zero code
						// returns -1 and leaves earlier merges in sendFil for the caller to
						// delete.
						int rst = FileUtil.margeFile(con, sendFil, f.getPath());
						if(0 != rst){
							if (-2 == rst) {
								// 全ログファイル削除
								FileUtil.removeAll(FileUtil.getLocalDir(con));
							}
							// 無線ログのマージに失敗
							DebugLog.LOGD(TAG,"end3 - createSendFileByRadioLog(Context, String)");
							return -1;
						}
					} catch (ExceptionInInitializerError exie) {
						DebugLog.LOGE(TAG,"ExceptionInInitializerError1",exie);
						throw new ExceptionInInitializerError();
					} catch (NoClassDefFoundError ncde) {
						DebugLog.LOGE(TAG,"NoClassDefFoundError1",ncde);
						throw new NoClassDefFoundError();
					}
					// Counts files, not lines; sendData compares this number with the service
					// count and the comm list line count.
					logcount++;
				}
			}

			DebugLog.LOGD(TAG,"end4 - createSendFileByRadioLog(Context, String)");
		}

		return logcount;
	}

	@Override
	protected void onPostExecute(Integer result) {
		DebugLog.LOGD(TAG,
				"start - sendlogTask: onPostExecute(Integer) result="
						+ result + " message=" + mResultMessage);
		// Runs on the main thread after doInBackground; the flag and alarm are cleared first
		// whatever the result.
		mSendState = false;

		cancelAlarm();
		// Clearing the service reference means the service no longer holds this finished task.
		mService.mSendlogTask = null;

		// result is unboxed; sendData returns only these three codes, so exactly one broadcast is
		// sent.
		switch (result) {
		case SUCCESS:
			//ログデータ送信完了を通知
			Intent mIntent = new Intent("jp.co.lanretix.checker_android.MgrService.action_fms_event");
			mIntent.putExtra("event", "sendlog_completed");
			mService.sendBroadcast(mIntent);
			break;
		case ERROR:
			//ログデータ送信異常を通知
			Intent intent2 = new Intent("jp.co.lanretix.checker_android.MgrService.action_fms_event");
			intent2.putExtra("event", "sendlog_ng");
			mService.sendBroadcast(intent2);
			break;
		case LINK_ERROR:
				//連携エラーを通知
				Intent fintent = new Intent("jp.co.lanretix.checker_android.MgrService.action_detected_null");
				mService.sendBroadcast(fintent);
				break;
		}
		// The daily GPS count is reset through the setter and the field directly after every
		// result, including failures.
		mService.setGpsCount1Day(0);
		mService.m_gpsCount1Day = 0;


		DebugLog.LOGI(TAG, "SendlogTask -> end result=" + result + " msg="
				+ mResultMessage);
		DebugLog.LOGI(TAG, "無線ログデータ送信完了契機 - ret=" + result + " mesg="
				+ mResultMessage);
		DebugLog.LOGD(TAG,
				"end1 - sendlogTask: onPostExecute(Integer)");
	}

	@Override
	protected void onCancelled() {
		DebugLog.LOGD(TAG,
				"start - sendlogTask::onCancelled()");
		// Called instead of onPostExecute when the task is cancelled; it always reports sendlog_ng
		// and does the same cleanup and GPS count reset.
		mSendState = false;
		// タイマーキャンセル
		cancelAlarm();
		mService.mSendlogTask = null;

		// ログデータ送信異常を通知
		Intent mIntent = new Intent("jp.co.lanretix.checker_android.MgrService.action_fms_event");
		mIntent.putExtra("event", "sendlog_ng");
		mService.sendBroadcast(mIntent);
		
		mService.setGpsCount1Day(0);
		mService.m_gpsCount1Day = 0;

		DebugLog.LOGI(TAG, "SendlogTask -> canceled");
		DebugLog.LOGI(TAG, "無線ログデータ送信完了契機 - ret=false mesg="
				+ mResultMessage);
		DebugLog.LOGD(TAG,
				"end1 - sendlogTask::onCancelled()");
	}

}
