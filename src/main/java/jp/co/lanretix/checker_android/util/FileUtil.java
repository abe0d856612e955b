/*
 * Static helpers for the app's file handling: copying plain files into KSL-opened streams and, in
 * debug builds, copying KSL-read files back out to external storage; building ZIP archives in the
 * send directory; appending a config file to a send file; counting lines; listing, sorting and
 * deleting files; and reading the communication count file. Local paths all derive from
 * getLocalDir, a "checker" folder under the context's files directory. getFileList works with the
 * package's FilenameFilter classes and sorts through FileData, so the delete helpers receive
 * folders first, then files by case-insensitive path. Most methods reject null or empty arguments
 * with IllegalArgumentException and turn IOException into a null, false or negative result.
 */
package jp.co.lanretix.checker_android.util;

import android.content.Context;
import android.os.Environment;

import com.lanretix.android.au_wifi_connect.KSL;
import com.lanretix.android.au_wifi_connect.KSLException;
import com.lanretix.android.au_wifi_connect.KSLInputStream;
import com.lanretix.android.au_wifi_connect.KSLOutputStream;
import com.lanretix.android.au_wifi_connect.KSLRandomAccessFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.lanretix.checker_android.debug.DebugLog;
import jp.co.lanretix.checker_android.service.MgrService;
import jp.co.lanretix.checker_android.system.SystemServices;

import org.apache.http.util.ByteArrayBuffer;

/**
 * FileUtilクラス ファイル関連のメソッドを定義する
 */
public class FileUtil {
	// TAG
	private static final String TAG = "FileUtil";

	// 戻り値
	public static final int SUCCESS = 0;
	/**
	 * Result codes shared by margeFile and createNormalDataToEncryptData. OTHER_ERROR marks one
	 * separate failure path in each: the KSL open of the config file in margeFile, and KSL error
	 * code 5 in the encrypt helper.
	 */
	public static final int ERROR = -1;
	public static final int OTHER_ERROR = -2;

	// ファイル削除時のマッチパターン
	public static final String ALLCOM_FILE_MATCH = "commList.csv$";
	/**
	 * Both patterns are applied with String.matches, which must match the whole file name. So
	 * ALLCOM_FILE_MATCH accepts a name of exactly that shape and not, for example,
	 * "old_commList.csv". DETAIL_FILE_MATCH needs "detail-", then at least one character, then
	 * ".csv", so "detail-.csv" is rejected.
	 */
	public static final String DETAIL_FILE_MATCH = "detail-.+\\.csv$";

	// 圧縮処理
	public final static Boolean UNCOMPRESS = false;
	/**
	 * Named values for makeZipFile's isCompress flag. COMPRESS gives entries with
	 * ZipOutputStream's default method; UNCOMPRESS gives STORED entries with a precomputed CRC.
	 */
	public final static Boolean COMPRESS = true;

	// 特定ファイル名
	public static final String COMM_COUNT_FILE = "commList.cnt";

