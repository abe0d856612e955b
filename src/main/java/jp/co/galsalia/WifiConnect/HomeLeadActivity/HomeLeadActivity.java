/*
 * Shows the first pending screen step from a fixed list and lets each step mark itself done so the
 * next one follows. check and setView both skip every step while the receiver's wait flag is set;
 * otherwise they pick the first step whose preference (KEY plus its key, default true) is still
 * true and whose isMake accepts the context. When no step qualifies, the activity finishes.
 */
package jp.co.galsalia.WifiConnect.HomeLeadActivity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

public class HomeLeadActivity extends Activity {
	public static String KEY = "homelead_key_";

	/**
	 * The step whose view is shown now; it is static, so every instance shares it.
	 */
	private static BaseViewMaker Maker;
	private static BaseViewMaker MakerList[] = {
		new ViewMakerHomeLead(),
	};

	public static boolean check(Context context) {
		//表示すべきActivityがあるかチェック
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean notify_wait = pref.getBoolean(HomeLeadReceiver.NOTIFY_WAIT_KEY, false);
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
		boolean notify_wait = pref.getBoolean(HomeLeadReceiver.NOTIFY_WAIT_KEY, false);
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

		if (view == null) {
			finish();
		}
		else {
			setContentView(view);
		}
	}

	public void complete(String key) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// commit writes synchronously, so setView below already sees this step as done and moves
		// on to the next one.
		pref.edit().putBoolean(KEY + key, false).commit();
		setView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause ends the activity; steps not yet completed stay pending for the next launch.
		finish();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
				// Back key presses are swallowed, so a step can't be dismissed without its
				// buttons.
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
