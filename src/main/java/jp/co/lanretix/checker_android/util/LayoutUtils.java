/*
 * Converts a dp length to pixels using the display density.
 */
package jp.co.lanretix.checker_android.util;

import android.content.Context;

import jp.co.lanretix.checker_android.debug.DebugLog;

/**
 * レイアウトのユーティリティクラス
 *
 */
public class LayoutUtils {

    private static final String TAG = "LayoutUtils";

    /** dpピクセルをpxピクセルに変換します */
    public static int dp2px(Context context, int dp) {
        DebugLog.LOGD(TAG, "start - dp2px(Context, int)");
        float scale = context.getResources().getDisplayMetrics().density;
        DebugLog.LOGD(TAG, "end1 - dp2px(Context, int)");
        // Adding 0.5 before the truncating cast rounds non-negative results to the nearest pixel,
        // e.g. 3 dp at density 2.625 gives 8.375 and so 8 rather than 7.
        return (int) (dp * scale + 0.5f);
    }
}
