/*
 * Shows the PPPoE error page for the error code passed in the intent and lets the user correct the
 * PPPoE ID and password, write them to the cube, or close the app after sending a log. In onCreate
 * a loader fetches the stored ID and password from the cube address kept in shared preferences and
 * fills the two fields. Submit hands the edited pair to a task built with that same address. The
 * isCallNextActivity flag is cleared in onResume and set before moving to another screen on
 * purpose. It decides whether onPause broadcasts a restart and finishes this screen.
 */
package com.lanretix.android.nepital;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;

import com.lanretix.android.nepital.network.connection.PostParameter;
import com.lanretix.android.nepital.network.data.Stored;
import com.lanretix.android.nepital.network.task.FetchPppoeIdAndPasswordTask;
import com.lanretix.android.nepital.network.task.SendResultTask;
import com.lanretix.android.nepital.network.task.SetPppoeIdAndPasswordTask;

public class ActivityDisplayErrorPPPoE extends BaseActivity {
	
	private static final String TAG = ActivityDisplayErrorPPPoE.class.getSimpleName();
	/**
	 * Loader ids; they must differ so that initLoader keeps the fetch and the send as separate
	 * loaders.
	 */
	private static final int FETCH_PPPOE_INFO_LOADER = 11;
	private static final int SEND_RESULT_LOADER = 12;
	
	/**
	 * Cube address from the "CubeWebIpAddress" preference, or 0 when the key is absent; both the
	 * fetch loader and the submit task are built with it, so onCreate reads it before starting the
	 * loader.
	 */
	int mCubeIpAddress;
	EditText mEditId;
	EditText mEditPass;
	
	public static final int SUBMIT_DIALOG = 1;
	private static final int CLOSE_DIALOG = 2;
	
	/**
	 * True while this screen hands over to another screen on purpose; onPause then leaves the
	 * screen alive instead of finishing it.
	 */
	private boolean isCallNextActivity = false;
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down half of a back press is recorded, so one press logs "Za" once; the
		// event still reaches super, which carries out the normal back action.
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				saveHistory("Za");
				broadcastRestart();
				break;
				
