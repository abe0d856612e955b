/*
 * Exchanges data with a server whose base URLs come from string resources passed through
 * Crypto.decrypt with SEED. Every request goes through fleGetByteArray, which POSTs form
 * parameters with the stored session cookie and demands status 200. It then saves any nepital
 * cookie back to Stored and returns the body bytes. fleGetContents prefixes the plain base URL and
 * returns text, while fleGetStream prefixes the SSL base and keeps raw bytes. Public methods parse
 * JSON fields for firmware, config, result acknowledgement and failure tracking, and most turn
 * failures into null or false.
 */
package com.lanretix.android.nepital.network.connection;

import android.content.Context;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.R;
import com.lanretix.android.nepital.api.Crypto;
import com.lanretix.android.nepital.network.data.NepitalSetting.CONFIG;
import com.lanretix.android.nepital.network.data.Stored;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NEPITALとの通信クラス
 * ファームウェア取得、設定取得、成功/失敗通知を行う。
 */
public class NepitalUtil {

	/**
	 * Returned by getFirmwareVersion instead of a version when the server's firmware_update_ok
	 * flag is false.
	 */
	public final static String FIRMWARE_UPLOAD_NOTALLOWED = "FIRMWARE_UPLOAD_NOTALLOWED";
	public final static String URL_LOGGING = "api/status";
	public final static String URL_CLOSE_LOGGING = "api/logging";

	private static final String TAG = NepitalUtil.class.getSimpleName();
	/**
	 * Header used to send the session back; the stored value is already in name=value form.
	 */
	private static final String HEADER_SESSION_SEND = "Cookie";
	/**
	 * Name of the response cookie that holds the session.
	 */
	private static final String HEADER_SESSION_NAME = "nepital";

	private static final String URL_FIRMWARE_GET = "api/cube_firmware";
	private static final String URL_FIRMWARE_VERSION = "api/cube_version";
	private static final String URL_CONFIG_GET = "api/config";

	private static final String URL_CLOSE_PROFILE = "api/finish";
	private static final String URL_CLOSE_FAIL = "api/ticket";
	private static final String URL_TIMEGET = "api/timestamp";

	private static final String SEED = "YOUR_CRYPTO_SEED";

	static class ServerNotFoundException extends Exception {
		private static final long serialVersionUID = 1L;

		/**
		 * The message argument is discarded, so getMessage always returns the fixed text and never
		 * the URL.
		 */
		public ServerNotFoundException(String message) {
			super("nepital server not connect");
		}
	}

	static class InvalidResponseException extends Exception {
		private static final long serialVersionUID = 1L;

		/**
		 * The message argument is discarded, as in ServerNotFoundException.
		 */
		public InvalidResponseException(String message) {
			super("nepital invalid response");
		}
	}

	/**
	 * Unlike fleGetContents, this prefixes the SSL base URL and returns the raw body; exceptions
	 * propagate.
	 */
	private static byte[] fleGetStream(Context context, String url, ArrayList postParams, int timeoutms) {
		url = getNepitalServerSsl(context) + url;
		return fleGetByteArray(context, url, postParams, timeoutms).toByteArray();
	}

	public static byte[] getFirmware(Context context) {
		byte firm_read_buff[] = null;

		// Posts PostParameter values with a 30 s timeout. Any failure, including a non-200 status,
		// leaves the result null.
		ArrayList params = PostParameter.create(context);
		try {
			firm_read_buff = fleGetStream(context, URL_FIRMWARE_GET, params, 30000);
		} catch(Exception ex) {
		}

		return firm_read_buff;
	}

	/**
	 * ファームウェアバージョンの取得
	 * 
	 * @return バージョン情報
	 */
	@SuppressWarnings("unused")
	public static String getFirmwareVersion(Context context) {
		try {
			String jsonResultData = fleGetContents(context, URL_FIRMWARE_VERSION);
			JSONObject jsonView = new JSONObject(jsonResultData);

			// A missing or non-boolean field throws and lands in the catch, which yields null, not
			// the sentinel.
			if (!Boolean.valueOf(jsonView.getBoolean("firmware_update_ok"))) {
				return FIRMWARE_UPLOAD_NOTALLOWED;
			}

			String version = jsonView.getString("version");

			return version;

		} catch (Exception e) {
			LogUtil.d(TAG, "version failed: " + e.getMessage());
		}
		return null;
	}

