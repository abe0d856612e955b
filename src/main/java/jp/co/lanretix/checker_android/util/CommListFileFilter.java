package jp.co.lanretix.checker_android.util;

import java.io.File;
import java.io.FilenameFilter;

import jp.co.lanretix.checker_android.debug.DebugLog;

/**
 * 全通信リストクラス ログファイルフィルタクラス
 */
class CommListFileFilter implements FilenameFilter {
	/**
	 * 選別
	 * 
	 * @param dir 探索ディレクトリ
	 * @param fName 探索ファイル名
	 * @return {@code true} 選別対象
	 * @return {@code false} 除外
	 */
	@Override
	public boolean accept(File dir,String fName) {
		DebugLog.LOGD("FileUtil", "start - FilenameFilter::accept(File, String)");
		DebugLog.LOGD("FileUtil", "end1 - FilenameFilter::accept(File, String)");
		// matches() needs the whole name to match, so only exactly "commList.csv" passes,
		// case-sensitively. "old_commList.csv" does not.
		return fName.matches(FileUtil.ALLCOM_FILE_MATCH);
	}
}
