/*
 * Checks single values before they go into a log record and returns true only when a value fits
 * its field. Strings are checked by length. Numbers are checked by an inclusive min/max range,
 * then by the character length of their default decimal text. BSSID, IP and time strings are
 * checked part by part. The DIGIT_ widths and RANGE_ min/max pairs declared here match the digit,
 * min and max parameters of these checks. Every method is static, keeps no state, and writes a
 * DebugLog trace before each return.
 */
package jp.co.lanretix.checker_android.log;

import jp.co.lanretix.checker_android.debug.DebugLog;

public class CMLogFormatCheck {

	private static final String TAG = "CMLogFormatCheck";

	/********************************
     * Length
     ********************************/
	/** SSID文字列フォーマット桁数 */
	public static final int DIGIT_SSID = 100;
	/** BSSID文字列フォーマット桁数 */
	public static final int DIGIT_BSSID = 17;
	/** IP文字列フォーマット桁数 */
	public static final int DIGIT_IP = 15;

	/** LinkSpeed フォーマット桁数 */
	public static final int DIGIT_LINKSPEED = 4;

	/** WifiRSSI フォーマット桁数 */
	public static final int DIGIT_WIFI_RSSI = 4;
	/** Wifi Reason フォーマット桁数 */
	public static final int DIGIT_WIFI_REASON = 1;

	/** Wifi認証ステータス(WifiCommState)フォーマット桁数 **/
	public static final int DIGIT_WIFICOMSTATE = 1;;

	/** Date型フォーマット桁数 */
	public static final int DIGIT_DATE = 15;
	/** 緯度(Latitude)/経度(longitude)の桁数 */
	public static final int DIGIT_LONLAT = 10;

	/** 通信システムの桁数 */
	public static final int DIGIT_COMMSYSTEM = 1;
	/** データサイズ 桁数 */
	public static final int DIGIT_DATASIZE = 6;
	/** 合計データサイズの桁数 */
	public static final int DIGIT_TOTALDATASIZE = 6;
	/** スループット値の桁数 */
	public static final int DIGIT_TP = 8;

	/** 受信レベルの桁数 */
	public static final int DIGIT_RSSI = 5;
	/** SNRの桁数 */
	public static final int DIGIT_SNR = 4;
	/** RSRPの桁数 */
	public static final int DIGIT_RSRP = 4;
	/** RSRQの桁数 */
	public static final int DIGIT_RSRQ = 4;
	/** Ec/Ioの桁数 */
	public static final int DIGIT_ECIO = 5;

	/** 電波通信状態(WCDMA)の桁数 */
	public static final int DIGIT_COMSTATE = 1;
	/** ネットワーク種別の桁数 */
	public static final int DIGIT_NETWORKTYPE = 1;
	/** ネットワーク種別((MAR連動時))の桁数 */
	public static final int DIGIT_NETWORKSYSTEM = 20;
	/** 基地局PNの桁数 */
	public static final int DIGIT_BSNID = 5;
	/** 周波数の桁数 */
	public static final int DIGIT_FREQ = 5;
	/** ログIDの桁数 */
	public static final int DIGIT_LOG_ID = 2;

	/** ログ外機種の機種名の桁数 */
	public static final int DIGIT_MODEL = 20;

	/** 更新番号の桁数 */
	public static final int DIGIT_SN = 2;

	/** 補完フラグの桁数 */
	public static final int DIGIT_LOCATIONMODE = 7;

	/** GPSアンテナの捕捉数の桁数 */
	public static final int DIGIT_SATELLITECOUNT = 2;

	/** Wifiスキャン時の時刻(秒) */
	public static final int DIGIT_WIFI_TIME_S = 3;

	/** Wifiスキャン時の時刻(ミリ秒) */
	public static final int DIGIT_WIFI_TIME_MS = 1;

	/** カタログバージョン、フォーマットバージョンの桁数 */
	public static final int DIGIT_CATAROGUE_FILEVERSION = 23;