	/**
	 * サーバの現在時間を取得する
	 * 
	 * @return サーバの現在時間（ミリ秒）
	 */
	public static Long serverTimeMillis(Context context) {
		try {
			// The body is read as whole seconds and scaled to milliseconds, so a body of 12 gives
			// 12000. A non-numeric body throws NumberFormatException to the caller, and transport
			// failures also propagate.
			return Long.parseLong(fleGetContents(context, URL_TIMEGET)) * 1000;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Transport failures are not caught here and reach the caller via fleGetByteArray. Every
	 * listed key must be present as an int, or the whole call fails with JSONException.
	 */
	public static HashMap getNepitalConfig(Context con, String filename, String checkcode) throws JSONException {
		String jsonResultData = fleGetContents(con, URL_CONFIG_GET, PostParameter.create(con));

		HashMap nepitalConfig = null;
		try {
			JSONObject jsonConfig = new JSONObject(jsonResultData);

			nepitalConfig = new HashMap(); // 毎回hashmapを作成

			// Stores true as 1 and false as 2, so readers must compare against those two values.
			if (jsonConfig.getBoolean(CONFIG.wifi_channel_ok.name())) {
				// true
				nepitalConfig.put(CONFIG.wifi_channel_ok.name(), 1);
			} else {
				// false
				nepitalConfig.put(CONFIG.wifi_channel_ok.name(), 2);
			}

			nepitalConfig.put(CONFIG.t_wifi_off.name(), jsonConfig.getInt(CONFIG.t_wifi_off.name()));
			nepitalConfig.put(CONFIG.t_wifi_cube.name(), jsonConfig.getInt(CONFIG.t_wifi_cube.name()));
			nepitalConfig.put(CONFIG.t_sp_ip_address.name(),
					jsonConfig.getInt(CONFIG.t_sp_ip_address.name()));
			nepitalConfig.put(CONFIG.t_cube_webui.name(), jsonConfig.getInt(CONFIG.t_cube_webui.name()));
			nepitalConfig.put(CONFIG.t_wan_linkup.name(), jsonConfig.getInt(CONFIG.t_wan_linkup.name()));
			nepitalConfig.put(CONFIG.t_ap_wan_ip_address.name(),
					jsonConfig.getInt(CONFIG.t_ap_wan_ip_address.name()));
			nepitalConfig.put(CONFIG.t_dhcp_wan_ip_address.name(),
					jsonConfig.getInt(CONFIG.t_dhcp_wan_ip_address.name()));
			nepitalConfig.put(CONFIG.t_pppoe_n_wan_ip_address.name(),
					jsonConfig.getInt(CONFIG.t_pppoe_n_wan_ip_address.name()));
			nepitalConfig.put(CONFIG.t_pppoe_y_wan_ip_address.name(),
					jsonConfig.getInt(CONFIG.t_pppoe_y_wan_ip_address.name()));
			nepitalConfig.put(CONFIG.t_temporary_halt.name(),
					jsonConfig.getInt(CONFIG.t_temporary_halt.name()));
		} catch (JSONException e) {
			LogUtil.d(TAG, "Failed Nepital CONFIG get");
			// Rethrown as a new JSONException with the same message, without the original stack
			// trace.
			throw new JSONException(e.getMessage());
		}
		return nepitalConfig;
	}

	public static String getFamilychainDomain(Context con) {
		return Crypto.decrypt(SEED, con.getString(R.string.nepital_familychain));
	}

	public static String getGenerateProfile(Context con) {
		return Crypto.decrypt(SEED, con.getString(R.string.nepital_generate_profile));
	}

	public static String getSuccessImageUrl(Context con) {
		// Joins the non-SSL base URL with the finish path.
		return getNepitalServer(con) + URL_CLOSE_PROFILE;
	}

	public static boolean sendResultSucceed(Context con, ArrayList postParams) {
		return sendResult(con, URL_LOGGING, postParams);
	}

	/**
	 * Returns the server's accepted field. A transport error, non-200 status, bad JSON or missing
	 * field all give false.
	 */
	public static boolean sendResult(Context con, String closeurl, ArrayList postParams) {
		boolean retval = false;

		try {
			String jsonResultData = fleGetContents(con, closeurl, postParams);
			JSONObject jsonResultView = new JSONObject(jsonResultData);
			retval = jsonResultView.getBoolean("accepted");
			LogUtil.d(TAG, "sendResult: " + retval);

		} catch (Exception e) {
			LogUtil.d(TAG, "sendResult failed: " + e.getMessage());
		}

		return retval;
	}

	public static String sendResultFailure(Context con, String ticket_id, ArrayList postParams) {
		return sendResultFailure(con, ticket_id, postParams, 0);
	}

	/**
	 * A timeout of 0 or below uses the 4000 ms default. The ticket id becomes a path segment, so
	 * ticket 42 posts to api/ticket/42 and a null id gives api/ticket/null. Returns tracking_id,
	 * or null on any failure.
	 */
	public static String sendResultFailure(Context con, String ticket_id, ArrayList postParams, int timeout) {
		String retvalue = null;
		String url = URL_CLOSE_FAIL + "/" + ticket_id;

		try {
			String jsonResultData;
			if (timeout > 0) {
				jsonResultData = fleGetContents(con, url, postParams, timeout);
			} else {
				jsonResultData = fleGetContents(con, url, postParams);
			}

			JSONObject jsonResultView = new JSONObject(jsonResultData);
			retvalue = jsonResultView.getString("tracking_id");
		} catch (Exception e) {
			LogUtil.d(TAG, "sendResultFailure: " + e.getMessage());
		}

		return retvalue;
	}

	public static String getNepitalServerSsl(Context con) {
		String m_sServerUrl = getMutateString(R.string.nepital_domain_api_ssl, con);
		String encrypt_server = Crypto.decrypt(SEED, m_sServerUrl);
		return encrypt_server;
	}

	public static String getNepitalServer(Context con) {
		String m_sServerUrl = getMutateString(R.string.nepital_domain_api, con);
		String encrypt_server = Crypto.decrypt(SEED, m_sServerUrl);
		return encrypt_server;
	}

	private static String getMutateString(int in, Context con) {
		if (in != R.string.nepital_domain_api) {
			int sslId = R.string.nepital_domain_api_ssl;
		}

		return con.getString(in);
	}

	private static String fleGetContents(Context con, String url, ArrayList postParams, int timeout) {
		// The path is appended with no separator, so the decrypted base must end with one.
		url = getNepitalServer(con) + url;
		LogUtil.d(TAG, "fileget url:" + url);

		// ByteArrayOutputStream.toString decodes with the platform default charset.
		return fleGetByteArray(con, url, postParams, timeout).toString();
	}

	public static String fleGetContents(Context con, String url) {
		return fleGetContents(con, url, null);
	}

	private static String fleGetContents(Context con, String url, ArrayList postParams) {
		return fleGetContents(con, url, postParams, 4000);
	}

	/**
	 * SneakyThrows lets the checked ServerNotFoundException escape without a throws clause, so
	 * callers such as getNepitalConfig can receive it undeclared.
	 */
	@SneakyThrows
	private static ByteArrayOutputStream fleGetByteArray(Context con, String url, ArrayList postParams, int timeout) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);

		// The compatibility cookie policy is set before execute so that response cookies land in
		// the store read by setSessionIdtoPreference.
		httpClient.getParams().setParameter("http.protocol.cookie-policy", "compatibility");
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);

