/*
 * Declares the JNI entry points into a native library, plus int constants for open modes, seek
 * origins, cipher kinds and status codes. Each native method returns an int status, with 0
 * (KSL_OK) as the only success value that the Java wrappers check for. Extra results travel
 * through one-element arrays or through KSLFileInfo and KSLLibInfo objects supplied by the caller.
 * KSLFile is the Java class in this document that calls these methods.
 */
package com.lanretix.android.au_wifi_connect;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class KSLJava {
	static CertificateFactory cf;
	static ByteArrayInputStream bais;
	static Certificate cert;
	static Key key;
	static Signature sig;
	static PackageInfo pi;
	static PackageManager pm;
	static TelephonyManager tm;
	static WifiManager wm;
	static WifiInfo wi;

//定数宣言
	public static final int	KSL_FLAGS_READ				= 0;	// ファイルの読み込み
	/**
	 * Passed as the flags argument of KSLOpenFile; KSLFile.openFile forwards them unchanged.
	 */
	public static final int	KSL_FLAGS_OPEN_EXISTING		= 1;	// 既存のKSL形式ファイルのオープン
	public static final int	KSL_FLAGS_OPEN_ALWAYS		= 2;	// ファイルの新規作成または、既存のKSLファイルのオープン
	public static final int	KSL_FLAGS_CREATE_NEW		= 3;	// ファイル新規作成
	public static final int	KSL_FLAGS_TRUNCATE_ALWAYS	= 4;	// ファイルの新規作成または、内容を書き換え

	/**
	 * Origins for the whence argument of KSLSetPos; KSLRandomAccessFile.length seeks offset 0 from
	 * KSL_SEEK_END to read the file size.
	 */
	public static final int	KSL_SEEK_SET		= 0;		// レコードの先頭からのシーク
	public static final int	KSL_SEEK_CUR		= 1;		// 現在位置からのシーク
	public static final int	KSL_SEEK_END		= 2;		// レコードの最後からのシーク


	/**
	 * Used for the nCipher argument of KSLOpenFile and the cipher argument of KSLMemoryEncrypt.
	 */
	public static final int	KSL_CIPHER_DEFAULT	= 0;					// 暗号種別:デフォルト
	public static final int	KSL_CIPHER_AES		= 1;					// 暗号種別:KSL_CIPHER_AES
	public static final int	KSL_CIPHER_KC2		= 2;					// 暗号種別:KSL_CIPHER_KC2

//錯誤値定義
	public static final int	KSL_OK							= 0;		// 正常終了
	/**
	 * Status 1 can come from native code or from KSLFile itself when no handle is open, so a
	 * caller cannot tell the two cases apart by the value alone.
	 */
	public static final int	KSL_ERR							= 1;		// 一般的なエラー(下の詳細エラー以外)
	public static final int	KSL_ERR_NOT_INITIALIZED			= 2;		// KSL_Open() または KSL_Encrypt() で KSL_Init() が呼ばれていない
	public static final int	KSL_ERR_INVALID_ARGUMENT		= 3;		// ファイルシステムが正常に動作しない場合もある
	public static final int	KSL_ERR_NO_MEMORY				= 4;		// メモリ不足
	public static final int	KSL_ERR_CANT_DECRYPT			= 5;		// ファイルの復号化エラー
	public static final int	KSL_ERR_KSF_HEADER				= 6;		// KSFファイルのヘッダ形式が異常
	public static final int	KSL_ERR_CANT_INITIALIZE			= 7;		// 初期化済み
	public static final int	KSL_ERR_NO_ENTRY				= 8;		// ファイルまたはディレクトリが存在しない
	public static final int	KSL_ERR_FILE_EXISTS				= 9;		// ファイルが存在する
	public static final int	KSL_ERR_NO_ACCESS				= 10;	// 読み取りおよび書き込みできない
	public static final int	KSL_ERR_DEVICE_IO				= 11;	// パーティションサイズの取得に失敗など
	public static final int	KSL_ERR_INTR					= 12;	// システムコールの実行が中断された
	public static final int	KSL_ERR_FILE_TOO_BIG			= 13;	// ファイルサイズが大きい
	public static final int	KSL_ERR_NO_SPACE				= 14;	// ファイルの作成 パーティション容量不足
	public static final int	KSL_ERR_INVALID_ARGUMENT2		= 15;	// パラメータが不正
	public static final int	KSL_ERR_INTERNAL				= 16;	// ＫＳＬ内部エラー
	public static final int	KSL_ERR_JNI						= 17;	// ＪＮＩエラー
	public static final int	KSL_ERR_BROKEN_FILE				= 18;	// 壊れたファイル
	public static final int	KSL_ERR_NO_SECURITY_INFO		= 19;	// セキュリティ情報が格納されていない
	public static final int	KSL_ERR_SECSYS0					= 20;	// Android　SecSysu
	public static final int	KSL_ERR_SECSYS1					= 21;
	public static final int	KSL_ERR_SECSYS2					= 22;
	public static final int	KSL_ERR_SECSYS3					= 23;
	public static final int	KSL_ERR_SECSYS4					= 24;
	public static final int	KSL_ERR_SECSYS5					= 25;
	public static final int	KSL_ERR_SECSYS6					= 26;
	public static final int	KSL_ERR_SECSYS7					= 27;
	public static final int	KSL_ERR_INVALID_HANDLE			= 28; // 異常なハンドル
	public static final int	KSL_ERR_TOO_MANY_OPEN_FILES		= 29; // オープン数がデフォルト値を超えている
	public static final int	KSL_ERR_BAD_ENVIRONMENT0		= 30; // 動作検証のための計算量が多すぎる
	public static final int	KSL_ERR_BAD_ENVIRONMENT1		= 31; // 動作検証のその他エラー
	public static final int	KSL_ERR_BAD_ENVIRONMENT2		= 32; // 暗号アルゴリズムテスト(AES)
	public static final int	KSL_ERR_BAD_ENVIRONMENT3		= 33; // 暗号アルゴリズムテスト(SHA-256)

	// Loading a library
	static {
		// Runs once, when the class is first initialized, such as on the first KSLFile call; if
		// the library cannot be loaded, that first use throws UnsatisfiedLinkError.
		System.loadLibrary( "0x000008-KSL-0x01-01" );
	}

//Java native
	public static native int	KSLCreateGeneCard( byte[] byBuffer_io, byte[] byGKengeninfo, int[] Count );
	public static native int	KSLFinish( Object cont );
	public static native int	KSLGetLibInfo( KSLLibInfo pKLI );
	public static native int	KSLInit( Object cont );
	public static native int	KSLMemoryDecrypt( byte[] reciph, byte[] result, int[] cnt );
	public static native int	KSLMemoryEncrypt( byte[] reciph, byte[] result, int[] cnt, int cipher );
	/**
	 * handle is the int that KSLOpenFile wrote into filehnd[0].
	 */
	public static native int	KSLClose( int handle );
	public static native int	KSLFsync( int handle );
	/**
	 * The caller supplies the info object because the int return value carries only the status.
	 */
	public static native int	KSLGetFileInfo( int handle, KSLFileInfo pKFI );
	public static native int	KSLGetPos( int handle, long[] pos );
	public static native int	KSLOpenFile( String filename, int flags, int[] filehnd, int nCipher );
	public static native int	KSLPosRead( int handle, byte[] buf, long offset, int[] Count );
	public static native int	KSLPosReadPlain( int handle, byte[] buf, long offset, int[] Count );
	public static native int	KSLPosWrite( int handle, byte[] buf, long offset, int[] Count );
	public static native int	KSLPosWritePlain( int handle, byte[] buf, long offset, int[] Count );
	public static native int	KSLRead( int handle, byte[] buf, int[] Count );
	public static native int	KSLReadPlain( int handle, byte[] buf, int[] Count );
	public static native int	KSLSetPos( int handle, long offset, int whence );
	public static native int	KSLWrite( int handle, byte[] buf, int[] Count );
	public static native int	KSLWritePlain( int handle, byte[] buf, int[] Count );
}
