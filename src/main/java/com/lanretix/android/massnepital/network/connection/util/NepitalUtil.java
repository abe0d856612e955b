/*
 * Sends POST requests to a server whose base URL is decrypted from an app string resource with
 * SEED, and reads the JSON replies. Public calls build a relative path; fleGetContents adds the
 * server URL and a default 4000 ms timeout. fleGetByteArray then posts with the stored session
 * cookie, saves any new session cookie and returns the body bytes. Every transport or status
 * failure leaves fleGetByteArray as an undeclared ServerNotFoundException, which sendResultFailure
 * and sendResult catch and turn into null or false. The Context passed in must be a BaseActivity.
 */
package com.lanretix.android.massnepital.network.connection.util;

import android.content.Context;

import com.lanretix.android.massnepital.BaseActivity;
import com.lanretix.android.massnepital.maker.IMaker;
import com.lanretix.android.massnepital.network.data.Stored;
import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.R;
import com.lanretix.android.nepital.api.Crypto;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

/**
 * NepitalAPIの呼び出し.<br>
 * リクエスト送信はPOSTのみを使用する.<br>
 * パラメータに値を必要とするAPIにはArrayListでパラメータを格納して使用する.<br>
 * <br>
 * URL
 * <ul>
 * <li>/apapi/status</li>
 * <li>/apapi/ticket/{maker}/{ticketid}</li>
 * <li>/apapi/finish</li>
 * </ul>
 * 
 */
public class NepitalUtil {

	/**
	 * Key passed to Crypto.decrypt for both server URLs, so the plain and SSL addresses depend on
	 * it and on the resource strings.
	 */
	private static final String SEED = "CRYPTO_SEED_PLACEHOLDER";

	/**
	 * セッション情報の送信方法.
	 */
	private static final String HEADER_SESSION_SEND = "Cookie";

	/**
	 * セッション情報の名称.
	 */
	private static final String HEADER_SESSION_NAME = "nepital";

	/**
	 * 復旧時アップロードAPI(URL).
	 */
	private static final String URL_RESULT_FAILURE = "apapi/ticket";

	/**
	 * 復旧OK時アップロードAPI(URL).
	 */
	public static final String URL_LOGGING = "apapi/status";

	/**
	 * ロギングAPI(URL).
	 */
	public static final String URL_CLOSE_LOGGING = "apapi/logging";

	/**
	 * 成功時の画像表示リンク(URL)
	 */
	private static final String URL_SUCCESS_IMG = "apapi/finish";

	private static final String TAG = NepitalUtil.class.getSimpleName();

	/**
	 * Each call builds a new client, so the cookie store only holds cookies from this one
	 * exchange; the connection manager is shut down on every exit path.
	 */
	private static ByteArrayOutputStream fleGetByteArray(Context context,
			String url, ArrayList paramas, int timeout) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		ByteArrayOutputStream baos = null;

		// 内部処理用変数の宣言
		HttpResponse httpresponse = null;
		int status;

