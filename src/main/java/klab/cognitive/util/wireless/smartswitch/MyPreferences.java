/*
 * Stores strings and ints in SharedPreferences through native routines: key_str maps every key,
 * enc_str is applied to values on write and dec_str on read. Ints are kept as decimal text through
 * the string methods. A null key is ignored on write and yields null on read.
 */
package klab.cognitive.util.wireless.smartswitch;

import android.content.SharedPreferences;

final class MyPreferences {
	private static final native String enc_str(String str, boolean isAscii);

	private static final native String dec_str(String str, boolean isAscii);

	private static final native String key_str(String key);

	public static int getInt(SharedPreferences sp, String key) {
		String value = getString(sp, key);

		// A missing key yields Integer.MIN_VALUE + 1 instead of an exception. Stored text that is
		// not a decimal integer makes the Integer constructor throw NumberFormatException.
		if (value == null) {
			return Integer.MIN_VALUE + 1;
		}

		return new Integer(value);
	}

	public static String getString(SharedPreferences sp, String key) {
		String res_key = null;
		String res = null;

		if (key != null) {
			res_key = key_str(key);
			res = sp.getString(res_key, null);
			if (res != null) {
				res = dec_str(res, true);
			}
		}

		return res;
	}

	public static void putInt(SharedPreferences sp, String key, int value) {
		if (key != null) {
			String value_str = Integer.valueOf(value).toString();
			putString(sp, key, value_str);
		}
	}

	public static void putString(SharedPreferences sp, String key, String value) {
		if (key != null) {
			String res_key = key_str(key);
			SharedPreferences.Editor editor = sp.edit();

			// A null value is still written under the mapped key rather than skipped.
			if (value == null) {
				editor.putString(res_key, null);
				editor.commit();
			} else {
				String res_value = enc_str(value, true);
				editor.putString(res_key, res_value);
				editor.commit();
			}
		}
	}
}
