/*
 * Test screen that picks ON or OFF in a non-cancelable single-choice dialog and keeps the choice
 * under "key" in the private "DUMMY" preferences. On OK it opens OmakaseActivity when the stored
 * value is OFF, then finishes in both cases. Back key down presses are consumed as in
 * OmakaseActivity.
 */
package com.lanretix.android.eyecuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;

public class OmakaseTestActivity extends Activity {

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				return true;
				
			}
			break;
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final SharedPreferences sharedPreferences = getSharedPreferences("DUMMY",
				MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// Storing ON first matches the preselected index 0, so pressing OK without tapping reads
		// ON rather than the OFF default.
		editor.putString("key", "ON").commit();
		
		final CharSequence[] sequences = { "ON", "OFF" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("TEST : おまかせON 設定")
				.setSingleChoiceItems(sequences, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Each tap commits at once, so OK reads the last choice; tapping
								// OFF stores "OFF" and OK then opens OmakaseActivity.
								Editor editor = sharedPreferences.edit();
								editor.putString("key",
										sequences[which].toString()).commit();
							}
						})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						if("OFF".equals(sharedPreferences.getString("key", "OFF"))){
							Intent intent = new Intent(OmakaseTestActivity.this,OmakaseActivity.class);
							startActivity(intent);
						}
						
						finish();
					}
				}).setCancelable(false).show();
		
		
	}
	
}
