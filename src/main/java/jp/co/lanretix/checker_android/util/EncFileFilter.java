/*
 * Accepts names with at least one character and then ".enc", matched case-sensitively: "log.enc"
 * passes, while ".enc" and "log.ENC" do not.
 */
package jp.co.lanretix.checker_android.util;

import java.io.File;
import java.io.FilenameFilter;

import jp.co.lanretix.checker_android.debug.DebugLog;

class EncFileFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String fName) {
		DebugLog.LOGD("FileUtil", "start - FileNameFilter::accept(File, String) (.enc$)");
		DebugLog.LOGD("FileUtil", "end1 - FileNameFilter::accept(File, String) (.enc$)");
		return fName.matches(".+\\.enc$");
	}

}
