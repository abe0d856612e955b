/*
 * Static helpers for the app's private storage, preferences and Java serialization. initialize()
 * runs its setup once per process: it creates the app directory under the files dir, then calls
 * CellHistory.init() and BSSIDStore.init(). getAppPath() returns an empty string until
 * initializeAppPath() has run, either directly or through init(), initialize() or makeAppDir().
 * The read helpers return null on failure. The write helpers log success or failure and never pass
 * an IOException back to the caller. A static flag records whether log saving is on, and it is set
 * from an exact match against "&log=on".
 */
package com.lanretix.android.au_wifi_connect.omakase;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

import org.apache.commons.io.IOUtils;

public class Util {
	/**
	 * Two values for mLogSave: 0 means logs are not saved and 1 means logs are saved on the phone.
	 */
	private static final int LOG_SAVE_NONE = 0;
	private static final int LOG_SAVE_PHONE = 1;

	/**
	 * The flag is static, so it lasts for the whole process and is shared by every caller of
	 * initialize().
	 */
	private static boolean mIsInitialize = false;
	private static int mLogSave = LOG_SAVE_NONE;
	/**
	 * Stays empty until initializeAppPath() sets it.
	 */
	private static String APP_PATH = "";
	private static StringBuffer outputStrBuffer = null;

