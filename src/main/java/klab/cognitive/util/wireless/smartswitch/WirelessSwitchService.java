/*
 * Runs a background service that chooses between mobile data and a configured Wi-Fi access point,
 * reacting to broadcast events, timers and periodic link checks. The Event* methods and the public
 * wifi_* methods all read and advance the shared wss_state, along with the req_* fields that
 * describe the requested access point. Scan results reach ScanApInfoList through
 * updateScanApInfoList. select_wifi then picks an AP, rejects ones in the disconnect or
 * roaming-error lists, and can wait for a stable pick, idle mobile data and no movement before it
 * pins the BSSID and reconnects; otherwise it falls back to select_mobile. While on Wi-Fi,
 * wifi_check tests RSSI, link speed and transmit error rate, and calculation counts consecutive
 * failures against WirelessChk limits. btnOnClicked (init, then ontimer) has to run before the
 * event handlers, because they use the managers init creates; the SharedPreferences flags
 * CONF_SWITCH, CONF_SCREEN and CONF_SLEEP carry the switch and sleep state between calls.
 */
package klab.cognitive.util.wireless.smartswitch;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import dalvik.system.PathClassLoader;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WirelessSwitchService extends Service {
	private static final int ARRANGE = 5;
	/**
	 * CHANNEL and FREQUENCY anchor the conversion ((f - 2437) / 5) + 6 in select_wifi: 2412 gives
	 * (-25 / 5) + 6 = 1 and 2462 gives 11. The channel is only logged.
	 */
	private static final int CHANNEL = 6;
	private static final int FREQUENCY = 2437;
	/**
	 * Outcome of one wifi_check test, and also the verdict of ischeck, where NOCOUNT means a limit
	 * was reached. A test reported as NOCOUNT leaves its counter unchanged in calculation.
	 */
	private static final int WIFI_CHK_OK = 0;
	private static final int WIFI_CHK_ERR = 1;
	private static final int WIFI_CHK_NOCOUNT = 2;
	/**
	 * Results of ispackets; NONE means getErrorRate returned -1, so there is no rate for this
	 * interval.
	 */
	private static final int PACKETS_OK = 0;
	private static final int PACKETS_NG = 1;
	private static final int PACKETS_NONE = 2;
	private static final int CHECK_TYPE_0 = 0;
	private static final int CHECK_TYPE_1 = 1;
	private static final int CHECK_TYPE_2 = 2;
	private static final int SENSOR_WAIT_LIMIT_TIME = 10;  // 端末プロパティ取得処理開始からセンサ状態取得処理を開始するまでの時間(単位:秒)
	private static final boolean dump_param = false;
	/**
	 * Created by init(). EnableNetworks also creates it lazily, but the other methods assume it is
	 * already set.
	 */
	CompatibleWifiManager wifiManager = null;
	private ConnectivityManager connectivityManager = null;
	private TelephonyManager telephonyManager = null;
	/**
	 * Cleared by init() when the reflective TrafficStats.getMobileRxPackets probe throws, so
	 * getMobileRxPackets then reads RX_PACKETS from sysfs directly.
	 */
	private boolean useTrafficstats = true;
	/**
	 * While first_Timer3 is true, startTimer3 and stopTimer3 use timer 0 in place of timer 3;
	 * first_Timer6 does the same for timer 6 through timer 1. ontimer sets both to true,
	 * select_mobile sets first_Timer6 again when it drops a network, and stopping the substitute
	 * timer clears the flag.
	 */
	private boolean first_Timer3 = true;
	private boolean first_Timer6 = true;
	/**
	 * Timer settings from WirelessChk are multiplied by this before TimerHandler.start, so a
	 * setting of 5 becomes 5000.
	 */
	private static final int BASE_TIMER = 1000;
	private static final int BUFFER_SIZE = 1024;
	private static final String PATH_NET = "/sys/class/net/";
	/**
	 * RX_PACKETS is a fixed path used when TrafficStats is unavailable. The TX_* suffixes are
	 * joined to PATH_NET and the interface name in getErrorRate; an interface named wlan0 gives
	 * /sys/class/net/wlan0/statistics/tx_packets.
	 */
	private static final String RX_PACKETS = "/sys/class/net/rmnet0/statistics/rx_packets";
	private static final String TX_PACKETS = "/statistics/tx_packets";
	private static final String TX_ERRORS = "/statistics/tx_errors";
	/**
	 * Orders scan results in roamingCheck; the roaming verdict there does not depend on the order,
	 * because any qualifying entry sets it.
	 */
	private static final ScanResultComparator SCAN_COMPARATOR = new ScanResultComparator();
	/**
	 * Taken from the boolean extra "cne" of each start intent in onStart. While it is false,
	 * isCneSetting and isCnE() return false without loading either jar.
	 */
	private boolean isCnE;
	/**
	 * Sentinel index meaning "no method with that name was found" in getCnEService.
	 */
	final int CNE_DEFAULT_NUM = -1;
	final String CNE_JAR_FILE_PATH = "/system/framework/com.quicinc.cne.jar";
	final String CNE_API_FILE_PATH = "/system/framework/cneapiclient.jar";
	/**
	 * Loader for CNE_JAR_FILE_PATH. onCreate creates it and getCnEService recreates it if null;
	 * isCnE() loads the interface class through it.
	 */
	private PathClassLoader CnePathClassLoader;
	/**
	 * Each handler is created by its startTimerN on first use. The stop methods skip a handler
	 * that was never created.
	 */
	private TimerHandler timerHandler0 = null;
	private TimerHandler timerHandler1 = null;
	private TimerHandler timerHandler2 = null;
	private TimerHandler timerHandler3 = null;
	private TimerHandler timerHandler4 = null;
	private TimerHandler timerHandler5 = null;
	private TimerHandler timerHandler6 = null;
	private TimerHandler timerHandler7 = null;

	/**
	 * One receiver instance is reused for every registration. Callers unregister it before
	 * registering it again with another filter, for example with only SCREEN_ON during sleep.
	 */
	private ApSwitchReceiver apSwitchReceiver = null;

	/**
	 * Candidate AP list built in onCreate. It is cleared before scans and in select_mobile,
	 * updated from scans, and set to null in onDestroy.
	 */
	private ScanApInfoList info_list = null;

	/**
	 * Consecutive failures of the RSSI, link-speed and packet tests. A pass or err_cnt_clear
	 * resets them, and ischeck compares them with the WirelessChk limits.
	 */
	private int err_cnt1 = 0;
	private int err_cnt2 = 0;
	private int err_cnt3 = 0;
	boolean isLTE;
	boolean isQualityCheck;
	/**
	 * Reports the getWQEEnabled setting, first through the API jar at CNE_API_FILE_PATH,
	 * constructing CNEManager with the application context. Returns false at once when the isCnE
	 * flag is off.
	 */
	public boolean isCneSetting() {
		WirelessData.startLog("isCnE getCneSetting start");
		boolean ret = false;
		if (isCnE) {
			try {
				PathClassLoader plc  = new PathClassLoader( CNE_API_FILE_PATH, ClassLoader.getSystemClassLoader());
				Class<?> CNEManager = plc.loadClass("com.quicinc.cneapiclient.CNEManager");

				// CNEManager インスタンスの生成 [CNEManager(Context)]
				Object obj = CNEManager.getConstructor(Context.class).newInstance(getApplicationContext());
				if (obj != null) {
					// getWQEEnabled() メソッドの取得
					Method method = CNEManager.getMethod("getWQEEnabled");

					// getWQEEnabled() メソッドの呼出
					if (method != null) {
						WirelessData.indLog("invoke getWQEEnabled()");
						// Boolean.valueOf on the string form is true only for "true" in any letter
						// case, so any other answer reads as false.
						ret = Boolean.valueOf(method.invoke(obj).toString());
					}
				}
			}
			catch (Exception e) {
				WirelessData.indLog("Exception occured");
				// Any failure on the API jar path falls back to asking the system service through
				// isCnE().
				ret = isCnE();
			}
			WirelessData.indLog("getCneSetting end : " + ret);
		}
		return ret;
	}

	/**
	 * Asks the service object from getCnEService for getWQEEnabled, through the ICNEManager class
	 * loaded from CNE_JAR_FILE_PATH. A null service or any reflection failure leaves the result
	 * false.
	 */
	private boolean isCnE() {
		boolean rc = false;
		if (isCnE) {
			WirelessData.startLog("isCnE Start ");
			Object obj = getCnEService();
			Method method = null;

			if (obj == null) {
				WirelessData.indLog("isCnE cneService null ");
			}
			else {
				WirelessData.indLog("isCnE ICNEManager ");
				try {
					Class<?> CnECI = CnePathClassLoader.loadClass("com.quicinc.cne.ICNEManager");
					WirelessData.indLog("isCnE get getWQEEnabled");
					method = CnECI.getMethod("getWQEEnabled");
					WirelessData.indLog("isCnE getWQEEnabled invoke");

					Object ret = method.invoke(obj);
					WirelessData.indLog("return type:" + ret.getClass().toString());

					// An Integer answer counts as on only when it equals ISCNE_WQE_ON, so 1 gives
					// false and 2 gives true. Any other type counts as on only when its string is
					// exactly "true".
					if(ret.getClass().equals(Integer.class)) {
						if (Integer.valueOf(ret.toString()) == ISCNE_WQE_ON) {
							rc = true;
						}
					} else {
						if(ret.toString().equals("true")) {
							rc = true;
						}
					}
					WirelessData.indLog("return value:" + rc);

				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}  catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		return rc;
	}

	/**
	 * The Integer value that isCnE() treats as enabled.
	 */
	private int ISCNE_WQE_ON = 2;
	/**
	 * Builds the remote interface in two reflective steps. First it finds a public method named
	 * getService on android.os.ServiceManager and calls it with "cneservice" to get a binder. Then
	 * it finds asInterface declared on ICNEManager$Stub and calls it with that binder. When
	 * several methods share a name, the last match in the array wins. A missing class or method,
	 * or any exception, gives null.
	 */
	private Object getCnEService() {
		Class<?> serviceManager = null;
		Method[] getServiceMethods = null;
		int wqe_i = CNE_DEFAULT_NUM;

		Method asInterface = null;
		Object cneServiceObj = null;
		Class<?> serviceManagerStub = null;
		Method[] serviceManagerStubMethods = null;

		try {
			WirelessData.startLog("start");

			serviceManager = ClassLoader.getSystemClassLoader().loadClass("android.os.ServiceManager");
			WirelessData.indLog("serviceManager load ");

			getServiceMethods = serviceManager.getMethods();
			WirelessData.indLog("getServiceMethods get ");

			for (int i = 0; i < getServiceMethods.length; i++){
				WirelessData.indLog("[" + i + "]" + getServiceMethods[i].getName());

				if (getServiceMethods[i].getName().equals("getService")){
					wqe_i = i;
				}
			}

			if (wqe_i == CNE_DEFAULT_NUM){
				WirelessData.indLog("method is not found");
				return null;
			}

			// The receiver argument is null because getService is called as a static method.
			cneServiceObj = getServiceMethods[wqe_i].invoke(null, "cneservice");
			WirelessData.indLog("cneServiceObj get cneservice ");

			if (CnePathClassLoader == null) {
				CnePathClassLoader = new PathClassLoader(CNE_JAR_FILE_PATH, ClassLoader.getSystemClassLoader());
			}

			serviceManagerStub = CnePathClassLoader.loadClass("com.quicinc.cne.ICNEManager$Stub");
			WirelessData.indLog("serviceManagerStub load ");

			serviceManagerStubMethods = serviceManagerStub.getDeclaredMethods();
			WirelessData.indLog("serviceManagerStubMethods get ");

			wqe_i =CNE_DEFAULT_NUM;
			for (int i = 0; i < serviceManagerStubMethods.length; i++){
				WirelessData.indLog("[" + i + "]" + serviceManagerStubMethods[i].getName());

				if (serviceManagerStubMethods[i].getName().equals("asInterface")){
					wqe_i = i;
				}
			}

			if (wqe_i == CNE_DEFAULT_NUM){
				WirelessData.indLog("method is not found");
				return null;
			}

			asInterface = serviceManagerStubMethods[wqe_i];

			// asInterface is static, so reflection ignores the first argument to invoke.
			Object cneService = asInterface.invoke(0, (IBinder)cneServiceObj);
			WirelessData.indLog("cneService get ");

			return cneService;
		}catch (ClassNotFoundException e) {
		       e.printStackTrace();
		}catch (SecurityException e) {
		       e.printStackTrace();
		}catch (IllegalArgumentException e) {
		       e.printStackTrace();
		}catch (IllegalAccessException e) {
		       e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception  e) {

		}
		return null;
	}



	/**
	 * Confirms a pick only when it equals the previous pick (SSID and BSSID) or the previous entry
	 * of LastSelectWisprApList. With empty history it returns false and moves to SELECTING. Coming
	 * from SCREENCHANGED, a failed check drops to select_mobile if the accelerometer reports
	 * movement, returning before the pick is stored; otherwise it starts timer 4. In other states
	 * a mismatch stops the sensor. The current picks then replace the one-entry history.
	 */
	private boolean isWaitCheck(ScanApInfo selectAp, ScanApInfo selectWispAp) {
		boolean retWait = false;
		WSS_STATE tmpWssState = wss_state;

		if (LastSelectApList.size() <=  0) {
			retWait = false;
			wss_state = WSS_STATE.STATE_SELECTING;
			WirelessData.toastLog(this, "履歴不足");
			if(tmpWssState == WSS_STATE.STATE_SCREENCHANGED) {
				if (checkAccelerometerWrapper()) {
					retWait = false;
					WirelessData.indLog("WirelessSwitchService isWaitCheck 移動中");
					select_mobile(req_netid);
					return retWait;
				} else {
					retWait = false;
					WirelessData.indLog("WirelessSwitchService isWaitCheck old STATE_SCREENCHANGED");
					startTimer4();
				}
			}
		} else {
			String SelectedSSID = selectAp.getSsid();
			String SelectedBSSID = selectAp.getBssid();
			String LastSelectedSSID = ((ScanApInfo)LastSelectApList.get(0)).getSsid();
			String LastSelectedBSSID = ((ScanApInfo)LastSelectApList.get(0)).getBssid();
			String LastSelectedWispSSID = "";
			String LastSelectedWispBSSID = "";

			ScanApInfo wispr_ap = (ScanApInfo)LastSelectWisprApList.get(0);
			if (wispr_ap != null) {
				LastSelectedWispSSID = wispr_ap.getSsid();
				LastSelectedWispBSSID = wispr_ap.getBssid();
			}

			// Example: if the previous pick was SSID A with BSSID 1, picking A/1 again confirms,
			// while A/2 fails and starts the history over with A/2.
			if (((SelectedSSID.equals(LastSelectedSSID)) && (SelectedBSSID.equals(LastSelectedBSSID)))
				|| ((SelectedSSID.equals(LastSelectedWispSSID)) && (SelectedBSSID.equals(LastSelectedWispBSSID)))){
				retWait = true;
				WirelessData.toastLog(this, "揺らぎなし確定");
			}
			else {
				retWait = false;
				WirelessData.toastLog(this, "揺らぎなし失敗");
				if(tmpWssState == WSS_STATE.STATE_SCREENCHANGED) {
					wss_state = WSS_STATE.STATE_SELECTING;
					if (checkAccelerometerWrapper()) {
						retWait = false;
						WirelessData.indLog("WirelessSwitchService isWaitCheck 移動中");
						select_mobile(req_netid);
						return retWait;
					} else {
						retWait = false;
						WirelessData.indLog("WirelessSwitchService isWaitCheck old STATE_SCREENCHANGED");
						startTimer4();
					}
				} else {
					stopAccelerometerWrapper();
				}

			}
		}

		// 今回の選定情報を、前回の選定情報として保持
		LastSelectApList.add(0, selectAp);
		LastSelectWisprApList.add(0, selectWispAp);

		// 前回の選定情報は1個のみ保持し、それを超えたら一番古いのを削除する
		if (LastSelectApList.size()  > 1) {
			// The two lists are filled in parallel, so trimming the tail after the head insert
			// keeps exactly one entry in each, always the newest.
			LastSelectApList.remove(LastSelectApList.size() - 1);
			LastSelectWisprApList.remove(LastSelectWisprApList.size() - 1);
		}

		return retWait;
	}

	/**
	 * Main state. Each Event* handler and wifi_* method checks it before acting, and select_wifi
	 * and select_mobile move it along.
	 */
	private WSS_STATE wss_state = WSS_STATE.STATE_INIT;
	/**
	 * wifi_scan and wifi_switch set this to STATE_SCAN, so the next scan result in MOBILE runs
	 * select_wifi(true). It returns to IDLE when Wi-Fi connects from MOBILE.
	 */
	private WSS_SUBSTATE wss_substate = WSS_SUBSTATE.STATE_IDLE;
	/**
	 * roamingCheck sets this to ACT when another BSSID of the current SSID passes ismrssi;
	 * isroaming reads it.
	 */
	private WIFI_ROAMING wr_state = WIFI_ROAMING.STATE_IDLE;
	/**
	 * Screen-on wait: it starts at WAIT, EventScanResult turns WAIT into ACT, and
	 * EventAccelerometerAvailable runs the deferred selection when it finds ACT. IDLE lets scan
	 * results select directly.
	 */
	private WIFI_MOVING wm_state = WIFI_MOVING.STATE_IDLE;
	/**
	 * The requested or connected AP; -1 and "-" mean no AP. req_frequency feeds only the logged
	 * channel.
	 */
	private int req_netid = -1;
	private int req_frequency = -1;
	private boolean req_is_eap = false;
	private String req_ssid = "-";
	private String req_bssid = "-";
	/**
	 * Cached sysfs paths for the Wi-Fi interface. getErrorRate builds them on first use and
	 * rebuilds them while either is empty.
	 */
	private String tx_packets = "";
	private String tx_errors = "";
	/**
	 * Counter values from the previous getErrorRate read, so each rate covers only the interval
	 * since that call.
	 */
	private double _packet = 0.0;
	private double _err = 0.0;
	/**
	 * Created in init() and loaded in ontimer. The connect* wrappers report each attempt to it,
	 * and select_wifi passes it to getSelectAp.
	 */
	private ConnectHistoryManager connectHistoryManager = null;
	/**
	 * Loaded once in onCreate, before btnOnClicked, because ontimer's disableNetworks already
	 * filters by it.
	 */
	private String[] supported_ssids = null;
	/**
	 * One-entry histories of the last getSelectAp(false) and getSelectAp(true) picks, kept by
	 * isWaitCheck. They are cleared when a switch is committed, abandoned, or Wi-Fi turns off.
	 */
	private ArrayList LastSelectApList = null;
	private ArrayList LastSelectWisprApList = null;
	/**
	 * APs whose auth ended with result 15; select_wifi will not connect to them.
	 * updateScanApInfoList drops entries that no longer appear in the scan.
	 */
	private ArrayList RoamingErrorList = null;
	/**
	 * Mobile received-packet baseline taken when select_wifi defers. The next try compares against
	 * it to detect traffic.
	 */
	private long lastMobileRxPackets = 0;
	QualityCheckParam QCParam;
	AccelerometerWrapper accelerometerWrapper;


	/**
	 * Counts consecutive updateScanApInfoList runs in which isFluctuation was true; it resets on a
	 * false run and whenever the pick history is cleared.
	 */
	private int FluctuationCount = 0;


	/**
	 * APs that dropped while in WIFI with the screen on. select_wifi refuses them, and
	 * updateDisconnectInfo forgets them once they are absent or weak in a scan.
	 */
	private ArrayList disconnectApInfo = null;
	/**
	 * Set by readRawData when a file is missing. From then on every readRawData call returns "0"
	 * for any path without reading, until onCreate clears the flag.
	 */
	private boolean LockreadRawData;


	/**
	 * Acts only when Wi-Fi is enabled. With flag true it re-enables each disabled configuration
	 * whose SSID is not in supported_ssids, leaving supported ones as they are. With flag false it
	 * disables enabled supported configurations, keeping the current network id while connected
	 * and disabling all of them otherwise. This method never disables unsupported networks.
	 */
	private void EnableNetworks(boolean flag) {

		{WirelessData.startLog("WirelessSwitchService EnableNetworks sw :" + flag);}
		// Creating the managers lazily lets EventStateAction("ON") call this before btnOnClicked
		// has run init().
		if (wifiManager == null) wifiManager = new CompatibleWifiManager((WifiManager)getSystemService(WIFI_SERVICE));
		if (connectivityManager == null) connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

		if (iswifiState()) {
			if (flag) {
				List<WifiConfiguration> configed = wifiManager.getConfiguredNetworks();
				for (WifiConfiguration conf : configed) {
					if (WirelessChk.isSupported(conf.SSID, supported_ssids)){
						{WirelessData.indLog("WirelessSwitchService EnableNetworks: skip enable (au_wifi): "+conf.SSID);}
						continue;
					}
					if (WifiConfiguration.Status.DISABLED == conf.status) {
						boolean ret = wifiManager.enableNetwork(conf.networkId, false);
						{WirelessData.indLog("WirelessSwitchService EnableNetworks: enable: " + conf.SSID + ",code=" + ret);}
					} else {
						{WirelessData.indLog("WirelessSwitchService EnableNetworks: skip enable (already enabled): "+conf.SSID);}
					}
				}
			} else {
				if (iswifi()) {
					// networkId of the live connection, spared from disabling so the link is not
					// cut.
					int connnet = wifiManager.getConnectionInfo().getNetworkId();
					List<WifiConfiguration> configed = wifiManager.getConfiguredNetworks();
					for (WifiConfiguration conf : configed) {
						if (WifiConfiguration.Status.ENABLED == conf.status) {
							if (!WirelessChk.isSupported(conf.SSID, supported_ssids)){
								{WirelessData.indLog("WirelessSwitchService EnableNetworks: skip disable (not au_wifi): "+conf.SSID);}
								continue;
							}
							if (conf.networkId != connnet) {
								boolean ret = wifiManager.disableNetwork(conf.networkId);
								{WirelessData.indLog("WirelessSwitchService EnableNetworks: disable: " + conf.SSID + ",code=" + ret);}
							} else {
								{WirelessData.indLog("WirelessSwitchService EnableNetworks: skip disable (connected): "+conf.SSID);}
							}
						} else {
							{WirelessData.indLog("WirelessSwitchService EnableNetworks: skip disable (already disabled): "+conf.SSID);}
						}
					}
				} else {
					List<WifiConfiguration> configed = wifiManager.getConfiguredNetworks();
					for (WifiConfiguration conf : configed) {
						if (WifiConfiguration.Status.ENABLED == conf.status) {
							if (!WirelessChk.isSupported(conf.SSID, supported_ssids)) {
								{WirelessData.indLog("WirelessSwitchService EnableNetworks skip2 disable (not au_wifi): "+conf.SSID);}
								continue;
							}
							boolean ret = wifiManager.disableNetwork(conf.networkId);
							{WirelessData.indLog("WirelessSwitchService EnableNetworks disable2: " + conf.SSID + ",code=" + ret);}
						}
					}
				}
			}
			{WirelessData.endLog("WirelessSwitchService EnableNetworks");}
		}
	}

	/**
	 * Ends the screen-on sensor wait. If a scan arrived during the wait (ACT), the deferred
	 * selection runs now with the stability check; if not (WAIT), the next scan selects directly.
	 * stopTimer7 runs in every case and also forces wm_state to IDLE.
	 */
	final void EventAccelerometerAvailable() {

		WirelessData.startLog("WirelessSwitchService EventAccelerometerAvailable");
		if (WSS_STATE.STATE_SCREENCHANGED == wss_state) {
			if (WIFI_MOVING.STATE_WAIT == wm_state) {
				wm_state = WIFI_MOVING.STATE_IDLE;
			} else if (WIFI_MOVING.STATE_ACT == wm_state) {
				wm_state = WIFI_MOVING.STATE_IDLE;
				select_wifi(true);
			}
		}

		stopTimer7();
		WirelessData.endLog("WirelessSwitchService EventAccelerometerAvailable");
	}

	/**
	 * Acts only in AUTH, and stops timer 5 and reports the result to QCParam first. A missing
	 * "result" extra defaults to 1, which returns early and leaves the state at AUTH.
	 */
	final void EventAuthEnd(Intent intent) {

		WirelessData.startLog("WirelessSwitchService EventAuthEnd");
		if (WSS_STATE.STATE_AUTH == wss_state) {
			int result = intent.getIntExtra("result", 1);
			stopTimer5();
			QCParam.endL3(result);
			if( result == 1 ) {
				return;
			}
			// 0 returns to WIFI, restarts timer 2 unless isCneSetting() is true, and disables the
			// other supported networks. 15 adds the requested AP to RoamingErrorList so the
			// reselection skips it; any other value drops to mobile.
			if (0 == result) {
				if (!isCneSetting())
				{
					startTimer2();
				}
				wss_state = WSS_STATE.STATE_WIFI;
				{WirelessData.indLog("WirelessSwitchService EventAuthEnd state WIFI");}
				disableNetworks(req_netid);
			} else if (15 == result) {
				ScanApInfo addAp = new ScanApInfo(req_netid, req_ssid, req_bssid, -1, req_frequency, req_is_eap);
				RoamingErrorList.add(addAp);
				{WirelessData.indLog("WirelessSwitchService select_wifi select wifi");}
				select_wifi(false);
			} else {
				{WirelessData.indLog("WirelessSwitchService select_wifi select mobile");}
				select_mobile(req_netid);
			}
		}
		{WirelessData.endLog("WirelessSwitchService EventAuthEnd");}
	}

	/**
	 * In WIFI, pauses timer 2, clears error counts, starts timer 5 and a scan, and enters AUTH.
	 * QCParam.startL3 runs in every state.
	 */
	final void EventAuthStart() {

		WirelessData.startLog("WirelessSwitchService EventAuthStart");
		if (WSS_STATE.STATE_WIFI == wss_state) {
			stopTimer2();
			err_cnt_clear();
			startTimer5();
			startScan();
			wss_state = WSS_STATE.STATE_AUTH;
			{WirelessData.indLog("WirelessSwitchService EventAuthStart state AUTH");}
		}
		QCParam.startL3();
		{WirelessData.endLog("WirelessSwitchService EventAuthStart");}
	}

	/**
	 * Handles Wi-Fi network state changes, reading the supplicant state from the live connection
	 * rather than from the intent.
	 */
	final void EventNetStateChaged(Intent intent) {

		WirelessData.startLog("WirelessSwitchService EventNetStateChaged");
		NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		if (null != netInfo) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			SupplicantState sstate = wifiInfo.getSupplicantState();

			{WirelessData.indLog("WirelessSwitchService EventNetStateChaged NetState-"+netInfo.getState().toString()+" SupplicantState-"+sstate.toString());}
			WirelessData.indLog("QualityCheckLog EventNetStateChaged NetState-"+netInfo.getState().toString()+" SupplicantState-"+sstate.toString());
			
			if (netInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
				// A connection reached from any state other than INIT or WIFI cancels pending
				// timers and the sensor. Unless the supplicant path already recorded the AP
				// (COMPLETE), the connected network becomes the requested AP and the other
				// supported networks are disabled.
				if ((WSS_STATE.STATE_INIT != wss_state) && (WSS_STATE.STATE_WIFI != wss_state)) {
					stopTimerAll();
					stopAccelerometerWrapper();
					if (WSS_STATE.STATE_MOBILE == wss_state) {
						{WirelessData.indLog("WirelessSwitchService EventNetStateChaged WSS_STATE MOBILE");}
						wss_substate = WSS_SUBSTATE.STATE_IDLE;
						wr_state = WIFI_ROAMING.STATE_IDLE;
						unregisterPhoneListen();
					}
					if (WSS_STATE.STATE_COMPLETE != wss_state) {
						req_netid = wifiInfo.getNetworkId();
						req_ssid = getSSID17(wifiInfo);
						req_bssid = wifiInfo.getBSSID();
						req_is_eap = isEap(req_netid);
						disableNetworks(req_netid);
					}
					// DHCP timing ends here only when the supplicant reports COMPLETED, pairing
					// with QCParam.startDhcp in EventSupplicantStateChaged.
					if ((null != sstate) && sstate.equals(SupplicantState.COMPLETED)) {
						QCParam.endDhcp();
					}
					String ssid = getSSID17(wifiInfo);
					String bssid = wifiInfo.getBSSID();
					notifyComplete(ssid);
					wss_state = WSS_STATE.STATE_WIFI;
					{WirelessData.indLog("WirelessSwitchService EventNetStateChaged state WIFI");}
					connectComplete(ssid, bssid);
				}
			} else if (netInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
				if ((null != sstate) && sstate.equals(SupplicantState.COMPLETED)) {
					QCParam.end();
				}
				// A drop into DORMANT that issleep confirms is treated as sleep. Only SCREEN_ON is
				// listened for, networks are re-enabled, and the state is forced to MOBILE, so the
				// WIFI branch below cannot run in the same event.
				if (sstate.equals(SupplicantState.DORMANT) && issleep(intent)) {
					stopTimerAll();
					if (null != apSwitchReceiver) {
						unregisterReceiver(apSwitchReceiver);
					}
					if (apSwitchReceiver == null) {
						apSwitchReceiver = new ApSwitchReceiver(new ReceiveHandler(this));
					}
					IntentFilter filter = new IntentFilter();
					filter.addAction(Intent.ACTION_SCREEN_ON);
					registerReceiver(apSwitchReceiver, filter);
					EnableNetworks(true);
					unregisterPhoneListen();
					notifyMobile();
					wss_state = WSS_STATE.STATE_MOBILE;
					{WirelessData.indLog("WirelessSwitchService EventNetStateChaged state MOBILE");}
					req_netid = -1;
					req_frequency = 0;
					req_ssid = "-";
					req_bssid = "-";
					req_is_eap = false;
					err_cnt_clear();
					connectEnd();
				}
				// A drop while in WIFI with the screen on (CONF_SCREEN false) marks the AP as
				// disconnected so that selection avoids it. With isCneSetting() true, selection
				// runs again at once.
				if (wss_state == WSS_STATE.STATE_WIFI) {
					SharedPreferences settings = getSharedPreferences("klab.cognitive.util.wireless.smartswitch", MODE_PRIVATE);
					boolean sleep_state = settings.getBoolean("CONF_SCREEN",false);
					if( sleep_state == false ){
						// 画面が点灯状態のとき
						addDisconnectInfo();
					}
					if (isCneSetting())
					{
						select_wifi();
					}
				}
			}
			{WirelessData.endLog("WirelessSwitchService EventNetStateChaged");}
		}
	}

	/**
	 * Compares BSSIDs only, after passing both through convertToMacaddress. An entry therefore
	 * matches even when the SSID differs, and two BSSIDs that differ only in the last digit or
	 * within one seventh-digit category match. A null or empty input gives false.
	 */
	private boolean isDisconnectAp(String ssid, String bssid) {
		boolean isDisconnect = false;
		
		{WirelessData.startLog("WirelessSwitchService isDisconnectAp");}

		if ((null != ssid) && (0 < ssid.length()) && (null != bssid) && (0 < bssid.length())) {

			{WirelessData.indLog("WirelessSwitchService isDisconnectAp ssid :"+ssid);}
			{WirelessData.indLog("WirelessSwitchService isDisconnectAp bssid :"+bssid);}
			
			if ((null != disconnectApInfo) && (0 < disconnectApInfo.size())) {
				isDisconnect = false;
				String disconnectbssid ="";
				String confirmBSSID ="";
				for (Iterator it = disconnectApInfo.iterator(); it.hasNext();) {
					ScanApInfo dAp = (ScanApInfo)it.next();
					if ((null != dAp) &&
						(null != dAp.getSsid()) && (0 < dAp.getSsid().length()) &&
						(null != dAp.getBssid()) && (0 < dAp.getBssid().length())) {
							disconnectbssid = convertToMacaddress(dAp.getBssid());
							confirmBSSID    = convertToMacaddress(bssid);
						    if((null!=disconnectbssid) && (null!=confirmBSSID)){
						    	{WirelessData.indLog("WirelessSwitchService isDisconnectAp disconnectMac :"+disconnectbssid);}
						    	{WirelessData.indLog("WirelessSwitchService isDisconnectAp connectMac :"+confirmBSSID);}
						    	if(disconnectbssid.equals(confirmBSSID)){
						    		{WirelessData.indLog("WirelessSwitchService isDisconnectAp true");}
						    		isDisconnect = true;
						    	}
						    }
					}
				}
				{WirelessData.endLog("WirelessSwitchService isDisconnectAp");}
				return isDisconnect;
			}
		}
		
		
		return isDisconnect;
	}

	/**
	 * Stores the requested AP (req_*) once. Empty values, the "-" placeholder pair, an existing
	 * SSID and BSSID match, or a null list leave it unchanged.
	 */
	private void addDisconnectInfo() {
		boolean IsSameApInfo;
	    
		{WirelessData.startLog("WirelessSwitchService addDisconnectInfo");}
		if ((null == req_ssid) || (0 >= req_ssid.length()) || (null == req_bssid) || (0 >= req_bssid.length())){
			return;
		}
		if (req_ssid.equals("-") && req_bssid.equals("-")) {
		    return;
		}
		if (null != disconnectApInfo) {
			IsSameApInfo = false;
			for (Iterator it = disconnectApInfo.iterator(); it.hasNext();) {
				ScanApInfo dAp = (ScanApInfo)it.next();
				if (dAp.getSsid().equals(req_ssid) && dAp.getBssid().equals(req_bssid) ){
					IsSameApInfo = true;
				}
			}
			if (!IsSameApInfo){
				ScanApInfo insAp = new ScanApInfo(req_netid, req_ssid, req_bssid, -1, req_frequency, req_is_eap);
				{WirelessData.indLog2("WirelessSwitchService.addDisconnectInfo ssid "+req_ssid);}
				{WirelessData.indLog2("WirelessSwitchService.addDisconnectInfo bssid "+req_bssid);}
				disconnectApInfo.add(insAp);

				{WirelessData.indLog("WirelessSwitchService addDisconnectInfo add");}
			}
		}
		else{
			return;
		}
		WirelessData.endLog("WirelessSwitchService addDisconnectInfo");
	}

	private void deleteDisconnectInfo() {
		if (null != disconnectApInfo) {
			disconnectApInfo.clear();
		}
	}

	/**
	 * Forgets each stored AP that is absent from the scan or whose matching scan entry fails
	 * iswrssi; entries with empty SSID or BSSID stay. Removals are collected in deleteList and
	 * applied after the loop, because removing inside the iterator loop would throw
	 * ConcurrentModificationException.
	 */
	private void updateDisconnectInfo(List<ScanResult> scanResults) {
		ArrayList deleteList = new ArrayList();

		{WirelessData.startLog("WirelessSwitchService updateDisconnectInfo");}


		if ((null != disconnectApInfo) && (0 < disconnectApInfo.size())) {
			for (Iterator it = disconnectApInfo.iterator(); it.hasNext();) {
				// ローカル配列の更新
				ScanApInfo dAp = (ScanApInfo)it.next();
				if ((null != dAp) &&
						(null != dAp.getSsid()) && (0 < dAp.getSsid().length()) &&
						(null != dAp.getBssid()) && (0 < dAp.getBssid().length())) {
					boolean match_flag = false;
					for (ScanResult scanResult : scanResults) {
						if ((null != scanResult.SSID) && (0 < scanResult.SSID.length())
								&& (null != scanResult.BSSID) && (0 < scanResult.BSSID.length())
							&& dAp.getSsid().equals(scanResult.SSID)
							&& dAp.getBssid().equals(scanResult.BSSID) ) {
							if ( !match_flag) {
								// 1回目の突き合わせ
								match_flag = true;
							}
							if (!iswrssi(scanResult.level, scanResult.frequency)){
								{WirelessData.indLog("WirelessSwitchService updateDisconnectInfo delete_list add no match 1");}
								deleteList.add(dAp);
								// Queues the AP once and stops scanning for it; a match that
								// passes iswrssi does not stop the search.
								break;
							}
						}
					}

					if (match_flag == false) {
						// スキャン結果に見つからなかったAPは削除対象とする
						{WirelessData.indLog("WirelessSwitchService updateDisconnectInfo delete_list add no match 2");}
						deleteList.add(dAp);
					}
				}
			}

			for (Iterator dit = deleteList.iterator(); dit.hasNext(); ) {
				ScanApInfo dAp = (ScanApInfo)dit.next();
				{WirelessData.indLog("WirelessSwitchService updateDisconnectInfo delete ssid :"+dAp.getSsid());}
				{WirelessData.indLog("WirelessSwitchService updateDisconnectInfo delete bssid :"+dAp.getBssid());}
				disconnectApInfo.remove(dAp);
			}
			WirelessData.endLog("WirelessSwitchService updateDisconnectInfo");
		}
	}

	/**
	 * Always refreshes the roaming flag first. A scan arriving during the screen-on wait (WAIT) is
	 * parked as ACT for EventAccelerometerAvailable.
	 */
	final void EventScanResult() {
		WirelessData.startLog("WirelessSwitchService EventScanResult");
		roamingCheck();
		if (WSS_STATE.STATE_SCREENCHANGED == wss_state) {
			if (WIFI_MOVING.STATE_WAIT == wm_state) {
				wm_state = WIFI_MOVING.STATE_ACT;
			}
		}

		// Selection with the stability check runs for a requested scan in MOBILE, in SELECTING, or
		// after screen-on once the wait is over (IDLE).
		if(((WSS_STATE.STATE_MOBILE == wss_state) && (WSS_SUBSTATE.STATE_SCAN == wss_substate)) ||
				(WSS_STATE.STATE_SELECTING == wss_state) ||
				((WSS_STATE.STATE_SCREENCHANGED == wss_state) && (WIFI_MOVING.STATE_IDLE == wm_state))) {
			WirelessData.toastLog(this,"EventScanResult start select_wifi");
			select_wifi(true);
		}

		WirelessData.endLog("WirelessSwitchService EventScanResult");
	}

	final void EventScreenOff() {
		WirelessData.startLog("WirelessSwitchService EventScreenOff");

		// CONF_SCREEN true records that the screen is off; issleep requires it, and disconnects
		// are not recorded while it is set.
		SharedPreferences settings = getSharedPreferences("klab.cognitive.util.wireless.smartswitch", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("CONF_SCREEN", true);
		editor.commit();

		stopAccelerometerWrapper();

		WirelessData.endLog("WirelessSwitchService EventScreenOff");
	}

	/**
	 * Reads CONF_SLEEP (written by issleep) before clearing both flags. After sleep the full
	 * receiver filter is restored. With Wi-Fi on, a connected device goes to SELECTED and starts
	 * timer 3, while an unconnected one enters SCREENCHANGED and waits with timers 6 and 7.
	 * Without sleep, only the unconnected case is handled, in the same way.
	 */
	final void EventScreenOn() {
		WirelessData.startLog("WirelessSwitchService EventScreenOn");


		boolean sleep_state = false;
		SharedPreferences settings = getSharedPreferences("klab.cognitive.util.wireless.smartswitch", MODE_PRIVATE);
		sleep_state = settings.getBoolean("CONF_SLEEP",false);
		SharedPreferences.Editor editor = settings.edit();
		

		//sleep guard clear and wifi status flag(CONF_SCREEN) initialize
		editor.putBoolean("CONF_SCREEN", false);
		editor.putBoolean("CONF_SLEEP", false);
		editor.commit();
		
		// Starts the sensor only when Wi-Fi is enabled and not connected.
		startAccelerometerWrapper();
		
		if( sleep_state ) {
			// sleep中の端末の電源点灯の場合 or sleep中に接続に失敗するなどの理由でSTATE_MOBILE状態から離れないとき
			{WirelessData.indLog("WirelessSwitchService EventScreenOn sleep_state true");}
			{WirelessData.toastLog(this,"WirelessSwitchService EventScreenOn sleep_state true");}
			
			
			
			
			//registterBroadcoatReceiver
			if ( null != apSwitchReceiver ) {
				// The receiver was registered for SCREEN_ON only during sleep, so it is
				// unregistered before registerBroadcast adds it back with the full filter.
				unregisterReceiver(apSwitchReceiver);
			}
			registerBroadcast();
			
			
			if(iswifiState()) {
				// WiFiがON状態のとき
				if (iswifi()) {
					// WiFi接続状態(AP接続状態)
					wss_state = WSS_STATE.STATE_SELECTED;
					{WirelessData.indLog("WirelessSwitchService EventScreenOn state SELECTED");}
					
					init_flag = true;
					updateScanApInfoList();
					startTimer3();
					String ssid = String.valueOf(wifiManager.getConnectionInfo().getNetworkId());
				}
				else {
					// WiFi非接続状態(AP未接続状態)
					// APスキャン、選択処理をしたい
					wss_state = WSS_STATE.STATE_SCREENCHANGED;
					wm_state = WIFI_MOVING.STATE_WAIT;
					{WirelessData.indLog("WirelessSwitchService EventScreenOn state STATE_SCREENCHANGED");}
					{WirelessData.toastLog(this,"WirelessSwitchService EventScreenOn state STATE_SCREENCHANGED");}

					startTimer6();
					startTimer7();
					
					disableNetworks(-1);

				}
			}
		}
		else {
			// sleep中でない端末の電源ONの場合
			{WirelessData.indLog("WirelessSwitchService EventScreenOn sleep_state false");}
			{WirelessData.toastLog(this,"WirelessSwitchService EventScreenOn sleep_state false");}
			if(iswifiState()) {
				if (!iswifi()) {
					// WiFi接続状態(AP接続状態)以外
					disableNetworks(-1);
					wss_state = WSS_STATE.STATE_SCREENCHANGED;
					wm_state = WIFI_MOVING.STATE_WAIT;
					startTimer6();
					startTimer7();
					{WirelessData.indLog("WirelessSwitchService EventScreenOn state STATE_SCREENCHANGED");}
					{WirelessData.toastLog(this,"WirelessSwitchService EventScreenOn state STATE_SCREENCHANGED");}
				}
			}
		}

		WirelessData.endLog("WirelessSwitchService EventScreenOn");
	}

	/**
	 * OFF and ON do nothing when the switch is already in that position, while STOP always stops.
	 * The new switch value is saved as CONF_SWITCH, which onCreate reads back.
	 */
	final void EventStateAction(String status) {

		WirelessData.startLog("WirelessSwitchService EventStateAction flag :"+ status + " current_switch :" + WirelessChk.enable_switch);
		SharedPreferences settings = getSharedPreferences("klab.cognitive.util.wireless.smartswitch", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		if ("OFF".equals(status)) {
			// スイッチをONからOFF状態にして最後に取得したネットワーク設定を元に戻し、処理を終了させる
			QCParam.end();
			if(WirelessChk.enable_switch  ){
				// stopSelf lets the system call onDestroy, which re-enables networks and writes
				// the history.
				stopSelf();
				WirelessChk.enable_switch = false;
				editor.putBoolean("CONF_SWITCH", WirelessChk.enable_switch);
				editor.commit();
			}
		}
		else if ("ON".equals(status)) {
			if(!WirelessChk.enable_switch){
				// Disables the supported networks other than the live one before start-up, so only
				// this service's choices connect.
				EnableNetworks(false);
				btnOnClicked();
				WirelessChk.enable_switch = true;
				editor.putBoolean("CONF_SWITCH", WirelessChk.enable_switch);
				editor.commit();
			}
		}
		else if ("STOP".equals(status)) {
			QCParam.end();
			stopSelf();//turn_switch off
			WirelessChk.enable_switch = false;
			editor.putBoolean("CONF_SWITCH", WirelessChk.enable_switch);
			editor.commit();
		}
		WirelessData.endLog("WirelessSwitchService EventStateAction");
	}

	/**
	 * True until the first supplicant COMPLETED in SELECTED records the connection as the
	 * requested AP. offtimer and the paths that enter SELECTED without select_wifi reset it.
	 */
	private boolean init_flag = true;

	/**
	 * Only COMPLETED while SELECTED matters. Timer 3 restarts around the DHCP phase, the state
	 * becomes COMPLETE, and connectStart runs only on the first such event after init_flag was
	 * set.
	 */
	final void EventSupplicantStateChaged(Intent intent) {
		WirelessData.startLog("WirelessSwitchService EventSupplicantStateChaged");
		SupplicantState state = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
		{WirelessData.indLog("WirelessSwitchService EventSupplicantStateChaged SupplicantState-" + state.toString());}
		WirelessData.indLog("QualityCheckLog EventSupplicantStateChaged SupplicantState-" + state.toString());

		if (state.equals(SupplicantState.COMPLETED) && (WSS_STATE.STATE_SELECTED == wss_state)) {
			stopTimer3();
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int netid = wifiInfo.getNetworkId();
			String ssid = getSSID17(wifiInfo);
			String bssid = wifiInfo.getBSSID();
			{WirelessData.indLog("WirelessSwitchService EventSupplicantStateChaged network connect SSID:" + ssid + " netid:" + netid);}
			if (init_flag) {
				init_flag = false;
				req_netid = netid;
				req_ssid = ssid;
				req_bssid = bssid;
				req_is_eap = isEap(req_netid);
				connectStart(ssid, bssid);
			}
			wss_state = WSS_STATE.STATE_COMPLETE;
			{WirelessData.indLog("WirelessSwitchService EventSupplicantStateChaged state COMPLETE");}

			QCParam.startDhcp();
			startTimer3();
		}
		WirelessData.endLog("WirelessSwitchService EventSupplicantStateChaged");
	}

	/**
	 * Wi-Fi turning on from MOBILE moves to SELECTED and starts timer 3 to watch the connection
	 * attempt. Wi-Fi turning off clears the pick history, timers, error counts, requested-AP
	 * fields and disconnect list, and re-enables networks.
	 */
	final void EventWifiStateChaged(Intent intent) {

		WirelessData.startLog("WirelessSwitchService EventWifiStateChaged");
		int wifi_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
		WirelessData.indLog("QualityCheckLog EventWifiStateChaged state-" + wifi_state);

		if (WifiManager.WIFI_STATE_ENABLED == wifi_state) {
			{WirelessData.indLog("WirelessSwitchService EventWifiStateChaged State ENABLED");}
			if (WSS_STATE.STATE_MOBILE == wss_state) {
				wss_state = WSS_STATE.STATE_SELECTED;
				WirelessData.indLog("WirelessSwitchService EventWifiStateChaged state SELECTED");
				init_flag = true;
				updateScanApInfoList();
				startTimer3();
				String ssid_str = String.valueOf(wifiManager.getConnectionInfo().getNetworkId());
				notifySwitch(ssid_str);
			}
		} else if (WifiManager.WIFI_STATE_DISABLED == wifi_state) {
			{WirelessData.indLog("WirelessSwitchService EventWifiStateChaged State DISABLED");}
			QCParam.end();
			stopAccelerometerWrapper();
			LastSelectApList.clear();
			LastSelectWisprApList.clear();
			FluctuationCount = 0;
			stopTimerAll();
			EnableNetworks(true);
			notifyMobile();
			wss_state = WSS_STATE.STATE_MOBILE;
			{WirelessData.indLog("WirelessSwitchService EventWifiStateChaged state MOBILE");}
			req_netid = -1;
			req_frequency = 0;
			req_ssid = "-";
			req_bssid = "-";
			req_is_eap = false;
			err_cnt_clear();
			unregisterPhoneListen();
			
			deleteDisconnectInfo();
			connectEnd();
		}
		WirelessData.endLog("WirelessSwitchService EventWifiStateChaged");
	}

	/**
	 * Undoes btnOnClicked: drops candidates, stops receiving events and timers, and re-enables
	 * networks.
	 */
	private void btnOffClicked() {

		WirelessData.startLog("WirelessSwitchService btnOffClicked");
		if (null != info_list) {
			info_list.clear();
		}
		if (null != apSwitchReceiver) {
			unregisterReceiver(apSwitchReceiver);
		}
		offtimer();
		EnableNetworks(true);
		WirelessData.endLog("WirelessSwitchService btnOffClicked");
	}

	/**
	 * init must run before ontimer, because ontimer uses the wifiManager and connectHistoryManager
	 * that init creates.
	 */
	private void btnOnClicked() {

		WirelessData.startLog("WirelessSwitchService btnOnClicked");
		init();
		ontimer();
		WirelessData.endLog("WirelessSwitchService btnOnClicked");
	}

	/**
	 * A passing test resets its counter, a failing one adds one, and NOCOUNT leaves it as it is.
	 * ischeck then decides: NOCOUNT ends the connection record and reselects, ERR refreshes
	 * roaming, and OK clears the roaming flag.
	 */
	private void calculation(int rssi_err, int linkspeed_err, int packets_err) {

		WirelessData.startLog("WirelessSwitchService calculation");
		int chk = WIFI_CHK_OK;

		if (WIFI_CHK_OK == rssi_err) err_cnt1 = 0;
		else if (WIFI_CHK_ERR == rssi_err) err_cnt1++;
		if (WIFI_CHK_OK == linkspeed_err) err_cnt2 = 0;
		else if (WIFI_CHK_ERR == linkspeed_err) err_cnt2++;
		if (WIFI_CHK_OK == packets_err) err_cnt3 = 0;
		else if (WIFI_CHK_ERR == packets_err) err_cnt3++;
		{WirelessData.indLog("WirelessSwitchService calculation rssi err:" + err_cnt1 + " linkspeed err:" + err_cnt2 + " packets err:" + err_cnt3);}
		chk = ischeck();
		if (WIFI_CHK_NOCOUNT == chk) {
			stopTimer2();
			err_cnt_clear();
			connectEnd();
			select_wifi();
			wr_state = WIFI_ROAMING.STATE_IDLE;
		} else if (WIFI_CHK_ERR == chk) {
			// Sorting a copy finds the largest counter. {0,1,0} has a maximum of 1 and scans;
			// {2,1,0} has a maximum of 2 and skips the scan.
			int err_tmp[] = {err_cnt1, err_cnt2, err_cnt3};
			Arrays.sort(err_tmp);
			// 最大のエラー回数が1回目のときだけスキャンする
			if (1 == err_tmp[2]) startScan();
			roamingCheck();
		} else {
			wr_state = WIFI_ROAMING.STATE_IDLE;
		}

		WirelessData.endLog("WirelessSwitchService calculation");
	}

	private boolean  checkAccelerometerWrapper (){
		
		WirelessData.startLog("checkAccelerometerWrapper");
		boolean accelFlag = false;

		if (null != accelerometerWrapper) {
			accelFlag = accelerometerWrapper.checkAccelerometer();
		}

		WirelessData.endLog("checkAccelerometerWrapper");

		return accelFlag;
	}

	/**
	 * Refreshes the scan list first so ScanApInfoList.checkState sees current data; gives false
	 * when info_list is null.
	 */
	private boolean checkstate(int netid, String bssid, boolean is_eap, boolean is_w_check) {

		WirelessData.startLog("WirelessSwitchService checkstate");
		boolean chk = false;
		updateScanApInfoList();
		if (null != info_list) chk = info_list.checkState(netid, bssid, is_eap, is_w_check);
		{WirelessData.indLog("WirelessSwitchService checkstate ret:" + chk);}
		WirelessData.endLog("WirelessSwitchService checkstate");
		return chk;
	}

	private void connectAuthFailure() {

		WirelessData.startLog("WirelessSwitchService connectAuthFailure");
		connectHistoryManager.connectAuthFailure();
		WirelessData.endLog("WirelessSwitchService connectAuthFailure");
	}

	private void connectComplete(String ssid, String bssid) {

		WirelessData.startLog("WirelessSwitchService connectComplete");
		connectHistoryManager.connectComplete(ssid, bssid);
		WirelessData.endLog("WirelessSwitchService connectComplete");
	}

	private void connectEnd() {

		WirelessData.startLog("WirelessSwitchService connectEnd");
		connectHistoryManager.connectEnd();
		WirelessData.endLog("WirelessSwitchService connectEnd");
	}

	private void connectFailure(String ssid, String bssid) {

		WirelessData.startLog("WirelessSwitchService connectFailure");
		connectHistoryManager.connectFailure(ssid, bssid);
		WirelessData.endLog("WirelessSwitchService connectFailure");
	}

	private void connectStart(String ssid, String bssid) {

		WirelessData.startLog("WirelessSwitchService connectStart");
		connectHistoryManager.connectStart(ssid, bssid);
		WirelessData.endLog("WirelessSwitchService connectStart");
	}
	// BSSIDを比較用の文字列へ変換する(末尾1桁を除き、7桁目を同じカテゴリの代表値にそろえる)

	private String convertToMacaddress(String ssobj) {


		// Example: "00:11:22:b3:44:5f" becomes "001122b3445f" without colons and "001122b3445"
		// without the last digit. Then "b" maps to "3" and "0" is appended, giving "001122334450",
		// the same as "00:11:22:33:44:50". A seventh digit outside the lowercase lists, such as
		// "B", leaves convertStr empty and returns "".
		if((null!=ssobj)&&(0<ssobj.length())){
			String convertStr="";
			String bssid = ssobj.replace(":","");
			bssid = bssid.substring(0, bssid.length()-1);

			//(0/4/8/C),(1/5/9/D),(2/6/a/E),(3/7/b/F)のカテゴリで処理
			//①Cat 0 = 0/4/8/C
			//②Cat 1 = 1/5/9/D
			//③Cat 2 = 2/6/a/E
			//④Cat 3 = 3/7/b/F

			String orderNoStr = bssid.substring(0, 6);
			String catStr =  bssid.substring(6, 7);
			String seedStr = bssid.substring(7);
			seedStr = seedStr + "0";
			
			boolean matchedFlag =false;
			String[][] catList = new String[][]{{ "0", "4", "8", "c" },{ "1", "5", "9", "d" },{ "2", "6", "a", "e" },{ "3", "7", "b", "f" }};
			for(int i=0; i<catList.length; i++){
				for (int j=0; j< catList[i].length;j++){
					if(catList[i][j].equals(catStr)){
						convertStr = catList[i][0];
						matchedFlag = true;
						break;
					}
				}
				// カテゴリが一致したら外側のループも抜ける
				if( matchedFlag){
					break;
				}
			}

			if(!convertStr.equals("")){
				orderNoStr = orderNoStr + convertStr + seedStr;
				return orderNoStr;
			}
		}
		
		
		return "";
	}

	/**
	 * Disables every configuration that is not already disabled and whose SSID is supported,
	 * except info_id; -1 spares none. Requires wifiManager from init().
	 */
	private void disableNetworks(int info_id) {

		List<WifiConfiguration> configed = wifiManager.getConfiguredNetworks();
		for (WifiConfiguration conf : configed) {
			if (WifiConfiguration.Status.DISABLED != conf.status) {
				if (!WirelessChk.isSupported(conf.SSID, supported_ssids)){
					{WirelessData.indLog("WirelessSwitchService disableNetworks: skip disable (not au_wifi): "+conf.SSID);}
					continue;
				}
				if ((-1 != info_id ) && (info_id == conf.networkId)) {
					{WirelessData.indLog( "WirelessSwitchService disableNetworks: skip disable: (connected)" + conf.SSID);}
					continue;
				}
				
				boolean ret = wifiManager.disableNetwork(conf.networkId);
				{WirelessData.indLog("WirelessSwitchService disableNetworks: disable: " + conf.networkId + ",code=" + ret);}
			} else {
				{WirelessData.indLog("WirelessSwitchService disableNetworks: skip (already disabled): "+conf.SSID);}
			}
		}
	}

	private void err_cnt_clear() {

		WirelessData.startLog("WirelessSwitchService err_cnt_clear");
		err_cnt1 = 0;
		err_cnt2 = 0;
		err_cnt3 = 0;
		WirelessData.endLog("WirelessSwitchService err_cnt_clear");
	}

	/**
	 * Percentage of transmit errors since the previous call. It returns -1 when the interface name
	 * is empty or no packets were sent in the interval. Example: previous 1000 packets and 10
	 * errors, now 1200 and 16, gives 6 / 200 × 100 = 3. The int cast truncates, so 2.9 becomes 2.
	 */
	private int getErrorRate() {

		WirelessData.startLog("WirelessSwitchService getErrorRate");
		int error_rate = -1;
		String tX_packets = null;
		String tX_errors = null;
		String if_name = null;

		// do/while(false) lets break skip straight to the return with -1.
		do {
			if ((null == tx_packets || 0 == tx_packets.length()) || (null == tx_errors || 0 == tx_errors.length())) {
				if_name = ProcUtils.getWifiNetworkInterface();
				if (0 == if_name.length()) {
					break;
				}
				tx_packets = PATH_NET + if_name + TX_PACKETS;
				tx_errors = PATH_NET + if_name + TX_ERRORS;
			}
			tX_packets = readRawData(tx_packets);
			tX_errors = readRawData(tx_errors);
			if ((null == tX_packets) || (null == tX_errors))
				break;

			double packet = Double.valueOf(tX_packets);
			double err = Double.valueOf(tX_errors);
			double per_packet = packet - _packet;
			double per_err = err - _err;
			double par = 0.0;
			if (0.0 != per_packet) {
				par = per_err / per_packet * 100.0;
			} else {
				par = -1.0;
			}
			// The current counters become the baseline for the next call.
			_packet = Double.valueOf(tX_packets);
			_err = Double.valueOf(tX_errors);
			error_rate = (int) par;
			WirelessData.endLog("WirelessSwitchService getErrorRate");
		} while (false);
		return error_rate;
	}

	/**
	 * Uses the reflective TrafficStats call when allowed, otherwise reads RX_PACKETS. Because
	 * readRawData yields "0" when it cannot read, the sysfs path then returns 0.
	 */
	private long getMobileRxPackets(boolean useTrafficstats) {

		long retVal = 0;

		if (useTrafficstats) {
			try {
				Class clazz = Class.forName("android.net.TrafficStats");
				Method method = clazz.getMethod("getMobileRxPackets");
				retVal = (Long) method.invoke(null);
				WirelessData.toastLog(this, "getMobileRxPackets 1=" + retVal);
			} catch (Exception e) {
				// TrafficStatsが使えない場合はLinuxの統計値を読む
				String pac = readRawData(RX_PACKETS);
				retVal = Long.valueOf(pac);
				WirelessData.toastLog(this, "getMobileRxPackets 2=" + retVal);
			}
		} else {
			String pac = readRawData(RX_PACKETS);
			retVal = Long.valueOf(pac);
			WirelessData.toastLog(this, "getMobileRxPackets 3=" + retVal);
		}

		return retVal;
	}

	/**
	 * Example: "\"Home\"" on API 17 or later becomes Home; an unquoted name, or any name on older
	 * APIs, is returned as is.
	 */
	final String getSSID17(WifiInfo wifiinfo) {
		String ssonjv = wifiinfo.getSSID();
		String resultssid = "";
		// API17以降はSSIDがダブルクォートで囲まれるため、両端のダブルクォートを除去する
		if ((Build.VERSION.SDK_INT >= 17)
				&& (ssonjv.startsWith("\""))
				&& (ssonjv.endsWith("\""))
				) {
			resultssid = ssonjv.substring(1, ssonjv.length() - 1);
		} else {
			resultssid = ssonjv;
		}
		return resultssid;
	}
	/**
	 * Gets the system managers and probes TrafficStats.getMobileRxPackets once, so later calls
	 * know whether to use it. It also creates the history manager that the connect* wrappers need.
	 */
	private void init() {

		WirelessData.startLog("WirelessSwitchService init");
		wifiManager = new CompatibleWifiManager((WifiManager)getSystemService(WIFI_SERVICE));
		connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		try {
			Class clazz = Class.forName("android.net.TrafficStats");
			Method method = clazz.getMethod("getMobileRxPackets");
			method.invoke(null);
			WirelessData.toastLog(this, "init get " + method.getName());
		} catch (Exception e) {
			WirelessData.toastLog(this, "init method none");
			useTrafficstats = false;
		}
		connectHistoryManager = new ConnectHistoryManager(getApplicationContext());
		WirelessData.endLog("WirelessSwitchService init");
	}

	/**
	 * True only for a configuration with this id that allows WPA_EAP; -1 or an unknown id gives
	 * false.
	 */
	private boolean isEap(int NetworkID) {


		List<WifiConfiguration> configed = wifiManager.getConfiguredNetworks();
		if (null != configed) {
			for (WifiConfiguration conf : configed) {
				if ((NetworkID == conf.networkId) && conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks scan entries whose SSID belongs to a supported EAP configuration. If any of them
	 * passes ismrssi it returns false immediately; otherwise it is true when at least one passes
	 * isfrssi. Null lists give false.
	 */
	private boolean isFluctuation(List<WifiConfiguration> conf_list, List<ScanResult> rslt_list) {
		boolean isFluctuation = false;
		boolean fluctuationFlg = false;
		WirelessData.startLog("WirelessSwitchService isFluctuation");
		if ((null != rslt_list) && (null != conf_list)) {
			// Auコンフィグのアクセスポイントのみ抽出
			for (WifiConfiguration conf : conf_list) {
				if (conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)){
					if (WirelessChk.isSupported(conf.SSID, supported_ssids)){
						// Configured SSIDs carry surrounding quotes, so the first and last
						// characters are cut before comparing with scan SSIDs.
						String ssid = conf.SSID.substring(1, conf.SSID.length() - 1);
						for (Iterator it = rslt_list.iterator(); it.hasNext(); ) {
							ScanResult scanResult = (ScanResult)it.next();
							if (scanResult.SSID.equals(ssid)) {
								if( ismrssi(scanResult.level, scanResult.frequency) ) {
									{WirelessData.endLog("WirelessSwitchService isFluctuation ret=false");}
									return false;
								}
								if( isfrssi(scanResult.level, scanResult.frequency) ){
									fluctuationFlg = true;
								}
							}
						}
					}
				}
			}

			isFluctuation = fluctuationFlg;
		}
		{WirelessData.endLog("WirelessSwitchService isFluctuation ret=" + isFluctuation);}

		return isFluctuation;
	}

	/**
	 * With limits of 3 for each counter, {0,0,0} gives OK, {1,0,0} gives ERR, and {3,0,0} gives
	 * NOCOUNT, because a counter has reached its limit.
	 */
	private int ischeck() {

		WirelessData.startLog("WirelessSwitchService ischeck");
		int chk = WIFI_CHK_ERR;

		do {
			if ((WirelessChk.get_cnt_rssi() > err_cnt1) && (WirelessChk.get_cnt_linkspeed() > err_cnt2) && (WirelessChk.get_cnt_packets() > err_cnt3)) {
				if (((0 == err_cnt1) && (0 == err_cnt2) && (0 == err_cnt3))) {
					chk = WIFI_CHK_OK;
				}
				break;
			} else {
				chk = WIFI_CHK_NOCOUNT;
			}
		} while (false);
		{WirelessData.indLog("WirelessSwitchService ischeck ret:" + chk);}
		WirelessData.endLog("WirelessSwitchService ischeck");
		return chk;
	}

	/**
	 * Passes when RSSI is above WirelessChk's frequency-specific threshold; with a threshold of
	 * -80, a level of -70 passes and -85 fails. An RSSI of 0 is treated as no reading and fails.
	 * ismrssi and iswrssi work the same way with their own thresholds.
	 */
	private boolean isfrssi(int RSSI, int frequency) {

		WirelessData.startLog("WirelessSwitchService isfrssi");
		boolean chk = false;

		if (0 != RSSI) {
			if (WirelessChk.get_rssi_f(frequency) < RSSI) {
				chk = true;
			}
		}
		{WirelessData.indLog("WirelessSwitchService isfrssi ret:" + chk + " RSSI:" + RSSI);}
		WirelessData.endLog("WirelessSwitchService isfrssi");
		return chk;
	}

	/**
	 * Passes when the link speed is at least the configured minimum.
	 */
	private boolean islinkspeed(int linkspeed) {

		WirelessData.startLog("WirelessSwitchService islinkspeed");
		boolean chk = false;

		if (WirelessChk.get_linkspeed() <= linkspeed) {
			chk = true;
		}
		{WirelessData.indLog("WirelessSwitchService islinkspeed ret:" + chk + " LinkSpeed:" + linkspeed);}
		WirelessData.endLog("WirelessSwitchService islinkspeed");
		return chk;
	}

	private boolean ismrssi(int RSSI, int frequency) {

		WirelessData.startLog("WirelessSwitchService ismrssi");
		boolean chk = false;

		if (0 != RSSI) {
			if (WirelessChk.get_rssi_m(frequency) < RSSI) {
				chk = true;
			}
		}
		{WirelessData.indLog("WirelessSwitchService ismrssi ret:" + chk + " RSSI:" + RSSI);}
		WirelessData.endLog("WirelessSwitchService ismrssi");
		return chk;
	}

	/**
	 * getErrorRate's -1 maps to NONE. Otherwise a rate strictly below the limit is OK, so with a
	 * limit of 5 a rate of 3 passes and 5 fails.
	 */
	private int ispackets() {

		WirelessData.startLog("WirelessSwitchService ispackets");
		int chk = PACKETS_NG;
		double error = getErrorRate();

		if (-1.0 == error) {
			chk = PACKETS_NONE;
		} else if (WirelessChk.get_error_rate() > error) {
			chk = PACKETS_OK;
		}
		{WirelessData.indLog("WirelessSwitchService ispackets ret:" + chk + " ErrorRate:" + error);}
		WirelessData.endLog("WirelessSwitchService ispackets");
		return chk;
	}

	private boolean isroaming() {

		WirelessData.startLog("WirelessSwitchService isroaming");
		boolean chk = false;

		if (WIFI_ROAMING.STATE_ACT == wr_state) {
			chk = true;
		}
		{WirelessData.indLog("WirelessSwitchService isroaming ret:" + chk);}
		WirelessData.endLog("WirelessSwitchService isroaming");
		return chk;
	}

	/**
	 * Sleep is confirmed only when the intent reports Wi-Fi DISCONNECTED, the Wi-Fi sleep policy
	 * is the default, and CONF_SCREEN says the screen is off. It then writes CONF_SLEEP true,
	 * which EventScreenOn and ontimer read.
	 */
	private boolean issleep(Intent intent) {

		WirelessData.startLog("WirelessSwitchService issleep");
		boolean chk = false;
		boolean net_ret = false;
		boolean sleep_ret = false;
		boolean screen_ret = false;

		NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		if ((null != netInfo) && (ConnectivityManager.TYPE_WIFI == netInfo.getType()) && (netInfo.getState().equals(NetworkInfo.State.DISCONNECTED))) {
			net_ret = true;
		}
		if (Settings.System.getInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_DEFAULT) == Settings.System.WIFI_SLEEP_POLICY_DEFAULT) {
			sleep_ret = true;
		}
		//check screen
		SharedPreferences settings = getSharedPreferences("klab.cognitive.util.wireless.smartswitch", MODE_PRIVATE);
		screen_ret = settings.getBoolean("CONF_SCREEN",false);
		
		if (net_ret && sleep_ret && screen_ret) {
			chk = true;
			//sleep status write
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("CONF_SLEEP", true);
			editor.commit();
		}

		{WirelessData.indLog("WirelessSwitchService issleep ret:" + chk + " net_ret:" + net_ret + " sleep_ret:" + sleep_ret+ " screen_ret:" + screen_ret);}

		WirelessData.endLog("WirelessSwitchService issleep");
		return chk;
	}

	/**
	 * Connected Wi-Fi counts. Otherwise it also counts when VERIFYING_POOR_LINK exists, the active
	 * network is mobile and Wi-Fi is in that detailed state. On a device without that constant the
	 * reflection throws inside the try, which gives false.
	 */
	private boolean iswifi() {

		WirelessData.startLog("WirelessSwitchService iswifi");
		boolean chk = false;

		NetworkInfo network = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if ((null != network) && (network.isConnected())) {
			chk = true;
		} else {
			try {

				// VERIFYING_POOR_LINKは端末によって存在しないためリフレクションで取得する
				Field Obj = NetworkInfo.DetailedState.class.getDeclaredField("VERIFYING_POOR_LINK");

				if( Obj != null ) {
					NetworkInfo.DetailedState dstate = (NetworkInfo.DetailedState) Obj.get(null);
					{WirelessData.indLog("WirelessSwitchService iswifi VERIFYING_POOR_LINK:" + dstate);}
					if ((ConnectivityManager.TYPE_MOBILE == connectivityManager.getActiveNetworkInfo().getType()) && (dstate == network.getDetailedState())) {
						chk = true;
					}

				}
			} catch (Exception e) {
			 	{WirelessData.indLog("WirelessSwitchService iswifi e:" + e.toString());}

			}
		}
		{WirelessData.indLog("WirelessSwitchService iswifi ret:" + chk);}
		{WirelessData.endLog("WirelessSwitchService iswifi");}
		return chk;
	}

	private boolean iswifiState() {

		WirelessData.startLog("WirelessSwitchService iswifiState");
		boolean chk = false;

		chk = wifiManager.isWifiEnabled();
		{WirelessData.indLog("WirelessSwitchService iswifiState ret:" + chk);}
		WirelessData.endLog("WirelessSwitchService iswifiState");
		return chk;
	}

	/**
	 * True while Wi-Fi is connected or connecting; a null NetworkInfo gives false.
	 */
	private boolean iswificonneting() {

		WirelessData.startLog("WirelessSwitchService iswificonneting");
		boolean chk = true;

		NetworkInfo network = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if ((null == network) || !network.isConnectedOrConnecting()) {
			chk = false;
		}
		{WirelessData.indLog("WirelessSwitchService iswificonneting ret:" + chk);}
		WirelessData.endLog("WirelessSwitchService iswificonneting");
		return chk;
	}

	private boolean iswrssi(int RSSI, int frequency) {

		WirelessData.startLog("WirelessSwitchService iswrssi");
		boolean chk = false;

		if (0 != RSSI) {
			if (WirelessChk.get_rssi_w(frequency) < RSSI) {
				chk = true;
			}
		}
		{WirelessData.indLog("WirelessSwitchService iswrssi ret:" + chk + " RSSI:" + RSSI);}
		WirelessData.endLog("WirelessSwitchService iswrssi");
		return chk;
	}

	private void notifyComplete(String ssid) {}

	private void notifyMobile() {}

	private void notifySwitch(String ssid) {}

	/**
	 * Stops every timer and clears error counts; init_flag goes back to true so the next COMPLETED
	 * in SELECTED records the AP.
	 */
	private void offtimer() {
		WirelessData.startLog("WirelessSwitchService offtimer");
		stopTimerAll();
		err_cnt_clear();
		init_flag = true;
		WirelessData.endLog("WirelessSwitchService offtimer");
	}

	/**
	 * Reloads parameters and history, and arms the alternate first timers. With Wi-Fi off, or on
	 * but unconnected, it registers for events, enters MOBILE and disables supported networks. A
	 * connected device enters SELECTED. During sleep only SCREEN_ON is registered. No timer is
	 * started here.
	 */
	private void ontimer() {

		WirelessData.startLog("WirelessSwitchService ontimer");
		
		setConfigData();
		readConnectHistoryData();
		first_Timer3 = true;
		first_Timer6 = true;
		
		if (!iswifiState()) {
			registerBroadcast();
			wss_state = WSS_STATE.STATE_MOBILE;
			{WirelessData.indLog("WirelessSwitchService ontimer state MOBILE");}
			disableNetworks(-1);
		} else {
			// sleep_stateはsharedから取得（sleep中はスクリーンのフラグを保持）
			SharedPreferences settings = getSharedPreferences("klab.cognitive.util.wireless.smartswitch", MODE_PRIVATE);
			boolean sleep_state = settings.getBoolean("CONF_SLEEP",false);

			if( sleep_state != true ){
				registerBroadcast();
				if (iswifi()) {
					wss_state = WSS_STATE.STATE_SELECTED;
					{WirelessData.indLog("WirelessSwitchService ontimer state SELECTED");}
					String ssid = String.valueOf(wifiManager.getConnectionInfo().getNetworkId());
					updateScanApInfoList();
				} else {
					wss_state = WSS_STATE.STATE_MOBILE;
					{WirelessData.indLog("WirelessSwitchService ontimer state MOBILE");}
					disableNetworks(-1);
				}

			}else{
				if (null == apSwitchReceiver) {
					apSwitchReceiver = new ApSwitchReceiver(new ReceiveHandler(this));
				}
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_SCREEN_ON);
				registerReceiver(apSwitchReceiver, filter);
				notifyMobile();
				wss_state = WSS_STATE.STATE_MOBILE;
				{WirelessData.indLog("WirelessSwitchService ontimer state MOBILE");}
			}
		}
		WirelessData.endLog("WirelessSwitchService ontimer");
	}

	private void readConnectHistoryData() {

		WirelessData.startLog("WirelessSwitchService readConnectHistoryData");
		connectHistoryManager.readData();
		WirelessData.endLog("WirelessSwitchService readConnectHistoryData");
	}

	/**
	 * Returns the trimmed last line of the file, or "0" when the file is empty, missing or
	 * unreadable, or when LockreadRawData is set.
	 */
	private String readRawData(String PathName) {

		WirelessData.startLog("WirelessSwitchService ReadRawData");
		String line = "0";
		BufferedReader buf = null;
		do {
			if (false == LockreadRawData) {



				try {
					buf = new BufferedReader(new InputStreamReader(new FileInputStream(PathName)), BUFFER_SIZE);
					String readLine;
					// 最後の行の値を使う
					while ((readLine = buf.readLine()) != null) {
						line = readLine.trim();
					}
					break;
				} catch (FileNotFoundException e) {
					LockreadRawData = true;
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (buf != null) {
						try {
							buf.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				WirelessData.indLog("WirelessSwitchService skip");
			}
		} while (false);
		WirelessData.endLog("WirelessSwitchService ReadRawData");
		return line;
	}

	/**
	 * Registers for screen, Wi-Fi, supplicant, network, scan, RSSI, accelerometer and this
	 * package's auth and button actions. Callers unregister any earlier registration first.
	 */
	private void registerBroadcast() {

		WirelessData.startLog("WirelessSwitchService registerBroadcast");
		if (null == apSwitchReceiver) {
			apSwitchReceiver = new ApSwitchReceiver(new ReceiveHandler(this));
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction("klab.cognitive.util.wireless.smartswitch.ACTION_AUTH_START");
		filter.addAction("klab.cognitive.util.wireless.smartswitch.ACTION_AUTH_END");
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction("com.lanretix.android.action.ACCELEROMETER_AVAILABLE");
		filter.addAction("com.lanretix.android.action.ACCELEROMETER_LIB_AVAILABLE");

		filter.addAction("klab.cognitive.util.wireless.smartswitch.ACTION_BTNCLICK");
		
		registerReceiver(apSwitchReceiver, filter);
		WirelessData.endLog("WirelessSwitchService registerBroadcast");
	}

	/**
	 * Resets the roaming flag, and only in WIFI sets it when a scan entry has the current SSID, a
	 * different BSSID and passes ismrssi. A null connection SSID or BSSID returns with the flag
	 * still IDLE.
	 */
	private void roamingCheck() {

		WirelessData.startLog("WirelessSwitchService roamingCheck");
		wr_state = WIFI_ROAMING.STATE_IDLE;
		if (WSS_STATE.STATE_WIFI == wss_state) {
			List<ScanResult> scanResults = wifiManager.getScanResults();
			if (null != scanResults) {
				String ssid = getSSID17(wifiManager.getConnectionInfo());
				String bssid = wifiManager.getConnectionInfo().getBSSID();
				if ((null == ssid) || (null == bssid)) return;
				Collections.sort(scanResults, SCAN_COMPARATOR);
				{WirelessData.indLog("WirelessSwitchService roamingCheck size:" + scanResults.size());}
				for (ScanResult scanResult : scanResults) {
					if (ssid.equals(scanResult.SSID) && !bssid.equals(scanResult.BSSID)) {
						if (ismrssi(scanResult.level, scanResult.frequency)) {
							wr_state = WIFI_ROAMING.STATE_ACT;
							{WirelessData.indLog("WirelessSwitchService roamingCheck ON");}
							break;
						}
					}
				}
			}
		}
		WirelessData.endLog("WirelessSwitchService roamingCheck");
	}

	/**
	 * Gives up Wi-Fi. It disables info_id only if the current SSID is supported or no connection
	 * info exists, then clears the requested AP and candidates, enters MOBILE, starts the timer 6
	 * wait, saves history, disables supported networks and clears the pick history. -1 skips the
	 * targeted disable.
	 */
	private void select_mobile(int info_id) {

		WirelessData.startLog("WirelessSwitchService select_mobile : " + info_id);

		QCParam.end();
		stopAccelerometerWrapper();
		if (-1 != info_id) {
			boolean disableFlg = false;
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (null != wifiInfo) {
				String ssid = getSSID17(wifiInfo);
				if (!WirelessChk.isSupported(ssid, supported_ssids)){
					{WirelessData.indLog("WirelessSwitchService select_mobile: skip disable (not au_wifi): "+ssid);}
				}else{
					disableFlg = true;
				}
			}else{
				disableFlg = true;
			}
			if (disableFlg){
				{WirelessData.indLog("WirelessSwitchService select_mobile: disable: "+info_id);}
				wifiManager.disableNetwork(info_id);
			}
			first_Timer6 = true;
			{WirelessData.indLog("WirelessSwitchService select_mobile first_Timer6 set");}
		}
		req_netid = -1;
		req_ssid = "-";
		req_bssid = "-";
		req_frequency = -1;
		req_is_eap = false;
		if (null != info_list) {
			info_list.clear();
		}
		wss_state = WSS_STATE.STATE_MOBILE;
		{WirelessData.indLog("WirelessSwitchService select_mobile state MOBILE");}
		startTimer6();
		notifyMobile();
		if(connectHistoryManager != null){
			connectHistoryManager.writeData();
		}
		disableNetworks(-1);
		LastSelectApList.clear();
		LastSelectWisprApList.clear();
		FluctuationCount = 0;
		{WirelessData.toastLog(this,"select_mobile");}
		WirelessData.endLog("WirelessSwitchService select_mobile");
	}

	private void select_wifi() {

		select_wifi(false);
	}

	/**
	 * Loops to choose and connect to an AP. A roaming hit reassociates, which is the stay-on-Wi-Fi
	 * case. Otherwise the best candidate is connected after the disconnect, roaming-error,
	 * stability, traffic and movement checks pass. Early returns leave the state for a later
	 * retry, and reaching the end without a connection drops to select_mobile.
	 */
	private void select_wifi(boolean is_w_check) {
		int start_netid = 0;
		String start_ssid = null;
		String start_bssid = null;
		int start_channel = 0;
		boolean start_is_eap = false;
		boolean is_complete = false;

		while (true) {
			WirelessData.startLog("WirelessSwitchService.select_wifi");
			{WirelessData.indLog("WirelessSwitchService select_wifi is_w_check:" + is_w_check);}
			QCParam.end();
			start_netid = req_netid;
			start_ssid = req_ssid;
			start_bssid = req_bssid;
			// Only for the log; for example a req_frequency of 2412 gives channel 1.
			start_channel = (((req_frequency) - FREQUENCY) / 5) + CHANNEL;
			start_is_eap = req_is_eap;

			roamingCheck();
			// roamingCheck sets ACT only in WIFI, so a roaming hit reassociates on the same SSID
			// without choosing a new network.
			if (isroaming()) {  // ローミングしている場合
				if (WSS_STATE.STATE_WIFI == wss_state) { // 同じSSIDの別APへ再接続する
					is_complete = true;
					updateScanApInfoList();
					wifiManager.reassociate();
					wss_state = WSS_STATE.STATE_SELECTED;
					{WirelessData.indLog("WirelessSwitchService select_wifi reassociate");}
					{WirelessData.indLog("WirelessSwitchService select_wifi state SELECTED");}
					notifySwitch(req_ssid);
					startTimer3();
				}
				break;
			}

			{WirelessData.indLog(String.format("WirelessSwitchService select_wifi before wifi SSID:%s channle:%d netid:%d", start_ssid, start_channel, start_netid));}
			// checkstate receives the current requested AP as its reference, so the result depends
			// on what req_* held on entry to this pass.
			if (checkstate(start_netid, start_bssid, start_is_eap, is_w_check)) {
				if (info_list != null) {
					ScanApInfo connAp = info_list.getSelectAp(connectHistoryManager, false);
					ScanApInfo connWispAp = info_list.getSelectAp(connectHistoryManager, true);
					if (null != connAp) {
						int netid = connAp.getNetid();
						int frequency = connAp.getFrequency();
						int channel = ((frequency - FREQUENCY) / 5) + CHANNEL;
						String ssid = connAp.getSsid();
						String bssid = connAp.getBssid();
						{WirelessData.indLog(String.format("WirelessSwitchService select_wifi select wifi SSID:%s channel%d netid:%d", ssid, channel, netid));}
						// An AP recorded as dropped is refused outright, and the device stays on
						// mobile.
						if (isDisconnectAp(ssid, bssid)) {
							{WirelessData.indLog("WirelessSwitchService select_wifi isDisconnectAp true");}
							select_mobile(start_netid);
							return;
						}
						boolean retry = true;
						for (Iterator it = RoamingErrorList.iterator(); it.hasNext(); ) {
							ScanApInfo ap = (ScanApInfo) it.next();
							if (ap.getSsid().equals(ssid) && (ap.getBssid().equals(bssid))) {
								retry = false;
								{WirelessData.indLog("WirelessSwitchService select_wifi roaming error:" + connAp.getSsid() + " " + connAp.getBssid());}
								break;
							}
						}
						if (retry) {
							{WirelessData.indLog2("WirelessSwitchService.select_wifi->enableNetwork: " + connAp.getNetid() + ",true");}
							{WirelessData.indLog2("WirelessSwitchService.select_wifi->enableNetwork: ssid=" + connAp.getSsid() + ",true");}
							{WirelessData.indLog2("WirelessSwitchService.select_wifi->enableNetwork: bssid=" + connAp.getBssid() + ",true");}
							{WirelessData.indLog2("WirelessSwitchService.select_wifi->enableNetwork: rssi=" + connAp.getRssi() + ",true");}

							// (1)揺らぎなしの確認と、データ通信中かどうかの判断
							if (is_w_check) {
								// Without a confirmed repeat pick it records the mobile RX
								// baseline and returns; the next scan result tries again.
								if (!isWaitCheck(connAp, connWispAp)) {
									lastMobileRxPackets = getMobileRxPackets(useTrafficstats);
									{WirelessData.toastLog(this, "rxPackets : " + String.valueOf(lastMobileRxPackets));}
									{WirelessData.indLog("rxPackets : " + lastMobileRxPackets);}
									return;
								}

								// DORMANT proceeds directly. Any activity other than NONE means
								// mobile data is busy, so the switch is deferred in SELECTING.
								int nwState = telephonyManager.getDataActivity();
								{WirelessData.indLog("ActiveState : " + Integer.toString(nwState));}
								{WirelessData.toastLog(this, "ActiveState : " + Integer.toString(nwState));}
								if (nwState != TelephonyManager.DATA_ACTIVITY_DORMANT) {
									{WirelessData.indLog("Traffic : Return  ActiveState : " + Integer.toString(nwState));}
									{WirelessData.toastLog(this, "Traffic : Return  ActiveState : " + Integer.toString(nwState));}
									if (nwState != TelephonyManager.DATA_ACTIVITY_NONE) {
										// データ通信中のため切り替えない
										lastMobileRxPackets = getMobileRxPackets(useTrafficstats);
										wss_state = WSS_STATE.STATE_SELECTING;
										stopAccelerometerWrapper();
										return;
									}

									long gotMobileRxPackets = getMobileRxPackets(useTrafficstats);
									{WirelessData.indLog("Last Mobile rxPackets : " + String.valueOf(lastMobileRxPackets));}
									{WirelessData.indLog("Current Mobile rxPackets : " + String.valueOf(gotMobileRxPackets));}
									{WirelessData.toastLog(this, "Last Mobile rxPackets : " + String.valueOf(lastMobileRxPackets));}
									{WirelessData.toastLog(this, "Current Mobile rxPackets : " + String.valueOf(gotMobileRxPackets));}
									// With activity NONE, any change in received mobile packets
									// since the baseline also counts as traffic, for example 5000
									// to 5003, and defers the switch.
									long compRxPackets = gotMobileRxPackets - lastMobileRxPackets;
									if (compRxPackets != 0) {
										// モバイルパケットの差分がある場合は通信中と判断
										{WirelessData.toastLog(this, "RxPacket difference !");}
										lastMobileRxPackets = gotMobileRxPackets;
										wss_state = WSS_STATE.STATE_SELECTING;
										stopAccelerometerWrapper();
										return;
									}
								}
							}
							// The switch is committed here, so the stability history and
							// fluctuation count start over.
							LastSelectApList.clear();
							LastSelectWisprApList.clear();
							FluctuationCount = 0;
							{WirelessData.toastLog(this,"接続:"+ssid+","+frequency+","+connAp.getRssi());}

							// (2)加速度センサで移動中をチェック
							boolean accelFlag = checkAccelerometerWrapper();
							{WirelessData.indLog("WirelessSwitchService select_wifi accelFlag : "+accelFlag);}

							// Movement reported by the accelerometer abandons the switch and drops
							// to mobile.
							if (accelFlag){
								{WirelessData.indLog("WirelessSwitchService select_wifi 移動中");}
								select_mobile(start_netid);
								return;
							}
							stopAccelerometerWrapper();


							// Other supported networks are disabled first, and the chosen BSSID is
							// pinned on its configuration so the reconnect targets that exact AP.
							// enableNetwork with false keeps the others disabled.
							disableNetworks(connAp.getNetid());
							List<WifiConfiguration> configed = wifiManager.getConfiguredNetworks();
							for (WifiConfiguration conf : configed) {
								if (conf.networkId == connAp.getNetid()) {
									conf.BSSID = connAp.getBssid();
									wifiManager.updateNetwork(conf);
									break;
								}
							}
							wifiManager.enableNetwork(connAp.getNetid(), false);
							wifiManager.reconnect();
							is_complete = true;
							wss_state = WSS_STATE.STATE_SELECTED;
							{WirelessData.indLog("WirelessSwitchService select_wifi state SELECTED");}
							notifySwitch(ssid);
							req_netid = netid;
							req_frequency = frequency;
							req_ssid = ssid;
							req_bssid = bssid;
							req_is_eap = isEap(netid);
							
							{WirelessData.indLog("QualityCheckLog complete select wifi");}
							
							QCParam.startL2( req_ssid ,req_bssid );
							
							startTimer3();
							connectStart(req_ssid, connAp.getBssid());
							break;
						}
						// 認証エラーになったAPの場合は、それを要求中のAPとして選定をやり直す
						req_netid = netid;
						req_frequency = frequency;
						req_ssid = ssid;
						req_bssid = bssid;
						req_is_eap = isEap(netid);
						disableNetworks(-1);
						continue;
					}
				}
			}
			break;
		}

		// No connection was made and no early return happened, so the device falls back to mobile.
		if (!is_complete) {
			{WirelessData.indLog("WirelessSwitchService select_wifi select mobile");}
			select_mobile(start_netid);
		}
		WirelessData.endLog("WirelessSwitchService select_wifi");
	}

	private void setConfigData() {

		WirelessData.startLog("WirelessSwitchService setConfigData");
		if (null != info_list) {
			info_list.update_param();
		}
		WirelessData.endLog("WirelessSwitchService setConfigData");
	}

	/**
	 * Creates a new wrapper each time and starts it only when Wi-Fi is enabled and not connected;
	 * otherwise the previous wrapper, if any, is kept.
	 */
	private void startAccelerometerWrapper () {
		
		WirelessData.startLog("startAccelerometerWrapper");
		if (iswifiState()) {
			if (!iswifi()) {
				accelerometerWrapper = new AccelerometerWrapper(this);
				accelerometerWrapper.startAccelerometer();
			}
		}

		WirelessData.endLog("startAccelerometerWrapper");
	}

	/**
	 * Clears the candidates and scans only when the reported RSSI is neither 0 nor -200.
	 */
	private void startScan() {

		WirelessData.startLog("WirelessSwitchService startScan");
		int rssi = wifiManager.getConnectionInfo().getRssi();
		if ((0 != rssi) && (-200 != rssi)) {
			if (null != info_list) {
				info_list.clear();
			}
			{WirelessData.indLog("WirelessSwitchService.startScan->startScan :");}
			wifiManager.startScan();
		}
		WirelessData.endLog("WirelessSwitchService startScan");
	}

	/**
	 * Each startTimerN follows this pattern: create the handler once and start it only when
	 * ishandler() allows, with the setting times BASE_TIMER.
	 */
	private void startTimer0() {

		WirelessData.startLog("WirelessSwitchService startTimer0");
		if (null == timerHandler0) {
			timerHandler0 = new TimerHandler(this, 0);
		}
		if (timerHandler0.ishandler()) {
			timerHandler0.start(WirelessChk.get_timer0() * BASE_TIMER);
		}
		WirelessData.endLog("WirelessSwitchService startTimer0");
	}

	private void startTimer1() {

		WirelessData.startLog("WirelessSwitchService startTimer1");
		if (null == timerHandler1) {
			timerHandler1 = new TimerHandler(this, 1);
		}
		if (timerHandler1.ishandler()) {
			timerHandler1.start(WirelessChk.get_timer1() * BASE_TIMER);
		}
		WirelessData.endLog("WirelessSwitchService startTimer1");
	}

	private void startTimer2() {

		WirelessData.startLog("WirelessSwitchService startTimer2");
		if (null == timerHandler2) {
			timerHandler2 = new TimerHandler(this, 2);
		}
		if (timerHandler2.ishandler()) {
			timerHandler2.start(WirelessChk.get_timer2() * BASE_TIMER);
		}
		WirelessData.endLog("WirelessSwitchService startTimer2");
	}

	/**
	 * Uses timer 0 while first_Timer3 is set.
	 */
	private void startTimer3() {
		if (first_Timer3) {
			startTimer0();
		} else {
			WirelessData.startLog("WirelessSwitchService startTimer3");
			if (null == timerHandler3) {
				timerHandler3 = new TimerHandler(this, 3);
			}
			if (timerHandler3.ishandler()) {
				timerHandler3.start(WirelessChk.get_timer3() * BASE_TIMER);
			}
			WirelessData.endLog("WirelessSwitchService startTimer3");
		}
	}
	

	private void startTimer4() {

		WirelessData.startLog("WirelessSwitchService startTimer4");
		if (null == timerHandler4) {
			timerHandler4 = new TimerHandler(this, 4);
		}
		if (timerHandler4.ishandler()) {
			timerHandler4.start(WirelessChk.get_timer4() * BASE_TIMER);
		}
		WirelessData.endLog("WirelessSwitchService startTimer4");
	}

	private void startTimer5() {

		WirelessData.startLog("WirelessSwitchService startTimer5");
		if (null == timerHandler5) {
			timerHandler5 = new TimerHandler(this, 5);
		}
		if (timerHandler5.ishandler()) {
			timerHandler5.start(WirelessChk.get_timer5() * BASE_TIMER);
		}
		WirelessData.endLog("WirelessSwitchService startTimer5");
	}

	/**
	 * Uses timer 1 while first_Timer6 is set.
	 */
	private void startTimer6() {
		if (first_Timer6) {
			startTimer1();
		} else {
			WirelessData.startLog("WirelessSwitchService startTimer6");
			if (null == timerHandler6) {
				timerHandler6 = new TimerHandler(this, 6);
			}
			if (timerHandler6.ishandler()) {
				timerHandler6.start(WirelessChk.get_timer6() * BASE_TIMER);
			}
			WirelessData.endLog("WirelessSwitchService startTimer6");
		}
	}

	/**
	 * The sensor wait is fixed at SENSOR_WAIT_LIMIT_TIME × BASE_TIMER = 10000, not read from
	 * WirelessChk.
	 */
	private void startTimer7() {

		WirelessData.startLog("WirelessSwitchService startTimer7");
		if (null == timerHandler7) {
			timerHandler7 = new TimerHandler(this, 7);
		}
		if (timerHandler7.ishandler()) {
			timerHandler7.start(SENSOR_WAIT_LIMIT_TIME * BASE_TIMER);
		}
		WirelessData.endLog("WirelessSwitchService startTimer7");
	}

	private void stopAccelerometerWrapper() {
		
		WirelessData.startLog("stopAccelerometerWrapper");
	
		if (null != accelerometerWrapper) {
			accelerometerWrapper.stopAccelerometer();
		}
		
		WirelessData.endLog("stopAccelerometerWrapper");
	}


	/**
	 * Acts only while first_Timer3 is set, and clears it, so later startTimer3 calls use timer 3.
	 */
	private void stopTimer0() {
		if (first_Timer3) {
			WirelessData.startLog("WirelessSwitchService stopTimer0");
			if (null != timerHandler0) {
				timerHandler0.stop();
			}
			WirelessData.endLog("WirelessSwitchService stopTimer0");
			first_Timer3 = false;
		}
	}

	private void stopTimer1() {
		if (first_Timer6) {
			WirelessData.startLog("WirelessSwitchService stopTimer1");
			if (null != timerHandler1) {
				timerHandler1.stop();
			}
			WirelessData.endLog("WirelessSwitchService stopTimer1");
			first_Timer6 = false;
		}
	}

	private void stopTimer2() {

		WirelessData.startLog("WirelessSwitchService stopTimer2");
		if (null != timerHandler2) {
			timerHandler2.stop();
		}
		WirelessData.endLog("WirelessSwitchService stopTimer2");
	}

	/**
	 * Stops timer 0 in place of timer 3 while first_Timer3 is set; otherwise it stops timer 3
	 * itself.
	 */
	private void stopTimer3() {
		if (first_Timer3) {
			stopTimer0();
			first_Timer3 = false;
		} else {
			WirelessData.startLog("WirelessSwitchService stopTimer3");
			if (null != timerHandler3) {
				timerHandler3.stop();
			}
			WirelessData.endLog("WirelessSwitchService stopTimer3");
		}
	}

	private void stopTimer4() {

		WirelessData.startLog("WirelessSwitchService stopTimer4");
		if (null != timerHandler4) {
			timerHandler4.stop();
		}
		WirelessData.endLog("WirelessSwitchService stopTimer4");
	}

	private void stopTimer5() {

		WirelessData.startLog("WirelessSwitchService stopTimer5");
		if (null != timerHandler5) {
			timerHandler5.stop();
		}
		WirelessData.endLog("WirelessSwitchService stopTimer5");
	}

	private void stopTimer6() {
		if (first_Timer6) {
			stopTimer1();
			first_Timer6 = false;
		} else {
			WirelessData.startLog("WirelessSwitchService stopTimer6");
			if (null != timerHandler6) {
				timerHandler6.stop();
			}
			WirelessData.endLog("WirelessSwitchService stopTimer6");
		}
	}

	/**
	 * Besides stopping the timer, it forces wm_state to IDLE, which ends any screen-on wait.
	 */
	private void stopTimer7() {

		WirelessData.startLog("WirelessSwitchService stopTimer7");
		if (null != timerHandler7) {
			timerHandler7.stop();
		}
		wm_state = WIFI_MOVING.STATE_IDLE;
		WirelessData.endLog("WirelessSwitchService stopTimer7");
	}

	/**
	 * Because stopTimer0 runs first and clears first_Timer3, stopTimer3 then stops timer 3 itself,
	 * so both are stopped; the same happens for timers 1 and 6.
	 */
	private void stopTimerAll() {

		WirelessData.startLog("WirelessSwitchService stopAllTimer");
		stopTimer0();
		stopTimer1();
		stopTimer2();
		stopTimer3();
		stopTimer4();
		stopTimer5();
		stopTimer6();
		stopTimer7();
		WirelessData.endLog("WirelessSwitchService stopAllTimer");
	}

	private void unregisterPhoneListen() {

	}

	/**
	 * Does nothing when there are no scan results. Otherwise it prunes RoamingErrorList and the
	 * disconnect list against the scan and updates FluctuationCount from the unfiltered
	 * configurations. It then filters the configurations in place and feeds them with the scan to
	 * info_list.
	 */
	private void updateScanApInfoList() {

		WirelessData.startLog("WirelessSwitchService updateScanApInfoList");
		List<WifiConfiguration> confList = wifiManager.getConfiguredNetworks();
		List<ScanResult> resultList = wifiManager.getScanResults();
		if (null != resultList) {
			for (Iterator it = resultList.iterator(); it.hasNext(); ) {
				ScanResult sr = (ScanResult)it.next();
				{WirelessData.indLog("WirelessSwitchService ssid="+sr.SSID);}
			}
		} else {
			WirelessData.endLog("WirelessSwitchService updateScanApInfoList");
			return;
		}


		// Entries are removed after the loop for the same iterator reason as in
		// updateDisconnectInfo.
		ArrayList deleteList = new ArrayList();
		for (Iterator it = RoamingErrorList.iterator(); it.hasNext(); ) {
			ScanApInfo ap = (ScanApInfo)it.next();
			boolean isExist = false;
			for (Iterator sit = resultList.iterator(); sit.hasNext(); ) {
				ScanResult sr = (ScanResult)sit.next();
				if (ap.getSsid().equals(sr.SSID) && ap.getBssid().equals(sr.BSSID)) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				{WirelessData.indLog("WirelessSwitchService delete="+ap.getSsid());}
				deleteList.add(ap);
			}
		}
		for (Iterator dit = deleteList.iterator(); dit.hasNext(); ) {
			ScanApInfo ap = (ScanApInfo)dit.next();
			RoamingErrorList.remove(ap);
		}

		updateDisconnectInfo(resultList);

		if (null != info_list) {
			if (isFluctuation(confList, resultList)) {
				FluctuationCount++;
			} else {
				FluctuationCount = 0;
			}
			update_conflist(confList);
			info_list.update(confList, resultList);
		}
		WirelessData.endLog("WirelessSwitchService updateScanApInfoList");
	}

	/**
	 * Filters confList in place by the "security" preference, which defaults to 2; -1 or 0 leaves
	 * the list untouched. Supported EAP configurations are always kept. With 2, others need a
	 * pre-shared key; with 1, a pre-shared key or a non-empty first WEP key; any other value drops
	 * non-EAP ones.
	 */
	private void update_conflist(List<WifiConfiguration> confList) {

		WirelessData.startLog("WirelessSwitchService update_conflist");
		SharedPreferences settings = getSharedPreferences("klab.cognitive.util.wireless.smartswitch", MODE_PRIVATE);
		int security = 2;
		security = settings.getInt("security" , security);
		if ((-1 != security) && (0 != security)) {
			List<WifiConfiguration> conf_list = new ArrayList<WifiConfiguration>();
			for (WifiConfiguration conf : confList) {
				if (!WirelessChk.isSupported(conf.SSID, supported_ssids)){
					{WirelessData.indLog("update_conflist(), isSupported false " +
							"conf.ssid="+conf.SSID);}
				}else {
					{WirelessData.indLog("update_conflist(), conf.ssid=" + conf.SSID);}
					{WirelessData.indLog("update_conflist(), conf.allowedKeyManagement.get(KeyMgmt.WPA_EAP)=" + conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));}

					if (conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
						// EAPタイプ
						conf_list.add(conf);
					} else {
						// 非EAPタイプ
						if (2 == security) {
							// WPA/WPA2
							if ((null != conf.preSharedKey) && (0 < conf.preSharedKey.length())) {
								conf_list.add(conf);
							} else {
								{WirelessData.indLog("WirelessSwitchService update_conflist skip conf ssid=" + conf.SSID);}
							}
						} else if (1 == security) {
							// WEPタイプ
							if ((null != conf.preSharedKey) && (0 < conf.preSharedKey.length())) {
								conf_list.add(conf);
							} else if ((null != conf.wepKeys) && (0 < conf.wepKeys.length) &&
									(null != conf.wepKeys[0]) && (0 < conf.wepKeys[0].length())) {
								conf_list.add(conf);
							} else {
								{WirelessData.indLog("WirelessSwitchService update_conflist skip conf ssid=" + conf.SSID);}
							}
						} else {
							// その他の設定値
							{WirelessData.indLog("WirelessSwitchService update_conflist skip conf ssid=" + conf.SSID);}
						}
					}
				}
			}
			confList.clear();
			confList.addAll(conf_list);
			conf_list.clear();
			WirelessData.endLog("WirelessSwitchService update_conflist");
		}
	}

	/**
	 * Binding is not offered; the service is driven by start intents and broadcasts.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Builds the shared objects and loads the saved switch. If the switch was on, it starts
	 * monitoring before the pick history, disconnect list and read lock are set up.
	 */
	@Override
	public void onCreate() {

		WirelessData.startLog("WirelessSwitchService onCreate");
		super.onCreate();
		RoamingErrorList = new ArrayList();
		QCParam = new QualityCheckParam(this);
		CnePathClassLoader  = new PathClassLoader( CNE_JAR_FILE_PATH, ClassLoader.getSystemClassLoader());
		
		BridgeFuncs.init();
		WirelessChk.init(this);
		info_list = new ScanApInfoList();

		SharedPreferences settings = getSharedPreferences("klab.cognitive.util.wireless.smartswitch", MODE_PRIVATE);
		WirelessChk.enable_switch = settings.getBoolean( "CONF_SWITCH", WirelessChk.enable_switch );
		{WirelessData.indLog("WirelessSwitchService onCreate:"+WirelessChk.enable_switch);}
		supported_ssids = WirelessChk.getSupportedSSIDs();
		if (WirelessChk.enable_switch) {
			btnOnClicked();
		}
		LastSelectApList = new ArrayList();
		LastSelectWisprApList = new ArrayList();
		FluctuationCount = 0;

		LockreadRawData = false;

		disconnectApInfo = new ArrayList();

		WirelessData.endLog("WirelessSwitchService onCreate");
	}

	/**
	 * Stops sensing and monitoring, closes an open connection record while Wi-Fi is still
	 * connected, and saves history before releasing the helpers.
	 */
	@Override
	public void onDestroy() {

		WirelessData.startLog("WirelessSwitchService onDestroy");
		stopAccelerometerWrapper();
		btnOffClicked();

		WirelessChk.enable_switch = false;
		if ((connectHistoryManager != null) && iswifi()) {
			connectHistoryManager.connectEnd();
		}
		if (connectHistoryManager != null) {
			connectHistoryManager.writeData();
		}
		info_list.finish();
		WirelessChk.finish();
		BridgeFuncs.finish();
		info_list = null;
		super.onDestroy();
		WirelessData.endLog("WirelessSwitchService onDestroy");
	}

	/**
	 * The lte, quality-check and cne extras overwrite the fields on every intent. ACTION_BTNCLICK
	 * without "switch" toggles the switch; with it, the value goes to EventStateAction.
	 * ACTION_UPDATE restarts monitoring while enabled, saving history in between. ACTION_HEALTHCHK
	 * restarts timers only if enabled but still in INIT.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		WirelessData.startLog("WirelessSwitchService OnStart");
		if(intent != null){
			stopAccelerometerWrapper();
			SharedPreferences settings = getSharedPreferences("klab.cognitive.util.wireless.smartswitch", MODE_PRIVATE);
			{WirelessData.indLog("WirelessSwitchService onStart receive:"+intent.getAction());}

			String status_str = intent.getStringExtra("switch");
			isLTE = intent.getBooleanExtra("lte",false);
			isQualityCheck = intent.getBooleanExtra("is_quality_check",false);
			isCnE = intent.getBooleanExtra("cne",false);
			if ("klab.cognitive.util.wireless.smartswitch.ACTION_BTNCLICK".equals(intent.getAction())) {
				{WirelessData.indLog("WirelessSwitchService onStart receive ACTION_BTN: "+ status_str +" enable_switch :" + WirelessChk.enable_switch);}
				if (status_str == null) {
					if (!WirelessChk.enable_switch) {
						btnOnClicked();
						WirelessChk.enable_switch = true;
					} else {
						stopSelf();
						WirelessChk.enable_switch = false;
					}
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("CONF_SWITCH", WirelessChk.enable_switch);
					editor.commit();

				}
				else {
					EventStateAction(status_str);
				}
			}
			else if ("klab.cognitive.util.wireless.smartswitch.ACTION_UPDATE".equals(intent.getAction())) {
				WirelessChk.enable_switch = settings.getBoolean( "CONF_SWITCH", WirelessChk.enable_switch );
				{WirelessData.indLog("WirelessSwitchService onStart receive ACTION_UPDATE:" + WirelessChk.enable_switch);}
				if (WirelessChk.enable_switch) {
					btnOffClicked();
					if(connectHistoryManager != null){
						connectHistoryManager.writeData();
					}
					btnOnClicked();
				}
			}
			else if("klab.cognitive.util.wireless.smartswitch.ACTION_HEALTHCHK".equals(intent.getAction())){
				WirelessChk.enable_switch = settings.getBoolean( "CONF_SWITCH", WirelessChk.enable_switch );
				{WirelessData.indLog("WirelessSwitchService onStart receive ACTION_HEALTHCHK:" + WirelessChk.enable_switch);}
				if (WirelessChk.enable_switch && (WSS_STATE.STATE_INIT == wss_state)) {
					offtimer();
					ontimer();
				}
			}

			WirelessData.endLog("WirelessSwitchService OnStart");
		}
	}

	/**
	 * Acts only in AUTH: it reports code 3 to QCParam, records an auth failure and reselects
	 * without the stability check.
	 */
	public void wifi_auth() {
		WirelessData.startLog("WirelessSwitchService wifi_auth");
		if (WSS_STATE.STATE_AUTH == wss_state) {
			QCParam.endL3(3);
			connectAuthFailure();
			select_wifi(false);
		}
		WirelessData.endLog("WirelessSwitchService wifi_auth");
	}

	/**
	 * Runs each test enabled in WirelessChk and passes the results to calculation. The frequency
	 * comes from the scan entry matching the current SSID and BSSID, or stays 2000 when none
	 * matches. A link that is neither connected nor connecting fails every enabled test.
	 */
	public void wifi_check() {
		WirelessData.startLog("WirelessSwitchService wifi_check");
		int rssi_err = WIFI_CHK_OK;
		int linkspeed_err = WIFI_CHK_OK;
		int packets_err = WIFI_CHK_OK;
		int ispac = PACKETS_OK;
		int frequency = 2000;
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int rssi = wifiInfo.getRssi();
		int linkspeed = wifiInfo.getLinkSpeed();
		boolean wificonn = iswificonneting();
		List<ScanResult> scanResults = wifiManager.getScanResults();
		String backupSSID = getSSID17(wifiInfo);
		String backupBSSID = wifiInfo.getBSSID();

		if (null != scanResults) {
			if ((null != backupSSID) && (null != backupBSSID)) {
				for (Iterator it = scanResults.iterator(); it.hasNext(); ) {
					ScanResult sr = (ScanResult)it.next();
					if ((null != sr) && backupSSID.equals(sr.SSID) && backupBSSID.equals(sr.BSSID)) {
						frequency = sr.frequency;
						break;
					}
				}
			}
		}else {
			frequency = 2000;
		}
		// do/while(false) runs each test exactly once; break only leaves the block.
		do {
			if (WirelessChk.get_chktype_rssi()) {
				if (!iswrssi(rssi, frequency) || !wificonn) {
					rssi_err = WIFI_CHK_ERR;
					break;
				}
			}
		} while (false);
		do {
			if (WirelessChk.get_chktype_linkspeed()) {
				if (!islinkspeed(linkspeed) || !wificonn) {
					linkspeed_err = WIFI_CHK_ERR;
					break;
				}
			}
		} while (false);
		do {
			if (WirelessChk.get_chktype_packets()) {
				ispac = ispackets();
				if ((PACKETS_NG == ispac) || !wificonn) {
					packets_err = WIFI_CHK_ERR;
				} else if (PACKETS_NONE == ispac) {
					// Without a rate, the packet test is reported as NOCOUNT, which leaves
					// err_cnt3 unchanged.
					packets_err = WIFI_CHK_NOCOUNT;
				}
			}
		} while (false);

		calculation(rssi_err, linkspeed_err, packets_err);
		WirelessData.endLog("WirelessSwitchService wifi_check");
	}

	/**
	 * Acts only in SELECTED or COMPLETE, and records a failed connect for the current SSID and
	 * BSSID ("-" when null) before reselecting.
	 */
	public void wifi_reselect() {

		WirelessData.startLog("WirelessSwitchService wifi_reselect");
		if ((WSS_STATE.STATE_SELECTED == wss_state) || (WSS_STATE.STATE_COMPLETE == wss_state)) {
			stopTimer3();
			WifiInfo pWifiInfo = wifiManager.getConnectionInfo();
			String ssid = getSSID17(pWifiInfo) != null ? getSSID17(pWifiInfo) :"-";
			String bssid = pWifiInfo.getBSSID() !=null ? pWifiInfo.getBSSID() : "-";
			connectFailure(ssid,bssid);
			select_wifi(false);
		}
		WirelessData.endLog("WirelessSwitchService wifi_reselect");
	}

	/**
	 * Starts a scan and marks it as requested, so in MOBILE the resulting EventScanResult runs
	 * selection.
	 */
	public void wifi_scan() {

		WirelessData.startLog("WirelessSwitchService wifi_scan");
		{WirelessData.indLog("WirelessSwitchService.wifi_scan->startScan :");}
		wifiManager.startScan();
		wss_substate = WSS_SUBSTATE.STATE_SCAN;
		WirelessData.endLog("WirelessSwitchService wifi_scan");
	}

	/**
	 * Ends the screen-on sensor wait so that the next scan result selects directly.
	 */
	public void wifi_state_clear() {

		wm_state = WIFI_MOVING.STATE_IDLE;
		stopTimer7();
	}

	/**
	 * Acts in MOBILE or SCREENCHANGED and stops the timer 6 wait. After screen-on it starts timer
	 * 4; in MOBILE it marks the next scan result for selection without starting a scan.
	 */
	public void wifi_switch() {

		WirelessData.startLog("WirelessSwitchService wifi_switch");
		if ((WSS_STATE.STATE_MOBILE == wss_state) || (WSS_STATE.STATE_SCREENCHANGED == wss_state)) {
			stopTimer6();
			if (WSS_STATE.STATE_SCREENCHANGED == wss_state) {
				startTimer4();
			} else {
				wss_substate = WSS_SUBSTATE.STATE_SCAN;
			}
		}
		WirelessData.endLog("WirelessSwitchService wifi_switch");
	}
}
