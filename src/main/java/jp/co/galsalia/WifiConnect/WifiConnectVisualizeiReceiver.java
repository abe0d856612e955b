/*
 * Tracks Wi-Fi and auto-login usage in the default SharedPreferences and uploads it as one
 * comma-separated line, timed by an AlarmManager alarm that rebroadcasts START_UPLOAD to this
 * receiver. onReceive dispatches on the action: state broadcasts bump edge-triggered counters,
 * cache the Wi-Fi MAC and record an access-point pattern, while the other actions arm, cancel, run
 * or reschedule the upload. Starting an upload sets the in-progress flag and passes
 * UploadResultHandler to NetvNetworkConnection; its callback clears the flag and calls
 * setNextTimer on success or setRetryTimer on error. Planned time, counts and flags live in
 * preference keys, so they outlive each receiver instance.
 */
package jp.co.galsalia.WifiConnect;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

import jp.co.galsalia.net.NetvNetworkConnection;

public class WifiConnectVisualizeiReceiver extends BroadcastReceiver {

	/**
	 * Actions handled in onReceive; START_UPLOAD is also the action of the alarm PendingIntent,
	 * which setUploadTimer and unsetUpLoadTimer must rebuild identically.
	 */
	public static final String START_VISUALIZE = "WifiConnectVisualizeiReceiver.START_VISUALIZE";
	public static final String PAUSE_VISUALIZE = "WifiConnectVisualizeiReceiver.PAUSE_VISUALIZE";
	public static final String START_OR_UPLOAD_VISUALIZE = "WifiConnectVisualizeiReceiver.START_OR_UPLOAD_VISUALIZE";
	public static final String START_UPLOAD = "WifiConnectVisualizeiReceiver.START_UPLOAD";
	public static final String AUTO_LOGIN_ON = "WifiConnectVisualizeiReceiver.AUTO_LOGIN_ON";
	public static final String AUTO_LOGIN_OFF = "WifiConnectVisualizeiReceiver.AUTO_LOGIN_OFF";
	public static final String GET_WIFI_MACADDRESS = "WifiConnectVisualizeiReceiver.GET_WIFI_MACADDRESS";
	
	
	private NetvNetworkConnection NetworkConn = null;
	
	private final static String UPLOAD_URL = "https://upload.example/AplData/Upload/mieruka";
	
	/**
	 * Scheduling paths arm the upload alarm only while this is true, and no upload starts while it
	 * is false.
	 */
	public final static String VISUALIZE_FLAG_KEY = "VISUALIZE_VISUALIZE_FLAG_KEY";
	private final static String WIFI_STATE_ENABLED_COUNT_KEY = "VISUALIZE_WIFI_STATE_ENABLED_COUNT_KEY";
	/**
	 * True after a counted Wi-Fi enable, so further ENABLED broadcasts are not counted until a
	 * non-enabled state clears it.
	 */
	private final static String WIFI_STATE_ENABLED_FLAG_KEY = "VISUALIZE_WIFI_STATE_ENABLED_FLAG_KEY";
	private final static String AUTO_LOGIN_ONCOUNT_KEY = "VISUALIZE_AUTO_LOGIN_ONCOUNT_KEY";
	private final static String AP_PTTERN_KEY = "VISUALIZE_AP_PTTERN_KEY";
	private final static String WIFI_MACADDRESS_KEY = "VISUALIZE_WIFI_MACADDRESS_KEY";
	/**
	 * Epoch milliseconds of the next planned upload; -1, also the read default, means none, which
	 * makes setUploadTimer draw a new random time.
	 */
	private final static String UPLOAD_TIME_KEY = "VISUALIZE_UPLOAD_TIME_KEY";
	private final static String RETRY_COUNT_KEY = "VISUALIZE_RETRY_COUNT_KEY";
	private final static String UPLOAD_COUNT_KEY = "VISUALIZE_UPLOAD_COUNT_KEY";
	private final static String AUTO_LOGIN_ON_FLAG_KEY = "VISUALIZE_AUTO_LOGIN_ON_FLAG_KEY";
	/**
	 * Its value equals the literal key UploadResultHandler clears, so the two must stay identical;
	 * true from the start of an upload until the result callback runs.
	 */
	private final static String UPLOAD_NOW_KEY = "VISUALIZE_UPLOAD_NOW_KEY";
	
