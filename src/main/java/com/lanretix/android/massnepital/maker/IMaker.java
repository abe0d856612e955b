/*
 * Contract for a maker: its name, the system name that server request paths use, and its list of
 * OUI strings.
 */
package com.lanretix.android.massnepital.maker;

public interface IMaker {
	public static final String MAKER_NEC = "nec";
	public static final String MAKER_BUFFALO = "buffalo";
	public static final String MAKER_OTHER = "other";

	public String getName();

	public String getSystemName();

	public String[] getOui();
}
