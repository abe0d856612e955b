package com.lanretix.android.au_wifi_connect;

// KSL_FileInfoクラスです。
// ファイルの情報
//
public class KSLFileInfo {
		/**
		 * The caller creates this object, and KSLFile.getFileInfo fills it in place.
		 */
		public long	KFI_filelen		= 0;				/**< ファイルサイズ */
		/**
		 * Compare this with the KSL_CIPHER_* values.
		 */
		public int	KFI_data_cipher = 0;				/**< 暗号種別 */
}
