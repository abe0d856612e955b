/*
 * Collects quality logs in the background. On its first start command it either broadcasts
 * detected_roaming or downloads the catalogue. loadCatalogueFile then reads the catalogue's
 * parameters and trigger lists and reports the outcome as a broadcast. Init starts three logcat
 * threads, which share this service's trigger and deterioration lists by reference, and it also
 * starts call-state listening, GPS and the daily send alarm. startLog and stopLog bracket one
 * measurement under a timeout timer, and stopLog hands the result to the GPS lookup.
 * createAllComList appends encrypted rows and keeps a count file. uploadLog posts a packaged log.
 */
package jp.co.lanretix.checker_android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.lanretix.android.au_wifi_connect.KSL;
import com.lanretix.android.au_wifi_connect.KSLInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import jp.co.lanretix.checker_android.debug.DebugLog;
import jp.co.lanretix.checker_android.dl.DownloadXml;
import jp.co.lanretix.checker_android.location.GPSLocation;
import jp.co.lanretix.checker_android.location.GPSLocation.GpsData;
import jp.co.lanretix.checker_android.log.CMLog;
import jp.co.lanretix.checker_android.log.CMLogData;
import jp.co.lanretix.checker_android.log.CMLogResult;
import jp.co.lanretix.checker_android.logcat.LogcatCommandThread;
import jp.co.lanretix.checker_android.receiver.AlarmReceiver;
import jp.co.lanretix.checker_android.system.SystemServices;
import jp.co.lanretix.checker_android.util.CatalogueUtils;
import jp.co.lanretix.checker_android.util.FileUtil;

/**
 * 品質ログ収集サービス.<br>
 * 外部定義(カタログ)をダウンロードして読み込み、logcat・通話・Wi-Fiの契機でログを採り、
 * 暗号化した詳細ログと全通信リストに保存し、送信時刻にまとめて送信する。
 */
public class MgrService extends Service {
	private static final String TAG = "MgrService";
	private static final String PREFS = "checker";
	/**
	 * The receiver registered in onCreate also listens for this exact action, because it gets the
	 * same prefix plus MgrService.action_fms_event, so this service hears its own events.
	 */
	private static final String FMS_EVENT = "jp.co.lanretix.checker_android.MgrService.action_fms_event";

	/** 品質劣化リストの排他 */
	public static final Object mDeteriorationLock = new Object();

	/**
	 * 1000 means no active log type: startLog and createWifiLog reset to it, and appname2logtype
	 * returns it when no start trigger matches.
	 */
	int m_activeLogType = 1000;
	/**
	 * Set true while stopLog waits for a location or while a Wi-Fi log is being written;
	 * createWifiLog clears it.
	 */
	boolean m_running = false;
	LogcatCommandThread m_logcatThread_main, m_logcatThread_events, m_logcatThread_radio;
	CMLog m_log;
	/**
	 * Catalogue values; loadCatalogueFile reports a parameter error unless the span and the count
	 * are both above zero.
	 */
	int m_paramLogCollect_span, m_paramLogCollectCount, m_paramLogSendFailCount;
	String intentFilterVal, intentExtraRssi;
	SendlogTask mSendlogTask;
	HandlerThread m_StopLogThread, m_WiFiThread;
	Timer m_logTimer;
	Date m_logStartDate;
	int m_dbgAllComLogCount, m_dbgAllComLogSafeCount, m_dbgAllComLogFailCount, m_dbgAllComAllCount, m_dbgGpsFailCount;
	String m_dbgState = "", m_dbgGps = "", m_dbgCfgXmlState = "";
	String mCatalogueName = "", mCatalogueVersion = "";
	boolean mDisabledStartLog, mRestrictStartLog, mCatalogueUpdated;
	volatile boolean m_killThread;
	/**
	 * m_gpsCount1Day is restored from the preferences in onCreate; the setter persists the value
	 * but does not update this field.
	 */
	int m_count, m_detailLogCount, m_gpsCount1Day;
	int m_lastPhoneConnectionState = TelephonyManager.CALL_STATE_IDLE;