		// SessionIdのヘッダー設定
		String SessionId = Stored.get(con).getString("SessionId", null);

		// The whole name=value pair saved from an earlier reply is sent as is.
		if (SessionId != null)
			httpPost.setHeader(HEADER_SESSION_SEND, SessionId);

		// With no parameters the POST carries no body. Otherwise the list must hold NameValuePair
		// elements, which are encoded as UTF-8.
		if (postParams != null && postParams.size() > 0) {
			// メイン通信
			HttpEntity follows = new UrlEncodedFormEntity(postParams, HTTP.UTF_8);

			httpPost.setEntity(follows);
		}

		try {
			HttpResponse response = httpClient.execute(httpPost);

			int status = response.getStatusLine().getStatusCode();

			// Any status but 200 fails. The exception thrown here is caught below and replaced by
			// ServerNotFoundException, so callers only ever see that type.
			if (HttpStatus.SC_OK != status) {
				LogUtil.d("fleGetContents", "Status" + status);
				httpClient.getConnectionManager().shutdown();
				throw new InvalidResponseException("url:" + url);
			}

			// The session is captured only after a 200 reply.
			setSessionIdtoPreference(con, httpClient);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			HttpEntity entity = response.getEntity();
			entity.writeTo(bos);
			// The body is copied fully before shutdown, because the entity streams from the
			// connection that shutdown releases.
			httpClient.getConnectionManager().shutdown();

			return bos;

		} catch(Exception ex) {
			LogUtil.d("fleGetContents", "Error Execute");
			httpClient.getConnectionManager().shutdown();
			throw new ServerNotFoundException("url:" + url);
		}
	}

	private static void setSessionIdtoPreference(Context con, DefaultHttpClient httpClient) {
		// Saves the first cookie named nepital as name=value and commits it synchronously. If no
		// such cookie arrives, the previously stored value is kept.
		for (Cookie cookie : httpClient.getCookieStore().getCookies()) {
			if (cookie.getName().equals(HEADER_SESSION_NAME)) {
				String SessionId = cookie.getName() + "=" + cookie.getValue();
				Stored.get(con).edit().putString("SessionId", SessionId).commit();
				break;
			}
		}
	}

}
