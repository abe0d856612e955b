/*
 * Routes Android log output under one tag, gated by the bit mask in LOG_TYPE. Each level method
 * (debug, info, error, warning, verbose) checks its own bit before calling android.util.Log. The
 * dump helpers for cell identities, OmakaseCellInfo records, BSSIDStore tables, scan results and
 * configured networks first check the debug bit, so they build no strings when it is off. They
 * then emit through debugLog. Method header and footer helpers go through verboseLog, so under the
 * release mask only error and warning output appears. Cell identity fields are read with
 * OmakaseCellInfo.cellInfoMethodInt.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class OmakaseDebugLog {

	/**
	 * Each level is a distinct bit, so masks combine with | and a level is enabled when (LOG_TYPE
	 * & bit) == bit; zero enables nothing.
	 */
	private static final int LOG_TYPE_NONE = 0x00;
	private static final int LOG_TYPE_DEBUG = 0x01;
	private static final int LOG_TYPE_INFO = 0x02;
	private static final int LOG_TYPE_ERROR = 0x04;
	private static final int LOG_TYPE_WARN = 0x08;
	private static final int LOG_TYPE_VERBOSE = 0x10;

	// 上位は以下のように指定する
	private static final int LOG_TYPE_ALL = (LOG_TYPE_VERBOSE | LOG_TYPE_DEBUG
			| LOG_TYPE_INFO | LOG_TYPE_ERROR | LOG_TYPE_WARN);
	/**
	 * ERROR|WARN gives 0x0C, which LOG_TYPE starts with, so debug, info and verbose output are
	 * suppressed.
	 */
	private static final int LOG_TYPE_RELEASE = (LOG_TYPE_ERROR | LOG_TYPE_WARN);

	/*
	 * リリース時は LOG_TYPE_RELEASE にすること
	 */
	private static int LOG_TYPE = LOG_TYPE_RELEASE;	// ログ出力タイプ

	/**
	 * Tag passed to every android.util.Log call made here.
	 */
	private final static String TAG = "OmakaseWiFi";

	/**
	 * cellInfoCdmaログを出力する
	 * 
	 * @param cellInfo
	 *            CellIdentityCdmaオブジェクト
	 * @return void
	 * 
	 *         memo: cdmaのログ出力のみ・・・・・
	 */
	static void cellInfoCdmaLog(Object cellInfo) {

		if ((LOG_TYPE & LOG_TYPE_DEBUG) == LOG_TYPE_DEBUG) {

			// CellIdentityCdmaをもらうので指定クラス専用
			try {
				Class clazz = cellInfo.getClass();
				// 以下のメソッドを使用して基地局情報を取得する
				int bas = OmakaseCellInfo.cellInfoMethodInt(cellInfo, clazz,
						"getBasestationId");
				int net = OmakaseCellInfo.cellInfoMethodInt(cellInfo, clazz,
						"getNetworkId");
				int sys = OmakaseCellInfo.cellInfoMethodInt(cellInfo, clazz,
						"getSystemId");
				int lat = OmakaseCellInfo.cellInfoMethodInt(cellInfo, clazz,
						"getLatitude");
				int lon = OmakaseCellInfo.cellInfoMethodInt(cellInfo, clazz,
						"getLongitude");

				debugLog("************** CellinfoCdma *******************");
				debugLog("BSID ["
						+ Integer.toString(bas)
						+ " ]");
				debugLog("NEID ["
						+ Integer.toString(net)
						+ " ]");
				debugLog("SYSID["
						+ Integer.toString(sys)
						+ " ]");
				debugLog("LAT  ["
						+ Integer.toString(lat)
						+ " ]");
				debugLog("LON  ["
						+ Integer.toString(lon)
						+ " ]");
				debugLog("**********************************************");
			} catch (Exception e) {
				debugLog("************** CellinfoCdma *******************");
				e.printStackTrace();
				debugLog("**********************************************");
			}
		}
	}

	/**
	 * 基地局情報ログを出力する
	 * 
	 * @param area
	 *            出力エリア
	 * @param cellInfo
	 *            OmakaseCellInfoオブジェクト
	 * @return void
	 */
	static void cellInfoDebugPrint(String area, OmakaseCellInfo cellInfo) {

		if ((LOG_TYPE & LOG_TYPE_DEBUG) == LOG_TYPE_DEBUG) {
			// A null record is reported by name instead of throwing.
			if (cellInfo != null) {
				debugLog(area + " : bsid[" + Integer.toString(cellInfo.bsid)
						+ "], netid[" + Integer.toString(cellInfo.netid)
						+ "], lat[" + Integer.toString(cellInfo.lat)
						+ "], lon[" + Integer.toString(cellInfo.lon)
						+ "], time[" + Long.toString(cellInfo.time) + "]");
			} else {
				debugLog(area + " : OmakaseCellInfo is null!");
			}
		}
	}

	static void cellInfoLog(Object cellInfo) {

		if ((LOG_TYPE & LOG_TYPE_DEBUG) == LOG_TYPE_DEBUG) {

			if (cellInfo != null) {

				// Only LTE identities are printed; CDMA identities and any other class produce no
				// output, so CDMA logging needs a direct call to cellInfoCdmaLog.
				String clsName = cellInfo.getClass().getName();
				if (clsName.equals("android.telephony.CellIdentityLte")) { // (for LTE)
					cellInfoLteLog(cellInfo);
				} else if (clsName.equals("android.telephony.CellIdentityCdma")) { // (for 3G)
					// cdmaは出力しない
				}
			}
		}

	}

	/**
	 * cellInfoLteログを出力する
	 * 
	 * @param cellInfo
	 *            CellIdentityLteオブジェクト
	 * @return void
	 * 
	 */
	static void cellInfoLteLog(Object cellInfo) {

		if ((LOG_TYPE & LOG_TYPE_DEBUG) == LOG_TYPE_DEBUG) {
			// CellIdentityLteをもらうので指定クラス専用
			try {
				Class clazz = cellInfo.getClass();
				// 以下のメソッドを使用して基地局情報を取得する
				int cid = OmakaseCellInfo.cellInfoMethodInt(cellInfo, clazz,
						"getCi");
				int mcc = OmakaseCellInfo.cellInfoMethodInt(cellInfo, clazz,
						"getMcc");
				int mnc = OmakaseCellInfo.cellInfoMethodInt(cellInfo, clazz,
						"getMnc");
				int pci = OmakaseCellInfo.cellInfoMethodInt(cellInfo, clazz,
						"getPci");
				int tac = OmakaseCellInfo.cellInfoMethodInt(cellInfo, clazz,
						"getTac");

				debugLog("************** CellinfoLte *******************");
				debugLog("CID["
						+ Integer.toString(cid)
						+ " ]");
				debugLog("MCC["
						+ Integer.toString(mcc)
						+ " ]");
				debugLog("MNC["
						+ Integer.toString(mnc)
						+ " ]");
				debugLog("PCI["
						+ Integer.toString(pci)
						+ " ]");
				debugLog("TAC["
						+ Integer.toString(tac)
						+ " ]");
				debugLog("**********************************************");
			} catch (Exception e) {
				debugLog("************** CellinfoLte *******************");
				e.printStackTrace();
				debugLog("**********************************************");
			}
		}
	}

	/**
	 * ログを出力する
	 * 
	 * @param area
	 *            ログテキスト
	 * @return void
	 */
	static void debugLog(String area) {

		// Every debug helper funnels here; their outer checks of the same bit only avoid building
		// strings that would be dropped.
		if ((LOG_TYPE & LOG_TYPE_DEBUG) == LOG_TYPE_DEBUG) {
			Log.d(TAG, area);
		}
	}

	/**
	 * テスト用BSSIDテーブルダンプ
	 * 
	 * @return void
	 */
	static void dumpBSSIDTable() {

		if ((LOG_TYPE & LOG_TYPE_DEBUG) == LOG_TYPE_DEBUG) {
			// Builds a single string with one line per BSSIDInfo, its cell bsids joined with a
			// trailing comma (e.g. "cell ID:12,34,"), and logs it in one Log.d call.
			StringBuffer strArea = new StringBuffer();
			ArrayList<BSSIDInfo> list = BSSIDStore.getSortedBssidList();

			for (BSSIDInfo bsi : list) {
				strArea.append("ssid:" + bsi.getSSID() + " " + "bssid:"
						+ bsi.getBSSID() + " --- ");
				strArea.append("cell ID:");
				Vector<OmakaseCellInfo> cellIDList = bsi.getCellVector();
				for (OmakaseCellInfo cellID : cellIDList) {
					strArea.append(Integer.toString(cellID.bsid) + ",");
				}
				strArea.append("\n");
			}
			debugLog("************** Bssid Table *******************");
			debugLog(strArea.toString());
			debugLog("**********************************************");
		}
	}

	/**
	 * テスト用CellIDテーブルダンプ
	 * 
	 * @return void
	 */
	static void dumpCellTable() {

		if ((LOG_TYPE & LOG_TYPE_DEBUG) == LOG_TYPE_DEBUG) {
			// One line per CellBSSIDInfo: the cell's bsid followed by {ssid,bssid} pairs for each
			// attached BSSIDInfo.
			StringBuffer strArea = new StringBuffer();
			ArrayList<CellBSSIDInfo> list = BSSIDStore.getSortedCellList();
			for (CellBSSIDInfo cbi : list) {
				strArea.append("bsid:" + cbi.getOmakaseCellInfo().bsid
						+ " --- ");
				strArea.append("BSSID Info:");
				Vector<BSSIDInfo> bssidVec = cbi.bssidVector();
				for (BSSIDInfo bssidInfo : bssidVec) {
					strArea.append("{" + bssidInfo.getSSID() + ","
							+ bssidInfo.getBSSID() + "}");
				}
				strArea.append("\n");
			}
			debugLog("************** Cell Table ********************");
			debugLog(strArea.toString());
			debugLog("**********************************************");
		}
	}

	/**
	 * エラーログを出力する
	 * 
	 * @param text
	 *            ログテキスト
	 * @return void
	 */
	static void errorLog(String text) {

		if ((LOG_TYPE & LOG_TYPE_ERROR) == LOG_TYPE_ERROR) {
			Log.e(TAG, text);
		}
	}

	/**
	 * 情報ログを出力する
	 * 
	 * @param text
	 *            ログテキスト
	 * @return void
	 */
	static void infoLog(String text) {

		if ((LOG_TYPE & LOG_TYPE_INFO) == LOG_TYPE_INFO) {
			Log.i(TAG, text);
		}
	}

	/**
	 * End of methodログを出力する
	 * 
	 * @param area
	 *            出力エリア
	 * @return void
	 */
	static void methodFooterLog(String area) {

		// Emitted only when the verbose bit is set.
		verboseLog(area + " --end");
	}

	/**
	 * End of methodログを出力する
	 * 
	 * @param area
	 *            出力エリア
	 * @param text
	 *            ログテキスト
	 * @return void
	 */
	static void methodFooterLog(String area, String text) {

		// Appends the caller's return value as text, e.g. "X --end **return:true".
		verboseLog(area + " --end" + " **return:" + text);
	}

	/**
	 * Start of methodログを出力する
	 * 
	 * @param message
	 *            出力エリア
	 * @return void
	 */
	static void methodHeaderLog(String message) {

		verboseLog(message + " --start");
	}

	/**
	 * Start of methodログを出力する
	 * 
	 * @param area
	 *            出力エリア
	 * @param args
	 *            ログテキスト
	 * @return void
	 */
	static void methodHeaderLog(String area, String... args) {

		// For args "a","b" the message is "**arg0:a, arg1:b, " with a trailing separator; no args
		// give just "**". A call with a single String resolves to the non-varargs overload
		// instead.
		String message = "**";
		for (int i = 0; i < args.length; i++) {
			message = message + "arg" + i + ":" + args[i] + ", ";
		}

		verboseLog(area + " --start " + message);
	}

	/**
	 * Scan results ログを出力する
	 * 
	 * @param lista
	 *            スキャン結果
	 * @return void
	 */
	static void scanLog(List<ScanResult> lista) {

		if ((LOG_TYPE & LOG_TYPE_DEBUG) == LOG_TYPE_DEBUG) {

			// A null list logs nothing, and null entries are skipped; each result prints five
			// lines and a separator.
			if (lista != null) {
				int i = 0;
				int len = lista.size();
				debugLog("************** Scan Results *******************");
				while (i < len) {
					ScanResult result = lista.get(i);
					if (result != null) {
						debugLog("SSID ["
								+ result.SSID
								+ " ]");
						debugLog("BSSID["
								+ result.BSSID
								+ " ]");
						debugLog("SECUR["
								+ result.capabilities
								+ " ]");
						debugLog("RSSI ["
								+ Integer.toString(result.level)
								+ " ]");
						debugLog("Hz   ["
								+ Integer.toString(result.frequency)
								+ " ]");
						debugLog("*****************************************");
					}
					i++;
				}
			}
		}
	}

	/**
	 * Verboseログを出力する
	 * 
	 * @param text
	 *            ログテキスト
	 * @return void
	 */
	static void verboseLog(String text) {

		// Not in the release mask, so methodHeaderLog and methodFooterLog are silent in release.
		if ((LOG_TYPE & LOG_TYPE_VERBOSE) == LOG_TYPE_VERBOSE) {
			Log.v(TAG, text);
		}
	}

	/**
	 * 警告ログを出力する
	 * 
	 * @param text
	 *            ログテキスト
	 * @return void
	 */
	static void warningLog(String text) {

		// Part of the release mask, so warnings are always emitted under LOG_TYPE_RELEASE.
		if ((LOG_TYPE & LOG_TYPE_WARN) == LOG_TYPE_WARN) {
			Log.w(TAG, text);
		}
	}

	/**
	 * 設定済みネットワーク(WifiConfiguration) ログを出力する
	 * 
	 * @param lista
	 *            設定済みネットワーク一覧
	 * @return void
	 */
	static void wifiInfoLog(List<WifiConfiguration> lista) {

		if (((LOG_TYPE & LOG_TYPE_DEBUG) == LOG_TYPE_DEBUG)) {
			// A null list logs nothing and null entries are skipped. Each label is printed with
			// the BitSet bit at the fixed index shown beside it, and BitSet.get returns false for
			// unset bits.
			if (lista != null) {
				int i = 0;
				int len = lista.size();
				debugLog("****** Configured Networks (WifiConfiguration) ******");
				while (i < len) {
					WifiConfiguration info = lista.get(i);
					if (info != null) {
						debugLog("SSID [ " + info.SSID + " ]");
						debugLog("BSSID[ " + info.BSSID + " ]");
						debugLog("AuthAlgorithm");
						debugLog("    OPEN  [ "
								+ Boolean.toString(info.allowedAuthAlgorithms
										.get(0)) + " ]");
						debugLog("    SHARED[ "
								+ Boolean.toString(info.allowedAuthAlgorithms
										.get(1)) + " ]");
						debugLog("    LEAP  [ "
								+ Boolean.toString(info.allowedAuthAlgorithms
										.get(2)) + " ]");
						debugLog("KeyMgmt");
						debugLog("    IEEE8021X[ "
								+ Boolean.toString(info.allowedKeyManagement
										.get(3)) + " ]");
						debugLog("    WPA_EAP  [ "
								+ Boolean.toString(info.allowedKeyManagement
										.get(2)) + " ]");
						debugLog("    WPA_PSK  [ "
								+ Boolean.toString(info.allowedKeyManagement
										.get(1)) + " ]");
						debugLog("    NONE     [ "
								+ Boolean.toString(info.allowedKeyManagement
										.get(0)) + " ]");
						debugLog("NETID[ " + Integer.toString(info.networkId)
								+ " ]");
						debugLog("*****************************************");
					}
					i++;
				}
			}
		}
	}
}
