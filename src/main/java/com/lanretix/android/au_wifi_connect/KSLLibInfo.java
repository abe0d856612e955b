package com.lanretix.android.au_wifi_connect;

// KSL_LibInfoクラスです。
// ライブラリの情報
//
public class KSLLibInfo {
	/**
	 * The caller creates this object, and KSLFile.getLibInfo fills it in place.
	 */
	public int		KLI_version		= 0;				/**< ライブラリバージョン */
	public int		KLI_key_version	= 0;				/**< 鍵バージョン */
	public int		KLI_APG_ID		= 0;				/**< APG_ID */
	public int		KLI_KSF_header_len	= 0;				/**< KSFヘッダ情報のデータ長 */
}
