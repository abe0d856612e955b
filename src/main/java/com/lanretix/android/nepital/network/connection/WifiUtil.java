/*
 * Static helpers around the Android WifiManager that switch Wi-Fi on and off, scan, pick and join
 * access points whose BSSID falls in fixed numeric ranges, and check addresses and signal
 * strength. The waiting methods are poll loops that sleep in 100 or 200 ms steps and read flags
 * held in Stored. Before each wait the matching flag (scan, network or Wi-Fi state) is cleared, so
 * only a fresh update can end the wait. Scanning goes through waitForScanResults, after which
 * getScanResults is read whether or not the wait finished. Saved SSIDs are compared after
 * trimDoubleQuotation, because saved configurations keep their SSID in quotes.
 */
package com.lanretix.android.nepital.network.connection;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.network.data.Stored;

import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

/**
 * WifiManagerラッパー
 * 
 *
 */
public class WifiUtil {

	private static final String TAG = WifiUtil.class.getSimpleName();
	
	/** Cube判定用BSSIDの範囲リスト(下限, 上限) */
	private static final long[][] CUBE_BSSID_LIST = {
		{75714116190209L, 75714121149279L},
		{75714121154280L, 75714132967423L},
		{246968001495041L, 246968015272250L},
		{154261736390657L, 154261742890656L},
		};
	/** cubeのみ表示させるアクセスポイント判定用RSSI閾値(dbm)。RSSI値がこの値以下のAPは対象外とする。 */
	private static final int CUBE_RSSI_WEAK = -80;

	/**
	 * 通信を切断
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public static void disconnect(Context context) {
		WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Drops the current association only; saved configurations are left in place.
		mWifi.disconnect();
	}

	/**
	 * 指定したネットワークIDのアクセスポイントへの接続
	 * 
	 * @param context
	 *            コンテキスト
	 * @param networkId
	 *            接続先のネットワークID
	 * @param timeout
	 *            接続完了を監視する上限のタイムアウト時間(ms)
	 * @return 接続完了時 true
	 */
	private static boolean enableNetwork(Context context, int networkId, int timeout) {
		WifiManager wifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
		try {
			// The second argument true asks the system to disable the other saved networks so that
			// it associates with this one.
			wifiManager.enableNetwork(networkId, true);
			// The scan wait is not counted against timeout, so this call can take up to about 20 s
			// longer than timeout.
			waitForScanResults(context);
			// Success needs both the Stored network flag and isEnabledAndConnected. With timeout
			// 1000 the pair is checked 5 times (at 1000, 800, 600, 400 and 200). A timeout of 0 or
			// less still gets one check, because the test is at the end of the loop.
			do {
				if (Stored.isNetworkAvailable(context)) {
					if (WifiUtil.isEnabledAndConnected(context)) {
						return true;
					}
				}
				sleep(200);
				timeout -= 200;
			} while (timeout > 0);
		} catch (Exception e) {
			// Any exception raised while enabling, scanning or polling ends the attempt with
			// false.
			LogUtil.d(TAG, "enableNetwork failed");
		}
		return false;
	}
	
    /**
     * 指定したSSIDのネットワークに接続する
     * 
     * @param context
     *            コンテキスト
     * @param ssid
     * @return 接続したら true
     */
    public static boolean enableNetwork(Context context, String ssid, int timeout)
    {
        // A null or empty SSID fails at once, before any lookup or scan.
        if (ssid == null || ssid.length()<=0) {
            return false;
        }
        // 接続先としてSSIDが見つかった場合だけtrueを返す
        boolean ret = false;
        // 指定したSSIDがconfigにあるか
        WifiConfiguration targetConfig = getNetworkIdFromSsid(context, ssid);
        LogUtil.d(TAG, "try connect: " + targetConfig);
        // Only an SSID already saved on the device can be joined. The lookup is exact and
        // case-sensitive after quote trimming, while the poll below ignores case.
        if (targetConfig == null) {
            return ret;
        }
        
        // すでにEnableになっているかチェック
        WifiInfo info = getWifiInfo(context);
        // If the current connection already has this SSID, the switch is skipped and only the poll
        // runs. Otherwise the network flag is cleared first, and the private overload's result is
        // ignored. Its wait plus the poll below can last about twice timeout plus the scan wait.
        if (!WifiUtil.trimDoubleQuotation(targetConfig.SSID).equals(WifiUtil.trimDoubleQuotation(info.getSSID()))) {
            Stored.setNetworkState(context, false);
            WifiUtil.enableNetwork(
                    context, targetConfig.networkId, timeout);
        }
        // With timeout 3000 the connected SSID is checked up to 15 times, 200 ms apart.
        do {
            
            if (Stored.isNetworkAvailable(context)) {
                info = WifiUtil.getWifiInfo(context);
                if (     info != null
                      && info.getBSSID()!=null && info.getSSID()!=null
                      && WifiUtil.trimDoubleQuotation(info.getSSID()).equalsIgnoreCase(ssid)) {
                    ret = true;
                    break;
                }
            }
            
            sleep(200);
            timeout -= 200;
        } while (timeout>0);
        
        return ret;

    }
    