	/**
	 * 通常ファイルより、暗号化ファイルを作成する (上書き)
	 * （正規データ ⇒ 暗号化ファイル）
	 * @param context アプリケーションコンテキスト
	 * @param from 読み込む通常ファイルのフルパス
	 * @param to 暗号化して保存するファイル名のフルパス
	 * @return String フルパスの保存ファイル
	 * @return null 失敗
	 */
	public static String createNormalDataFileToEncryptFile(Context context, String from,
			String to) {

		DebugLog.LOGD(TAG, "start - " +
				"createNormalDataFileToEncryptFile(Context, String, String)");

		// Arguments are checked before any stream is opened, so a bad call throws instead of
		// returning null and leaves no file behind.
		if (context == null ||
				from == null || from.equals("") ||
				to == null || to.equals("")) {
			throw new IllegalArgumentException("bad argument");
		}

		BufferedReader in = null;
		String strRet = null;
		KSLOutputStream out = null;
		try {
			in = new BufferedReader(
					new InputStreamReader(new FileInputStream(from)));
			// The reader is opened first, so a missing source file fails with IOException before
			// the destination is opened. The values 4 and 0 are passed to KSL unchanged.
			out = KSL.get(context).openFile(to, 4, 0);

			String line = null;

			// readLine strips each line terminator and a single "\n" is written back, so CR LF
			// endings become LF and a last line without a newline gains one. The bytes use the
			// platform default charset.
			while (null != (line = in.readLine())) {
				StringBuilder sb = new StringBuilder();
				sb.append(line).append("\n");
				out.write(sb.toString().getBytes());
				sb = null;
			}

			// 戻り値に書き込んだファイルをセット
			strRet = to;
		} catch (IOException e) {
			DebugLog.LOGE(TAG, "IOException1", e);
		} catch (ExceptionInInitializerError e) {
			DebugLog.LOGE(TAG, "ExceptionInInitializerError1", e);
			throw new ExceptionInInitializerError();
		} catch (NoClassDefFoundError e) {
			DebugLog.LOGE(TAG, "NoClassDefFoundError1", e);
			throw new NoClassDefFoundError();
		} finally {
			// ストリームを閉じる（失敗した場合は戻り値をnullにする）
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					DebugLog.LOGW(TAG, "IOException2", e);
					strRet = null;
				}
			}
			// A close that fails on either stream sets the result back to null, even after every
			// write succeeded.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					DebugLog.LOGW(TAG, "IOException3", e);
					strRet = null;
				}
			}
		}

		DebugLog.LOGD(TAG, "end1 - " +
				"createNormalDataFileToEncryptFile(Context, String, String)");

		// Returns to only when the copy and both closes succeeded; an IOException while reading or
		// writing leaves the result null.
		return strRet;
	}

	/**
	 * 通常ファイルより、暗号化ファイルを作成する (上書き)
	 * （正規データ ⇒ 暗号化ファイル）
	 * @param context アプリケーションコンテキスト
	 * @param from 読み込む通常ファイルのフルパス
	 * @param to 暗号化して保存するファイル名のフルパス
	 * @return String フルパスの保存ファイル
	 * @return null 失敗
	 */
	public static String createNormalDataFileToEncryptFile2(Context context,
			String from, String to) {

		// Byte-for-byte variant of createNormalDataFileToEncryptFile. It has no line handling, so
		// line endings and a missing final newline are kept exactly as in the source.
		DebugLog.LOGD(TAG, "start - " +
				"createNormalDataFileToEncryptFile2(Context, String, String)");

		if (context == null ||
				from == null || from.equals("") ||
				to == null || to.equals("")) {
			throw new IllegalArgumentException("bad argument");
		}

		DataInputStream in = null;
		KSLOutputStream out = null;
		String strRet = null;

		try {
			byte buffer[] = new byte[1024];
			int length;

			in = new DataInputStream(
					new BufferedInputStream(new FileInputStream(from)));
			out = KSL.get(context).openFile(to, 4, 0);

			// read returns -1 only at end of stream. Each pass writes just length bytes, so data
			// left in the buffer from an earlier, longer chunk is never copied. For example, a
			// 2500-byte file may arrive as 1024, 1024 and 452 bytes.
			while (true) {
				length = in.read(buffer);
				if (-1 != length) {
					out.write(buffer, 0, length);
				} else {
					break;
				}
			}
			// 戻り値に書き込んだファイルをセット
			strRet = to;
		} catch (IOException e) {
			DebugLog.LOGE(TAG, "IOException1", e);
		} catch (ExceptionInInitializerError e) {
			DebugLog.LOGE(TAG, "ExceptionInInitializerError1", e);
			throw new ExceptionInInitializerError();
		} catch (NoClassDefFoundError e) {
			DebugLog.LOGE(TAG, "NoClassDefFoundError1", e);
			throw new NoClassDefFoundError();
		} finally {
			// ストリームを閉じる（失敗した場合は戻り値をnullにする）
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					DebugLog.LOGW(TAG, "IOException2", e);
					strRet = null;
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					DebugLog.LOGW(TAG, "IOException3", e);
					strRet = null;
				}
			}
		}

		DebugLog.LOGD(TAG, "end1 - " +
				"createNormalDataFileToEncryptFile2(Context, String, String)");

		return strRet;
	}

	/**
	 * 暗号化されたファイルを復号し、指定先にコピーする（デバッグ時のみ）
	 * （暗号化ファイル ⇒ 正規データ）
	 * @param context アプリケーションコンテキスト
	 * @param from 復号化するファイルのフルパス
	 * @param to 復号化保存するファイルのフルパス
	 * @return {@code true} 成功
	 * @return {@code false} 失敗
	 */
	public static boolean decodeAndCopy(Context context, String from, String to){

		// Overload that always reads from through KSL (isPlan false). Its end log line is written
		// before the delegated call runs.
		DebugLog.LOGD(TAG, "start - decodeAndCopy(Context, String, String)");

		try{
			DebugLog.LOGD(TAG, "end1 - decodeAndCopy(Context, String, String)");

			return decodeAndCopy(context, from, to, false);
		} catch (ExceptionInInitializerError e) {
			DebugLog.LOGE(TAG, "ExceptionInInitializerError1", e);
			throw new ExceptionInInitializerError();
		} catch (NoClassDefFoundError e) {
			DebugLog.LOGE(TAG, "NoClassDefFoundError1", e);
			throw new NoClassDefFoundError();
		}
	}

	/**
	 * ログファイルを復号してファイルをコピーする（デバッグ時のみ）
	 * （暗号化ファイル ⇒ 正規データ）
	 * @param context アプリケーションコンテキスト
	 * @param from 復号化するファイルのフルパス
	 * @param to 復号化保存するファイルのフルパス
	 * @param isPlan 復号化するファイルがただのテキスト型の場合：true、暗号化ファイルの場合;false
	 * @return {@code true} 成功
	 * @return {@code false} 失敗
	 */
	public static synchronized boolean decodeAndCopy(
			Context context, String from, String to, boolean isPlan){
		// Static synchronized, so it locks FileUtil.class. It therefore never runs at the same
		// time as decodeAndCopy2 or removeAllComLogs, which take the same monitor.
		DebugLog.LOGD(TAG, "start - decodeAndCopy(Context, String, String, boolean)");
		// Outside debug builds nothing is copied but true is still returned, so callers cannot
		// tell a skipped copy from a completed one.
		if (!DebugLog.isDebug()) {
			DebugLog.LOGD(TAG, "end1 - decodeAndCopy(Context, String, String, boolean)");
			return true;
		}
		DebugLog.LOGI(TAG, "-------- DAC src=" + from + " dst=" + to);
		DebugLog.LOGI(TAG, "================ file=" + from);
		// The destination is expected on external storage, so the method returns false without
		// copying unless that storage reports MEDIA_MOUNTED.
		if (! Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// SDカードが見えない場合
			DebugLog.LOGW(TAG, "SD unmounted");
			return false;
		}

		DebugLog.LOGI(TAG, "SD mounted");

		// mkdirs returns false both when the folders already exist and when they cannot be made.
		// The method goes on either way, and a real failure then shows up as an IOException from
		// FileOutputStream.
		File file = new File(to);

		// ファイルディレクトリがない場合,
		if (!file.getParentFile().mkdirs()) {
			DebugLog.LOGI(TAG, "mkdirs exist ");
		}

		FileOutputStream out = null;
		BufferedReader in = null;
		try {
			KSLInputStream kin = null ;
			FileInputStream fin = null ;
			// isPlan selects the source: a plain FileInputStream when true, a KSL read-only stream
			// when false. Both go through the same reader, so one copy loop serves both cases.
			if( isPlan ){

				fin = new FileInputStream(new File(from));

			}else{

				kin = KSL.get(context).openFileReadOnly(from);

			}

			String line = "";
			StringBuilder sb = new StringBuilder();
			if( isPlan ){

				in = new BufferedReader(new InputStreamReader(fin));

			}else{

				in = new BufferedReader(new InputStreamReader(kin));

			}

			// FileOutputStream truncates an existing destination, so each call replaces the
			// previous copy.
			out = new FileOutputStream(file);

			// Each line is written, with "\n" appended, as soon as it is read, and sb is then
			// replaced by a new builder. Lines are converted with the platform default charset in
			// both directions.
			while ((line = in.readLine()) != null) {
				sb.append(line).append("\n");
				out.write(sb.toString().getBytes());
				sb = new StringBuilder();
			}
			// sb is always a freshly created, empty builder at this point, so this log prints the
			// header with no file content.
			if (sb != null) {
				DebugLog.LOGI(TAG, "************** decode ==============\n" + sb.toString());
			}

			DebugLog.LOGD(TAG, "end3 - decodeAndCopy(Context, String, String, boolean)");
			return true;
		} catch (IOException e) {
			DebugLog.LOGE(TAG, "IOException1", e);
		} catch (ExceptionInInitializerError e) {
			DebugLog.LOGE(TAG, "ExceptionInInitializerError1", e);
			throw new ExceptionInInitializerError();
		} catch (NoClassDefFoundError e) {
			DebugLog.LOGE(TAG, "NoClassDefFoundError1", e);
			throw new NoClassDefFoundError();
		} catch (KSLException e) {
			DebugLog.LOGE(TAG, "KSLException2 msg : " + KSLException.getDescriptionByErrorCode(e.getErrorCode()));
			DebugLog.LOGE(TAG, "KSLException2 val : " + e.getErrorCode());
			DebugLog.LOGE(TAG, "KSLException2", e);
		} finally {
			// Close failures here are only logged and do not change the result, unlike the
			// createNormal methods, where a failed close forces null.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					DebugLog.LOGW(TAG, "IOException3", e);
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					DebugLog.LOGW(TAG, "IOException4", e);
				}
			}
		}
		DebugLog.LOGD(TAG, "end4 - decodeAndCopy(Context, String, String, boolean)");
		return false;
	}

	/**
	 * 暗号化されたファイルを復号し、指定先にコピーする（デバッグ時のみ）
	 * （暗号化ファイル ⇒ 正規データ）
	 * @param context アプリケーションコンテキスト
	 * @param from 復号化するファイルのフルパス
	 * @param to 復号化保存するファイルのフルパス
	 * @return {@code true} 成功
	 * @return {@code false} 失敗
	 */
	public static boolean decodeAndCopy2(Context context, String from, String to){
		// Overload that always reads from through KSL (isPlan false).
		DebugLog.LOGD(TAG, "start - decodeAndCopy2(Context, String, String)");

		try{
			DebugLog.LOGD(TAG, "end1 - decodeAndCopy2(Context, String, String)");

			return decodeAndCopy2(context, from, to, false);
		} catch (ExceptionInInitializerError e) {
			DebugLog.LOGE(TAG, "ExceptionInInitializerError1", e);
			throw new ExceptionInInitializerError();
		} catch (NoClassDefFoundError e) {
			DebugLog.LOGE(TAG, "NoClassDefFoundError1", e);
			throw new NoClassDefFoundError();
		}
	}

	/**
	 * ファイルを復号してファイルをコピーする（デバッグ時のみ）
	 * （暗号化ファイル ⇒ 正規データ）
	 * @param context アプリケーションコンテキスト
	 * @param from 復号化するファイルのフルパス
	 * @param to 復号化保存するファイルのフルパス
	 * @param isPlan 復号化するファイルがただのテキスト型の場合：true、暗号化ファイルの場合;false
	 * @return {@code true} 成功
	 * @return {@code false} 失敗
	 */
	public static synchronized boolean decodeAndCopy2(
			Context context, String from, String to, boolean isPlan){
		// Binary counterpart of decodeAndCopy. It uses the same debug gate, mount check, folder
		// creation and isPlan choice, but copies raw 1024-byte chunks, so content and line endings
		// pass through unchanged. It also holds the FileUtil.class monitor.
		DebugLog.LOGD(TAG, "start - decodeAndCopy2(Context, String, String, boolean)");
		if (!DebugLog.isDebug()) {
			DebugLog.LOGD(TAG, "end1 - decodeAndCopy2(Context, String, String, boolean)");
			return true;
		}
		DebugLog.LOGI(TAG, "-------- DAC src=" + from + " dst=" + to);
		DebugLog.LOGI(TAG, "================ file=" + from);
		if (! Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// SDカードが見えない場合
			DebugLog.LOGW(TAG, "SD unmounted");
			return false;
		}

		DebugLog.LOGI(TAG, "SD mounted");

		File file = new File(to);

		// ファイルディレクトリがない場合,
		if (!file.getParentFile().mkdirs()) {
			DebugLog.LOGD(TAG, "mkdirs exist");
		}

		DataOutputStream out = null;
		DataInputStream in = null;

		try {

			byte buffer[] = new byte[1024];
			int length = 0 ;

			KSLInputStream kin = null ;
			FileInputStream fin = null ;

			// Same source choice as decodeAndCopy: a plain file when isPlan is true, a KSL
			// read-only stream otherwise. saveEncryptData calls this with true.
			if( isPlan ){

				fin = new FileInputStream(from);

			}else{

				kin = KSL.get(context).openFileReadOnly(from);

			}

			if( isPlan ){

				in = new DataInputStream(new BufferedInputStream(fin));

			}else{

				in = new DataInputStream(new BufferedInputStream(kin));

			}
			// The output is buffered and is flushed before true is returned, so a write failure
			// returns false. A close failure in the finally block is only logged.
			out = new DataOutputStream
					(new BufferedOutputStream(new FileOutputStream(file)));

			while (true) {
				length = in.read(buffer);
				if(-1 != length){
					out.write(buffer, 0, length);
				} else {
					break;
				}
			}
			out.flush();
			DebugLog.LOGD(TAG, "end2 - decodeAndCopy2(Context, String, String, boolean)");
			return true;
		} catch (IOException e) {
			DebugLog.LOGE(TAG, "IOException1", e);
		} catch (ExceptionInInitializerError e) {
			DebugLog.LOGE(TAG, "ExceptionInInitializerError1", e);
			throw new ExceptionInInitializerError();
		} catch (NoClassDefFoundError e) {
			DebugLog.LOGE(TAG, "NoClassDefFoundError1", e);
			throw new NoClassDefFoundError();
		} catch (KSLException e) {
			DebugLog.LOGE(TAG, "KSLException2 msg : " + KSLException.getDescriptionByErrorCode(e.getErrorCode()));
			DebugLog.LOGE(TAG, "KSLException2 val : " + e.getErrorCode());
			DebugLog.LOGE(TAG, "KSLException2", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					DebugLog.LOGW(TAG, "IOException3", e);
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					DebugLog.LOGW(TAG, "IOException4", e);
				}
			}
		}

		DebugLog.LOGD(TAG, "end3 - decodeAndCopy2(Context, String, String, boolean)");
		return false;
	}


	/**
	 * 各種ログを圧縮するZIPファイルを作成する
	 * @param ctx アプリケーションコンテキスト
	 * @param fromPath 圧縮するファイルのフルパス
	 * @param inZipName ZIP内のエントリ名
	 * @param zipFileName ZIP化するファイル名
	 * @param isCompress 圧縮 true:する、false:しない
	 * @return WWWサーバに送信ファイル絶対パス
	 * @return null 失敗
	 */
	public static String makeZipFile( Context ctx, String[] fromPath,
			String[] inZipName, String zipFileName,  boolean isCompress) {
		DebugLog.LOGD(TAG, "start - makeZipFile(Context, String[], String[], String, boolean");
		if(ctx == null ||
				fromPath == null ||
				inZipName == null ||
				zipFileName == null ||
				zipFileName.equals("")) {
			DebugLog.LOGE(TAG, "makeZipFile : bad argument1");
			throw new IllegalArgumentException("bad argument");
		}

		// Entries are paired by index, so the two arrays must be the same length; for example, two
		// paths with one entry name are rejected here.
		if(fromPath.length != inZipName.length) {
			DebugLog.LOGE(TAG, "makeZipFile : bad argument2");
			throw new IllegalArgumentException("bad argument");
		}

		BufferedInputStream[] originin = null;
		String[] inFileName = new String[fromPath.length];
		String[] inZipFileName = new String[inZipName.length];
		int idx = 0;

		// Copies both arrays, so later changes the caller makes to fromPath or inZipName cannot
		// affect the loop below.
		for(String str : fromPath){
			inFileName[idx++] = str;
		}
		idx = 0;
		for(String str : inZipName){
			inZipFileName[idx++] = str;
		}

		// One slot per input, so the finally block can close every stream opened so far. Slots for
		// inputs that were never reached stay null and are skipped.
		originin = new BufferedInputStream[inFileName.length];
		ZipOutputStream out = null;
		byte[] data = null;
		int length = 0 ;
		// The archive path is the send directory, then "/", then zipFileName. An existing file at
		// that path is overwritten.
		String outFileName =
				new StringBuilder(getLocalSendDir(ctx)).append("/").append(zipFileName).toString();
		String retPath = null;
		data = new byte[1024];
		// If the archive cannot be created, for example because the send directory does not exist,
		// null is returned before any input is opened.
		try {
			out = new ZipOutputStream(new FileOutputStream(outFileName));
		} catch (FileNotFoundException e) {
			DebugLog.LOGE(TAG, "FileNotFoundException1", e);
			DebugLog.LOGD(TAG, "end1 - makeZipFile(Context, String[], String[], String, boolean");
			return null;
		}
		try {
			// ファイルを取得する
			for(int i = 0; i < inFileName.length; i++){
				String in = inFileName[i];
				String inZip = inZipFileName[i];
				originin[i] = new BufferedInputStream(new FileInputStream(in));
				ZipEntry zipents = null;
				zipents = new ZipEntry(inZip);

				// A STORED entry needs its size and CRC before putNextEntry, so the whole input is
				// first read into memory to compute them. Heap use therefore grows with the size
				// of each file.
				if (!isCompress) {
					// 何も圧縮しない
					ByteArrayBuffer buf1 = new ByteArrayBuffer(0);
					CRC32 crc32 = new CRC32();
					byte[] srcBuf = null;

					while(true){
						length = originin[i].read(data, 0, data.length);
						if(-1 != length) {
							buf1.append(data, 0, length);
						} else {
							break;
						}
					}

					// For a 3-byte input, setSize(3) and the CRC32 of those three bytes go into
					// the entry header, and the same bytes are then written unchanged.
					srcBuf = buf1.toByteArray();
					crc32.update(srcBuf);
					zipents.setCrc(crc32.getValue());
					zipents.setSize(srcBuf.length);
					zipents.setMethod(ZipEntry.STORED);

					out.putNextEntry(zipents);
					out.write(srcBuf, 0, srcBuf.length);
					buf1.clear();

				} else {
					// ZIP圧縮
					out.putNextEntry(zipents);
					// ZipOutputStream's default method computes size and CRC while writing, so the
					// data streams through the 1024-byte buffer without being held in memory.
					while(true){
						length = originin[i].read(data, 0, data.length);
						if(-1 != length) {
							out.write(data, 0, length);
						} else {
							break;
						}
					}
				}
				// Each entry is closed before the next putNextEntry, so entries appear in the
				// archive in fromPath order.
				out.closeEntry();
			}

			// Set only after every entry is written. An IOException on any input, such as a
			// missing file, leaves null, and the partly written archive stays on disk.
			retPath = outFileName;

		} catch (IOException e) {
			DebugLog.LOGE(TAG, "IOException2", e);
		} finally {
			try {
				// Closes each opened input; a null slot means that file was never opened.
				for (BufferedInputStream b_in : originin) {
					if (b_in != null) {
						b_in.close();
					}
				}
			} catch (IOException e) {
				DebugLog.LOGW(TAG, "IOException3", e);
			}
			try {
				// Closing the ZipOutputStream writes the ZIP's closing data. A failure here is
				// logged, and null is returned.
				out.close();
			} catch (IOException e) {
				DebugLog.LOGW(TAG, "IOException4", e);
				retPath = null;
			}
		}

		DebugLog.LOGI(TAG, "end - makeZipFile2 : " + retPath);
		DebugLog.LOGD(TAG, "end2 - makeZipFile(Context, String[], String[], String, boolean");
		return retPath;
	}

	/**
	 * コンフィグファイルを送信ファイルへ追記する。
	 * @param ksl アプリケーションコンテキスト
	 * @param sendFilePath 送信ファイルパス
	 * @param configPath コンフィグファイルパス
	 * @return 0：成功
	 * @return -1：失敗
	 * @return -2:コンフィグファイルを開けない場合
	 */
	public static int margeFile(Context ksl, String sendFilePath, String configPath) {
		// Appends the lines of the config file, read through KSL, to the end of sendFilePath, and
		// creates the send file if it is absent. A missing config file returns ERROR, a KSL open
		// failure returns OTHER_ERROR, and an IO failure returns ERROR.
		DebugLog.LOGD(TAG, "start - margeFile(Context, String, String)");
		int iResult = FileUtil.ERROR;
		KSLInputStream bin = null;
		RandomAccessFile out = null;
		String line = null;
		if (sendFilePath == null || sendFilePath.equals("") ||
				configPath == null || configPath.equals("") ||
				ksl == null) {
			throw new IllegalArgumentException("bad argument");
		}

		// When the config file is missing, the method returns before the send file is touched.
		if (!new File(configPath).exists()) {
			// コンフィグファイルが存在しない場合
			DebugLog.LOGD(TAG, "end1 - margeFile(Context, String, String)");
			return iResult;
		}

		try {
			// bin is opened before the send file, so a KSL failure returns OTHER_ERROR without
			// creating anything.
			bin = KSL.get(ksl).openFileReadOnly(configPath);
		} catch (KSLException e) {
			DebugLog.LOGE(TAG, "KSLException1 msg : " + KSLException.getDescriptionByErrorCode(e.getErrorCode()));
			DebugLog.LOGE(TAG, "KSLException1 val : " + e.getErrorCode());
			DebugLog.LOGE(TAG, "KSLException1", e);
			iResult = FileUtil.OTHER_ERROR;
			DebugLog.LOGD(TAG, "end2 - margeFile(Context, String, String)");
			return iResult;
		} catch (ExceptionInInitializerError e) {
			DebugLog.LOGE(TAG, "ExceptionInInitializerError1", e);
			throw new ExceptionInInitializerError();
		} catch (NoClassDefFoundError e) {
			DebugLog.LOGE(TAG, "NoClassDefFoundError1", e);
			throw new NoClassDefFoundError();
		}

		try {
			// mkdir creates only the immediate parent folder. If a higher folder is missing,
			// RandomAccessFile throws IOException and the result is ERROR.
			if (!new File(sendFilePath).exists()) {
				// 送信ファイルが存在しなければ送信ファイルを作成
				if (!new File(sendFilePath).getParentFile().mkdir()) {
					DebugLog.LOGI(TAG, "mkdir exist ");
				}
				out = new RandomAccessFile(sendFilePath, "rw");
			} else {
				// seek(0) followed by skipBytes(length) leaves the file pointer at the end, so new
				// lines are appended. For example, a 120-byte send file gets its first new byte at
				// offset 120.
				out = new RandomAccessFile(sendFilePath, "rw");
				// 送信ファイルにコンフィグファイルの内容を追記
				out.seek(0);
				out.skipBytes((int)out.length());
			}

			BufferedReader br = new BufferedReader(
					new InputStreamReader(bin));

			// Each line is written as UTF-8 followed by "\n", while the reader decodes the config
			// file with the platform default charset.
			while ((line = br.readLine()) != null) {
				StringBuilder sb = new StringBuilder();
				sb.append(line).append("\n");
				out.write(sb.toString().getBytes("UTF-8"));
				sb = null;
			}
			iResult = FileUtil.SUCCESS;
		} catch (IOException e) {
			DebugLog.LOGE(TAG, "IOException3", e);
			// This return still runs the finally block, which closes both streams.
			DebugLog.LOGD(TAG, "end5 - margeFile(Context, String, String)");
			return iResult;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					DebugLog.LOGW(TAG, "IOException4", e);
				}
			}

			// A failed close of the config stream turns SUCCESS into ERROR, whereas a failed close
			// of the send file is only logged.
			if (bin != null) {
				try {
					bin.close();
				} catch (IOException e) {
					DebugLog.LOGW(TAG, "IOException4", e);
					DebugLog.LOGD(TAG, "end6 - margeFile(Context, String, String)");
					iResult = FileUtil.ERROR;
				}
			}
		}

		DebugLog.LOGI(TAG, "margeFile ret " + Integer.toString(iResult));
		DebugLog.LOGD(TAG, "end7 - margeFile(Context, String, String)");

		return iResult;
	}

	/**
	 * 暗号化ファイルの中身の行数を取得する
	 * @param context コンテキスト
	 * @param fromPath フルパスのファイル名
	 * @return 0 : 暗号化ファイルサイズ0
	 * @return -1 : 異常終了
	 * @return 暗号化ファイルの行数
	 */
	public static int getEncryptFileToLine(Context context, String fromPath) {
		// Counts lines read through a KSL read-only stream with the platform default charset. The
		// result is -1 when opening, reading or closing fails.
		DebugLog.LOGD(TAG, "start - getEncryptFileToLine(Context, String)");

		if (context == null ||
				fromPath == null || fromPath.equals("")) {
			throw new IllegalArgumentException("bad argument");
		}

		BufferedReader br = null;
		int line_count = -1;

		try {
			// 暗号化ファイルを開く
			KSLInputStream kin = KSL.get(context).openFileReadOnly(fromPath);
			br = new BufferedReader(
					new InputStreamReader(kin));

			// 行数を計算する(暗号化ファイルサイズ0の場合は行数0を返す)
			line_count = 0;
			// line_count becomes 0 only after the stream opens, so an open failure keeps -1 and an
			// empty file gives 0. "a\nb" and "a\nb\n" both count 2, because readLine returns no
			// empty last line.
			while (br.readLine() != null) {
				line_count += 1;
			}
		} catch (KSLException e) {
			DebugLog.LOGE(TAG, "KSLException1 msg : " + KSLException.getDescriptionByErrorCode(e.getErrorCode()));
			DebugLog.LOGE(TAG, "KSLException1 val : " + e.getErrorCode());
			DebugLog.LOGE(TAG, "KSLException1", e);
			line_count = -1;
		} catch (IOException e) {
			DebugLog.LOGE(TAG, "IOException2", e);
			line_count = -1;
		} catch (ExceptionInInitializerError e) {
			DebugLog.LOGE(TAG, "ExceptionInInitializerError1", e);
			throw new ExceptionInInitializerError();
		} catch (NoClassDefFoundError e) {
			DebugLog.LOGE(TAG, "NoClassDefFoundError1", e);
			throw new NoClassDefFoundError();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					DebugLog.LOGW(TAG, "IOException3", e);
					line_count = -1;
				}
			}
		}

		DebugLog.LOGD(TAG, "end1 - getEncryptFileToLine(Context, String)");

		return line_count;
	}

	/**
	 * ファイルリスト取得処理
	 * @param from ディレクトリ
	 * @param filter フィルター
	 * @return ファイルリスト
	 */
	public static File[] getFileList(String from, FilenameFilter filter) {
		// Lists the entries of directory from that pass filter, drops hidden ones, and returns
		// them sorted through FileData.Compare. When nothing matches it returns null rather than
		// an empty array.
		int fileSize;
		DebugLog.LOGD(TAG, "start - getFileList(String, FilenameFilter)");
		if (from == null || from.equals("") ||
				filter == null) {
			throw new IllegalArgumentException("bad argument");
		}
		File f = new File(from);
		// A path to a regular file is replaced by its parent folder, so passing a file lists its
		// siblings. A bare name with no parent returns null.
		if (f.isFile()) {
			f = f.getParentFile();
			if (f == null) {
				DebugLog.LOGD(TAG, "end1 - getFileList(String, FilenameFilter)");
				return null;
			}
		}
		// listFiles returns null when f is not a readable directory. Both that case and an empty
		// listing return null, so callers must check for null.
		File[] fs = f.listFiles(filter);
		if (fs == null || fs.length == 0) {
			DebugLog.LOGD(TAG, "end2 - getFileList(String, FilenameFilter)");
			return null;
		}
		List<FileData> dataList = new ArrayList<FileData>();

		for (int i = 0; i < fs.length; i++) {
			// Hidden entries, such as names starting with "." on Android, are dropped after
			// filtering. If every match is hidden, an empty array is returned rather than null.
			if (fs[i].isHidden() == false) {
				dataList.add(new FileData(fs[i]));
			}
		}
		Object[] list = dataList.toArray();
		// The raw Object[] is sorted with FileDataComparator. For example, "b.csv", a folder "Z"
		// and "A.csv" come back as Z, A.csv, b.csv: folders first, then case-insensitive path.
		Arrays.sort(list, new FileDataComparator());
		fileSize = list.length;
		f = null;
		fs = null;
		fs = new File[fileSize];
		for (int i = 0; i < list.length; i++) {
			fs[i] = ((FileData)list[i]).getFile();
		}
		DebugLog.LOGD(TAG, "end3 - getFileList(String, FilenameFilter)");
		return fs;
	}

	/**
	 * 空ファイルを削除
	 * @param path ディレクトリ
	 */
	public static void removeSizeZeroFile(String path) {
		// For a directory path, deletes the zero-length regular files directly inside it
		// (subfolders are not entered) and then tries to delete the directory itself. That last
		// delete succeeds only if the directory is now empty. A path to a regular file, even an
		// empty one, is left alone.
		DebugLog.LOGD(TAG, "start - removeSizeZeroFile(String)");
		if (path == null || path.equals("")) {
			throw new IllegalArgumentException("bad argument");
		}
		File rootFile = new File(path);
		if (rootFile.exists() == false) {
			DebugLog.LOGD(TAG, "end1 - removeSizeZeroFile(String)");
			return;
		}
		if (rootFile.isDirectory()) {
			File[] deleteFiles = rootFile.listFiles();
			if (deleteFiles != null) {
				for (File file : deleteFiles) {
					if (file.isFile() && 0 == file.length()) {
						if (!file.delete()) {
							DebugLog.LOGD(TAG, "file delete false");
						}
					}
				}
			}
			// A failed directory delete is only logged; the method returns nothing either way, so
			// callers get no result.
			if (!rootFile.delete()) {
				DebugLog.LOGD(TAG, "end - removeSizeZeroFile2");
				return;
			}
		}
		DebugLog.LOGD(TAG, "end2 - removeSizeZeroFile(String)");
	}

	/**
	 * フォルダ・ファイルを削除する
	 * @param path ディレクトリ
	 */
	public static void removeDirectoryAndFile(String path) {
		// Same shape as removeSizeZeroFile, but deletes every regular file directly inside the
		// directory whatever its size. Subfolders are not entered, so a directory that has any
		// subfolder remains after the call.
		DebugLog.LOGD(TAG, "start - removeDirectoryAndFile(String)");
		if (path == null || path.equals("")) {
			throw new IllegalArgumentException("bad argument");
		}
		File rootFile = new File(path);
		if (rootFile.exists() == false) {
			DebugLog.LOGD(TAG, "end1 - removeDirectoryAndFile(String)");
			return;
		}
		if (rootFile.isDirectory()) {
			File[] deleteFiles = rootFile.listFiles();
			if (deleteFiles != null) {
				for (File file : deleteFiles) {
					if (file.isFile()) {
						if (!file.delete()) {
							DebugLog.LOGD(TAG, "file delete false");
						}
					}
				}
			}
			if (!rootFile.delete()) {
				DebugLog.LOGD(TAG, "end - removeDirectoryAndFile2");
				return;
			}
		}
		DebugLog.LOGD(TAG, "end2 - removeDirectoryAndFile(String)");
	}

	/**
	 * ディレクトリ配下のファイル・フォルダを再帰的に削除する
	 * @param path ディレクトリ
	 */
	public static void removeAll(String path) {
		// Deletes everything under path, depth first: each subfolder is emptied by recursion
		// before its own delete, because File.delete fails on a non-empty folder. path itself is
		// kept. If path is not a directory, listFiles returns null and nothing happens.
		DebugLog.LOGD(TAG, "start - removeAll(String)");
		File[] deleteFiles = new File(path).listFiles();
		if (deleteFiles != null) {
			for (File file : deleteFiles) {
				if (file.isDirectory()) {
					// Recursion uses the absolute path, so nested entries are resolved the same
					// way whatever form the caller's path took.
					removeAll(file.getAbsolutePath());
					if (!file.delete()) {
						DebugLog.LOGD(TAG, "file delete false");
					}
				} else if (file.isFile()) {
					if (!file.delete()) {
						DebugLog.LOGD(TAG, "file delete false");
					}
				}
			}
		}
		DebugLog.LOGD(TAG, "end1 - removeAll(String)");
	}

	/**
	 * フォルダ，ファイル内リスト取得処理
	 * @param filePath ファイルパス
	 */
	public static void getFolderAndFileList(String filePath) {
		// Logs the name of every file and folder under filePath. Each folder is logged and then
		// walked at once, so the output is a pre-order walk in listFiles order, which carries no
		// guaranteed sorting.
		DebugLog.LOGD(TAG, "start - getFolderAndFileList(String)");
		if (filePath == null || filePath.equals("")) {
			throw new IllegalArgumentException("bad argument");
		}
		File file = new File(filePath);
		File list[] = file.listFiles();
		if (list != null) {
			for(int i=0; i < list.length; i++) {
				if (list[i].isFile()) {
					DebugLog.LOGI(TAG, "file   : " + list[i].getName());
				} else if (list[i].isDirectory()) {
					DebugLog.LOGI(TAG, "folder : " + list[i].getName());
					getFolderAndFileList(list[i].getPath());
				}
			}
		}
		DebugLog.LOGD(TAG, "end1 - getFolderAndFileList(String)");
	}

	/**
	 * フォルダ，ファイル内リスト取得処理(String)
	 * @param filePath ファイルパス
	 */
	public static String getFolderAndFileListStr(String filePath) {
		// String form of getFolderAndFileList: one "file:name" or "folder:name" line per entry,
		// with a folder's contents right after its line. For example, a directory holding a.txt
		// and sub/b.txt gives "file:a.txt\nfolder:sub\nfile:b.txt\n". Names carry no depth, and an
		// empty or missing directory gives "".
		if (filePath == null || filePath.equals("")) {
			throw new IllegalArgumentException("bad argument");
		}
		StringBuilder sb = new StringBuilder();
		File file = new File(filePath);
		File list[] = file.listFiles();
		if (list != null) {
			for(int i=0; i < list.length; i++) {
				if (list[i].isFile()) {
					sb.append("file:" + list[i].getName() + "\n");
				} else if (list[i].isDirectory()) {
					sb.append("folder:" + list[i].getName() + "\n");
					sb.append(getFolderAndFileListStr(list[i].getPath()));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * デバッグ用CSV・暗号化ファイル削除処理
	 * @param context コンテキスト
	 */
	public static void removeLogDebugFile(Context context) {
		// Debug-only cleanup of getDebugOutputDir on external storage. It deletes the identifyFile
		// entry there, then every non-hidden .csv and .enc file directly in that folder.
		DebugLog.LOGD(TAG, "start - removelogDebugFile(Context)");

		if(context == null) {
			throw new IllegalArgumentException("bad argument");
		}
		if (!DebugLog.isDebug()) {
			DebugLog.LOGD(TAG, "end1 - removelogDebugFile(Context)");
			return;
		}
		if (! Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// SDカードが見えない場合
			DebugLog.LOGW(TAG, "SD unmounted");
			return;
		}

		DebugLog.LOGI(TAG, "SD mounted");
		// pathString already ends with a separator, which the plain concatenation for identifyFile
		// below relies on. That delete's result is ignored.
		String pathString = getDebugOutputDir();
		// 識別ファイルを削除する
		new File(pathString + "identifyFile")
		.delete();

		// デバッグ出力ディレクトリ内の「*.csv」を全て削除する
		File[] logNameList = getFileList(
				pathString, new CsvFileFilter());
		// getFileList returns null when nothing matches, hence this check. It also drops hidden
		// entries, so a name such as ".old.csv" is left in place.
		if (logNameList != null) {
			for (File logName : logNameList) {
				if (!logName.delete()) {
					DebugLog.LOGW(TAG, "not delete.");
				}
			}
		}
		// デバッグ出力ディレクトリ内の「*.enc」を全て削除する
		logNameList = getFileList(
				pathString, new EncFileFilter());
		if (logNameList != null) {
			for (File logName : logNameList) {
				if (!logName.delete()) {
					DebugLog.LOGW(TAG, "not delete.");
				}
			}
		}

		DebugLog.LOGD(TAG, "end2 - removelogDebugFile(Context)");
	}

	/**
	 * 詳細ログ(detail-*.csv)削除処理
	 * @param context コンテキスト
	 */
	public static void removeDetailLogs(Context context) {
		// Deletes every non-hidden detail-*.csv file directly under getLocalDir. A file that
		// cannot be deleted is logged and skipped.
		DebugLog.LOGD(TAG, "start - removeDetailLogs(Context)");
		if (context == null) {
			throw new IllegalArgumentException("bad argument");
		}
		File[] detailLogNames = null;
		detailLogNames = getFileList(getLocalDir(context), new DetailFileFilter());
		if (detailLogNames != null) {
			for (File detailLogName : detailLogNames) {
				if (!detailLogName.delete()) {
					DebugLog.LOGW(TAG, "not delete.");
				}
			}
		}
		DebugLog.LOGD(TAG, "end1 - removeDetailLogs(Context)");
	}

	/**
	 * 通信記録リスト(commList.csv)とカウントファイルを削除
	 * @param context コンテキスト
	 */
	public static synchronized void removeAllComLogs(Context context) {
		// Deletes commList.csv and the commList.cnt count file from getLocalDir while holding the
		// FileUtil.class monitor, the same lock the decodeAndCopy methods use.
		DebugLog.LOGD(TAG, "start - removeAllComLogs(Context)");
		if (context == null) {
			throw new IllegalArgumentException("bad argument");
		}
		File[] allComNames = null;
		CommListFileFilter allcomFilter = new CommListFileFilter();
		String dir = getLocalDir(context);
		allComNames = getFileList(dir, allcomFilter);
		if (allComNames != null) {
			for (File allComName : allComNames) {
				if (!allComName.delete()) {
					DebugLog.LOGD(TAG, "file delete false");
				}
			}
		}
		// 通信記録のカウントファイルの削除
		File rfile =
				new File(
						new StringBuilder(dir).
						append("/" + COMM_COUNT_FILE).toString());
		// Once the count file is gone, getAllCommListCount returns a new LogInfo without reading
		// anything, because it checks that the file exists first.
		rfile.delete();

		DebugLog.LOGD(TAG, "end1 - removeAllComLogs(Context)");
	}

	/**
	 * ログファイル削除処理
	 * @param filePath ディレクトリ / ログ名
	 */
	public static void removeDetailLog(String filePath) {
		// Deletes the single file at filePath if it exists and is a regular file. Directories and
		// missing paths are left alone, and the outcome is only logged.
		DebugLog.LOGD(TAG, "start - removeDetailLog(String)");
		if (filePath == null || filePath.equals("")) {
			throw new IllegalArgumentException("bad argument");
		}
		File deleteFile = new File(filePath);
		if (deleteFile.exists() && deleteFile.isFile()) {
			if (!deleteFile.delete()) {
				DebugLog.LOGD(TAG, "end2 - removeDetailLog(String)");
			} else {
				DebugLog.LOGI(TAG, "delete file : " + filePath);
				DebugLog.LOGD(TAG, "end3 - removeDetailLog(String)");
			}
		} else {
			DebugLog.LOGD(TAG, "end1 - removeDetailLog(String)");
		}
	}

	/**
	 * 残余データをファイルへ書き込む
	 * @param outPath 出力ファイル名（フルパス）
	 * @param remData 残余データ
	 * @return true 成功
	 * @return false 失敗
	 */
	public static boolean writeNormalData(String outPath, int[] remData) {
		// Writes each int as one character through PrintWriter.write(int), which keeps only the
		// low 16 bits, and FileWriter encodes it with the platform default charset. For example,
		// {72, 105} writes "Hi". Any existing file is overwritten.
		DebugLog.LOGD(TAG, "start - writeNormalData(String, int[])");
		boolean ret = false;
		if (outPath == null || remData == null) {
			DebugLog.LOGE(TAG, "writeNormalData : bad argument1");
			throw new IllegalArgumentException("bad argument");
		}
		if (outPath.length() == 0) {
			DebugLog.LOGE(TAG, "writeNormalData : file name is blank");
			throw new IllegalArgumentException("bad argument");
		}
		File fi = new File(outPath);
		File fi2 = fi.getParentFile();
		// Only the immediate parent folder is created. If it already exists nothing is done; if
		// mkdir fails, for example because a higher folder is missing, false is returned before
		// the file is opened.
		if (!fi2.exists() && !fi2.mkdir()) {
			DebugLog.LOGD(TAG, "end1 - writeNormalData(String, int[])");
			return ret;
		}
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new BufferedWriter(new FileWriter(fi)));

			for (int data:remData) {
				pw.write(data);
			}
			pw.flush();
			// PrintWriter swallows write errors, so checkError after flush is what turns a failed
			// write into false. Only the FileWriter constructor can throw the IOException below.
			ret = !pw.checkError();
		} catch (IOException err) {
			DebugLog.LOGE(TAG, "IOException1", err);
			ret = false;
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
		DebugLog.LOGD(TAG, "end2 - writeNormalData(String, int[])");
		return ret;
	}

	/**
	 * データを暗号化してファイルへ出力
	 * @param context コンテキスト
	 * @param outPath 出力ファイル名（フルパス）
	 * @param writeData 出力データ
	 * @return true 成功
	 * @return false 失敗
	 */
	public static boolean saveEncryptData(
			Context context, String outPath, String writeData) {
		// Writes writeData in a single call to a KSL stream opened on outPath. In debug builds it
		// then copies the stored file byte-for-byte to the debug folder through decodeAndCopy2
		// with isPlan true.
		DebugLog.LOGD(TAG, "start - saveEncryptData(Context, String, String)");
		boolean ret = false;
		if (context == null || outPath == null || outPath.equals("") || writeData == null) {
			throw new IllegalArgumentException("bad argument");
		}
		File fi = new File(outPath);
		File fi2 = fi.getParentFile();
		// Uses the same parent-folder rule as writeNormalData: only one folder level is created.
		if (!fi2.exists() && !fi2.mkdir()) {
			DebugLog.LOGD(TAG, "end - saveEncryptData1");
			return ret;
		}

		KSLOutputStream out = null;
		try {
			KSL kflk = KSL.get(context);
			DebugLog.LOGI(TAG, "外部定義ファイル保存開始 " + "CatalogeActivity");
			// A KSLException from openFile returns false before anything is written.
			out = kflk.openFile(outPath, 4, 0);
		} catch (KSLException e) {
			DebugLog.LOGE(TAG, "KSLException1 msg : " + KSLException.getDescriptionByErrorCode(e.getErrorCode()));
			DebugLog.LOGE(TAG, "KSLException1 val : " + e.getErrorCode());
			DebugLog.LOGE(TAG, "KSLException1", e);
			DebugLog.LOGD(TAG, "end1 - saveEncryptData(Context, String, String)");
			return ret;
		} catch (ExceptionInInitializerError e) {
			DebugLog.LOGE(TAG, "ExceptionInInitializerError1", e);
			throw new ExceptionInInitializerError();
		} catch (NoClassDefFoundError e) {
			DebugLog.LOGE(TAG, "NoClassDefFoundError1", e);
			throw new NoClassDefFoundError();
		}

		try {
			// writeData is encoded with the platform default charset.
			out.write(writeData.getBytes());
			// ret is set before the debug copy, and the copy's result is ignored, so a failed
			// debug copy never turns success into false. The copy runs while out is still open.
			ret = true;

			// The debug copy is named after the last "/"-separated part of outPath plus ".enc";
			// for example, a path ending in cat.dat gives getDebugOutputDir() + "cat.dat.enc".
			if (DebugLog.isDebug()) {
				String[] tempStr = outPath.split("/");
				String fileName = tempStr[tempStr.length -1];
				decodeAndCopy2(context,
						outPath,
						getDebugOutputDir() + fileName + ".enc",
						true);
			}
		} catch (IOException e) {
			ret = false;
			DebugLog.LOGE(TAG, "IOException2", e);
		} finally {
			// A close failure is only logged and leaves ret as it was.
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				DebugLog.LOGW(TAG, "IOException3", e);
			}
			DebugLog.LOGI(TAG, "外部定義ファイル保存終了");
		}

		DebugLog.LOGI(TAG, "saveEncryptData2 ret : " + Boolean.toString(ret));
		DebugLog.LOGD(TAG, "end2 - saveEncryptData(Context, String, String)");
		return ret;
	}

	/**
	 * デバイス本体の生成カードデータをファイルに保存する
	 * カードデータは加入者IDより生成する
	 * @param context コンテキスト
	 * @param outPath 保存先のファイル名（フルパス）
	 * @return true 成功
	 * @return false 失敗
	 */
	public static boolean makeGeneCardFile(Context context, String outPath) {
		// Takes the subscriber ID from SystemServices and has KSL build card bytes from its UTF-8
		// form. The bytes are written unchanged through a plain FileOutputStream, which overwrites
		// outPath. Returns false when the ID is null or when any IO or KSL step fails.
		DebugLog.LOGD(TAG, "start - makeGeneCardFile(Context, String)");
		if (context == null || outPath == null || outPath.equals("")) {
			throw new IllegalArgumentException("bad argument");
		}

		final String strDevName = SystemServices.getSubscriberId(context, false);
		if (strDevName == null) {
			DebugLog.LOGD(TAG, "end1 - makeGeneCardFile(Context, String)");
			return false;
		}
		FileOutputStream out = null;
		KSL ksl;
		boolean ret = true;
		try {
			// カードデータ生成
			ksl = KSL.get(context);
			byte [] cardData = ksl.createGeneCard(
					strDevName.getBytes("UTF-8"));

			// カードをファイルに保存
			File fi = new File(outPath);
			// mkdirs returns false when the folders already exist or cannot be made. In the second
			// case, FileOutputStream below throws IOException and ret becomes false.
			if (!fi.getParentFile().mkdirs()) {
				DebugLog.LOGI(TAG, "mkdirs exist ");
			}
			// ファイル出力
			out = new FileOutputStream(fi);
			out.write(cardData);
		} catch (IOException e) {
			DebugLog.LOGE(TAG, "IOException1", e);
			ret = false;
		} catch (ExceptionInInitializerError e) {
			DebugLog.LOGE(TAG, "ExceptionInInitializerError1", e);
			throw new ExceptionInInitializerError();
		} catch (NoClassDefFoundError e) {
			DebugLog.LOGE(TAG, "NoClassDefFoundError1", e);
			throw new NoClassDefFoundError();
		} catch (KSLException e) {
			DebugLog.LOGE(TAG, "KSLException1 msg : " + KSLException.getDescriptionByErrorCode(e.getErrorCode()));
			DebugLog.LOGE(TAG, "KSLException1 val : " + e.getErrorCode());
			DebugLog.LOGE(TAG, "KSLException1", e);
			ret = false;
		}finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// A close failure is only logged and leaves ret true.
				DebugLog.LOGW(TAG, "KSLException2", e);
			}
		}
		String log = "end - makeGeneCardFile3 ret : " +
				Boolean.toString(ret);
		DebugLog.LOGI(TAG, log);
		DebugLog.LOGD(TAG, "end3 - makeGeneCardFile(Context, String)");
		return ret;
	}

	/**
	 * カタログデータの保管先ディレクトリを返す
	 * @param context Contextオブジェクト
	 * @return String ディレクトリパス文字列
	 */
	public static String getLocalCatalogueDir(Context context) {
		// Catalogue data shares the log folder: this returns exactly getLocalDir(context).
		DebugLog.LOGD(TAG, "start - getLocalCatalogueDir(Context)");
		if (context == null) {
			throw new IllegalArgumentException("bad argument");
		}

		DebugLog.LOGD(TAG, "end1 - getLocalCatalogueDir(Context)");

		return getLocalDir(context);
	}
	/**
	 * ログの保管先ディレクトリ
	 * @return String ディレクトリパス文字列
	 */
	public static String getLocalDir(Context context) {
		DebugLog.LOGD(TAG, "start - getLocalDir(Context)");
		if (context == null) {
			throw new IllegalArgumentException("bad argument");
		}

		DebugLog.LOGD(TAG, "end1 - getLocalDir(Context)");
		// Builds <files dir>/checker from the app's internal files directory. Nothing here creates
		// the folder, so callers that write there must create it or rely on it existing.
		return context.getFilesDir().getPath() +
				File.separator + "checker";
	}

	/**
	 * 送信ファイル保管先ディレクトリ
	 * @return String ディレクトリパス文字列
	 */
	public static String getLocalSendDir(Context context) {
		DebugLog.LOGD(TAG, "start - getLocalSendDir(Context)");
		if (context == null) {
			throw new IllegalArgumentException("bad argument");
		}

		DebugLog.LOGD(TAG, "end1 - getLocalSendDir(Context)");
		// makeZipFile writes its archives to this folder and does not create it.
		return getLocalDir(context) + File.separator + "send";
	}

	/**
	 * 識別ファイル保管先ディレクトリ
	 * @return String ディレクトリパス文字列
	 */
	public static String getLocalImsiDir(Context context) {
		DebugLog.LOGD(TAG, "start - getLocalImsiDir(Context)");
		if (context == null) {
			throw new IllegalArgumentException("bad argument");
		}

		DebugLog.LOGD(TAG, "end1 - getLocalImsiDir(Context)");
		// Lies under getLocalDir. The identifyFile that removeLogDebugFile deletes is the one on
		// external storage, not this one.
		return getLocalDir(context) + File.separator + "identifyFile";
	}

	/**
	 * デバッグデータがあるSDカードのディレクトリを返す
	 * @return String ディレクトリパス文字列
	 */
	public static String getDebugOutputDir() {
		// Unlike the getLocal paths, this one ends with a separator, so callers append file names
		// directly, as in getDebugOutputDir() + name + ".enc". No mount check is made here.
		return Environment.getExternalStorageDirectory() +
				File.separator + "checker_android" +
				File.separator;
	}

	/**
	 * 通信記録のカウントファイルを読み込む
	 * @param context コンテキスト
	 * @return 各種カウント
	 */
	public static MgrService.LogInfo getAllCommListCount(Context context) {
		// Reads six counters from commList.cnt in getLocalDir, one character each through a UTF-8
		// InputStreamReader, so each count is that character's code point. For example, a file
		// whose first two bytes are 0x03 and 0x02 gives allCommLogCount 3 and safeCommCount 2. A
		// missing file gives a new LogInfo.
		DebugLog.LOGD(TAG, "start - getAllCommListCount(Context)");
		int allCommLogCount = 0;
		int safeCommCount = 0;
		int failCommCount = 0;
		int allCommCount = 0;
		int wifiConnectCommCount = 0;
		int wifiDisconnectCommCount = 0;
		InputStreamReader isr = null;

		if (context == null) {
			throw new IllegalArgumentException("bad argument");
		}
		String dir = getLocalDir(context);
		File f = new File(
				new StringBuilder(dir).
				append("/" + COMM_COUNT_FILE).toString());

		if (f.exists() == false) {
			DebugLog.LOGD(TAG, "end1 - getAllCommListCount(Context)");
			return new MgrService.LogInfo();
		}
		try {

			FileInputStream fis =
					new FileInputStream(
							new StringBuilder(dir).
							append("/" + COMM_COUNT_FILE).toString());
			isr = new InputStreamReader(fis, "UTF-8");
			// read returns -1 at end of file, so a count file shorter than six characters leaves
			// -1 in the remaining counters. An IOException partway keeps the values read so far
			// and 0 for the rest.
			allCommLogCount = isr.read();
			safeCommCount = isr.read();
			failCommCount = isr.read();
			allCommCount = isr.read();
			wifiConnectCommCount = isr.read();
			wifiDisconnectCommCount = isr.read();
		} catch (IOException e) {
			DebugLog.LOGE(TAG, "IOException1", e);
		} finally {
			try {
				if (isr != null) {
					isr.close();
				}
			} catch (IOException e) {
				DebugLog.LOGW(TAG, "IOException2", e);
			}
		}

		MgrService.LogInfo logInfo = new MgrService.LogInfo();
		logInfo.allCommLogCount = allCommLogCount;
		logInfo.safeCommCount = safeCommCount;
		logInfo.failCommCount = failCommCount;
		logInfo.allCommCount = allCommCount;
		logInfo.wifiConnectCommCount = wifiConnectCommCount;
		logInfo.wifiDisconnectCommCount = wifiDisconnectCommCount;

		DebugLog.LOGD(TAG, "end2 - getAllCommListCount(Context)");
		return logInfo;
	}

	/**
	 * KSLRandomAccessFileクラスを使用した暗号ファイル作成用クラス
	 */
	public static class FileUtilByRandomAccessFileEncrypt {

		private static final String TAG = "FileUtil.FileUtilByRandomAccessFileEncrypt";

		/**
		 * mKsl is fetched once in the constructor and reused. mOut is reopened on every
		 * createNormalDataToEncryptData call and closed by finish, so an instance holds no open
		 * handle between calls.
		 */
		private KSL mKsl = null;
		private KSLRandomAccessFile mOut = null;
		private String mFilePath = null;

		/**
		 * コンストラクタ
		 * @param context アプリケーションコンテキスト
		 * @param filePath 暗号化するファイルのフルパス
		 */
		public FileUtilByRandomAccessFileEncrypt(Context context, String filePath) {

			// Only validates the arguments and resolves KSL; no file is opened or created until
			// createNormalDataToEncryptData runs.
			DebugLog.LOGD(TAG, "start - " +
					"FileUtilByRandomAccessFileEncrypt(Context, String)");

			if (context == null ||
					filePath == null || filePath.equals("")) {
				throw new IllegalArgumentException("bad argument");
			}

			mFilePath = filePath;
			try {
				mKsl = KSL.get(context);

			} catch (ExceptionInInitializerError e) {
				DebugLog.LOGE(TAG, "ExceptionInInitializerError1", e);
				throw new ExceptionInInitializerError();
			} catch (NoClassDefFoundError e) {
				DebugLog.LOGE(TAG, "NoClassDefFoundError1", e);
				throw new NoClassDefFoundError();
			}

			DebugLog.LOGD(TAG, "end1 - " +
					"FileUtilByRandomAccessFileEncrypt(Context, String)");
		}

		/**
		 * 後処理
		 * ストリームを閉じる
		 */
		private void finish() {
			// Closes mOut but leaves the reference in place; the next append call sets it to null
			// before reopening.
			DebugLog.LOGD(TAG, "start - " +
					"FileUtilByRandomAccessFileEncrypt::finish()");
			if (mOut != null) {
				mOut.close();
			}
			DebugLog.LOGD(TAG, "end1 - " +
					"FileUtilByRandomAccessFileEncrypt::finish()");
		}

		/**
		 * 作成された通常のデータを暗号化ファイルに追記する (追記)
		 * （正規データ ⇒ 暗号化ファイル）
		 * @param fileData 正規データ保存するデータ
		 * @return 0:成功、-1:失敗、-2:異常(エラーコード5)
		 */
		public int createNormalDataToEncryptData(byte[] fileData) {

			// Each call appends fileData to mFilePath. An existing file is opened with argument 1
			// and positioned at its end; a new file is opened with argument 4. The handle is
			// closed after the single write.
			DebugLog.LOGD(TAG, "start - " +
					"createNormalDataToEncryptData(byte[])");

			if(fileData == null) {
				throw new IllegalArgumentException("bad argument");
			}

			// エラーとして返す戻り値
			int iErrorRNormal = FileUtil.ERROR;

			try {
				// Cleared first, so if opening throws IOException, finish has nothing to close
				// rather than a handle left from an earlier call.
				mOut = null;
				File f = new File(mFilePath);
				if (f.exists()) {
					// 既存ファイルを追記モードで開く
					mOut = mKsl.openRandomAccessFile(
							mFilePath, 1, 0);
					// 最後尾に書き込みをセット
					mOut.seek(0);
					// Positions the file by seeking to 0 and then skipping length() bytes, cast to
					// int, so the write lands after the existing content.
					mOut.skipBytes((int)mOut.length());
				} else {
					// 暗号化ファイルを新規作成
					mOut = mKsl.openRandomAccessFile(
							mFilePath, 4, 0);
				}

			} catch (KSLException e) {
				int errorCode = e.getErrorCode();
				// Only KSL error code 5 maps to OTHER_ERROR; every other KSL failure returns
				// ERROR.
				if (5 == errorCode) {
					iErrorRNormal = FileUtil.OTHER_ERROR;

				}
				DebugLog.LOGE(TAG, "KSLException1 msg : " +
						KSLException.getDescriptionByErrorCode(errorCode));
				DebugLog.LOGE(TAG, "KSLException1 val : " + errorCode);
				DebugLog.LOGE(TAG,  "KSLException1", e);
				DebugLog.LOGD(TAG, "end1 - createNormalDataToEncryptData(byte[])");
				return iErrorRNormal;
			} catch (IOException e) {
				// An IOException while opening or positioning closes the handle and returns ERROR.
				finish();
				DebugLog.LOGE(TAG, "IOException1", e);
				return iErrorRNormal;
			}

			try {
				// The handle is closed right after the write whether it succeeds or fails, so each
				// call opens and closes the file exactly once.
				mOut.write(fileData);
				// 後処理
				finish();

			} catch (IOException e) {
				// 後処理
				finish();
				DebugLog.LOGE(TAG, "IOException3", e);
				DebugLog.LOGD(TAG, "end2 - createNormalDataToEncryptData(byte[])");
				return iErrorRNormal;
			}

			DebugLog.LOGI(TAG, "createNormalDataToEncryptData ret : " +
					Integer.toString(FileUtil.SUCCESS));
			DebugLog.LOGD(TAG, "end3- createNormalDataToEncryptData(byte[])");

			return FileUtil.SUCCESS;
		}
	}
}
