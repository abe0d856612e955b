/*
 * Wraps Android system-service lookups (alarm, telephony, connectivity, activity, Wi-Fi and
 * location) in static helpers that check each manager for null before using it. When a manager or
 * a needed value is missing, most helpers send one broadcast through stopService and return a
 * fallback such as -1, false, null or an empty string, so callers must check results rather than
 * expect an exception. getCommSystem ties several helpers together. It asks isNetowrkRoming first,
 * then ConnectivityManager, then maps the telephony radio type through transNetworkType, which
 * reads optional constants by reflection via getTeleMgrFieldValue. The only mutable shared state
 * is the static roaming flag, and only its own getter and setter touch it.
 */
package jp.co.lanretix.checker_android.system;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import jp.co.lanretix.checker_android.debug.DebugLog;
import jp.co.lanretix.checker_android.service.MgrService;

/*!
 * @file SystemServices.java
 *
 * @brief システムサービスの呼び出しをまとめたクラス
 *
 * TelephonyManager， LocationManager などのシステムサービスの呼び出しと nullリターン対処をまとめたクラス．
 */
public class SystemServices {
	/**
	 * Tag passed to every DebugLog call in this class, including the calls in the nested
	 * GpsSatellite getters.
	 */
	static final String TAG = SystemServices.class.getSimpleName();

	/**
	 * LTE対応と判定するIMSIの先頭
	 */
	private final static String[] KDDI_IMSI_VER3_LIST = { "44050" };
	
