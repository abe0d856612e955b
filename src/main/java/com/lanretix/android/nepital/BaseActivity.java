/*
 * Shared base for the app's activities. It provides centered toasts and two broadcasts whose
 * action is this package name, with the mode extra set to restart or stop. It also appends screen
 * codes to a preference string. While an activity is resumed, it keeps the screen on and registers
 * WiFiReceiver; onPause undoes both, so the two calls must stay paired.
 */
package com.lanretix.android.nepital;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.network.data.Stored;

public abstract class BaseActivity extends FragmentActivity {

	private static final String TAG = BaseActivity.class.getSimpleName();
	public static final boolean isTest = false;
	public static final boolean isSingleApplication = false;
	public static String launchFrom = null;
	public static final String BROADCAST_KEY = "mode";
	public static final String IS_BROADCAST_NOT_RESTART = "IS_BROADCAST_NOT_RESTART";
	public static final String IS_BROADCAST_NOT_STOP = "IS_BROADCAST_NOT_STOP";

	/**
	 * One receiver per activity instance, created in the constructor and registered only between
	 * onResume and onPause.
	 */
	WiFiReceiver wifiReceiver;
	/**
	 * Guard that limits broadcastRestart to one send per activity instance.
	 */
	private boolean isBroadcastRestart = false;

	public BaseActivity() {
		super();
		wifiReceiver = new WiFiReceiver();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	//////////////////// Toast methods ////////////////////
	private void displayToast(String msg, int duration) {
		final Toast toast = Toast.makeText(this, msg, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void displayToast(String msg) {
		displayToast(msg, Toast.LENGTH_LONG);
	}

	public void displayToastShort(String msg) {
		displayToast(msg, Toast.LENGTH_SHORT);
	}
	//////////////////// broadcast methods ////////////////////
	/**
	 * mode=restartのBroadcastを送信する（一度のみ）
	 */
	public void broadcastRestart() {
		if(!isBroadcastRestart) {
			isBroadcastRestart = true;
			Intent restartBroadcastIntent = new Intent();
			// Receivers that filter on the package name as action read the mode extra to tell
			// restart from stop.
			restartBroadcastIntent.setAction(BaseActivity.class.getPackage().getName());
			restartBroadcastIntent.putExtra(BROADCAST_KEY, "restart");
			sendBroadcast(restartBroadcastIntent);
			LogUtil.d(TAG, "@@@sendBroadcast restart");
		}
	}

	/**
	 * mode=stopのBroadcastを送信する
	 */
	public void broadcastStop() {
		// Unlike broadcastRestart, this is not guarded: each call sends again.
		Intent restartBroadcastIntent = new Intent();
		restartBroadcastIntent.setAction(BaseActivity.class.getPackage().getName());
		restartBroadcastIntent.putExtra(BROADCAST_KEY, "stop");
		sendBroadcast(restartBroadcastIntent);
		LogUtil.d(TAG, "@@@sendBroadcast stop");
	}

	//////////////////// Implementations ////////////////////
	@Override
	protected void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registers for Wi-Fi state, Wi-Fi network state, scan results and connectivity changes.
		registerReceiver(wifiReceiver, wifiFilter);
		LogUtil.d(TAG, "wifiReceiver start");
	}

	@Override
	protected void onPause() {
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Unregistering assumes onResume registered the receiver for this instance.
		unregisterReceiver(wifiReceiver);
		LogUtil.d(TAG, "wifiReceiver stop");
	}

	//////////////////// MenuItem methods ////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	//////////////////// saveHistory method ////////////////////
	public void saveHistory(String info){
		// Reads ScreenTransitionHistory, appends info and commits synchronously; for example, "y0"
		// followed by "yA" gives "y0yA". Any exception is discarded, leaving the stored history as
		// it was.
		try {
			SharedPreferences pref = Stored.get(getApplicationContext());
			String history = pref.getString("ScreenTransitionHistory", "");
			history += info;
			pref.edit().putString("ScreenTransitionHistory", history).commit();
		} catch (Exception e) {
		}
	}

}
