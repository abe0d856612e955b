/*
 * Runs a logcat child process on one buffer and checks each output line against shared match
 * lists. A line can produce a deterioration record, a start broadcast or an end broadcast. The
 * constructor picks the command, and run() reads until the stream ends or StopLogcatReading clears
 * the flag. The deterioration lists are held by reference and appended to under
 * MgrService.mDeteriorationLock, so other holders of that lock see the new records.
 */
package jp.co.lanretix.checker_android.logcat;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.lanretix.checker_android.debug.DebugLog;
import jp.co.lanretix.checker_android.service.MgrService;
import jp.co.lanretix.checker_android.service.MgrService.TelDeteriorationInfo;
import jp.co.lanretix.checker_android.service.MgrService.TriggerInfo;

public class LogcatCommandThread extends Thread {
	private static final String TAG = "LogcatCommandThread";
	private String m_buffer = LOGCAT_BUFFER_MAIN;
	private Process m_logcatProcess = null;
	private String[] m_cmd = null;
	private List m_startTriggerInfoList = null;
	private List m_endTriggerInfoList = null;
	private boolean chkEventsLog = false;
	/**
	 * Volatile so a clear from another thread reaches the loop, which checks it only before each
	 * readLine; a blocked read leaves only when a line arrives or the stream ends.
	 */
	private volatile boolean isLogcatReading = true;
	private Context mContext = null;
	/**
	 * Only end triggers whose type equals this value fire; volatile so a setType call applies to
	 * the running loop.
	 */
	private volatile int mLogType = 0;
	private List m_telDeteriorationStr = null;
	private List m_telDeteriorationInfoList = null;

	public final static String LOGCAT_BUFFER_MAIN = "main";
	public final static String LOGCAT_BUFFER_EVENTS = "events";
	public final static String LOGCAT_BUFFER_RADIO = "radio";

	public LogcatCommandThread(Context context, String buffer, List<TriggerInfo> startTriggerInfoList, List<TriggerInfo> endTriggerInfoList, List telDeteriorationStr, List telDeteriorationInfoList, int logType) {
		this.mContext = context;
		this.m_buffer = buffer;
		this.m_startTriggerInfoList = startTriggerInfoList;
		this.m_endTriggerInfoList = endTriggerInfoList;
		this.m_telDeteriorationStr = telDeteriorationStr;
		this.m_telDeteriorationInfoList = telDeteriorationInfoList;
		this.mLogType = logType;

		this.isLogcatReading = true;

		// Any name other than events or radio gets the default main command, and only the events
		// buffer turns off the deterioration check.
		if (this.m_buffer.equals(LOGCAT_BUFFER_EVENTS)) {
			this.m_cmd = new String[] { "logcat", "-b", "events", "-v", "time" };
			this.chkEventsLog = true;
		} else if (this.m_buffer.equals(LOGCAT_BUFFER_RADIO)) {
			this.m_cmd = new String[] { "logcat", "-b", "radio", "-v", "time" };
		} else {
			this.m_cmd = new String[] { "logcat", "-v", "time" };
		}
	}

	/**
	 * Returns null until run() has started the process.
	 */
	public Process GetProcess() {
		DebugLog.LOGD(TAG, "start - GetProcess()");
		DebugLog.LOGD(TAG, "end1 - GetProcess()");
		return m_logcatProcess;
	}

	public void StopLogcatReading() {
		DebugLog.LOGD(TAG, "start - StopLogcatReading()");
		this.isLogcatReading = false;
		DebugLog.LOGD(TAG, "stop - StopLogcatReading()");
	}