	/**
	 * mStarted lets only the first ordinary start command go on to roaming detection and the
	 * catalogue download.
	 */
	private int mState;
	private boolean mStarted;
	/**
	 * mLogTimeout and mStartLogInterval are in seconds (multiplied by 1000), and mSendHour is an
	 * hour of the day.
	 */
	private int mLogTimeout, mTpDelay, mGpsMaxCount1Day, mGpsRetryCount, mGpsRetryInterval, mGpsTimeout, mSendHour, mStartLogInterval;
	/**
	 * These list objects are handed to each logcat thread, and loadCatalogueFile clears and
	 * refills the same objects, so threads started once see reloaded triggers.
	 */
	private final List<TriggerInfo> mStartTriggers = new ArrayList<TriggerInfo>();
	private final List<TriggerInfo> mEndTriggers = new ArrayList<TriggerInfo>();
	private final List<String> mTelDeteriorationStr = new ArrayList<String>();
	/**
	 * Read under mDeteriorationLock in getTelDeterioration.
	 */
	private final List<TelDeteriorationInfo> mTelDeteriorationInfo = new ArrayList<TelDeteriorationInfo>();
	private MgrService$MgrServiceReceiver mReceiver;
	private PhoneStateListener mPhoneStateListener;
	private GPSLocation mGpsLocation;
	private LocationHandlerThread mLocationThread;

	/** 通信リスト取得情報クラス. */
	public static class LogInfo {
		/** 全ログ数      */
		public int allCommLogCount = 0;
		/** 正常通信数    */
		public int safeCommCount = 0;
		/** 異常通信数    */
		public int failCommCount = 0;
		/** 全通信数      */
		public int allCommCount = 0;
		/** Wi-Fi接続数 */
		public int wifiConnectCommCount = 0;
		/** Wi-Fi切断数 */
		public int wifiDisconnectCommCount = 0;

		/**
		 * Zeroes every counter so one instance can be reused. Any new counter field must be reset here
		 * too.
		 */
		final void initialize() {
			allCommLogCount = 0;
			safeCommCount = 0;
			failCommCount = 0;
			allCommCount = 0;
			wifiConnectCommCount = 0;
			wifiDisconnectCommCount = 0;
		}
	}

	/** logcat の開始・終了契機. */
	public static class TriggerInfo {
		final MgrService service;
		public String app = null;
		public int type = 0;
		public String text = null;
		public boolean isfail = false;

		public TriggerInfo(MgrService service, String setapp, int settype, String settext,
				boolean setisfail, int setappid, String setendLog) {
			this.service = service;
			app = setapp;
			type = settype;
			text = settext;
			isfail = setisfail;
		}
	}

