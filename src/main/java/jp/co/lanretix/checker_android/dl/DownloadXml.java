/*
 * Downloads a text file over HTTP(S) on a background AsyncTask and passes its body to a listener
 * on the main thread. The host, a path prefix and Basic-auth credentials come from lines of the
 * AES-encrypted asset checker.dat, which getData decrypts in full on each call. execute hands the
 * file name to DownloadXmlTask.doInBackground, which reads those lines, builds the URL, sends a
 * GET and reads the body; onPostExecute then calls onDownloaded. mLastModified and the listener
 * are shared fields, so set them before execute. A null result means setup, connection or reading
 * failed.
 */
package jp.co.lanretix.checker_android.dl;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import jp.co.lanretix.checker_android.debug.DebugLog;

/**
 * サーバーからXMLファイルのダウンロード処理を行う
 *
 */
public class DownloadXml {

    /** ログ出力用タグ */
    private static final String TAG = "DownloadXml";

    /** サーバー接続プロトコル */
    private static final String SERVER_PROTOCOL = "https";
    /** ポート番号 */
    private static final int SERVER_PORT = 443;
    /** 接続時タイムアウト */
    private static final int CONNECT_TIMEOUT = 10000;
	/** 読み込み時タイムアウト */
    private static final int READ_TIMEOUT = 5000;

    /** コンテキスト */
    private Context mCon;
    /** ダウンロードタスク */
    private DownloadXmlTask mTask;
    /** 結果リスナ */
    onResultListener mResultListener;
    /** 前回のXMLファイルタイムスタンプ */
	long mLastModified;

	/** インデックス値最小値 */
	private static final int INDEX_MIN = 0;

	/** インデックス値最大値 */
	private static final int INDEX_MAX = 4;


    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public DownloadXml(Context context) {
		// -1 is the sentinel meaning "send no If-Modified-Since"; doInBackground compares against
		// exactly -1. The task is created once here, and an AsyncTask instance runs only once, so
		// each DownloadXml can download a single time.
		mLastModified = -1;
		mTask = new DownloadXmlTask();
        mCon = context;
    }

    /**
     * ダウンロード実行
     *
     * @param data 取得対象
     * @return 実行結果が正常の場合はtrue/異常の場合はfalse
     */
    public boolean execute(String data) {
    	// Returns right after scheduling the task, and data becomes the file name placed after
    	// "/setting/". The result arrives later through onDownloaded. A second call on the same
    	// object throws IllegalStateException from AsyncTask, which is caught here and reported as
    	// false.
    	DebugLog.LOGD(TAG, "start - execute(String)");
    	try {
    		mTask.execute(data);
    	} catch (Exception e) {
    		DebugLog.LOGE(TAG, e.getClass().toString() + "1", e);
    		DebugLog.LOGD(TAG, "end1 - execute(String)");
    		return false;
		}
		DebugLog.LOGD(TAG, "end2 - execute(String)");
		return true;
	}
    /**
     * サーバーポート番号取得
     *
     * @return サーバーポート番号
     */
    public int getServerPort() {
        DebugLog.LOGD(TAG, "start - getServerPort()");
		DebugLog.LOGD(TAG, "end1 - getServerPort()");
        return SERVER_PORT;
    }
    /**
     * サーバー接続プロトコル取得
     *
     * @return サーバー接続プロトコル
     */
    public String getServerProtocol() {
        // doInBackground uses this value both as the URL scheme and to choose the HTTPS connection
        // cast.
        DebugLog.LOGD(TAG, "start - getServerProtocol()");
		DebugLog.LOGD(TAG, "end1 - getServerProtocol()");
        return SERVER_PROTOCOL;
    }

