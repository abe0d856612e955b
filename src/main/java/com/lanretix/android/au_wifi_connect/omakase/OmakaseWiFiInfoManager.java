/*
 * Decides which saved Wi-Fi networks the device may join, and switches them on or off through
 * WifiManager. doWifiApEnableNetwork first checks the Wi-Fi state, the area and the state-machine
 * states. It then narrows the saved configurations to enabled, non-public records held in
 * BSSIDStore and matches them against the scan results by SSID, BSSID, security level and signal
 * strength. It enables the networks that pass or, if every match is too weak, enables all
 * non-public networks and turns Wi-Fi off. Helpers turn null SSID/BSSID fields into empty strings
 * and strip outer quotes, writing this back into the shared WifiConfiguration and ScanResult
 * objects. The P2P state is a static field shared by all instances.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * WiFiに関する情報取得機能を提供するクラス.
 * Wi-Fi APへの接続情報.
 * Wi-Fi P2Pへの接続情報.
 */
public class OmakaseWiFiInfoManager {
	/** WiFiの管理クラス. */
	private WifiManager mWifiMgr;
	/** ステートマシン. */
	private OmakaseStateMachine mState;

	/** Wi-Fi P2Pを実行した結果のステート. */
	private static int mP2pState = OmakaseParams.WIFI_P2P_STATE_DISABLE;

	/** AP検出しない. */
	private  final int NOT_FOUND_AP = -1;
	/** Thresholdをオーバーしているため検出しない. */
	private final int NOT_FOUND_THRESHOLD = -2;
	/** WPA2-EAPのセキュリティ判定 */
    private final String WPA2_EAP_STR = "WPA2-EAP";
    /** WPA2-PSKのセキュリティ判定 */
    private final String WPA2_PSK_STR = "WPA2-PSK";
    /** WPA-PSKのセキュリティ判定 */
    private final String WPA_PSK_STR = "WPA-PSK";
    /** WEPのセキュリティ判定 */
    private final String WEP_STR = "WEP";

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト.
     * @param state ステートマシン.
     */
	public OmakaseWiFiInfoManager(Context context, OmakaseStateMachine state) {
		// Must be assigned before initDeclaredField runs, because the hotspot constants are read
		// by reflection from this manager's runtime class.
		mWifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		mState = state;
		// Writes into static fields of OmakaseParams, so every new instance reads and overwrites
		// them again.
		initDeclaredField();
	}

  /**
   * SSIDとBSSIDのペアがコンフィグされたAPリスト内にあるかをチェックする.
   *
   * @param ssid SSID.
   * @param bssid BSSID.
   * @param configList コンフィグされたAPのリスト.
   * @return SSIDとBSSIDのペアがコンフィグされたAPリスト内にある場合、そのWifiConfiguration<br>
   * SSIDとBSSIDのペアがコンフィグされたAPリスト内にない場合、null<br>
   */
	private WifiConfiguration FindInfoFromConfiguredData(String ssid, String bssid, List configList) {
		// 登録されているAP数を取得
		int size = configList.size();

		// 取得している登録情報数分チェックする
		for (int i = 0; i < size; i++) {
			// getWifiConfiguration strips quotes and replaces null SSID/BSSID in the list's own
			// object, so the comparisons below cannot meet a null field.
			WifiConfiguration info = getWifiConfiguration(i, configList);
			if (info != null) {
				// The caller passes an already unquoted SSID, so both sides are in the same form;
				// empty SSIDs never match.
				if (info.SSID.equals(ssid) && !info.SSID.equals("")) {
					// Fills an empty BSSID from the first scan result with the same SSID; when
					// several access points share one SSID, only that first BSSID can match here.
					info = complementBssidFromScanResult(info);
					// A null bssid argument makes equals return false for every entry, so the
					// method returns null.
					if (info.BSSID.equals(bssid) && !info.BSSID.equals("")) {
						// SSID,BSSIDとも一致
						return info;
					}
				}
			}
		}

		return null;
	}

