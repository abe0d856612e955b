/*
 * Fallback maker: both names return MAKER_OTHER, and getOui returns null, so callers that read the
 * list must handle null.
 */
package com.lanretix.android.massnepital.maker;

public class MakerOther implements IMaker {

	@Override
	public String getName() {
		return MAKER_OTHER;
	}

	@Override
	public String getSystemName() {
		return MAKER_OTHER;
	}

	@Override
	public String[] getOui() {
		return null;
	}

}
