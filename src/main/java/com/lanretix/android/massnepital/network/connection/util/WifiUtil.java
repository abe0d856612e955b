/*
 * Wraps WifiManager and ConnectivityManager to turn Wi-Fi on or off, scan, pick an access point by
 * maker OUI and signal strength, and connect by SSID. Every wait is a blocking poll built on
 * sleep, so these methods must run off the UI thread. Progress is tracked through flags kept by
 * Stored: a method clears a flag, starts the system action, and then polls until something outside
 * this class sets the flag true again. If the clear comes after the action, a stale true could end
 * the wait early. SSIDs are compared only after trimDoubleQuotation, because configured networks
 * and the connection info report them wrapped in quotes.
 */
package com.lanretix.android.massnepital.network.connection.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanretix.android.massnepital.maker.IMaker;
import com.lanretix.android.massnepital.network.data.Stored;
import com.lanretix.android.massnepital.util.LogUtil;

import java.util.List;

public class WifiUtil {

	// RSSIの閾値
	// 弱すぎる
	private static final int AP_RSSI_WEAK = -80;

	private static final String TAG = WifiUtil.class.getSimpleName();

	/**
	 * WifiのDisconnect
	 *
	 * @param context
	 * @return
	 */
	public static boolean disconnect(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.disconnect();
	}

	/**
	 * WiFi接続
	 *
	 * @param context コンテキスト
	 * @param networkId WifiConfiguration#networkId
	 * @param timeout タイムアウト
	 * @return 接続に成功
	 */
	private static boolean enableNetwork(Context context, int networkId, int timeout) {
		// Requests the switch to the network, waits for a fresh scan (up to 20 s), and then checks
		// every 200 ms; with a timeout of 1000 the check runs 5 times. Any exception ends the
		// attempt and returns false.
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try {
			wifiManager.enableNetwork(networkId, true);
			waitForScanResults(context);
			// 200msecごとにタイムアウトまで確認
			do {
				if (Stored.isNetworkAvailable(context) && isEnabledAndConnected(context)) {
					return true;
				}
				sleep(200);
				timeout -= 200;
			} while (timeout > 0);
		}
		catch (Exception e) {
			LogUtil.d(TAG, "enableNetwork failed");
		}
		return false;
	}

	/**
	 * SSIDを指定して接続
	 *
	 * @param context
	 * @param ssid SSID
	 * @param timeout
	 * @return 接続に成功
	 */
	public static boolean enableNetwork(Context context, String ssid, int timeout) {
		// Connects only if the saved configuration differs from the current SSID; the private
		// overload then waits up to timeout. After that, this loop waits up to timeout again for
		// the network flag plus a current SSID that matches case-insensitively with a non-null
		// BSSID. When already on the target, no connect is issued and only this wait runs.
		if (ssid != null && ssid.length() > 0) {
			WifiConfiguration wc = getNetworkIdFromSsid(context, ssid);
			LogUtil.d(TAG, String.format("try connect: %s ", wc));
			if (wc != null) {
				WifiInfo wifiInfo = getWifiInfo(context);
				if (!trimDoubleQuotation(wc.SSID).equals(trimDoubleQuotation(wifiInfo.getSSID()))) {
					LogUtil.d(TAG, String.format("connecting...: %s, id:%d", wc.SSID, wc.networkId));
					// Clears the flag before connecting so the poll below waits for a new
					// network-available signal.
					Stored.setNetworkState(context, false);
					WifiUtil.enableNetwork(context, wc.networkId, timeout);
				}

				// 200msecごとにタイムアウトまで確認
				do {
					if (Stored.isNetworkAvailable(context)) {
						WifiInfo wi = getWifiInfo(context);
						if (wi != null) {
							LogUtil.d(TAG, String.format("wifiinfo: %s", wi.toString()));
							String bssid = wi.getBSSID();
							String wiSsid = trimDoubleQuotation(wi.getSSID());
							if (bssid != null) {
								if (ssid.equalsIgnoreCase(wiSsid)) {
									return true;
								}
							}
						}
					}
					sleep(200);
					timeout -= 200;
				} while (timeout > 0);
			}
		} else {
			LogUtil.e(TAG, "SSID is NULL or length <1 ERROR");
		}
    	return false;
	}

