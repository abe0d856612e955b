/*
 * Keeps three persisted tables in static fields and answers questions about a cell from them:
 * saved Wi-Fi BSSIDs keyed by BSSID, cells keyed by OmakaseCellInfo.getKey() with the BSSIDs seen
 * there, and blacklisted cells with a seven-day life. init() must run first, because every other
 * method dereferences the tables it creates. saveBSSIDInfo() records a BSSID and then calls
 * saveOmakaseCellInfo() to link it to the cell, and removeBSSIDInfo() undoes both sides. Each
 * change rewrites the matching .obj file under Util.getAppPath(), and each table is held to 20
 * entries by evicting one before a new insert.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import java.io.File;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * BSSIDと基地局情報の記録や判定のメソッドを提供する。
 */
public class BSSIDStore {
	/**
	 * Maps a BSSID string to its BSSIDInfo; saveBSSIDInfo adds only non-public entries and keeps
	 * the count at 20 or below.
	 */
	private static Hashtable bssidTable;
	/**
	 * Maps a cell key to the CellBSSIDInfo listing the BSSIDs seen in that cell; entries added at
	 * run time reference the same BSSIDInfo objects held in bssidTable.
	 */
	private static Hashtable cellTable;
	/**
	 * Maps a cell key to the OmakaseCellInfo passed to addBlackCell; that object's getTime()
	 * starts the seven-day expiry checked in isBlackCell.
	 */
	private static Hashtable blackCellTable;

	/**
	 * 起動時に呼び出される初期化メソッド
	 */
	static void init() {
		String path = Util.getAppPath();
		Object bssidObj = null;
		// A missing or unreadable file leaves the object null, so the matching table simply starts
		// empty.
		try {
			bssidObj = Util.readObject(path + "bssid.obj");
		} catch (Exception e) {
		}
		Object cellObj = null;
		try {
			cellObj = Util.readObject(path + "cell.obj");
		} catch (Exception e) {
		}

		Object blackCellObj = null;
		try {
			blackCellObj = Util.readObject(path + "black_cell.obj");
		} catch (Exception e) {
		}

		// The tables are always rebuilt as new empty Hashtables, so calling init again discards
		// in-memory changes that were never written.
		bssidTable = new Hashtable();
		cellTable = new Hashtable();
		blackCellTable = new Hashtable();

		if (bssidObj != null && bssidObj instanceof Hashtable) {
			Hashtable ht = (Hashtable) bssidObj;
			int size = ht.size();
			Enumeration enum1 = ht.keys();
			Enumeration enum2 = ht.elements();

			// Pairs the i-th key with the i-th element, which relies on keys() and elements() of
			// the same unchanged Hashtable walking entries in the same order; entries of any other
			// type are dropped.
			for (int i = 0; i < size; i++) {
				Object key = enum1.nextElement();
				Object item = enum2.nextElement();
				if (key instanceof String && item instanceof BSSIDInfo) {
					bssidTable.put(key, item);
				}
			}
		}

		if (cellObj != null && cellObj instanceof Hashtable) {
			Hashtable ht = (Hashtable) cellObj;
			int size = ht.size();
			Enumeration enum1 = ht.keys();
			Enumeration enum2 = ht.elements();

			for (int i = 0; i < size; i++) {
				Object key = enum1.nextElement();
				Object item = enum2.nextElement();
				if (key instanceof String && item instanceof CellBSSIDInfo) {
					cellTable.put(key, item);
				}
			}
		}

		if (blackCellObj != null && blackCellObj instanceof Hashtable) {
			Hashtable ht = (Hashtable) blackCellObj;
			int size = ht.size();
			Enumeration enum1 = ht.keys();
			Enumeration enum2 = ht.elements();

			for (int i = 0; i < size; i++) {
				Object key = enum1.nextElement();
				Object item = enum2.nextElement();
				if (key instanceof String && item instanceof OmakaseCellInfo) {
					blackCellTable.put(key, item);
				}
			}
		}
	}