    /**
     * 保存済みのアクセスポイント設定をすべて取得
     * 
     * @param context
     *            コンテキスト
     * @return アクセスポイント設定リスト
     */
    public static List getAllWifiConfiguration(Context context) {
		WifiManager wifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
		// The list from WifiManager can be null; callers in this class treat null as no saved
		// networks.
		return wifiManager.getConfiguredNetworks();
    }

    /**
     * すでに接続したことのあるCubeの設定を取得する.
     * 
     * 新発の場合は除外される。
     * 
     * @param context コンテキスト
     * @return WifiConfiguration
     */
    public static WifiConfiguration getConnectedCubeWifiConfiguration(Context context) {

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // find for BSSID match
        WifiConfiguration ret = null;
        // Starting the bar at CUBE_RSSI_WEAK means a result must be stronger than -80 dBm, so -80
        // itself is never picked.
        int rssi = CUBE_RSSI_WEAK;
        WifiConfiguration configuration;

        // SSIDをすべて取得
        waitForScanResults(context);
		List<ScanResult> results = wifiManager.getScanResults();
		
		if (results != null) {
			for (ScanResult result : results) {
				// SSIDが無い場合、IBSSの場合、WEPの場合は除外する
				if (result.SSID != null && result.SSID.length() != 0 &&
					!result.capabilities.contains("[IBSS]") &&
					!result.capabilities.contains("[WEP]")) {
				} else {
					continue;
				}
				// 候補の中でRSSIが一番大きいCubeに接続を試みる
				if(WifiUtil.isCube(result.BSSID) && result.level > rssi){
					// Only a Cube with a saved configuration raises the bar. For example, with
					// results at -70 (saved), -60 (not saved) and -65 (saved), the -65 one is
					// returned, because -60 is skipped for lacking a configuration.
					configuration = getWifiConfiguration(context, result);
					if (configuration != null) {
						ret = configuration;
						rssi = result.level;
					}
				}
			}
		}
		// Null when the scan list is null or no qualifying Cube has a saved configuration.
		return ret;
    }

    
    private static WifiConfiguration getNetworkIdFromSsid(
            Context context,
            String ssid) {
        WifiConfiguration targetConfig = null;
        // Returns the whole first matching configuration, not just its networkId, or null when
        // none matches.
        List configs = getAllWifiConfiguration(context);
        if (configs != null) {
            for (Object configObj: configs) {
                WifiConfiguration config = (WifiConfiguration)configObj;
                // クォーテーションを除いたSSIDで比較する
                if (config.SSID!=null&&
                		(WifiUtil.trimDoubleQuotation(config.SSID).equals(ssid))
                        ) {
                    targetConfig = config;
                    break;
                }
            }
        }
        return targetConfig;
    }