			default:
				break;
			}
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	public void onClickCloseAndSend(View view) {
		saveHistory("Zc");
		broadcastRestart();
		
		LoaderManager manager = getSupportLoaderManager();
		// initLoader reuses an existing loader with the same id, so a second tap does not start a
		// second send.
		Loader loader = manager.initLoader(SEND_RESULT_LOADER, null, new SendResultLoaderCallbacks(this));
	}
	
	public void onClickHint(View view) {
		saveHistory("Zi");
		
		// Set before startActivity so that the onPause that follows does not finish this screen;
		// onResume clears it again on return.
		isCallNextActivity = true;
		
		Intent intent = new Intent(this, ActivityPPPoEHint.class);
		startActivity(intent);
		
		return;
	}
	
	public void onClickSubmit(View view) {
		String id = mEditId.getText().toString();
		String pass = mEditPass.getText().toString();
		
		// Both fields must be non-empty; otherwise only a toast is shown and nothing is written to
		// the cube.
		if(id.length()<=0||pass.length()<=0) {
			// 空欄がある場合
			this.displayToast(getString(R.string.nepital_pppoe_empty_popup));
			
		}else {
			saveHistory("Zb");
			this.displayToast(getString(R.string.nepital_toast_pppoe_setting));

			// Keeps this screen alive across the pause caused by the toast or by whatever the task
			// shows next.
			isCallNextActivity = true;
			
			//PPPoe情報をキューブに設定
			String[] array = {id,pass};
			new SetPppoeIdAndPasswordTask(this,mCubeIpAddress).execute(array);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.nepital_activity_display_error_pppoe);
		mEditId = (EditText)findViewById(R.id.id_edit);	// ID
		mEditPass = (EditText)findViewById(R.id.pass_edit);	// PASS
		
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.nepital_header_cube);

		String code = getIntent().getStringExtra("errorCode");
		
		Intent it = getIntent();
		// When opened from the menu, the whole button row is hidden.
		boolean fromMenu = it.getBooleanExtra("fromActivityMenu", false);
		if(fromMenu == true) {
			View view = (View)findViewById(R.id.button_layout);
			view.setVisibility(View.GONE);
		}
		
		// The close-and-send button is shown only for code "12"; that code also loads Error12.html
		// from the assets folder below.
		if(code.equals("12") == true) {
			View view = (View)findViewById(R.id.button_close_and_send);
			view.setVisibility(View.VISIBLE);
		}

		SharedPreferences sharedPreferences = Stored.get(this);
		mCubeIpAddress = sharedPreferences.getInt("CubeWebIpAddress", 0);
		
		
		LoaderManager manager = getSupportLoaderManager();
		// mEditId and mEditPass are filled with the stored values when this loader finishes.
		Loader loader = manager.initLoader(FETCH_PPPOE_INFO_LOADER, null, new PppoeInfoLoaderCallbacks(this));
		
		// web viewer
        WebView webView = (WebView) findViewById(R.id.webViewActivityDisplayError);
        // asserts下のファイルをロードします。
		webView.loadUrl(getString(R.string.nepital_assets_dir) + "Error" + code + ".html");
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        
        // Both progress dialogs are non-cancelable, so back cannot dismiss them; any other id
        // keeps whatever super returned.
        switch (id) {
            case SUBMIT_DIALOG:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setTitle(R.string.nepital_dialog_cube_reboot_title);
                progress.setMessage(getString(R.string.nepital_dialog_cube_reboot_message));
                progress.setCancelable(false);
                break;
            case CLOSE_DIALOG:
                ProgressDialog progress2 = new ProgressDialog(this);
                dialog = progress2;
                progress2.setTitle(R.string.nepital_close_title);
                progress2.setMessage(getString(R.string.nepital_close_message));
                progress2.setCancelable(false);
                break;
                
            default:
                break;
        }
        return dialog;
	}
	
	static class PppoeInfoLoaderCallbacks implements LoaderManager.LoaderCallbacks {
		
		final ActivityDisplayErrorPPPoE activity;
		
		PppoeInfoLoaderCallbacks(final ActivityDisplayErrorPPPoE activity) {
			this.activity = activity;
		}

		@Override
		public Loader onCreateLoader(int id, Bundle args) {
			
			return new FetchPppoeIdAndPasswordTask(activity, activity.mCubeIpAddress);
		}

		@Override
		public void onLoadFinished(Loader loader, Object object) {
			// Casts the untyped result and calls the String[] overload below; the cast selects
			// that overload at compile time.
			this.onLoadFinished(loader, (String[])object);
		}
		
		/**
		 * array[0] is the ID and array[1] the password; the fields are looked up again through the
		 * activity before their text is set.
		 */
		public void onLoadFinished(Loader loader, String[] array) {
			activity.mEditId = (EditText)activity.findViewById(R.id.id_edit);	// ID
			activity.mEditPass = (EditText)activity.findViewById(R.id.pass_edit);	// PASS
			
			activity.mEditId.setText(array[0]);
			activity.mEditPass.setText(array[1]);
		}

		@Override
		public void onLoaderReset(Loader loader) {
			
		}
		
	}
	
	static class SendResultLoaderCallbacks implements LoaderManager.LoaderCallbacks {
		
		final ActivityDisplayErrorPPPoE activity;
		
		SendResultLoaderCallbacks(final ActivityDisplayErrorPPPoE activity) {
			this.activity = activity;
		}

		@Override
		public Loader onCreateLoader(int id, Bundle args) {
			// The close dialog is shown when the loader is created; onLoadFinished dismisses it,
			// which requires that it was shown first.
			activity.showDialog(CLOSE_DIALOG);
			
	        // The start counter is raised before the log is posted to "api/logging".
	        Stored.countStartPlus(activity.getApplicationContext());
			return new SendResultTask(activity, "api/logging", PostParameter.create(activity), true);
		}

		@Override
		public void onLoadFinished(Loader loader, Object object) {
			this.onLoadFinished(loader, (Boolean)object);
			
		}
		
		public void onLoadFinished(Loader loader, Boolean result) {
			// "wB" records a successful send and "wb" a failed one; in both cases the app
			// continues to the exit path below.
			if(result == true){
				activity.saveHistory("wB");
			}else{
				activity.saveHistory("wb");
			}
            Stored.clearClosePreferences(activity.getApplicationContext());
			activity.dismissDialog(CLOSE_DIALOG);
			// Brings ActivityMenu to the top with the exit extra, clearing the activities above
			// it, then finishes this screen.
			Intent intent = new Intent(activity, ActivityMenu.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXTRA_EXIT_APPLICATION", true);
			activity.startActivity(intent);
			activity.finish();
		}

		@Override
		public void onLoaderReset(Loader loader) {
			
		}

	}
	
    @Override
    protected void onResume() {

    	super.onResume();
    	// Re-arms finish-on-pause each time the screen comes back, for example after returning
    	// from the hint screen.
    	isCallNextActivity =false;
    }

	@Override
	public void onPause() {
		super.onPause();
		
		// Leaving the screen any way other than the planned hand-overs broadcasts a restart and
		// ends it.
		if(isCallNextActivity == false) {
			broadcastRestart();
			finish();
		}
	}
}
