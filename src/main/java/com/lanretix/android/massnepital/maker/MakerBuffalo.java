/*
 * Buffalo maker: both names return MAKER_BUFFALO, and getOui returns one fixed static array of
 * colon-separated hex prefixes.
 */
package com.lanretix.android.massnepital.maker;

public class MakerBuffalo implements IMaker {
	private static final String[] BUFFALO_OUI = { "00:07:40", "00:0D:0B",
			"00:16:01", "00:1D:73", "00:24:A5", "00:40:26", "10:6F:3F",
			"4C:E6:76", "B0:C7:45" };

	@Override
	public String getName() {
		return MAKER_BUFFALO;
	}

	@Override
	public String getSystemName() {
		return MAKER_BUFFALO;
	}

	@Override
	public String[] getOui() {
		return BUFFALO_OUI;
	}

}