    /**
     * 未接続のCubeを取得する.
     * 
     * Cubeと認識しているSSID未接続ブロックをCube新発として返す。
     * 
     * @param context コンテキスト
     * @return WifiConfiguration
     */
    public static WifiConfiguration getNonConnectedCubeWifiConfiguration(Context context) {

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // find for BSSID match
        ScanResult targetScan = null;
        WifiConfiguration ret = null;
        int rssi = CUBE_RSSI_WEAK;
        WifiConfiguration configuration;

        // SSIDをすべて取得
        waitForScanResults(context);
		List<ScanResult> results = wifiManager.getScanResults();
		
		if (results != null) {
			for (ScanResult result : results) {
				// SSIDが無い場合、IBSSの場合、WEPの場合は除外する
				if (result.SSID != null && result.SSID.length() != 0 &&
					!result.capabilities.contains("[IBSS]") &&
					!result.capabilities.contains("[WEP]")) {
				} else {
					continue;
				}
				// 候補の中でRSSIが一番大きい未接続のCubeに接続を試みる
				if(WifiUtil.isCube(result.BSSID) && result.level > rssi){
					// The test is the reverse of the one above: only a Cube with no saved
					// configuration for its SSID is kept, and the strongest such one wins.
					configuration = getWifiConfiguration(context, result);
					if(configuration == null){
						rssi = result.level;
						targetScan = result;
					}
				}
			}
			
			if(targetScan != null){
				// Only SSID and BSSID are set on the new configuration here.
				ret = new WifiConfiguration();
				//Resultから未登録のWifiConfigurationを生成して返す。
				//SSIDにダブルクォーテーションをつける
				String ssid = targetScan.SSID.trim();
				// Trimming and stripping before re-quoting leaves exactly one pair of quotes, so a
				// scan SSID of ab or "ab" is stored as "ab".
				ssid = WifiUtil.trimDoubleQuotation(ssid);
				ret.SSID = "\"" + ssid + "\"";
				ret.BSSID = targetScan.BSSID;
				
			}
		}
		// Null when the scan list is null or no unsaved Cube is stronger than -80 dBm.
		return ret;
    }
    
    /**
     * 接続されているAPに設定されたIPアドレスを取得
     * 
     * @param wifiManager
     *            WifiManager
     * @return IPアドレス
     */
    public static int getSmartphoneIpAddress(WifiManager wifiManager) {
		// The int holds the first octet in its lowest byte, which is the order intToStrIpAddress
		// and isPrivateIpAddress expect.
		return wifiManager.getConnectionInfo().getIpAddress();
    }

    /**
     * 接続されているAPに設定されたサブネットマスクを取得
     * 
     * @param wifiManager
     *            WifiManager
     * @return サブネットマスク
     */
    public static int getSmartphoneSubnetmask(WifiManager wifiManager) {
		return wifiManager.getDhcpInfo().netmask;
    }
    
    /**
     * SSIDからWifiConfigurationを取得
     * 
     * @param context コンテキスト
     * @param result スキャン時に発見されたSSID
     * @return
     */
    private static WifiConfiguration getWifiConfiguration(Context context, ScanResult result) {
        // Matches on SSID alone, so a saved network with the same name counts whatever its BSSID.
        List configs = getAllWifiConfiguration(context);
        if (configs != null) {
            for (Object wifiConfigObj: configs) {
            	
                WifiConfiguration wifiConfig = (WifiConfiguration)wifiConfigObj;
                
                if (wifiConfig.SSID != null && result.SSID != null 
                		&& WifiUtil.trimDoubleQuotation(wifiConfig.SSID).equals(WifiUtil.trimDoubleQuotation(result.SSID)))
                {
                    return wifiConfig;
                }
            }
        }
        return null;
    }

    /**
     * 無線LANの状態と接続情報を取得
     * @param context コンテキスト
     * @return SupplicantState
     */
    static SupplicantState getWifiConnectionState(Context context) {
    	return getWifiInfo(context).getSupplicantState();
    }
    
    /**
     * 無線LANの接続状態を取得
     * @param context コンテキスト
     * @return WifiInfo
     */
    public static WifiInfo getWifiInfo(Context context) {
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
    }
    
    /**
     * 無線LANの状態を取得
     * @param context コンテキスト
     * @return WifiManager.WIFI_STATE
     */
	static int getWifiState(Context context) {
		return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getWifiState();
	}

    /**
     * intのIPアドレスを文字列へ変換
     * 
     * @param ipAddress
     *            int型のIPアドレス
     * @return 文字列のIPアドレス
     */
    public static String intToStrIpAddress(int ipAddress) {
		// The lowest byte is read as the first octet, so 0x0A00A8C0 gives 192.168.0.10. The shift
		// binds tighter than &, and the 0xff mask drops the sign bits that the arithmetic shift
		// copies in from a negative value.
		return String.format("%d.%d.%d.%d",
				(ipAddress & 0xff),
				(ipAddress >> 8 & 0xff),
				(ipAddress >> 16 & 0xff),
				(ipAddress >> 24 & 0xff));
    }

