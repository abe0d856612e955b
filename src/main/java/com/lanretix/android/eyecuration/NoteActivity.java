/*
 * Shows a note screen whose message depends on intent extras, and sends the user to the home
 * screen when it closes. onCreate first compares the err_type extra with the service-error string,
 * then the last-page err_type extra with its own value. A service error hides the close button and
 * sets its text, a last-page error only sets text, and with no match the layout's text stays. The
 * close button and the confirmed menu exit both finish and then call goHome. The screen stays on
 * only while resumed, and onPause finishes the activity, so once covered it does not return.
 */
package com.lanretix.android.eyecuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanretix.android.nepital.R;

public class NoteActivity extends Activity {
	private Button btn_close;
	private TextView  tx_note;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eyecuration_activity_note);
		
		tx_note = (TextView)findViewById(R.id.note);
		btn_close = (Button)findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// finish only schedules closing, so goHome on the next line still starts the home
				// screen from this activity.
				finish();
				goHome();
			}
			
		});
		
		//サービス不具合
		if(getIntent().getStringExtra(getString(R.string.eyecuration_err_type)) != null &&
			getIntent().getStringExtra(getString(R.string.eyecuration_err_type)).equals(getString(R.string.eyecuration_service_err))){
			
			// With this error the note can only be closed through the menu's exit or by leaving
			// the screen.
			btn_close.setVisibility(View.GONE);
			tx_note.setText(R.string.eyecuration_note_service_err);
			
		}
		//最終ページのサービス不具合
		else if(getIntent().getStringExtra(getString(R.string.eyecuration_last_page_err_type)) != null &&
			getIntent().getStringExtra(getString(R.string.eyecuration_last_page_err_type)).equals(getString(R.string.eyecuration_last_page_service_err))){
			tx_note.setText(R.string.eyecuration_note_last_page_service_err);
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.eyecuration_button_exit);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// 1 is the item id given in onCreateOptionsMenu.
		if (item.getItemId() == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle(R.string.eyecuration_title_exit_addirm);
			// The positive button carries the cancel label and only dismisses; the negative one,
			// labelled affirm, is the one that exits.
			builder.setPositiveButton(R.string.eyecuration_button_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.eyecuration_button_affirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					finish();
					//ホーム遷移
					goHome();
				}
			});
			builder.create().show();
			
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	

	//------------------------------------------------------
	//ホーム遷移
	//------------------------------------------------------
	protected void goHome(){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(intent);
	}
	
}