	/**
	 * ログ出力する際に使用する
	 * @param value String型のログ出力文字列
	 */
	static void appendOutputLine(String value) {
		if (null != value) {
			OmakaseDebugLog.infoLog(value);
		}
	}
	/**
	 * ログ保存オプションを変更する
	 * @param option 保存/未保存のオプション
	 */
	static void changeLogSave(String option) {
		// Only the exact string "&log=on" turns saving on; any other string selects LOG_SAVE_NONE.
		if ( option.equals("&log=on") ) {
			mLogSave = LOG_SAVE_PHONE;
		} else {
			mLogSave = LOG_SAVE_NONE;
		}
	}
	/** ログ出力パスの取得 */
	static String getAppPath() {
		return APP_PATH;
	}
	/** 出力ログの取得 */
	static String getOutput() {
		return "";
	}
	/**
	 * sharedPreferencesから指定したキーの値を取得する
	 * @param context アプリケーションのコンテキスト
	 * @param key キー文字列
	 */
	static String getPref(Context context, String key) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(key, "");
	}
	/**
	 * ログ出力を使用するにあたり初期化を行う
	 * @param context アプリケーションのコンテキスト
	 */
	static void init(Context context) {
		makeAppDir(context);
	}
	/** ログ保存オプションの初期化 */
	static void initLogSave(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// If "log_key" has never been stored, the default "&log=on" applies, so log saving starts
		// out enabled.
		String logKey = prefs.getString("log_key", "&log=on");

		if ( logKey.equals("&log=on") ) {
			mLogSave = LOG_SAVE_PHONE;
		} else {
			mLogSave = LOG_SAVE_NONE;
		}
	}
	/** 一度だけ実行される初期化 */
	static void initialize(Context context) {
		// A second call does nothing, even if it passes a different context.
		if (false == mIsInitialize) {
			mIsInitialize = true;
			makeAppDir(context);
			CellHistory.init();
			BSSIDStore.init();
		}
	}
	/** ログの出力先を初期化する  */
	static void initializeAppPath(Context context) {
		// The trailing slash lets callers add a file name directly, as in getAppPath() + name.
		APP_PATH = context.getFilesDir().getPath() + "/omakasewifi/";
	}
	/**
	 * ファイルの出力先ディレクトリを作成する
	 * @param context アプリケーションのコンテキスト
	 * @return false：作成失敗
	 */
	static boolean makeAppDir(Context context) {
		initializeAppPath(context);
		File authDir = new File(APP_PATH);
		// mkdir() creates only the last path component, which is enough because getFilesDir() is
		// the parent. It returns false if creation fails, and an existing path returns true.
		if (false == authDir.exists()) {
			return authDir.mkdir();
		}
		return true;
	}
	/**
	 * ファイル名を指定してAPテーブルを取得する
	 * @param filename オブジェクトを読み出す際に使用するファイル名
	 * @return Hashtable型のAPテーブル(失敗時はnull)
	 */
	static Hashtable readApTable(String filename) {
		Hashtable result;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filename);
			ObjectInputStream in = new ObjectInputStream(fis);
			// Any exception, including ClassNotFoundException or a ClassCastException from this
			// cast, makes the method return null.
			result = (Hashtable)in.readObject();
			in.close();

		} catch (Exception ioe) {
			result = null;
		} finally {
			// Closes the file when the ObjectInputStream constructor or readObject() throws before
			// in.close() is reached.
			IOUtils.closeQuietly(fis);
		}

		return result;
	}
	/**
	 * 指定したファイルの読み出し
	 * @param filename 読み出すファイル名
	 * @return String型の読み出されたデータ
	 */
	static String readFromFile(String filename) {
		// Stays null if opening or reading throws IOException. An empty file gives "".
		String result = null;
		FileReader fr = null;
		try {
			StringBuffer sb = new StringBuffer();
		    fr = new FileReader(filename);
		    BufferedReader br = new BufferedReader(fr);
		    for (;;) {
		        String line = br.readLine();
		        if (line == null) break;
		        // readLine() strips "\n", "\r" or "\r\n", and every line is written back with
		        // "\n". For example, "a\r\nb" becomes "a\nb\n".
		        sb.append(line + "\n");
		    }
		    br.close();
		    result = sb.toString();
		} catch (IOException e) {
		} finally {
			IOUtils.closeQuietly(fr);
		}

		return result;
	}
	/**
	 * オブジェクトを取得する
	 * @param filename オブジェクトを読み出すファイル名
	 * @return Object型のオブジェクト
	 */
	static Object readObject(String filename) {
		Object object;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filename);
			ObjectInputStream in = new ObjectInputStream(fis);
			// Returns the object uncast, so the caller must cast it.
			object = in.readObject();
			in.close();
		} catch (Exception e) {
			object = null;
		} finally {
			IOUtils.closeQuietly(fis);
		}
		return object;
	}
	/** ログを削除する */
	static void removeOutput() {
	}
	/**
	 * application context上にキーと値を設定する(SharedPreferences.putString)
	 * @param context アプリケーションのコンテキスト
	 * @param key キー文字列
	 * @param val 設定する値
	 */
	static void setPref(Context context, String key, String val) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, val);
		// commit() writes synchronously. Its boolean result is discarded, so a failed write goes
		// unreported.
		editor.commit();
	}
	/**
	 * ファイル単位でオブジェクトを書き込む
	 * @param filename オブジェクトを書き込むファイル名
	 * @param object 書き込むオブジェクト
	 */
	static void writeObject(String filename, Object object) {
		FileOutputStream fos = null;
		try {
			// Opening the stream truncates any existing file, so a failed write can leave the file
			// empty.
			fos = new FileOutputStream(filename);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject( object );
			out.flush();
			out.close();
			OmakaseDebugLog.debugLog( "Save object file success" );
		} catch ( IOException ioe ) {
			OmakaseDebugLog.errorLog( "Save object file failed" );
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}
	/**
	 * 指定したファイルに文字を出力する
	 * @param filename 書き込むファイル名
	 * @param text 出力する文字列
	 */
	static void writeToFile(String filename, String text) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filename);
			BufferedWriter bw
				= new BufferedWriter(new OutputStreamWriter(fos));
			bw.write(text);
			bw.flush();
			bw.close();
			OmakaseDebugLog.debugLog( "Save text file success" );
		} catch ( IOException e ) {
			OmakaseDebugLog.errorLog( "Save text file failed" );
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}
}