	/** 回線切替の理由の桁数 */
	public static final int DIGIT_NETWORKDETERIORATION = 1;

	/********************************
     * 範囲
     ********************************/
	/** ログIDの最小値 */
	public static final int RANGE_LOG_ID_MIN = 0;
	/** ログIDの最大値 */
	public static final int RANGE_LOG_ID_MAX = 99;

	/** STをカウントする最小値 */
	public static final int RANGE_SN_MIN = 1;
	/** STをカウントする最大値 */
	public static final int RANGE_SN_MAX = 99;

	/** 緯度/経度の最小値 */
	public static final double RANGE_LONLAT_MIN = 0;
	/** 緯度/経度の最大値 */
	public static final double RANGE_LONLAT_MAX = 999.999999;

	/** 通信システムの最小値 */
	public static final int RANGE_COMMSYSTEM_MIN = 0;
	/** 通信システムの最大値 */
	public static final int RANGE_COMMSYSTEM_MAX = 9;
	/** ネットワーク種別の最小値 */
	public static final int RANGE_NETWORKTYPE_MIN = 0;
	/** ネットワーク種別の最大値 */
	public static final int RANGE_NETWORKTYPE_MAX = 9;
	/** 基地局PNの最小値 */
	public static final int RANGE_BSNID_MIN = 0;
	/** 基地局PNの最大値 */
	public static final int RANGE_BSNID_MAX = 99999;
	/** BSSIDの最小値 */
	public static final int RANGE_BSSID_MIN = 0;
	/** BSSIDの最大値 */
	public static final int RANGE_BSSID_MAX = 255;
	/** IPの最小値 */
	public static final int RANGE_IP_MIN = 0;
	/** IPの最大値 */
	public static final int RANGE_IP_MAX = 999;
	/** データサイズの最小値 */
	public static final long RANGE_DATASIZE_MIN = 0;
	/** データサイズの最大値 */
	public static final long RANGE_DATASIZE_MAX = 999999;
	/** 合計データサイズの最小値 */
	public static final int RANGE_TOTALDATASIZE_MIN = 0;
	/** 合計データサイズの最大値 */
	public static final int RANGE_TOTALDATASIZE_MAX = 999999;
	/** スループット値の最小値 */
	public static final double RANGE_TP_MIN = 0;
	/** スループット値の最大値 */
	public static final double RANGE_TP_MAX = 999999.9;

	/** Wifi認証ステータス(WifiCommState)の最小値 **/
	public static final int RANGE_WIFICOMSTATE_MIN = 0;
	/** Wifi認証ステータス(WifiCommState)の最大値 **/
	public static final int RANGE_WIFICOMSTATE_MAX = 4;

	/** リンクスピードの最小値 */
	public static final int RANGE_LINKSPEED_MIN = 0;
	/** リンクスピードの最大値 */
	public static final int RANGE_LINKSPEED_MAX = 9999;

	/** WifiRSSIの最小値 */
	public static final int RANGE_WIFI_RSSI_MIN = -999;
	/** WifiRSSIの最大値 */
	public static final int RANGE_WIFI_RSSI_MAX = -1;

	/** Wifi Reasonの最小値 */
	public static final int RANGE_WIFI_REASON_MIN = 0;
	/** Wifi Reasonの最大値 */
	public static final int RANGE_WIFI_REASON_MAX = 9;


	/** 受信レベルの最小値 */
	public static final int RANGE_RSSI_MIN = -9999;
	/** 受信レベルの最大値 */
	public static final int RANGE_RSSI_MAX = -1;
	/** SNRの最小値 */
	public static final int RANGE_SNR_MIN = -999;
	/** SNRの最大値 */
	public static final int RANGE_SNR_MAX = -1;
	/** RSRPの最小値 */
	public static final int RANGE_RSRP_MIN = -999;
	/** RSRPの最大値 */
	public static final int RANGE_RSRP_MAX = 0;
	/** RSRQの最小値 */
	public static final int RANGE_RSRQ_MIN = -999;
	/** RSRQの最大値 */
	public static final int RANGE_RSRQ_MAX = 0;
	/** Ec/Ioの最小値 */
	public static final double RANGE_ECIO_MIN = -31.5;
	/** Ec/Ioの最大値 */
	public static final double RANGE_ECIO_MAX = 0;