	/**
	 * When present, these keys override the matching DEFAULT_ values below, which serve as
	 * fallbacks on every read.
	 */
	private final static String DEFAULT_DECENTRALIZATION_TIME_KEY = "VISUALIZE_DEFAULT_DECENTRALIZATION_TIME_KEY_KEY";
	private final static String DEFAULT_RETRY_TIME_KEY = "VISUALIZE_DEFAULT_RETRY_TIME_KEY_KEY";
	private final static String DEFAULT_RETRY_MAX_KEY = "VISUALIZE_DEFAULT_RETRY_MAX_KEY";
	private final static String DEFAULT_NEXT_TIME_KEY = "VISUALIZE_DEFAULT_NEXT_TIME_KEY_KEY";
	private final static String DEFAULT_UPLOAD_MAX_KEY = "VISUALIZE_DEFAULT_UPLOAD_MAX_KEY";
	
	/**
	 * Same value as PTTERN[0][0][0][0] in saveApPttern, the entry with no network group found,
	 * sent until a pattern has been stored.
	 */
	private final static String DEFAULT_AP_PTTERN ="20";
	
	/**
	 * Exclusive upper bound in seconds for the random first-upload offset: 14 days is 1,209,600 s.
	 */
	private final static int DEFAULT_DECENTRALIZATION_TIME = 14 * 24 * 60 * 60; //二週間(秒)
	private final static int DEFAULT_RETRY_TIME = 6 * 60 * 60; //６時間(秒)
	private final static int DEFAULT_RETRY_MAX = 3; //リトライ３回
	private final static int DEFAULT_NEXT_TIME = 30 * 24 * 60 * 60; //次回送信までの時間　１ヵ月(秒)
	/**
	 * With the default six, the first upload runs at count 0 and setNextTimer plans five more at
	 * counts 1 to 5, then moves the count to 6 and stops.
	 */
	private final static int DEFAULT_UPLOAD_MAX = 6; //最大送信回数６回
	
	private static BroadcastReceiver DebugReceiver = new DebugBroadcastReceiver();
	
	public static void setDebugReciver(WifiConnectService ser) {
		return;
	}
	public static void unsetDebugReciver(WifiConnectService ser) {
	}
	
	public static void log(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		int DEFAULT_DECENTRALIZATION_TIME = pref.getInt(DEFAULT_DECENTRALIZATION_TIME_KEY, 14 * 24 * 60 * 60); //二週間(秒)
		int DEFAULT_RETRY_TIME = pref.getInt(DEFAULT_RETRY_TIME_KEY, 6 * 60 * 60); //６時間(秒)
		int DEFAULT_RETRY_MAX = pref.getInt(DEFAULT_RETRY_MAX_KEY, 3); //リトライ３回
		int DEFAULT_NEXT_TIME = pref.getInt(DEFAULT_NEXT_TIME_KEY, 30 * 24 * 60 * 60); //次回送信までの時間　１ヵ月(秒)
		int DEFAULT_UPLOAD_MAX = pref.getInt(DEFAULT_UPLOAD_MAX_KEY, 6); //最大送信回数６回

	}
	