    /**
     * リスナセット
     *
     * @param listener リスナ
     */
    public void setResultListener(onResultListener listener) {
        DebugLog.LOGD(TAG, "start - setResultListener(onResultListener)");
        DebugLog.LOGD(TAG, "end1 - setResultListener(onResultListener)");
        // onPostExecute reads the field only when the download finishes. A listener set after
        // execute but before completion still gets the result, and with null the result is
        // dropped.
        mResultListener = listener;
    }
    /**
     * ファイルタイムスタンプセット
     *
     * @param lastModified タイムスタンプ
     */
    public void setLastModified(long lastModified){
    	DebugLog.LOGD(TAG, "start - setLastModified(long)");
    	// Milliseconds since the epoch, as taken by Date(long); passing -1 turns the conditional
    	// header off again.
    	mLastModified = lastModified;
    	DebugLog.LOGD(TAG, "end1 - setLastModified(long)");
    }
    /**
     * asset/checker.dat読み込み
     *
     * @param index インデックス
     * @return 読み込みデータ(エラー発生時はnull)
     */
    private String getData(int index) {
    	// Decrypts the whole asset, splits it on "\n" and returns one line. Every public getDataN
    	// call repeats the decryption, and an index outside 0..4 yields null.
    	DebugLog.LOGD(TAG, "start - getData(int)");

    	// This only bounds the index. The decrypted text must also hold at least index+1 lines, or
    	// splitString[index] throws.
    	if(index < INDEX_MIN || INDEX_MAX < index){
			DebugLog.LOGD(TAG, "end - getData(int)1");
    		return null;
    	}

    	Cipher cipher = null;
        try{
        	cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        }catch(NoSuchAlgorithmException  e){
        	e.printStackTrace();
        	return "";
        }catch(NoSuchPaddingException e){
			DebugLog.LOGE(TAG, "NoSuchPaddingException1", e);
			DebugLog.LOGD(TAG, "end - getData(int)2");
			return null;
		}
        MessageDigest md;
        try{
        	// The key is the MD5 digest of a fixed string. That gives 16 bytes, so the cipher runs
        	// as AES-128.
        	md = MessageDigest.getInstance("MD5");
        }catch(NoSuchAlgorithmException e){
			DebugLog.LOGE(TAG, "NoSuchAlgorithmException2", e);
			DebugLog.LOGD(TAG, "end - getData(int)3");
			return null;
        }
        md.update("ASSET_KEY_PLACEHOLDER".getBytes());
        SecretKeySpec keySpec = new SecretKeySpec(md.digest(),"AES");
        // A fixed 16-byte IV, matching the AES block size that CBC requires; it must be the one
        // used when the asset was encrypted.
        IvParameterSpec iv = new IvParameterSpec(new byte[] {0x22, 0x5e, (byte) 0xd1, (byte) 0xa4, (byte) 0xd6, 0x0d, (byte) 0xd5, 0x4a, (byte) 0x83, 0x30, (byte) 0xfb, 0x19, (byte) 0xbe, (byte) 0xb5, (byte) 0x8e, (byte) 0xf4});
        try{
			// Init failures return null, which doInBackground treats as "do not download".
			cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
		}catch(InvalidKeyException e){
			DebugLog.LOGE(TAG, "InvalidKeyException3", e);
			DebugLog.LOGD(TAG, "end - getData(int)4");
			return null;
		}catch(InvalidAlgorithmParameterException e){
			DebugLog.LOGE(TAG, "InvalidAlgorithmParameterException4", e);
			DebugLog.LOGD(TAG, "end - getData(int)5");
			return null;
		}

        InputStream ins = null;
        // Uses the Context passed to the constructor, so that Context must stay usable until the
        // task has run.
        AssetManager as = mCon.getResources().getAssets();
        try{
        	ins = as.open("checker.dat");
        	if(ins == null){
        		return null;
        	}
        }catch(IOException e) {
			DebugLog.LOGE(TAG, "IOException5", e);
			DebugLog.LOGD(TAG, "end - getData(int)6");
			return null;
		}
        try {
        	// The ciphertext is decrypted in one doFinal call, which also strips PKCS5 padding. A
        	// wrong key or damaged file surfaces as IllegalBlockSizeException or
        	// BadPaddingException below and returns null.
        	byte tempByte[] = new byte[ins.available()];
        	ins.read(tempByte);
        	byte[] data = cipher.doFinal(tempByte);
        	String targetString = new String(data);
        	// A decrypted text of "a\nb\nc\nd\ne" with index 2 returns "c". Any "\r" from CRLF
        	// line ends stays on the line.
        	String[] splitString = targetString.split("\n");
			if(DebugLog.isDebugUser()){
				DebugLog.LOGI(TAG, "getData(int) index : " + index);
			}
			DebugLog.LOGD(TAG, "end - getData(int)10");
        	return splitString[index];
        } catch (IOException e) {
			DebugLog.LOGE(TAG, "IOException6", e);
			DebugLog.LOGD(TAG, "end - getData(int)7");
        } catch (IllegalBlockSizeException e) {
			DebugLog.LOGE(TAG, "IllegalBlockSizeException7", e);
			DebugLog.LOGD(TAG, "end - getData(int)8");
		} catch (BadPaddingException e) {
			DebugLog.LOGE(TAG, "IllegalBlockSizeException8", e);
			DebugLog.LOGD(TAG, "end - getData(int)9");
		}finally{
			// The stream is closed on every path once it is open, including the successful return
			// above.
			if(ins != null){
				try {
					ins.close();
				} catch (IOException e) {
					DebugLog.LOGE(TAG, "IOException10", e);
				}
			}
		}
        // Only reached after one of the caught read or decrypt exceptions.
        return null;
    }
	/**
	 * asset/checker.dat読み込み
	 *
	 * @param なし
	 * @return 読み込みデータ[0]：XMLファイルを格納しているサーバーのホスト
	 */
	public String getData0() {
    	DebugLog.LOGD(TAG, "start - getData0()");
		DebugLog.LOGD(TAG, "end1 - getData0()");
        // The host part passed to the URL constructor in doInBackground.
        return getData(0);
    }
    /**
	 * asset/checker.dat読み込み
	 *
     * @param なし
     * @return 読み込みデータ[1]：ローカル対象パス
     */
    final String getData1() {
    	DebugLog.LOGD(TAG, "start - getData1()");
    	DebugLog.LOGD(TAG, "end1 - getData1()");
        // The path prefix; doInBackground appends "/setting/" and the file name to it.
        return getData(1);
    }
	/**
	 * asset/checker.dat読み込み
	 *
	 * @param なし
	 * @return 読み込みデータ[2]
	 */
	public String getData2() {
        DebugLog.LOGD(TAG, "start - getData2()");
		DebugLog.LOGD(TAG, "end1 - getData2()");
        return getData(2);
    }
    /**
     * 接続URLのユーザー名取得
     *
     * @param  なし
     * @return ユーザー名
     */
    public final String getData3() {
    	DebugLog.LOGD(TAG, "start - getData3()");
		DebugLog.LOGD(TAG, "end1 - getData3()");
        // Used with getData4 as the Basic-auth user name.
        return getData(3);
    }
    /**
     * 接続URLのパスワード取得
     *
     * @param なし
     * @return パスワード
     */
    public final String getData4() {
    	DebugLog.LOGD(TAG, "start - getData4()");
		DebugLog.LOGD(TAG, "end1 - getData4()");
        // Used with getData3 as the Basic-auth password.
        return getData(4);
    }


