/*
 * Builds the name of a per-device definition file from the device model and SDK level, and reads
 * that file's modification time in the local catalogue directory.
 */
package jp.co.lanretix.checker_android.util;

import android.content.Context;
import android.os.Build;

import java.io.File;

import jp.co.lanretix.checker_android.debug.DebugLog;

/*
 * 外部定義ファイル(リソース)関連のユーティリティクラス
 *
 */
public class CatalogueUtils {
    /** ＴＡＧ */
    private static final String TAG = CatalogueUtils.class.getSimpleName();
    /** 外部定義ファイル名 */
    private static final String CATALOGUE_NAME = Build.MODEL+"_"+Build.VERSION.SDK_INT+".xml";

    /**
     * 外部定義ファイルの最終更新時刻を取得する。
     * @param context アプリケーションコンテキスト
     * @return long 最終更新時刻（UNIXで使用されている形式）
     */
    public static long getCatalogueLastModified(Context context) {
        DebugLog.LOGD(TAG, "start - getCatalogueLastModified(Context)");
        // File.lastModified returns 0 when the file does not exist or cannot be read.
        String path = FileUtil.getLocalCatalogueDir(context)+"/"+getCatalogueName();
        File fl = new File(path);
        DebugLog.LOGD(TAG, "end1 - getCatalogueLastModified(Context)");
        return(fl.lastModified());
    }

    /**
     * 外部定義ファイル名を取得する。
     * @return 外部定義ファイル名
     */
    public static String getCatalogueName() {
        DebugLog.LOGD(TAG, "start - getCatalogueName()");
        DebugLog.LOGI(TAG, "外部定義ファイル名 name=" + CATALOGUE_NAME);
        DebugLog.LOGD(TAG, "end1 - getCatalogueName()");
        // Whitespace in the model name becomes underscores, e.g. model "AB 12" on SDK 30 gives
        // "AB_12_30.xml"; the log line above prints the name before replacement.
        return CATALOGUE_NAME.replaceAll("\\s", "_");
    }
}
