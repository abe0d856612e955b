/*
 * Named character encodings whose toString gives the charset name that TextWriter passes to its
 * stream writer.
 */
package jp.nortara.lib.text;

public enum EncodingType implements EncodingTypeInterface {
	UTF_8("UTF-8"), SHIFT_JIS("Shift_JIS"), WINDOWS_31J("Windows-31J"), UTF_8_MINI("utf8"), SHIFT_JIS_MINI("sjis");

	private String string;

	private EncodingType(String s) {
		string = s;
	}

	public final String toString() {
		return string;
	}
}
