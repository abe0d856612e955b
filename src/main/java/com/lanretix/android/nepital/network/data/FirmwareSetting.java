/*
 * Holds shared constants: codes 1 to 8 for the Wi-Fi and 3G OK/NG new/old cases, BODDER as the
 * boundary value 0, a DEFAULT UI status of -9 and negative failure statuses.
 */
package com.lanretix.android.nepital.network.data;

public class FirmwareSetting {

	public static final long FIRMWARE_CAPACITY = 6291456;

	/** 3GアデリーOK（新） */
	public static final int THREEG_ADELIE_OK_NEW = 5;
	/** 3GアデリーOK（旧） */
	public static final int THREEG_ADELIE_OK_OLD = 6;
	/** 3GアデリーNG（新） */
	public static final int THREEG_ADELIE_NG_NEW = 7;
	/** 3GアデリーNG（旧） */
	public static final int THREEG_ADELIE_NG_OLD = 8;

	/** Wi-Fiアデリー OK（新） */
	public static final int WIFI_ADELIE_OK_NEW = 1;
	/** Wi-Fiアデリー OK（旧） */
	public static final int WIFI_ADELIE_OK_OLD = 2;
	/** Wi-Fiアデリー NG（新） */
	public static final int WIFI_ADELIE_NG_NEW = 3;
	/** Wi-Fiアデリー NG（旧） */
	public static final int WIFI_ADELIE_NG_OLD = 4;

	/** 境界線としての戻り値 */
	public static final int BODDER = 0;


	//UI status
	public static final int DEFAULT = -9;

	/**
	 * Failure statuses -1 to -4 all lie below BODDER and apart from DEFAULT.
	 */
	public static final int NG_SERVER_ACCESS =-1;
	public static final int NG_SERVER_REFUSED = -2;
	public static final int NG_MAX_TIMES_EXCEED = -3;
	public static final int NG_CUBE_ACCESS = -4;

	// Maximum number of attempts.
	public static final int MAX_TIMES_EXCEED = 20;

}