    /**
     * DownloadXMLのリスナ
     *
     */
    public interface onResultListener {
        /** XMLファイル取得完了時に呼び出されるメソッド
         * @param result 取得したデータ(失敗時はnull)
         */
        void onDownloaded(String result);
    }


    /**
     * ダウンロード処理を行うAsyncTaskクラス
     *
     */
    class DownloadXmlTask extends AsyncTask<String, Void, String> {

        /**
         * SDカードからカタログファイル名を読み込む
         *
         * @param fileName ファイル名
         * @return カタログファイル名(ファイルがない場合は空文字、読み込み失敗時はnull)
         */
        private String getCatalogueNameFromSD(String fileName){
        	// Returns "" when the file is missing and null on a read error. Both still end up
        	// concatenated into the path: "" gives ".../setting/", and null gives
        	// ".../setting/null".
        	DebugLog.LOGE(TAG,"★★★SDカードからカタログファイル名読み込み★★★");
        	File f = new File(Environment.getExternalStorageDirectory() + "/checker_android/" + fileName);
        	if(!f.exists()){
    			DebugLog.LOGE(TAG,"★★★SDカードにファイルがありません★★★");
        		return "";
        	}

        	InputStream ins = null;
        	try {
				ins = new FileInputStream(f);
			} catch (FileNotFoundException e) {
    			DebugLog.LOGE(TAG,"★★★SDカードにファイルがありません★★★", e);
				return "";
			}
        	ByteArrayOutputStream os = null;
            int readSize = 0;
            byte[] buf = new byte[1024];
            try{
            	os = new ByteArrayOutputStream();
	            // read returns -1 at end of file, which ends the loop; with a non-empty buffer it
	            // does not return 0.
	            while ((readSize = ins.read(buf)) > 0) {
	                os.write(buf, 0, readSize);
	            }
	            // The content is used verbatim, so the file should hold just the name with no
	            // trailing newline.
	            return new String(os.toByteArray(), "UTF-8");
            }catch(IOException e){
            	DebugLog.LOGE(TAG,"★★★IOException1★★★", e);
            }finally{
            	if(ins != null){
            		try {
						ins.close();
					} catch (IOException e) {
						DebugLog.LOGW(TAG,"★★★IOException2★★★", e);
					}
            	}
            	if(os != null){
            		try {
						os.close();
					} catch (IOException e) {
						DebugLog.LOGW(TAG,"★★★IOException3★★★", e);
					}
            	}
            }
            // Only reached after an IOException while reading.
            return null;
        }