	/**
	 * The BSID carries the cell number in its low three bits: btsid 5 shifted left by 3 gives 40.
	 */
	static int conv1xBTSIDtoBSIDwithoutCell(int btsid) {
		return (btsid << 3);
	}

	/**
	 * Clears the low three cell bits, so 42 (binary 101010) becomes 40.
	 */
	static int getBSIDwithoutCell(int bsid) {
		return ((bsid) & ~7);
	}

	/**
	 * Puts the cell number into the freed low bits, so btsid 5 with cell 2 gives 42; only cells 0
	 * to 7 fit without reaching the btsid bits.
	 */
	static int conv1xBTSIDtoBSID(int btsid, int cell) {
		return (conv1xBTSIDtoBSIDwithoutCell(btsid) + cell);
	}

	/**
	 * Inverse of conv1xBTSIDtoBSID: 42 loses its cell bits to become 40, and the unsigned shift
	 * then gives 5.
	 */
	static int convBSIDto1xBTSID(int bsid) {
		return ((getBSIDwithoutCell(bsid) >>> 3));
	}


	/**
	 * 指定基地局に有効なBSSIDが登録済みかどうかチェック
	 *
	 */
	static boolean isEnableArea(OmakaseCellInfo cellInfo) {
		boolean ret = false;
		OmakaseDebugLog.methodHeaderLog("BSSIDStore#isEnableArea()");

		// True only when the cell is known and at least one of its BSSIDs reports isEnable(); an
		// unknown cell, or one whose BSSIDs are all disabled, gives false.
		if (cellTable.containsKey(cellInfo.getKey())) {
			CellBSSIDInfo tmpCellBssidInfo = (CellBSSIDInfo) cellTable
					.get(cellInfo.getKey());
			Iterator itr = tmpCellBssidInfo.bssidVector().iterator();

			while (itr.hasNext()) {
				BSSIDInfo bssidInfo = (BSSIDInfo) itr.next();

				if (bssidInfo.isEnable()) {
					ret = true;
					break;
				}
			}
		}
		OmakaseDebugLog.methodFooterLog("BSSIDStore#isEnableArea()", Boolean
				.toString(ret));
		return ret;
	}

	/**
	 * 指定基地局に自宅WiFiが含まれているかどうかチェック
	 *
	 */
	static boolean isHomeWifiArea(OmakaseCellInfo cellInfo) {
		boolean ret = false;
		OmakaseDebugLog.methodHeaderLog("BSSIDStore#isHomeWifiArea()");

		CellBSSIDInfo tmpCellBssidInfo = (CellBSSIDInfo) cellTable.get(cellInfo
				.getKey());
		if (tmpCellBssidInfo != null) {
			// The flag is set by CellBSSIDInfo.add whenever a non-public BSSID was added to this
			// cell.
			ret = tmpCellBssidInfo.isIncludeHomeWifi();
		} else {
			OmakaseDebugLog.debugLog("OmakaseCellInfo is not include cellTable");
		}

		OmakaseDebugLog.methodFooterLog("BSSIDStore#isHomeWifiArea()",
				Boolean.toString(ret));
		return ret;
	}

	/**
	 * 接続エリアがWiFi可能場所かチェック
	 *
	 */
	static boolean isWiFiArea(OmakaseCellInfo cellInfo) {
		boolean ret = false;
		OmakaseDebugLog.methodHeaderLog("BSSIDStore#isWiFiArea()");

		// Presence in cellTable alone decides the result; the BSSIDs listed for the cell are not
		// inspected.
		CellBSSIDInfo tmpCellBssidInfo = (CellBSSIDInfo) cellTable.get(cellInfo
				.getKey());
		if (tmpCellBssidInfo == null) {
			OmakaseDebugLog.methodFooterLog("BSSIDStore#isWiFiArea()", "true");
			ret = false;
		} else {
			OmakaseDebugLog.methodFooterLog("BSSIDStore#isWiFiArea()", "false");
			ret = true;
		}
		return ret;
	}

