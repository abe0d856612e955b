/*
 * Shows the success screen and then the follow-up actions. On create it reads stored warning
 * codes, starts a loader that posts a status result, and loads a success image in a WebView. When
 * that page finishes and a two-second pause ends, or it fails, displayMainView hides the image. It
 * then shows the main layout with a local HTML page, one info cell per recognised warning code,
 * and either a next button that opens another app's activity or a close button back to the menu.
 * onPause cancels the pause task, calls broadcastRestart unless a next activity was launched, and
 * always finishes this activity.
 */
package com.lanretix.android.nepital;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import org.apache.http.HttpStatus;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.network.connection.NepitalUtil;
import com.lanretix.android.nepital.network.connection.PostParameter;
import com.lanretix.android.nepital.network.data.EyecurationSession;
import com.lanretix.android.nepital.network.data.FamilyChain;
import com.lanretix.android.nepital.network.data.FirmwareSetting;
import com.lanretix.android.nepital.network.data.Stored;
import com.lanretix.android.nepital.network.task.SendResultTask;

public class ActivityProcessResultSucceed extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Boolean> {
	static final String TAG = ActivityProcessResultSucceed.class
			.getSimpleName();
	private String mWarningCode;
	private ImageButton mButtonClose;
	/**
	 * Holds the two-second pause task created by WebViewClientLocal; onPause cancels it only while
	 * it is still running.
	 */
	AsyncTask mAsyncTask = null;
	/**
	 * Set to true just before launching the firmware upload screen or the other app's activity, so
	 * that onPause skips broadcastRestart.
	 */
	boolean isCallNextActivity;

