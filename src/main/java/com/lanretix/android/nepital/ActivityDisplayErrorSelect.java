/*
 * Shows a yes/no question page for one of three selectable error codes. It maps the user's answer
 * to a concrete error code, records it in shared preferences and opens the failure-result screen.
 * onCreate reads the current code from the "DisplayErrorCode" preference. onClickError and
 * writeLastError then replace that preference with the resolved code. onActivityResult and onPause
 * decide when this screen closes.
 */
package com.lanretix.android.nepital;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.network.data.Stored;

/**
 * 選択画面
 *
 */
public class ActivityDisplayErrorSelect extends BaseActivity{

	private static final String TAG = ActivityDisplayErrorSelect.class.getSimpleName();
	private boolean isCallNextActivity = false;
	public static final String ERROR_SELECT = "ERROR_SELECT";
	/**
	 * Code read from preferences in onCreate, "" when absent; only "49_1", "54_1" and "51_1" lead
	 * to a page and to answers.
	 */
	private String mErrorCode = null;
	private WebView mWebView;
	private SharedPreferences mSharedPreferences;
	/**
	 * Maps the select code to its asset page: "49_1" gives LEONET_SELECT1.html, "54_1"
	 * LEONET_SELECT2.html, "51_1" DONT_CONNECT.html; any other code yields null.
	 */
	private String getUrl(String errorCode){
		LogUtil.v(TAG, "@@@getUrl:errorCode="+errorCode);
		String url = getString(R.string.nepital_assets_dir);
    	
    	if(errorCode.equals("49_1")){
        	url = url + "LEONET_SELECT1.html";
    	}else if(errorCode.equals("54_1")){
        	url = url + "LEONET_SELECT2.html";
    	}else if(errorCode.equals("51_1")){
            url = url + "DONT_CONNECT.html";
    	}else{
            url = null;
    	}
    	
    	return url;
	 }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request 2 is the failure-result screen; RESULT_OK from it closes this screen as well.
		if (requestCode == 2 && resultCode==RESULT_OK) {
			finish();
		} else {
			// Unless the back flag shared with ActivityDisplayError is set, any other result
			// restarts and finishes; when it is set, the flag is consumed and this screen stays.
			if (ActivityDisplayError.isBackPressed == false) {
				broadcastRestart();
				finish();
				return;
			}
			ActivityDisplayError.  isBackPressed = false;
		}
	}
	
	public void onClickError(View v)
	{
		final String codeA = "54";
		final String codeB = "55";
		String errorCode = null;
		final int id = v.getId();
		
		final int yes = R.id.nepital_yes;
		final int no = R.id.nepital_no;
		
		// Answer table: yes turns "49_1" into "54", "54_1" into "54_2" and "51_1" into "51"; no
		// turns them into "55", "55_2" and "13"; each branch logs its own history code.
		if(id == yes){
			if("49_1".equals(mErrorCode)){
				errorCode = codeA;
				saveHistory("WK");
			}
			else if("54_1".equals(mErrorCode)){
				errorCode = "54_2";
				saveHistory("YD");
			}
			else if("51_1".equals(mErrorCode)){
				errorCode = "51";
				saveHistory("YJ");
			}
			else{
				// Codes outside the three select cases make the tap do nothing.
				return;
			}
		}else if(id == no){
			if("49_1".equals(mErrorCode)){
				errorCode = codeB;
				saveHistory("WL");
			}
			else if("54_1".equals(mErrorCode)){
				errorCode = "55_2";
				saveHistory("YE");
			}
			else if("51_1".equals(mErrorCode)){
				errorCode = "13";
				saveHistory("YI");
			}
			else{
				return;
			}
		}
		// The resolved code is stored before the next screen starts, so that screen finds it in
		// "DisplayErrorCode".
		writeLastError(errorCode);
		
		//シングレットActivityにIntentする。
		Intent intent = new Intent(this, ActivityProcessResultFailure.class);
		intent.putExtra("errorCode",errorCode);
		intent.putExtra(ERROR_SELECT, true);
		startActivityForResult(intent, 2);
		
		// Set after startActivityForResult so that the following onPause keeps this screen alive
		// for the result.
		isCallNextActivity = true;
		return;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.nepital_activity_display_error_select);
		
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.nepital_header_cube);

		mSharedPreferences = Stored.get(getApplicationContext());
		mErrorCode = mSharedPreferences.getString("DisplayErrorCode", "");
        // web viewer
        mWebView = (WebView) findViewById(R.id.webViewActivityDisplayError);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebViewClient(new WebViewClient());
        
        // asserts下のファイルをロードします。
        mWebView.loadUrl(getUrl(mErrorCode));
	}
	
    @Override
    protected void onResume() {

    	super.onResume();
    	isCallNextActivity = false;
    }

	@Override
	public void onPause() {
		super.onPause();
		// The continue flag is cleared on every pause, even when the screen is not finished.
		Stored.setContinue(this, false);
		if(isCallNextActivity == false){
			broadcastRestart();
			finish();
		}
	}
	
	 /**
	  * Increments a per-code counter and stores the code with two timestamps in one commit; for
	  * code "54" the key "DisplayErrorCount54" goes from 0 to 1 on first use.
	  */
	 void writeLastError(String errorCode){
		SharedPreferences sharedPreferences = Stored.get(this);
		final String LastErrorCount = "DisplayErrorCount"+errorCode;
		int errorCount = sharedPreferences.getInt(LastErrorCount, 0)+1;
	
		//エラーコードと日時をPreferenceに書き込む。
		sharedPreferences.edit()
		.putString("DisplayErrorCode", errorCode)
		.putLong("DisplayErrorDate", System.currentTimeMillis())
		.putLong("PrevErrorDate", System.currentTimeMillis())
		.putInt(LastErrorCount, errorCount)
		.commit();
	}
}
