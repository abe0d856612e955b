/*
 * Holds shared constants: a comma, the platform file separator, and a literal-dot regex.
 */
package jp.nortara.lib.text;

import java.io.File;

public interface DefineString {
	public static final String comma = ",";
	public static final String fileSeparator = File.separator;
	public static final String dotRegex = "\\.";
}
