package jp.co.lanretix.checker_android.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * ログ(詳細)ファイルフィルタクラス
 */
class DetailFileFilter implements FilenameFilter {
	/**
	 * 選別
	 * 
	 * @param dir 探索ディレクトリ
	 * @param filename 探索ファイル名
	 * @return {@code true} 選別対象
	 * @return {@code false} 除外
	 */
	@Override
	public boolean accept(File dir, String filename) {
		// The whole name must match. "detail-1.csv" matches; "a-detail-1.csv" and "detail-.csv" do
		// not.
		return filename.matches(FileUtil.DETAIL_FILE_MATCH);
	}
}