  /**
   * Wi-Fi自動接続の対象のAPを検出することができるかをチェックする.
   *
   * @param cell セルID,LAC取得クラス.
   * @return チェック結果.
   */
	private boolean canDoWifiApEnable(OmakaseCellInfo cell) {
		OmakaseDebugLog.methodHeaderLog("OmakaseWiFiInfoManager#canDoWifiApEnable()");


		boolean canDo = false;
// Wi-Fi must be exactly WIFI_STATE_ENABLED, not still enabling, and the state machine must accept
// the cell as an area where Wi-Fi is allowed.
int wifiSt = mWifiMgr.getWifiState();
		// Wi-Fi OFFエリアではないかチェック
		if (wifiSt == WifiManager.WIFI_STATE_ENABLED && mState.isWifiOnArea(cell)) {
			int now = mState.getState();
			// Example: previous 4 and now 2 allows enabling; previous 3 or 6 blocks it whatever
			// the current state is; now 1 or 6 also blocks it.
			int previous = mState.getPreviousState();

			// 前のステートが6,3以外で、現在のステートが2～5の場合にはONにする
			if (previous != 6
					&& previous != 3
					&& (now == 3
							|| now == 4
							|| now == 5
							|| now == 2)) {
				canDo = true;
			}
		}

		OmakaseDebugLog.methodFooterLog("OmakaseWiFiInfoManager#canDoWifiApEnable()", Boolean.toString(canDo));
		return canDo;
	}

  /**
   * 取得したSSIDの認証方式と登録済みSSIDの認証方式が一致するかのチェックを行う.
   *
   * @param scanRes 取得したSSID情報.
   * @param wc 登録済みSSID情報.
   * @return true:認証方式が一致しているの場合.<br>
   * false:認証方式が一致していないの場合.
   */
	private boolean compareSecurity(ScanResult scanRes, WifiConfiguration wc) {
		// Both sides are reduced to integers, so only the security level is compared and not the
		// cipher text: a scan result with WPA2-PSK-CCMP gives 2 and matches only a configuration
		// for which BSSIDInfo.getSecurity also gives 2.
		int scanSec = convertSecurityFromString(scanRes.capabilities);
		// A null configuration yields 0, the same value as an open scan result.
		int wifiSec = convertSecurityFromConfiguration(wc);

		OmakaseDebugLog.debugLog("scanSec:"+Integer.toString(scanSec)+" === confSec:"+Integer.toString(wifiSec));

		if (scanSec == wifiSec) {
			return true;
		} else {
			return false;
		}
	}

  /**
   * コンフィグレーションのBSSID情報をスキャンリザルトから補完する.
   *
   * @param configuration コンフィグレーション情報.
   * @return 補完したコンフィグレーション情報.
   */
	private WifiConfiguration complementBssidFromScanResult(WifiConfiguration configuration) {
		//WifiConfiguration#BSSIDが""のときは、キャッシュ問題の可能性があるため
		//ScanResultから再度取り直す。
		if (configuration.BSSID.equals("")) {
			// Runs only when the configuration has no BSSID, and fetches the scan list again on
			// each call.
			List scanResultList = mWifiMgr.getScanResults();
			if (scanResultList != null) {
				int size = scanResultList.size();
				for (int i = 0; i < size; i++) {
					ScanResult scanResult = getScanResult(i, scanResultList);
					// The configuration object itself is modified, so the copied BSSID stays
					// visible to later readers of that object.
					if (configuration.SSID.equals(scanResult.SSID)
							&& !configuration.SSID.equals("")) {
						configuration.BSSID = scanResult.BSSID;
						return configuration;
					}
				}
				return configuration;
			}
		}
		return configuration;
	}

  /**
   * ダブルクォーテーションに変換されたSSIDを通常のSSIDに変換する.
   *
   * @param SSID.
   * @return 変換後SSID.
   */
	private String convertSSID(String SSID) {
		String dstSSID = "";

		if (SSID == null) {
			// A null SSID becomes an empty string, so callers can call methods on the result.
			dstSSID = "";
		} else {
			dstSSID = SSID;
			int len = SSID.length();
			// Strips only a matching pair of outer quotes around at least one character: Cafe
			// wrapped in quote marks becomes Cafe, while unquoted or one-sided values are returned
			// unchanged.
			if (len > 2 && SSID.charAt(0) == '"' && SSID.charAt(len - 1) == '"') {
				dstSSID = SSID.substring(1, len - 1);
			}
		}

		return dstSSID;
	}