	/**
	 * BSSID情報を保存する
	 *
	 */
	static void saveBSSIDInfo(String ssid, String bssid, OmakaseCellInfo cellInfo, BitSet bits, BitSet otherBits) {
		boolean isSave = false;
		OmakaseDebugLog.methodHeaderLog("BSSIDStore#saveBSSIDInfo()");

		// Only a BSSID already in the table or a new non-public one changes anything; bits and
		// otherBits are used only when a new BSSIDInfo is built.
		BSSIDInfo bssidInfo = (BSSIDInfo) bssidTable.get(bssid);
		if (bssidInfo != null) {
			// 基地局情報が含まれていない場合のみ保存する
			if (!bssidInfo.isInclude(cellInfo)) {
				// 旧bssidがあり、基地局情報を追加
				OmakaseDebugLog.debugLog("bssidInfo is not null");
				bssidInfo.add(cellInfo);
				isSave = true;
				Util.appendOutputLine("add bssid cell");
			}
		} else {
			OmakaseDebugLog.debugLog("bssidInfo is null");
			// 旧bssidがないのでエントリーを作成
			bssidInfo = new BSSIDInfo(ssid, bssid, bits, otherBits);
			// A new public BSSID is never put into bssidTable, so the later saveOmakaseCellInfo
			// call finds nothing for it and does nothing.
			if (!bssidInfo.isPublicWifi()) {
				// 保存するWiFiが公衆でない場合
				bssidInfo.add(cellInfo);

				// テーブルにいっぱいだった場合は古い物を削除
				if (bssidTable.size() >= 20) {
					// Evicts the entry with the smallest getTime() before inserting, so the table
					// holds at most 20; if sorting or lookup throws, the first element Hashtable
					// enumerates is removed instead.
					ArrayList list = getSortedBssidList();
					try {
						BSSIDInfo bi = (BSSIDInfo) list.get(0);
						bssidTable.remove(bi.getBSSID());
					} catch (Exception e) {
						Enumeration enum1 = bssidTable.elements();
						BSSIDInfo bi = (BSSIDInfo) enum1.nextElement();
						bssidTable.remove(bi.getBSSID());
					}
				}

				bssidTable.put(bssid, bssidInfo);
				Util.appendOutputLine("add bssid table");
				isSave = true;
			}
		}

		// ファイルに保存
		if (isSave) {
			OmakaseDebugLog.debugLog("Save bssidTable");
			Util.writeObject(Util.getAppPath() + "bssid.obj", bssidTable);
		}

		// Runs even when nothing was saved here, so a known BSSID seen in a new cell is also
		// linked on the cell side.
		saveOmakaseCellInfo(bssid, cellInfo);

		OmakaseDebugLog.methodFooterLog("BSSIDStore#saveBSSIDInfo()");
	}

