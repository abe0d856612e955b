/*
 * Walks the user through pending version-up screens, then opens the top menu. Steps come from a
 * fixed list in order. A step shows when the receiver's wait flag is unset, its preference key
 * (default true) is still true, and its isMake accepts the context. A step's buttons call
 * complete, which stores false for that key and rebuilds, so the next eligible step follows. Once
 * no step is left, setView starts the preferences screen and finishes.
 */
package jp.co.galsalia.WifiConnect.VersionUpActivity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import jp.co.galsalia.WifiConnect.R;
import jp.co.galsalia.WifiConnect.WifiConnectPref;
import jp.co.galsalia.WifiConnect.WifiConnectService;

public class VersionUpActivity extends Activity {
	public static String KEY = "versionup_key_";

	private static BaseViewMaker Maker;
	/**
	 * Order matters: setView shows the first eligible entry, so ViewMakerVisualize is tried before
	 * ViewMakerQualityCheck.
	 */
	private static BaseViewMaker MakerList[] = {
		new ViewMakerVisualize(),
		new ViewMakerQualityCheck(),
	};

	public static boolean check(Context context) {
		//表示すべきActivityがあるかチェック
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean notify_wait = pref.getBoolean(VersionUpReceiver.NOTIFY_WAIT_KEY, false);
		if (notify_wait == true) return false;

		for (int i = 0; i < MakerList.length; i++) {
			boolean started = pref.getBoolean(KEY + MakerList[i].getKey(), true);
			if (started == true && MakerList[i].isMake(context)) {
				return true;
			}
		}
		return false;
	}

	private void setView() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean notify_wait = pref.getBoolean(VersionUpReceiver.NOTIFY_WAIT_KEY, false);
		View view = null;
		if (notify_wait == false) {
			for (int i = 0; i < MakerList.length; i++) {
				boolean started = pref.getBoolean(KEY + MakerList[i].getKey(), true);
				if (started == true && MakerList[i].isMake(this)) {
					Maker = MakerList[i];
					view = Maker.make(this);
					break;
				}
			}
		}

		// This branch runs while waiting, once every step is done, or when no step applies; in
		// each case the user lands on the top menu.
		if (view == null) {
			startTopMenu();
			finish();
		}
		else {
			setContentView(view);
		}
	}

	private void startTopMenu() {
		Intent intent;
		intent = new Intent(this, WifiConnectPref.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction("jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG");
		// The same -2000 widget id is passed when onCreate cancels the error notification.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -2000);
		startActivity(intent);
	}

	public void complete(String key) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		pref.edit().putBoolean(KEY + key, false).commit();
		setView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.versionup_name);
		//エラー通知を解除
		Intent bintent = new Intent("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_CANCEL_ERROR_NOTYFY2");
        bintent.setClass(this, WifiConnectService.class);
        // Asks the service to clear its error notification before any step is drawn.
        startService(bintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -2000));

		setView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