  /**
   * WifiConfigurationのセキュリティ情報に該当する数値を取得する.
   *
   * @param configuration WifiConfiguration.
   * @return セキュリティに該当する数値.
   */
	private int convertSecurityFromConfiguration(WifiConfiguration configuration) {
		int dstSec = 0;
		if (configuration != null) {
			// The level comes from BSSIDInfo.getSecurity, which is given the configuration's
			// auth-algorithm and key-management bit sets.
			BSSIDInfo info = new BSSIDInfo(configuration.SSID,configuration.BSSID, configuration.allowedAuthAlgorithms, configuration.allowedKeyManagement);
			dstSec = info.getSecurity(configuration.allowedAuthAlgorithms, configuration.allowedKeyManagement);
		}
		return dstSec;
	}

  /**
   * WPA2-EAP,WPA2-PSK,WPA-PSK,またはWEPが記述されたセキュリティ情報を
   * Openもしくはそれ以外かを判定した数値に変換する.
   *
   * @param capabilites セキュリティ情報.
   * @return セキュリティ情報に該当する数値.
   */
	private int convertSecurityFromString(String capabilites) {
		// WPA2-EAP
		if (capabilites.indexOf(WPA2_EAP_STR) != -1) {
			// EAP is tested first, so a capabilities string listing both EAP and PSK counts as 3;
			// the order of these checks decides the level.
			return 3;
		// WPA2-PSK,WPA-PSK
		} else if (capabilites.indexOf(WPA2_PSK_STR) != -1 || capabilites.indexOf(WPA_PSK_STR) != -1) {
			return 2;
		// WEP
		} else if (capabilites.indexOf(WEP_STR) != -1) {
			return 1;
		// Open
		} else {
			// A string with none of the four markers is treated as open.
			return 0;
		}
	}

  /**
   * Wi-Fiを接続すべきAPのリストを取得する.
   *
   * @param scanResultList スキャンしたAPの情報リスト.
   * @param aplist 管理対象のAPの情報リスト.
   * @return 接続すべきAPのインデックスが格納されたリスト.<br>
   * 格納されるインデックスは管理対象のAPリストに対するインデックス.
   */
	private ArrayList getEnableApIndex(List scanResultList, ArrayList aplist) {
		OmakaseDebugLog.methodHeaderLog("OmakaseWiFiInfoManager#getEnableApIndex()");

		// Holds indices into aplist, not into the scan list; an index is added once for each scan
		// result it matches, so it can repeat.
		ArrayList enableList = new ArrayList();
		// Records that at least one managed AP matched on SSID, BSSID and security, whatever its
		// signal strength.
		boolean isBefore = false;
		int size = aplist.size();

		// 登録されたAP数分ループ
		for (int i = 0; i < size; i++) {
			WifiConfiguration info = getWifiConfiguration(i, aplist);

			if (info != null) {
				int resultSize = scanResultList.size();
				// スキャンした結果分ループ
				for (int j = 0; j < resultSize; j++) {
					// au公衆無線Wi-FiのBSSIDなら何もしない
					BSSIDInfo bssidInfo = new BSSIDInfo(info.SSID,info.BSSID,info.allowedAuthAlgorithms,info.allowedKeyManagement);
					// Public Wi-Fi entries are skipped against every scan result, so their indices
					// never enter the result.
					if (bssidInfo.isPublicWifi()) {
						continue;
					}

					ScanResult result = getScanResult(j, scanResultList);
					// getScanResult has already replaced null SSID/BSSID with empty strings, so
					// the equals calls below cannot fail on null.
					if (result != null) {
						// BSSID,SSIDが一致かチェック
						if (info.BSSID.equals(result.BSSID)
								&& info.SSID.equals(result.SSID)) {
							// Security Checkをする。SSID, BSSIDは一致していてもSecurityが異なると違うAPの可能性がある。
							if (compareSecurity(result, info)) {
								// BSSIDもSSIDも同じ値が格納されていた場合
								isBefore = true;
								// Only a level strictly above -80 dBm qualifies: -75 is added,
								// while -80 and -85 are not.
								OmakaseDebugLog.debugLog("ap is find "+"[rssi:"+result.level+"]");
								// 電波強度が閾値より大きくないものは次の処理
								if (-80 < result.level) {
									// 電波強度が閾値を超えるAPのインデックスを保持
									enableList.add(Integer.valueOf(i));
								}
							}
						}
					}
				}
			}
		}

		// 一致するAPは見つかったが、電波強度が閾値を超えるAPがなかった場合
		if (isBefore == true && enableList.size() == 0) {
			// RSSI閾値オーバーとしてNOT_FOUND_THRESHOLDを格納
			enableList.add(Integer.valueOf(NOT_FOUND_THRESHOLD));
		}

		OmakaseDebugLog.methodFooterLog("OmakaseWiFiInfoManager#getEnableApIndex()", Integer.toString(NOT_FOUND_AP));

		// Empty means no managed AP was seen; a single NOT_FOUND_THRESHOLD (-2) means matches
		// existed but all were at -80 or weaker.
		return enableList;
	}