	/**
	 * 端末にすでに作成済みのWifiConfigiurationのListを取得
	 *
	 * @param context コンテキスト
	 * @return SSID等の情報を詰めたWifiConfigurationのList
	 */
	public static List<WifiConfiguration> getAllWifiConfiguration(Context context)
	{
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The configured-networks list may be null, so callers check it before iterating.
		return wifiManager.getConfiguredNetworks();
	}

	/**
	 * 周辺をスキャンして、指定機種のAPのうち端末に作成済みのWifiConfigurationがあり、もっともRSSIの高いものを返す
	 *
	 * @param context コンテキスト
	 * @param maker 対象機種
	 * @return 見つかった機種にだけ絞って選択されたAPのWiFiConfiguration
	 */
	public static WifiConfiguration getConnectedAPWifiConfiguration(Context context, IMaker maker) {
    	// Returns the strongest access point that matches the maker and already has a saved
    	// configuration. For example, with configured matches at -85, -70 and -60, max starts at
    	// -80, skips -85 and ends on -60. Ad-hoc [IBSS], WEP and blank-SSID entries are skipped.
    	// max moves only when a configuration exists, so a stronger unconfigured access point
    	// cannot hide a weaker configured one.
    	WifiConfiguration wifiConfig = null;
	    waitForScanResults(context);
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	List<ScanResult> sList = wm.getScanResults();
    	if (sList != null) {
    		int max = AP_RSSI_WEAK;
            for (ScanResult s : sList) {
            	// SsidがIBSSやWEPは除外
                if(s.SSID == null || s.SSID.length() == 0 || s.capabilities.contains("[IBSS]") || s.capabilities.contains("[WEP]")) continue;
                if(!isSelectedMaker(s.BSSID, maker)) continue;
            	if (s.level > max) {
            		WifiConfiguration conf = getWifiConfiguration(context, s);
            		if (conf != null) {
	                	max = s.level;
	                	wifiConfig = conf;
            		}
            	}
            }
    	}

    	return wifiConfig;

	}

