/*
 * Wraps the KSLJava native calls in a file object that holds one native file handle, with -1
 * meaning none is open. The static methods need no handle and cover library setup and teardown
 * (init, finish), library info, and in-memory encryption and decryption. The instance methods act
 * on the handle stored by openFile, so openFile must succeed before any of them does real work.
 * Every instance method except openFile returns KSL_ERR without calling native code while the
 * handle is -1. Each method returns the native status unchanged, and results come back through the
 * caller's arrays and info objects.
 */
package com.lanretix.android.au_wifi_connect;

// KSL_Fileクラスです。
// ファイル入出力・暗号変換機能
//
public class KSLFile {

	// ファイルハンドル
	private int		handle	= -1;


	// 静的メソッド
	public static int createGeneCard( byte[] reciph, byte[] result, int[] cnt )
	{
		int nResult;
		nResult = KSLJava.KSLCreateGeneCard( reciph, result, cnt );
		return( nResult );
	}

	/**
	 * Works on byte arrays in memory with no file handle; all three arrays go straight to
	 * KSLMemoryDecrypt and its status is returned unchanged.
	 */
	public static int memoryDecrypt( byte[] reciph, byte[] result, int[] cnt )
	{
		int nResult;
		nResult = KSLJava.KSLMemoryDecrypt( reciph, result, cnt );
		return( nResult );
	}

	/**
	 * cipher is forwarded as is; KSLJava names the cipher kinds with its KSL_CIPHER_* constants.
	 */
	public static int memoryEncrypt( byte[] reciph, byte[] result, int[] cnt, int cipher )
	{
		int nResult;
		nResult = KSLJava.KSLMemoryEncrypt( reciph, result, cnt, cipher );
		return( nResult );
	}

	/**
	 * The context object is passed untouched to the native layer; finish takes the same kind of
	 * argument.
	 */
	public static int init( Object context )
	{
		int nResult;
		nResult = KSLJava.KSLInit( context );
		return( nResult );
	}

	public static int finish( Object context )
	{
		int nResult;
		nResult = KSLJava.KSLFinish( context );
		return( nResult );
	}

	public static int getLibInfo( KSLLibInfo pKLI )
	{
		int nResult;
		nResult = KSLJava.KSLGetLibInfo( pKLI );
		return( nResult );
	}

	// ファイルハンドルのクローズ
	public int close()
	{
		int nResult;

		// -1 means no file is open, so KSL_ERR (1) is returned without reaching native code.
		if( handle == -1 ) {
			nResult = KSLJava.KSL_ERR;
		}
		else {
			nResult = KSLJava.KSLClose( handle );
			// Reset even when KSLClose reports an error, so a second close returns KSL_ERR instead
			// of passing a stale handle back to native code.
			handle = -1;
		}
		return( nResult );
	}

	// データバッファのフラッシュ
	public int fsync()
	{
		int nResult;

		if( handle == -1 ) {
			nResult = KSLJava.KSL_ERR;
		}
		else {
			nResult = KSLJava.KSLFsync( handle );
		}
		return( nResult );
	}

	// ファイルの情報取得
	public int getFileInfo( KSLFileInfo pKFI )
	{
		int nResult;

		if( handle == -1 ) {
			nResult = KSLJava.KSL_ERR;
		}
		else {
			nResult = KSLJava.KSLGetFileInfo( handle,pKFI );
		}
		return( nResult );
	}

	// ファイルポインタの位置取得
	public int getPos( long[] offset )
	{
		int nResult;

		if( handle == -1 ) {
			nResult = KSLJava.KSL_ERR;
		}
		else {
			// offset is a one-element array because a Java method cannot hand a primitive back
			// through a parameter; the native side writes into it.
			nResult = KSLJava.KSLGetPos( handle, offset );
		}
		return( nResult );
	}

	// ファイルのオープン
	public int openFile( String filename, int flags, int nCipher )
	{
		// The native call writes the new handle into tmpHandle[0]; the field is updated only when
		// the status is 0 (KSL_OK), so a failed open leaves handle unchanged.
		int[] tmpHandle = new int[1];
		int nResult;

		nResult = KSLJava.KSLOpenFile( filename, flags, tmpHandle, nCipher );
		if( nResult == 0 ) {
			handle = tmpHandle[0];
		}
		return( nResult );
	}

	// 指定位置読み込み
	public int posRead( byte[] buf, long offset, int[] Count )
	{
		int nResult;

		if( handle == -1 ) {
			nResult = KSLJava.KSL_ERR;
		}
		else {
			nResult = KSLJava.KSLPosRead( handle, buf, offset, Count );
		}
		return( nResult );
	}

	// 指定位置(暗号化なし)読み込み
	public int posReadPlain( byte[] buf, long offset, int[] Count )
	{
		int nResult;

		if( handle == -1 ) {
			nResult = KSLJava.KSL_ERR;
		}
		else {
			// Same guard and arguments as posRead; only the native function differs, and that
			// function is the one named for unencrypted access.
			nResult = KSLJava.KSLPosReadPlain( handle, buf, offset, Count );
		}
		return( nResult );
	}

	// 指定位置書き込み
	public int posWrite( byte[] buf, long offset, int[] Count )
	{
		int nResult;

		if( handle == -1 ) {
			nResult = KSLJava.KSL_ERR;
		}
		else {
			nResult = KSLJava.KSLPosWrite( handle, buf, offset, Count );
		}
		return( nResult );
	}

	// 指定位置(暗号化なし)書き込み
	public int posWritePlain( byte[] buf, long offset, int[] Count )
	{
		int nResult;

		if( handle == -1 ) {
			nResult = KSLJava.KSL_ERR;
		}
		else {
			nResult = KSLJava.KSLPosWritePlain( handle, buf, offset, Count );
		}
		return( nResult );
	}

	// 読み込み
	public int read( byte[] buf, int[] Count )
	{
		int nResult;

		if( handle == -1 ) {
			nResult = KSLJava.KSL_ERR;
		}
		else {
			nResult = KSLJava.KSLRead( handle, buf, Count );
		}
		return( nResult );
	}

	// 読み込み(暗号化なし)
	public int readPlain( byte[] buf, int[] Count )
	{
		int nResult;

		if( handle == -1 ) {
			nResult = KSLJava.KSL_ERR;
		}
		else {
			nResult = KSLJava.KSLReadPlain( handle, buf, Count );
		}
		return( nResult );
	}

	// ファイルポインタの位置設定
	public int setPos( long offset, int whence )
	{
		int nResult;

		if( handle == -1 ) {
			nResult = KSLJava.KSL_ERR;
		}
		else {
			// whence takes KSLJava's KSL_SEEK_SET (0), KSL_SEEK_CUR (1) or KSL_SEEK_END (2).
			nResult = KSLJava.KSLSetPos( handle, offset, whence );
		}
		return( nResult );
	}

	// 書き込み
	public int write( byte[] buf, int[] Count )
	{
		int nResult;

		if( handle == -1 ) {
			nResult = KSLJava.KSL_ERR;
		}
		else {
			nResult = KSLJava.KSLWrite( handle, buf, Count );
		}
		return( nResult );
	}

	// 書き込み(暗号化なし)
	public int writePlain( byte[] buf, int[] Count )
	{
		int nResult;

		if( handle == -1 ) {
			nResult = KSLJava.KSL_ERR;
		}
		else {
			nResult = KSLJava.KSLWritePlain( handle, buf, Count );
		}
		return( nResult );
	}
}
