/*
 * Builds tagged Android log lines: the caller's simple class name in brackets, followed by each
 * message after a comma. Only err writes anything, at error level; log has an empty body.
 */
package jp.co.galsalia.net;

import android.util.Log;

public class NetvDebug {
	public final static String DEBUG_TAG_NAME = "au_home_spot";
	public final static boolean ERROR_LOG = true;
	public final static boolean LOG = false;
	public final static boolean DEBUG_SCAN_SSID_LOG = false;

	public static void err(Object cla, String... msgs) {
		log_common(ERROR_LOG, cla, msgs);
	}
	public static void log(Object cla, String... msgs) {
	}

	private static void log_common(boolean flag,Object cla, String... msgs) {
		StringBuffer buf = new StringBuffer();
		String className = null;
		String tag = DEBUG_TAG_NAME;

		if (cla != null) {
			// A String argument becomes the log tag instead of a class, so the prefix falls back
			// to [???].
			if (cla.getClass() == String.class) {
				tag = (String)cla;
			} else {
				className = cla.getClass().toString();
			}
		} else {
			className = "???";
		}

		String name;
		int cnt;
		// タグ指定の場合はクラス名が無いので "???" 扱いにする
		String[] packName = (className == null ? "???" : className).split("\\.");
		if ((cnt = packName.length) >= 2) {
			name = packName[cnt -1];
		} else if (cnt > 1) {
			name = packName[1];
		} else {
			name = "???";
		}
		// Nested classes keep only the outer name, so Outer$1 logs as [Outer].
		int mark = name.indexOf('$');
		if (mark > 0) { name = name.substring(0,mark); }
		buf.append("[" + name + "]");
		for (int mi = 0, mcnt = msgs.length; mi < mcnt; ++mi) {
			buf.append("," + msgs[mi]);
		}
		if (flag) {
			Log.e(tag, buf.toString());
		} else {
			Log.d(tag, buf.toString());
		}
	}

}
