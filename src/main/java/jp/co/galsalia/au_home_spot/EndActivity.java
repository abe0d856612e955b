/*
 * Shows a closing message for three seconds, then returns to the main settings. That return starts
 * WifiConnectService and opens WifiConnectPref in CONFIG mode, unless the "AppFinish" extra is
 * set. Back does the same at once. Pausing cancels the timer and ends the activity without
 * launching anything.
 */
package jp.co.galsalia.au_home_spot;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import jp.co.galsalia.WifiConnect.Customize;
import jp.co.galsalia.WifiConnect.WifiConnectPref;
import jp.co.galsalia.WifiConnect.WifiConnectService;

public class EndActivity extends Activity {
	boolean isAppFinish;
    private String CubeCallType;
    Handler TimerHandler;

	final void startService() {
		Intent serviceIntent = new Intent(this, WifiConnectService.class);
		serviceIntent.setData(Uri.parse("content://" + getClass().getName() + System.currentTimeMillis()));
		serviceIntent.setAction(Customize.getMainappstartaction());
		startService(serviceIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isAppFinish = false;
		CubeCallType = null;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isAppFinish = extras.getBoolean("AppFinish", false);
			CubeCallType = extras.getString(getString(R.string.cube_param));
		}

		// With AppFinish set, the screen is shown only when the cube parameter equals
		// "eyecuration". Otherwise it finishes before the layout and TimerHandler are created.
		if(isAppFinish && (CubeCallType == null || !CubeCallType.equals("eyecuration"))) {
			finish();
			return;
		}

		setContentView(R.layout.end_msg);
		TimerHandler = new Handler();
		// DelayedRunnable is set when the object is built, so it is never null here.
		TimerHandler.postDelayed(DelayedRunnable, 3000);	// 3秒後にメインアプリ起動
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Removing the pending callback stops the timer from launching the settings screen a
			// second time after Back has done it.
			TimerHandler.removeCallbacks(DelayedRunnable);

			if(!isAppFinish) {
				startService();

				Intent intent = new Intent(EndActivity.this,jp.co.galsalia.WifiConnect.WifiConnectPref.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction("jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG");
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -2000);

				startActivity(intent);
			}

			finish();
			// Returning false after finishing still leaves the default Back handling unused.
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		super.onPause();

		// Leaving within three seconds cancels the delayed launch, so nothing is opened in that
		// case.
		TimerHandler.removeCallbacks(DelayedRunnable);

		finish();
	}

	/**
	 * Same settings launch as Back, but reached only through the timer.
	 */
	private Runnable DelayedRunnable = new Runnable() {
		public void run() {
			if(!isAppFinish) {
				startService();

				Intent intent = new Intent(EndActivity.this,jp.co.galsalia.WifiConnect.WifiConnectPref.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction("jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG");
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -2000);

				startActivity(intent);
			}
			finish();
		}
	};
}