	/**
	 * Each set-once guard below lets its method add views only on its first call, because
	 * displayMainView can be reached from onPageFinished, onReceivedError or the URL failure path.
	 */
	private boolean isSetCauseAndInformation = false;
	private boolean isSetCloseButton = false;
	private boolean issetFamilyChainButton = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.nepital_activity_process_result_succeed);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.nepital_header_cube);

		// Colon-separated warning codes. The default empty string leaves only the plain success
		// message.
		mWarningCode = Stored.get(getApplicationContext()).getString(
				"ScreenTransitionWarning", "");
		// initLoader reuses an existing loader with id 0, so onCreateLoader, and the start count
		// increment inside it, runs only when no such loader exists yet.
		getSupportLoaderManager().initLoader(0, null, this);
		displaySucceedImage();
	}

	private void displaySucceedImage() {
		WebView webView = (WebView) findViewById(R.id.succeed_image);
		// getScale gives a percentage of a 640-pixel reference width, and the initial scale is two
		// points less: a 720-pixel display gives 112, so the scale is 110.
		webView.setInitialScale(getScale() - 2);
		webView.setBackgroundColor(Color.parseColor(getString(R.color.background)));
		webView.setWebViewClient(new WebViewClientLocal(this));
		// If building the image URL throws, the image is hidden and the main view is shown at
		// once, so the screen does not stay on an empty WebView.
		try {
			webView.loadUrl(NepitalUtil
					.getSuccessImageUrl(getApplicationContext()));
		} catch (Exception e) {
			webView.setVisibility(View.GONE);
			// 都合によって失敗した処理
			displayMainView();
		}
	}
	
	private int getScale() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int width = display.getWidth();  // deprecated
		// Integer division truncates: 480 px gives 75, and 1080 px gives 108000 / 640 = 168.
		return width * 100 / 640;
	}

	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle args) {
		// The start counter is incremented once per newly created loader, before the status post
		// runs.
		Stored.countStartPlus(getApplicationContext());
		return new SendResultTask(this, "api/status",
				PostParameter.create(this), false);
	}

	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
		// Records a different history code depending on whether the status post succeeded; the
		// success preferences are cleared either way.
		if (result) {
			saveHistory("wA");
		} else {
			saveHistory("wa");
		}
		Stored.clearSuccessPreferences(getApplicationContext());
	}

	@Override
	public void onLoaderReset(Loader<Boolean> arg0) {
		// Clearing here as well keeps success data from outliving a discarded loader.
		Stored.clearSuccessPreferences(getApplicationContext());
	}

	private void setCauseAndInformation(ViewGroup root, String warningCode) {
		LogUtil.d(TAG, "isSetCauseAndInformation:"+isSetCauseAndInformation);
		if (!isSetCauseAndInformation) {
			isSetCauseAndInformation = true;

			TextView textView = (TextView) findViewById(R.id.success_message);
			textView.setText(R.string.nepital_no_problem);
			// For example, "AA:Y3" yields two codes, and each is passed to addLayouts. A string
			// made only of colons, such as ":", splits into an empty array and keeps the plain
			// message.
			if (warningCode != null && warningCode.length() > 0) {
				String[] warningCodes = warningCode.split(":");
				if (warningCodes.length > 0) {
					textView.setText(getString(R.string.nepital_no_problem)
							+ "\n" + getString(R.string.nepital_check_below));
					for (String code : warningCodes) {
						addLayouts(code, root);
					}
				}
			}
		}
	}

	/**
	 * Reuses the cell's button as a version-up button. A press first checks free memory, then
	 * either shows the memory alert or opens the firmware upload screen and finishes.
	 */
	private void setUpdateFirmwareButton(View cell) {
		ImageButton succeedButton = (ImageButton) cell
				.findViewById(R.id.success_button);
		succeedButton.setVisibility(View.VISIBLE);
		succeedButton.setBackgroundResource(R.drawable.nepital_btn_versionup);
		succeedButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveHistory("Zk");
				if (!isEnoughMemoryToDownload()) {
					saveHistory("uA");
					displayFirtsCheckAlert();
				} else {
					isCallNextActivity = true;
					Intent intent = new Intent(
							ActivityProcessResultSucceed.this,
							ActivityFirmwareUpload.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * closeButton is the new ImageButton created in displayMainView; it is appended to the end of
	 * root.
	 */
	private void setCloseButton(ViewGroup root, ImageButton closeButton) {
		LogUtil.d(TAG, "isSetCloseButton:"+isSetCloseButton);
		if (!isSetCloseButton) {
			isSetCloseButton = true;

			closeButton.setBackgroundResource(R.drawable.nepital_btn_close);
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					saveHistory("Zc");
					Intent intent = new Intent(
							ActivityProcessResultSucceed.this,
							ActivityMenu.class);
					// CLEAR_TOP removes any activities above an existing menu instance, and the
					// extra tells that menu to exit the application.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EXTRA_EXIT_APPLICATION", true);
					startActivity(intent);
					finish();
				}
			});
			root.addView(closeButton);
		}
	}
	
	/**
	 * mButtonClose stays null until displayMainView creates it.
	 */
	private void hideCloseButton(){
		if(mButtonClose != null){
			mButtonClose.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds a cell whose info text is hidden and whose button opens another package's activity,
	 * passing the family-chain URL.
	 */
	private void setFamilyChainButton() {
		LogUtil.d(TAG, "setFamilyChainButton:"+issetFamilyChainButton);
		if (!issetFamilyChainButton) {
			issetFamilyChainButton = true;

			View cell = getLayoutInflater().inflate(
					R.layout.nepital_layout_success_cell, null);
			ViewGroup root = (ViewGroup) findViewById(R.id.success_root);

			TextView info = (TextView) cell.findViewById(R.id.success_info);
			info.setVisibility(View.GONE);

			ImageButton nextButton = (ImageButton) cell
					.findViewById(R.id.success_button);
			nextButton.setVisibility(View.VISIBLE);
			nextButton.setBackgroundResource(R.drawable.nepital_btn_next);
			nextButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isCallNextActivity = true;
					final FamilyChain chain = new FamilyChain(getApplicationContext());
					Intent family = new Intent();
					family.setClassName("com.lanretix.android.au_wifi_connect", "com.lanretix.android.eyecuration.MainActivity");
					family.putExtra("mode", "StartFromNepital");
					family.putExtra("nepitalFromUrl", chain.getUrl());
					family.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						LogUtil.d(TAG, "family start: " + chain.getUrl());
						// The URL is cleared only after it has been copied into the intent extra
						// above.
						chain.resetUrl();
						startActivity(family);
					} catch (Exception e) {
						LogUtil.d(TAG, "family start failed: " + e);
					} finally {
						finish();
					}
				}
			});
			root.addView(cell);
		}
	}

	/**
	 * Only the listed codes add a cell. Any other code, or "Y3" with a stored status not above
	 * FirmwareSetting.BODDER, returns without adding anything.
	 */
	private void addLayouts(String code, ViewGroup root) {
		View cell = getLayoutInflater().inflate(
				R.layout.nepital_layout_success_cell, null);
		TextView textView = (TextView) cell.findViewById(R.id.success_info);

		if (code.equals("AA")) {
			textView.setText(getString(R.string.nepital_info_wifi_setting_change_ok));
		} else if (code.equals("AB")) {
			textView.setText(getString(R.string.nepital_info_cube_found_changed));
		} else if (code.equals("AE")) {
			textView.setText(getString(R.string.nepital_info_from_pppop_to_dhcp));
		} else if (code.equals("AF")) {
			textView.setText(getString(R.string.nepital_info_from_dhcp_to_pppoe));
		} else if (code.equals("Y3") && Stored.get(this).getInt(Stored.CUBE_FIRMWARE_STATUS, FirmwareSetting.DEFAULT) > FirmwareSetting.BODDER) {
			// FirmwareSetting 1-8: up to date or not, update server reachable or not, by Wi-Fi or 3G
			int status = Stored.get(this).getInt(Stored.CUBE_FIRMWARE_STATUS, FirmwareSetting.DEFAULT);
			// The status is 1-based and must lie between 1 and 8. Entries 7 and 8 reuse messages 3
			// and 4: status 2 shows firmware_2, and status 7 shows firmware_3.
			int[] texts = {R.string.nepital_info_firmware_1, R.string.nepital_info_firmware_2, R.string.nepital_info_firmware_3, R.string.nepital_info_firmware_4,
					R.string.nepital_info_firmware_5, R.string.nepital_info_firmware_6, R.string.nepital_info_firmware_3, R.string.nepital_info_firmware_4};
			textView.setText(getString(texts[status - 1]));
			// Only the two OK_OLD statuses get the version-up button.
			if (status == FirmwareSetting.WIFI_ADELIE_OK_OLD || status == FirmwareSetting.THREEG_ADELIE_OK_OLD) {
				setUpdateFirmwareButton(cell);
			}
		} else {
			return;
		}

		root.addView(cell);
	}

	private void setWebView(String contentsUrl) {
		WebView webView = (WebView) findViewById(R.id.webViewActivityProcessResultSucceed);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
		// handing it to a browser.
		webView.setWebViewClient(new WebViewClient());

		webView.loadUrl(contentsUrl);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Records the back key on key-down only, so one press is logged once. The event still goes
		// to super, so back behaves normally.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				saveHistory("Za");
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling with true interrupts the sleeping background thread, and a cancelled
		// AsyncTask does not run onPostExecute, so the main view is not shown afterwards.
		if (mAsyncTask != null
				&& mAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			mAsyncTask.cancel(true);
		}
		if (!isCallNextActivity) {
			broadcastRestart();
		}
		// The activity finishes on every pause, so this screen is never resumed.
		this.finish();
	}

	final void displayMainView() {
		// The session id is reset each time the main view is shown.
		new EyecurationSession(getApplicationContext()).resetId();
		findViewById(R.id.main_layout_box).setVisibility(View.VISIBLE);
		setWebView(getString(R.string.nepital_assets_dir) + "WebViewActivityProcessResultSucceed.html");
		ViewGroup parent = (ViewGroup) findViewById(R.id.success_root);
		mButtonClose = new ImageButton(this);
		LogUtil.d(TAG, "warning code: " + mWarningCode);
		setCauseAndInformation(parent, mWarningCode);
		// The next button replaces the close button when isFamilyButtonShow finds or builds a URL.
		// hideCloseButton hides the button just created, which has not been added to the layout.
		if(isFamilyButtonShow()){
			hideCloseButton();
			setFamilyChainButton();
		} else {
			setCloseButton(parent, mButtonClose);
		}
	}

	/**
	 * Both the close button and cancelling the dialog finish this activity.
	 */
	final void displayFirtsCheckAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.nepital_firmware_error_title);
		builder.setMessage(R.string.nepital_firmware_error_memory);
		builder.setNegativeButton(R.string.nepital_firmware_close_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ActivityProcessResultSucceed.this.finish();
					}
				});
		builder.setCancelable(true).setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						ActivityProcessResultSucceed.this.finish();
					}
				});
		builder.show();
	}

	boolean isEnoughMemoryToDownload() {
		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo memoryInfo = new MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		// The threshold is 6 × 1024 × 1024 = 6,291,456 bytes of available system memory.
		return memoryInfo.availMem > 6 * 1024 * 1024;
	}
	
	/**
	 * Checks in priority order. Wi-Fi byte extras, with either SSID present, generate a URL, and
	 * an exception there hides the button. Otherwise a lanconfig string is stored as the URL.
	 * Otherwise the result depends on whether a URL is already stored.
	 */
	private boolean isFamilyButtonShow(){
		boolean isFamilyButtonShow = true;
		Intent intent = this.getIntent();
		String lanconfig;
		boolean exist_lanconfig = ((lanconfig = intent.getStringExtra("lanconfig")) != null);
		byte[] ssid1 = intent.getByteArrayExtra("SSID1");
		byte[] pass1 = intent.getByteArrayExtra("PASS1");
		boolean exist_wifi_settings = (ssid1 != null);
		byte[] ssid2 = intent.getByteArrayExtra("SSID2");
		byte[] pass2 = intent.getByteArrayExtra("PASS2");
		exist_wifi_settings = exist_wifi_settings || (ssid2 != null);
		
		FamilyChain chain = new FamilyChain(this.getApplicationContext());
		boolean createFamilyChainUrl = true;
		if (exist_wifi_settings) {
			// Wi-Fi 設定情報が与えられた場合
			try {
				chain.generateUrl(ssid1, pass1, ssid2, pass2);
			} catch (Exception e) {
				createFamilyChainUrl = false;
				e.printStackTrace();
			}
		} else if (exist_lanconfig) {
			// LAN Config 文字列が与えられた場合
			chain.setUrl(lanconfig);
		} else {
			// どちらも与えられていない場合
			createFamilyChainUrl = chain.issetUrl();
		}
		
		isFamilyButtonShow = createFamilyChainUrl;
		
		return isFamilyButtonShow;
	}

	/**
	 * Keeps the activity so that load success or failure can hand control to displayMainView.
	 */
	static class WebViewClientLocal extends WebViewClient {
		final ActivityProcessResultSucceed activity;

		WebViewClientLocal(ActivityProcessResultSucceed activity) {
			this.activity = activity;
		}

		@Override
		public void onPageFinished(final WebView view, String url) {
			super.onPageFinished(view, url);
			// The background task only waits two seconds so the image stays visible; onPostExecute
			// then hides it on the UI thread and shows the main view.
			activity.mAsyncTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try { // ローディング時間
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						LogUtil.d(ActivityProcessResultSucceed.TAG, "" + e.getClass());
					}
					return null;
				}

				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					view.setVisibility(View.GONE);

					activity.displayMainView();
				}
			};
			activity.mAsyncTask.execute(new Void[0]);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			view.setVisibility(View.GONE);

			activity.displayMainView();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Fetches server time before the page loads. If that throws, the page is treated as a
			// 404 error and super is skipped, so the main view appears immediately.
			try {
				NepitalUtil.serverTimeMillis(activity.getApplicationContext());
			} catch (Exception e) {
				onReceivedError(view, HttpStatus.SC_NOT_FOUND, "", url);
				return;
			}
			super.onPageStarted(view, url, favicon);
		}
	}
}
