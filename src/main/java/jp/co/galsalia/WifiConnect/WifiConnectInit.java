/*
 * Runs the Wi-Fi sign-up, device-deletion and SIM-change flows on one screen. onCreate reads the
 * launch extras and works out reset mode and SIM state. startConnectCheck then finds the Wi-Fi
 * MAC, switching Wi-Fi on and polling for the MAC when it is missing. startHttpAccess2 fetches a
 * one-time token through ALMLClient when none is held, then posts the MAC, manufacturer, model and
 * request type as JSON. The reply passes through postCallback, handleWebResult and
 * handleJsonResponse, which may open a web view (request code 0) or the device-delete screen
 * (request code 1); onActivityResult loops back into startHttpAccess2. The state field,
 * requestType and launchAction are shared by every step and decide which branch runs next, and
 * onPause finishes the activity unless waitingForResult is set.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanretix.market.alml.lib.ALMLClient;
import com.lanretix.market.alml.lib.ALMLClient.ITokenCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

import jp.co.galsalia.WifiConnect.CustomizeBase.SIM_MODE;
import jp.co.galsalia.WifiConnect.WLANControl.LoginType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiConnectInit extends Activity implements OnClickListener {
	/**
	 * STATE_START and STATE_IDLE share the value 0 with STATE_NONE, so a state comparison cannot
	 * tell them apart, and dispatchState treats 0 as a non-negative state that shows the progress
	 * dialog.
	 */
	private final static int STATE_START = 0;
	private final static int STATE_IDLE = 0;
	private final static int STATE_READY = 1;
	/**
	 * Negative values mark error or notice states, which dispatchState excludes when it decides
	 * whether to show the progress dialog.
	 */
	final static int STATE_WAITING = 6;
	final static int STATE_NOTICE = -13;
	final static int STATE_AUTH_FAILED = -14;
	/**
	 * Delay for message 0 on timeoutHandler. The message is queued just before Wi-Fi is switched
	 * on, and the failure screen appears if it is not removed within this time.
	 */
	private static final int WIFI_ENABLE_TIMEOUT_MS = 15000; // 15秒
	/**
	 * Passed, together with AU_ONE_APP_SECRET, to ALMLClient.getAuOneToken in requestAuOneToken.
	 */
	static final String AU_ONE_APP_ID = "YOUR_APP_ID";
	private static final boolean DEBUG_MODE = false;
	static final String AU_ONE_APP_SECRET = "YOUR_APP_SECRET";

	/**
	 * Key of the launch-mode extra. readIntentExtras accepts its value as an int or a String and
	 * compares it with the ACTION_ strings below.
	 */
	public static final String EXTRA_ACTION = "ACTION";
	public static final String ACTION_NORMAL = "0";
	public static final String ACTION_UPDATE = "1";
	public static final String ACTION_DELETE_DEVICE = "3";
	public static final String ACTION_CONNECT_CHECK = "4";
	/**
	 * SIM_CHANGE, SKIP_CONFIRM and DTKT_RETURN are launch modes only. readIntentExtras keeps them
	 * in launchAction but rewrites requestType to CONNECT_CHECK, NORMAL and DELETE_DEVICE
	 * respectively, because requestType is the value sent to the server.
	 */
	public static final String ACTION_SIM_CHANGE = "5";
	public static final String ACTION_SKIP_CONFIRM = "6";
	public static final String ACTION_DTKT_RETURN = "7";
	/**
	 * Written, encrypted, as the subscriber ID or line number when the device reports none and
	 * nothing is stored yet.
	 */
	public static final String SIM_NOT_PRESENT_VALUE = "NOT_SIM";
	/**
	 * Boolean extra read by isResetRequested, and only when the intent carries extras.
	 */
	public static final String EXTRA_RESET_FLAG = "RESET_FLAG";

	/**
	 * 0 equals AppWidgetManager.INVALID_APPWIDGET_ID, so with no appWidgetId extra
	 * updateWidgetResult sets no result and prepares no broadcast.
	 */
	int widgetId = 0;
	boolean resetMode = false;
	/**
	 * Built by updateWidgetResult and sent only in onDestroy, and only for a non-reset
	 * ACTION_NORMAL launch.
	 */
	private Intent widgetUpdateIntent = null;
	private String subscriberId = null;
	private String lineNumber   = null;
	/**
	 * Upper-case hex without separators, e.g. AABBCCDDEEFF, as produced by normalizeMacAddress; it
	 * is sent in mac_addrs.
	 */
	String macAddress = null;
	private ProgressDialog progressDialog = null;
	private HttpPost httpPost = null;
	/**
	 * Mode the activity was launched with. It stays fixed after readIntentExtras, whereas
	 * requestType is switched by server replies.
	 */
	String launchAction;
	/**
	 * Kept once obtained, so later startHttpAccess2 calls skip the token request.
	 */
	String token = null;
	/**
	 * Set while a child activity or the token request is outstanding, so that onPause does not
	 * finish the activity. It is cleared when the result comes back.
	 */
	boolean waitingForResult = false;
	/**
	 * Drives dispatchState and wifiStateReceiver; see the STATE_ constants.
	 */
	int state = STATE_START;
	private boolean receiverRegistered = false;
	/**
	 * Set when the progress dialog is cancelled or Back is pressed. Callbacks then store their
	 * result without acting on it, until the exit dialog's negative button clears this flag and
	 * calls dispatchState.
	 */
	boolean cancelledByUser = false;
	TextView messageView = null;
	/**
	 * HttpPost reply kept so dispatchState can replay it when it arrived during a cancel.
	 */
	WLANControl.WLANControlParam pendingResult = null;
	Timer wifiTimer = null;
	/**
	 * Taken from the WifiConnectSet extra. It makes showConnectedScreen skip its own finish screen
	 * and hand over to WifiConnectSet.
	 */
	boolean fromWifiConnectSet = false;
	/**
	 * True when the stored subscriber ID differs from the current one. startConnectCheck then
	 * hands over to the check activity instead of signing up.
	 */
	private boolean mismatchError = false;
	/**
	 * Posts the MAC-polling results from the worker thread back to the UI thread; onCreate
	 * recreates it.
	 */
	Handler uiHandler = new Handler();
	/**
	 * Set in onDestroy; tokenCallback ignores any result that arrives after it is set.
	 */
	boolean destroyed = false;
	// true until startConnectCheck records it, as nothing here switches Wi-Fi on before that
	boolean wifiInitiallyEnabled = true; // 初期のWIFI ON/OFF状態を記録
	/**
	 * Derived from the subscriber ID in onCreate. NOT_AU stops at an error screen, and AU requires
	 * a token before posting.
	 */
	private CustomizeBase.SIM_MODE simMode;
	/**
	 * 0 normally; 1 after an S30 or S31 reply. In that mode button_again opens a fixed web page
	 * and button_cancel simply finishes.
	 */
	private int retryMode = 0;

	/**
	 * Message 0 is the Wi-Fi enable timeout; macRetryRunnable and onDestroy remove it. When it
	 * fires, the failure screen replaces whatever is showing.
	 */
	Handler timeoutHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {

			// Only what 0 is handled here; any other message goes through the normal Handler
			// dispatch.
			switch (msg.what) {
			case 0:
				dismissProgressDialog();
				String message;
				if (resetMode) {
					message = getString(R.string.errDetected2);
				} else {
					message = getString(R.string.errDetected);
				}
				messageView.setText(message);
				showButtonPanel(true, 2);
				// STATE_FAILED is negative, so a later dispatchState does not reopen the progress
				// dialog.
				state = STATE_FAILED;
				break;
			default:
				super.dispatchMessage(msg);
				break;
			}

		}
	};

	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();

			// The filter also admits network and phone state changes, but only Wi-Fi state changes
			// are acted on.
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				WifiManager wifiManager = (WifiManager)
						getSystemService(Context.WIFI_SERVICE);
				int wifiState = wifiManager.getWifiState();
				// Only the ENABLED report matters: it resumes whichever step was waiting for
				// Wi-Fi, chosen by the value of state.
				if (wifiState == WifiManager.WIFI_STATE_ENABLED) {

					// Clearing wifiTimer also lets dispatchState's STATE_AUTO_LOGIN case proceed,
					// because that case waits for the timer to be null.
					if (wifiTimer != null) {
						wifiTimer.cancel();
						wifiTimer = null;
					}
					// startConnectCheck sets STATE_DEVICE_LIST before switching Wi-Fi on, so this
					// is the wait for the MAC. Polling runs on its own thread because it sleeps
					// between attempts.
					if (state == STATE_DEVICE_LIST) {
						new Thread(macRetryRunnable).start();
					}

					// handleAccountResult sets STATE_AUTO_LOGIN after the credentials are saved.
					// This branch then shows a finish screen like the one showConnectedScreen
					// builds.
					if (state == STATE_AUTO_LOGIN) {
						dismissProgressDialog();
						Button btn = (Button)findViewById(R.id.button_setting);
						if (resetMode) {
							messageView.setText(getString(R.string.OPERATION_FINISH_APPKILL__FINISH));
							btn.setText(getString(R.string.OK_ALT));
						} else {
							messageView.setMovementMethod(LinkMovementMethod.getInstance());
							Spanned message = Html.fromHtml(getString(R.string.MSG_OPERATION_FINISH));
							messageView.setText(message);
							btn.setText(getString(R.string.NEXT_APPCLOSE));
						}
						showButtonPanel(true, 1);
						state = STATE_READY;

						// isAutoLogin decides whether to start the auto-connect service. For a SIM
						// change it starts only when auto login is already on; otherwise it starts
						// only when auto login is off and this is not a reset.
						boolean connected = WifiConnectService.isAutoLogin(WifiConnectInit.this);
						if (launchAction.equals(ACTION_SIM_CHANGE)) {
							if (connected) {
								Intent intent1 = new Intent(c, WifiConnectService.class);
								intent1.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_AUTO_CONNECT_CLICK2");
								intent1.putExtra("appWidgetId", widgetId);
								startService(intent1);
							}
						} else if (!resetMode && !connected) {
							Intent intent1 = new Intent(c, WifiConnectService.class);
							intent1.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_AUTO_CONNECT_CLICK2");
							intent1.putExtra("appWidgetId", widgetId);
							startService(intent1);
						}
					}
				} else if (wifiState == WifiManager.WIFI_STATE_DISABLED && wifiTimer != null) {
					wifiTimer.cancel();
					wifiTimer = null;
				}
			}
		}
	};

	/**
	 * Started on its own thread once Wi-Fi reports ENABLED, because the MAC can still be empty
	 * right after that. It polls up to 20 times, 500 ms apart (about 10 s), and hands the result
	 * to the main thread. Any exception stops polling and falls through to the failure screen.
	 */
	Runnable macRetryRunnable = new Runnable() {
		@Override
		public void run() {
			for (int i = 0; i < 20; i++) {
				try {
					Thread.sleep(500);
					WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wm.getConnectionInfo();
					String mac_w = info.getMacAddress();
					// An empty string counts as not ready yet, the same as null.
					if (mac_w != null && mac_w.length() > 0) {
						// Message 0 is removed first so the timeout cannot overwrite the screen
						// after the request has started.
						timeoutHandler.removeMessages(0);
						// macAddress is written on this worker thread, and startHttpAccess2 is
						// then posted so that it runs on the UI thread.
						macAddress = normalizeMacAddress(mac_w);
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								startHttpAccess2();
							}
						});
						return;
					}
				} catch (Exception e) {
					DebugLog.err(this, "GetMacAddressRunnable,e = " + e.toString());
					break;
				}
			}

			// Reached after 20 empty polls or an exception. The timeout is cleared so that the
			// failure screen is shown only once, from here.
			timeoutHandler.removeMessages(0);
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
					String message;
					if (resetMode) {
						message = getString(R.string.errDetected2);
					} else {
						message = getString(R.string.errDetected);
					}
					messageView.setText(message);
					showButtonPanel(true, 2);
					state = STATE_FAILED;
				}
			});
			return;
		}
	};

	/**
	 * Alternative state names. Several share values with the constants above and below (0, 1 and
	 * 2), so only the numeric value matters to the checks on state.
	 */
	static final int STATE_NONE = 0;
	static final int STATE_WAIT_USER = 1;
	static final int STATE_ERROR_SHOWN = 2;


	// メッセージ表示処理状態
	static final int STATE_PREPARE = 1;
	static final int STATE_SUCCESS = 2;

	// 処理状態
	static final int STATE_DEVICE_LIST = 3;
	static final int STATE_CHECK_RESULT = 6;
	/**
	 * Set by postCallback together with pendingResult; dispatchState replays handleWebResult for
	 * it.
	 */
	static final int STATE_WEB_RESULT = 7;
	/**
	 * Entered after a successful save. dispatchState shows the finish screen for this state only
	 * when no wifiTimer is pending.
	 */
	static final int STATE_AUTO_LOGIN = 8;
	/**
	 * Set by tokenCallback on success. dispatchState re-runs scheduleTokenCheck for this state and
	 * for STATE_AUTH_FAILED.
	 */
	static final int STATE_TOKEN_OK = 9;

	// エラー状態
	static final int STATE_FAILED = -1;
	/**
	 * dispatchState shows all three STATE_ERROR_ values as the generic failure screen and replaces
	 * them with STATE_FAILED.
	 */
	static final int STATE_ERROR_SERVER = -10;
	static final int STATE_ERROR_NETWORK = -11;
	static final int STATE_ERROR_UNKNOWN = -12;

	/**
	 * Intent extras から対象Widget ID、起動フラグ、ACTION を取得し保持する。
	 */
	private void readIntentExtras(Bundle bundle) {

		// Cleared before reading, so an absent or unreadable extra falls through to ACTION_NORMAL
		// below.
		this.requestType = null;

		if (bundle != null) {
			this.widgetId = bundle.getInt("appWidgetId", 0);
			this.fromWifiConnectSet = bundle.getBoolean("WifiConnectSet", false);
			this.finishRequested = bundle.getBoolean("isFinish", false);
			// An int extra takes priority, e.g. int 5 becomes "5". The default -1 means no int was
			// found, so the String form is read instead.
			int action = bundle.getInt(EXTRA_ACTION, -1);
			if (action >= 0) {
				this.requestType = Integer.toString(action);
			} else {
				this.requestType = bundle.getString(EXTRA_ACTION);
			}
		}

		// The cookies and the redirect URL belong to a single web-view round trip, so both start
		// empty.
		this.cookies = null;
		this.redirectUrl = null;

		if (requestType == null) {
			requestType = ACTION_NORMAL;
		}
		this.launchAction = requestType;

		// Launch modes are mapped to a request type. For example, ACTION_SIM_CHANGE keeps
		// launchAction "5" but sends request_type "4".
		if (launchAction.equals(ACTION_SIM_CHANGE)) {
			requestType = ACTION_CONNECT_CHECK;
		} else if (launchAction.equals(ACTION_SKIP_CONFIRM)) {
			requestType = ACTION_NORMAL;
		} else if (launchAction.equals(ACTION_DTKT_RETURN)) {
			requestType = ACTION_DELETE_DEVICE;
		}

	}

	/**
	 * Returns the MAC as upper-case hex without separators. A 17-character value is read as six
	 * pairs with one separator after each, e.g. "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". A
	 * 12-character value is kept as it is. Any other length has ':', '.' and '-' removed, e.g.
	 * "aabb.ccdd.eeff" becomes "AABBCCDDEEFF". Null or empty input gives an empty string.
	 */
	private String normalizeMacAddress(String s)
	{
		String normalized = "";
		int size = s != null ? s.length() : 0;

		if (s != null && size > 0) {
			if (size == 12) {
				normalized = s;
			} else if (size == 17) {
				StringBuffer buf = new StringBuffer();
				// i takes the values 0, 3, 6, 9, 12 and 15; substring(i, i + 2) keeps each pair
				// and drops the separator after it, whatever character that is.
				for (int i = 0; i < 17; i += 3) {
					buf.append(s.substring(i, i + 2));
				}
				normalized = buf.toString();
			}

			// True only for lengths other than 12 and 17, because both of those branches always
			// produce text.
			if (normalized == null || normalized.length() == 0) {
				String s2 = s;
				s2 = removeDelimiter(s2, ":");
				// split takes a regular expression, so the dot must be escaped; an unescaped '.'
				// would match every character.
				s2 = removeDelimiter(s2, "\\.");
				s2 = removeDelimiter(s2, "-");
				normalized = s2;
			}
		}
		return normalized.toUpperCase();
	}

	/**
	 * Joins the pieces of s split on the regex delimiter, which removes every delimiter; e.g.
	 * "aa-bb" with "-" gives "aabb".
	 */
	private static String removeDelimiter(String s, String delimiter) {
		String[] parts = s.split(delimiter);
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			buf.append(parts[i]);
		}
		return buf.toString();
	}

	/**
	 * Records the outcome for a widget host. setResult receives the code and the widget ID, and a
	 * widget update intent is prepared for onDestroy. A result other than OK puts the negated ID
	 * in the broadcast, e.g. widget 7 is sent as -7. With widgetId 0 nothing is set.
	 */
	private void updateWidgetResult(int state) {

		if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			Intent rv = new Intent();
			rv.putExtra("appWidgetId", widgetId);
			setResult(state, rv);
			if (state == Activity.RESULT_OK) {
				widgetUpdateIntent = new Intent(this, WifiConnectWidget.class);
				widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				widgetUpdateIntent.putExtra("appWidgetId", widgetId);
			} else {
				widgetUpdateIntent = new Intent(this, WifiConnectWidget.class);
				widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				widgetUpdateIntent.putExtra("appWidgetId", -widgetId);
			}
		}
	}

	/**
	 * Handles a connection-check reply. Any code other than N27 is a failure. After N27 the launch
	 * mode decides whether to request the device list, clear the account for a SIM change, or
	 * request sign-up, which is the same choice handleJsonResponse makes in its
	 * ACTION_CONNECT_CHECK branch.
	 */
	private void handleSimCheckResult(String code, JSONObject result) {

		if (!code.equals("N27")) {
			dismissProgressDialog();
			// The SIM-change error text is used only outside reset mode.
			String message = resetMode ?
					getString(R.string.errDetected2) :
					launchAction.equals(ACTION_SIM_CHANGE) ?
							getString(R.string.simerror2) :
							getString(R.string.errDetected);
			messageView.setText(message);
			showButtonPanel(true, 2);
			state = STATE_FAILED;
			return;
		}

		if (launchAction.equals(ACTION_DELETE_DEVICE)) {
			requestType = ACTION_DELETE_DEVICE;
			startHttpAccess2();
		} else if (launchAction.equals(ACTION_SIM_CHANGE)) {
			clearAccountPrefs();
			showConnectedScreen();
		} else {
			requestType = ACTION_NORMAL;
			startHttpAccess2();
		}


	}

	/**
	 * Switches Wi-Fi on and waits for it through wifiStateReceiver and the timeout, following the
	 * same steps as the no-MAC branch of startConnectCheck. If Wi-Fi is already on, or the enable
	 * request is refused, the failure screen is shown at once.
	 */
	private void enableWifi(CompatibleWifiManager wifiMgr) {


		if (wifiMgr.isWifiEnabled() == false) {
			if (receiverRegistered == false) {
				receiverRegistered = true;
				IntentFilter filter = new IntentFilter();
				filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
				filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
				filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				registerReceiver(wifiStateReceiver, filter);
			}
			// The timeout is queued before the enable call so that it also covers the case where
			// the receiver never reports ENABLED.
			timeoutHandler.sendEmptyMessageDelayed(0, WIFI_ENABLE_TIMEOUT_MS);

			try
			{
				// Reflection looks up the tethering members on CompatibleWifiManager. Any missing
				// member or failure is swallowed, so the enable call below still runs.
				Class<? extends CompatibleWifiManager> wmClass = wifiMgr.getClass();
				Field field1 = wmClass.getDeclaredField("WIFI_AP_STATE_ENABLING");
				Field field2 = wmClass.getDeclaredField("WIFI_AP_STATE_ENABLED");

				int enablingCode = field1.getInt(wifiMgr);
				int enabledCode  = field2.getInt(wifiMgr);

				Method method1 = wmClass.getMethod("getWifiApState");
				// This local variable shadows the activity's state field, so the activity state is
				// not changed here.
				int state = (Integer)method1.invoke(wifiMgr);

				// テザリング中の場合はオフにする
				if (state == enablingCode || state == enabledCode) {
					Method method2 = wmClass.getMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
					method2.invoke(wifiMgr, null, false);
				}
			}
			catch (Exception e)
			{}

			// setWifiEnabled reports whether the request was accepted; false ends the flow on the
			// failure screen.
			boolean enabled = wifiMgr.setWifiEnabled(this, true);
			if (enabled == false) {
				dismissProgressDialog();
				String message;
				if (resetMode) {
					message = getString(R.string.errDetected2);
				} else {
					message = getString(R.string.errDetected);
				}
				messageView.setText(message);
				showButtonPanel(true, 2);
				state = STATE_FAILED;
				return;
			}
		} else {
			dismissProgressDialog();
			String message = resetMode ? getString(R.string.errDetected2) : getString(R.string.errDetected);
			messageView.setText(message);
			showButtonPanel(true, 2);
			state = STATE_FAILED;
			return;
		}
	}

	/**
	 * Copies one login type's settings to another in the default SharedPreferences. The
	 * destination's manual key becomes true when the source's auto key is true, and otherwise
	 * copies the source's manual key. The auto, SSID, vibration and sound flags copy straight
	 * across, and the sound name is copied only when the source has one. Missing source flags read
	 * as false.
	 */
	private void copyLoginPrefs(WLANControl.LoginType src, WLANControl.LoginType dest)
	{
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		final Editor editor = sp.edit();

		boolean srcAuto = sp.getBoolean(Customize.manual_key(src), false);
		boolean srcSetSsid = sp.getBoolean(Customize.auto_key(src), false);
		boolean srcAutoLogin = sp.getBoolean(Customize.setssid_key(src), false);
		String srcSound = sp.getString(Customize.soundname_key(src), null);
		boolean srcVibe = sp.getBoolean(Customize.vibe_key(src), false);
		boolean srcSoundFlag = sp.getBoolean(Customize.sound_key(src), false);

		boolean autoEnabled = srcSetSsid? true : srcAuto;

		editor.putBoolean(Customize.manual_key(dest), autoEnabled);
		editor.putBoolean(Customize.auto_key(dest), srcSetSsid);
		editor.putBoolean(Customize.setssid_key(dest), srcAutoLogin);
		if (srcSound != null) {
			editor.putString(Customize.soundname_key(dest), srcSound);
		}
		editor.putBoolean(Customize.vibe_key(dest), srcVibe);
		editor.putBoolean(Customize.sound_key(dest), srcSoundFlag);
		// commit writes synchronously, so a later read in the same flow sees these values.
		editor.commit();
	}

	/**
	 * Taken from the isFinish extra. When true, leaving the flow does not open the settings
	 * screen.
	 */
	boolean finishRequested;
	/**
	 * Routes a POST reply by its error code. NO_ERROR means the server sent a redirect, which
	 * opens in WifiConnectDtktWebview with request code 0 and is answered in onActivityResult.
	 * NO_REDIRECT carries JSON in result_data for handleJsonResponse. Any other code is a failure,
	 * and so is a parse error or a missing key thrown by handleJsonResponse.
	 */
	private void handleWebResult(WLANControl.WLANControlParam result) {

		if (result.code == WLANControl.ERROR_CODE.ERROR_NO_ERROR) {
			// Raised before the web view starts, so onPause does not finish this activity while it
			// is covered.
			waitingForResult = true;
			Intent dtkt = new Intent(this, WifiConnectDtktWebview.class);
			dtkt.putExtra("auoneURL", result.redirect_url);
			startActivityForResult(dtkt, 0);
			return;
		} else if (result.code == WLANControl.ERROR_CODE.ERROR_NO_REDIRECT) {
			if (result.result_data != null) {
				try {
					JSONObject json = new JSONObject(result.result_data);
					handleJsonResponse(json);
				} catch (Exception e) {
					DebugLog.err(this, "analyzeData() e=" + e.toString());
					dismissProgressDialog();
					String message = resetMode ?
							getString(R.string.errDetected2) :
							launchAction.equals(ACTION_SIM_CHANGE) ?
									getString(R.string.simerror2) :
									getString(R.string.errDetected);
					messageView.setText(message);
					showButtonPanel(true, 2);
					state = STATE_FAILED;
				}
			} else {
				dismissProgressDialog();
				String message = resetMode ?
						getString(R.string.errDetected2) :
						launchAction.equals(ACTION_SIM_CHANGE) ?
								getString(R.string.simerror2) :
								getString(R.string.errDetected);
				messageView.setText(message);
				showButtonPanel(true, 2);
				state = STATE_FAILED;
			}
		} else {
			dismissProgressDialog();
			String text = result.code.toMsgString();
			if (result.code == WLANControl.ERROR_CODE.ERROR_HTTP_ERROR) {
				text += ":";
				text += result.http_code;
			}
			String message = resetMode ?
					getString(R.string.errDetected2) :
					launchAction.equals(ACTION_SIM_CHANGE) ?
							getString(R.string.simerror2) :
							getString(R.string.errDetected);
			messageView.setText(message);
			showButtonPanel(true, 2);
			state = STATE_FAILED;
			return;
		}
	}

	/**
	 * Acts on the server's code field. S30 and S31 end on the retry panel with retryMode set to 1.
	 * Other codes are read against requestType: sign-up types go to handleAccountResult,
	 * ACTION_DELETE_DEVICE expects N26 and opens the device list, and ACTION_CONNECT_CHECK expects
	 * N27 before choosing the next request from launchAction. getString throws JSONException when
	 * code is absent, and the callers turn that into the failure screen.
	 */
	private void handleJsonResponse(JSONObject result) throws JSONException {

		String code = result.getString("code");

		if (code == null) {
			dismissProgressDialog();
			String message = resetMode ? getString(R.string.errDetected2) : getString(R.string.errDetected);
			messageView.setText(message);
			showButtonPanel(true, 2);
			state = STATE_FAILED;
		} else if (code.equals("S30")) {
			dismissProgressDialog();
			messageView.setText(getString(R.string.simerror3));
			showButtonPanel(true, 2);
			Button btn = (Button)findViewById(R.id.button_again);
			btn.setText(R.string.MSG_BUTTON_WHITCH_SETTING2);
			// retryMode 1 changes what button_again and button_cancel do in onClick.
			retryMode = 1;
			state = STATE_FAILED;
		} else if (code.equals("S31")) {
			dismissProgressDialog();
			messageView.setText(getString(R.string.simerror4));
			showButtonPanel(true, 2);
			Button btn = (Button)findViewById(R.id.button_again);
			btn.setText(R.string.MSG_BUTTON_WHITCH_SETTING2);
			retryMode = 1;
			state = STATE_FAILED;
		} else if (requestType.equals(ACTION_NORMAL)) {
			handleAccountResult(code, result);
		} else if (requestType.equals(ACTION_UPDATE)) {
			handleAccountResult(code, result);
		} else if (requestType.equals(ACTION_DELETE_DEVICE)) {
			if (!code.equals("N26")) {
				dismissProgressDialog();
				String message = resetMode ? getString(R.string.errDetected2) : getString(R.string.errDetected);
				messageView.setText(message);
				showButtonPanel(true, 2);
				state = STATE_FAILED;
			} else {
				// reg_devices and max_device_num are passed to WifiConnectDeviceDelete along with
				// this device's MAC. If either key is missing, the exception propagates to the
				// caller.
				JSONArray devices = result.getJSONArray("reg_devices");
				int maxNum = result.getInt("max_device_num");
				// Set before the child activity starts so that onPause keeps this activity alive;
				// case 1 of onActivityResult clears it.
				waitingForResult = true;
				Intent intent = new Intent(this, WifiConnectDeviceDelete.class);
				intent.putExtra("LIST", devices.toString());
				intent.putExtra("EXTRA_DEVICE_MAX", maxNum);
				intent.putExtra("MAC_ADDRESS", macAddress);
				// When the device list was reached during sign-up rather than from a delete
				// launch, the delete screen gets the single-delete flag and a title that matches
				// reset mode.
				if (!launchAction.equals(ACTION_DELETE_DEVICE)) {
					intent.putExtra("DELETE_TYPE_SINGLE", true);
					if (!resetMode) {
						intent.putExtra("title", getString(R.string.devDel));
					} else {
						intent.putExtra("title", getString(R.string.devDel2));
					}
				}
				startActivityForResult(intent, 1);
			}
		} else if (requestType.equals(ACTION_CONNECT_CHECK)) {

			if (!code.equals("N27")) {
				dismissProgressDialog();
				String message = resetMode ?
						getString(R.string.errDetected2) :
						launchAction.equals(ACTION_SIM_CHANGE) ?
								getString(R.string.simerror2) :
								getString(R.string.errDetected);
				messageView.setText(message);
				showButtonPanel(true, 2);
				state = STATE_FAILED;
				return;
			}

			// N27 confirmed. A delete launch asks for the device list again; a SIM change clears
			// the stored account and shows completion without another request; any other launch
			// retries sign-up with ACTION_NORMAL.
			if (launchAction.equals(ACTION_DELETE_DEVICE)) {
				requestType = ACTION_DELETE_DEVICE;
				startHttpAccess2();
			} else if (launchAction.equals(ACTION_SIM_CHANGE)) {
				clearAccountPrefs();
				showConnectedScreen();
			} else {
				requestType = ACTION_NORMAL;
				startHttpAccess2();
			}

		}
	}

	/**
	 * Switches the bottom buttons. Index 1 shows button_setting alone. Index 2 shows
	 * frame_setting, with button_setting hidden, plus frame_cancel. visible false hides
	 * frame_setting only, and any other index leaves the views unchanged. Both reset branches set
	 * the cancel text to OK_ALT.
	 */
	private void showButtonPanel(boolean visible, final int index) {

		Button btn1 = (Button)findViewById(R.id.button_setting);
		FrameLayout frame1 = (FrameLayout)findViewById(R.id.frame_setting);
		FrameLayout frame2 = (FrameLayout)findViewById(R.id.frame_cancel);
		Button btn2 = (Button)findViewById(R.id.button_cancel);

		if (visible) {
			if (index == 1) {
				btn1.setVisibility(View.VISIBLE);
				frame1.setVisibility(View.VISIBLE);
				frame2.setVisibility(View.INVISIBLE);
			} else if (index == 2) {
				frame1.setVisibility(View.VISIBLE);
				btn1.setVisibility(View.INVISIBLE);
				frame2.setVisibility(View.VISIBLE);
				if (resetMode) {
					btn2.setText(R.string.OK_ALT);
				} else {
					btn2.setText(R.string.OK_ALT);
				}
			}
		} else {
			frame1.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * A delete-device launch forces reset mode. Otherwise reset mode comes from the RESET_FLAG
	 * extra or, only when the intent has no extras at all, from a data string equal to reset_id.
	 */
	private boolean isResetRequested() {

		if (launchAction.equals(ACTION_DELETE_DEVICE)) {
			return true;
		}

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			return extras.getBoolean(EXTRA_RESET_FLAG, false);
		}

		String uri = intent.getDataString();
		return uri != null && uri.equals("reset_id");
	}

	/**
	 * Creates a new spinner dialog on each call without dismissing an earlier one, which is why
	 * startHttpAccess2 dismisses first. The title and message follow requestType, launchAction and
	 * reset mode. Cancelling the dialog marks cancelledByUser and asks whether to exit; the
	 * running request keeps going, and its callback only stores the result.
	 */
	final void showProgressDialog() {

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);

		progressDialog.setTitle("");
		if (requestType.equals(ACTION_DELETE_DEVICE)) {
			if (!resetMode) {
				setTitle(R.string.devDel);
			} else {
				setTitle(R.string.complete4);
			}
			progressDialog.setMessage(getString(R.string.progressrestart));
			// The message view is blanked so that only the dialog text shows while the request
			// runs.
			messageView.setText("");
		} else if (requestType.equals(ACTION_CONNECT_CHECK)) {
			if (launchAction.equals(ACTION_SIM_CHANGE)) {
				setTitle(R.string.simerror1);
				progressDialog.setMessage(getString(R.string.progressrestart2));
				messageView.setText("");
			} else {
				if (!resetMode) {
					setTitle(R.string.devDel);
				} else if (launchAction.equals(ACTION_DELETE_DEVICE)) {
					setTitle(R.string.complete4);
				} else {
					setTitle(R.string.devDel2);
				}
				progressDialog.setMessage(getString(R.string.progressrestart2));
				messageView.setText("");
			}
		} else {
			if (resetMode) {
				setTitle(R.string.devDel2);
				progressDialog.setMessage(getString(R.string.complete11));
				messageView.setText("");
			} else {
				setTitle(R.string.devDel);
				progressDialog.setMessage(getString(R.string.complete2));
			}
		}
		progressDialog.setIndeterminate(true);
		// Back can cancel the dialog, while setCanceledOnTouchOutside(false) above stops taps
		// outside it from doing so.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelledByUser = true;
				showExitConfirm();
			}
		});
		progressDialog.show();
	}

	/**
	 * Same handling as the ACTION_DELETE_DEVICE branch of handleJsonResponse: N26 opens
	 * WifiConnectDeviceDelete with request code 1 and the registered devices, and any other code
	 * is a failure.
	 */
	private void handleRegisteredDevices(String code, JSONObject result) throws JSONException {

		if (!code.equals("N26")) {
			dismissProgressDialog();
			String message = resetMode ? getString(R.string.errDetected2) : getString(R.string.errDetected);
			messageView.setText(message);
			showButtonPanel(true, 2);
			state = STATE_FAILED;
		} else {
			JSONArray devices = result.getJSONArray("reg_devices");
			int maxNum = result.getInt("max_device_num");
			waitingForResult = true;
			Intent intent = new Intent(this, WifiConnectDeviceDelete.class);
			intent.putExtra("LIST", devices.toString());
			intent.putExtra("EXTRA_DEVICE_MAX", maxNum);
			intent.putExtra("MAC_ADDRESS", macAddress);
			if (!launchAction.equals(ACTION_DELETE_DEVICE)) {
				intent.putExtra("DELETE_TYPE_SINGLE", true);
				if (!resetMode) {
					intent.putExtra("title", getString(R.string.devDel));
				} else {
					intent.putExtra("title", getString(R.string.devDel2));
				}
			}
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Stores the returned credentials under the AU keys, encrypted with CryptUtil, along with the
	 * Inited flag and the app version, then copies AU's login settings to WI2 and UQ. The current
	 * subscriber ID is stored when known. When it is unknown, SIM_NOT_PRESENT_VALUE is written
	 * only if nothing was stored before. getString throws JSONException for a missing user_id or
	 * passwd, and the callers turn that into the failure screen.
	 */
	private boolean saveAccountPrefs(JSONObject result) throws JSONException {

		final String username = result.getString("user_id");
		final String password = result.getString("passwd");
		if (username == null || password == null) {
			return false;
		}

		String version = null;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("Inited", true);
		try {
			// If the package lookup fails, config_version is saved as null and saving continues.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// MismatchCheck is recorded only for one specific Build.MODEL value; startHttpAccess2
		// reads it to skip the token request on that model.
		if (isMismatch(this, simMode, subscriberId, lineNumber) == true &&
				android.os.Build.MODEL.equals("IS06") == true) {
			editor.putBoolean("MismatchCheck", true);
		}

		editor.putString("config_version", version);
		editor.putString(Customize.userid_key(LoginType.AU), CryptUtil.encrypt(username));
		editor.putString(Customize.password_key(LoginType.AU), CryptUtil.encrypt(password));

		// This local variable reads the stored value and shadows the field; the field is what gets
		// written.
		String subscriberId = sp.getString(BridgeFuncs.Kx("ConfigValue"), null);
		if (this.subscriberId != null) {
			editor.putString(BridgeFuncs.Kx("ConfigValue"), CryptUtil.encrypt(this.subscriberId));
		} else if (subscriberId == null) {
			editor.putString(BridgeFuncs.Kx("ConfigValue"), CryptUtil.encrypt(SIM_NOT_PRESENT_VALUE));
		}

		editor.commit();
		copyLoginPrefs(LoginType.AU, LoginType.WI2);
		copyLoginPrefs(LoginType.AU, LoginType.UQ);

		return true;
	}

	/**
	 * Does nothing when no dialog is showing. Clearing the field lets the next showProgressDialog
	 * start fresh.
	 */
	final void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * E40 switches to the device-delete request and posts again. Any code not starting with N2 is
	 * a failure. An N2 code saves the account, reports RESULT_OK to the widget host and enters
	 * STATE_AUTO_LOGIN. The finish screen is then shown at once, or later by dispatchState if the
	 * user is in the middle of cancelling.
	 */
	private void handleAccountResult(String code, JSONObject result) throws JSONException {

		if (code.equals("E40")) {
			requestType = ACTION_DELETE_DEVICE;
			startHttpAccess2();
		} else if (!code.startsWith("N2")) {
			dismissProgressDialog();
			String message = resetMode ? getString(R.string.errDetected2) : getString(R.string.errDetected);
			messageView.setText(message);
			showButtonPanel(true, 2);
			state = STATE_FAILED;
		} else {
			if (saveAccountPrefs(result)) {
				updateWidgetResult(Activity.RESULT_OK);
				state = STATE_AUTO_LOGIN;
				if (!cancelledByUser) {
					showConnectedScreen();
				}
			} else {
				dismissProgressDialog();
				String message = resetMode ? getString(R.string.errDetected2) : getString(R.string.errDetected);
				messageView.setText(message);
				showButtonPanel(true, 2);
				state = STATE_FAILED;
			}
		}
	}

	/**
	 * Binds WifiConnectService without the auto-create flag, using the same steps as onCreate.
	 * service holds the instance once connected and is cleared on disconnect. A failed bind drops
	 * serviceConnection, so onPause does not unbind it.
	 */
	private void bindWifiService() {

		if (serviceConnection == null) {
			serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					WifiConnectInit.this.service = ((WifiConnectService.MyBinder)service).getService();
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					WifiConnectInit.this.service = null;
				}
			};
			Intent serviceIt = new Intent(this, WifiConnectService.class);
			// The timestamped data URI makes each bind Intent distinct.
			Uri uri = Uri.parse("content://" + this.getClass().getName() + System.currentTimeMillis());
			serviceIt.setData(uri);
			if (!bindService(serviceIt, serviceConnection, 0)) {
				DebugLog.err(this, "onResume(),bindService fail");
				this.serviceConnection = null;
			}
		}
	}

	/**
	 * Starts or restarts a check. A non-AU SIM stops at an error screen, and a subscriber mismatch
	 * hands over to the check activity and finishes. Otherwise a known MAC goes straight to
	 * startHttpAccess2. With no MAC and Wi-Fi off, Wi-Fi is switched on, with tethering turned off
	 * first, and wifiStateReceiver resumes the flow on ENABLED. With no MAC and Wi-Fi already on,
	 * the failure screen is shown.
	 */
	private void startConnectCheck() {
		state = STATE_SUCCESS;

		if (simMode == SIM_MODE.NOT_AU) {
			messageView.setText(getString(R.string.simerror5));
			showButtonPanel(true, 1);
			setTitle("エラー");
			Button btn = (Button)findViewById(R.id.button_cancel);
			btn.setText(R.string.OK_ALT);
			state = STATE_FAILED;

		} else if (mismatchError) {
			Intent intent = new Intent();
			intent.setClassName(this, Customize.makeClassName("WifiConnectInitCheck"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.parse(getString(R.string.url_manual));
			intent.setData(uri);
			intent.putExtra("error", true);
			startActivity(intent);
			finish();

		} else {

			if (resetMode) {
				messageView.setText(R.string.complete5);
			} else {
				messageView.setText(R.string.complete1);
			}

			// Nothing further starts while the user is in the middle of cancelling.
			if (cancelledByUser) {
				return;
			}

			// Set before Wi-Fi is touched, so the receiver knows it is waiting for the MAC.
			state = STATE_DEVICE_LIST;

			CompatibleWifiManager wifiMgr = new CompatibleWifiManager((WifiManager)getSystemService(Context.WIFI_SERVICE));
			WifiInfo connectInfo = wifiMgr.getConnectionInfo();

			// Recorded here so that the exit paths and showConnectedScreen can switch Wi-Fi back
			// off if this activity turned it on.
			wifiInitiallyEnabled = wifiMgr.isWifiEnabled();

			String tmp = connectInfo.getMacAddress();

			if (tmp == null || tmp.length() == 0) {
				showProgressDialog();
				if (wifiMgr.isWifiEnabled() == false) {
					if (receiverRegistered == false) {
						receiverRegistered = true;
						IntentFilter filter = new IntentFilter();
						filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
						filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
						filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
						registerReceiver(wifiStateReceiver, filter);
					}
					// Queued before the enable request; macRetryRunnable removes it once polling
					// ends.
					timeoutHandler.sendEmptyMessageDelayed(0, WIFI_ENABLE_TIMEOUT_MS);

					try
					{
						Class<? extends CompatibleWifiManager> wmClass = wifiMgr.getClass();
						Field field1 = wmClass.getDeclaredField("WIFI_AP_STATE_ENABLING");
						Field field2 = wmClass.getDeclaredField("WIFI_AP_STATE_ENABLED");

						int enablingCode = field1.getInt(wifiMgr);
						int enabledCode  = field2.getInt(wifiMgr);

						Method method1 = wmClass.getMethod("getWifiApState");
						// A local variable, not the activity's state field.
						int state = (Integer)method1.invoke(wifiMgr);

						// テザリング中の場合はオフにする
						if (state == enablingCode || state == enabledCode) {
							Method method2 = wmClass.getMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
							method2.invoke(wifiMgr, null, false);
						}
					}
					catch (Exception e)
					{}

					// A refused enable request ends here on the failure screen.
					boolean enabled = wifiMgr.setWifiEnabled(this, true);
					if (enabled == false) {
						dismissProgressDialog();
						String message = resetMode ? getString(R.string.errDetected2) : getString(R.string.errDetected);
						messageView.setText(message);
						showButtonPanel(true, 2);
						state = STATE_FAILED;
					}
				} else {
					dismissProgressDialog();
					String message = resetMode ? getString(R.string.errDetected2) : getString(R.string.errDetected);
					messageView.setText(message);
					showButtonPanel(true, 2);
					state = STATE_FAILED;
				}
				// Every no-MAC case returns here. If Wi-Fi comes up, macRetryRunnable starts the
				// request later.
				return;
			}

			macAddress = normalizeMacAddress(tmp);
			startHttpAccess2();

		}
	}

	/**
	 * Registers wifiStateReceiver once. receiverRegistered prevents a second registration and
	 * tells onPause and onDestroy to unregister.
	 */
	private void registerWifiReceiver() {

		if (receiverRegistered == false) {
			receiverRegistered = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			registerReceiver(wifiStateReceiver, filter);
		}
	}

	/**
	 * Resumes after the user declines to exit. It shows the progress dialog for any non-negative
	 * state except STATE_READY, then replays the stored step. Error states become the failure
	 * screen, and token states re-run scheduleTokenCheck. STATE_NOTICE shows the finish message
	 * with a network note, STATE_WEB_RESULT handles pendingResult again, and STATE_AUTO_LOGIN
	 * shows the finish screen. Other states only show the dialog.
	 */
	private void dispatchState() {

		if (state != STATE_READY && state >= 0) {
			showProgressDialog();
		}

		switch (state) {
			case STATE_ERROR_UNKNOWN:
			case STATE_ERROR_NETWORK:
			case STATE_ERROR_SERVER:
			{
				String message = resetMode ? getString(R.string.errDetected2) : getString(R.string.errDetected);
				messageView.setText(message);
				showButtonPanel(true, 2);
				state = STATE_FAILED;
				break;
			}

			case STATE_AUTH_FAILED:
			case STATE_TOKEN_OK:
				scheduleTokenCheck();
				break;

			case STATE_NOTICE:
			{
				Button btn = (Button)findViewById(R.id.button_setting);
				if (resetMode) {
					String message = getString(R.string.OPERATION_FINISH_APPKILL__FINISH);
					// The reset text is plain and uses newlines; the other branch uses <br>
					// because it passes through Html.fromHtml.
					message += "\n\n";
					message += "\u203B";
					message += getString(R.string.MSG_RENEW_NETWORK);
					messageView.setText(message);
					btn.setText(getString(R.string.OK_ALT));
				} else {
					String message = getString(R.string.MSG_OPERATION_FINISH);
					message += "<br><br>";
					message += "\u203B";
					message += getString(R.string.MSG_RENEW_NETWORK);
					messageView.setMovementMethod(LinkMovementMethod.getInstance());
					Spanned message2 = Html.fromHtml(message);
					messageView.setText(message2);
					btn.setText(getString(R.string.NEXT_APPCLOSE));
				}
				showButtonPanel(true, 1);
				state = STATE_READY;
				break;
			}

			case STATE_WEB_RESULT:
				handleWebResult(pendingResult);
				break;

			case STATE_AUTO_LOGIN:
				if (wifiTimer == null) {
					showConnectedScreen();
				}
				break;
		}
	}

	/**
	 * Asks whether to abandon the flow. OK switches Wi-Fi back off if it was off at the start, and
	 * for a normal sign-up clears the manual and auto connect flags unless Customize.isVer3Sim and
	 * Customize.isEapModel are both true. It then opens the settings screen for an ordinary launch
	 * and finishes. The negative button clears cancelledByUser and calls dispatchState to continue
	 * from where the flow stood. Back cannot dismiss this dialog.
	 */
	final void showExitConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.exitMsg));
		builder.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (wifiInitiallyEnabled == false) {
							CompatibleWifiManager wifiMgr = new CompatibleWifiManager((WifiManager)getSystemService(Context.WIFI_SERVICE));
							wifiMgr.setWifiEnabled(WifiConnectInit.this, false);
						}

						if (Customize.isVer3Sim(Customize.getSubscriberId(WifiConnectInit.this)) == false || Customize.isEapModel(Build.MODEL) == false) {
							if (!resetMode && launchAction.equals(ACTION_NORMAL)) {

								final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
								final Editor editor = sp.edit();
								editor.putBoolean(Customize.manual_key(LoginType.AU), false);
								editor.putBoolean(Customize.auto_key(LoginType.AU), false);
								editor.putBoolean(Customize.manual_key(LoginType.AU_EAP), false);
								editor.putBoolean(Customize.auto_key(LoginType.AU_EAP), false);
								editor.putBoolean(Customize.manual_key(LoginType.WI2), false);
								editor.putBoolean(Customize.auto_key(LoginType.WI2), false);
								editor.putBoolean(Customize.manual_key(LoginType.UQ), false);
								editor.putBoolean(Customize.auto_key(LoginType.UQ), false);
								editor.commit();
								// Copying from AU also brings the SSID, sound and vibration
								// settings of WI2 and UQ in line with AU's.
								copyLoginPrefs(LoginType.AU, LoginType.WI2);
								copyLoginPrefs(LoginType.AU, LoginType.UQ);
							}
						}

						if (!launchAction.equals(ACTION_SIM_CHANGE) && !resetMode && !fromWifiConnectSet && !finishRequested) {
							Intent intent = new Intent(WifiConnectInit.this, WifiConnectPref.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setAction("jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG");
							intent.putExtra("appWidgetId", -2000);
							startActivity(intent);
						}
						finish();
					}
				});

		builder.setNegativeButton(getString(R.string.MSG_D0033_CANCEL),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelledByUser = false;
						dispatchState();
					}
				});

		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Sends the next request to the sign-up server. Without a token on an AU SIM, it first asks
	 * ALMLClient for one and returns; tokenCallback and scheduleTokenCheck then call back into
	 * this method. A pending redirectUrl from the web view is fetched by GET with its cookies.
	 * Otherwise a JSON POST is sent and its reply goes to postCallback. An error while building
	 * the JSON ends on the failure screen.
	 */
	final void startHttpAccess2() {

		// Dismissing first keeps a single dialog when this method runs again after a token,
		// redirect or device-list step.
		this.dismissProgressDialog();

		this.showProgressDialog();

		if (token == null) {
			if (simMode == SIM_MODE.AU) {
				final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

				// On one specific Build.MODEL value with a recorded or current subscriber
				// mismatch, the token step is skipped and the request goes out without a token.
				if (android.os.Build.MODEL.equals("IS06") == true &&
						(sp.getBoolean("MismatchCheck", false) == true || isMismatch(this, simMode, this.subscriberId, this.lineNumber) == true)) {
				} else {
					this.requestAuOneToken();
					// onGetAuOneTokenResult()を通じてstartHttpAccess2()の呼出しは再度発生
					return;
				}
			}
		}

		CookieSyncManager.createInstance(this).startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeExpiredCookie();
		cookieManager.removeSessionCookie();

		ArrayList<String> cookieList = null;
		// The web view's cookie string is split on ';' and trimmed, e.g. "a=1; b=2" becomes
		// ["a=1", "b=2"].
		if (cookies != null) {
			cookieList = new ArrayList<String>();
			String parts[] = cookies.split(";");
			for (String value: parts) {
				cookieList.add(value.trim());
			}
		}

		if (redirectUrl != null) {
			this.httpGet = new HttpGet(this, getCallback);
			this.httpGet.get(redirectUrl, cookieList);
			// Cleared after use, so the next call sends the POST instead.
			redirectUrl = null;
		} else {
			this.httpPost = new HttpPost(this, postCallback);
			JSONObject json = new JSONObject();
			try {
				// When the token step was skipped, the body has no token key.
				if (this.token != null) {
					json.put("token", this.token);
				}
				// A connection check that follows the delete screen sends the MACs chosen there. A
				// SIM-change check, and every other request, sends only this device's MAC. For
				// example, the body holds token, mac_addrs ["AABBCCDDEEFF"], manufacturer, model
				// and request_type "0".
				if (this.requestType.equals(ACTION_CONNECT_CHECK)) {
					if (!launchAction.equals(ACTION_SIM_CHANGE)) {
						JSONArray array = new JSONArray();
						for (int i = 0; i < deletedMacs.length; i++) {
							array.put((String)deletedMacs[i]);
						}
						json.put("mac_addrs", array);
					} else {
						JSONArray array = new JSONArray();
						array.put(macAddress);
						json.put("mac_addrs", array);
					}
				} else {
					JSONArray array = new JSONArray();
					array.put(macAddress);
					json.put("mac_addrs", array);
				}
				json.put("manufacturer", Build.MANUFACTURER);
				json.put("model", Build.MODEL);
				json.put("request_type", requestType);
			}
			catch (JSONException e) {
				DebugLog.err(this, "startHttpAccess()" + e.toString());
				dismissProgressDialog();
				String message = resetMode ? getString(R.string.errDetected2) : getString(R.string.errDetected);
				messageView.setText(message);
				showButtonPanel(true, 2);
				state = STATE_FAILED;
				return;
			}
			this.httpPost.postRedirect("https://auwifi-signup.auone.jp/su2/", json.toString(), cookieList, "application/json");
		}
	}

	/**
	 * Returns true only for an AU SIM when a subscriber ID is stored and its decrypted value
	 * differs from the given subscriberId. No stored value, or any other SIM mode, gives false.
	 */
	public static boolean isMismatch(Context context, SIM_MODE simMode, String subscriberId, String phoneNumber)
	{
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		if (simMode == SIM_MODE.AU) {
			String subscriberId2 = sp.getString(BridgeFuncs.Kx("ConfigValue"), null);
			if (subscriberId2 != null) {
				if (!CryptUtil.decrypt(subscriberId2).equals(subscriberId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Brings the login settings of WI2 and UQ in line with AU's.
	 */
	private void copyLoginPrefsToOthers()
	{
		copyLoginPrefs(LoginType.AU, LoginType.WI2);
		copyLoginPrefs(LoginType.AU, LoginType.UQ);
	}

	/**
	 * Ends the flow on success. Wi-Fi goes back off if it was off at the start, and unless
	 * launched from WifiConnectSet the finish message and a single button are shown. For a SIM
	 * change, the auto-connect service starts only when auto login is on; otherwise it starts only
	 * when auto login is off outside reset mode. From WifiConnectSet, this method opens that
	 * screen with CompleteSignup and finishes.
	 */
	final void showConnectedScreen()
	{
		CompatibleWifiManager wifiMgr = new CompatibleWifiManager((WifiManager)getSystemService(Context.WIFI_SERVICE));
		if (wifiInitiallyEnabled == false) {
			wifiMgr.setWifiEnabled(WifiConnectInit.this, false);
		}

		if (fromWifiConnectSet == false) {
			dismissProgressDialog();
		}

		if (fromWifiConnectSet == false) {
			Button btn = (Button)findViewById(R.id.button_setting);
			if (resetMode) {
				String message = getString(R.string.OPERATION_FINISH_APPKILL__FINISH);
				messageView.setText(message);
				btn.setText(getString(R.string.OK_ALT));
			} else {
				messageView.setMovementMethod(LinkMovementMethod.getInstance());
				if (launchAction.equals(ACTION_SIM_CHANGE)) {
					Spanned message = Html.fromHtml(getString(R.string.MSG_SIM_CHANGE_COMPLETE));
					Spanned message2 = Html.fromHtml(getString(R.string.MSG_SIM_CHANGE_COMPLETE_DETAIL));
					messageView.setText(message + "\n" + message2);
					btn.setText(getString(R.string.OK_ALT));
				} else {
					Spanned message = Html.fromHtml(getString(R.string.MSG_OPERATION_FINISH));
					messageView.setText(message);
					btn.setText(getString(R.string.NEXT_APPCLOSE));
				}
			}
			this.showButtonPanel(true, 1);
		}

		boolean connected = WifiConnectService.isAutoLogin(this);

		if (launchAction.equals(ACTION_SIM_CHANGE)) {
			if (connected) {
				Intent intent1 = new Intent(this, WifiConnectService.class);
				intent1.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_AUTO_CONNECT_CLICK2");
				intent1.putExtra("appWidgetId", widgetId);
				startService(intent1);
			}
		} else if (!resetMode && !connected) {
			Intent intent1 = new Intent(this, WifiConnectService.class);
			intent1.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_AUTO_CONNECT_CLICK2");
			intent1.putExtra("appWidgetId", widgetId);
			startService(intent1);

			// With no SIM, Wi-Fi is turned back on after the switch-off at the top of this method.
			if (this.simMode == SIM_MODE.NOT_SIM) {
				wifiMgr.setWifiEnabled(this, true);
			}
		}
		state = STATE_READY;

		if (this.fromWifiConnectSet) {

			if (state == STATE_READY) {
				Intent intent = new Intent(this, WifiConnectSet.class);
				intent.putExtra("CompleteSignup", true);
				this.startActivity(intent);
				this.dismissProgressDialog();
			}

			this.finish();
		}

	}

	/**
	 * Used after a SIM change. It stops auto connect through WifiConnectService and empties the AU
	 * user and password. It then stores the current subscriber ID and line number, encrypted, and
	 * writes SIM_NOT_PRESENT_VALUE for either one only when it is unknown and nothing is stored.
	 * It returns true on every path.
	 */
	private boolean clearAccountPrefs() {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		Intent intent1 = new Intent(this, WifiConnectService.class);
		intent1.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_AUTO_CONNECT_STOP");
		intent1.putExtra("appWidgetId", -1);
		startService(intent1);

		Editor editor = sp.edit();

		editor.putBoolean("Inited", true);

		String version = null;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		if (isMismatch(this, simMode, subscriberId, lineNumber) == true &&
				android.os.Build.MODEL.equals("IS06") == true) {
			editor.putBoolean("MismatchCheck", true);
		}

		editor.putString("config_version", version);
		editor.putString(Customize.userid_key(LoginType.AU), "");
		editor.putString(Customize.password_key(LoginType.AU), "");

		String subscriberId = sp.getString(BridgeFuncs.Kx("ConfigValue"), null);
		String phoneNumber = sp.getString(BridgeFuncs.Kx("PhoneNumber"), null);
		if (this.subscriberId != null) {
			editor.putString(BridgeFuncs.Kx("ConfigValue"), CryptUtil.encrypt(this.subscriberId));
		} else if (subscriberId == null) {
			editor.putString(BridgeFuncs.Kx("ConfigValue"), CryptUtil.encrypt(SIM_NOT_PRESENT_VALUE));
		}
		if (this.lineNumber != null) {
			editor.putString(BridgeFuncs.Kx("PhoneNumber"), CryptUtil.encrypt(this.lineNumber));
		} else if (phoneNumber == null) {
			editor.putString(BridgeFuncs.Kx("PhoneNumber"), CryptUtil.encrypt(SIM_NOT_PRESENT_VALUE));
		}

		editor.commit();


		return true;

	}

	private ALMLClient almClient;

	/**
	 * AU ONEトークン取得
	 */
	private void requestAuOneToken() {
		// A single client is reused across token requests.
		if (this.almClient == null) {
			this.almClient = new ALMLClient();
		}

		// Set before the request so that onPause does not finish the activity while the token
		// request is pending.
		this.waitingForResult = true;
		this.almClient.getAuOneToken(this, AU_ONE_APP_ID, AU_ONE_APP_SECRET, this.tokenCallback, true);
	}

	/**
	 * ワンタイムトークンの取得完了通知受信結果処理
	 */
	private ITokenCallback tokenCallback = new ITokenCallback() {
		// Results after onDestroy are dropped. resultCode 0 stores the token and sets
		// STATE_TOKEN_OK; any other code clears the token and sets STATE_AUTH_FAILED. During a
		// cancel only the state is kept, for dispatchState to act on.
		@Override
		public void onGetAuOneTokenResult(int resultCode, String access_token, String expires_in, Map params) {
			if (!destroyed) {
				waitingForResult = false;

				if (resultCode == 0) {
					state = STATE_TOKEN_OK;
					token = access_token;
				} else {
					token = null;
					state = STATE_AUTH_FAILED;
				}
				if (!cancelledByUser) {
					scheduleTokenCheck();
				}
			}
		}

	};

	/**
	 * Bound to the thread that constructs the activity, so work posted here runs on that thread.
	 */
	private Handler postHandler = new Handler();

	/**
	 * Posts the follow-up to postHandler. With a token it re-enters startHttpAccess2, which now
	 * skips the token step; without one it shows the failure screen.
	 */
	final void scheduleTokenCheck() {
		this.postHandler.post(new Runnable() {
			@Override
			public void run() {
				if (token != null) {
					startHttpAccess2();
				} else {
					dismissProgressDialog();
					String message = resetMode ? getString(R.string.errDetected2) : getString(R.string.errDetected);
					messageView.setText(message);
					showButtonPanel(true, 2);
					state = STATE_FAILED;
				}
			}
		});
	}

	/**
	 * Value sent as request_type. It starts from readIntentExtras and is switched by server
	 * replies and by the device-delete result.
	 */
	private String requestType;

	/**
	 * Cookie string returned by the web view, used with redirectUrl for a single GET.
	 */
	private String cookies;
	private HttpGet httpGet;

	/**
	 * Acts on Back key-down and sets cancelledByUser in every case. In STATE_READY it reports
	 * RESULT_OK and passes the event to super. Otherwise, a normal sign-up shows the exit dialog
	 * and returns false without passing the key-down to super. Other launches switch Wi-Fi back
	 * off if it was off at the start, then pass the event on.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			this.cancelledByUser = true;

			if (state == STATE_READY) {
				this.updateWidgetResult(Activity.RESULT_OK);
			} else {
				if (!resetMode && this.launchAction.equals(ACTION_NORMAL)) {
					showExitConfirm();
					return false;
				} else {
					if (wifiInitiallyEnabled == false) {
						CompatibleWifiManager wifiMgr = new CompatibleWifiManager((WifiManager)getSystemService(Context.WIFI_SERVICE));
						wifiMgr.setWifiEnabled(WifiConnectInit.this, false);
					}
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Set from the web view's result and used by the next startHttpAccess2. deletedMacs holds the
	 * MACs chosen in the delete screen, which a connection check sends.
	 */
	private String redirectUrl;
	private String[] deletedMacs;

	/**
	 * Request 0 is the redirect web view and request 1 is the device-delete screen. For both,
	 * RESULT_CANCELED is the continue path: request 0 returns the final URL and cookies for a GET,
	 * and request 1 returns DELETE_LIST for a connection check. RESULT_OK from the delete screen
	 * ends the flow, through the exit dialog for a normal sign-up. Any other result is a failure.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 0:	// OAuth
				waitingForResult = false;
				if (resultCode == Activity.RESULT_CANCELED) {
					redirectUrl = data.getExtras().getString("DtktResultURL");
					cookies = data.getExtras().getString("DtktResultCookie");
					startHttpAccess2();
				} else {
					dismissProgressDialog();
					String message = resetMode ?
							getString(R.string.errDetected2) :
							launchAction.equals(ACTION_SIM_CHANGE) ?
									getString(R.string.simerror2) :
									getString(R.string.errDetected);
					messageView.setText(message);
					showButtonPanel(true, 2);
					state = STATE_FAILED;
				}
				break;

			case 1:

				waitingForResult = false;
				if (resultCode == Activity.RESULT_CANCELED) {
					deletedMacs = data.getStringArrayExtra("DELETE_LIST");
					requestType = ACTION_CONNECT_CHECK;
					startHttpAccess2();
				} else if (resultCode == Activity.RESULT_OK) {
					dismissProgressDialog();
					if (!resetMode && launchAction.equals(ACTION_NORMAL)) {
						showExitConfirm();
					} else {
						finish();
					}
				} else {
					dismissProgressDialog();
					String message = resetMode ? getString(R.string.errDetected2) : getString(R.string.errDetected);
					messageView.setText(message);
					showButtonPanel(true, 2);
					state = STATE_FAILED;
				}
				break;

			default:
				break;
		}

	}

	/**
	 * Receives the GET that follows the web view. Success carries JSON for handleJsonResponse,
	 * while a parse error, a missing key or any other error code shows the failure screen.
	 */
	public HttpGet.CallbackHandler getCallback = new HttpGet.CallbackHandler() {
		@Override
		public void callbackHandler(WLANControl.WLANControlParam result) {

			if (result.code == WLANControl.ERROR_CODE.ERROR_NO_ERROR) {
				try {
					JSONObject json = new JSONObject(result.result_data);
					handleJsonResponse(json);
				} catch (Exception e) {
					DebugLog.err(this, "callbackHandler(), e=" + e.toString());
					dismissProgressDialog();
					String message = resetMode ? getString(R.string.errDetected2) : getString(R.string.errDetected);
					messageView.setText(message);
					showButtonPanel(true, 2);
					state = STATE_FAILED;
				}
			} else {
				dismissProgressDialog();
				String message = resetMode ? getString(R.string.errDetected2) : getString(R.string.errDetected);
				messageView.setText(message);
				showButtonPanel(true, 2);
				state = STATE_FAILED;
			}
		}
	};

	/**
	 * Stores the POST reply in pendingResult with STATE_WEB_RESULT before anything else, so that a
	 * reply arriving during a cancel is replayed by dispatchState rather than lost.
	 */
	private HttpPost.CallbackHandler postCallback = new HttpPost.CallbackHandler() {
		@Override
		public void callbackHandler(WLANControl.WLANControlParam result)
		{
			pendingResult = result;
			state = STATE_WEB_RESULT;
			if (!cancelledByUser) {
				handleWebResult(pendingResult);
			}
		}
	};

	/**
	 * button_setting leaves the flow, opening the settings screen for an ordinary launch.
	 * button_again opens a fixed web page in retry mode, asks to exit for a normal sign-up, and
	 * otherwise restores Wi-Fi and finishes. button_cancel finishes in retry mode and otherwise
	 * resets state and restarts the check.
	 */
	@Override
	public void onClick(View v) {

		if (v != null) {
			if (v.getClass().equals(Button.class)) {
				switch (v.getId()) {
					case R.id.button_setting:
					{
						if (!launchAction.equals(ACTION_SIM_CHANGE) && !resetMode && !this.finishRequested) {
							Intent intent = new Intent(this, WifiConnectPref.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setAction("jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG");
							intent.putExtra("appWidgetId", -2000);
							startActivity(intent);
						}
						finish();
					}
					break;

					case R.id.button_again: {
						if (retryMode != 0) {
							startActivity((new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://connect.auone.jp/net/id/id_guide/regist.html#s_02"))));
							finish();
						} else if (!resetMode && this.launchAction.equals(ACTION_NORMAL)) {
							showExitConfirm();
						} else {
							if (!wifiInitiallyEnabled) {
								CompatibleWifiManager wifiMgr = new CompatibleWifiManager((WifiManager)getSystemService(Context.WIFI_SERVICE));
								wifiMgr.setWifiEnabled(this, false);
							}
							finish();
						}
					} break;

					case R.id.button_cancel: {
						if (retryMode != 0) {
							finish();
						} else {
							// Clearing mismatchError lets the restarted check skip the mismatch
							// hand-over.
							state = STATE_IDLE;
							mismatchError = false;
							showButtonPanel(false, 0);
							startConnectCheck();
						}
					} break;
				}
			}
		}
	}

	private ServiceConnection serviceConnection = null;
	WifiConnectService service = null;

	/**
	 * The launch extras are read first because reset mode, titles and the SIM checks depend on
	 * launchAction. The widget result is preset to RESULT_CANCELED, so a host sees a cancel unless
	 * handleAccountResult later reports RESULT_OK. Once the layout and buttons are wired and the
	 * service is bound, a skip-confirm launch waits on the retry panel and any other launch starts
	 * the check at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Customize.init(this);

		destroyed = false;

		finishRequested = false;

		state		  = STATE_START;
		uiHandler     = new Handler();

		widgetUpdateIntent = null;

		readIntentExtras(getIntent().getExtras());
		resetMode = isResetRequested();
		waitingForResult = false;
		subscriberId = Customize.getSubscriberId(this);
		lineNumber   = Customize.getLineNumber(this);

		simMode = Customize.getSimMode(subscriberId);
		if (resetMode == false) {
			// Mismatch is ignored in reset mode, so a reset proceeds even with a different SIM.
			mismatchError = isMismatch(this, simMode, subscriberId, lineNumber);
		} else {
			mismatchError = false;
		}

		updateWidgetResult(Activity.RESULT_CANCELED);

		setContentView(R.layout.init);

		Button btn = (Button)findViewById(R.id.button_setting);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		btn = (Button)findViewById(R.id.button_cancel);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		btn = (Button)findViewById(R.id.button_again);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		messageView = (TextView)findViewById(R.id.view_message);

		showButtonPanel(false, 0);

		if (resetMode) {
			setTitle(R.string.devDel2);
		} else {
			setTitle(R.string.devDel);
		}

		if (serviceConnection == null) {
			serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					WifiConnectInit.this.service = ((WifiConnectService.MyBinder)service).getService();
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					WifiConnectInit.this.service = null;
				}
			};
			Intent serviceIt = new Intent(this, WifiConnectService.class);
			Uri uri = Uri.parse("content://" + this.getClass().getName() + System.currentTimeMillis());
			serviceIt.setData(uri);
			if (!bindService(serviceIt, serviceConnection, 0)) {
				DebugLog.err(this, "onResume(),bindService fail");
				this.serviceConnection = null;
			}
		}

		if (launchAction.equals(ACTION_SKIP_CONFIRM)) {
			String message = resetMode ? getString(R.string.errDetected2) : getString(R.string.errDetected);
			messageView.setText(message);
			showButtonPanel(true, 2);
			state = STATE_FAILED;
		} else {
			startConnectCheck();
		}
	}

	/**
	 * Stops the timeout, ends any POST in flight, and sends the prepared widget update for a
	 * normal non-reset launch. It then releases the receiver and timer and marks the activity
	 * destroyed, so a late token result is ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.timeoutHandler.removeMessages(0);
		if (this.httpPost != null) {
			this.httpPost.finish();
			this.httpPost = null;
		}
		if (this.widgetUpdateIntent != null && !resetMode && launchAction.equals(ACTION_NORMAL)) {
			this.sendBroadcast(this.widgetUpdateIntent);
			this.widgetUpdateIntent = null;
		}
		if (receiverRegistered == true) {
			this.unregisterReceiver(this.wifiStateReceiver);
			receiverRegistered = false;
		}
		if (this.wifiTimer != null) {
			this.wifiTimer.cancel();
			this.wifiTimer = null;
		}

		destroyed = true;
	}

	/**
	 * Leaving the screen ends the flow unless a child activity or token request is expected back:
	 * the service is unbound, the receiver released and the activity finished. While
	 * waitingForResult is set, nothing is released.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (this.waitingForResult == false) {
			if (this.serviceConnection != null) {
				this.unbindService(this.serviceConnection);
			}
			this.serviceConnection = null;
			if (receiverRegistered == true) {
				this.unregisterReceiver(this.wifiStateReceiver);
				receiverRegistered = false;
			}
			if (this.wifiTimer != null) {
				this.wifiTimer.cancel();
				this.wifiTimer = null;
			}

			finish();
		}
	}
}