		// HttpParam設定について
		// CookiePlicy/ConnectionTimeout/SocketTimeout
		httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY,
				CookiePolicy.BROWSER_COMPATIBILITY);
		// The same timeout applies to the connect and to each socket read.
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				timeout);

		String lastSessionId;
		lastSessionId = Stored.get(context).getString(
				"SessionId", null);
		// A saved SessionId already has the name=value form written by setSessionIdtoPreference,
		// e.g. nepital=abc, so it is sent unchanged as the Cookie header.
		if (lastSessionId != null) {
			httpPost.setHeader(HEADER_SESSION_SEND, lastSessionId);
		}

		// No entity is set for null or empty params, so such a POST has no body.
		if ((paramas != null) && (paramas.size() > 0)) {
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(paramas, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				// Java guarantees UTF-8 support, but the checked exception must still be passed
				// on, and sneakyThrow does so without a throws clause.
				throw sneakyThrow(e1);
			}
		}

		try {
			httpresponse = httpClient.execute(httpPost);
			status = httpresponse.getStatusLine().getStatusCode();
			// Only exactly 200 is accepted; any other status, even 204, ends in an error.
			if (HttpStatus.SC_OK != status) {
				LogUtil.d(TAG, "Status" + status);
				httpClient.getConnectionManager().shutdown();
				// Thrown inside the try, so the catch below replaces it with
				// ServerNotFoundException, like any other failure.
				throw new InvalidResponseException("url:" + url);
			}
			// The cookie is saved before the body is read, so a failure while reading still leaves
			// the new session stored.
			setSessionIdtoPreference(context, httpClient);
			baos = new ByteArrayOutputStream();
			httpresponse.getEntity().writeTo(baos);
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			LogUtil.d(TAG, "Error Execute");
			httpClient.getConnectionManager().shutdown();
			throw sneakyThrow(new ServerNotFoundException("url:" + url));
		}
		return baos;
	}

	/**
	 * 指定されたURLを読み込み、内容を返却する.<br>
	 * 戻り値が画像の場合はStringとして読めない
	 * 
	 * @param context
	 *            コンテキスト
	 * @param url
	 *            連結URL
	 * @return コンテンツ
	 */
	public static String fleGetContents(Context context, String url) {
		return fleGetContents(context, url, null);
	}

	/**
	 * 指定されたURLを読み込み、内容を返却する<br>
	 * 戻り値が画像の場合はStringとして読めない
	 * 
	 * @param context
	 *            コンテキスト
	 * @param url
	 *            連結URL
	 * @param paramas
	 *            パラメータ.<br>
	 *            既定値に追加したいパラメータのみを渡す
	 * @return 読み込み結果
	 */
	private static String fleGetContents(Context context,
			String url, ArrayList paramas) {
		// Default connect and read timeout of 4000 ms.
		return fleGetContents(context, url, paramas, 4000);
	}

	/**
	 * 指定されたURLを読み込み、内容を返却する<br>
	 * 戻り値が画像の場合はStringとして読めない
	 * 
	 * @param context
	 *            コンテキスト
	 * @param url
	 *            連結URL
	 * @param paramas
	 *            パラメータ.<br>
	 *            既定値に追加したいパラメータのみを渡す
	 * @return 読み込み結果
	 */
	private static String fleGetContents(Context context, String url,
			ArrayList paramas, int timeout) {
		String nepitalUrl = getNepitalServer(context) + url;
		// The relative path is appended directly to the decrypted base, e.g. base plus
		// apapi/status; toString decodes the body with the platform default charset.
		return fleGetByteArray(context, nepitalUrl, paramas, timeout).toString();
	}

	/**
	 * Returns a new empty map, whatever the arguments are.
	 */
	public static HashMap getNepitalConfig(Context context, String prefix, String pkg) {
		return new HashMap();
	}

	/**
	 * NepitalサーバのURLを出力する.<br>
	 * リソースの暗号化された文字列を復号して取得する.
	 * 
	 * @param context
	 *            コンテキスト
	 * @return nepitalのサーバURL
	 */
	public static String getNepitalServer(Context context) {
		// The cast requires the context to be a BaseActivity; any other Context throws
		// ClassCastException.
		BaseActivity act = (BaseActivity) context;
		String uri = act.getMutateString(R.string.mass_nepital_domain_api);
		return Crypto.decrypt(SEED, uri);
	}

	public static String getNepitalServerSsl(Context context) {
		BaseActivity act = (BaseActivity) context;
		String uri = act.getMutateString(R.string.mass_nepital_domain_api_ssl);
		return Crypto.decrypt(SEED, uri);
	}

	/**
	 * 復旧OK時の結果表示画像のエンドポイントを出力する.
	 * 
	 * @param context
	 *            コンテキスト
	 * @return 結果表示画像のエンドポイントURL
	 */
	public static String getSuccessImageUrl(Context context) {
		// Only builds a string, so no server is contacted here.
		StringBuilder strBuild = new StringBuilder();
		strBuild.append(getNepitalServer(context));
		strBuild.append(URL_SUCCESS_IMG);

		return strBuild.toString();
	}

	/**
	 * 復旧結果NG時に結果をアップロードする
	 * 
	 * @param context
	 *            コンテキスト
	 * @param paramas
	 *            パラメータ(自由項目設定欄に入れるメッセージ).
	 * @return トラッキングID<br>
	 *         失敗した場合はnull
	 */
	public static String sendResultFailure(Context context, IMaker maker,
			String ticketId, ArrayList paramas) {
		// A timeout of 0 selects the path with the 4000 ms default.
		return sendResultFailure(context, maker, ticketId, paramas, 0);
	}

	public static String sendResultFailure(Context context, IMaker maker,
			String ticketId, ArrayList paramas, int timeout) {
		// Built outside the try, so a null maker throws instead of returning null; MakerNec with
		// ticket T1 gives apapi/ticket/nec/T1.
		String id = URL_RESULT_FAILURE + "/" + maker.getSystemName() + "/"
				+ ticketId;
		String result = null;

		try {
			if (timeout > 0) {
				result = fleGetContents(context, id, paramas, timeout);
			} else {
				result = fleGetContents(context, id, paramas);
			}

			JSONObject jsonObject = new JSONObject(result);
			// A reply that is not JSON or lacks tracking_id makes org.json throw, and the catch
			// below turns that into null.
			String trackingid = jsonObject.getString("tracking_id");
			return trackingid;
		} catch (Exception e) {
			LogUtil.d(TAG, "sendResultFailure: " + e.getMessage());
			return null;
		}
	}

	/**
	 * 復旧結果OK時に結果をアップロードする.<br>
	 * 
	 * @param paramas
	 *            パラメータ(自動復旧の実行結果に対する自由文などを設定するケースを想定)
	 */
	public static boolean sendResultSucceed(Context context, IMaker maker,
			ArrayList paramas) {
		// Posts to the apapi/status path and returns the server's accepted flag.
		return sendResult(context, maker, URL_LOGGING, paramas);
	}

	public static boolean sendResult(Context context, IMaker maker,
			String apiUrl, ArrayList paramas) {
		String result;
		boolean ok = false;
		// ok stays false on any request error, JSON error or missing key; only the server's
		// accepted value can make it true.
		try {
			result = fleGetContents(context, apiUrl, paramas);

			JSONObject jsonObject = new JSONObject(result);
			ok = jsonObject.getBoolean("accepted");
			LogUtil.d(TAG, "sendResult: " + ok);
		} catch (Exception e) {
			LogUtil.d(TAG, "sendResult failed: " + e.getMessage());
		}
		return ok;
	}

	/**
	 * CookieからセッションIDを読込み、Preferenceに保管する.<br>
	 * HttpClientのCookieに存在する場合のみ
	 * 
	 * @param httpClient
	 *            HttpClientクラス
	 */

	private static void setSessionIdtoPreference(Context context,
			DefaultHttpClient httpClient) {
		// Only the first cookie named nepital is stored, as name=value; if none is present, the
		// previous SessionId is kept.
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		Cookie cookie;

		for (int cnt = 0; cnt < cookies.size(); cnt++) {
			cookie = cookies.get(cnt);
			if (cookie.getName().equals(NepitalUtil.HEADER_SESSION_NAME)) {
				String cookieString = cookie.getName() + "=" + cookie.getValue();
				Stored.get(context).edit().putString("SessionId", cookieString).commit();
				break;
			}
		}
	}

	// 検査例外を宣言せずに送出する
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The cast is unchecked and erased, so the checked exception leaves without a throws
		// clause. The method never returns; its return type only lets callers write throw.
		throw (T) thrown;
	}

	/**
	 * InternetがHTTP通信できないとき
	 */
	static class ServerNotFoundException extends Exception {

		private static final long serialVersionUID = 1L;

		/**
		 * Every failed request in fleGetByteArray ends as this exception.
		 */
		public ServerNotFoundException(String msg) {
			super("nepital server not connect");
		}
	}

	/**
	 * NepitalAPIのレスポンスステータスが異常のとき
	 */
	static class InvalidResponseException extends Exception {

		private static final long serialVersionUID = 1L;

		/**
		 * In fleGetByteArray it is caught and replaced, so callers there see
		 * ServerNotFoundException instead.
		 */
		public InvalidResponseException(String msg) {
			super("nepital invalid response");
		}
	}
}