        @Override
        protected String doInBackground(String... data) {
            // Runs on a worker thread. data[0] must be present, and any early return yields null,
            // which the listener receives.
            DebugLog.LOGD(TAG, "start - DownloadXmlTask::doInBAckground(String...)");
            HttpURLConnection conn = null;
            String result = null;
            InputStream ins = null;
            ByteArrayOutputStream os = null;

            // サーバーアドレスの取得(nullの場合は処理を行わない)
            String serverAddress = getData0();
            // A null line from the asset stops the task before any network access.
            if (serverAddress == null) {
                return result;
            }

            // ローカル対象パス名取得(nullの場合は処理を行わない)
            String localAddress = getData1();
            if (localAddress == null) {
                return result;
            }

            // URL設定
            String settingPath = localAddress + "/setting/" + data[0];

            // デバッグモード時はSDカード内に配置したカタログファイル名に置き換え
            if (DebugLog.isDebugCatalogue()) {
                // With a prefix "/x" and a file name "a.xml" the path is "/x/setting/a.xml"; in
                // debug-catalogue mode the SD-card name replaces "a.xml".
                settingPath = localAddress + "/setting/" + getCatalogueNameFromSD("catalogue_name.txt");
            }

            // ログ出力
            if(DebugLog.isDebugUser()){
            	DebugLog.LOGI(TAG, settingPath);
            }

            // サーバー接続情報取得（プロトコル）
            String serverProtocol = getServerProtocol();

            // Exceptions while building or connecting are only logged. conn may then be non-null
            // but unconnected, and the later getInputStream either connects itself or throws
            // IOException, leaving result null.
            try {
                // イニシャライザ
                URL url = null;

                // URL設定
                url = new URL(serverProtocol, serverAddress, settingPath);

                // サーバー接続情報設定 for SSL
                if (serverProtocol.startsWith("https")) {
                    // The cast holds because a URL with an https scheme opens an
                    // HttpsURLConnection.
                    conn = (HttpsURLConnection) url.openConnection();
                }
                // ネットワークアクセス実行時の各種情報設定
                else {
                    conn = (HttpURLConnection) url.openConnection();
                }

                // リクエストメソッド設定
                conn.setRequestMethod("GET");
                // 接続タイムアウト設定
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                // 読出しタイムアウト設定
                conn.setReadTimeout(READ_TIMEOUT);
                // ヘッダ内MIMEタイプ指定
                conn.setRequestProperty("Content-type", "text/xml");
				// 更新日時チェック
				if (mLastModified != -1) {
					Date date = new Date(mLastModified);
					// Locale.US and the GMT zone give the HTTP date form with English day and
					// month names. A value of 0 formats as "Thu, 01 Jan 1970 00:00:00 GMT".
					SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
					format.setTimeZone(TimeZone.getTimeZone("GMT"));
					String formatMsg = format.format(date);
					DebugLog.LOGI(TAG, "set lastModified=" + formatMsg);

					conn.setRequestProperty("If-Modified-Since", formatMsg);
				}

                // ユーザー情報
                String id = getData3();
                String pass = getData4();
                // Missing credentials return null before connect. Otherwise "id:pass" is sent as
                // Base64 with NO_WRAP, so no newline enters the header; "u" and "p" give "dTpw".
                if (id == null || pass == null) {
					DebugLog.LOGD(TAG, "end1 - DownloadXmlTask::doInBAckground(String...)");
                    return result;
                }
                // 接続情報(IDとパスワードをコロンで区切って並べる)
                String basicInfo = id + ":" + pass;
                // 基本認証を行うためHTTPS時にも接続ヘッダに認証情報を追加
                conn.setRequestProperty(
                        "Authorization",
                        "Basic " + Base64.encodeToString(basicInfo.getBytes(), Base64.NO_WRAP));

                // サーバー上のパスを含むURLにアクセス
                conn.connect();
            } catch (Exception e) {
                // Exception is caught broadly, so MalformedURLException, cast failures and connect
                // errors all end up here.
                DebugLog.LOGE(TAG, e.getClass().toString(), e);
            }

            // 接続を生成できなかった場合は終了
            if (conn == null) {
				// conn is null only when URL creation or openConnection failed.
				DebugLog.LOGD(TAG, "end2 - DownloadXmlTask::doInBAckground(String...)");
                return result;
            }

            // 受信データは最大1024バイト単位で読み込み
            byte[] buf = new byte[1024];
            int readSize = 0;
            try {
                // サーバーから送られてくるBodyを読み込む
                ins = conn.getInputStream();
                os = new ByteArrayOutputStream();
                // The body is gathered in 1024-byte chunks until read returns -1.
                while ((readSize = ins.read(buf)) > 0) {
                    os.write(buf, 0, readSize);
                }

                byte[] body = os.toByteArray();
                // Always decoded as UTF-8, whatever charset the response declares. A status of 400
                // or above makes getInputStream throw IOException, so result stays null.
                result = new String(body, "UTF-8");
            } catch (IOException e) {
                DebugLog.LOGE(TAG, "IOException1", e);
            } finally {
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {
                        DebugLog.LOGW(TAG, "IOException2", e);
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        DebugLog.LOGW(TAG, "IOException3", e);
                    }
                }
                if (conn != null) {
                    // Disconnecting after both streams are closed releases the connection on
                    // success and on failure alike.
                    conn.disconnect();
                }
            }
			DebugLog.LOGI(TAG, "downloaded data=" + result);
			DebugLog.LOGD(TAG, "end3 - DownloadXmlTask::doInBAckground(String...)");
            return result;
        }

        @Override
        protected void onCancelled() {
        	// A cancelled AsyncTask skips onPostExecute, so no onDownloaded call follows a cancel.
        	DebugLog.LOGD(TAG, "start - DownloadXmlTask::onCancelled()");
			DebugLog.LOGI(TAG, "onCancel");
            super.onCancelled();
			DebugLog.LOGD(TAG, "end1 - DownloadXmlTask::onCancelled()");
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread with the value from doInBackground.
            super.onPostExecute(result);
            DebugLog.LOGD(TAG, "start - DownloadXmlTask::onPostExecute(String)");
			DebugLog.LOGI(TAG, "---------- onPostExecute result=" + result);

            // The listener is read now, at completion, not when execute was called.
            if (mResultListener != null) {
                mResultListener.onDownloaded(result);
            }
			DebugLog.LOGD(TAG, "end1 - DownloadXmlTask::onPostExecute(String)");
        }
    }
}
