/*
 * Filters a directory listing down to detail CSV logs for SendlogTask; String.matches needs the
 * whole name to fit, so detail-1.csv passes while xdetail-1.csv and detail-.csv fail.
 */
package jp.co.lanretix.checker_android.service;

import java.io.File;
import java.io.FilenameFilter;

import jp.co.lanretix.checker_android.debug.DebugLog;

/* Accepts the detail CSV log files. */
class MgrService$SendlogTask$1 implements FilenameFilter {

    final SendlogTask task;

    MgrService$SendlogTask$1(SendlogTask task) {
        this.task = task;
    }

    @Override
    public boolean accept(File file, String filename) {
        DebugLog.LOGD("MgrService.SendlogTask", "end2 - createSendFileByRadioLog(Context, String)");
        return filename.matches("detail-.+\\.csv$");
    }
}
