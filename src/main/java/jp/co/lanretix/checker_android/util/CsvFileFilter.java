/*
 * Accepts names with at least one character and then ".csv", matched case-sensitively: "a.csv"
 * passes, while ".csv" and "a.CSV" do not.
 */
package jp.co.lanretix.checker_android.util;

import java.io.File;
import java.io.FilenameFilter;

import jp.co.lanretix.checker_android.debug.DebugLog;

class CsvFileFilter implements FilenameFilter {
	@Override
	public boolean accept(File file, String fName) {
		DebugLog.LOGD("FileUtil", "start - FileNameFilter::accept(File, String) (.csv)");
		DebugLog.LOGD("FileUtil", "end1 - FileNameFilter::accept(File, String) (.csv)");
		return fName.matches(".+\\.csv$");
	}
}