	/**
	 * テレフォニーマネージャ入手時のnullリターン対処
	 */
	private static void stopService(Context context){
		// Only sends the null-detected broadcast action. Callers carry on after it returns and
		// hand back their own default value.
		DebugLog.LOGD(TAG, "start - stopService(Context, )");
		// The action string is the whole message and no extras are attached, so the broadcast does
		// not say which manager or value was missing.
		Intent intent = new Intent("jp.co.lanretix.checker_android.MgrService.action_detected_null");
		context.sendBroadcast(intent);
		DebugLog.LOGD(TAG, "end1 - stopService(Context, )");
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// アラームマネージャ関係  
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * AlarmManager　のnullリターン対処
	 */
	public static void setAlarm(Context context, int type, long triggerAtTime, PendingIntent pendingIntent){
		DebugLog.LOGD(TAG, "start - setAlarm(int, long, PendingIntent)");
		// The manager is looked up again on every call rather than cached, so each call rechecks
		// for null.
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if(alarmManager == null){
			// With no AlarmManager, no alarm is set and the caller is not told, apart from the
			// broadcast.
			stopService(context);
		}else{
			// type picks the clock and wake behaviour, and triggerAtTime must be given in that
			// clock's time base; on API 19 and later the platform may defer set() alarms to batch
			// them.
			alarmManager.set(type, triggerAtTime, pendingIntent);
			DebugLog.LOGD(TAG, "end1 - setAlarm(int)");
		}
	}
	/**
	 * 引数に指定されたPendingIntentのAlarmを解除する
	 * 
	 * @param context
	 * @param pendingIntent
	 */
	public static void cancelAlarm(Context context, PendingIntent pendingIntent){
		DebugLog.LOGD(TAG, "start - canselAlarm(PendintIntent)");
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		if(alarmManager == null){
			stopService(context);
			DebugLog.LOGD(TAG, "end1 - canselAlarm(PendintIntent)");

		}else{
			// Cancels any alarm whose intent matches pendingIntent under Intent.filterEquals; with
			// no match nothing happens.
			alarmManager.cancel(pendingIntent);
			DebugLog.LOGD(TAG, "end2 - canselAlarm(PendintIntent)");
		}
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	// 電話マネージャ関係 
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * TelephonyManagerのnullリターン対処　+　SubscriberIDのnullリターン対処
	 */
	public static String getSubscriberId(Context context, boolean isStopService){
		DebugLog.LOGD(TAG, "start - getSubscriberId(Context, boolean)");
		// ret stays null on all three failure paths, so null is the single failure signal the
		// caller sees.
		String ret = null;
		TelephonyManager teleManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		if(teleManager == null){
			// isStopService lets a caller probe without a broadcast; checkLTE passes false, so a
			// missing SIM or ID produces no broadcast from that path.
			if(isStopService == true){
				stopService(context);
			}
			DebugLog.LOGD(TAG, "end1 - getSubscriberId(Context, boolean)");

		}else {   
			// Any SIM state other than READY, including ABSENT and UNKNOWN, is treated as a
			// failure.
			if(teleManager.getSimState() != TelephonyManager.SIM_STATE_READY){  //SIMカードが使用可能でない場合
				if(isStopService == true){
					stopService(context);
				}
				DebugLog.LOGD(TAG, "end2 - getSubscriberId(Context, boolean)");
			}else{
				// nullが返ってくる場合があるのでチェックする
				ret = teleManager.getSubscriberId();                                                                                                                                                
				if(ret == null ){
					if(isStopService == true){
						stopService(context);
					}
					DebugLog.LOGD(TAG, "end3 - getSubscriberId(Context, boolean)");
					ret = null;
				}else{
					DebugLog.LOGD(TAG, "end4 - getSubscriberId(Context, boolean)");
				}
			}
		}
		return ret;
	}
	/**
	 * TelephonyManagerのnullリターン対処　+　DeviceIDのnullリターン対処
	 */
	public static String getDeviceId(Context context){
		DebugLog.LOGD(TAG, "start - getDeviceId(Context)");
		// Unlike getSubscriberId, failures here return an empty string rather than null, and both
		// failure paths always broadcast.
		String ret = null;
		TelephonyManager teleManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		if(teleManager == null){
			stopService(context);
			DebugLog.LOGD(TAG, "end1 - getDeviceId(Context)");
			ret = "";
		}else {   
			// nullが返ってくる場合があるのでチェックする
			ret = teleManager.getDeviceId();                                                                                                                                                
			if(ret == null ){
				stopService(context);
				DebugLog.LOGD(TAG, "end2 - getDeviceId(Context)");
				ret = "";
			}else{
				DebugLog.LOGD(TAG, "end3 - getDeviceId(Context)");
			}
		}
		return ret;
	}

	/**
	 * TelephonyManagerのフィールドの名前を指定してその値を返す
	 */
	public static int getTeleMgrFieldValue(Context context, String fieldName){
		DebugLog.LOGD(TAG, "start - getTeleMgrFieldValue(Context, String)");
		// -1 is the not-found value that transNetworkType relies on; a field whose real value is
		// -1 cannot be told apart from a missing one.
		int ret = -1;
		if(context == null || fieldName == null || fieldName.equals("")){
			// Bad arguments throw, whereas a missing manager or field only returns -1.
			throw new IllegalArgumentException("bad argument");
		}

		TelephonyManager teleManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(teleManager == null){
			DebugLog.LOGD(TAG, "end1 - getTeleMgrFieldValue(Context, String)");
			return ret;
		}
		
		Field field;
		try {
			TelephonyManager obj = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> cls = obj.getClass();
			// getField finds only public fields, inherited ones included. For a static constant,
			// getInt ignores the instance passed to it.
			field = cls.getField(fieldName);
		} catch (NoSuchFieldException e) {
			DebugLog.LOGE(TAG, "NoSuchFieldException1", e);
			DebugLog.LOGD(TAG, "end2 - getTeleMgrFieldValue(Context, String)");
			return ret;
		}
		
		try {
			// getInt widens byte, short and char fields to int; any other field type throws
			// IllegalArgumentException, which is caught below and returns -1.
			ret = field.getInt(teleManager);
		} catch (IllegalArgumentException e) {
			DebugLog.LOGE(TAG, "IllegalArgumentException2", e);
			ret = -1;
		} catch (IllegalAccessException e) {
			DebugLog.LOGE(TAG, "IllegalAccessException3", e);
			ret = -1;
		}
		
		DebugLog.LOGD(TAG, "end3 - getTeleMgrFieldValue(Context, String)");
		return ret;
	}

	/**
	 * 端末が使っている通信規格を判定する
	 * 
	 * @param c		context
	 * @param isWifi	Wi-Fi On Off
	 * 
	 * @return 規格ID（フィーチャーフォンの場合のID）
	 * 
	 * @li 0 3G
	 * @li 1 2G
	 * @li 2 Wi-Fi
	 * @li 3 WiMAX
	 * @li 4 LTE
	 * @li 9 その他
	 * @li -1 Check! NG or Unknow
	 */
	public static int getCommSystem(Context c, int isWifi) {
		DebugLog.LOGD(TAG, "start - getCommSystem(Context, int)");
		// Example: roaming abroad with connected Wi-Fi active gives 2, while a domestic call with
		// isWifi 1 gives 0 without touching ConnectivityManager.
		int ret = -1;
		// A real network check runs only when roaming, or when isWifi is neither 0 nor 1. A
		// domestic call with isWifi 0 or 1 returns 0 at once, whatever the active network is.
		if(isNetowrkRoming(c) || (isWifi != 1 && isWifi != 0)){

			ConnectivityManager connMgr =(ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Assumes CONNECTIVITY_SERVICE is present. Unlike the other lookups, there is no null
			// check or broadcast here.
			NetworkInfo active = connMgr.getActiveNetworkInfo();
			// With no active network, for example in airplane mode, ret stays at -1.
			if(active == null){
				DebugLog.LOGI(TAG,"NetworkInfo null");
				DebugLog.LOGD(TAG, "end2 - getCommSystem(Context, int)");
			}else{
				DebugLog.LOGI(TAG,"NetworkInfo getType = "+active.getType());
				if(active.getType() == ConnectivityManager.TYPE_MOBILE){
					if(active.isConnected()){
						//モバイル通信の規格確認
						TelephonyManager teleManager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
						// Only a connected mobile network reaches the radio-type mapping.
						// Connected Wi-Fi gives 2, connected WiMAX gives 3, and any other state or
						// type gives -1.
						ret = transNetworkType(c,teleManager.getNetworkType());
					} else {
						ret = -1;
					}
				}else if(ConnectivityManager.TYPE_WIFI == active.getType()){
					if(active.isConnected()){
						ret = 2;
					} else {
						ret = -1;
					}
				}else if(ConnectivityManager.TYPE_WIMAX == active.getType()){
					//WiMAX 接続
					if(active.isConnected()){
						ret = 3;
					} else {
						ret = -1;
					}
				}else{
					ret = -1;
				}
				DebugLog.LOGD(TAG, "end3 - getCommSystem(Context, int)");
			}

		}else {
			DebugLog.LOGD(TAG, "end1 - getCommSystem(Context, int)");
			ret = 0;

		}
		return ret;
	}
	/**
	 * TelephonyManager.getNetworkType()から返却された値を
	 * 通信規格判定に変換
	 * 
	 * @param c			Context
	 * @param ntType	TelephonyManager.NETWORK_TYPE
	 * 
	 * @return 規格ID
	 */
	private static int transNetworkType(Context c,int ntType) {
		DebugLog.LOGD(TAG, "start - transNetwork(int)");
		// The starting 1 is always overwritten, because every branch of the switch assigns ret.
		int ret = 1;
		switch(ntType){
		// Fixed mapping: EVDO rev 0 and rev A give 1, and 1xRTT gives 0.
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			ret = 1;
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			ret = 0;
			break;
		default:
			// These constants are looked up by reflection. A missing one comes back as -1 and so
			// matches no real ntType. For example, with no NETWORK_TYPE_LTE field, an LTE ntType
			// falls through to 9.
			int evdobNtType = getTeleMgrFieldValue(c, "NETWORK_TYPE_EVDO_B");
			// Each pass through the default branch does three reflection lookups, and each lookup
			// fetches TelephonyManager again.
			int ehrpdNtType = getTeleMgrFieldValue(c, "NETWORK_TYPE_EHRPD");
			int lteNtType = getTeleMgrFieldValue(c, "NETWORK_TYPE_LTE");
			// EVDO rev B and eHRPD share result 1 with the EVDO types above, so only the LTE
			// constant produces 4.
			if(evdobNtType == ntType || ehrpdNtType == ntType){
				ret = 1;
			}else if(lteNtType == ntType){
				ret = 4;
			}else{
				ret = 9;
				DebugLog.LOGI(TAG,"NETWORK_TYPE = "+ntType);
			}
			break;
		}
		DebugLog.LOGI(TAG, "transNetwork(int) ret : "+Integer.toString(ret));
		DebugLog.LOGD(TAG, "end1 - transNetwork(int)");
		return ret;

	}
	/**
	 * networkRoamingValue取得
	 */
	public static boolean getNetworkRoamingValue(){
		DebugLog.LOGD(TAG, "start - getNetworkRoamingValue()");
		// Returns the flag as last set; isNetowrkRoming works out roaming on its own and neither
		// reads nor updates it.
		DebugLog.LOGI(TAG, "(debug) getNetworkRoamingValue() = " + mNetworkRoamingValue);
		DebugLog.LOGD(TAG, "end1 - getNetworkRoamingValue()");
		return mNetworkRoamingValue;
	}
	/**
	 * networkRoamingValue設定
	 */
	public static void setNetworkRoamingValue(boolean mNetworkRoamingValue) {
		DebugLog.LOGD(TAG, "start - setNetworkRoamingValue(boolean)");
		// The parameter has the same name as the field, hence the class-qualified assignment.
		SystemServices.mNetworkRoamingValue = mNetworkRoamingValue;
		DebugLog.LOGI(TAG, "set network roaming to " + SystemServices.mNetworkRoamingValue);
		DebugLog.LOGD(TAG, "end1 - setNetworkRoamingValue(boolean)");
	}
	/**
	 * Static and shared by every caller in the process. It starts false until something sets it.
	 */
	private static boolean mNetworkRoamingValue = false;

	/**
	 * 
	 * TelephonyManagerに電話状態を監視するリスナーを登録する。
	 * 
	 */
	public static void registerPhoneStateListener(Context context, PhoneStateListener listener, int eventType){
		DebugLog.LOGD(TAG, "start - registerPhoneStateListener(PhoneStateListener, int)");
		TelephonyManager teleManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		if(teleManager == null){
			stopService(context);
			DebugLog.LOGD(TAG, "end1 - registerPhoneStateListener(PhoneStateListener, int)");
		}else {
			// Passing PhoneStateListener.LISTEN_NONE as eventType stops the listener, so this one
			// helper serves for both registering and unregistering.
			teleManager.listen(listener, eventType);
			DebugLog.LOGD(TAG, "end2 - registerPhoneStateListener(PhoneStateListener, int)");
		}
	}
	/**
	 * 
	 * TelephonyManager入手後、ネットワークオペレータのMCCから国外ローミング中かを判定する。
	 * 取得できない場合はローミング中とみなす。
	 * 
	 */
	public static boolean isNetowrkRoming(Context context){
		DebugLog.LOGD(TAG, "start - isNetworkRoming(Context)");
		// mcc stays empty when operator is null or too short, and an empty mcc fails both
		// comparisons below, so an unknown operator counts as roaming.
		String mcc = "";
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tManager == null){
			DebugLog.LOGW(TAG,"TelephonyManager is null.");
			DebugLog.LOGD(TAG, "end2 - isNetworkRoaming(Context)");
			return true;			
		}
		// The operator comes from the network the phone is registered on, not from the SIM, so a
		// domestic SIM used abroad yields a foreign MCC.
		String operator = tManager.getNetworkOperator();
		//MCC + MNCで構成される。国が違う場合、値が変わる。
		if(operator == null){
			DebugLog.LOGW(TAG,"MCC is null");	
		}else{
			// A string of exactly 3 characters also leaves mcc empty and so counts as roaming.
			if(operator.length() > 3){
				// The operator string is MCC+MNC, and the MCC is its first 3 digits. For example,
				// "44050" gives "440".
				mcc = operator.substring(0,3);
			}else{
				DebugLog.LOGW(TAG,"NetworkOperator is "+operator);	
			}
		}
		DebugLog.LOGI(TAG,"MCC = "+mcc);
		// Only MCCs "440" and "441" count as not roaming.
		if(!mcc.equals("440") && !mcc.equals("441")){
			DebugLog.LOGD(TAG, "end3 - isNetworkRoaming(Context)");
			return true;
		}

		DebugLog.LOGD(TAG, "end3 - isNetworkRoaming(Context)");
		return false;
	}
	/**
	 * 対象外の機種でないか確認
	 */
	public static boolean checkOnChecker(Context context){
		DebugLog.LOGD(TAG, "start - checkOnChecker()");
		// Whitespace becomes underscores before the comparison; for example "AB 12" becomes
		// "AB_12".
		String sModelName = Build.MODEL;
		sModelName = sModelName.replaceAll("\\s", "_");

		if(sModelName == null){
			DebugLog.LOGD(TAG, "end1 - checkOnChecker()");
			return false;
		}
		// Exact, case-sensitive matches; these three models get false, and checkLTE then returns
		// false for them as well.
		if(sModelName.equals("SCL21") || sModelName.equals("SCL22") || sModelName.equals("Madrid")){
			DebugLog.LOGI(TAG,"checkOnChecker() ModelName false="+sModelName);
			DebugLog.LOGD(TAG, "end1 - checkOnChecker()");
			return false;
		}
		DebugLog.LOGD(TAG, "end1 - checkOnChecker()");
		return true;
	}
	/**
	 * IMSIチェック
	 */
	public static boolean checkLTE(Context context) {
		DebugLog.LOGD(TAG, "start - checkLTE()");
		// Two gates: the model must not be excluded, and the SIM must give a subscriber ID that
		// starts with a listed prefix.
		if (checkOnChecker(context)) {

			// getSubscriberId()取得
			String subscriberId = getSubscriberId(context, false);
			if (subscriberId != null){
				String imsiListArray[] = KDDI_IMSI_VER3_LIST;
				// Example: subscriber ID "440501234567890" starts with "44050" and returns true;
				// an ID that matches no entry leaves the loop and returns false.
				for (String imsiValue : imsiListArray) {
					// Prefix match: the first matching entry returns at once, so order in the list
					// does not matter.
					if (subscriberId.startsWith(imsiValue))
						return true;
				}
				DebugLog.LOGD(TAG, "end1 - checkLTE()");
			} 
		}
		return false;
	}
	/**
	 * 
	 * TelephonyManager入手後、NetworkIDを取得する。
	 * 
	 */
	public static int getNetworkId(Context context){
		DebugLog.LOGD(TAG, "start - getNetworkId()");
		// -1 covers three cases: a missing manager, a null cell location and a non-CDMA cell; only
		// the first two send the broadcast.
		int ret = -1;
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		if(tManager == null){
			stopService(context);
			DebugLog.LOGD(TAG, "end1 - getNetworkId()");

		}else {
			// The cell location is read fresh on each call, so getNetworkId, getSystemId and the
			// base-station helpers may each see a different cell.
			CellLocation cells = tManager.getCellLocation();

			if(cells == null){
				stopService(context);
				DebugLog.LOGD(TAG, "end2 - getNetworkId()");

			}else{
				// A GSM cell location is skipped without a broadcast, leaving -1.
				if(cells instanceof CdmaCellLocation) {
					ret = ((CdmaCellLocation)cells).getNetworkId();
				}
				DebugLog.LOGD(TAG, "end3 - getNetworkId()");

			}
		}
		return ret;
	}
	/**
	 * 
	 * TelephonyManager入手後、SystemIDを取得する。
	 * 
	 */
	public static int getSystemId(Context context){
		DebugLog.LOGD(TAG, "start - getSystemId()");
		// Same flow as getNetworkId: -1 for a missing manager, a null cell or a non-CDMA cell,
		// with a broadcast only for the first two.
		int ret = -1;
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		if(tManager == null){
			stopService(context);
			DebugLog.LOGD(TAG, "end1 - getSystemId()");

		}else {
			CellLocation cells = tManager.getCellLocation();

			if(cells == null){
				stopService(context);
				DebugLog.LOGD(TAG, "end2 - getSystemId()");
			}else{
				if(cells instanceof CdmaCellLocation) {
					ret = ((CdmaCellLocation)cells).getSystemId();
				}
				DebugLog.LOGD(TAG, "end3 - getSystemId()");
			}
		}
		return ret;
	}
	/**
	 * 
	 * TelephonyManager入手後、基地局の緯度を取得する。
	 * 
	 */
	public static int getBaseStationLatitude(Context context){
		DebugLog.LOGD(TAG, "start - getBaseStationLatitude()");
		// Same flow as getNetworkId; the CDMA value is returned as-is, with no unit conversion.
		int ret = -1;
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		if(tManager == null){
			stopService(context);
			DebugLog.LOGD(TAG, "end1 - getBaseStationLatitude()");
		}else {
			CellLocation cells = tManager.getCellLocation();

			if(cells == null){
				stopService(context);
				DebugLog.LOGD(TAG, "end2 - getBaseStationLatitude()");

			}else{
				if(cells instanceof CdmaCellLocation) {
					ret = ((CdmaCellLocation)cells).getBaseStationLatitude();
				}
				DebugLog.LOGD(TAG, "end3 - getBaseStationLatitude()");

			}
		}
		return ret;
	}
	/**
	 * 
	 * TelephonyManager入手後、基地局の経度を取得する。
	 * 
	 */
	public static int getBaseStationLongitude(Context context){
		DebugLog.LOGD(TAG, "start - getBaseStationLongitude()");
		// Same flow as getBaseStationLatitude, with the raw CDMA longitude passed through
		// unconverted.
		int ret = -1;
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		if(tManager == null){
			stopService(context);
			DebugLog.LOGD(TAG, "end1 - getBaseStationLongitude()");

		}else {
			CellLocation cells = tManager.getCellLocation();

			if(cells == null){
				stopService(context);
				DebugLog.LOGD(TAG, "end2 - getBaseStationLongitude()");

			}else{
				if(cells instanceof CdmaCellLocation) {
					ret = ((CdmaCellLocation)cells).getBaseStationLongitude();
				}
				DebugLog.LOGD(TAG, "end3 - getBaseStationLongitude()");

			}
		}
		return ret;
	}
	/**
	 * 
	 * TelephonyManager入手後、基地局IDを取得する。
	 * 
	 */
	public static int getBaseStationId(Context context){
		DebugLog.LOGD(TAG, "start - getBaseStationId()");
		// Same flow as getNetworkId; the station ID is only meaningful for CDMA cells, and any
		// other cell gives -1.
		int ret = -1;
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		if(tManager == null){
			stopService(context);
			DebugLog.LOGD(TAG, "end1 - getBaseStationId()");

		}else {

			CellLocation cells = tManager.getCellLocation();

			if(cells == null){
				stopService(context);
				DebugLog.LOGD(TAG, "end2 - getBaseStationId()");

			}else{
				if(cells instanceof CdmaCellLocation) {
					ret = ((CdmaCellLocation)cells).getBaseStationId();
				}
				DebugLog.LOGD(TAG, "end3 - getBaseStationId()");

			}
		}
		return ret;
	}

	/**
	 * A plain holder for PRN and SNR copied out of the platform satellite object. Its name matches
	 * android.location.GpsSatellite, so the platform class must be written in full where both are
	 * used.
	 */
	public static class GpsSatellite{
		/**
		 * The values are copied in at construction, so a list built by getSatellites stays fixed
		 * even as the platform status changes.
		 */
		private int prn;
		private float snr;

		public GpsSatellite(int prn, float snr) {
			this.prn = prn;
			this.snr = snr;
		}

		public int getPrn() {
			DebugLog.LOGD(TAG, "start - getPrn()");
			DebugLog.LOGD(TAG, "end1 - getPrn()");
			return prn;
		}

		public float getSnr() {
			DebugLog.LOGD(TAG, "start - getSnr()");
			DebugLog.LOGD(TAG, "end1 - getSnr()");
			return snr;
		}

	}

	/**
	 * @brief 稼動中のサービス一覧を返す。
	 */
	public static List getRunningServices(Context context){
		DebugLog.LOGD(TAG, "start - getRunningServices()");
		// A null result here tells isRunning that the ActivityManager was missing.
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List list;

		if(am == null){
			stopService(context);
			DebugLog.LOGD(TAG, "end1 - getRunningServices()");
			list = null;
		}else {
			// Integer.MAX_VALUE asks for every running service, not just the first few.
			list = am.getRunningServices(Integer.MAX_VALUE);
			DebugLog.LOGD(TAG, "end2 - getRunningServices()");
		}
		return list;
	}
	
	/**
	 * @brief MgrServiceの稼動状態を返す。
	 */

	public static boolean isRunning(Context context){
		DebugLog.LOGD(TAG, "start - isRunning(Context)");
		if(context == null){
			throw new IllegalArgumentException("Bad argument");
		}
		List list = SystemServices.getRunningServices(context);
		// The fully qualified name is compared with each running service's component class name,
		// and the first match returns true.
		String mgrServiceName = MgrService.class.getCanonicalName();

		if(list == null || mgrServiceName == null){
			DebugLog.LOGD(TAG, "end1 - isRunning(Context)");
			return false;
		}

		for(Iterator listiter = list.iterator(); listiter.hasNext();){
			ActivityManager.RunningServiceInfo srvInfo = (ActivityManager.RunningServiceInfo)listiter.next();
			if(mgrServiceName.equals(srvInfo.service.getClassName())){
				DebugLog.LOGD(TAG, "end2 - isRunning(Context)");
				return true;
			}
		}
		DebugLog.LOGD(TAG, "end3 - isRunning(Context)");
		return false;
	}

	/** 
	 * Wi-Fiが有効かどうかをBooleanで返す
	 * @param context
	 * @return　isEnabled	
	 */
	public static boolean isWifiEnabled(Context context) {
		DebugLog.LOGD(TAG, "start - isWifiEnabled(Context)");
		// false stands both for Wi-Fi being disabled and for a missing WifiManager.
		boolean ret = false;
		// WifiMangerを取得
		WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if(manager == null){
			stopService(context);
			DebugLog.LOGD(TAG, "end1 - isWifiEnabled(Context)");
		}else{
			ret = manager.isWifiEnabled();
			DebugLog.LOGD(TAG, "end2 - isWifiEnabled(Context)");
		}
		return ret;
	}
	
	/**
	 * GPS衛星の一覧（PRNとSNR）を取得する
	 */
	public static ArrayList getSatellites(Context context){
		DebugLog.LOGD(TAG, "start - getSatellites(Context)");
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// null means either no LocationManager or no status, while an empty list means a status
		// with no satellites.
		ArrayList satellites = null;

		if(locationManager == null){
			stopService(context);
			DebugLog.LOGD(TAG, "end1 - getSatellites(Context)");

		}else {
			// Passing null lets LocationManager create a fresh GpsStatus instead of filling one
			// in.
			GpsStatus gpsStatus = locationManager.getGpsStatus(null);
			if(gpsStatus != null){
				// Elements are this class's GpsSatellite; the raw return type hides that, so
				// callers must cast each element.
				satellites = new ArrayList<GpsSatellite>();
				for (android.location.GpsSatellite satellite : gpsStatus.getSatellites()){
					GpsSatellite s = new GpsSatellite(satellite.getPrn(), satellite.getSnr());
					satellites.add(s);
				}
				DebugLog.LOGD(TAG, "end2 - getSatellites(Context)");
			}else{
				DebugLog.LOGD(TAG, "end3 - getSatellites(Context)");
			}
		}
		return satellites;
	}

	public static boolean isProviderEnabled(Context context, String provider){
		DebugLog.LOGD(TAG, "start - isProviderEnabled(Context, String)");
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// false stands both for a disabled provider and for a missing manager; provider is passed
		// straight through.
		boolean isProviderEnabled = false;

		if(locationManager == null){
			stopService(context);
			DebugLog.LOGD(TAG, "end1 - isProviderEnabled(Context, String)");

		}else {
			DebugLog.LOGD(TAG, "end2 - isProviderEnabled(Context, String)");
			isProviderEnabled =  locationManager.isProviderEnabled(provider);
		}
		return isProviderEnabled;
	}
	/**
	 *
	 * @param context
	 * @param provider
	 * @param minTime
	 * @param minDistance
	 * @param listener
	 * @param looper
	 */
	public static void requestLocationUpdates(Context context, String provider, long minTime,
			float minDistance, LocationListener listener, Looper looper){
		DebugLog.LOGD(TAG, "start - requestLocationUpdates(String, long, float, LocationListener,Looper)");
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

		if(locationManager == null){
			stopService(context);
			DebugLog.LOGD(TAG, "end1 - requestLocationUpdates(String, long, float, LocationListener,Looper)");

		}else {
			DebugLog.LOGD(TAG, "end2 - requestLocationUpdates(String, long, float, LocationListener,Looper)");
			// Callbacks are delivered on looper's thread; the platform throws
			// IllegalArgumentException for a null or unknown provider.
			locationManager.requestLocationUpdates(provider, minTime, minDistance, listener,looper);        
		}
	}
	/**
	 *
	 * @param listener
	 */
	public static void addGpsStatusListener(Context context, GpsStatus.Listener listener){
		DebugLog.LOGD(TAG, "start - addGpsStatusListener(Context, GpsStatus.Listener)");
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

		if(locationManager == null){
			stopService(context);
			DebugLog.LOGD(TAG, "end1 - addGpsStatusListener(Context, GpsStatus.Listener)");

		}else {
			try {
				// The listener stays registered until removeGpsStatusListener is called with the
				// same object.
				locationManager.addGpsStatusListener(listener);
			} catch (UnsupportedOperationException e) {
				// Apps targeting Android 12 or later get no GpsStatus: no satellite counts then.
			}
			DebugLog.LOGD(TAG, "end2 - addGpsStatusListener(Context, GpsStatus.Listener)");
		}
	}

	/**
	 *
	 *
	 * @param listener
	 */
	public static void removeUpdates(Context context, LocationListener listener){
		DebugLog.LOGD(TAG, "start - removeUpdates(Context, LocationListener)");
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

		if(locationManager == null){
			stopService(context);
			DebugLog.LOGD(TAG, "end1 - removeUpdates(Context, LocationListener)");

		}else {
			DebugLog.LOGD(TAG, "end2 - removeUpdates(Context, LocationListener)");
			// Stops every update that listener receives, from all the providers it was registered
			// with.
			locationManager.removeUpdates(listener);
		}
	}

	/**
	 *
	 * @param status
	 * @return
	 */
	public static GpsStatus getGpsStatus(Context context, GpsStatus status){
		DebugLog.LOGD(TAG, "start - getGpsStatus(Context, GpsStatus)");
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		GpsStatus gpsStatus = null;

		if(locationManager == null){
			stopService(context);
			DebugLog.LOGD(TAG, "end1 - getGpsStatus(Context, GpsStatus)");

		}else {
			// A non-null status is filled in and returned by the manager; a null status makes it
			// build a new object.
			gpsStatus = locationManager.getGpsStatus(status);
			if(gpsStatus != null){
				DebugLog.LOGD(TAG, "end2 - getGpsStatus(Context, GpsStatus)");

			}else{
				DebugLog.LOGD(TAG, "end3 - getGpsStatus(Context, GpsStatus)");

				gpsStatus = null;
			}
		}
		return gpsStatus;
	}

	/**
	 *
	 * @param listener
	 */
	public static void removeGpsStatusListener(Context context, GpsStatus.Listener listener){
		DebugLog.LOGD(TAG, "start - removeGpsStatusListener(Context, GpsStatus.Listener)");
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

		if(locationManager == null){
			stopService(context);
			DebugLog.LOGD(TAG, "end1 - removeGpsStatusListener(Context, GpsStatus.Listener)");

		}else {
			DebugLog.LOGD(TAG, "end2 - removeGpsStatusListener(Context, GpsStatus.Listener)");
			try {
				locationManager.removeGpsStatusListener(listener);
			} catch (UnsupportedOperationException e) {
				// Apps targeting Android 12 or later get no GpsStatus: no satellite counts then.
			}
		}
	}

	/**
	 * UUID生成
	 */
	public static UUID getUuid(){
		DebugLog.LOGD(TAG, "start - getUuid()");
		// A new random (type 4) UUID is made on every call, and nothing is stored.
		UUID uuid = UUID.randomUUID();
		DebugLog.LOGD(TAG, "end1 - getUuid()");
		return uuid;
	}

	/**
	 * @brief 実行中タスクから前面に表示されるプロセス情報を取得する。
	 */
	public static synchronized ActivityManager.RunningAppProcessInfo getForegroundProcessInfo(Context context) {

		DebugLog.LOGD(TAG, "start - getForegroundProcessInfo(Context)");
		// synchronized locks SystemServices.class, and no other method shown here takes that lock.
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo foregroundInfo;

		if(am == null){
			stopService(context);
			DebugLog.LOGD(TAG, "end1 - getForegroundProcessInfo(Context)");
			foregroundInfo = null;

		}else {  
			// The process list and the task list are read in two separate calls, so the foreground
			// app can change between them.
			List lstAppInfo = am.getRunningAppProcesses();
			// Only the top task is needed, so at most one entry is asked for.
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			PackageManager pm = context.getPackageManager();

			if(pm == null){
				stopService(context);
				DebugLog.LOGD(TAG, "end2 - getForegroundProcessInfo(Context)");
				foregroundInfo = null;

			}else{

				if(taskInfo != null && !taskInfo.isEmpty()){
					// baseActivity is the root activity of the top task, so its package names the
					// app that owns that task.
					String topActivity = (taskInfo.get(0)).baseActivity.getPackageName();

					if(lstAppInfo != null){
						Iterator it = lstAppInfo.iterator();
						while(it.hasNext()){
							foregroundInfo = (ActivityManager.RunningAppProcessInfo)it.next();
							// Only processes at IMPORTANCE_FOREGROUND are checked, and the loop
							// variable doubles as the returned result.
							if(foregroundInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
								// One uid can host several packages, so any of its packages
								// matching the top package counts. The first matching process
								// wins.
								String[] lstPkgName = pm.getPackagesForUid(foregroundInfo.uid);
								if(lstPkgName != null){
									for(String combinePkgName : lstPkgName) {
										if(combinePkgName.equals(topActivity)){
											DebugLog.LOGD(TAG, "end3 - getForegroundProcessInfo(Context)");
											return foregroundInfo;
										}
									}
								}
							}
						}

					}
				}
				DebugLog.LOGD(TAG, "end4 - getForegroundProcessInfo(Context)");
				// Reached when there is no task, no process list or no match; the method then
				// returns null without a broadcast.
				foregroundInfo = null;
			}
		}
		return foregroundInfo;
	}
}
