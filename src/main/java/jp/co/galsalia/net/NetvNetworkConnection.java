/*
 * Runs one HTTP GET, POST or PUT at a time on an Android background task using the Apache HTTP
 * client, and reports the outcome through a callback on the UI thread. Callers can first set
 * credentials, a user agent, a pinned server certificate and a client certificate, then call get,
 * post or putFileForString. Each of these fills the shared WLANControlParam and starts a new
 * HttpThreadClass. That task may sleep first, then builds the client, sends the request, retries
 * once with Digest or Basic credentials on a 401, and stores the body as a string or a file.
 * Exceptions become ERROR_CODE values, and onPostExecute or onCancelled calls finish before
 * handing the same param object to the callback.
 */
package jp.co.galsalia.net;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class NetvNetworkConnection {
	/**
	 * A single request record reused by every call; each starter method overwrites only the fields
	 * it sets, so the other fields keep their values from earlier requests.
	 */
	WLANControlParam params = null;
	CallbackHandler main_callback = null;
	/**
	 * The task in flight, or null when idle; cancel clears it, and so do the task's own completion
	 * handlers.
	 */
	HttpThreadClass httpThread = null;
	/**
	 * Static, so it is shared by every instance: when true, a cancelled task skips its callback.
	 * Each request start resets it to false, and finish sets it to true through cancel(true).
	 */
	static boolean noCancelCallback = false;
    String HttpAuthID;
    String HttpAuthPassword;
    /**
     * Raw resource id of the server certificate to trust for https; -1 means none, and then
     * RawString is used if it is set.
     */
    int RawId;
    String RawString;
    /**
     * Raw resource id of a PKCS12 client certificate, or -1 for none; ClientCertIdPass unlocks
     * both the store and its key.
     */
    int ClientCertId;
    String ClientCertIdPass;
    String UserAgent;

	public NetvNetworkConnection(Context context) {
		params = new WLANControlParam(context);
		main_callback = null;
		httpThread = null;
		noCancelCallback = false;
		HttpAuthID = null;
		HttpAuthPassword = null;
		RawId = -1;
		RawString = null;
		ClientCertId = -1;
		ClientCertIdPass = null;
		UserAgent = null;

		// Disable HTTP keep-alive; the previous setting is restored in finish()
        defaultKeepAlive = System.getProperty("http.keepAlive", "true");
        // Only a "true" value is overridden; any other value is left alone and is written back
        // unchanged by finish.
        if(defaultKeepAlive.equals("true"))
            System.setProperty("http.keepAlive", "false");
	}
	private final String defaultKeepAlive;

    /**
     * Returns whether the host answers within 1000 ms; a failed name lookup surfaces as an
     * IOException from getByName.
     */
    public static boolean ping(String host) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        return address.isReachable(1000);
    }

	public void setRawID(int id) {
		RawId = id;
	}

	public void setRawString(String rawString) {
		RawString = rawString;
	}

	public void setClientCert(int certId, String password) {
		ClientCertId = certId;
		ClientCertIdPass = password;
	}
	
	
	private boolean acceptCancel = true;

	/**
	 * The code argument is not read; this cancels with the callback enabled, so the caller still
	 * receives ERROR_CANCEL.
	 */
	public void cancel(int code) {
			if (acceptCancel) {
				cancel(false);
			}
	}

	/**
	 * The flag is stored before cancelling because onCancelled reads it later on the UI thread.
	 * Only a running task that is not already cancelled is interrupted, but the reference is
	 * dropped in every case, so the next request starts a fresh task.
	 */
	public void cancel(boolean noCallback) {
		noCancelCallback = noCallback;
		if (httpThread != null) {
			if (httpThread.getStatus() == HttpThreadClass.Status.RUNNING 
					   && httpThread.isCancelled()==false) {
				httpThread.cancel(true);
			}
			httpThread = null;
		}
	}
	
	/**
	 * Delay in milliseconds applied once before the next request; the task resets it to 0 after
	 * sleeping.
	 */
	public void setNextDelay(int next_delay) {
		params.next_delay = next_delay;
	}
	
	/**
	 * Clearing main_callback first means a task cancelled here reports nothing. cancel(true) also
	 * silences cancel callbacks for every instance until the next request resets the static flag.
	 */
	public void finish() {
		main_callback = null;
		cancel(true);
        System.setProperty("http.keepAlive", defaultKeepAlive);
	}
	
	public void setHttpAuth(String autID, String password) {
		HttpAuthID = autID;
		HttpAuthPassword = password;
	}
	
	public void setUserAgent(String useragent) {
		UserAgent = useragent;
	}

	/**
	 * Downloads to path/filename. The file is written only on status 200 or 201, and it is deleted
	 * again if writing fails.
	 */
	public void get(String url, String path, String filename, CallbackHandler main_callback) {
		assert(main_callback != null);
		
		this.main_callback = main_callback;
		noCancelCallback = false;
		
		params.url = url;
		params.method = "GET";

		params.make_file = true;
		params.make_file_name = filename;
		params.make_file_path = path;
		
		httpThread = new HttpThreadClass(this);
		httpThread.execute(params);
	}

	/**
	 * Resets make_file and result_data so that a previous download neither redirects this result
	 * to a file nor shows up in it.
	 */
	public void get(String url, CallbackHandler main_callback) {
		assert(main_callback != null);
		this.main_callback = main_callback;
		noCancelCallback = false;
		
		params.url = url;
		params.method = "GET";
		params.make_file = false;
		params.result_data = null;

		httpThread = new HttpThreadClass(this);
		httpThread.execute(params);
	}

	/**
	 * Sends postdata as a form-encoded body. make_file keeps whatever an earlier get set, so that
	 * value decides whether the body goes to a string or a file.
	 */
	public void post(String url, String postdata, CallbackHandler main_callback) {
		assert(main_callback != null);
		this.main_callback = main_callback;
		noCancelCallback = false;
		
		params.url = url;
		params.method = "POST";
		params.post_data = postdata;

		httpThread = new HttpThreadClass(this);
		httpThread.execute(params);
	}

	/**
	 * Issues an HTTP PUT with postdata as the body; mainThread checks for the PUT_FILE tag to
	 * choose this branch.
	 */
	public void putFileForString(String url, String filename, String postdata, CallbackHandler main_callback) {
		assert(main_callback != null);
		this.main_callback = main_callback;
		noCancelCallback = false;

		params.url = url;
		params.method = "PUT_FILE";
		params.toFileName = filename;
		params.post_data = postdata;
		
		httpThread = new HttpThreadClass(this);
		httpThread.execute(params);
	}

	/**
	 * Called on the UI thread with the shared param, which carries code, http_code and either
	 * result_data or result_file.
	 */
	public interface CallbackHandler {
		public void callbackHandler(WLANControlParam param);
	}

	/**
	 * Each constant pairs a Japanese user message with a numeric code returned by toInt.
	 */
	public enum ERROR_CODE {
		ERROR_UNKNOWN("", -1),
		ERROR_NO_ERROR("エラーなし", 0),
		ERROR_TIMEOUT("ネットワークタイムアウト", 3),
		ERROR_SSL("証明書エラー", 4),
		ERROR_HTTP_ERROR("HTTPエラー", 5),
		ERROR_NETWORK("ネットワークエラー", 6),
		ERROR_PARAMETER("パラメタエラー", 7),
		ERROR_URL("URL不正", 8),
		ERROR_PROTOCOL("プロトコル不正", 9),
		ERROR_CANCEL("キャンセル", 14),
		ERROR_NO_CONNECTION("ネットワーク接続されていない", 11),
		ERROR_NO_WIFI("WiFiでネットーワーク接続されていない", 12),
		ERROR_HTTP_AUTH("http認証エラー", 19),
		ERROR_VL_CHECK("VL CHECK", 1000),
		
		;
		
		private int val;
		private String name;
		ERROR_CODE(String name, int val) {
			this.name = name;
			this.val = val;
		}
		public final int toInt() {
			return val;
		}
		/**
		 * Falls back to the constant name when the message is empty, so ERROR_UNKNOWN yields
		 * "ERROR_UNKNOWN".
		 */
		public final String toMsgString() {
			return name.length() > 0 ? name : name();
		}
		
		@Override
		public final String toString() {
			// Drops the six-character "ERROR_" prefix; for example, ERROR_TIMEOUT becomes
			// "TIMEOUT".
			return name().substring(6);
		}
	}

	/**
	 * Performs one request. An AsyncTask instance can run only once, which is why each request
	 * builds a new one.
	 */
	static class HttpThreadClass extends AsyncTask<WLANControlParam, Integer, WLANControlParam> {

		final NetvNetworkConnection main_class;

		/**
		 * Per-request client, kept in a field so that setupConnection and the cleanup steps can
		 * reach it.
		 */
		private DefaultHttpClient Client = null;

		public HttpThreadClass(NetvNetworkConnection main_class) {
			this.main_class = main_class;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected WLANControlParam doInBackground(WLANControlParam... params) {

			// With no argument there is nothing to fill, so the callback receives null.
			if (params.length <= 0) {
				NetvDebug.err(this, "doInBackground():No Param");
				return null;
			}

			// params[0] is the same object as main_class.params, passed in by execute, so codes
			// set here and in mainThread land on one record.
			params[0].code = ERROR_CODE.ERROR_NO_ERROR;
			// Subclasses are caught before IOException so that timeouts and SSL failures keep
			// their own codes; any other IOException, including SocketException and
			// ClientProtocolException, becomes ERROR_NETWORK.
			try {
				
				mainThread(main_class.params);

			} catch (MalformedURLException e) {
				NetvDebug.err(this, "doInBackground()", "MalformedURLException=" + e);
				params[0].code = ERROR_CODE.ERROR_URL;
			} catch (ProtocolException e) {
				NetvDebug.err(this, "doInBackground()", "ProtocolException=" + e);
				params[0].code = ERROR_CODE.ERROR_PARAMETER;
			} catch (SSLException e) {
				NetvDebug.err(this, "doInBackground()", "SSLException=" + e);
				params[0].code = ERROR_CODE.ERROR_SSL;
			} catch (SocketTimeoutException e) {
				NetvDebug.err(this, "doInBackground()", "SocketTimeoutException=" + e);
				params[0].code = ERROR_CODE.ERROR_TIMEOUT;
			} catch (IOException e) {
				NetvDebug.err(this, "doInBackground()", "IOException=" + e);
				params[0].code = ERROR_CODE.ERROR_NETWORK;
			} catch (MalformedChallengeException e) {
				NetvDebug.err(this, "doInBackground()", "MalformedChallengeException="+e);
				params[0].code = ERROR_CODE.ERROR_HTTP_AUTH;
			} catch (AuthenticationException e) {
				NetvDebug.err(this, "doInBackground()", "AuthenticationException="+e);
				params[0].code = ERROR_CODE.ERROR_HTTP_AUTH;
			}

			return params[0];
		}

		private void mainThread(final WLANControlParam param) 
				throws MalformedURLException, ProtocolException, SSLException,
				IOException, MalformedChallengeException, AuthenticationException {
			
			// Sleeps before sending. An interrupt, such as one from cancel(true), returns at once
			// with no request made and next_delay left unchanged.
			if (param.next_delay != 0) {
				try {
					Thread.sleep(param.next_delay);
				} catch (InterruptedException e) {
					NetvDebug.err(this, "mainThread(),delay canceled,"+e);
					return;
				}
				param.next_delay = 0;
			}

			try {
				URL url;
				url = new URL(param.url);

				Client = new DefaultHttpClient();

				// Only the https flag matters here; it decides whether a custom certificate scheme
				// is registered.
				setupConnection(Client, param.method, param.timeout, url.getProtocol().equals("https"));
				
				HttpResponse httpResponse = null;

				// Progress values are markers only: -1 at start, 0 once the response arrives, 100
				// when done, and -100 to -106 or -999 for failures. onProgressUpdate does nothing
				// with them.
				publishProgress(-1);
				if (param.method.equals("POST")) {
					HttpPost httpPost = new HttpPost(URI.create(param.url));

					if (param.post_data != null) {
						StringEntity sEntity = new StringEntity(param.post_data);
						sEntity.setChunked(false);
						sEntity.setContentType("application/x-www-form-urlencoded");
						httpPost.setEntity(sEntity);
					}

					httpResponse = Client.execute(httpPost);
					// There is only one retry: if the server still answers 401, http_code stays
					// 401 and the result becomes ERROR_HTTP_AUTH.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
						param.auth = true;
						// The 401 reply is read to its end so the connection is free for the authenticated retry.
						if (httpResponse.getEntity() != null) httpResponse.getEntity().consumeContent();
						setHttpAuthHeader(httpPost, httpResponse, param);
						httpResponse = Client.execute(httpPost);
					}

				} else if (param.method.equals("PUT_FILE")) {
					
					// The file name is appended after a slash, so a url ending in "dir" with name
					// "a.txt" is sent to ".../dir/a.txt".
					HttpPut httpPost = new HttpPut( URI.create( param.url + "/" + param.toFileName ) ) ;
					if (param.post_data != null) {
						StringEntity sEntity = new StringEntity(param.post_data);
						httpPost.setEntity(sEntity);
					}

					httpResponse = Client.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
						param.auth = true;
						// The 401 reply is read to its end so the connection is free for the authenticated retry.
						if (httpResponse.getEntity() != null) httpResponse.getEntity().consumeContent();
						setHttpAuthHeader(httpPost, httpResponse, param);
						httpResponse = Client.execute(httpPost);
					}

				} else {
					HttpGet httpGet = new HttpGet(URI.create(param.url));

					httpResponse = Client.execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
						param.auth = true;
						// The 401 reply is read to its end so the connection is free for the authenticated retry.
						if (httpResponse.getEntity() != null) httpResponse.getEntity().consumeContent();
						setHttpAuthHeader(httpGet, httpResponse, param);
						httpResponse = Client.execute(httpGet);
					}
				}
					
				param.http_code = httpResponse.getStatusLine().getStatusCode();
				publishProgress(0);
			
				// Only 200 and 201 deliver a body; any other status leaves result_data and
				// result_file as they were and sets an error code.
				if( param.http_code == HttpStatus.SC_OK
				||	param.http_code == HttpStatus.SC_CREATED ) {
					
					if ( ! param.make_file) {
			
						ByteArrayOutputStream oStream = new ByteArrayOutputStream();
						httpResponse.getEntity().writeTo(oStream);
				        // Decoded with the platform default charset, since toString is called
				        // without a charset.
				        param.result_data = oStream.toString();
						oStream.close();
			
					} else {
						try {
							// The directory is read from main_class.params, which is the same
							// object as param.
							param.result_file = new File(main_class.params.make_file_path, param.make_file_name);
							FileOutputStream ofs = new FileOutputStream(param.result_file, false);
							try {
								httpResponse.getEntity().writeTo(ofs);
							} finally {
								ofs.close();
							}
						} catch (Exception e2) {
							NetvDebug.err(this, "mainThread()", "file write error=" + e2);
							if (param.result_file != null) {
								param.result_file.delete();
								param.result_file = null;
							}
							param.code = ERROR_CODE.ERROR_UNKNOWN;
						}
					}
				} else if (param.http_code == HttpStatus.SC_UNAUTHORIZED) {
					param.code = ERROR_CODE.ERROR_HTTP_AUTH;
				} else {
					param.code = ERROR_CODE.ERROR_HTTP_ERROR;
				}
				publishProgress(100);
				
				// Shut down here and then cleared, so the finally block does not shut it down a
				// second time.
				Client.getConnectionManager().shutdown();
				Client = null;
			} catch (MalformedURLException e) {
				NetvDebug.err(this, "mainThread()", "MalformedURLException=" + e);
				publishProgress(-100);
				throw e;
			} catch (ProtocolException e) {
				NetvDebug.err(this, "mainThread()", "ProtocolException=" + e);
				publishProgress(-101);
				throw e;
			} catch (SSLException e) {
				NetvDebug.err(this, "mainThread()", "SSLException=" + e);
				publishProgress(-102);
				throw e;
			} catch (SocketTimeoutException e) {
				NetvDebug.err(this, "mainThread()", "SocketTimeoutException=" + e);
				publishProgress(-103);
				throw e;
			} catch (SocketException e) {
				NetvDebug.err(this, "mainThread()", "SocketException=" + e);
				publishProgress(-104);
				throw e;
			} catch (ClientProtocolException e) {
				NetvDebug.err(this, "mainThread()", "ClientProtocolException=" + e);
				NetvDebug.err(this, "mainThread()", e.toString());
				NetvDebug.err(this, "mainThread()", e.getMessage());
				NetvDebug.err(this, "mainThread()", e.getLocalizedMessage());
				publishProgress(-106);
				throw e;
			} catch (IOException e) {
				NetvDebug.err(this, "mainThread()", "IOException=" + e);
				publishProgress(-105);
				// An unverified peer is reported as an SSL error
				String message = e.getMessage();
				if (message != null && message.endsWith("was not verified")) {
					NetvDebug.err(this, "mainThread()", "SSLPeerUnverifiedException");
					// SSLPeerUnverifiedException is an SSLException, so doInBackground reports
					// this case as ERROR_SSL.
					throw new SSLPeerUnverifiedException(null);
				}
				throw e;
			} catch (IllegalArgumentException e) {
				NetvDebug.err(this, "mainThread()", "IllegalArgumentException=" + e);
				publishProgress(-100);
				throw new MalformedURLException(e.getMessage());
			} finally {
				// Also runs on failure paths, releasing connections when an exception left Client
				// set.
				if (Client != null) {
					Client.getConnectionManager().shutdown();
				}
			}
		}
		
		/**
		 * Only the first WWW-Authenticate header is read. Digest is tried first; if parsing or
		 * signing throws, Basic is tried with the same credentials. If the ID or password is
		 * missing, or both schemes fail, the request is sent again unchanged.
		 */
		private void setHttpAuthHeader(HttpRequestBase req, HttpResponse res, WLANControlParam param) {
			Header header = res.getFirstHeader("WWW-Authenticate");
			if (header != null) {
				if (main_class.HttpAuthID != null && main_class.HttpAuthPassword != null) {
					try {
						DigestScheme digest = new DigestScheme();
						digest.processChallenge(header);
						if (digest.isComplete()) {
							Header credproperty = digest.authenticate(new UsernamePasswordCredentials(main_class.HttpAuthID, main_class.HttpAuthPassword), req);
							req.setHeader(credproperty);
						}
					} catch (Exception e) {
						try {
							BasicScheme basic = new BasicScheme();
							basic.processChallenge(header);
							if (basic.isComplete()) {
								Header credproperty = basic.authenticate(new UsernamePasswordCredentials(main_class.HttpAuthID, main_class.HttpAuthPassword), req);
								req.setHeader(credproperty);
							}
						} catch (Exception e2) {
						}
					}
				}
			}
		}

		
		/**
		 * Applies the user agent. For https with a pinned certificate, it also registers a scheme
		 * whose trust comes only from that certificate.
		 */
		private void setupConnection(DefaultHttpClient httpClient, String method, int timeout, boolean isHTTPS) 
				throws ProtocolException {
			if (Client == null) {
				NetvDebug.err(this, "setupConnection(), Client = null");
				return;
			}
			
			if (main_class.UserAgent != null) {
				httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, main_class.UserAgent);
			}

			// Trust the server certificate supplied as a raw resource or as a string
			if ( isHTTPS && (main_class.RawId >= 0 || main_class.RawString != null) ) {
				// A raw resource id takes priority over RawString when both are set.
				Resources res = main_class.params.context.getResources();
				InputStream is = null;
				if (main_class.RawId >= 0) {
					is = res.openRawResource(main_class.RawId);
				} else {
					is = new ByteArrayInputStream(main_class.RawString.getBytes());
				}

				// The trust manager is handed the stream at construction, and the stream is closed
				// right after.
				NetvX509TrustManager x509m = new NetvX509TrustManager(is);
				try {
					is.close();
				} catch (IOException e) {
				}
				TrustManager[] manager = { x509m };

				SSLContext context = null;
				try {
					// Falls back to "TLS" only if no "SSL" provider exists; if neither exists, the
					// request fails as ERROR_PARAMETER.
					context = SSLContext.getInstance("SSL");
				} catch (NoSuchAlgorithmException e) {
					try {
						context = SSLContext.getInstance("TLS");
					} catch (NoSuchAlgorithmException e2) {
						throw new ProtocolException();
					}
				}
				
				InputStream is_cert = null;
				KeyStore keystore = null;
				KeyManagerFactory kmf = null;
				
				// The PKCS12 store from the raw resource also supplies the key managers, and both
				// are unlocked with ClientCertIdPass. Load failures become ProtocolException,
				// which is reported as ERROR_PARAMETER.
				if (main_class.ClientCertId >= 0) {
					is_cert = res.openRawResource(main_class.ClientCertId);
					try {
						keystore = KeyStore.getInstance("PKCS12");
					} catch (KeyStoreException e) {
						e.printStackTrace();
					}
					try {
						keystore.load(is_cert, main_class.ClientCertIdPass.toCharArray());
					} catch (CertificateException e) {
						e.printStackTrace();
						throw new ProtocolException("client certificate load failed: " + e);
					} catch (IOException e) {
						e.printStackTrace();
						throw new ProtocolException("client certificate load failed: " + e);
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
						throw new ProtocolException("client certificate load failed: " + e);
					} finally {
						try {
							is_cert.close();
						} catch (IOException e) {
						}
					}
					try {
						kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
						kmf.init(keystore, main_class.ClientCertIdPass.toCharArray());
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (KeyStoreException e) {
						e.printStackTrace();
					} catch (UnrecoverableKeyException e) {
						e.printStackTrace();
					}
				}
				
				NetvSSLSocketFactory factory = null;
				try {
					KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
					// Loading with null creates an empty store.
					trustStore.load(null, null);
					if (keystore != null) {
						factory = new NetvSSLSocketFactory(keystore, main_class.ClientCertIdPass, trustStore);
					} else {
						factory = new NetvSSLSocketFactory(trustStore);
					}
				} catch (KeyManagementException e1) {
					throw new ProtocolException();
				} catch (KeyStoreException e1) {
					throw new ProtocolException();
				} catch (NoSuchAlgorithmException e1) {
					throw new ProtocolException();
				} catch (CertificateException e1) {
					throw new ProtocolException();
				} catch (UnrecoverableKeyException e1) {
					throw new ProtocolException();
				} catch (IOException e1) {
					throw new ProtocolException();
				}

				try {
					if (kmf != null) {
						// Key managers are passed only when a client certificate was loaded; the
						// pinned trust manager is passed in both branches.
						context.init(kmf.getKeyManagers(), manager, new SecureRandom());
					} else {
						context.init(null, manager, new SecureRandom());
					}
				} catch (KeyManagementException e) {
					throw new ProtocolException();
				}

				// The context built above is set on the factory, and hostnames are checked with
				// the browser-compatible rule.
				factory.setSslContext(context);
				factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				Scheme https = new Scheme("https", factory, 443);

				// Registering under "https" replaces the client's default scheme for that name,
				// with 443 as the default port.
				Client.getConnectionManager().getSchemeRegistry().register(https);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(WLANControlParam result) {
			super.onPostExecute(result);
			if (Client != null) {
				Client = null;
			}
			// Cleared before the callback so that the callback can start a new request on this
			// object.
			main_class.httpThread = null;

			// The callback is copied before finish because finish nulls main_callback; finish also
			// restores http.keepAlive.
			if (main_class.main_callback != null) {
				CallbackHandler callback = main_class.main_callback;
				main_class.finish();
				callback.callbackHandler(result);		//callback function
			} else {
				NetvDebug.err(this, "onPostExecute():No Callback!");
			}
			return;
		}
		
		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute after a cancel; the shared param is set to
			// ERROR_CANCEL whatever the request had reached.
			publishProgress(-999);
			super.onCancelled();
			if (Client != null) {
				Client = null;
			}
			main_class.params.code = ERROR_CODE.ERROR_CANCEL;
			main_class.httpThread = null;
			if (main_class.main_callback != null) {
				// Skipped when cancel(true) or finish asked for silence; the cancel(int) path
				// passes false, so its caller is called back.
				if (NetvNetworkConnection.noCancelCallback == false) {
					CallbackHandler callback = main_class.main_callback;
					main_class.finish();
					callback.callbackHandler(main_class.params);//call back::cancel
				}
			} else {
				NetvDebug.err(this, "onPostExecute():No Callback!");
			}

			return;
		}
		
		
	}

	/**
	 * Holds both the request inputs and the outcome. The connection class sets the package-private
	 * fields, and callbacks read the public ones.
	 */
	public static class WLANControlParam {
		String method;					// http method (GET, POST etc)
		String url;
		String post_data;
		public String result_data;
		public String redirect_url;
		public ERROR_CODE code;               
		public int http_code;
		int timeout;
		String other_param;
		String error_loc;
		int next_delay;
		boolean toFile;
		boolean appendCR;
		String toFileName;
		
		String content_type;
		String error_info;
		public boolean auth;
		
		boolean make_file;
		String make_file_name;
		String make_file_path;
		public File result_file;
		public Context context;

		public WLANControlParam(Context context) {
			init();
			this.context = context;
		}

		public void init() {
			method = null;
			url = null;
			post_data = null;
			result_data = null;
			redirect_url = null;
			code = ERROR_CODE.ERROR_UNKNOWN;
			http_code = -1;
			// Default request timeout in milliseconds.
			timeout = 30000;	//ms
			other_param = null;
			error_loc = null;
			next_delay = 0;
			toFile = false;
			appendCR = true;
			toFileName = null;
			
			content_type = null;
			
			error_info = null;
			auth = false;
			
			make_file = false;
			make_file_name = null;
			make_file_path = null;
			result_file = null;
		}
		

		/**
		 * Summary for logs; code is printed through ERROR_CODE.toString, so it appears without the
		 * ERROR_ prefix.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();

			sb.append("url=").append(url).append(",");
			sb.append("method=").append(method).append(",");
			sb.append("no_redirect=");
			sb.append(",");

			sb.append("code=").append(code).append(",");     
			sb.append("http_code=").append(http_code);
		   
			sb.append("}");
			return sb.toString();  
			
		}

	}
	
}
