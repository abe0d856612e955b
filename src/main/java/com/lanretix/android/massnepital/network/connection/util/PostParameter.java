/*
 * Builds the list of name/value pairs that describes the phone, the selected access point maker,
 * the app and the current line type, so they can be sent to a server. create reads the
 * SharedPreferences from Stored.get once and passes that same instance to each helper. Each helper
 * returns its own small list, and these are appended in a fixed order: phone, maker, app, line,
 * launch source, then session. Missing stored values are replaced with fixed defaults instead of
 * being dropped, so every key except the session id is present in each result. The finished list
 * is written to the debug log before it is returned.
 */
package com.lanretix.android.massnepital.network.connection.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanretix.android.massnepital.network.data.Stored;
import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.BaseActivity;
import com.lanretix.android.nepital.network.data.EyecurationSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * 送信情報とパラメータ作成
 *
 */
public class PostParameter {
	/**
	 * Parameter names used as the keys of the pairs; the launch_from key is written inline in
	 * getLaunchFrom rather than declared here.
	 */
	private static final String LOCALE = "locale";
	private static final String TYPE = "type";
	private static final String MODEL = "model";
	private static final String OS_VERSION = "os_version";

	private static final String AP_MAKER_NAME = "ap_maker_name";
	private static final String LAUNCH_TIMES = "launch_times";
	private static final String APP_NAME = "app_name";
	private static final String APP_VERSION = "app_version";
	private static final String DIAGNOSIS_TIME = "diagnosis_time";

	private static final String CURRENT_TIME = "current_time";
	private static final String EYECURATION_SESSION_ID = "eyecuration_session_id";
	private static final String ERROR_CODE = "error_code";
	private static final String IP_ADDRESS = "ip_address";
	private static final String LINE = "line";
	private static final String LOCAL_IP_ADDRESS = "local_ip_address";
	private static final String DIAGNOSIS_RESULT = "diagnosis_result";
	
	private final static String TAG = PostParameter.class.getSimpleName();

	/**
	 * 送信パラメータ作成
	 *
	 * @param context コンテキスト
	 * @param line 回線種別
	 * @return ArrayList<BasicNameValuePair> 送信する為の各パラメータ
	 */
	public static ArrayList<BasicNameValuePair> create(Context context, String line) {
		SharedPreferences stored = Stored.get(context);
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.addAll(getPhoneInfo(context, stored));
		list.addAll(getMakerInfo(stored));
		list.addAll(getAppInfo(context, stored));
		list.addAll(getEnvironmentInfo(line));
		list.addAll(getLaunchFrom(stored));
		list.addAll(getEtcInfo(context));

		// The logged text holds every value, including both IP addresses and the session id.
		LogUtil.d(TAG, "SendParam:" + list);

		return list;
	}

	/**
	 * Adds the app's package name and version from PackageManager, then three values kept in
	 * preferences: launch count, diagnosis start time and the screen transition history.
	 */
	private static ArrayList<BasicNameValuePair> getAppInfo(Context context, SharedPreferences stored) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		String appName = "null";
		String appVersion = "null";
		int permCount = 1;

		try {
			// Flag 0 requests no extra package data, since only packageName and versionName are
			// read; if the lookup fails, both stay as the four-letter text "null".
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appName = packageInfo.packageName;
			appVersion = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			// 取得できない場合は "null" のまま送信する
		}

		list.add(new BasicNameValuePair(APP_NAME, appName));
		list.add(new BasicNameValuePair(APP_VERSION, appVersion));

		// アプリ起動回数取得
		permCount = stored.getInt("PermCountStarted", 1);
		list.add(new BasicNameValuePair(LAUNCH_TIMES, String.valueOf(permCount)));

		// 診断開始時間
		long diagnosisTime = stored.getLong("DisplayErrorDate", System.currentTimeMillis());
		list.add(new BasicNameValuePair(DIAGNOSIS_TIME, String.valueOf(diagnosisTime)));

		// 診断結果履歴
		String history = stored.getString("ScreenTransitionHistory", "Z0");
		list.add(new BasicNameValuePair(DIAGNOSIS_RESULT, history));

		return list;
	}

	private static ArrayList<BasicNameValuePair> getEnvironmentInfo(String line) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		// A null line type is sent as the text "null" so that the key is still present.
		if (line == null) { line = "null"; }

		// 回線種別
		list.add(new BasicNameValuePair(LINE, line));

		return list;
	}

	private static Collection<? extends BasicNameValuePair> getEtcInfo(Context context) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		// eyecurationセッションID
		String sessionId = new EyecurationSession(context).getId();
		// When no id exists the key is left out entirely, unlike the other fields, which fall back
		// to a default.
		if (sessionId != null) {
			list.add(new BasicNameValuePair(EYECURATION_SESSION_ID, sessionId));
		}

		return list;
	}

	private static ArrayList<BasicNameValuePair> getLaunchFrom(SharedPreferences stored) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		// Reads a static field shared with BaseActivity; if it was never set, "unknown" is sent.
		String from = BaseActivity.launchFrom != null ? BaseActivity.launchFrom : "unknown";
		list.add(new BasicNameValuePair("launch_from", from));

		return list;
	}

	private static ArrayList<BasicNameValuePair> getMakerInfo(SharedPreferences stored) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		String maker = "null";
		String errorCode = "null";

		// AP情報取得
		maker = stored.getString("selected_maker", "null");
		errorCode = stored.getString("DisplayErrorCode", "null");

		// 選択機種名
		list.add(new BasicNameValuePair(AP_MAKER_NAME, maker));

		// エラーコード
		list.add(new BasicNameValuePair(ERROR_CODE, errorCode));

		return list;
	}

	private static ArrayList<BasicNameValuePair> getPhoneInfo(Context context, SharedPreferences stored) {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		// 言語
		list.add(new BasicNameValuePair(LOCALE, Locale.getDefault().getLanguage()));
		// 端末種別
		list.add(new BasicNameValuePair(TYPE, SmartphoneUtil.getProduct()));
		// 端末モデル
		list.add(new BasicNameValuePair(MODEL, SmartphoneUtil.getModel()));
		// OSバージョン
		list.add(new BasicNameValuePair(OS_VERSION, android.os.Build.VERSION.RELEASE));

		// 現在時刻
		String currentTime = String.valueOf(System.currentTimeMillis());
		list.add(new BasicNameValuePair(CURRENT_TIME, currentTime));

		// モバイルWANのIPアドレス
		String ipAddress = InternetUtil.getSmartphone3GIpAddress();
		if (ipAddress == null || ipAddress.equals("")) {
			ipAddress = "0.0.0.0";
		}
		list.add(new BasicNameValuePair(IP_ADDRESS, ipAddress));

		// スマートフォンのLAN側IPアドレス
		int intIp = stored.getInt("SmartphoneIpAddress", 0);
		String smartphoneIp = WifiUtil.intToStrIpAddress(intIp);
		list.add(new BasicNameValuePair(LOCAL_IP_ADDRESS, smartphoneIp));

		return list;
	}

}