	/** 周波数の最小値 */
	public static final int RANGE_FREQ_MIN = 0;
	/** 周波数の最大値 */
	public static final int RANGE_FREQ_MAX = 99999;

	/** 電波通信状態(WCDMA)の最小値 */
	public static final int RANGE_COMSTATE_MIN = 0;
	/** 電波通信状態(WCDMA)の最大値 */
	public static final int RANGE_COMSTATE_MAX = 3;

	/** 回線切替の理由の最小値 */
	public static final int RANGE_NETWORKDETERIORATION_MIN = 0;
	/** 回線切替の理由の最大値 */
	public static final int RANGE_NETWORKDETERIORATION_MAX = 1;

	/** GPSアンテナの捕捉数の最小値 */
	public static final int RANGE_SATELLITECOUNT_MIN = 0;
	/** GPSアンテナの捕捉数の最大値 */
	public static final int RANGE_SATELLITECOUNT_MAX = 99;

	/**
	 * Null or empty input returns false; otherwise the string passes only if its length is at most
	 * digit. Example: with DIGIT_SSID 100, a 32-character SSID passes and a 101-character one
	 * fails.
	 */
	public static boolean checkCMLogParams(String params, int digit) {
		DebugLog.LOGD(TAG, "start - checkCMLogParams(String, int)");
		boolean result = false;
		// 空文字noDataの扱い(context)
		if (params == null || params.equals("")) {
			DebugLog.LOGD(TAG, "end1 - checkCMLogParams(String, int)");
		}
		else if (params.length() > digit) {
			DebugLog.LOGD(TAG, "end2 - checkCMLogParams(String, int)");
		}
		else {
			DebugLog.LOGD(TAG, "end3 - checkCMLogParams(String, int)");
			result = true;
		}
		return result;

	}

	/**
	 * The range is checked first, so an out-of-range value fails before its length is measured,
	 * and the length includes the minus sign from Integer.toString. Example: -9999 with
	 * RANGE_RSSI_MIN -9999, RANGE_RSSI_MAX -1 and DIGIT_RSSI 5 passes as "-9999" is five
	 * characters, while -10000 fails the range step.
	 */
	public static boolean checkCMLogParams(int params, int min , int max , int digit) {
		DebugLog.LOGD(TAG, "start - checkCMLogParams(int, int, int, int)");
		boolean result = false;
		if(params < min || params > max){
			DebugLog.LOGD(TAG, "end1 - checkCMLogParam(int, int, int, int)");
		}
		else if (Integer.toString(params).length() > digit) {
			DebugLog.LOGD(TAG, "end2 - checkCMLogParam(int, int, int, int)");
		}
		else {
			DebugLog.LOGD(TAG, "end3 - checkCMLogParam(int, int, int, int)");
			result = true;
		}
		return result;
	}

	/**
	 * This checks length only, with no range, and a minus sign counts. So -99999 needs digit 6
	 * while 99999 needs 5, and 0 is one character.
	 */
	public static boolean checkCMLogParams(long params, int digit) {
		DebugLog.LOGD(TAG, "start - checkCMLogParams(long, int)");
		boolean result = false;
		if (Long.toString(params).length() > digit) {
			DebugLog.LOGD(TAG, "end1 - checkCMLogParams(long, int)");
		}
		else {
			DebugLog.LOGD(TAG, "end2 - checkCMLogParams(long, int)");
			result = true;
		}
		return result;
	}

