package jp.co.galsalia.WifiConnect;

import android.util.Log;

/**
 * ログ出力を提供します
 */
public class DebugLog {
    /**
     * エラーログを出力します
     * 
     * @param obj ログ出力したい対象
     * @param msg ログ出力したいメッセージ
     */
    public static void err(Object obj, String... msg) {
        log_common(true, obj, msg);
    }

    /**
     * 情報ログを出力します
     * 
     * @param obj ログ出力したい対象
     * @param msg ログ出力したいメッセージ
     */
    public static void log(Object obj, String... msg) {
        log_common(false, obj, msg);
    }

    /**
     * Builds the tag and a bracketed context from the target. The String "Foo.bar" gives tag "Foo"
     * and "[bar]". A HomeWifiReceiver instance ("class
     * jp.co.galsalia.WifiConnect.HomeWifiReceiver") gives tag "WifiConnect" and
     * "[HomeWifiReceiver]".
     */
    private static void log_common(boolean isErr, Object obj, String... msg) {
        StringBuffer sb = new StringBuffer();
        String tag = "";
        String context = "???";

        String declaremeth;
        if (obj != null) {
            if (obj.getClass() == String.class) {
                declaremeth = "WifiConnect." + (String)obj;
            } else {
                declaremeth = obj.getClass().toString();
            }
        } else {
            declaremeth = "WifiConnect.Static";
        }
        String[] traces = declaremeth.split("\\.");
        int enclist = traces.length;
        if (enclist >= 2) {
            tag = traces[enclist - 2];
            context = traces[enclist - 1];
        } else if (enclist > 1) {
            tag = traces[0];
            context = traces[1];
        } else if (enclist > 0) {
            tag = traces[0];
            context = "???";
        } else {
            tag = "";
            context = "???";
        }

        // Drops an inner-class suffix, so "Outer$1" becomes "[Outer]". A '$' in the first position
        // is kept.
        int idx = context.indexOf('$');
        context = "[" + ((idx > 0) ? context.substring(0, idx) : context) + "]";
        sb.append(context);

        // Each message is appended after a comma. With no messages, only the context is logged.
        for (String m : msg) {
            sb.append("," + m);
        }

        if (isErr)
            Log.e(tag, sb.toString());
        else
            Log.d(tag, sb.toString());
    }
}
