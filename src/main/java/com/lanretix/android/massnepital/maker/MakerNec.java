/*
 * NEC maker: both names return MAKER_NEC, and getOui returns a static array of colon-separated hex
 * prefixes.
 */
package com.lanretix.android.massnepital.maker;

public class MakerNec implements IMaker {
	private static String[] NEC_OUI = {
			"00:00:4C",
			"00:0D:02",
			"00:0D:5E",
			"00:14:79",
			"00:15:EF",
			"00:16:97",
			"00:1B:8B",
			"00:25:5C",
			"00:30:13",
			"00:3A:9D",
			"00:60:B9",
			"10:0E:2B",
			"10:66:82",
			"1C:B1:7F",
			"38:BF:33",
			"58:C2:32",
			"FC:61:98"
	};

	@Override
	public String getName() {
		return MAKER_NEC;
	}

	@Override
	public String getSystemName() {
		return MAKER_NEC;
	}

	@Override
	public String[] getOui() {
		// Hands out the shared static array itself, not a copy, so a caller's edits show up in
		// every later result.
		return NEC_OUI;
	}

}