	/**
	 * 基地局情報を保存する
	 *
	 */
	static void saveOmakaseCellInfo(String bssid, OmakaseCellInfo cellInfo) {
		boolean isSave = false;
		OmakaseDebugLog.methodHeaderLog("BSSIDStore#saveOmakaseCellInfo()");

		// Requires the BSSID to be in bssidTable already, which saveBSSIDInfo arranges before
		// calling here.
		BSSIDInfo tmpBssidInfo = (BSSIDInfo) bssidTable.get(bssid);
		if (tmpBssidInfo != null) {
			if (!tmpBssidInfo.isPublicWifi()) {
				CellBSSIDInfo tmpCellBssidInfo = (CellBSSIDInfo) cellTable
						.get(cellInfo.getKey());
				if (tmpCellBssidInfo == null) {
					tmpCellBssidInfo = new CellBSSIDInfo(cellInfo);
					tmpCellBssidInfo.add(tmpBssidInfo);

					// テーブルにいっぱいだった場合は古い物を削除
					if (cellTable.size() >= 20) {
						// Same eviction as for bssidTable, ordered by each cell's
						// OmakaseCellInfo.getTime().
						ArrayList list = getSortedCellList();
						try {
							CellBSSIDInfo ci = (CellBSSIDInfo) list.get(0);
							cellTable.remove(ci.getOmakaseCellInfo().getKey());
						} catch (Exception e) {
							Enumeration enum1 = cellTable.elements();
							CellBSSIDInfo ci = (CellBSSIDInfo) enum1.nextElement();
							cellTable.remove(ci.getOmakaseCellInfo().getKey());
						}
					}

					cellTable.put(cellInfo.getKey(), tmpCellBssidInfo);
					isSave = true;
				} else {
					// isInclude compares with BSSIDInfo.equals, so an equal BSSID is not added
					// twice and no file write happens.
					if (!tmpCellBssidInfo.isInclude(tmpBssidInfo)) {
						tmpCellBssidInfo.add(tmpBssidInfo);
						isSave = true;
					}
				}

				// ファイルに保存
				if (isSave) {
					OmakaseDebugLog.debugLog("Save cellTable");
					Util.writeObject(Util.getAppPath() + "cell.obj", cellTable);
				}
			}
		} else {
			OmakaseDebugLog.debugLog("bssid is not include bssidTable");
		}
		OmakaseDebugLog.methodFooterLog("BSSIDStore#saveOmakaseCellInfo()");
	}

	/**
	 * BSSIDTableからBSSIDをを削除
	 *
	 */
	static boolean removeBSSIDInfo(String bssid, Vector cellVector) {
		boolean ret = false;
		OmakaseDebugLog.methodHeaderLog("BSSIDStore#removeBSSIDInfo()");

		// Returns true only if the BSSID was stored; otherwise neither table nor file is touched.
		if (bssidTable.containsKey(bssid)) {
			bssidTable.remove(bssid);
			Util.writeObject(Util.getAppPath() + "bssid.obj", bssidTable);

			// A cell in cellVector may already have been evicted from cellTable; such a cell is skipped.
			int size = cellVector.size();
			for (int i = 0; i < size; i++) {
				OmakaseCellInfo cellInfo = (OmakaseCellInfo) cellVector.get(i);
				CellBSSIDInfo cellBssidInfo = (CellBSSIDInfo) cellTable
						.get(cellInfo.getKey());
				if (cellBssidInfo == null) {
					continue;
				}
				Vector v = cellBssidInfo.bssidVector();
				Iterator itr = v.iterator();
				while (itr.hasNext()) {
					BSSIDInfo bssidInfo = (BSSIDInfo) itr.next();
					// Matches on the BSSID string, so every entry carrying that BSSID is removed
					// from the cell, not just one object.
					if (bssid.equals(bssidInfo.getBSSID())) {
						itr.remove();
					}
				}

				// A cell left with no BSSIDs is dropped, so isWiFiArea stops reporting it.
				if (v.size() == 0) {
					cellTable.remove(cellInfo.getKey());
				}
			}

			// cell.obj is rewritten even when no cell changed.
			Util.writeObject(Util.getAppPath() + "cell.obj", cellTable);
			ret = true;
		}

		OmakaseDebugLog.methodFooterLog("BSSIDStore#removeBSSIDInfo()");
		return ret;
	}


	/**
	 * BSSIDの有効/無効を変更する。
	 *
	 */
	static void setBSSIDEnable(String bssid, boolean enable, boolean isWriteFile) {
		OmakaseDebugLog.methodHeaderLog("BSSIDStore#setEnable()");
		if (bssidTable.containsKey(bssid)) {
			BSSIDInfo bssidInfo = (BSSIDInfo) bssidTable.get(bssid);
			bssidInfo.setEnable(enable);

			// When false, the change lives only in memory until another method writes bssid.obj,
			// and it is lost if init reloads first.
			if (isWriteFile) {
				Util.writeObject(Util.getAppPath() + "bssid.obj", bssidTable);
			}
		}

		OmakaseDebugLog.methodFooterLog("BSSIDStore#setEnable()");
	}