	public void run() {
		DebugLog.LOGD(TAG, "start - run()");

		BufferedReader reader = null;
		InputStreamReader isr = null;
		String StrLine = null;
		String StrTimeNowMs = null;
		boolean chkTimeOver = false;

		String StrTimeNow = null;
		// Uses the same fixed-width layout that logcat -v time puts at the head of each line, so
		// the two compare as strings.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
		StrTimeNow = sdf.format(new Date());

		StrTimeNowMs = StrTimeNow;

		try {
			m_logcatProcess = new ProcessBuilder(m_cmd).start();
			isr = new InputStreamReader(m_logcatProcess.getInputStream(), "UTF-8");
			reader = new BufferedReader(isr);
			// This first line is not examined; checking starts with the line read in the loop
			// condition.
			StrLine = reader.readLine();

			while (isLogcatReading && ((StrLine = reader.readLine()) != null)) {
				// 起動時刻より前のログ行は読み飛ばす
				if (!chkTimeOver) {
					try {
						// Zero-padded fields make string order match time order: 01-05
						// 10:00:00.123 against a start of 01-05 10:00:01.000 compares below and is
						// skipped. The first line at or after the start sets chkTimeOver, and
						// later lines are not compared. A line shorter than the stamp is logged
						// and goes on to matching with chkTimeOver still false.
						if (StrLine.substring(0, StrTimeNowMs.length()).compareTo(StrTimeNowMs) < 0) {
							continue;
						}
						chkTimeOver = true;
					} catch (StringIndexOutOfBoundsException e) {
						DebugLog.LOGW(TAG, "StringIndexOutOfBoundsException1", e);
					}
				}

				if (!this.chkEventsLog) {
					synchronized (MgrService.mDeteriorationLock) {
						// 品質劣化が検出されたかチェック
						for (int i = 0; i < m_telDeteriorationStr.size(); i++) {
							if (-1 != StrLine.indexOf((String)m_telDeteriorationStr.get(i))) {
								DebugLog.LOGI(TAG, "LOGGING FOUND Deterioration ---");
								String date = null;
								// MM-dd HH:mm:ss
								date = StrLine.substring(0, 5 + 1 + 8);
								m_telDeteriorationInfoList.add(new TelDeteriorationInfo(date, (String)m_telDeteriorationStr.get(i)));
								DebugLog.LOGI(TAG, "event 音声通話劣化検出 date=" + date);
								break;
							}
						}
					}
				}

				// ログメッセージ開始監視
				for (int i = 0; i < m_startTriggerInfoList.size(); i++) {
					TriggerInfo triggerInfo = (TriggerInfo) m_startTriggerInfoList.get(i);
					// String.matches needs the pattern to cover the whole line; the first matching
					// trigger wins and sends its app.
					if (StrLine.matches(triggerInfo.text)) {
						DebugLog.LOGI(TAG, "LOGGING START ---");
						Intent broadcastIntent = new Intent("jp.co.lanretix.checker_android.MgrService.action_data_start");
						broadcastIntent.putExtra("app", triggerInfo.app);
						mContext.sendBroadcast(broadcastIntent);
						break;
					}
				}

				// ログメッセージ終了監視
				for (int i = 0; i < m_endTriggerInfoList.size(); i++) {
					TriggerInfo triggerInfo = (TriggerInfo) m_endTriggerInfoList.get(i);
					// End triggers must also match the current log type, and their broadcast adds
					// isfail to app.
					if ((triggerInfo.type == mLogType) && StrLine.matches(triggerInfo.text)) {
						DebugLog.LOGI(TAG, "LOGGING END ---");
						Intent broadcastIntent = new Intent("jp.co.lanretix.checker_android.MgrService.action_data_end");
						broadcastIntent.putExtra("app", triggerInfo.app);
						broadcastIntent.putExtra("isfail", triggerInfo.isfail);
						mContext.sendBroadcast(broadcastIntent);
						break;
					}
				}
			}
		} catch (IOException e) {
			DebugLog.LOGE(TAG, "IOException ログ監視", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					DebugLog.LOGW(TAG, e.getMessage(), e);
				}
			}

			// Stops the logcat child whether the loop ended by the flag, end of stream or an
			// IOException.
			if (m_logcatProcess != null) {
				m_logcatProcess.destroy();
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					DebugLog.LOGW(TAG, e.getMessage(), e);
				}
			}
		}

		DebugLog.LOGD(TAG, "end1 - run()");
	}

	public void setType(int type) {
		DebugLog.LOGD(TAG, "start - setType(int)");
		DebugLog.LOGD(TAG, "end1 - setType(int)");
		this.mLogType = type;
	}

}
