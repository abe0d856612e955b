/*
 * Runs single HTTP GET or POST requests for a login flow on an AsyncTask, using one
 * WLANControlParam object that the caller, the request methods and the background task all share.
 * Each public request method writes the URL, method, redirect mode and cookies into that object,
 * stores the callback and starts a new HttpThreadClass. doInBackground runs mainThread, which
 * configures the connection through setupConnection and may follow redirects with
 * openConnectionCheckRedirects. It then reads the body into result_data or streams it to a file,
 * and merges Set-Cookie values back into the cookie list. Results reach the caller on the UI
 * thread through CallbackHandler, from onPostExecute or, with ERROR_CANCEL, from onCancelled. A
 * request started while another runs overwrites the same shared fields, and finish restores the
 * saved http.keepAlive property.
 */
package jp.co.galsalia.WifiConnect;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpAccess {
	
	/**
	 * Same object every HttpThreadClass from this instance works on: the request methods write the
	 * request fields, and the background task writes the response fields (http_code, code,
	 * result_data, redirect_url, wispr_data, cookies) back into it.
	 */
	WLANControl.WLANControlParam params = null;
	/**
	 * Task of the latest request. cancel, onPostExecute and onCancelled set it to null, so null
	 * means this instance has nothing left to cancel.
	 */
	HttpThreadClass httpThread = null;
	
	/**
	 * Set by each request method and cleared by finish; when it is null at completion, the task
	 * logs instead of calling back.
	 */
	CallbackHandler main_callback = null;
	/**
	 * Only getToFile sets this and only finish clears it, so a handler set for a download also
	 * receives the progress values of later get and post requests.
	 */
	ProgressHandler progress_handler = null;
	
	/**
	 * Value of http.keepAlive when the object was built ("true" when unset), written back by
	 * finish.
	 */
	private final String defaultKeepAlive;
	
	/**
	 * Called on the UI thread with the shared param object once a request completes or is
	 * cancelled; its code field tells which.
	 */
	public interface CallbackHandler {
		abstract public void callbackHandler(WLANControl.WLANControlParam callbackParams);
	}

	/**
	 * Receives -1 before connecting and 0 once the response code is read. A download also sends 5
	 * to 95 in steps of 5, and a successful run ends with 100. Failures send -100 to -106,
	 * depending on the exception type.
	 */
	public interface ProgressHandler {
		abstract public void callbackHandler(Integer progress);
	}

	/**
	 * http.keepAlive is a process-wide system property, so turning it off here affects every
	 * HttpURLConnection in the process until finish restores the saved value.
	 */
	public HttpAccess(WLANControl.WLANControlParam httpAccessParams){
		main_callback = null;
		progress_handler = null;
		params = httpAccessParams;
		httpThread = null;

		defaultKeepAlive = System.getProperty("http.keepAlive","true");
		if(defaultKeepAlive.equals("true")){
			System.setProperty("http.keepAlive", "false");
		}
	}

		/**
		 * no_cancel_callback is copied to the task before cancelling, and onCancelled reads it to
		 * decide whether to call the callback. Only a RUNNING task that is not already cancelled
		 * is cancelled. The reference is dropped in every case, so a task that has not started yet
		 * still runs and calls back through onPostExecute. cancel(true) interrupts the background
		 * thread, which ends a pending next_delay sleep.
		 */
		public void cancel(boolean no_cancel_callback){
			if(httpThread!=null){
				httpThread.skipCancelCallback = no_cancel_callback;
				if(httpThread.getStatus()== AsyncTask.Status.RUNNING){
					if(!httpThread.isCancelled()){
						httpThread.cancel(true);
					}
				}
				httpThread = null;
			}
		}

		/**
		 * The callbacks are cleared before cancelling because onCancelled runs later on the UI
		 * thread. Clearing them first means a cancelled task only logs instead of reaching the
		 * caller.
		 */
		public void finish(){
			main_callback = null;
			progress_handler = null;
			cancel(true);		// force cancel all
			System.setProperty("http.keepAlive", defaultKeepAlive);
		}
		
		/**
		 * When cookies is null, the cookies stored from earlier responses stay in params and are
		 * sent again. When it is non-null, they are replaced with a new list, so Set-Cookie merges
		 * never change the caller's list.
		 */
		public void get(String url ,
				ArrayList<String> cookies,
				CallbackHandler callbackHandler){
			assert callbackHandler!=null;

			main_callback = callbackHandler;
			if(cookies!=null) {
				params.cookies.clear(); 
				params.cookies = new ArrayList<String>(cookies); };	// copy cookies 
			params.url = url;
			params.no_redirect = false;
			params.post_redirect = false;
			params.method = "GET";

			httpThread = new HttpThreadClass(this);
			httpThread.execute(params);
			return;
		}

		public void get(String url ,CallbackHandler callbackHandler){
			assert callbackHandler!=null;

			get(url,null,callbackHandler);
			return;
		}

		/**
		 * Asks for one response only: mainThread takes the Location header of a 3xx reply instead
		 * of following it. Because no_redirect is set and post_redirect is not, setupConnection
		 * sends no stored cookies.
		 */
		public void getRedirect(String url, CallbackHandler callbackHandler){

			assert callbackHandler!=null;

			main_callback = callbackHandler;
			params.url = url;
			params.no_redirect = true;
			params.post_redirect = false;
			params.method = "GET";

			httpThread = new HttpThreadClass(this);
			httpThread.execute(params);
			return;
		}

		/**
		 * Sets toFile before calling get, which leaves that flag alone. doInBackground sets toFile
		 * back to false after the run, so only this one request writes to the file.
		 */
		public void getToFile(String url,String toFile,
				CallbackHandler callbackHandler,
				ProgressHandler progressHandler){
			assert callbackHandler!=null;
			assert progressHandler!=null;
			assert toFile!=null;

			params.toFile = true;
			params.toFileName = toFile;
			progress_handler = progressHandler;
			get(url,null,callbackHandler);

			return;
		}

		public void post(String url,String postData,
				ArrayList<String> cookies,
				CallbackHandler callbackHandler){

			assert callbackHandler!=null;

			if(cookies!=null) {
				params.cookies.clear(); 
				params.cookies = new ArrayList<String>(cookies);
			}
			main_callback = callbackHandler;
			params.url = url;
			params.no_redirect = false;
			params.post_redirect = false;
			params.method = "POST";
			params.post_data = postData;

			httpThread = new HttpThreadClass(this);
			httpThread.execute(params);
			return;
		}

		public void post(String url, String postData,
				CallbackHandler callbackHandler){
			assert callbackHandler!=null;

			post(url,postData,null,callbackHandler);
			return;
		}

		/**
		 * Like getRedirect but for POST. post_redirect is true, so setupConnection still sends the
		 * stored cookies while the Location is only returned, not followed.
		 */
		public void postRedirect(String url, String postData,
				ArrayList<String> cookies,
				CallbackHandler callbackHandler){
			
			assert callbackHandler!=null;

			if(cookies!=null) {
				params.cookies.clear();
				params.cookies = new ArrayList<String>(cookies); 
			}
			main_callback = callbackHandler;
			params.url = url;
			params.no_redirect = true;
			params.post_redirect = true;
			params.method = "POST";
			params.post_data = postData;

			httpThread = new HttpThreadClass(this);
			httpThread.execute(params);
			return;
		}

		
		/**
		 * Milliseconds mainThread sleeps before the next request. The value is used once and then
		 * set back to 0, whether the sleep completes or is interrupted.
		 */
		public void setNextDelay(int nextDelay){
			params.next_delay = nextDelay;
		}

/**
 * A static nested class, so it reaches the owner only through httpAccess. Its onPostExecute and
 * onCancelled both clear the owner's httpThread.
 */
static class HttpThreadClass extends AsyncTask<WLANControl.WLANControlParam, Integer,
		WLANControl.WLANControlParam>{		// execute()の引数、進行率、doInBackgroundの戻り値

	/**
	 * Used only for HTTPS connections of the IPASS login type. Server checks are passed to the
	 * X509TrustManager from TrustManagerFactory. A null store passed to init selects the
	 * platform's default trust store.
	 */
	public static class MyX509TrustManager implements X509TrustManager {
	
		private final HttpThreadClass httpThread;

		private final X509TrustManager defaultTrustManager;
	
		/**
		 * Uses the first X509TrustManager the factory returns. A KeyStoreException is thrown when
		 * there is none, and setupConnection turns it into a ProtocolException.
		 */
		public MyX509TrustManager(HttpThreadClass mylist, KeyStore store) 
				throws NoSuchAlgorithmException, KeyStoreException { 
			this.httpThread = mylist;

			// platform trust store (or the given store) decides which servers are trusted
			TrustManagerFactory tmf = 
					TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()); 
			tmf.init(store); 
			X509TrustManager found = null;
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					found = (X509TrustManager) tm;
					break;
				}
			}
			if (found == null) {
				throw new KeyStoreException("X509TrustManager not found");
			}
			this.defaultTrustManager = found;
			return; 
		} 

		/** 
		 * test server key correctly. 
		 */
		public void checkServerTrusted(X509Certificate[] certs, String string) throws CertificateException { 
			// When the chain has a single certificate, its validity dates are checked first, so an
			// expired or not-yet-valid certificate throws before delegation. Longer chains are
			// passed straight to the platform trust manager.
			if ( certs != null && certs.length == 1 ) { 
				certs[0].checkValidity(); 
			} 
			defaultTrustManager.checkServerTrusted(certs, string);
		} 
   
		@Override 
		public void checkClientTrusted(X509Certificate[] cert, String string) { 
		} 

		public X509Certificate[] getAcceptedIssuers() { 
			return null;
		} 
	}

	final HttpAccess httpAccess;
	/**
	 * Current connection, visible to onCancelled and onPostExecute on the UI thread so they can
	 * disconnect it. It is replaced when a redirect hop is selected.
	 */
	HttpURLConnection urlconn = null;
	/**
	 * Written by HttpAccess.cancel before cancel(true), so onCancelled sees it.
	 */
	boolean skipCancelCallback = false;

		public HttpThreadClass(HttpAccess http){
			super();
			this.httpAccess = http;
			urlconn = null;
		}

		/**
		 * Fills the response fields of wcp1 in place. Each exception is logged, reported as a
		 * negative progress value, its streams and connection are closed, and it is rethrown so
		 * doInBackground can map it to an error code.
		 */
		private void mainThread(WLANControl.WLANControlParam... wcp) throws IOException{

			WLANControl.WLANControlParam wcp1 = wcp[0];
			HttpURLConnection myurlconn = null;

			boolean isSSL = false;

			// redirect_count lives in the shared params and openConnectionCheckRedirects
			// increments it. Hops from earlier requests therefore count toward this limit of 7.
			if(	(wcp1.type==WLANControl.LoginType.IPASS ||
				wcp1.type==WLANControl.LoginType.INFLIGHT) && wcp1.redirect_count >=7) {
				throw new ProtocolException("illegal URL redirect");
			}

			if(wcp1.type==WLANControl.LoginType.NARITA ||
					wcp1.type==WLANControl.LoginType.IPASS ||
					wcp1.type==WLANControl.LoginType.INFLIGHT){
				// Replaces the caller's timeout for these types; setupConnection applies it to
				// both connect and read.
				wcp1.timeout = 60000; 
			}

			// cancel(true) interrupts this sleep; the interruption is logged and the request is
			// abandoned.
			if(wcp1.next_delay!=0){
				try{
					Thread.sleep(wcp1.next_delay);
				} catch (InterruptedException e) {
					DebugLog.err(this, "mainThread(),delay canceled,"+ e);
					wcp1.next_delay = 0;
					Thread.currentThread().interrupt();
					throw new InterruptedIOException("delay canceled");
				}
				wcp1.next_delay = 0;
			}

			BufferedReader ins = null;
			BufferedInputStream bufferedIns = null;
			BufferedOutputStream bufferedOut = null;

			try{

				URL url = new URL(wcp1.url);

				myurlconn = (HttpURLConnection)url.openConnection();
				urlconn = myurlconn;
				
				String protocol = url.getProtocol();
				if(protocol.equals("https"))isSSL = true;
				else isSSL = false;

				// isSSL only matters for the IPASS type, where it selects the custom SSLContext in
				// setupConnection.
				setupConnection(myurlconn,wcp1.method,wcp1.timeout,wcp1.type,isSSL);

				publishProgress(-1);
				if(wcp1.method.equals("POST")){
					// setupConnection has already applied the timeout to this connection. The
					// 25000 ms value is only picked up by redirect hops opened in
					// openConnectionCheckRedirects and by later requests that reuse these params.
					if(wcp1.type == WLANControl.LoginType.AU){
						wcp1.timeout = 25000;
					}
					
				}
				myurlconn.connect();
				if(wcp1.method.equals("POST")){
					if(wcp1.post_data!=null){
						OutputStream os = myurlconn.getOutputStream();
						if(os!=null){
							// Writes the body with the platform's default charset, unencoded. The
							// content type was set in setupConnection.
							OutputStreamWriter osw= new OutputStreamWriter(os);
							osw.write(wcp1.post_data);
							osw.flush();
							osw.close();
						} 
					}
				}

				wcp1.http_code = myurlconn.getResponseCode();	// 数字コード
				publishProgress(0);

				if(wcp1.no_redirect){					// redirect url get only
					// Treats 300, 301, 302, 303, 305 and 307 as redirects; 304 and 306 do not
					// count.
					if(wcp1.http_code>=300 && wcp1.http_code <=307 && 
							wcp1.http_code!=306 && wcp1.http_code!=304){
						// The Location value is stored exactly as sent and may be relative; it is
						// not resolved here.
						wcp1.redirect_url = myurlconn.getHeaderField("Location");
						if(wcp1.redirect_url==null){
							wcp1.code = WLANControl.ERROR_CODE.ERROR_NO_REDIRECT;
						}else{
							wcp1.code = WLANControl.ERROR_CODE.ERROR_NO_ERROR;
							if(wcp1.type==WLANControl.LoginType.AU
									|| wcp1.type==WLANControl.LoginType.IPASS
									|| wcp1.type==WLANControl.LoginType.INFLIGHT){

								// WISPr data is read from the redirect body only when no earlier
								// step has found it, so the first value found is kept.
								if(wcp1.wispr_data==null){
									InputStream in = myurlconn.getInputStream();
									if(in!=null){
										wcp1.wispr_data = readWISPrData(in);
										in.close();
									}
								}
							}
						}
					}else{
						// A 200 means there was no redirect, so the code is ERROR_NO_REDIRECT. For
						// IPASS and INFLIGHT it becomes ERROR_NO_ERROR only when the page body
						// holds WISPr data.
						if(wcp1.http_code==200){		// not loginned
							wcp1.code = WLANControl.ERROR_CODE.ERROR_NO_REDIRECT;
							InputStream in = myurlconn.getInputStream();
							if(in!=null){
								ins = new BufferedReader(new InputStreamReader(in),8192);

								StringBuffer content = new StringBuffer();
								String lineString;

								while(true){
									lineString = ins.readLine();

									if(lineString==null){
										wcp1.result_data = new String(content);
										String wispr;
										if(wcp1.type==WLANControl.LoginType.IPASS || 
												wcp1.type==WLANControl.LoginType.INFLIGHT){
											wispr = Customize.getWISPrData(wcp1.result_data);
											wcp1.wispr_data = wispr;
											if(wispr!=null){
												wcp1.code = WLANControl.ERROR_CODE.ERROR_NO_ERROR;
											}
										}
										break;
									}

									// Every line gets a separator, including the last. For
									// example, lines "a" and "b" become "a b " with appendCR
									// false, or "a\nb\n" with it true.
									content.append(lineString);
									if(wcp1.appendCR){
										content.append("\n");
									}else{
										content.append(" ");
									}
								}
								ins.close();
								ins = null;
							}
						}else{
							wcp1.code = WLANControl.ERROR_CODE.ERROR_HTTP_ERROR;
						}
					}
				}else{					// normal page access
					if(wcp1.http_code>=300 && wcp1.http_code <=307 && 
							wcp1.http_code!=306 && wcp1.http_code!=304){	// redirect page?
						// Follows the redirect chain and returns the connection where it stopped.
						// The first connection is then disconnected and urlconn points to the new
						// one, so a cancel closes the connection actually in use.
						HttpURLConnection selected_urlconn = openConnectionCheckRedirects(myurlconn,wcp1);
						if(selected_urlconn!=null)
						{
							myurlconn.disconnect();
							myurlconn = null;
							urlconn = null;
							wcp1.http_code = selected_urlconn.getResponseCode();
							myurlconn = selected_urlconn;
							urlconn = myurlconn;
						}
					} 

					// For IPASS or INFLIGHT, WISPr data counts as success whatever the status
					// code. No body stream is opened, so result_data is left unchanged.
					if(	(wcp1.type==WLANControl.LoginType.IPASS || 
						wcp1.type==WLANControl.LoginType.INFLIGHT) && wcp1.wispr_data!=null){
						wcp1.code = WLANControl.ERROR_CODE.ERROR_NO_ERROR;
					}else{
						if(wcp1.http_code != 200){
							wcp1.code = WLANControl.ERROR_CODE.ERROR_HTTP_ERROR;
						}else{							// url open ok!
							if(!wcp1.toFile){
								InputStream in = myurlconn.getInputStream();
								ins = new BufferedReader(new InputStreamReader(in), 8192);
							}else{
								InputStream in = myurlconn.getInputStream();
								bufferedIns = new BufferedInputStream(in,8192);
								FileOutputStream fos = new FileOutputStream(wcp1.toFileName);
								bufferedOut = new BufferedOutputStream(fos);
							}
						}
					}

					if(!wcp1.toFile){							// case1. http get data
						if(ins!=null){
							StringBuffer content = new StringBuffer();
							String lineString;
							while(true){
								lineString = ins.readLine();
								if(lineString==null){
									wcp1.result_data = new String(content);
									break;
								}

								content.append(lineString);
								if(wcp1.appendCR){
									content.append("\n");
								}else{
									content.append(" ");
								}
							}
							ins.close();
							ins = null;
						}
					}else{												// case2. download to file
						// getContentLength returns -1 when the length is unknown, and then no
						// percentages are published.
						int contentsSize = myurlconn.getContentLength();
						int progress = 5;
						int readsize = 0; 
						
						if(bufferedIns!=null){
							byte[] buf = new byte[8192];
							int size;
							while((size = bufferedIns.read(buf))>=0){
								bufferedOut.write(buf,0,size);
								readsize += size;
								if(contentsSize>0){
									// The long cast stops readsize*100 from overflowing int on
									// bodies over about 21 MB. Each read moves progress at most
									// one 5% step. For example, with 1000 bytes total, a first
									// read of 300 bytes publishes only 5, and the next read
									// publishes 10.
									if(progress<=(long)readsize*100/contentsSize){
										// 100 is never sent from this loop; it is sent once after
										// the whole request succeeds.
										if(progress<100) publishProgress(progress);
										progress += 5;
									}
								}
							}
						}else{
							DebugLog.err(this, "mainThread()", "inputstream or outputstream open error");
						}

						if(bufferedIns!=null){
							bufferedIns.close();
							bufferedIns = null;
						}
						if(bufferedOut!=null){
							bufferedOut.close();
							bufferedOut = null;
						}
					}

					// For these login types the response's Set-Cookie values are merged into the
					// shared cookie list, and setupConnection sends that list on the next
					// requests.
					if(wcp1.type==WLANControl.LoginType.LIVEDOOR ||
							wcp1.type==WLANControl.LoginType.FON ||
							wcp1.type==WLANControl.LoginType.LIVEDOOR_FON ||
							wcp1.type==WLANControl.LoginType.WI2){	// cookie check 
						Map<String,List<String>> fields = myurlconn.getHeaderFields();
						Iterator<Entry<String, List<String>>> iset = fields.entrySet().iterator();
						while(true)
						{
							List<String> cookieField = null;
							if(iset.hasNext() == false){
								break;
							}

							Entry<String,List<String>> header = iset.next();
							if(header==null)continue;
							String name = header.getKey();
							if(name==null)continue;
							if(name.compareToIgnoreCase("set-cookie")!=0)continue;
							else cookieField = header.getValue();

							if(cookieField!=null){
								Iterator<String> csite = cookieField.iterator();
								while(csite.hasNext()){
									String cnow = csite.next();
									String cname = null;
									int count = 0;
									// The cookie name is the text before the first "=", or the
									// whole value when there is none. For example, "sid=abc;
									// Path=/" gives "sid".
									int idx_eq1 = cnow.indexOf("=");		boolean find_flag = false;
									if(idx_eq1>=0){
										cname = cnow.substring(0, idx_eq1);
									}else{
										cname = cnow;
									}
							
									// replace a stored cookie of the same name, or add a new one
									Iterator<String> mcookies = wcp1.cookies.iterator();
									while(mcookies.hasNext()){
										String mcook = mcookies.next();
										// A stored cookie matches when its name equals cname,
										// and that entry is replaced.
										idx_eq1 = mcook.indexOf("=");
										String mname = (idx_eq1>=0) ? mcook.substring(0, idx_eq1) : mcook;
										if(mname.equals(cname)){
											find_flag = true;
											break;}
										count++;
									}
									// count is the index of the stored cookie with the same name,
									// so the new value replaces it in place. Otherwise it is
									// appended to the list.
									if(find_flag) wcp1.cookies.set(count,cnow);
									else wcp1.cookies.add(cnow);
								}
							}
							// only the first set-cookie header is used
							break;
						}
					}
				}

				// Success marker; the error paths below send negative values instead.
				publishProgress(100);

				myurlconn.disconnect();
				myurlconn = null;
				urlconn = null;

				return;

			}catch(MalformedURLException e){
				DebugLog.err(this, "mainThread()", "MalformedURLException=" + e);
				// Each catch sends its own marker: -100 bad URL, -101 protocol, -102 SSL, -103
				// timeout, -104 socket, -106 unknown host, -105 any other I/O error.
				publishProgress(-100);
				if(myurlconn!=null){
					if(ins!=null){
						try{
							ins.close();
						}catch(IOException err){
							DebugLog.err(this, "mainThread(),reader.Close error=" + err);
						}
						myurlconn.disconnect();
						myurlconn = null;
						urlconn = null;
					}
					if(bufferedIns!=null)
					{
						bufferedIns.close();
					}
					if(bufferedOut!=null)
					{
						bufferedOut.close();
					}
				}
				throw(e);
			}catch(ProtocolException e){
				DebugLog.err(this, "mainThread()", "ProtocolException=" + e);
				publishProgress(-101);
				if(myurlconn!=null){
					if(ins!=null){
						try{
							ins.close();
						}catch(IOException err){
							DebugLog.err(this, "mainThread(),reader.Close error=" + err);
						}
					}
					myurlconn.disconnect();
					myurlconn = null;
					urlconn = null;
				}
				if(bufferedIns!=null)
				{
					bufferedIns.close();
				}
				if(bufferedOut!=null)
				{
					bufferedOut.close();
				}
				throw(e);
			}catch(SSLException e){
				DebugLog.err(this, "mainThread()", "SSLException=" + e);
				publishProgress(-102);
				if(myurlconn!=null){
					if(ins!=null){
						try{
							ins.close();
						}catch(IOException err){
							DebugLog.err(this, "mainThread(),reader.Close error=" + err);
						}
					}
					myurlconn.disconnect();
					myurlconn = null;
					urlconn = null;
				}
				if(bufferedIns!=null)
				{
					bufferedIns.close();
				}
				if(bufferedOut!=null)
				{
					bufferedOut.close();
				}
				throw(e);
			}catch(SocketTimeoutException e){			// timeout case
				DebugLog.err(this, "mainThread()", "SocketTimeoutException=" + e);
				publishProgress(-103);
				if(myurlconn!=null){
					if(ins!=null){
						try{
							ins.close();
						}catch(IOException err){
							DebugLog.err(this, "mainThread(),reader.Close error=" + err);
						}
					}
					myurlconn.disconnect();
					myurlconn = null;
					urlconn = null;
				}
				if(bufferedIns!=null)
				{
					bufferedIns.close();
				}
				if(bufferedOut!=null)
				{
					bufferedOut.close();
				}
				throw(e);
			}catch(SocketException e){
				DebugLog.err(this, "mainThread()", "SocketException=" + e);
				publishProgress(-104);
				if(myurlconn!=null){
					if(ins!=null){
						try{
							ins.close();
						}catch(IOException err){
							DebugLog.err(this, "mainThread(),reader.Close error=" + err);
						}
					}
					myurlconn.disconnect();
					myurlconn = null;
					urlconn = null;
				}
				if(bufferedIns!=null)
				{
					bufferedIns.close();
				}
				if(bufferedOut!=null)
				{
					bufferedOut.close();
				}
				throw(e);
			}catch(UnknownHostException e){
				DebugLog.err(this, "mainThread()", "UnknownHostException=" + e);
				publishProgress(-106);
				if(myurlconn!=null){
					if(ins!=null){
						try{
							ins.close();
						}catch(IOException err){
							DebugLog.err(this, "mainThread(),reader.Close error=" + err);
						}
					}
					myurlconn.disconnect();
					myurlconn = null;
					urlconn = null;
				}
				if(bufferedIns!=null)
				{
					bufferedIns.close();
				}
				if(bufferedOut!=null)
				{
					bufferedOut.close();
				}
				throw(e);
			}catch(IOException e){
				DebugLog.err(this, "mainThread()", "IOException=" + e);
				publishProgress(-105);
				if(myurlconn!=null){
					if(ins!=null){
						try{
							ins.close();
						}catch(IOException err){
							DebugLog.err(this, "mainThread(),reader.Close error=" + err);
						}catch(Exception err){
							DebugLog.err(this, "mainThread(),reader.Close error=" + err);
						}
					}
					// Records the status code even on failure. For example, a 404 that makes
					// getInputStream throw still leaves http_code at 404. The error stream is read
					// to its end before disconnecting.
					try{
						int http_code = myurlconn.getResponseCode();
						wcp1.http_code = http_code;
						InputStream err = myurlconn.getErrorStream();
						if(err!=null){
							// drain the error stream
							ins = new BufferedReader(new InputStreamReader(err),8192);
							String lineString;
							do{
								lineString = ins.readLine();
							}while(lineString!=null);
							ins.close();
						}
					}catch(IOException err){
						DebugLog.err(this, "mainThread(),reader.Close error=" + err);
					}
					myurlconn.disconnect();
					myurlconn = null;
					urlconn = null;
				}
				if(bufferedIns!=null)
				{
					bufferedIns.close();
				}
				if(bufferedOut!=null)
				{
					bufferedOut.close();
				}
				String errorMsg = e.getMessage();
				if(errorMsg != null){
					// An IOException whose message ends this way is rethrown as
					// SSLPeerUnverifiedException, which is an SSLException. doInBackground then
					// reports ERROR_SSL instead of ERROR_NETWORK.
					if(errorMsg.endsWith("was not verified"))
					{
						throw new SSLPeerUnverifiedException(null);
					}
				}
				throw(e);
			}

		}

	/**
	 * Follows 3xx replies one hop at a time, with GET, until a non-redirect reply, and returns the
	 * last connection. For IPASS and INFLIGHT it stops early at the first redirect whose body gave
	 * WISPr data, so the caller then sees that 3xx code. Any IOException disconnects the current
	 * hop before it is rethrown.
	 */
	private HttpURLConnection openConnectionCheckRedirects(HttpURLConnection c,WLANControl.WLANControlParam wcp1)
		throws IOException{
			boolean redir;
			int redirect = 0;
			int http_code = 1;

			try{
			do {
				http_code = c.getResponseCode();
				if(http_code>=300 && http_code <=307 && 
						http_code!=306 && http_code!=304){
					
					if(wcp1.wispr_data==null){
						InputStream in = c.getInputStream();
						if(in!=null){
							wcp1.wispr_data = readWISPrData(in);
							in.close();
						}

					}
					
					if(wcp1.type==WLANControl.LoginType.IPASS ||
							wcp1.type==WLANControl.LoginType.INFLIGHT){
						if(wcp1.wispr_data!=null){
							return c;		// wispr found, ok
						}

						// Counts toward the shared limit of 7 that mainThread also checks, so this
						// limit spans requests.
						wcp1.redirect_count++;
						if(wcp1.redirect_count >=7) {
							throw new ProtocolException("illegal URL redirect");
						}
					}

					URL url1 = c.getURL();			// resolve relative Location
					String myloc = c.getHeaderField("Location");
					URL so = null;
					if(myloc != null) so = new URL(url1,myloc);
					c.disconnect();
					// Throws when Location is missing or not http or https, or when 15 hops have
					// already been followed. redirect starts at 0 and rises after each hop.
					if(so==null ||
							!so.getProtocol().equals("http") && 
							!so.getProtocol().equals("https") ||
							redirect>=15){
						throw new ProtocolException("illegal URL redirect");
					}
					redir = true;
					c = (HttpURLConnection)so.openConnection();
					if(c == null) return null;
					// Each hop uses the shared timeout, login type and cookie rules. It gets the
					// custom SSL setup when it is HTTPS and the type is IPASS.
					setupConnection(c,"GET",wcp1.timeout,wcp1.type,so.getProtocol().equals("https"));
					c.connect();
					redirect++;
				}else{
					redir = false;
				}
			}while(redir);
			}catch(IOException e){
				c.disconnect();
				throw e;
			}

			return c;
		}

		/**
		 * Joins all lines with no separator, unlike the other readers here, and passes the text to
		 * Customize.getWISPrData. An IOException part way through is treated as end of input, so
		 * whatever was read so far is parsed. Returns null for a null stream or when nothing is
		 * found.
		 */
		private final String readWISPrData(InputStream inputStream)
		{
			String out = null;
			if(inputStream!=null){
				BufferedReader ins = new BufferedReader(
						new InputStreamReader(inputStream),8192);
				StringBuffer content = new StringBuffer();
				String lineString;
				while(true){
					try{
						lineString = ins.readLine();
					}catch(IOException e){
						DebugLog.err(this, "readWISPrData(),IOException,"+e);
						lineString = null;
					}

					if(lineString==null){
						String wispr =Customize.getWISPrData(new String(content));
						out = wispr;
						break;
					}

					content.append(lineString);
				}
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return out;
		}

		/**
		 * Content type and cookies come from httpAccess.params, the same object mainThread
		 * receives, because doInBackground passes that object. A null connection is logged and
		 * left unconfigured.
		 */
		private void setupConnection(HttpURLConnection urlconn,String method,
				int timeout,WLANControl.LoginType type,boolean bIsSSL) throws ProtocolException{

			if(urlconn==null){ 
				DebugLog.err(this, "setupConnection(),urlconn=null");
				return; 
			}
			
			urlconn.setRequestMethod(method);

			if(method.equals("POST")){
				urlconn.setDoInput(true);
				urlconn.setDoOutput(true);		// post only
				if(httpAccess.params.content_type!=null){
					urlconn.addRequestProperty("Content-Type", httpAccess.params.content_type);
				}else{
					// Default body type when the caller sets no content_type.
					urlconn.addRequestProperty("Content-Type","application/x-www-form-urlencoded");
				}
			}else{								// GET
				urlconn.setDoInput(true);
				urlconn.setDoOutput(false);
			}

			urlconn.addRequestProperty("Accept-Language", "ja");
			urlconn.addRequestProperty("Connection", "close");

			if(!httpAccess.params.cookies.isEmpty()){
				// Cookies are sent for normal requests and for postRedirect, but not for
				// getRedirect (no_redirect true with post_redirect false).
				if(!httpAccess.params.no_redirect || httpAccess.params.post_redirect){
					Iterator<String> is = httpAccess.params.cookies.iterator();	
					while(is.hasNext()){
						String cookie = is.next();
						// Drops the attributes after the first ";", so "sid=abc; Path=/" is sent
						// as "sid=abc". Each cookie goes in its own Cookie header.
						int index1 = cookie.indexOf(";");
						if(index1>=0){
							cookie = cookie.substring(0, index1);
						}
						urlconn.addRequestProperty("Cookie", cookie);
					}
				}
			}

			if(type == WLANControl.LoginType.WI2){
				urlconn.addRequestProperty("User-Agent","au Wi-Fi Connect/1.0 (Wi2Connect)");
			}else if(type == WLANControl.LoginType.IPASS){
				urlconn.addRequestProperty("User-Agent","iPassConnect_au");
			}else if(type == WLANControl.LoginType.INFLIGHT){
				urlconn.addRequestProperty("User-Agent","wispr");
			}else{
				urlconn.addRequestProperty("User-Agent","au Wi-Fi Connect/1.0");
			}
			urlconn.setConnectTimeout(timeout);
			urlconn.setReadTimeout(timeout);
			urlconn.setUseCaches(false);
			urlconn.setAllowUserInteraction(false);
			// Redirects are handled manually, so cookie, WISPr and hop-limit rules apply at every
			// hop.
			urlconn.setInstanceFollowRedirects(false);
			
			// IPASS over HTTPS gets an SSLContext built on MyX509TrustManager. "SSL" is tried
			// first and "TLS" second, and the platform's default hostname verifier is kept.
			// Checked setup errors become ProtocolException, which doInBackground reports as
			// ERROR_PARAMETER.
			if(type == WLANControl.LoginType.IPASS){
				if(bIsSSL){
					SSLContext sc = null;
					HttpsURLConnection httpsUrlConnection = (HttpsURLConnection)urlconn;
					MyX509TrustManager tm;
					try {
						tm = new MyX509TrustManager(this,
																			null);
					} catch (NoSuchAlgorithmException e) {
						throw new ProtocolException("NoSuchAlgorithmException");
					} catch (KeyStoreException e) {
						throw new ProtocolException("KeyStoreException");
					}
				    TrustManager[] trustManagers = {tm};
					try{
						sc = SSLContext.getInstance("SSL");
					} catch(NoSuchAlgorithmException e){
						try{
							sc = SSLContext.getInstance("TLS");
						} catch(NoSuchAlgorithmException e1){
							throw new ProtocolException();
						}
					}
					try{
						sc.init(null,trustManagers,new SecureRandom());
					} catch (KeyManagementException e) {
						throw new ProtocolException();
					}
					httpsUrlConnection.setSSLSocketFactory(sc.getSocketFactory());
					httpsUrlConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
				}
			}
			return;
		}

		    /**
		     * Sets code to ERROR_NO_ERROR before the run, so a code left from an earlier request
		     * is not reported again. Exceptions from mainThread are mapped to ERROR_URL,
		     * ERROR_PARAMETER, ERROR_SSL, ERROR_TIMEOUT, ERROR_DNS or ERROR_NETWORK. An
		     * interrupted delay arrives as an InterruptedIOException and falls into ERROR_NETWORK.
		     */
		    @Override
		    protected WLANControl.WLANControlParam doInBackground(WLANControl.WLANControlParam... params) {		// http thread
			    WLANControl.WLANControlParam result = null;

			    if(params.length <=0){
			    	DebugLog.err(this, "doInBackground():No Param");
			    	result = null;
			    }else{
			    	params[0].code = WLANControl.ERROR_CODE.ERROR_NO_ERROR;

			    	try{
			    		mainThread(httpAccess.params);
			    	}catch(MalformedURLException e){
			    		DebugLog.err(this, "doInBackground()", "MalformedURLException=" + e);
			    		params[0].code = WLANControl.ERROR_CODE.ERROR_URL;
			    	}catch(ProtocolException e){
			    		DebugLog.err(this, "doInBackground()", "ProtocolException=" + e);
			    		params[0].code = WLANControl.ERROR_CODE.ERROR_PARAMETER;
			    	}catch(SSLException e){
			    		DebugLog.err(this, "doInBackground()", "SSLException=" + e);
			    		params[0].code = WLANControl.ERROR_CODE.ERROR_SSL;
			    	}catch(SocketTimeoutException e){
			    		DebugLog.err(this, "doInBackground()", "SocketTimeoutException=" + e);
			    		params[0].code = WLANControl.ERROR_CODE.ERROR_TIMEOUT;
			    	}catch(UnknownHostException e){
			    		DebugLog.err(this, "doInBackground()", "UnknownHostException=" + e);
			    		params[0].code = WLANControl.ERROR_CODE.ERROR_DNS;
			    	}catch(IOException e){
			    		DebugLog.err(this, "doInBackground()", "IOException=" + e);
			    		params[0].code = WLANControl.ERROR_CODE.ERROR_NETWORK;
			    	}
			    	// Resets the download flag so the next get reads into result_data unless
			    	// getToFile sets it again.
			    	params[0].toFile = false;
			    	result = params[0];
			    }

			    return result;
		    }

		    /**
		     * Runs on the UI thread after cancel(); the callback still gets the params with
		     * ERROR_CANCEL unless this task was cancelled with no_cancel_callback set.
		     */
		    @Override
		    protected void onCancelled() {				// Manual Cancel method
		    	this.publishProgress(-999);
		        super.onCancelled();
		        
		        // Disconnecting from the UI thread ends blocking reads or writes still running on
		        // the background thread.
		        if(urlconn!=null){
					urlconn.disconnect();
					urlconn = null;
				}

		        // The cancel code is written to the shared params, which is the same object the
		        // callback receives.
		        httpAccess.params.code = WLANControl.ERROR_CODE.ERROR_CANCEL;
		        if(this.httpAccess.main_callback!=null){
		        	if(!skipCancelCallback)
		        		this.httpAccess.main_callback.callbackHandler(httpAccess.params);
		        }else{
		        	DebugLog.err(this, "onPostExecute():No Callback!");
		        }
		        httpAccess.httpThread = null;
		    }

		    @Override
		    protected void onPostExecute(WLANControl.WLANControlParam result) {
		        super.onPostExecute(result);

		        if(urlconn!=null){
					urlconn.disconnect();
					urlconn = null;
				}

		        // Cleared before the callback, so a request started inside the callback keeps its
		        // new httpThread reference.
		        httpAccess.httpThread = null;
		        if(this.httpAccess.main_callback!=null){
		        	this.httpAccess.main_callback.callbackHandler(result);
		        }else{
		        	DebugLog.err(this, "onPostExecute():No Callback!");
		        }
		    }

		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		    }

		    @Override 
		    protected void onProgressUpdate(Integer... values) {
		    	super.onProgressUpdate(values);

		    	if(this.httpAccess.progress_handler!=null){
		    		this.httpAccess.progress_handler.callbackHandler(values[0]);
			}
		    }
		}

}
