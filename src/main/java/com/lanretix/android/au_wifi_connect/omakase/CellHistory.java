/*
 * Keeps an in-memory history of the cells seen, capped at 50 by add() and persisted to
 * cell_history.obj, and checks whether a cell recurred in a past time window. init() appends the
 * saved entries, add() grows the list, and writeToFile() must be called to persist it. isStableLow
 * and isStableHighest both call isIncludeOmakaseCellInfo with windows that end minutes before now,
 * so a cell that was just observed does not count as its own history.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import java.io.File;
import java.util.Vector;

/**
 * 基地局履歴管理クラス<BR>
 *
 */
public class CellHistory {
	/**
	 * Oldest entry at index 0 and newest at the end; the field is public and static, so all
	 * callers share one history.
	 */
	public static Vector vector = new Vector();

	/**
	 * 初期化
	 */
	public static void init() {
		// ファイルから履歴を読み込む
		Object obj = Util.readObject(Util.getAppPath() + "cell_history.obj");
		// Anything other than a Vector leaves the history as it was; init appends, so calling it
		// twice duplicates entries.
		if ((obj == null) || !(obj instanceof Vector)) {
			return;
		}
		Vector v = (Vector) obj;
		int size = v.size();

		for (int i = 0; i < size; i++) {
			Object obj2 = v.get(i);
			if (obj2 != null && obj2 instanceof OmakaseCellInfo) {
				vector.add((OmakaseCellInfo) obj2);
			}
		}
	}

	public static void add(OmakaseCellInfo cellInfo) {
		vector.add(cellInfo);
		// Removing index 0 after the add keeps the newest 50, so the 51st add drops the oldest.
		if (vector.size() > 50) {
			vector.remove(0);
		}
	}

	/**
	 * 直近で取得したOmakaseCellInfoを取得<BR>
	 * 履歴が空の場合はNoSuchElementExceptionが発生するので注意
	 *
	 */
	public static OmakaseCellInfo getRecentCell() {
		return (OmakaseCellInfo) vector.lastElement();
	}

	/**
	 * 基地局履歴をファイルに出力
	 */
	public static void writeToFile() {
		Util.writeObject(Util.getAppPath() + "cell_history.obj", vector);
	}

	/**
	 * 基地局履歴を削除
	 */
	public static void clearCellHistor() {
		vector.clear();
		File file = new File(Util.getAppPath() + "cell_history.obj");
		file.delete();
	}



	/**
	 * 指定時間帯にOmakaseCellInfoが含まれているかどうかチェック
	 *
	 */
	public static boolean isIncludeOmakaseCellInfo(OmakaseCellInfo cellInfo, long startTime, long endTime) {
		boolean ret = false;
		OmakaseDebugLog.methodHeaderLog("CellHistory#isIncludeOmakaseCellInfo()", Long.toString(startTime), Long.toString(endTime));
		OmakaseDebugLog.cellInfoDebugPrint("CellHistory#isIncludeOmakaseCellInfo() target:", cellInfo);

		// Scans newest first over the half-open window startTime ≤ time < endTime; an entry with
		// exactly the target's time is skipped, so the target instance itself never matches.
		for (int i = vector.size() - 1; i >= 0; i--) {
			OmakaseCellInfo tmpCellInfo = (OmakaseCellInfo) vector.elementAt(i);
			OmakaseDebugLog.cellInfoDebugPrint("CellHistory#isIncludeOmakaseCellInfo() info:", tmpCellInfo);
			if ((tmpCellInfo.getTime() >= startTime)
					&& (tmpCellInfo.getTime() < endTime)) {
				if (tmpCellInfo.equals(cellInfo)) {
					if (tmpCellInfo.getTime() != cellInfo.getTime()){
						ret = true;
						break;
					}
				}
			}
		}

		OmakaseDebugLog.methodFooterLog("CellHistory#isIncludeOmakaseCellInfo()", Boolean.toString(ret));
		return ret;
	}


	/**
	 * 現在時刻 - 1時間 ≦ (取得時刻) ＜ 現在時刻 - 3分 の履歴に<BR>
	 * 同じ基地局が含まれているかどうかチェック
	 *
	 */
	public static boolean isStableLow(OmakaseCellInfo info) {
		// 3600000 ms is one hour and 180000 ms is three minutes, so a cell seen 20 minutes ago
		// counts but one seen 2 minutes ago does not.
		return isIncludeOmakaseCellInfo(info,
				System.currentTimeMillis() - 3600000L,
				System.currentTimeMillis() - 180000L);
	}

	/**
	 * 現在時刻 - 2時間 ≦ (取得時刻) ＜ 現在時刻 - 30分 の履歴に<BR>
	 * 同じ基地局が含まれているかどうかチェック
	 *
	 */
	public static boolean isStableHighest(OmakaseCellInfo info) {
		// 7200000 ms is two hours and 1800000 ms is thirty minutes, so a cell seen 45 minutes ago
		// counts but one seen 10 minutes ago does not.
		return isIncludeOmakaseCellInfo(info,
				System.currentTimeMillis() - 7200000L,
				System.currentTimeMillis() - 1800000L);
	}

}
