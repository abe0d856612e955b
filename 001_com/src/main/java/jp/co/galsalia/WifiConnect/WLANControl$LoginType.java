package jp.co.galsalia.WifiConnect;

/**
 * The trailing numbers are the ordinals; adding or moving a constant shifts every later one.
 */
public enum WLANControl$LoginType {
	INVALID,    // 0
	AUTO,       // 1
	EO_MOBILE,  // 2
	BBMOBILE,   // 3
	WI2,        // 4
	DOCOMO,     // 5
	NARITA,     // 6
	UQ,         // 7
	LIVEDOOR,   // 8
	LIVEDOOR_FON,// 9
	FON,        // 10
	HOTSPOT,    // 11
	WG,         // 12
	AU,         // 13
	IPASS,      // 14
	IXTETOR,     // 15
	AU_EAP,     // 16
	INFLIGHT,	// 17
	}