	/**
	 * Same two steps as the int version, with long bounds. Example: 999999 within
	 * RANGE_DATASIZE_MIN 0 and RANGE_DATASIZE_MAX 999999 and with DIGIT_DATASIZE 6 passes; 1000000
	 * is rejected by the range step.
	 */
	public static boolean checkCMLogParams(long params,long min , long max , int digit) {
		DebugLog.LOGD(TAG, "start - checkCMLogParams(long, long, long, int)");
		boolean result = false;
		if(params < min || params > max){
			DebugLog.LOGD(TAG, "end1 - checkCMLogParams(long, long, long, int)");
		}
		else if (Long.toString(params).length() > digit) {
			DebugLog.LOGD(TAG, "end2 - checkCMLogParams(long, long, long, int)");
		}
		else {
			DebugLog.LOGD(TAG, "end3 - checkCMLogParams(long, long, long, int)");
			result = true;
		}
		return result;
	}

	/**
	 * The length comes from Double.toString, whose plain form always has a digit after the point:
	 * 0 becomes "0.0" (3 characters) and 999999.9 becomes "999999.9" (8, exactly DIGIT_TP). Ec/Io
	 * -31.5 with DIGIT_ECIO 5 gives "-31.5" and passes. Magnitudes of ten million or more, or
	 * under 0.001, print in E notation such as "1.0E7", which changes the count.
	 */
	public static boolean checkCMLogParams(double params, double min , double max , int digit) {
		DebugLog.LOGD(TAG, "start - checkCMLogParams(double, double, double, int)");
		boolean result = false;
		if(params < min || params > max){
			DebugLog.LOGD(TAG, "end1 - checkCMLogParams(double, double, double, int)");
		}
		else if (Double.toString(params).length() > digit) {
			DebugLog.LOGD(TAG, "end2 - checkCMLogParams(double, double, double, int)");
		}
		else {
			DebugLog.LOGD(TAG, "end3 - checkCMLogParams(double, double, double, int)");
			result = true;
		}
		return result;
	}

	/**
	 * Null or empty input fails. Each colon-separated group is parsed in base 16 and must lie
	 * within MinParams..MaxParams, and only then is the whole length compared with digit. Example:
	 * "aa:bb:cc:dd:ee:ff" gives groups 170 to 255, all within 0..255, and its 17 characters equal
	 * DIGIT_BSSID, so it passes.
	 */
	public static boolean checkCMLogParamsByBSSID(String params, int MinParams, int MaxParams, int digit) {
		DebugLog.LOGD(TAG, "start - checkCMLogParamsByBSSID(String, int, int, int)");
		boolean result = false;
		if (params == null || params.equals("")) {
			/* イレギュラー処理 */
			DebugLog.LOGD(TAG, "end1 - checkCMLogParamsByBSSID(String, int, int, int)");
			return result;
		}
		String[] s = params.split(":");
		int[] bssidInt = new int[s.length];
		int i = 0;
		for (String st : s){
			try {
				// An empty group, as in "aa::bb", or a non-hex character throws
				// NumberFormatException here, and the method returns false.
				bssidInt[i] = Integer.parseInt(st, 16);
			} catch (NumberFormatException e) {
				DebugLog.LOGE(TAG, "NumberFormatException1", e);
				DebugLog.LOGD(TAG, "end2 - checkCMLogParamsByBSSID(String, int, int, int)");
				return result;
			}
			if(bssidInt[i] < MinParams || bssidInt[i] > MaxParams){
				DebugLog.LOGD(TAG, "end3 - checkCMLogParamsByBSSID(String, int, int, int)");
				return result;
			}
			i++;
		}
		// This is reached only after every group has parsed and passed the range check, so a bad
		// group fails first whatever the string's length.
		if (params.length() > digit) {
			DebugLog.LOGD(TAG, "end4 - checkCMLogParamsByBSSID(String, int, int, int)");
		}
		else {
			DebugLog.LOGD(TAG, "end5 - checkCMLogParamsByBSSID(String, int, int, int)");
			result = true;
		}
		return result;
	}

