package jp.co.lanretix.checker_android.util;

import java.util.Comparator;

import jp.co.lanretix.checker_android.debug.DebugLog;

/**
 * Comparatorクラス FileDataクラスの大小比較を行う
 */
class FileDataComparator implements Comparator {
	 /**
	  * ファイル比較 ファイル名順（大文字、小文字を区別無し）で、前(-1)、同じ(0)、後(1)を返す
	  * @param file1 ファイル情報1
	  * @param file2 ファイル情報2
	  * @return -1 前、0 同じ、1 後
	  */
	@Override
	public int compare(Object file1, Object file2) {
		DebugLog.LOGD("FileUtil", "start - Comparator::compare(Object)");
		DebugLog.LOGD("FileUtil", "end1 - Comparator::compare(Object)");
		// This is a raw Comparator that casts both arguments. The sorted array must contain only
		// FileData, or a ClassCastException is thrown.
		return ((FileData)file1).Compare((FileData)file2);
	}
}
