/*
 * Wraps a File so that getFileList can sort directory entries with FileDataComparator. Compare
 * puts folders before files and orders entries of the same kind by case-insensitive absolute path.
 * After sorting, getFile unwraps each entry back into a plain File.
 */
package jp.co.lanretix.checker_android.util;

import java.io.File;

import jp.co.lanretix.checker_android.debug.DebugLog;

/**
 * FileDataクラス ファイル情報を管理するクラス
 */
final class FileData {
	/* ローカル変数 */
	private File m_data;

	/**
	 * コンストラクタ
	 * @param data ファイル情報
	 */
	public FileData(File data) {
		m_data = data;
	}

	 /**
	  * ファイル比較 ファイル名順（大文字、小文字を区別無し）で、前(-1)、同じ(0)、後(1)を返す
	  * @param file ファイル情報
	  * @return -1 前、0 同じ、1 後
	  */
	public final int Compare(FileData file) {
		DebugLog.LOGD("FileUtil", "start - Data::Compare(Data)");
		String this_path;
		String that_path;
		int ret = 0;

		/* 引数がnullの場合は「同じ」と見なす */
		if (file == null ||
				file.m_data == null ||
				m_data == null) {
			DebugLog.LOGD("FileUtil", "end1 - Data::Compare(Data)");
			return ret;
		}
		this_path = m_data.getAbsolutePath();
		that_path = file.m_data.getAbsolutePath();
		/* 同じ種別同士の場合、大文字小文字を無視してパスを比較する */
		if (m_data.isDirectory() == file.m_data.isDirectory()) {
			DebugLog.LOGD("FileUtil", "end2 - Data::Compare(Data)");
			// compareToIgnoreCase returns the difference of the first differing characters, not
			// just -1, 0 or 1. For example, "/d/a" against "/d/c" gives -2, so callers should test
			// only the sign of the result.
			ret = this_path.compareToIgnoreCase(that_path);
		} else if (m_data.isDirectory()) {
			/* ファイルに対しフォルダを優先して返す */
			DebugLog.LOGD("FileUtil", "end3 - Data::Compare(Data)");
			ret = -1;
		} else {
			/* フォルダに対しファイルを返す */
			DebugLog.LOGD("FileUtil", "end4 - Data::Compare(Data)");
			ret = 1;
		}
		return ret;
	}

	/**
	 * ファイル情報取得
	 * @return ファイル情報
	 */
	public final File getFile() {
		DebugLog.LOGD("FileUtil", "start - Data::getFile()");
		DebugLog.LOGD("FileUtil", "end1 - Data::getFile()");
		return m_data;
	}
}