	public static boolean checkCMLogParamsByIP(String params, int MinParams, int MaxParams, int digit) {
		DebugLog.LOGD(TAG, "start - checkCMLogParamsByIP(String, int, int, int)");
		boolean result = false;
		if (params == null || params.equals("")) {
			/* イレギュラー処理 */
			DebugLog.LOGD(TAG, "end1 - checkCMLogParamsByIP(String, int, int, int)");
			return result;
		}
		// split takes a regular expression, so the dot must be escaped; an unescaped "." would
		// match every character and leave no groups.
		String[] s = params.split("\\.");
		int[] IPInt = new int[s.length];
		int i = 0;
		for (String st : s){

			try {
				// Integer.valueOf parses in base 10; an empty group or a letter throws, which ends
				// the check with false.
				IPInt[i] = Integer.valueOf(st);
			} catch (NumberFormatException e) {
				DebugLog.LOGE(TAG, "NumberFormatException1", e);
				DebugLog.LOGD(TAG, "end2 - checkCMLogParamsByIP(String, int, int, int)");
				return result;
			}
			if(IPInt[i] < MinParams || IPInt[i] > MaxParams){
				DebugLog.LOGD(TAG, "end3 - checkCMLogParamsByIP(String, int, int, int)");
				return result;
			}
			i++;
		}
		if (params.length() > digit) {
			DebugLog.LOGD(TAG, "end4 - checkCMLogParamsByIP(String, int, int, int)");
		}
		else {
			DebugLog.LOGD(TAG, "end5 - checkCMLogParamsByIP(String, int, int, int)");
			result = true;
		}
		return result;
	}

	/**
	 * The length must equal digit exactly, whereas checkCMLogParams(String, int) also accepts
	 * shorter text. Example: with DIGIT_DATE 15, a 15-character string passes and strings of 14 or
	 * 16 characters fail.
	 */
	public static boolean checkCMLogParamsByMin(String params, int digit) {
		DebugLog.LOGD(TAG, "start - checkCMLogParamsByMin(String, int)");
		boolean result = false;
		// 空文字noDataの扱い(context)
		if (params == null || params.equals("")) {
			DebugLog.LOGD(TAG, "end1 - checkCMLogParamsByMin(String, int)");
		}
		else if (params.length() != digit) {
			DebugLog.LOGD(TAG, "end2 - checkCMLogParamsByMin(String, int)");
		}
		else {
			DebugLog.LOGD(TAG, "end3 - checkCMLogParamsByMin(String, int)");
			result = true;
		}
		return result;
	}

	/**
	 * The first dot-separated part may have at most digitInt characters and each later part at
	 * most digitDec. Only lengths are compared, so the characters need not be digits. Example with
	 * DIGIT_WIFI_TIME_S 3 and DIGIT_WIFI_TIME_MS 1: "123.4" and "12" pass, "1234.5" fails on its
	 * first part and "12.34" on its second.
	 */
	public static boolean checkCMLogParamsByTimeSSSM(String params, int digitInt, int digitDec) {
		DebugLog.LOGD(TAG, "start - checkCMLogParamsByTimeSSSM(String, int, int)");
		boolean result = false;
		// 空文字noDataの扱い(context)
		if (params == null || params.equals("")) {
			DebugLog.LOGD(TAG, "end1 - checkCMLogParamsByTimeSSSM(String, int, int)");
			return result;
		}
		String[] s = params.split("\\.");
		int i = 0;
		for (String st : s){
			// i counts parts, so only index 0 is held to digitInt; a third part after a second dot
			// is held to digitDec too.
			if(i == 0){
				if(st.length() > digitInt) {
					DebugLog.LOGD(TAG, "end2 - checkCMLogParamsByTimeSSSM(String, int, int)");
					return result;
				}
			}else{
				if(st.length() > digitDec) {
					DebugLog.LOGD(TAG, "end3 - checkCMLogParamsByTimeSSSM(String, int, int)");
					return result;
				}
			}
			i++;
		}
		DebugLog.LOGD(TAG, "end4 - checkCMLogParamsByTimeSSSM(String, int, int)");
		result = true;

		return result;
	}
}