	/**
	 * ブラックセルかどうかチェック<BR>
	 * 登録から7日を超えたものは削除する
	 */
	static boolean isBlackCell(OmakaseCellInfo cellInfo) {
		boolean ret = false;
		OmakaseDebugLog.methodHeaderLog("BSSIDStore#isBlackCell()");
		OmakaseCellInfo cachedInfo = (OmakaseCellInfo) blackCellTable.get(cellInfo.getKey());
		if (cachedInfo == null) {
			ret = false;
			OmakaseDebugLog.methodFooterLog("BSSIDStore#isBlackCell()", "false");
		} else {
			// 604800000 ms is 7 × 24 × 3600 × 1000, seven days; an expired entry is removed and
			// the file rewritten during this check, so expiry happens only when a cell is checked.
			if (System.currentTimeMillis() - cachedInfo.getTime()
					> 604800000L) {
				blackCellTable.remove(cellInfo.getKey());
				Util.writeObject(Util.getAppPath() + "black_cell.obj", blackCellTable);
				ret = false;
				OmakaseDebugLog.methodFooterLog("BSSIDStore#isHomeWifiArea()", "false");
			} else {
				ret = true;
				OmakaseDebugLog.methodFooterLog("BSSIDStore#isHomeWifiArea()", "true");
			}
		}
		return ret;
	}

	/**
	 * ブラックセルの追加
	 */
	static void addBlackCell(OmakaseCellInfo info) {
		// A cell already listed is left as it is, so adding it again does not restart its seven
		// days.
		if (blackCellTable.get(info.getKey()) != null) return;

		// Eviction takes the first element in Hashtable enumeration order, not the oldest by time.
		if (blackCellTable.size() >= 20) {
			Enumeration enum1 = blackCellTable.elements();
			OmakaseCellInfo cellInfo = (OmakaseCellInfo) enum1.nextElement();
			blackCellTable.remove(cellInfo.getKey());
		}

		blackCellTable.put(info.getKey(), info);
		Util.writeObject(Util.getAppPath() + "black_cell.obj", blackCellTable);
	}

	/**
	 * ブラックセルのリムーブ
	 */
	static void removeBlackCell(OmakaseCellInfo info) {
		blackCellTable.remove(info.getKey());
		Util.writeObject(Util.getAppPath() + "black_cell.obj", blackCellTable);
	}

	/**
	 * bssidTableインスタンスのスナップショットを取得
	 */
	static ArrayList getBssidList() {
		// The list is new but holds the same BSSIDInfo objects, so edits to an element show
		// through while later inserts and removals in the table do not.
		ArrayList result = new ArrayList();
		Enumeration enum1 = bssidTable.elements();
		while (enum1.hasMoreElements()) {
			BSSIDInfo bssidInfo = (BSSIDInfo) enum1.nextElement();
			result.add(bssidInfo);
		}
		return result;
	}

	/**
	 * cellTableインスタンスのスナップショットを取得
	 */
	static ArrayList getCellList() {
		ArrayList result = new ArrayList();
		Enumeration enum1 = cellTable.elements();
		while (enum1.hasMoreElements()) {
			CellBSSIDInfo cellInfo = (CellBSSIDInfo) enum1.nextElement();
			result.add(cellInfo);
		}
		return result;
	}