	/**
	 * Normalises a MAC to bare lowercase hex: a 12-character value is kept, a 17-character one
	 * keeps the two characters before each separator, and other lengths have ':', '.' and '-'
	 * removed. For example "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff"; an empty input returns ""
	 * and null returns null.
	 */
	private String makeMacAddressParam(String  macaddr) {
		String ret = "";
		
		if (macaddr != null) {
			int len = macaddr.length();
			if ((macaddr != null) &&(len > 0)) {
				if (len == 12) {
					ret = macaddr;
				} else if (len == 17) {
					StringBuffer dat = new StringBuffer();
					// i runs 0, 3, ..., 15, copying characters i and i+1 and skipping position
					// i+2, whatever character sits there.
					for (int i = 0; i < 17; i += 3) {
						dat.append(macaddr.substring(i, i+2));
					}
					ret = dat.toString();
				}
				// Reached for non-empty lengths other than 12 and 17, e.g. "aabb.ccdd.eeff" (14
				// characters) gives "aabbccddeeff"; '.' is escaped because removeStr splits by
				// regular expression.
				if ((ret == null) || (ret.length() == 0)) {
					ret = removeStr(macaddr, ":");
					ret = removeStr(ret, "\\.");
					ret = removeStr(ret, "-");
				}
			}
			ret = ret.toLowerCase();
		} else {
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Builds the eleven-field upload line: date, device model, MAC, stored AP pattern, subscriber
	 * ID, app version, then three on/off flags and two capped counters. Returns null when no MAC
	 * can be obtained, Customize gives no subscriber ID or the app's own package info is not
	 * found; onReceive treats null as a failed attempt and calls setRetryTimer.
	 */
	private String mekeUpLoadData(Context context) {
		CompatibleWifiManager wifi  = new CompatibleWifiManager((WifiManager)context.getSystemService(Context.WIFI_SERVICE));
		String dat = null;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		//Date データ
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);
		String date = String.format("%1$04d%2$02d%3$02d", year, month, day);

		String model = Build.MODEL;
		if(model == null)model = null;
		final int MAX_MODEL = 20;
		if(model.length() > MAX_MODEL) {
			model = model.substring(0, MAX_MODEL);
		}
		
		// Uses the cached MAC; if it is absent or empty, reads it from the current connection info
		// and caches it for later calls.
		String mac_address = pref.getString(WIFI_MACADDRESS_KEY, null);
		if((mac_address == null) || mac_address.equals("")) {
			WifiInfo info  = wifi.getConnectionInfo();
			if(info != null) {
				mac_address = makeMacAddressParam(info.getMacAddress());
				if(mac_address != null) {
					pref.edit().putString(WIFI_MACADDRESS_KEY, mac_address).commit();
				}
			}
		}
		
		if(mac_address != null) {
			String ap_ptt = pref.getString(AP_PTTERN_KEY, DEFAULT_AP_PTTERN);
			
			String subscrIdentity = Customize.getSubscriberId(context);
			if(subscrIdentity != null) {
			
				String ver = null;
				try {
					// Version code zero-padded to eight digits, e.g. 123 becomes "00000123".
					ver = String.format("%1$08d", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}
				
				String omakase = pref.getBoolean("omakase_wifi", false)?"1":"0";
				String wifiEnabled = wifi.isWifiEnabled()?"1":"0";
				int wifiOnCount = pref.getInt(WIFI_STATE_ENABLED_COUNT_KEY, 0);
				final int MAX_COUNT = 9999;
				// The caps keep each count field at four digits, e.g. 12000 is sent as 9999.
				if(wifiOnCount > MAX_COUNT) wifiOnCount = MAX_COUNT;
				String autoLogin = WifiConnectService.isAutoLogin(context)?"1":"0";
				int autoLoginOnCount = pref.getInt(AUTO_LOGIN_ONCOUNT_KEY, 0);
				if(autoLoginOnCount > MAX_COUNT) autoLoginOnCount = MAX_COUNT;

				dat = new StringBuilder(date)
							.append(",")
							.append(model)
							.append(",")
							.append(mac_address)
							.append(",")
							.append(ap_ptt)
							.append(",")
							.append(subscrIdentity)
							.append(",")
							.append(ver)	//バージョン
							.append(",")
							.append(omakase)	//おまかせWiFi設定
							.append(",")
							.append(wifiEnabled)	//Wifi設定
							.append(",")
							.append(wifiOnCount)	//Wifi ON回数
							.append(",")
							.append(autoLogin)	//自動接続設定
							.append(",")
							.append(autoLoginOnCount)	//自動接続回数
							.toString();
			}
		}
		return dat;
	}
	
	/**
	 * Builds the upload name "SP_" + MAC + "_" + a local yyyyMMddHHmmss timestamp, e.g.
	 * SP_aabbccddeeff_ followed by 14 digits, sharing the MAC cache with mekeUpLoadData; returns
	 * null when no MAC is available.
	 */
	private String mekeUpLoadName(Context context) {
		CompatibleWifiManager wifi  = new CompatibleWifiManager((WifiManager)context.getSystemService(Context.WIFI_SERVICE));
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);
		int second = now.get(Calendar.SECOND);
		String dat = String.format("%1$04d%2$02d%3$02d%4$02d%5$02d%6$02d", year, month, day, hour, minute, second);
		
		String wifiMac = pref.getString(WIFI_MACADDRESS_KEY, null);
		if((wifiMac == null) || wifiMac.equals("")) {
			WifiInfo info  = wifi.getConnectionInfo();
			if(info != null) {
				wifiMac = makeMacAddressParam(info.getMacAddress());
				if(wifiMac != null) {
					pref.edit().putString(WIFI_MACADDRESS_KEY, wifiMac).commit();
				}
			}
		}
		
		String ret = (wifiMac == null)?null:("SP_" + wifiMac +  "_" + dat);
		return ret;
	}
	
	/**
	 * Sorts the configured Wi-Fi networks into four yes/no groups and stores the matching
	 * two-digit code from PTTERN under AP_PTTERN_KEY, which mekeUpLoadData later sends. Nothing is
	 * stored when getConfiguredNetworks returns null.
	 */
	private void saveApPttern(Context context) {
		final int APU_OTHER = 0;
		// Indexed [first prefix][second prefix][third prefix][other], each index 0 or 1 as set by
		// the loop below.
		final String PTTERN[][][][] = new String[][][][]
				{
					{	//auhome なし
						{	//atermなし
							{"20", "19"},	//SmartBoxなし
							{"17", "18"},	//SmartBoxあり
						},
						{	//atermあり
							{"14", "21"},	//SmartBoxなし
							{"15", "16"},	//SmartBoxあり
						},
					},
					{	//auhome あり
						{ //atermなし
							{"10", "21"},	//SmartBoxなし
							{"21", "21"},	//SmartBoxあり
						},
						{ //atermあり
							{"11", "21"},	//SmartBoxなし
							{"12", "13"},	//SmartBoxあり
						},
					}, 
				};
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		WifiManager wifi  = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		
	    List<WifiConfiguration> confs = wifi.getConfiguredNetworks();
	    if(confs != null) {
	    	int auhome = APU_OTHER;
	        int aterm = APU_OTHER;
	        int smartbox = APU_OTHER;
	        int other = APU_OTHER;
	    	for (WifiConfiguration conf : confs) {
	    		if(conf.SSID != null) {
	    			String ssidstr = conf.SSID;
	    			if (ssidstr.startsWith("\"")) {
	    				ssidstr = ssidstr.substring(1);
	    			}
	    			if (ssidstr.endsWith("\"")) {
	    				ssidstr = ssidstr.substring(0, ssidstr.length()-1);
	    			}
	    			
					Customize.init(context);

	    			WLANControl.LoginType type = Customize.getTypeFromSSID(ssidstr);
	    			
	    			if(type == WLANControl.LoginType.INVALID) {
			    		// Only networks Customize does not recognise are grouped, tested on the
			    		// raw SSID with its opening quote; flags only ever go from 0 to 1, so a 1
			    		// means at least one network matched.
			    		if(conf.SSID.startsWith("\"auhome_a")) {
			    			//[auhome_a] のSSIDで始まる
			    			auhome = 1;
			    		} else if(conf.SSID.startsWith("\"aterm")) {
			    			//[aterm] のSSIDで始まる
			    			aterm = 1;
			    		} else if(conf.SSID.startsWith("\"SmartBox_")) {
			    			//[SmartBox_] のSSIDで始まる
			    			smartbox = 1;
			    		} else {
			    			other = 1;
			    		}
	    			}
	    		}
	    	}
	    	
    		// E.g. one network matching the first prefix plus one unrelated network gives
    		// PTTERN[1][0][0][1] = "21"; with no unrecognised networks every index stays 0 and
    		// "20" is stored.
    		String ptn = PTTERN[auhome][aterm][smartbox][other];
	    	pref.edit().putString(AP_PTTERN_KEY, ptn).commit();
	    }
	}
	
	/**
	 * Plans the next regular upload after a success, or after retries run out: sets the time to
	 * now plus the next interval (default 2,592,000 s), advances the upload count and restarts
	 * both usage counters for the new period.
	 */
	final void setNextTimer(Context context) {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		int uploadCount = pref.getInt(UPLOAD_COUNT_KEY, 0);
		// With the default maximum of 6, counts 0 to 4 plan another upload; at 5 the else branch
		// only moves the count to 6, after which setUploadTimer no longer arms.
		if(uploadCount < (pref.getInt(DEFAULT_UPLOAD_MAX_KEY, DEFAULT_UPLOAD_MAX) -1)) {
			int NextTime = pref.getInt(DEFAULT_NEXT_TIME_KEY, DEFAULT_NEXT_TIME);	//30日後にアップロード
			
			Calendar now = Calendar.getInstance();
			now.setTimeInMillis(System.currentTimeMillis());
			now.add(Calendar.SECOND, NextTime);
			long timeInMillis = now.getTimeInMillis();
			
			pref.edit().putLong(UPLOAD_TIME_KEY, timeInMillis).commit();
			pref.edit().putInt(UPLOAD_COUNT_KEY, ++uploadCount).commit();
			
			pref.edit().putInt(AUTO_LOGIN_ONCOUNT_KEY, 0).commit();
			pref.edit().putInt(WIFI_STATE_ENABLED_COUNT_KEY, 0).commit();

			
			if(pref.getBoolean(VISUALIZE_FLAG_KEY, false) == true) {
				setUploadTimer(context);
			} else {
				unsetUpLoadTimer(context);
			}
		} else {
			pref.edit().putInt(UPLOAD_COUNT_KEY, ++uploadCount).commit();
			return;
		}
	}
	
	/**
	 * Plans a retry after a failed upload: while fewer than the maximum retries (default 3) are
	 * used, sets the time to now plus the retry interval (default 21,600 s) and counts the retry.
	 * Once they are used up, the next failure resets the retry count and moves on to the next
	 * period through setNextTimer.
	 */
	final void setRetryTimer(Context context) {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		int retryCount = pref.getInt(RETRY_COUNT_KEY, 0);
		if(retryCount < pref.getInt(DEFAULT_RETRY_MAX_KEY, DEFAULT_RETRY_MAX)) {
			int NextTime = pref.getInt(DEFAULT_RETRY_TIME_KEY, DEFAULT_RETRY_TIME);	//６時間のリトライ
			Calendar now = Calendar.getInstance();
			now.setTimeInMillis(System.currentTimeMillis());
			now.add(Calendar.SECOND, NextTime);
			long timeInMillis = now.getTimeInMillis();
			pref.edit().putLong(UPLOAD_TIME_KEY, timeInMillis).commit();
			pref.edit().putInt(RETRY_COUNT_KEY, ++retryCount).commit();
			
			if(pref.getBoolean(VISUALIZE_FLAG_KEY, false) == true) {
				setUploadTimer(context);
			} else {
				unsetUpLoadTimer(context);
			}
		} else {
			pref.edit().putInt(RETRY_COUNT_KEY, 0).commit();
			setNextTimer(context);
			return;
		}
	}
	
	
	/**
	 * Arms the START_UPLOAD alarm for the planned time while the upload count is below the
	 * maximum; with no planned time it first draws one, and a planned time already past triggers
	 * the upload at once by broadcast.
	 */
	private void setUploadTimer(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		long timeInMillis = pref.getLong(UPLOAD_TIME_KEY, -1);
		
		Intent intent = new Intent(context, WifiConnectVisualizeiReceiver.class);
		intent.setAction(START_UPLOAD);

		// Request code 0 with an intent for the same component and action yields a matching
		// PendingIntent on every call, so the cancel calls remove any earlier alarm before a new
		// one is set.
		PendingIntent p = PendingIntent.getBroadcast(context, 0, intent, 0);
		
		if(pref.getInt(UPLOAD_COUNT_KEY, 0) < pref.getInt(DEFAULT_UPLOAD_MAX_KEY, DEFAULT_UPLOAD_MAX)) {
			if(timeInMillis == -1) {
				// Seeding Random with the device ID's hashCode makes the offset repeatable for a
				// given device and window, in [0, window) seconds. Without a device ID nothing is
				// planned or armed.
				String tExample = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				if(tExample == null) return;
				Random rand = new Random();
				rand.setSeed(tExample.hashCode());
				int distt_sec = rand.nextInt(pref.getInt(DEFAULT_DECENTRALIZATION_TIME_KEY, DEFAULT_DECENTRALIZATION_TIME));
				
				Calendar now = Calendar.getInstance();
				now.setTimeInMillis(System.currentTimeMillis());
				now.add(Calendar.SECOND, distt_sec);
			
				timeInMillis = now.getTimeInMillis();
				pref.edit().putLong(UPLOAD_TIME_KEY, timeInMillis).commit();
			} else if(System.currentTimeMillis() > timeInMillis) {
				((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(p);
				context.sendBroadcast(intent);	//予定時刻を過ぎていれば即時送信
				return;
			}

			AlarmManager manager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			manager.cancel(p);
			manager.set(android.app.AlarmManager.RTC_WAKEUP, timeInMillis, p);	//RTC_WAKEUP
		}
	}
	
	/**
	 * Cancels the upload alarm by rebuilding the same PendingIntent as setUploadTimer; the planned
	 * time and counts in preferences are left unchanged.
	 */
	private void unsetUpLoadTimer(Context context) {
		Intent intent = new Intent(context, WifiConnectVisualizeiReceiver.class);
		intent.setAction(START_UPLOAD);
		
		final PendingIntent p = PendingIntent.getBroadcast(context, 0, intent, 0);
		(( AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(p);
	}
	
	/**
	 * Result callback bound to this instance; it calls setNextTimer or setRetryTimer on it once an
	 * upload finishes.
	 */
	private NetvNetworkConnection.CallbackHandler ResultPost = new UploadResultHandler(this);
	
	
	/**
	 * Intents without an action are ignored; each branch reads and writes the shared preference
	 * keys directly and calls the timer methods above.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		CompatibleWifiManager wm = new CompatibleWifiManager((WifiManager)context.getSystemService(Context.WIFI_SERVICE));
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		
		if(intent != null && intent.getAction() != null) {
			
			if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				//WIFI_STATE_CHANGED_ACTION を振り落とす。
				if(wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
					if(pref.getBoolean(WIFI_STATE_ENABLED_FLAG_KEY, false) == false) {
						// Counts rising edges only: ENABLED, ENABLED, DISABLED, ENABLED adds 2,
						// because the flag suppresses repeats until a non-enabled state clears it.
						int wifiOnCount = pref.getInt(WIFI_STATE_ENABLED_COUNT_KEY, 0) + 1;
						pref.edit().putInt(WIFI_STATE_ENABLED_COUNT_KEY, wifiOnCount).commit();
						pref.edit().putBoolean(WIFI_STATE_ENABLED_FLAG_KEY, true).commit();
					}
				} else {
					//WIFI ＯＦＦでフラグをクリアします。
					pref.edit().putBoolean(WIFI_STATE_ENABLED_FLAG_KEY, false).commit();
				}
				// Only an empty stored MAC is retried here, which is the value GET_WIFI_MACADDRESS
				// stores when it could not read one and turns Wi-Fi on.
				String mac_address = pref.getString(WIFI_MACADDRESS_KEY, null);
				if((mac_address != null) && mac_address.equals("")) {
					WifiInfo info  = wm.getConnectionInfo();
					if(info != null) {
						mac_address = makeMacAddressParam(info.getMacAddress());
						if(mac_address != null) {
							pref.edit().putString(WIFI_MACADDRESS_KEY, mac_address).commit();
						}
					}
				}
			} else if(intent.getAction().equals(AUTO_LOGIN_ON)) {
				//自動接続インテントを振り落とす。
				if(pref.getBoolean(AUTO_LOGIN_ON_FLAG_KEY, false) == false) {
					int autoLoginOnCount = pref.getInt(AUTO_LOGIN_ONCOUNT_KEY, 0) + 1;
					pref.edit().putInt(AUTO_LOGIN_ONCOUNT_KEY, autoLoginOnCount).commit();
					pref.edit().putBoolean(AUTO_LOGIN_ON_FLAG_KEY, true).commit();
				}
			} else if(intent.getAction().equals(AUTO_LOGIN_OFF)) {
				pref.edit().putBoolean(AUTO_LOGIN_ON_FLAG_KEY, false).commit();
			} else if(intent.getAction().equals(GET_WIFI_MACADDRESS)) {
				// On failure it stores "" and enables Wi-Fi, so a later WIFI_STATE_CHANGED
				// broadcast retries the read.
				String mac_address = pref.getString(WIFI_MACADDRESS_KEY, null);
				if((mac_address == null) || mac_address.equals("")) {
					WifiInfo info  = wm.getConnectionInfo();
					if(info != null) {
						mac_address = makeMacAddressParam(info.getMacAddress());
						if(mac_address != null) {
							pref.edit().putString(WIFI_MACADDRESS_KEY, mac_address).commit();
						} else {
							pref.edit().putString(WIFI_MACADDRESS_KEY, "").commit();
							wm.setWifiEnabled(context, true);
						}
					} else {
						pref.edit().putString(WIFI_MACADDRESS_KEY, "").commit();
						wm.setWifiEnabled(context, true);
					}
				}
			} else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				//エーピーの状態を保存する。
				if(wm.isWifiEnabled() && wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
					ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
					if(cm != null) {
						NetworkInfo info = cm.getActiveNetworkInfo();
						if((info != null) && info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI)) {
							saveApPttern(context);
						}
					 }
				}
			} else if (intent.getAction().equals(START_OR_UPLOAD_VISUALIZE)) {

				if ( Customize.getSimMode(Customize.getSubscriberId(context))  == CustomizeBase.SIM_MODE.AU )
				{
					// A set in-progress flag means an upload started and no result callback
					// cleared it, so the upload is started again from scratch when
					// VISUALIZE_FLAG_KEY is true.
					if(pref.getBoolean(UPLOAD_NOW_KEY, false) == true) {		//送信中だった
						if(pref.getBoolean(VISUALIZE_FLAG_KEY, false) == true) {
							String name = mekeUpLoadName(context);
							String data =mekeUpLoadData(context);
							if(name != null && data != null) {
								// Set before the request so later triggers in the last branch are
								// ignored until UploadResultHandler clears it.
								pref.edit().putBoolean(UPLOAD_NOW_KEY, true).commit();
								NetworkConn = new NetvNetworkConnection(context);
								// Same connection setup as the START_UPLOAD branch below: values
								// passed through CryptUtil.decrypt, a raw resource for
								// setClientCert, then the upload with ResultPost as callback.
								NetworkConn.setRawString(CryptUtil.decrypt(context.getString(R.string.URL_KEY)));
								NetworkConn.setClientCert(R.raw.cah, CryptUtil.decrypt("ojF/+rquhhHn0=bawFwfwKUidIDy"));
								NetworkConn.setUserAgent("Mieru_ka");
								NetworkConn.putFileForString(UPLOAD_URL, name, data , ResultPost);
							} else {
								setRetryTimer(context);
							}
					    }
					} else {
						if(pref.getBoolean(VISUALIZE_FLAG_KEY, false) == true) {
							setUploadTimer(context);
					    } else {
							unsetUpLoadTimer(context);
					    }
					}
				} 
			} else {
				
				// Every action reaching this branch, time changes included, is ignored while an
				// upload is flagged in progress.
				if(pref.getBoolean(UPLOAD_NOW_KEY, false) == false) {	//送信中で無い事
					
					if( (!intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) 
							&& (!intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) 
							&& (!intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) ) {
						
						//START_VISUALIZE, PAUSE_VISUALIZE, START_UPLOAD のレシーブ
						{
							if(intent.getAction().equals(START_VISUALIZE)) {
								
								if ( Customize.getSimMode(Customize.getSubscriberId(context))  == CustomizeBase.SIM_MODE.AU )
								{

									if(pref.getBoolean(VISUALIZE_FLAG_KEY, false) == true) {
										setUploadTimer(context);
									} else {
										unsetUpLoadTimer(context);
									}
								}
								
							} else if (intent.getAction().equals(PAUSE_VISUALIZE)) {
								// Pausing cancels the alarm but keeps the planned time, so a later
								// start re-arms for that time, or uploads at once if it has
								// passed.
								unsetUpLoadTimer(context);
							} else if (intent.getAction().equals(START_UPLOAD)) {
								
								if ( Customize.getSimMode(Customize.getSubscriberId(context))  == CustomizeBase.SIM_MODE.AU )
								{
									if(pref.getBoolean(VISUALIZE_FLAG_KEY, false) == true) {
										String name = mekeUpLoadName(context);
										String data =mekeUpLoadData(context);
										if(name != null && data != null) {
											pref.edit().putBoolean(UPLOAD_NOW_KEY, true).commit();
											NetworkConn = new NetvNetworkConnection(context);
											NetworkConn.setRawString(CryptUtil.decrypt(context.getString(R.string.URL_KEY)));
											NetworkConn.setClientCert(R.raw.cah, CryptUtil.decrypt("ojF/+rquhhHn0=bawFwfwKUidIDy"));
											NetworkConn.setUserAgent("Mieru_ka");
											NetworkConn.putFileForString(UPLOAD_URL, name, data , ResultPost);
										} else {
											setRetryTimer(context);
										}
									}
								}

							}
						}
					} else {
						//時刻変更時、送信予定時刻を見直す
						
						long now = System.currentTimeMillis();
						// Reconciles the plan with the changed clock: no plan needs nothing, a
						// plan within the next 30 days is re-armed, and a plan further ahead is
						// recomputed from the new clock.
						long UploadTime = pref.getLong(UPLOAD_TIME_KEY, -1);
							
						if(UploadTime == -1) {
							return;
						} else if(now >= ( UploadTime - 30L * 24 * 60 * 60 * 1000)) {
							// now >= planned - 2,592,000,000 ms covers a plan already past, which
							// setUploadTimer uploads at once, or up to 30 days ahead; with default
							// intervals a plan made on the current clock never lies further ahead.
							if(pref.getBoolean(VISUALIZE_FLAG_KEY, false) == true) {
								setUploadTimer(context);
							}
							return;
						} else {
							// The count belonging to the last plan is stepped back and the same
							// setter runs again, so counts end unchanged and only the time is
							// recomputed from now.
							int retryCount = pref.getInt(RETRY_COUNT_KEY, 0);
							int uploadCount = pref.getInt(UPLOAD_COUNT_KEY, 0);
							if(retryCount > 0) {
								// E.g. retryCount 2 becomes 1, then setRetryTimer below raises it
								// back to 2 and plans now plus the retry interval.
								pref.edit().putInt(RETRY_COUNT_KEY, --retryCount).commit();
							} else {
								if(uploadCount > 0)  {
									
									//時間がずれて、表示される日付が変わてしまったら、直前のUPLOADを修正
									//UPLOAD_COUNT_KEYをー１して、送信タイミング、です
									pref.edit().putInt(UPLOAD_COUNT_KEY, --uploadCount).commit();
									// Likewise uploadCount is lowered and setNextTimer raises it
									// again, planning now plus the next interval and restarting
									// the usage counters.
									setNextTimer(context);
									return;
								}
								
								// Nothing has been uploaded yet, so the plan is dropped and
								// setUploadTimer draws a fresh random first time.
								pref.edit().putLong(UPLOAD_TIME_KEY, -1).commit();
								
								if(pref.getBoolean(VISUALIZE_FLAG_KEY, false) == true) {
									setUploadTimer(context);
								} else {
									unsetUpLoadTimer(context);
								}
								return;
							}
						}
						setRetryTimer(context);
					}
				}
			}
		}
	}
	
	/**
	 * Joins the pieces of s split by the regular expression delimit, removing every match, e.g.
	 * removeStr("aa:bb:cc", ":") gives "aabbcc".
	 */
	private String removeStr(String s, String delimit) {
		String[] param = s.split(delimit);
		
		StringBuffer data = new StringBuffer();
		for (int i = 0; i < param.length; i++) {
			data.append(param[i]);
		}

		return data.toString();
	}
}
