/*
 * Configures a home-screen widget's general settings. It requires a valid widget id and reports
 * cancel until the user leaves with back, which reports OK and broadcasts a widget update. It
 * binds to WifiConnectService in onResume and unbinds in onPause. Toggling the notification icon
 * stores the value and, while the service is bound, passes it on to the service.
 */
package jp.co.galsalia.WifiConnect;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.Preference;
import android.preference.PreferenceScreen;

public class WifiConnectPrefGeneric extends MyPreferenceActivity implements Preference.OnPreferenceChangeListener {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Returns the widget id with the result. On RESULT_OK it also sends ACTION_APPWIDGET_UPDATE to
	 * WifiConnectWidget so the widget redraws.
	 */
	private void setConfigureResult(int result) {
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		setResult(result, resultValue);

		if(result == RESULT_OK) {
			Intent configIntent = new Intent(this, WifiConnectWidget.class);
			configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			sendBroadcast(configIntent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Customize.init(this);

		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// A missing widget id ends the activity without setting any result.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			DebugLog.err(this, "onCreate", "appWidgetId=invalid");
			finish();
			return;
		}
		// Reports cancel until the screen is left with back, so an interrupted setup does not place the widget.
		setConfigureResult(RESULT_CANCELED);
		addPreferencesFromResource(R.xml.prefgen);

		PreferenceScreen ps = getPreferenceScreen();
		if(ps != null) {
			Preference p;
			// Only the notification icon preference reports changes to this activity.
			p = ps.findPreference("gen_notify_icon");
			if(p != null) {
				p.setOnPreferenceChangeListener(this);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The OK result is set before super, which finishes the activity, so the widget is kept.
		setConfigureResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unbinding here and clearing both fields makes onResume bind again.
		if(serviceConnection != null)
			unbindService(serviceConnection);
		serviceConnection = null;
		wifiConnectService = null;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		if(key != null && key.equals("gen_notify_icon") && newValue != null) {
			boolean b = ((Boolean)newValue).booleanValue();

			// The value is committed immediately, then passed to the service if it is connected.
			// Otherwise it is only stored.
			SharedPreferences.Editor e = preference.getEditor();
			e.putBoolean(key, b);
			e.commit();

			if(wifiConnectService != null)
				wifiConnectService.updateNotify(b);
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		if(serviceConnection == null) {
			serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName className, IBinder service) {
					wifiConnectService = ((WifiConnectService.MyBinder)service).getService();
				}
				@Override
				public void onServiceDisconnected(ComponentName className) {
					wifiConnectService = null;
				}
			};

			Intent intent = new Intent(this, WifiConnectService.class);
			intent.setData(Uri.parse("content://" + getClass().getName() + System.currentTimeMillis()));
			// Flags 0 does not create the service. A failed bind clears the connection so the next
			// resume retries.
			if(!bindService(intent, serviceConnection, 0)) {
				DebugLog.err(this, "onResume(),bindService fail");
				serviceConnection = null;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private ServiceConnection serviceConnection = null;
	WifiConnectService wifiConnectService = null;
}