	/**
	 * bssidTableインスタンスのスナップショットを古い順に取得<BR>
	 * 古いエントリーの削除で利用する。<BR>
	 *
	 */
	static ArrayList getSortedBssidList() {
		ArrayList result = getBssidList();
		// Sorted by ascending getTime(), so index 0 is the oldest, which is the entry the eviction
		// in saveBSSIDInfo removes.
		Collections.sort(result, new BSSIDTimeComparator());
		return result;
	}


	/**
	 * cellTableインスタンスのスナップショットを古い順に取得<BR>
	 * 古いエントリーの削除で利用する。<BR>
	 *
	 */
	static ArrayList getSortedCellList() {
		ArrayList result = getCellList();
		Collections.sort(result, new CellTimeComparator());
		return result;
	}


	/**
	 * 動作ログ取得
	 */
	static String getBssidTableStr() {
		StringBuffer result = new StringBuffer();
		Enumeration enum1 = bssidTable.elements();

		while (enum1.hasMoreElements()) {
			BSSIDInfo bssidInfo = (BSSIDInfo) enum1.nextElement();

			// Each BSSID gives one line: its ssid and bssid, then the bsid of every linked cell,
			// each followed by a comma.
			result.append("ssid:").append(bssidInfo.getSSID());
			result.append(" bssid:").append(bssidInfo.getBSSID());
			result.append(" --- ");

			Vector tmpCellVector = bssidInfo.getCellVector();
			for (int i = 0; i < tmpCellVector.size(); i++) {
				OmakaseCellInfo tmpCellInfo = (OmakaseCellInfo) tmpCellVector.get(i);
				result.append(tmpCellInfo.bsid).append(",");
			}
			result.append("\n");
		}
		return result.toString();
	}

	/**
	 * 動作ログ取得
	 */
	static String getCellTableStr() {
		StringBuffer result = new StringBuffer();
		Enumeration enum1 = cellTable.elements();

		while (enum1.hasMoreElements()) {
			CellBSSIDInfo cellBssidInfo = (CellBSSIDInfo) enum1.nextElement();

			result.append("bsid:").append(cellBssidInfo.getOmakaseCellInfo().bsid);
			result.append(" lat:").append(cellBssidInfo.getOmakaseCellInfo().lat);
			result.append(" lot:").append(cellBssidInfo.getOmakaseCellInfo().lon);
			result.append(" --- ");

			// Each cell gives one line: bsid, lat and lon, then its BSSIDs, each followed by a
			// comma.
			Vector tmpBssidVector = cellBssidInfo.bssidVector();
			for (int i = 0; i < tmpBssidVector.size(); i++) {
				BSSIDInfo bi = (BSSIDInfo) tmpBssidVector.get(i);
				result.append(bi.getBSSID()).append(",");
			}
			result.append("\n");
		}
		return result.toString();
	}

	/**
	 * blackCellの動作ログ文字列を取得
	 */
	static String getBlackCellStr() {
		StringBuffer ret = new StringBuffer();
		Enumeration enum1 = blackCellTable.elements();

		while (enum1.hasMoreElements()) {
			OmakaseCellInfo bssidInfo = (OmakaseCellInfo) enum1.nextElement();
			// One line per blacklisted cell with bsid, netid, lat and lon.
			ret.append("bsid:").append(bssidInfo.bsid).append(" network id:")
					.append(bssidInfo.netid).append(" ,").append(bssidInfo.lat)
					.append(",").append(bssidInfo.lon).append("\n");
		}
		return ret.toString();
	}


	/**
	 * Deletes the three table files and empties the tables in memory; the tables stay non-null, so
	 * other methods keep working without a new init, and cell_history.obj is left alone.
	 */
	static void removeLogs() {
		String dirPath = Util.getAppPath();
		File file1 = new File(dirPath + "bssid.obj");
		File file2 = new File(dirPath + "cell.obj");
		File file3 = new File(dirPath + "black_cell.obj");

		file1.delete();
		file2.delete();
		file3.delete();

		bssidTable.clear();
		cellTable.clear();
		blackCellTable.clear();
	}

}