    /**
	 * 指定したBSSIDがCubeかどうかを判定する
	 * 
	 * @param bssid
	 *            BSSID
	 * @return BSSIDがCubeの場合はtrue
	 */
	public static boolean isCube(String bssid) {
		if (bssid != null) {
			// Colons are removed and the 12 hex digits are parsed as one long; for example,
			// 00:00:00:00:01:00 gives 256. Text that is not hex, including an empty string, throws
			// and falls through to false.
			try {
				// BSSIDを16進数の数値に変換
				Long macHex = Long.parseLong(bssid.replace(":", ""), 16);
				
				for (long[] rangeBssid : CUBE_BSSID_LIST) {
					
				// Both bounds are exclusive, so a BSSID equal to a listed lower or upper value is
				// not a Cube.
				if(rangeBssid[0] < macHex && macHex < rangeBssid[1] ){
				 	return true;
					}
				}
				
			} catch (Exception e) {
			}
		}

		return false;
	}

	/**
	 * 無線LANの有効無効を判定
	 * 
	 * @param context
	 *            コンテキスト
	 * @return 無線LANが有効の場合 true
	 */
	public static boolean isEnabled(Context context) {
		// Only WIFI_STATE_ENABLED counts; the enabling, disabling and unknown states give false.
		return getWifiState(context) == WifiManager.WIFI_STATE_ENABLED;
	}