  /**
   * Wi-Fiの管理対象のAPのリストを取得する.
   * このリストに存在しないAPは接続操作の対象外.
   * 
   * @param wifiList 登録されたAPのリスト.
   * @return 属性管理対象のAPのリスト.
   */
	private ArrayList getManagementApList(List wifiList) {
		OmakaseDebugLog.methodHeaderLog("OmakaseWiFiInfoManager#getManagementApList()");

		ArrayList apList = new ArrayList();

		if (wifiList != null) {
			// BSSIDStore supplies the app's per-BSSID records; a null store list gives an empty
			// result.
			ArrayList bssidList = BSSIDStore.getBssidList();
			if (bssidList != null) {
				int listSize = bssidList.size();

				for (int i = 0; i < listSize; i++) {
					BSSIDInfo bssid = (BSSIDInfo) bssidList.get(i);
					if (bssid != null) {
						// Wi-Fi公衆無線LANの属性は対象外
						if (!bssid.isPublicWifi()) {
							// 属性状態がenableのものだけを抜き出す
							if (bssid.isEnable()) {
								// Only records that are not public Wi-Fi and are marked enabled
								// reach this point.
								String bssidStr = bssid.getBSSID();
								String ssidStr = bssid.getSSID();
								BitSet authAlgo = bssid.getAuthAlgo();
								BitSet keyMgnt = bssid.getKeyMgnt();
								int wifiListSize = wifiList.size();

								// 登録済みのAPの中に存在するかチェック
								for (int j = 0; j < wifiListSize; j++) {
									// The configuration's SSID is unquoted before comparing, so a
									// stored SSID must also be unquoted to match.
									WifiConfiguration wc = getWifiConfiguration(j, wifiList);

									// 登録されているAPの情報と一致か
									if (wc != null) {
										// All four fields must be equal, including both bit sets;
										// every configuration that matches a record is added.
										if (bssidStr.equals(wc.BSSID)
												&& ssidStr.equals(wc.SSID)
												&& authAlgo.equals(wc.allowedAuthAlgorithms)
												&& keyMgnt.equals(wc.allowedKeyManagement)) {
											apList.add(wc);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		OmakaseDebugLog.methodFooterLog("OmakaseWiFiInfoManager#getManagementApList()");

		// The order of this list defines the indices that getEnableApIndex returns and
		// doWifiApEnableNetwork looks up.
		return apList;
	}

  /**
   * スキャンリザルトからScanResultの情報を取得する.
   * 格納されている値がnullの場合は""に置き換える.
   * 
   * @param i 取得インデックス.
   * @param scanResultList ScanResultのリスト.
   * @return ScanResult.
   */
	private ScanResult getScanResult(int i, List scanResultList) {
		ScanResult result = null;
		// Returns the list's own ScanResult, so the empty-string replacements below stay in that
		// object.
		result = (ScanResult)scanResultList.get(i);
		// SSID,BSSID checkでNullPointer Exceptionが発生するため暫定対応
		if (result != null) {
			if (result.SSID == null)  {
				result.SSID = "";
			}
			if (result.BSSID == null) {
				result.BSSID = "";
			}
		}
		return result;
	}

  /**
   * コンフィグレーションの構成に基づいてWifiConfiguration情報を補正する.
   * 格納されている値がnullの場合は""に置き換える.
   * 
   * @param i 取得インデックス.
   * @param configurationList WifiConfigurationのリスト.
   * @return WifiConfiguration.
   */
  private WifiConfiguration getWifiConfiguration(int i, List configurationList) {
    // Changes are made on the object inside the list, so every later reader of it sees the
    // unquoted SSID and the non-null BSSID.
    WifiConfiguration wc = (WifiConfiguration)configurationList.get(i);
    if (wc != null) {
      if (wc.SSID == null) {
        wc.SSID = "";
      // ダブルクォーテーションが入っているかチェック
      } else {
        wc.SSID = convertSSID(wc.SSID);
      }
     
      if (wc.BSSID == null) {
        wc.BSSID = "";
      }
    }
    return wc;
  }

  /**
   * Wi-Fi APの状態取得するメソッドを定義.
   */
  private void initApDeclaredField() {
    try {
      // If any field cannot be read, the catch sets all seven values to fallbacks, including ones
      // already read successfully.
      Class mWmClass = mWifiMgr.getClass();

      //アクションを定義
      OmakaseParams.WIFI_AP_STATE_CHANGE_ACTION
        = (String)mWmClass.getDeclaredField("WIFI_AP_STATE_CHANGED_ACTION").get(mWifiMgr);
      OmakaseParams.EXTRA_WIFI_AP_STATE
        = (String)mWmClass.getDeclaredField("EXTRA_WIFI_AP_STATE").get(mWifiMgr);

      //定数を定義
      OmakaseParams.WIFI_AP_STATE_DISABLING
        = mWmClass.getDeclaredField("WIFI_AP_STATE_DISABLING").getInt(mWifiMgr);
      OmakaseParams.WIFI_AP_STATE_DISABLED
        = mWmClass.getDeclaredField("WIFI_AP_STATE_DISABLED").getInt(mWifiMgr);
      OmakaseParams.WIFI_AP_STATE_ENABLING
        = mWmClass.getDeclaredField("WIFI_AP_STATE_ENABLING").getInt(mWifiMgr);
      OmakaseParams.WIFI_AP_STATE_ENABLED
        = mWmClass.getDeclaredField("WIFI_AP_STATE_ENABLED").getInt(mWifiMgr);
      OmakaseParams.WIFI_AP_STATE_FAILED
        = mWmClass.getDeclaredField("WIFI_AP_STATE_FAILED").getInt(mWifiMgr);
    } catch (Exception e) {
      Util.appendOutputLine("AP Event None");
      OmakaseParams.WIFI_AP_STATE_CHANGE_ACTION = "";
      OmakaseParams.EXTRA_WIFI_AP_STATE = "";

      // Integer.MIN_VALUE marks each hotspot state as unavailable when the fields cannot be read.
      OmakaseParams.WIFI_AP_STATE_DISABLING = Integer.MIN_VALUE;
      OmakaseParams.WIFI_AP_STATE_DISABLED = Integer.MIN_VALUE;

      OmakaseParams.WIFI_AP_STATE_ENABLING = Integer.MIN_VALUE;
      OmakaseParams.WIFI_AP_STATE_ENABLED = Integer.MIN_VALUE;

      OmakaseParams.WIFI_AP_STATE_FAILED = Integer.MIN_VALUE;
    }
  }

  /**
   * Wi-Fi P2P及びWi-Fi APの状態取得するメソッドを定義.
   */
  private void initDeclaredField() {
    // The P2P and hotspot lookups have separate catch blocks, so a failure in one leaves the
    // other's values as read.
    initP2pDeclaredField();
    initApDeclaredField();
  }

  /**
   * Wi-Fi P2P APの状態取得するメソッドを定義.
   */
  private void initP2pDeclaredField() {
    try {
      // Loading WifiP2pManager by name means a missing class ends in the catch rather than in a
      // class-loading error.
      Class mWmClass = Class.forName("android.net.wifi.p2p.WifiP2pManager");

      //アクションを定義
      OmakaseParams.WIFI_P2P_STATE_CHANGED_ACTION
        = (String) mWmClass.getDeclaredField("WIFI_P2P_STATE_CHANGED_ACTION").get(mWmClass);
      // These fields are static, so the object passed to get is ignored.
      OmakaseParams.EXTRA_WIFI_P2P_STATE
        = (String) mWmClass.getDeclaredField("EXTRA_WIFI_STATE").get(mWmClass);

      //定数を定義
      OmakaseParams.WIFI_P2P_STATE_ENABLE
        = mWmClass.getDeclaredField("WIFI_P2P_STATE_ENABLED").getInt(mWmClass);

      OmakaseParams.WIFI_P2P_STATE_DISABLE
        = mWmClass.getDeclaredField("WIFI_P2P_STATE_DISABLED").getInt(mWmClass);

      OmakaseParams.WIFI_P2P_STATE_UNKNOWN
        = 0;

      // mP2pState's static initializer copied OmakaseParams when the class loaded, before these
      // fields were read; this sets it again from the value just obtained.
      mP2pState = OmakaseParams.WIFI_P2P_STATE_DISABLE;

    } catch (Exception e) {
      // On failure mP2pState keeps its previous value; only the shared constants are reset.
      Util.appendOutputLine("P2P Event None");
      OmakaseParams.WIFI_P2P_STATE_CHANGED_ACTION = "";
      OmakaseParams.EXTRA_WIFI_P2P_STATE = "";

      OmakaseParams.WIFI_P2P_STATE_ENABLE = Integer.MIN_VALUE;

      OmakaseParams.WIFI_P2P_STATE_DISABLE = Integer.MIN_VALUE;

      OmakaseParams.WIFI_P2P_STATE_UNKNOWN = Integer.MIN_VALUE;
    }
  }

  /**
   * au公衆無線LANのAPかを確認する.
   *
   * @param conf 登録済みSSID情報.
   * @return true:au公衆無線LANの場合.<br>
   * false:au公衆無線LANでない、またはnullの場合.
   */
  private boolean isPublicWifi(WifiConfiguration conf) {
    if (conf != null) {
      // アプリ対象のSSIDか
      BSSIDInfo info = new BSSIDInfo(convertSSID(conf.SSID),conf.BSSID, conf.allowedAuthAlgorithms, conf.allowedKeyManagement);
      if (info.isPublicWifi()) {
        // 対象のSSIDを足切り
        return true;
      }
    }
    return false;
  }

  /**
   * au公衆無線LAN以外の登録済みAPを接続可能に変更する.
   */
  public void doAllWifiApEnableNetwork() {

    // Requires exactly WIFI_STATE_ENABLED; while Wi-Fi is enabling or disabling, no network is
    // enabled.
    int wifiSt = mWifiMgr.getWifiState();

    //貯めたSSIDをすべて対象にenableNetwork
    if (wifiSt == WifiManager.WIFI_STATE_ENABLED) {
      List configList = mWifiMgr.getConfiguredNetworks();
      // 登録しているAP数分ループ
      if (configList != null) {
        int count = configList.size();
        Util.appendOutputLine("[OmakaseWifi] all configured SSID enableNetwork");
        for(int i = 0; i < count; i++) {
          WifiConfiguration config = (WifiConfiguration) configList.get(i);

          // 登録APが存在しない場合があるため、ヌルチェック
          if (config != null && config.SSID != null) {
            // ダブルクォーテーションが入っているかチェック
            String confSSID = convertSSID(config.SSID);

            // The unquoted SSID is used only for the public check; the configuration object itself
            // is not changed.
            BSSIDInfo info = new BSSIDInfo(confSSID,
                                config.BSSID, config.allowedAuthAlgorithms, config.allowedKeyManagement);

            if (!info.isPublicWifi()) {
              Util.appendOutputLine("[OmakaseWifi] enableNetwork SSID:"+config.SSID);
              // Passing false as the second argument leaves other networks enabled, so every
              // non-public network becomes eligible together.
              mWifiMgr.enableNetwork(config.networkId, false);
            }
          }
        }
      }
    }
  }

  /**
   * Wi-Fi APに接続しないようにするメソッド
   * 登録されている全てのネットワークに対して
   * 接続しないメソッドを実行する.
   */
  public void doWifiApDisbleNetwork() {
    OmakaseDebugLog.methodHeaderLog("OmakaseWiFiInfoManager#doWifiApDisbleNetwork()");

    // Uses isWifiEnabled, not the exact state check used by doAllWifiApEnableNetwork.
    boolean isEnabled = isWifiEnabled();

    if (isEnabled) {
      List configList = mWifiMgr.getConfiguredNetworks();

      OmakaseDebugLog.wifiInfoLog(configList);

      // 登録しているAP数分ループ
      if (configList != null) {
        int count = configList.size();
        Util.appendOutputLine("[OmakaseWifi] all configured SSID disableNetwork");
        for(int i = 0; i < count; i++) {
          WifiConfiguration config = (WifiConfiguration) configList.get(i);

          if (config != null) {
            //au公衆無線LANは対象外とする。接続OFF時はau公衆無線LANにしない仕様
            if (!isPublicWifi(config)) {
              Util.appendOutputLine("[OmakaseWifi] disableNetwork SSID:"+config.SSID);
              mWifiMgr.disableNetwork(config.networkId);
            }
          }
        }
      }
    }

    OmakaseDebugLog.methodFooterLog("OmakaseWiFiInfoManager#doWifiApDisbleNetwork()");
  }

  /**
   * Wi-Fi APに自動接続するメソッドを実行する.
   * 
   * @param cell セルID,LAC取得クラス.
   */
	public void doWifiApEnableNetwork(OmakaseCellInfo cell) {
		OmakaseDebugLog.methodHeaderLog("OmakaseWiFiInfoManager#doWifiApEnableNetwork()");
		OmakaseDebugLog.cellInfoDebugPrint("OmakaseWiFiInfoManager#doWifiApEnableNetwork()", cell);

		// Wi-FiのON状態かチェック
		if (canDoWifiApEnable(cell)) {
			// Wi-Fiスキャンした結果を取得
			List scanResultList = mWifiMgr.getScanResults();
			OmakaseDebugLog.scanLog(scanResultList);

			// 正常にリストが取得できているか判定
			if (scanResultList != null) {
				// Wi-Fiに登録されているAPの情報を取得
				List configList = mWifiMgr.getConfiguredNetworks();
				OmakaseDebugLog.wifiInfoLog(configList);
				// 正常にリストが取得できているか判定
				if (configList != null) {
					// 登録されたAPの中から管理対象のAPリストを取得
					ArrayList apList = getManagementApList(configList);

					// 接続するAPのリスト
					// 1件でも接続出来るAPが存在した場合それはリストに格納されるもの
					ArrayList enableApList = getEnableApIndex(scanResultList, apList);

					// Holds apList indices; a negative value is the NOT_FOUND_THRESHOLD marker,
					// which getEnableApIndex only returns as the sole element.
					int listSize = enableApList.size();

					// スキャンしたAPリスト分ループ
					for (int i = 0; i < listSize; i++) {
						int index = ((Integer)enableApList.get(i)).intValue();
						// Example: with entries 0 and 2, apList entries 0 and 2 are enabled; with
						// -2, every non-public network is enabled, Wi-Fi is switched off and the
						// loop ends.
						if (index >= 0) {
							// 当てはまるインデックスを持つWifiConfigurationを取得
							WifiConfiguration wc = (WifiConfiguration) apList.get(index);
              
							if (wc != null) {
								// 接続可能なAPの場合だけenableNetworkを行う
								Util.appendOutputLine("[OmakaseWifi] enableNetwork SSID:"+wc.SSID);
								// true指定は出来ない
								mWifiMgr.enableNetwork(wc.networkId, false);
							}
						} else if (index == NOT_FOUND_THRESHOLD) {
							// 一致するAPが電波強度の閾値を超えなかった場合
							// 登録済みのAPを全て接続可能にする
							doAllWifiApEnableNetwork();

							// なぜかNetworkIDとSSID等の情報が同一のAPの接続を延々と繰り返す機種がある
							// 最初から認証エラーの場合もあるので、Wi-Fi OFFにして接続解除
                  setWifiEnabled(false);
							// ループ処理を抜け出す
							break;
						}
					}
				}
			}
		}

		OmakaseDebugLog.methodFooterLog("OmakaseWiFiInfoManager#doWifiApEnableNetwork()");
	}

  /**
   * Wi-Fiに登録されているAPリストから取得対象のAPが存在するかチェックし、
   * 存在した場合にその情報を返す.
   * 
   * @param bssid BSSID.
   * @param ssid SSID.
   * @return 情報が存在した場合は情報が格納されたWifiConfiguration.<br>
   * 存在しなかった場合はヌル.
   */
  public WifiConfiguration getConfiguredInfo(String bssid, String ssid) {
    OmakaseDebugLog.methodHeaderLog("OmakaseWiFiInfoManager#getConfiguredInfo()", bssid, ssid);

    // Wi-Fiに登録されているAPの情報を取得
    List configList = mWifiMgr.getConfiguredNetworks();
    OmakaseDebugLog.wifiInfoLog(configList);

    // Stays null when the configured list is unavailable or no entry matches both identifiers; the
    // lookup takes ssid first and bssid second, the reverse of this method's parameters.
    WifiConfiguration conf = null;
    // 登録されているAPが1つ以上あれば
    if (configList != null) {
      // ダブルクォーテーションを除去
      ssid = convertSSID(ssid);

      // ループ処理を行い、取得対象になっているAPリストを取得.
      conf = FindInfoFromConfiguredData(ssid, bssid, configList);
    }

    OmakaseDebugLog.methodFooterLog("OmakaseWiFiInfoManager#getConfiguredInfo()");

    return conf;
  }

  /**
   * 設定されているWi-Fi接続情報を取得する.
   * 
   * @return 現在のWi-Fi接続情報.
   */
  public WifiInfo getConnectionInfo() {
    return mWifiMgr.getConnectionInfo();
  }

  /**
   * Wi-FiP2P の状態を取得する.
   * @return Wi-FiP2P の状態.<br>
   * WIFI_P2P_STATE_ENABLE 有効.<br>
   * WIFI_P2P_STATE_DISABLE 無効.<br>
   * WIFI_P2P_STATE_UNKNOWN 不明.<br>
   */
  public int getP2pState() {
    // Returns the static value shared by every instance; it changes only through setP2pState or
    // the reset during construction.
    return mP2pState;
  }

  /**
   * Wi-FiAP の状態を取得する.
   * @return Wi-FiAP の状態.<br>
   * WIFI_AP_STATE_DISABLED 無効.<br>
   * WIFI_AP_STATE_ENABLED 有効.<br>
   * WIFI_AP_STATE_ENABING 有効中.<br>
   * WIFI_AP_STATE_DISABING 無効中.<br>
   * WIFI_AP_STATE_FAILED 失敗.<br>
   */
  public int getWifiApState() {
    int state = OmakaseParams.WIFI_AP_STATE_FAILED;

    try {
      Class mWmClass = mWifiMgr.getClass();
 
      //WifiManager.getWifiApState()をリフレクションで取得
      Method mGetWifiApState = mWmClass.getMethod("getWifiApState");

      if (mGetWifiApState != null) {
        Object retObj = mGetWifiApState.invoke(mWifiMgr);
        // invoke boxes the result, which is turned back into an int through its string form; any
        // failure, including a missing method, yields WIFI_AP_STATE_DISABLED.
        state = Integer.parseInt(retObj.toString());

      } else {
        state = OmakaseParams.WIFI_AP_STATE_DISABLED;
      }
    } catch (Exception e) {
      state = OmakaseParams.WIFI_AP_STATE_DISABLED;
    }
    return state;
  }

  /**
   * Wi-Fiの状態を取得する.
   * 
   * WifiManager#getWifiState() から直接取得
   * 
   * @return Wi-Fiの状態.<br>
   * WIFI_STATE_DISABLED 無効.<br>
   * WIFI_STATE_DISABLING 無効中 .<br>
   * WIFI_STATE_ENABLED 有効.<br>
   * WIFI_STATE_ENABLING 有効中.<br>
   * WIFI_STATE_UNKNOWN 不明.<br>
   */
  public int getWifiState() {
    return mWifiMgr.getWifiState();
  }

  /**
   * Wi-Fiが有効かを確認する.
   * 
   * @return true:Wi-Fiが有効な場合.<br>
   * false:Wi-Fiが無効な場合.
   */
  public boolean isWifiEnabled() {
    return mWifiMgr.isWifiEnabled();
  }

  /**
   * Wi-FiP2Pの状態を設定する.
   * 
   * @param state P2pの状態.
   */
  public void setP2pState(int state) {
    // Since the field is static, the new state is seen by every instance.
    mP2pState = state;
  }

  /**
   * Wi-Fiの有効/無効を設定する.
   *
   * @param status true:有効にする, false:無効にする.
   */
  public void setWifiEnabled(boolean status) {
    OmakaseDebugLog.debugLog("---> Call setWifiEnabled("+Boolean.toString(status)+")");
    // doWifiApEnableNetwork calls this with false when every matching access point is too weak.
    mWifiMgr.setWifiEnabled(status);
  }
}
