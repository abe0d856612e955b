/*
 * Asks with a checkbox whether to turn on the "WiFi connect" setting. The layout's next button
 * calls onClickNext, which turns the setting on through OmakaseIF only when the box is checked and
 * finishes either way; an unchecked box leaves the setting as it was. The back key's down press is
 * consumed, so the screen is left through next.
 */
package com.lanretix.android.eyecuration;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Toast;

import com.lanretix.android.au_wifi_connect_interface.OmakaseIF;
import com.lanretix.android.nepital.R;

/**
 * おまかせON回っている箇所
 * 
 *
 */
public class OmakaseActivity extends Activity {
	
	private String tag = OmakaseActivity.class.getSimpleName();
	
	private CheckBox checkBox;
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// タイトルバーを消す
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.eyecuration_activity_omakase);
		checkBox = (CheckBox) findViewById(R.id.omakase_checkbox);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 次へボタン
	 * 
	 * @param v
	 */
	public void onClickNext(View v){
		showLog("onClickNext()");

		if(checkBox.isChecked()){
			showToast("ONにします。");
			// The application context outlives this activity, which finishes just below.
			OmakaseIF.setOmakseWifiOn(getApplicationContext());
		}else{
			showToast("変更しません。");
		}
		finish();
	}
	
	
	/**
	 * Toast表示（何もしない）
	 * 
	 * @param str
	 */
	public void showToast(String str){
	}
	
	/**
	 * DEBUGログ表示（何もしない）
	 * 
	 * @param str
	 */
	public void showLog(String str){
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Returning true for back's down press keeps the Activity from starting its back
				// handling; other keys and actions go to super.
				return true;
				
			}
			break;
		}
		
		return super.dispatchKeyEvent(event);
	}
}