	/**
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isEnabledAndConnected(Context context) {
	    boolean ret = false;
		// Any supplicant state except INVALID passes, so states such as SCANNING or ASSOCIATING
		// also count as connected.
		if (getWifiState(context) == WifiManager.WIFI_STATE_ENABLED) {
			WifiInfo info = getWifiInfo(context);
			if (info != null && info.getBSSID()!=null && info.getSSID()!=null) {
				SupplicantState supState = info.getSupplicantState();
				LogUtil.d(TAG, "通信可否3: " + supState);
				if (supState!=SupplicantState.INVALID) {
			        ret = true;					
				}
			}
		}
		return ret;
	}
	
	/**
	 * プライベートIPアドレスかどうかを判定
	 * 
	 * @param ipAddress
	 *            判定対象IPアドレス
	 * @return 判定対象IPアドレスがプライベートIPアドレスの場合 true
	 */
	public static boolean isPrivateIpAddress(int ipAddress) {
		
		byte[] bAddress = ByteBuffer.allocate(4).putInt(ipAddress).array();
		byte[] bAddress2 = new byte[4];
		
		// リトルエンディアンへ変換
		bAddress2[0] = bAddress[3];
		bAddress2[1] = bAddress[2];
		bAddress2[2] = bAddress[1];
		bAddress2[3] = bAddress[0];
		
		try {
			return ((Inet4Address) Inet4Address.getByAddress(bAddress2)).isSiteLocalAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * WiFi RSSI値判定
	 * @param wifiInfo WIFI情報
	 * @return RSSI値が-80dbm以上ない場合に false を返す
	 */
	public static boolean isSignalLevelOk(WifiInfo wifiInfo) {
		// -80 dBm passes here, since only values below -80 fail, while the Cube pick in a scan
		// needs strictly more than -80.
		if (wifiInfo.getRssi() < CUBE_RSSI_WEAK) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * IPアドレス判定
	 * 
	 * @param ipAddress
	 *            IPアドレス
	 * @param netmask
	 *            ネットワークマスク
	 * @return IPアドレスが正常な場合 true
	 */
	public static boolean isValidIpAddress(int ipAddress, int netmask) {
		// Zero means no address is assigned, and 169.254.x.x is the self-assigned link-local
		// range; both are rejected.
		if (ipAddress == 0) {
			return false;
		}
		
		String strIpAddress = WifiUtil.intToStrIpAddress(ipAddress);
		if (strIpAddress.startsWith("169.254.")) {
			return false;
		}

		return true;
	}

	/**
	 * 無線LANのON／OFFを設定
	 * 
	 * @param context
	 *            コンテキスト
	 * @param isEnable
	 *            無線LANを有効にする場合 true を指定
	 * @return 変更を行った場合 true
	 */
	public static boolean setEnabled(Context context, boolean isEnable) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		// Polls for up to 1000 ms in 100 ms steps (10 checks), and transitional states just wait.
		// When enabling, ENABLED with an INVALID supplicant state also keeps waiting.
		int timeout = 1000;
		do {
			int state = wifiManager.getWifiState();
			SupplicantState supState = getWifiConnectionState(context);
			LogUtil.d(TAG, "通信可否1: " + supState);
			if (isEnable) {
				// enable on
				LogUtil.d(TAG, "state: " + state + " supState: " + supState);
				if (state == WifiManager.WIFI_STATE_ENABLED && supState!=SupplicantState.INVALID) {
					return true;
				}else if (state == WifiManager.WIFI_STATE_DISABLED) {
					// Returns the request result at once without waiting for the change; the
					// three-argument overload does that waiting.
					return wifiManager.setWifiEnabled(true);
				}
			} else {
				if (state == WifiManager.WIFI_STATE_DISABLED) {
					return true;
				} else if (state == WifiManager.WIFI_STATE_ENABLED) {
					return wifiManager.setWifiEnabled(false);
				}
			}

			sleep(100);
			timeout -= 100;
		} while (timeout > 0);

		return false;
	}

	/**
	 * 無線LANのON／OFFを設定.
	 * 
	 * タイムアウトまでネットワーク接続が不通の場合にフェールする。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param isEnable
	 *            無線LANを有効にする場合 true を指定
	 * @param timeout
	 *            状態変更が完了する上限のタイムアウト時間(ms)
	 * @return 変更を行った場合 true
	 */
	public static boolean setEnabled(Context context, boolean isEnable, int timeout) {
		boolean ret = false;
	    // Clearing the flag first means only a fresh update can end the wait below.
	    Stored.setWifiState(context, false);
	    // If the immediate request fails, nothing is waited for and false is returned.
	    if ( setEnabled(context, isEnable)) {
    		do {
    		    if (!Stored.isWifiEnabled(context)) {
        			// With timeout 1000 the flag is checked up to six times with 200 ms sleeps
        			// between, and the loop stops once timeout falls below zero.
        			timeout -= 200;
        			if (timeout < 0) break;
        			sleep(200);
    		    }else{
    		        break;
    		    }
    			
    		} while (true);
    		// 有効化ならwifiがONになったあとに接続が可能か、無効化ならwifiがOFFか
    		ret = isEnable ? isEnabledAndConnected(context) : !isEnabled(context);
        }
	    
	    // The result comes from the live state, not the flag: isEnabledAndConnected when enabling,
	    // and Wi-Fi not ENABLED when disabling.
	    return ret;

	}

	/**
	 * Thread.sleepラッパー(例外を潰すだけ)
	 * @param time スリープ時間
	 */
	private static void sleep(int time) {
		try {
			// An interrupt ends the sleep early while callers still subtract the full step, so
			// their loops can finish sooner than the nominal timeout.
			Thread.sleep(time);
		} catch (InterruptedException e) {
		}
	}


	/** 文字列のダブルクォーテーションをトリムする
	 * 
	 * @param value 文字列
	 * @return 文字列（ダブルクォーテーションはトリムする）
	 */
	public static String trimDoubleQuotation(String value) {
		// Null passes through. All leading and trailing quote characters are removed and inner
		// ones are kept, so ""a"b" becomes a"b.
		if (value==null) return null;
		
		// ^[\"]* : 先頭の０個以上の二重引用符
		// [\"]*$ : 末尾の０個以上の二重引用符
		value = value.replaceAll("^[\"]*","");
		value = value.replaceAll("[\"]*$","");
		return value;
	}
	

	/**
	 * WiFi再接続待ち
	 * @param context コンテキスト
	 */
	public static void waitForReconnect(Context context) {
		// The flag is cleared before disconnecting so the wait ends only on a fresh availability
		// report.
		Stored.setNetworkState(context, false);
		WifiUtil.disconnect(context);
        LogUtil.d(TAG, "WiFi切断");
		
		// Waits up to 10000 ms in 100 ms steps (100 checks). Nothing is returned, so callers
		// cannot tell from this call whether the link came back.
		int timeout = 10000;
		do {
			if (Stored.isNetworkAvailable(context)) {
				break;
			}
			sleep(100);
			timeout -= 100;
		} while (timeout > 0);
	}

	/**
	 * 指定されたAPのスキャンを依頼して完了まで待つ
	 * 
	 * @param context
	 *            コンテキスト
	 * @return
	 */
	public static boolean waitForScanResults(Context context) {
		WifiManager wifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
		
		// The flag is cleared before startScan so a finished flag left from an earlier scan cannot
		// end this wait.
		Stored.setScanState(context, false);
		wifiManager.startScan();
		
		// timeout counts passes, not milliseconds: 100 passes at 200 ms is about 20 s before
		// false. Callers in this class ignore the result and read the scan list anyway.
		int timeout = 100;
		while (!Stored.isScanFinished(context)) {
			sleep(200);
			timeout--;
			if (timeout <= 0) {
				return false;
			}
		}

		return true;
	}

}
