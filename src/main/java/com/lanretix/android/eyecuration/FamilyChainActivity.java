/*
 * Runs a setup flow in a WebView. It first loads a background page. It then either loads a success
 * page built from the launch URI, or, after 0.7 s, joins the Wi-Fi access points listed in that
 * URI's query and shows timed start and end dialogs before loading the success page. The
 * WebViewClient watches the URLs of started pages. It records the lanconfig success URL and its
 * target, and on the later wifistart page it hands that URL to one of two other activities. Page
 * scripts call DemoJavaScriptInterface, whose methods post their work to mHandler. onDestroy drops
 * pending runnables and dialogs.
 */
package com.lanretix.android.eyecuration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.provider.Browser.BookmarkColumns;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanretix.android.au_wifi_connect_interface.OmakaseIF;
import com.lanretix.android.eyecuration.util.CustomProgressDialog;
import com.lanretix.android.eyecuration.util.WifiConnect;
import com.lanretix.android.eyecuration.util.WifiConnect.WifiCipherType;
import com.lanretix.android.massnepital.ActivityProcessIn;
import com.lanretix.android.massnepital.network.data.Stored;
import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.ActivityStart;
import com.lanretix.android.nepital.R;
import com.lanretix.android.nepital.network.data.FamilyChain;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FamilyChainActivity extends Activity {
	private static final String TAG = "FamilyChainActivity";
	/**
	 * Both timeouts are in milliseconds, so hasActiveInternetConnection gives up after about a
	 * second while connecting or waiting for data.
	 */
	private static final int CONNECT_TIMEOUT = 1000;
	private static final int SOCKET_TIMEOUT = 1000;	
	private static final int HTTP_RESULT_CODE = HttpURLConnection.HTTP_OK;
	/**
	 * Delays in milliseconds, counted from when the delayed connect runnable runs. The start
	 * dialog closes at 1 s, the end dialog opens at 5 s and the success page loads at 6 s. Because
	 * that runnable itself starts 0.7 s after onCreate, these are about 1.7, 5.7 and 6.7 s in wall
	 * time.
	 */
	private static final int ONE_SECONF = 1000;
	private static final int FIVE_SECONF = 5000;
	private static final int SIX_SECONF = 6000;
	private static final int BROADCAST_SEND_DELAY = 700;
	/**
	 * Matches the percentage WebChromeClient reports when a page has fully loaded.
	 */
	private static final int WEB_IS_LOADED = 100;
	/**
	 * Passed as the Toast duration, and 1 is the value of Toast.LENGTH_LONG.
	 */
	private static final int TOAST_TIME=1;
	/**
	 * TARGET is the query parameter read from the lanconfig success URL, and CUBE and SKIP are the
	 * values this code compares against.
	 */
	private static final String TARGET ="target";
	private static final String CUBE = "cube";
	private static final String SKIP = "skip";
    AlertDialog.Builder builder;
    AlertDialog alertStart = null;
    AlertDialog alertEnd = null;
	WebView wv;
	private WebSettings webSettings;
	private WifiManager wifiManager;
	/**
	 * Set in onCreate or in the connect runnable, and read later by runnableAlertEnd when it loads
	 * the page.
	 */
	String sucessWebView = null;
	/**
	 * Kept as fields so onDestroy can remove them from their handlers; mRunnable holds whichever
	 * runnable a JavaScript callback posted most recently.
	 */
	Runnable mRunnable, runnableAlertEnd, runnableAlertStart,runnableInternet, runnable_close;
	Handler mHandler = new Handler();
	private Runnable runnable;
	WifiConnect wc;
	private Handler handler = new Handler();
	Handler handler_close = new Handler();
	private CustomProgressDialog progressDialog = null;
	Handler handlerAlertStart = new Handler();
	Handler handlerAlertEnd = new Handler();
	Handler handlerInternet = new Handler();
	/**
	 * Filled when the lanconfig success page starts and used when the wifistart page starts; while
	 * mTarget is null the wifistart branch never runs.
	 */
	StringBuffer mLanConfigUrl = null;
	String mTarget= null;

	/**
	 * check the network connection
	 * 
	 * @param context
	 * @return
	 */
	private static NetworkInfo getAvailableNetWorkInfo(Context context) {
		// A null context yields null, which callers read as no network.
		if (null == context) {
			return null;
		} else {
			ConnectivityManager connectivitymanager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivitymanager.getActiveNetworkInfo();
			// An active network that reports itself unavailable also counts as none.
			if (null != networkInfo && networkInfo.isAvailable()) {
				return networkInfo;
			} else {
				return null;
			}
		}
	}

	/**
	 * show progress dialog
	 */
	final void startProgressDialog() {
		// Created lazily; because stopProgressDialog nulls the field, the next call builds a fresh
		// dialog.
		if(progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.show();
	}

	/**
	 * dismiss progress dialog
	 */
	final void stopProgressDialog() {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog was never shown.
		progressDialog = null;
	}

	/**
	 * make new shortcut
	 * 
	 * @param drawableId
	 * @param name
	 * @param uri
	 */
	public void addShortcut(int drawableId, String name, Uri uri) {

		// The broadcast action comes from a string resource, and the extras carry the label, the
		// icon resource and the intent the shortcut will launch.
		Intent intent = new Intent(getString(R.string.eyecuration_action_install_shortcut));
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,name);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(this,drawableId));

		// Only a data URI is set, with no action or component, so which app opens the shortcut
		// depends on how that URI resolves.
		Intent shortcutIntent = new Intent();
		shortcutIntent.setData(uri);

		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		sendBroadcast(intent);
	}

	/**
	 * display the home screen
	 */
	protected void goHome() {
		// Brings the home screen forward; closeCurrentActivity calls this right after finish.
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(home);
	}

	/**
	 * Returns whether the network is available
	 * 
	 * @param context
	 * @return
	 */
	public boolean hasActiveInternetConnection(Context context,String aURL) {
		// Makes a blocking HTTP request, so callers run it off the main thread. It returns true
		// only when a network is active and the GET returns 200. Any other status or an
		// IOException gives false.
		boolean result = false;
		if (null != getAvailableNetWorkInfo(context)) {
			HttpClient httpClient = new DefaultHttpClient();

			try {
				// A failure while setting the timeouts is ignored, and the request then goes out
				// with the client's defaults.
				HttpParams httpParams = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
			} catch (Exception e) {
			}
			HttpGet request;
			try {
				request = new HttpGet(aURL);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HTTP_RESULT_CODE) {
					result = true;
				}
			} catch (IOException e) {
			}

		} else {
			LogUtil.d(TAG, "No network available!");
		}
		return result;
	}

	/** Called when the activity is first created. */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eyecuration_activity_familychain);
		wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		wc = new WifiConnect(wifiManager);

		wv = (WebView) findViewById(R.id.family_chain_web_view);
		// Shows the background page first; later code replaces it with the success page.
		wv.loadUrl(getString(R.string.eyecuration_web_url) + getString(R.string.eyecuration_family_chain_background_webview));

		//javascript is enabled
		webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		//only load from the network
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.setWebChromeClient(new WebChromeClient()  {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// onLoadResource shows the spinner for every resource, and reaching 100 % hides it
				// again.
				if(progress == WEB_IS_LOADED){
					stopProgressDialog();
				}
				super.onProgressChanged(view, progress);
			}
		});
		// Page script reaches the DemoJavaScriptInterface methods through the name held in this
		// resource.
		wv.addJavascriptInterface(new DemoJavaScriptInterface(), getString(R.string.eyecuration_javascript_name));
		wv.setWebViewClient(new WebViewClient(){
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			// Resends the form data without asking the user.
			resend.sendToTarget();
			super.onFormResubmission(view, dontResend, resend);
		}

		@Override
		public void onLoadResource(WebView view, final String url) {
			super.onLoadResource(view, url);
			// Runs for each resource, so the spinner reappears whenever the page fetches
			// something.
			startProgressDialog();
			// Probes the same URL whose load triggered this; if the probe fails, NoteActivity
			// opens with the service error type and this activity finishes.
			if(url.contains(getString(R.string.eyecuration_family_interrogation_setting))){
				final String networkUrl = url;
				 LogUtil.v(TAG,"last page send Restart Broadcast");
				 runnableInternet = new Runnable() {
					@Override
					public void run() {
						boolean hasNetwork = hasActiveInternetConnection(FamilyChainActivity.this, networkUrl);
						if(!hasNetwork){
							// back on the main thread for the screen change
							handlerInternet.post(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(FamilyChainActivity.this, NoteActivity.class);
									intent.putExtra(getString(R.string.eyecuration_last_page_err_type), getString(R.string.eyecuration_last_page_service_err));
									startActivity(intent);
									stopProgressDialog();
									finish();
								}
							});
						}
					}
				 };
				// the check goes over the network, so it runs off the main thread
				new Thread(runnableInternet).start();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtil.d(TAG, "@@@ onPageStarted:url" + url);
			// Records the full URL and its target parameter; for example, "...?target=cube&..."
			// gives mTarget "cube".
			if (url.contains(getString(R.string.nepital_lanconfig_success))) {
				mLanConfigUrl = new StringBuffer(url);
				Uri uri = Uri.parse(url);
				mTarget = uri.getQueryParameter(TARGET);
			} else if (url.contains(getString(R.string.nepital_lanconfig_wifistart))
					&& mTarget != null) {
				// The wifistart page itself is not shown; the recorded URL goes to another
				// activity instead.
				view.stopLoading();
				if (CUBE.equals(mTarget)) {
					// jump to start this project
					Intent intent = new Intent(FamilyChainActivity.this,
							ActivityStart.class);
					// Inserts the skip string right after the first '?', so "h/p?target=cube"
					// becomes "h/p?" + skip + "target=cube". If there is no '?', indexOf returns
					// -1 and the string goes at the front. Because the buffer is changed in place,
					// the contains check stops it from being inserted twice.
					if (!mLanConfigUrl.toString().contains(SKIP)) {
						int index = mLanConfigUrl.indexOf("?");
						mLanConfigUrl.insert(index + 1, getString(R.string.nepital_lanconfig_wifistart_skip));
					}

					FamilyChain fcd = new FamilyChain(
							FamilyChainActivity.this);
					// The same URL goes both to FamilyChain.setUrl and into the "lanconfig" extra.
					fcd.setUrl(mLanConfigUrl.toString());
					intent.putExtra("lanconfig", mLanConfigUrl.toString());
					FamilyChainActivity.this.startActivity(intent);
					// Returning here skips super.onPageStarted for the stopped page.
					return;
				} else {
					// jump to massnepital project
					Intent intent = new Intent(FamilyChainActivity.this,
							ActivityProcessIn.class);
					if (!mLanConfigUrl.toString().contains(SKIP)) {
						int index = mLanConfigUrl.indexOf("?");
						mLanConfigUrl.insert(index + 1, getString(R.string.nepital_lanconfig_wifistart_skip));
					}

					SharedPreferences pref = Stored
							.get(FamilyChainActivity.this);
					// Each of the two named maker values is stored as itself, and any other target
					// is stored as "other". commit() writes synchronously before the activity
					// starts.
					if ("buffalo".equals(mTarget)) {
						pref.edit().putString("selected_maker", "buffalo")
								.commit();
					} else if ("nec".equals(mTarget)) {
						pref.edit().putString("selected_maker", "nec").commit();
					} else {
						pref.edit().putString("selected_maker", "other")
								.commit();
					}
					FamilyChain fcd = new FamilyChain(
							FamilyChainActivity.this);
					fcd.setUrl(mLanConfigUrl.toString());
					intent.putExtra("lanconfig", mLanConfigUrl.toString());
					FamilyChainActivity.this.startActivity(intent);
					return;
				}
			} else if(url.contains(getString(R.string.eyecuration_family_interrogation_setting)) && !OmakaseIF.getOmakaseWifiSetting(FamilyChainActivity.this.getApplicationContext()))
			{
				// Opens OmakaseActivity on top when OmakaseIF reports the setting as off, while
				// the WebView goes on loading this page.
				Intent intent = new Intent(FamilyChainActivity.this,OmakaseActivity.class);
				FamilyChainActivity.this.startActivity(intent);
			}

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.d(TAG, "@@@ shouldOverrideUrlLoading:" + url);
			boolean ret = false;
			// For matching URLs the current load is stopped. Returning false still leaves the
			// navigation to the WebView.
			if (url.contains(getString(R.string.eyecuration_xml_identifying))) {
				FamilyChainActivity.this.wv.stopLoading();
			} else {
				ret = super.shouldOverrideUrlLoading(view, url);
			}
			return ret;
		}
		});
		// Expects a data URI on the launch intent, because toString is called on it directly.
		String urlPara = getIntent().getData().toString();

		//prepare url for webview
		if (urlPara.contains(getString(R.string.eyecuration_wifi_tool_activity_bookmark))) {
			// Builds the success URL from the web base, the success page and everything after the
			// first interrogation mark. If the mark has length m and starts at index i, the suffix
			// starts at i+m; if the mark is absent, it starts at m-1.
			sucessWebView = getString(R.string.eyecuration_web_url) + getString(R.string.eyecuration_family_chain_sucess_webview) +
			urlPara.substring(urlPara.indexOf(getString(R.string.eyecuration_family_interrogation_mark)) +
			getString(R.string.eyecuration_family_interrogation_mark).length(), urlPara.length());
			wv.loadUrl(sucessWebView);
			LogUtil.v(TAG, "fc sucessWebView:" + sucessWebView);
		} else {
			LogUtil.v(TAG, "start wait 0.7s");
			runnable = new Runnable() {
				@Override
				public void run() {
					try {

						// if the action is android.intent.action.VIEW, then do
						// connect wifi
						Intent intent = getIntent();
						String action = intent.getAction();
						// Only a VIEW intent triggers the Wi-Fi connection, so any other action
						// leaves the background page in place.
						if (Intent.ACTION_VIEW.equals(action)) {
							try {
								Uri uri = intent.getData();

								// show starting dialog

								builder = new AlertDialog.Builder(FamilyChainActivity.this);
								builder.setMessage(getString(R.string.eyecuration_setting_start));
								alertStart = builder.create();
								alertStart.show();

								// get uri and no. of AP to be connected
								String uriString = uri.toString();
								LogUtil.v(TAG, "uri: " + uriString);
								// Counts occurrences of the SSID key anywhere in the URI, moving
								// past each match. For a key "ssid" and
								// "?ssid1=A&password1=x&ssid2=B" there are two matches, nbAP
								// becomes 3, and the loop below visits i=1 and i=2.
								int nbAP = 1;
								String key = getString(R.string.eyecuration_family_ssid_name);
								String str = uriString;
								while (str != null && str.length() >= key.length()) {
									if (str.indexOf(key) == 0) {
										nbAP++;
										str = str.substring(key.length());
									} else {
										str = str.substring(1);
									}
								}
								sucessWebView = getString(R.string.eyecuration_web_url) + getString(R.string.eyecuration_family_chain_sucess_webview) +
								uriString.substring(uriString.indexOf(getString(R.string.eyecuration_family_interrogation_mark)) +
								getString(R.string.eyecuration_family_interrogation_mark).length(), uriString.length());

								LogUtil.v(TAG, "sucessWebView: " + sucessWebView);
								// connect every AP
								for (int i = 1; i < nbAP; i++) {
									LogUtil.v(TAG, "ssid" + i + ": "
											+ uri.getQueryParameter(getString(R.string.eyecuration_family_ssid_name) + i));
									// The password is masked in the log and only passed to
									// Connect.
									LogUtil.v(TAG, "password" + i + ": ****");

									// Connects to each numbered SSID/password pair in turn as WPA.
									// An exception jumps to the empty catch, which skips the
									// remaining pairs, yet the dialog timers below are still
									// scheduled.
									wc.Connect(uri.getQueryParameter(getString(R.string.eyecuration_family_ssid_name) + i),
											uri.getQueryParameter(getString(R.string.eyecuration_family_password_name) + i),
											WifiCipherType.WIFICIPHER_WPA);
								}
							} catch (Exception e) {
							}

							runnable_close = new Runnable() {

								@Override
								public void run() {
									try {
										// An exception, for example from a dialog that was never
										// created, is swallowed.
										alertStart.cancel();
									} catch (Exception e) {
									}
								}
							};
							handler_close.postDelayed(runnable_close, ONE_SECONF);
							runnableAlertStart = new Runnable() {

								@Override
								public void run() {
									try {

										// Reuses the builder from the start dialog with the end
										// message.
										builder.setMessage(getString(R.string.eyecuration_setting_end));
										alertEnd = builder.create();
										alertEnd.show();
									} catch (Exception e) {

									}
								}
							};
							handlerAlertStart.postDelayed(runnableAlertStart, FIVE_SECONF);

							runnableAlertEnd = new Runnable() {

								@Override
								public void run() {
									try {
										// Closes the end dialog and then shows the success page
										// built above.
										alertEnd.cancel();
										//open FC sucess and withdrawal window
										wv.loadUrl(sucessWebView);
									} catch (Exception e) {
									}
								}
							};
							handlerAlertEnd.postDelayed(runnableAlertEnd, SIX_SECONF);
						}
					} catch (Exception e) {
					}
				}
			};

			// The whole connect sequence waits 0.7 s after onCreate.
			handler.postDelayed(runnable, BROADCAST_SEND_DELAY);

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // Removes every pending runnable so that none of them touches the activity after it is
		 // destroyed.
		 stopProgressDialog();
		 handlerAlertEnd.removeCallbacks(runnableAlertEnd);
		 handlerAlertStart.removeCallbacks(runnableAlertStart);
		 mHandler.removeCallbacks(mRunnable);
		 handler_close.removeCallbacks(runnable_close);
		 handler.removeCallbacks(runnable);
		 handlerInternet.removeCallbacksAndMessages(null);
		 //clear any opening dialog
		 if(alertStart!=null){
			 alertStart.cancel();
		 }
		 if(alertEnd!=null){
			 alertEnd.cancel();
		 }
		 // Detaches both clients and clears the cache, disk files included, then drops the
		 // reference.
		 if (wv != null) {
			 wv.stopLoading();
			 wv.setWebChromeClient(null);
			 wv.setWebViewClient(null);
			 wv.clearCache(true);                  
			 wv = null;
			 System.gc();
		 }
	}

	final class DemoJavaScriptInterface {

		DemoJavaScriptInterface() {
		}

		/**
		 * Add a browser bookmark for the given url
		 * @param value
		 */
		@JavascriptInterface
		public final void addBookMark(final String value) {
			mHandler.post(mRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						ContentValues values = new ContentValues();
						// Inserts a bookmark row titled with the assist name; if anything throws,
						// nothing happens and no toast appears.
						values.put(BookmarkColumns.BOOKMARK,1);
						values.put(BookmarkColumns.TITLE,getString(R.string.eyecuration_family_assist_name));
						values.put(BookmarkColumns.URL,value);
						FamilyChainActivity.this.getContentResolver().insert(Browser.BOOKMARKS_URI,values);
						Toast.makeText(getApplicationContext(),getString(R.string.eyecuration_family_add_bookmark_toast),TOAST_TIME).show();
					} catch (Exception e) {}
					}
			});
		}

		/**
		 * Close activity
		 */
		@JavascriptInterface
		public final void closeCurrentActivity() {
			mHandler.post(mRunnable = new Runnable() {
				@Override
				public void run() {
					try {
	                    // Closes this activity and then shows the home screen.
	                    finish();
	                    goHome();
	                } catch(Exception e) {
	                	e.printStackTrace();
	                }
				}
			});
		}

		/**
		 * Generate shortcut for website
		 * @param value
		 */
		@JavascriptInterface
		public final void createShortcut(final String value) {
			mHandler.post(mRunnable = new Runnable() {
				@Override
				public void run() {
					try{
					addShortcut(R.drawable.nepital_ic_launcher,
					getString(R.string.eyecuration_family_assist_name), Uri.parse(value));
					Toast.makeText(getApplicationContext(),getString(R.string.eyecuration_family_add_shortcut_toast), TOAST_TIME).show();
					}catch (Exception e) {}
				}
			});
		}

		/**
		 * Setting
		 * @param value
		 */
		@JavascriptInterface
		public final void toDetectionActivity(final String value) {
			mHandler.post(mRunnable = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					// Builds an explicit component from resource names and passes the page value
					// as "nepitalOverUrl". finish runs whether or not the start succeeds, and on
					// success it runs twice.
					intent.setClassName(getString(R.string.eyecuration_wifi_tool_package_name),
					getString(R.string.eyecuration_nepital_activity_name));
					intent.putExtra("mode", "CheckConnection");
					intent.putExtra("nepitalOverUrl", value);
					try{
						startActivity(intent);
						finish();
					}catch(Exception e){
						Toast.makeText(getApplicationContext(), R.string.eyecuration_nepital_nostart, TOAST_TIME).show();
					}
					finish();
				}
			});
		}

		/**
		 * make call to outside email application 
		 * @param value
		 */
		@JavascriptInterface
		public final void toEmail(final String value) {
			mHandler.post(mRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						// Prefixing the web base lets Uri parse the value's query string. The
						// subject is that query's subject parameter, and the body is everything
						// after the first body marker in the raw value. With a marker "body=",
						// "?subject=S&body=Hi" gives the body "Hi". A missing subject throws,
						// which is caught, so no mail intent is sent.
						Uri parseStr = Uri.parse(getString(R.string.eyecuration_web_url)+ value);
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_SUBJECT,parseStr.getQueryParameter(getString(R.string.eyecuration_family_subject)).toString());
						intent.putExtra(Intent.EXTRA_TEXT,value.substring(value.indexOf(getString(R.string.eyecuration_family_body))+
						getString(R.string.eyecuration_family_body).length(),value.length()));
						intent.setType(getString(R.string.eyecuration_family_email_type));
						startActivity(intent);
					} catch(Exception e) {

					}
				}
			});
		}

		/**
		 * make call to outside line application
		 * @param value
		 */
		@JavascriptInterface
		public final void toLine(final String value) {
			mHandler.post(mRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						// Hands the value to whatever app handles it as a VIEW URI.
						Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(value));
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
		}

		/**
		 * Open next page in outside browser
		 * @param url
		 */
		@JavascriptInterface
		public final void toNext(final String url) {
			mHandler.post(mRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						// Opens the URL elsewhere and closes this activity.
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
						finish();
					} catch(Exception e) {
					}
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// An initial back press skips super, so Activity's own back handling never starts from it;
		// repeated key events still reach super.
		if((event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0)){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		 super.onPause();
		 // The screen is kept on only while the activity is resumed.
		 getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 stopProgressDialog();
	 }

	@Override
	protected void onResume() {
		 super.onResume();
		 LogUtil.v(TAG,"onResume");
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStop () {
		// Only delegates to the superclass.
		super.onStop();
	}
}