	/**
	 * SSIDを指定して、WifiConfigurationを取得
	 *
	 * @param context コンテキスト
	 * @param ssid SSID
	 * @return 存在する場合はWifiConfiguration
	 */
	private static WifiConfiguration getNetworkIdFromSsid(Context context, String ssid) {
		// Exact, case-sensitive match on the trimmed SSID; the first matching configuration wins.
		WifiConfiguration result = null;
		List<WifiConfiguration> wo = getAllWifiConfiguration(context);
		if (wo != null) {
			for (WifiConfiguration w : wo) {
				if (w.SSID != null) {
					if (trimDoubleQuotation(w.SSID).equals(ssid)) {
						result = w;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 周辺をスキャンして、端末に未作成の対象機種のAPのうち、もっともRSSIの高いSSIDでWifiConfigurationを作成して返す
	 *
	 * @param context コンテキスト
	 * @param maker 対象機種
	 * @return 未作成の機種にだけ絞って選択されたAPのWiFiConfiguration
	 */
	public static WifiConfiguration getNonConnectedAPWifiConfiguration(Context context, IMaker maker) {

    	// Mirror of getConnectedAPWifiConfiguration: max moves only for access points that have no
    	// saved configuration, so the strongest unconfigured match above -80 wins. The new
    	// configuration has only SSID and BSSID filled in and is not added to WifiManager here.
    	WifiConfiguration wifiConfig = null;
	    waitForScanResults(context);
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	List<ScanResult> sList = wm.getScanResults();
    	if (sList != null) {
    		int max = AP_RSSI_WEAK;
    		ScanResult result = null;
            for (ScanResult s : sList) {
            	// SsidがIBSSやWEPは除外
                if(s.SSID == null || s.SSID.length() == 0 || s.capabilities.contains("[IBSS]") || s.capabilities.contains("[WEP]")) continue;
                if(!isSelectedMaker(s.BSSID, maker)) continue;
            	if (s.level > max) {
            		WifiConfiguration conf = getWifiConfiguration(context, s);
            		// nullの場合だけ作成
            		if (conf == null) {
                		result = s;
                    	max = s.level;
            		}
            	}
            }
            if (result != null) {
	            wifiConfig = new WifiConfiguration();
	            // Strips any quotes, then adds a single pair around the SSID, which is the form
	            // WifiConfiguration expects for a text SSID.
	            wifiConfig.SSID = "\"" + trimDoubleQuotation(result.SSID.trim()) + "\"";
	            wifiConfig.BSSID = result.BSSID;
            }
    	}

    	return wifiConfig;
	}

	/**
	 * WifiManagerを介してIPアドレスを取得
	 *
	 * @param wifiManager WifiManager
	 * @return 端末のIPアドレス
	 */
	public static int getSmartphoneIpAddress(WifiManager wifiManager) {
    	return wifiManager.getConnectionInfo().getIpAddress();
    }

	/**
	 * WifiManagerを介してサブネットマスクを取得
	 *
	 * @param wifiManager WifiManager
	 * @return 端末のサブネットマスク
	 */
	public static int getSmartphoneSubnetmask(WifiManager wifiManager) {
		return wifiManager.getDhcpInfo().netmask;
    }

	/**
	 * スキャンして見つかったWifiConfigurationと、予め作成済みのWifiConfigurationが構成するListから、該当するSSIDを選択
	 *
	 * @param context コンテキスト
	 * @param w ScanResultオブジェクト
	 * @return nullの場合は無し、存在するならWifiConfiguration
	 */
	private static WifiConfiguration getWifiConfiguration(Context context, ScanResult w) {
		// Matches a scan result to a saved configuration by trimmed SSID only; BSSID is ignored,
		// so any saved network with the same name counts.
		WifiConfiguration result = null;
		List<WifiConfiguration> wo = getAllWifiConfiguration(context);
		if (wo != null) {
			for (WifiConfiguration wifiConfig : wo) {
				if (wifiConfig.SSID != null && w.SSID != null) {
					if (trimDoubleQuotation(wifiConfig.SSID).equals(trimDoubleQuotation(w.SSID))) {
						result = wifiConfig;
						break;
					}
				}
			}
		}
		return result;
	}

	public static SupplicantState getWifiConnectionState(Context context) {
		WifiInfo wifiInfo = getWifiInfo(context);
		return wifiInfo.getSupplicantState();
	}

	/**
	 * 現在のWifi接続情報を取得
	 *
	 * @param context コンテキスト
	 * @return 現在の接続のWifiInfo
	 */
	public static WifiInfo getWifiInfo(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo();
	}
	/**
	 * WifiManager経由でWiFiステータスを取得
	 *
	 * @param context コンテキスト
	 * @return WifiManagerのステータス
	 */
	public static int getWifiState(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getWifiState();
	}

	/**
	 * IPアドレスを整形
	 *
	 * @param ipAddr 元のIPアドレス（intで表される）
	 * @return xxx.xxx.xxx.xxx のフォーマットで表現した文字列
	 */
	public static String intToStrIpAddress(int ipAddr) {
		return String.format("%d.%d.%d.%d",
				(ipAddr & 0xff), (ipAddr >> 8 & 0xff),
				(ipAddr >> 16 & 0xff), (ipAddr >> 24 & 0xff)
		);
	}

	/**
	 * WIFIがEnableかチェック<br>
	 * ENABLEDだがつながっていないかもしれない
	 *
	 * @param context コンテキスト
	 * @return WifiManagerのステータスがWIFI_STATE_ENABLEDかどうか
	 */
	public static boolean isEnabled(Context context) {
		return (getWifiState(context) == WifiManager.WIFI_STATE_ENABLED);
	}

	/**
	 * 接続済み(接続認証済み含む)かチェック
	 *
	 * @param context コンテキスト
	 * @return Wifiが有効かつコネクションマネージャからnullじゃない&&nullじゃないBSSID&nullじゃないSSID
	 */
	public static boolean isEnabledAndConnected(Context context) {
		// Any supplicant state other than INVALID passes, so associating or scanning also counts
		// as connected once BSSID and SSID are present.
		if (getWifiState(context) == WifiManager.WIFI_STATE_ENABLED) {
			WifiInfo wi = getWifiInfo(context);
			if (wi != null && wi.getBSSID() != null && wi.getSSID() != null) {
				SupplicantState st = wi.getSupplicantState();
				LogUtil.d(TAG, "通信可否3: " + st);
				return st != SupplicantState.INVALID;
			}
		}
		return false;
	}

	/**
	 * アクセスポイントが設定できる機種かを取得
	 *
	 * @param macAddress APのBSSID
	 * @return BSSIDが自動設定の対象かどうか
	 */
	public static boolean isSelectedMaker(String macAddress, IMaker maker) {
		LogUtil.d("BSSID", "受け取ったBSSID:" + macAddress);
		if(macAddress != null) {
			// 先頭から3バイトを抽出
			String oui = macAddress.substring(0, 8);
			// OUIが一致するか調べる
			LogUtil.d("BSSID", "接続機器のOUI:" + oui);
			for (String value : maker.getOui()) {
				LogUtil.d("OUI", "OUI:" + value);
				if (value.equalsIgnoreCase(oui)) {
					LogUtil.d("BSSID", "一致！" + value);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * WiFiの強度が十分か
	 * @param wInfo
	 * @return wInfoのrssiがAP_RSSI_WEAK以上かを調べる
	 */
	public static boolean isSignalLevelOk(WifiInfo wInfo) {
		return wInfo.getRssi() >= AP_RSSI_WEAK;
	}

	/**
	 * IPアドレスのバリデーション
	 * @param mWifiIp WiFiのIPアドレス
	 * @return ["0.0.0.0", "169.254.x.x" 以外であること]
	 */
	public static boolean isValidIpAddress(int mWifiIp, int inetAddress) {
		// Wi-Fiに接続されていなければ最初からFalse
		boolean result = false;
		// Rejects 0, which means no address, and link-local 169.254.x.x; only the first argument
		// is examined.
		if (mWifiIp != 0 && !intToStrIpAddress(mWifiIp).startsWith("169.254.")) {
			result = true;
		}
		return result;
	}

	/**
	 * WiFiの接続状態を取得
	 *
	 * @param context コンテキスト
	 * @return ConnectivityManagerで得た情報からWiFiが接続されているか
	 */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo != null){
            // True only when the active network is Wi-Fi; with mobile data active this returns
            // false even if Wi-Fi is associated.
            if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()){
                return true;
            }
        }
        return false;
    }

	/**
	 * WIFIのEnable切替<br>
	 *
	 * @param context コンテキスト
	 * @param enable enable状態に設定させるか(true)、切るか(false)
	 * @return 設定が適用されたかどうか
	 */
	public static boolean setEnabled(Context context, boolean enable) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// 1秒リトライ 100msec * 10回
		for (int i = 0; i < 10; i++) {
			int state = wifiManager.getWifiState();
			SupplicantState supState = getWifiConnectionState(context);
			LogUtil.d(TAG, String.format("通信可否1: %s", supState));
			if (enable) {
				LogUtil.d(TAG, String.format("state: %s supState: %s", state, supState));
				if (state == WifiManager.WIFI_STATE_ENABLED && supState != SupplicantState.INVALID) {
					return true;
				} else if (state == WifiManager.WIFI_STATE_DISABLED) {
					return wifiManager.setWifiEnabled(true);
				}
			} else if (!enable) {
				if (state == WifiManager.WIFI_STATE_DISABLED) {
					return true;
				} else if (state == WifiManager.WIFI_STATE_ENABLED) {
					return wifiManager.setWifiEnabled(false);
				}
			}
			sleep(100);
		}
		return false;
	}

	/**
	 * WIFIのEnable切替<br>
	 * 切り替え以外にも使うので引数でブロードキャストレシーバからのフラグの状態を更新しておく
	 * @param context コンテキスト
	 * @param enable enable状態に設定させるか(true)、切るか(false)
	 * @param timeout タイムアウト
	 * @return 設定が適用されたかどうか
	 */
	public static boolean setEnabled(Context context, boolean enable, int timeout) {
		// The Wi-Fi flag is cleared before switching so that the wait below ends only on an update
		// made after this call. It then waits up to timeout in 200 ms steps (5 sleeps for 1000),
		// and the final state decides the result.
		Stored.setWifiState(context, false);
		if (setEnabled(context, enable)) {
    		while (!Stored.isWifiEnabled(context)) {
    			timeout = timeout - 200;
    			if (timeout < 0) { break; }
    			sleep(200);
    		}
    		// 有効化なら有効状態かつ接続されていること、無効化なら無効状態であること
    		return enable ? isEnabledAndConnected(context) : !isEnabled(context);
		}
		return false;
	}

	/**
	 * 指定したミリ秒の間スリープ
	 *
	 * @param interval スリープするミリ秒
	 */
	private static void sleep(int interval) {
		try {
			// An interrupt is logged and swallowed, so callers keep looping until their own count
			// or timeout runs out.
			Thread.sleep(interval);
		} catch (InterruptedException e) {
			LogUtil.e(TAG, "sleep failed", e);
		}
	}

	/**
	 * 先頭と末尾のダブルクォーテーションを除去
	 *
	 * @param SSID WiFiのSSID
	 * @return 先頭と末尾のダブルクォーテーションを除去した文字列
	 */
	public static String trimDoubleQuotation(String SSID) {
		if (SSID == null) {
			return null;
		} else {
			// Removes any run of quotes at either end, while inner quotes stay; for example,
			// "\"\"Net\"" becomes "Net".
			return SSID.replaceAll("^[\"]*", "").replaceAll("[\"]*$", "");
		}
	}

	/**
	 * WiFiの切断
	 *
	 * @param context コンテキスト
	 */
	public static void waitForReconnect(Context context) {
		// 1. WiFi の切断
		Stored.setNetworkState(context, false);
		// Waits up to 10 s, in 100 ms steps, for the network flag to return; the caller gets no
		// signal of whether it came back.
		WifiUtil.disconnect(context);
		LogUtil.d(TAG, "WiFi切断");

		// ネットワークが利用可能になるまで待つ
		int timeout = 10*1000;
		while (timeout > 0) {
			if (Stored.isNetworkAvailable(context)) {
				break;
			}
			sleep(100);
			timeout = timeout - 100;
		}
	}

	/**
	 * 端末周辺のAccessPointをスキャンするコマンドを発行<br>
	 * コールバックを受げる
	 *
	 * @param context コンテキスト
	 * @return 成功かどうか
	 */
	public static boolean waitForScanResults(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The scan flag is cleared before startScan so that a completion from an earlier scan is
		// not taken as this one. It then polls up to 100 times at 200 ms, about 20 s, and returns
		// false if no completion was seen.
		Stored.setScanState(context, false);
		wifiManager.startScan();
		// Thread.sleepで待つ
		// 200ms * 100count
		for (int i = 0; i < 100; i++) {
			if (Stored.isScanFinished(context)) {
				return true;
			}
			sleep(200);
		}
		return false;
	}
}