	/** 音声通話の品質劣化検出. */
	public static class TelDeteriorationInfo {
		/**
		 * getTelDeterioration compares date as text against an "MM-dd HH:mm:ss" string, so the
		 * order is only right when date has that same layout.
		 */
		String date;
		public TelDeteriorationInfo(String date, String text) {
			this.date = date;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service; binding is refused.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.LOGD(TAG, "start - onCreate()");
		mReceiver = new MgrService$MgrServiceReceiver(this);
		IntentFilter filter = new IntentFilter();
		for (String a : new String[] { "MgrService.action_data_start", "MgrService.action_data_end",
				"MgrService.action_detected_null", "UNRESTRICT_STARTLOG", "MgrService.action_fms_event",
				"WIFI_CONNECT", "WIFI_DISCONNECT" }) {
			// Every action gets the package prefix, giving seven actions for the one receiver.
			filter.addAction("jp.co.lanretix.checker_android." + a);
		}
		registerReceiver(mReceiver, filter);
		m_gpsCount1Day = getPrefs().getInt("Gps_Count_1Day", 0);
		new MgrServiceUpdateThread(this).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart can deliver a null intent, which is treated as an ordinary start.
		String action = intent == null ? null : intent.getAction();
		DebugLog.LOGI(TAG, "onStartCommand action=" + action);
		if ("jp.co.lanretix.checker_android.CYCLE_TIMER".equals(action)) {
			// 送信タイムアウト
			if (mSendlogTask != null) {
				mSendlogTask.cancel(true);
			}
		} else if ("jp.co.lanretix.checker_android.AUTO_SEND_TIME".equals(action)) {
			// The next day's alarm is set before sendlog_start is broadcast, so the daily cycle
			// continues even if the send fails.
			setAutoSendAlarm();
			sendEvent("sendlog_start");
		} else if (!mStarted) {
			mStarted = true;
			// While roaming, no catalogue is fetched and the state is left unchanged.
			if (SystemServices.isNetowrkRoming(this)) {
				sendEvent("detected_roaming");
			} else {
				changeState(7);
				downloadCatalogueFile(this);
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		DebugLog.LOGD(TAG, "start - onDestroy()");
		m_killThread = true;
		unregisterReceiver(mReceiver);
		stopTimoutTimer();
		// Each logcat thread is told to stop reading, and its process, if any, is destroyed so
		// that no child process keeps running.
		for (LogcatCommandThread t : new LogcatCommandThread[] { m_logcatThread_main, m_logcatThread_events, m_logcatThread_radio }) {
			if (t != null) {
				t.StopLogcatReading();
				if (t.GetProcess() != null) {
					t.GetProcess().destroy();
				}
			}
		}
		if (mPhoneStateListener != null) {
			// LISTEN_NONE stops call-state callbacks for this listener.
			SystemServices.registerPhoneStateListener(this, mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		if (mGpsLocation != null) {
			mGpsLocation.Release();
			mLocationThread.quit();
		}
		// After a catalogue update, an alarm fires the SELF_RESTART broadcast 5 s later so that
		// Init runs again on the new file.
		if (mCatalogueUpdated) {
			// 新しいカタログで再起動する
			setAlarm("jp.co.lanretix.checker_android.SELF_RESTART", System.currentTimeMillis() + 5000L);
		}
		super.onDestroy();
	}

	private SharedPreferences getPrefs() {
		return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private void sendEvent(String event) {
		Intent intent = new Intent(FMS_EVENT);
		intent.putExtra("event", event);
		sendBroadcast(intent);
	}

	/** 送信時刻はこのサービスへ、再起動は AlarmReceiver へ、採取制限の解除はサービスのレシーバーへ */
	private void setAlarm(String action, long time) {
		Intent intent = new Intent(action);
		// With request code 0, FLAG_CANCEL_CURRENT replaces an earlier alarm for the same action;
		// different actions are different intents and can coexist.
		int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		PendingIntent pi;
		if (action.endsWith("AUTO_SEND_TIME")) {
			pi = PendingIntent.getService(this, 0, intent.setClass(this, MgrService.class), flags);
		} else {
			if (action.endsWith("SELF_RESTART")) {
				intent.setClass(this, AlarmReceiver.class);
			}
			// setPackage keeps the broadcast inside this app; UNRESTRICT_STARTLOG reaches the
			// receiver registered in onCreate.
			pi = PendingIntent.getBroadcast(this, 0, intent.setPackage(getPackageName()), flags);
		}
		// RTC does not wake a sleeping device; the alarm fires when the device next wakes.
		SystemServices.setAlarm(this, AlarmManager.RTC, time, pi);
	}

	/** 次の送信時刻(カタログの SendHour 時)に送信アラームを設定する */
	private void setAutoSendAlarm() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, mSendHour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		// For example, with SendHour 3: at 10:00 the alarm is set for 03:00 tomorrow, and at 02:30
		// for 03:00 today; because the test is <=, a time already reached rolls over to the next
		// day.
		if (c.getTimeInMillis() <= System.currentTimeMillis()) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		setAlarm("jp.co.lanretix.checker_android.AUTO_SEND_TIME", c.getTimeInMillis());
	}

	void changeState(int state) {
		DebugLog.LOGI(TAG, "changeState " + mState + " -> " + state);
		mState = state;
	}

	int appname2logtype(String app) {
		for (TriggerInfo t : mStartTriggers) {
			// The first start trigger with this app name wins; getAttribute gives "" rather than
			// null when the attribute is missing.
			if (t.app.equals(app)) {
				return t.type;
			}
		}
		return 1000;
	}

	boolean isLogtypeDataComm(int logType) {
		// Log types 2 to 4 count as data communication.
		return logType >= 2 && logType <= 4;
	}

	/** 外部定義ファイルをダウンロードする */
	void downloadCatalogueFile(Context context) {
		DownloadXml dl = new DownloadXml(context);
		dl.setResultListener(new MgrServiceDownloadListener(this));
		File f = new File(FileUtil.getLocalCatalogueDir(context) + "/" + CatalogueUtils.getCatalogueName());
		// The local copy's modification time is passed to the downloader; when there is no local
		// copy, none is set.
		if (f.exists()) {
			dl.setLastModified(f.lastModified());
		}
		// A refused start is reported at once; otherwise the result arrives through
		// MgrServiceDownloadListener.
		if (!dl.execute(CatalogueUtils.getCatalogueName())) {
			sendEvent("cfg_download_error");
		}
	}

	/** 保存済みの外部定義ファイルを読み込み、結果を FMS イベントで通知する */
	void loadCatalogueFile() {
		String event = "cfg_loaded";
		try {
			Element root = readCatalogue();
			mCatalogueName = root.getAttribute("name");
			mCatalogueVersion = root.getAttribute("version");
			// getParam and Integer.parseInt throw NumberFormatException for a missing or
			// non-numeric value, which is reported as cfg_parameter_error; a missing file or bad
			// XML is reported as cfg_parse_error.
			m_paramLogCollect_span = getParam(root, "LogCollectInterval");
			m_paramLogCollectCount = getParam(root, "LogCollectCount");
			m_paramLogSendFailCount = getParam(root, "LogSendFailCount");
			mLogTimeout = getParam(root, "LogTimeout");
			mTpDelay = getParam(root, "TpDelay");
			mGpsMaxCount1Day = getParam(root, "GpsMaxCount1Day");
			mGpsRetryCount = getParam(root, "GpsRetryCount");
			mGpsRetryInterval = getParam(root, "GpsRetryInterval");
			mGpsTimeout = getParam(root, "GpsTimeout");
			mSendHour = getParam(root, "SendHour");
			mStartLogInterval = getParam(root, "StartLogInterval");
			intentFilterVal = root.getAttribute("wimaxIntent");
			intentExtraRssi = root.getAttribute("wimaxRssiExtra");
			// If parsing fails partway, the lists stay partly refilled while the live logcat
			// threads keep reading them.
			mStartTriggers.clear();
			mEndTriggers.clear();
			mTelDeteriorationStr.clear();
			NodeList list = root.getElementsByTagName("trigger");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				TriggerInfo t = new TriggerInfo(this, e.getAttribute("app"), Integer.parseInt(e.getAttribute("type")),
						e.getAttribute("text"), Boolean.parseBoolean(e.getAttribute("isfail")), i, e.getAttribute("kind"));
				("end".equals(e.getAttribute("kind")) ? mEndTriggers : mStartTriggers).add(t);
			}
			list = root.getElementsByTagName("deterioration");
			for (int i = 0; i < list.getLength(); i++) {
				mTelDeteriorationStr.add(((Element) list.item(i)).getAttribute("text"));
			}
			if (m_paramLogCollect_span <= 0 || m_paramLogCollectCount <= 0) {
				throw new NumberFormatException("LogCollect");
			}
		} catch (NumberFormatException e) {
			DebugLog.LOGE(TAG, "catalogue parameter error", e);
			event = "cfg_parameter_error";
		} catch (Exception e) {
			DebugLog.LOGE(TAG, "catalogue parse error", e);
			event = "cfg_parse_error";
		}
		// The last outcome is kept for debug display and is also broadcast.
		m_dbgCfgXmlState = event;
		sendEvent(event);
	}

	private Element readCatalogue() throws Exception {
		String path = FileUtil.getLocalCatalogueDir(this) + "/" + CatalogueUtils.getCatalogueName();
		if (!new File(path).exists()) {
			throw new CatalogueParseErrorException(this, "no catalogue: " + path);
		}
		// The catalogue is read through KSL's stream, the whole file is read into memory and the
		// stream is closed before parsing.
		KSLInputStream in = KSL.get(getApplicationContext()).openFileReadOnly(path);
		byte[] xml;
		try {
			xml = in.readAllBytes();
		} finally {
			in.close();
		}
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
	}

	private int getParam(Element root, String name) {
		// Searches every param element below root; the first one with a matching name is used.
		NodeList list = root.getElementsByTagName("param");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			if (name.equals(e.getAttribute("name"))) {
				return Integer.parseInt(e.getAttribute("value"));
			}
		}
		throw new NumberFormatException("missing " + name);
	}

	/** ログ採取の初期化: logcat 監視・通話状態・位置情報・送信時刻 */
	boolean Init(Context context) {
		DebugLog.LOGD(TAG, "start - Init(Context)");
		// The catalogue's last-modified time is stored as its version for getCatalogueVersion.
		getPrefs().edit().putString("Catalogue_Version", String.valueOf(CatalogueUtils.getCatalogueLastModified(context))).commit();
		disabledStartLog(false); // 旧カタログのログは送信済み
		// The restriction survives restarts: it stays on while the stored end time is still in the
		// future, and the default -1 means no restriction.
		mRestrictStartLog = getPrefs().getLong("Unrestrict_StartLog_Time", -1L) > System.currentTimeMillis();
		if (m_logcatThread_main == null) {
			// 契機リストは読み直しても同じリストなので、監視スレッドは一度だけ起動する
			m_logcatThread_main = startLogcat(context, LogcatCommandThread.LOGCAT_BUFFER_MAIN);
			m_logcatThread_events = startLogcat(context, LogcatCommandThread.LOGCAT_BUFFER_EVENTS);
			m_logcatThread_radio = startLogcat(context, LogcatCommandThread.LOGCAT_BUFFER_RADIO);
		}
		if (mPhoneStateListener == null) {
			mPhoneStateListener = new MgrServicePhoneStateListener(this);
			SystemServices.registerPhoneStateListener(context, mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		// GPS and its looper thread are created once, but init runs on every Init so that reloaded
		// retry and timeout values take effect.
		if (mGpsLocation == null) {
			mLocationThread = new LocationHandlerThread(this);
			mLocationThread.start();
			mGpsLocation = new GPSLocation();
		}
		mGpsLocation.init(context, new MgrServiceGpsListener(this), mLocationThread.getLooper(), mGpsRetryCount, mGpsRetryInterval, mGpsTimeout);
		setAutoSendAlarm();
		return true;
	}

	private LogcatCommandThread startLogcat(Context context, String buffer) {
		// Each thread gets the shared list objects, but only the current value of m_activeLogType.
		LogcatCommandThread t = new LogcatCommandThread(context, buffer, mStartTriggers, mEndTriggers,
				mTelDeteriorationStr, mTelDeteriorationInfo, m_activeLogType);
		t.start();
		return t;
	}

	String getCatalogueVersion() {
		// Falls back to the catalogue file's current last-modified time when Init has not yet
		// stored a version.
		return getPrefs().getString("Catalogue_Version", String.valueOf(CatalogueUtils.getCatalogueLastModified(this)));
	}

	LogInfo getAllCommListCount() {
		return FileUtil.getAllCommListCount(this);
	}

	/** 通信リスト件数を反映し、カタログ情報を初期化する */
	void initailizeData(Context context, LogInfo logInfo) {
		m_dbgAllComLogCount = logInfo.allCommLogCount;
		m_dbgAllComLogSafeCount = logInfo.safeCommCount;
		m_dbgAllComLogFailCount = logInfo.failCommCount;
		m_dbgAllComAllCount = logInfo.allCommCount;
		mCatalogueName = "";
		mCatalogueVersion = "";
	}

	void disabledStartLog(boolean disabled) {
		mDisabledStartLog = disabled;
	}

	void setGpsCount1Day(int count) {
		getPrefs().edit().putInt("Gps_Count_1Day", count).commit();
	}

	void setUnrestrictStartLogTime(long time) {
		getPrefs().edit().putLong("Unrestrict_StartLog_Time", time).commit();
	}

	int getSendLogFailureCount() {
		return getPrefs().getInt("Send_Log_Failure_Count", 0);
	}

	void setSendLogFailureCount(int count) {
		getPrefs().edit().putInt("Send_Log_Failure_Count", count).commit();
	}

	/** 通信ログ採取開始 */
	void startLog() {
		DebugLog.LOGI(TAG, "startLog type=" + m_activeLogType);
		// The checks short-circuit, so m_log.startLog runs only when logging is allowed and m_log
		// exists; a nonzero result or any block resets the type to 1000.
		if (mDisabledStartLog || mRestrictStartLog || m_log == null
				|| m_log.startLog(m_activeLogType, mTpDelay) != 0) {
			m_activeLogType = 1000;
			return;
		}
		m_logStartDate = new Date();
		m_logTimer = new Timer(true);
		// The timer is a daemon; for example, a LogTimeout of 60 fires MgrServiceStopLogTask after
		// 60000 ms.
		m_logTimer.schedule(new MgrServiceStopLogTask(this), mLogTimeout * 1000L);
		m_dbgState = "ログ採取中";
	}

	/**
	 * 通信ログ採取終了.
	 * @param reason 0:異常終了・通話終了 1:正常終了 2:タイムアウト 3:送信のため中断(記録しない)
	 */
	void stopLog(int reason) {
		DebugLog.LOGI(TAG, "stopLog reason=" + reason);
		stopTimoutTimer();
		CMLogData data = new CMLogData();
		// CMLog は採取中でなければ 0(SUCCESS)以外を返す
		if (m_log == null || m_log.stopLog(data) != 0) {
			return;
		}
		m_log.getLogDetail(data);
		// Reason 3 still stops and reads the measurement, but writes nothing and skips the GPS
		// lookup.
		if (reason == 3) {
			return;
		}
		boolean voice = data.result.NetworkType == CMLog.NETWORK_TYPE_VOICE_SEND || data.result.NetworkType == CMLog.NETWORK_TYPE_VOICE_RECV;
		// Voice logs fail only on detected deterioration, for example NetworkDeterioration 2 gives
		// 1; other logs fail unless reason is 1, so a timeout (2) gives 1.
		data.result.ErrorCode = (voice ? data.result.NetworkDeterioration != 0 : reason != 1) ? 1 : 0;
		m_running = true;
		m_dbgState = "位置情報取得中";
		// The day's GPS count and cap are passed so that the lookup can decide whether a fix is
		// allowed.
		mGpsLocation.getLocation(data, mGpsMaxCount1Day, m_gpsCount1Day);
	}

	void stopTimoutTimer() {
		if (m_logTimer != null) {
			m_logTimer.cancel();
			m_logTimer = null;
		}
	}

	/** 音声通話開始(startDateTime: yyyyMMddHHmmss+1桁)以降に品質劣化が検出されたか */
	public boolean getTelDeterioration(String startDateTime) {
		if (startDateTime == null || startDateTime.length() < 14) {
			return false;
		}
		// Characters 4 to 13 become "MM-dd HH:mm:ss"; the year is dropped, so the text comparison
		// below ignores it.
		String start = startDateTime.substring(4, 6) + "-" + startDateTime.substring(6, 8) + " " + startDateTime.substring(8, 10)
				+ ":" + startDateTime.substring(10, 12) + ":" + startDateTime.substring(12, 14);
		synchronized (mDeteriorationLock) {
			for (TelDeteriorationInfo info : mTelDeteriorationInfo) {
				if (info.date.compareTo(start) >= 0) {
					return true;
				}
			}
		}
		return false;
	}

	/** Wi-Fi 接続ツールの結果を別スレッドでログにする */
	void createASyncWiFiLog(Intent intent) {
		m_running = true;
		// Each call starts a new HandlerThread, and message 0 carries the intent to
		// MgrServiceWifiHandler.
		m_WiFiThread = new HandlerThread("wifi log thread");
		m_WiFiThread.start();
		MgrServiceWifiHandler handler = new MgrServiceWifiHandler(this, m_WiFiThread.getLooper());
		handler.sendMessage(handler.obtainMessage(0, intent));
	}

	void createWifiLog(Intent intent) {
		MgrService$WiFiLogInfo info = new MgrService$WiFiLogInfo();
		info.intent = intent;
		info.curTime = System.currentTimeMillis();
		// The trailing "0" gives the same 15-character layout as a measurement's StartDateTime.
		info.curTimeStr = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(info.curTime)) + "0";
		createAllComList(null, null, info);
		m_activeLogType = 1000;
		m_running = false;
	}

	/**
	 * 1 件の通信を詳細ログ(detail-N.csv)と全通信リスト(commList.csv)に暗号化して追記し、件数ファイルを更新する.
	 * 通信ログ(commLog)か Wi-Fi ログ(wifiLog)のどちらかを渡す。
	 */
	synchronized void createAllComList(GpsData gps, CMLogData commLog, MgrService$WiFiLogInfo wifiLog) {
		LogInfo count = getAllCommListCount();
		// A negative log count resets every counter to zero before numbering.
		if (count.allCommLogCount < 0) {
			count.initialize();
		}
		// Numbering continues from the count file; with 41 logs stored, this one is 42 and goes to
		// detail-42.csv.
		int logId = count.allCommLogCount + 1;
		String dir = FileUtil.getLocalDir(this);
		new File(dir).mkdirs();
		// A Wi-Fi log uses an empty result, so its measurement columns hold default values.
		CMLogResult r = commLog != null ? commLog.result : new CMLogResult();
		int type = commLog != null ? r.NetworkType : m_activeLogType;
		String start = commLog != null ? r.StartDateTime : wifiLog.curTimeStr;
		String imsi = SystemServices.getSubscriberId(this, false);
		StringBuilder row = new StringBuilder();
		// Keeps the last 10 characters of the IMSI; a shorter IMSI is kept whole because of
		// Math.max.
		append(row, logId, mCatalogueVersion, Build.MODEL, imsi == null ? "" : imsi.substring(Math.max(0, imsi.length() - 10)),
				r.ErrorCode, r.StartCommSystem, r.CommSystem, "", type, gps == null ? "" : gps.locationMode,
				r.TxTotalDataSize, r.TotalDataSize, r.wifiSsid, r.wifiBssid, r.wifiApIpAddress, "",
				start, commLog != null ? r.EndDateTime : start,
				r.TxTPmin, r.TxTP10per, r.TxTPmedi, r.TxTP90per, r.TxTPmax, r.TxTPave,
				r.TPmin, r.TP10per, r.TPmedi, r.TP90per, r.TPmax, r.TPave);
		if (gps == null) {
			// Blank GPS columns keep the column count the same for every row.
			append(row, "", "", "", "", "");
		} else {
			append(row, gps.startTime, gps.endTime, gps.satelliteCount, gps.latitude, gps.longitude);
		}
		for (String key : new String[] { "wifi_connect_ssid", "wifi_connect_bssid", "l2_connect_result", "l2_connect_reason",
				"l2_connect_time", "l2_connect_rssi", "dhcp_result", "dhcp_reason", "dhcp_time", "dhcp_rssi",
				"l3_connect_result", "l3_connect_reason", "l3_connect_time", "l3_connect_rssi", "wifi_connect_time",
				"wifi_disconnect_rssi", "wifi_disconnect_recovery_time", "wifi_disconnect_reason" }) {
			// The 18 Wi-Fi extras are empty for a measurement log, so both kinds of row line up.
			append(row, wifiLog == null ? "" : wifiLog.intent.getStringExtra(key));
		}
		// Turns the trailing comma left by append into the row's line end.
		row.setCharAt(row.length() - 1, '\n');

		// 詳細ログ: 測定詳細とその時点の Wi-Fi スキャン結果(強い順)
		StringBuilder detail = new StringBuilder("<詳細ﾘｽﾄ>," + logId + "\n");
		if (commLog != null && commLog.detail != null) {
			for (Object o : commLog.detail) {
				CMLog.CMLogDetail d = (CMLog.CMLogDetail) o;
				append(detail, logId, d.DateTime, d.NetworkType, d.RSSI1x, d.EcIo1x, d.RSSIDo, d.EcIoDo, d.SNR, d.RSRP, d.RSRQ,
						d.BSID, d.SID, d.NID, d.LatCDMA, d.LonCDMA, d.DataSize, d.TxDataSize, d.SSID, d.BSSID, d.RSSIWifi, d.LinkSpeed);
				detail.setCharAt(detail.length() - 1, '\n');
			}
		}
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// A copy is taken so it can be sorted, and a missing WifiManager or null scan list gives
		// an empty list.
		List<ScanResult> scans = wm == null || wm.getScanResults() == null ? new ArrayList<ScanResult>() : new ArrayList<ScanResult>(wm.getScanResults());
		Collections.sort(scans, new MgrServiceScanResultComparator(this));
		for (ScanResult s : scans) {
			append(detail, logId, "scan", s.SSID, s.BSSID, s.level, s.frequency);
			detail.setCharAt(detail.length() - 1, '\n');
		}
		try {
			// Because of ||, a failed detail write skips the list write; either failure returns
			// before the counts change.
			if (new FileUtil.FileUtilByRandomAccessFileEncrypt(this, dir + "/detail-" + logId + ".csv")
					.createNormalDataToEncryptData(detail.toString().getBytes("UTF-8")) != FileUtil.SUCCESS
					|| new FileUtil.FileUtilByRandomAccessFileEncrypt(this, dir + "/commList.csv")
					.createNormalDataToEncryptData(row.toString().getBytes("UTF-8")) != FileUtil.SUCCESS) {
				m_dbgState = "全通信リスト作成失敗";
				return;
			}
		} catch (java.io.UnsupportedEncodingException e) {
			return;
		}
		boolean fail = r.ErrorCode != 0;
		count.allCommLogCount++;
		count.allCommCount++;
		count.safeCommCount += fail ? 0 : 1;
		count.failCommCount += fail ? 1 : 0;
		// Type 5 counts as a Wi-Fi connection and type 6 as a disconnection.
		count.wifiConnectCommCount += type == 5 ? 1 : 0;
		count.wifiDisconnectCommCount += type == 6 ? 1 : 0;
		// The count file holds six ints in LogInfo's field order, which getAllCommListCount reads
		// back.
		FileUtil.writeNormalData(dir + "/" + FileUtil.COMM_COUNT_FILE, new int[] { count.allCommLogCount, count.safeCommCount,
				count.failCommCount, count.allCommCount, count.wifiConnectCommCount, count.wifiDisconnectCommCount });
		m_dbgAllComLogCount = m_detailLogCount = count.allCommLogCount;
		m_dbgAllComLogSafeCount = count.safeCommCount;
		m_dbgAllComLogFailCount = count.failCommCount;
		m_dbgAllComAllCount = count.allCommCount;
		// After each record, starting a log is blocked for StartLogInterval seconds; for example,
		// 300 stores now+300000 ms and sets an UNRESTRICT_STARTLOG alarm for that time.
		if (mStartLogInterval > 0) {
			// 無線情報取得間隔: 次の採取開始を一定時間止める
			mRestrictStartLog = true;
			long until = System.currentTimeMillis() + mStartLogInterval * 1000L;
			setUnrestrictStartLogTime(until);
			setAlarm("jp.co.lanretix.checker_android.UNRESTRICT_STARTLOG", until);
		}
	}

	private static void append(StringBuilder sb, Object... values) {
		for (Object v : values) {
			// Commas inside values become spaces so that they cannot shift CSV columns; null
			// becomes an empty field, and each value ends with a comma.
			sb.append(v == null ? "" : String.valueOf(v).replace(',', ' ')).append(',');
		}
	}

	void removeDetailLogs() {
		FileUtil.removeDetailLogs(this);
		// Resets only the detail count; the list counters are cleared separately in
		// removeAllComLogs.
		m_detailLogCount = 0;
	}

	void removeAllComLogs() {
		FileUtil.removeAllComLogs(this);
		m_dbgAllComLogCount = m_dbgAllComLogSafeCount = m_dbgAllComLogFailCount = m_dbgAllComAllCount = 0;
	}

	/**
	 * 送信パッケージをログ送信先(checker.dat の 2 行目の URL)へ Basic 認証付きで送る.
	 * @return サーバーが受け取った場合 true
	 */
	boolean uploadLog(String zipPath, String name) {
		DownloadXml dl = new DownloadXml(getApplicationContext());
		HttpURLConnection conn = null;
		try {
			String url = dl.getData2();
			// The URL, user and password must all be present, or nothing is sent.
			if (url == null || dl.getData3() == null || dl.getData4() == null) {
				return false;
			}
			// The server URL gets "/" plus the package name.
			conn = (HttpURLConnection) new URL(url + "/" + name).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/zip");
			conn.setRequestProperty("Authorization", "Basic "
					+ Base64.encodeToString((dl.getData3() + ":" + dl.getData4()).getBytes(), Base64.NO_WRAP));
			InputStream in = new FileInputStream(zipPath);
			OutputStream out = conn.getOutputStream();
			try {
				byte[] buf = new byte[8192];
				// The file is streamed in 8 KB chunks without being read into memory whole.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			// Only status 200 counts as received; any exception, including a timeout (10 s
			// connect, 30 s read), returns false.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			DebugLog.LOGE(TAG, "uploadLog", e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
