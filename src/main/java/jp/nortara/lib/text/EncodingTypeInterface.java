/*
 * Lets any type supply an encoding name through toString.
 */
package jp.nortara.lib.text;

public interface EncodingTypeInterface {
	public String toString();
}
