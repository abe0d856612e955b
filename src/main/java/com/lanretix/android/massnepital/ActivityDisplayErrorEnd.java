/*
 * Walks the user through three yes/no checks, for codes 31, 32 and 33, in one web view. Yes moves
 * from 31 to 32 to 33, and the back key moves the other way. Yes on 33, or no on any step, stores
 * the code with writeLastError and opens ActivityDisplayError for a result; no on 33 reports 34.
 * That screen's back key returns result 4, which keeps this one open, and any other result
 * finishes it. isCallNextActivity is set when the error screen opens and cleared in onResume, and
 * it keeps onPause from broadcasting a restart.
 */
package com.lanretix.android.massnepital;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanretix.android.massnepital.network.data.Stored;
import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.R;

/**
 * Step-by-step error check screen for errors 31, 32 and 33.
 */
public class ActivityDisplayErrorEnd extends BaseActivity
{
    private static final String TAG = ActivityDisplayErrorEnd.class.getSimpleName();

	private boolean isCallNextActivity = false;
	
	private WebView mWebView;
	/**
	 * Current step, "31", "32" or "33"; onCreate sets it to "31".
	 */
	private String mErrorCode = null;
	private String mMaker = null;
	
	/**
	 * Every step uses the "_a" page. Example: "32" gives a path ending in "/Error32_a.html", under
	 * the maker's own directory only for the one name checked, else under the fallback directory.
	 */
	private String getUrl(String errorCode, String maker) {
		final String assetsDir = getString(R.string.mass_nepital_assets_dir);
		final String fmt = "/Error%s_a.html";
		final String file = String.format(fmt, errorCode);
		
		String path;
        if ("nec".equals(maker)) {
        	path = (assetsDir + maker + file);
        } else {
        	path = (assetsDir + "buffalo" + file);
        }
        return(path);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        switch (event.getKeyCode()) {
	            case KeyEvent.KEYCODE_BACK:
	    			saveHistory("Za");
	    			// Only on the first step does back also broadcast a restart; this runs before
	    			// onKeyDown, which the super call reaches.
	    			if (mErrorCode.equals("31")) {
	    				broadcastRestart();
	    			}

	                break;

	            default:
	                break;
	        }
	    }
	  return super.dispatchKeyEvent(event);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ActivityDisplayError sets 4 on its back key; any other code, such as the default when it
        // finishes on its own, ends this screen too.
        if (resultCode != 4) {
            isCallNextActivity = false;
            finish();
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Handles the yes and no buttons: steps through 31, 32 and 33,
     * or opens the error screen.
     */
    public void onClickError(View view) {
        int id = view.getId();
        if (id == R.id.mass_nepital_yes) {
            if ("31".equals(mErrorCode)) {
                LogUtil.v(TAG, "ERROR_CANT_GET_WAN_IPADDRESS -YES");
                saveHistory("WB");
                
                // Advancing replaces the page in the same web view; no new screen starts.
                mErrorCode = "32";
                mWebView.loadUrl(getUrl(mErrorCode, mMaker));
            } else if ("32".equals(mErrorCode)) {
                LogUtil.v(TAG, "ERROR_AP_LAMP -YES");
                saveHistory("WD");
                
                mErrorCode = "33";
                mWebView.loadUrl(getUrl(mErrorCode, mMaker));
            } else if ("33".equals(mErrorCode)) {
                LogUtil.v(TAG, "ERROR_AP_PPPOE -YES");
                saveHistory("WE");
                
                writeLastError(mErrorCode);
                Intent intent = new Intent(this, ActivityDisplayError.class);
                intent.putExtra("DisplayErrorCode", mErrorCode);
                startActivityForResult(intent, 1);
                
                // Set after the start call, but the pause it triggers comes later on the main
                // thread, so onPause still sees true.
                isCallNextActivity = true;
            }
        } else if (id == R.id.mass_nepital_no) {
            if ("33".equals(mErrorCode)) {
                LogUtil.v(TAG, "ERROR_AP_PPPOE -NO");
                saveHistory("We");
                
                // No on the last step is recorded and shown as code 34, which gets two pages and
                // the close-and-recheck buttons.
                writeLastError("34");
                
                Intent intent = new Intent(this, ActivityDisplayError.class);
                intent.putExtra("DisplayErrorCode", "34");
                startActivityForResult(intent, 1);
                
                isCallNextActivity = true;
            } else {
                if ("31".equals(mErrorCode)) {
                    LogUtil.v(TAG, "ERROR_CANT_GET_WAN_IPADDRESS -NO");
                    saveHistory("Wb");
                } else if ("32".equals(mErrorCode)) {
                    LogUtil.v(TAG, "ERROR_AP_LAMP -NO");
                    saveHistory("Wd");
                }
            
                writeLastError(mErrorCode);
                Intent intent = new Intent(this, ActivityDisplayError.class);
                intent.putExtra("DisplayErrorCode", mErrorCode);
                startActivityForResult(intent, 1);
                
                isCallNextActivity = true;
            }
        }
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.mass_nepital_activity_display_error_end);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.mass_nepital_header_ap);
        
		mErrorCode = "31";
		mMaker = Stored.get(this).getString("selected_maker", "other");
        mWebView = (WebView)this.findViewById(R.id.mass_webViewActivityDisplayError);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getUrl(mErrorCode, mMaker));
    }

    @Override
    /**
     * Back key steps back from 33 to 32 and from 32 to 31.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts true, so back on an unexpected code is consumed without action.
        boolean ret = true;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            
			if ("33".equals(mErrorCode)) {
                LogUtil.v(TAG, "ERROR_AP_PPPOE -BACK");
				mErrorCode = "32";
		        mWebView.loadUrl(getUrl(mErrorCode, mMaker));
				ret = true;
			} else if ("32".equals(mErrorCode)) {
                LogUtil.v(TAG, "ERROR_AP_LAMP -BACK");
				mErrorCode = "31";
		        mWebView.loadUrl(getUrl(mErrorCode, mMaker));
				ret = true;
			} else if ("31".equals(mErrorCode)) {
				// Only the first step hands back to the default back handling.
				ret = super.onKeyDown(keyCode, event);
			}
        } else {
        	ret = super.onKeyDown(keyCode, event);
        }
        
        return ret;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Every pause clears the continue flag, even when the error screen is opened.
        Stored.setContinue(this, false);
        if (!isCallNextActivity) {
        	broadcastRestart();
        	
            finish();
        }
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// Cleared on return so a later pause, such as leaving the app, broadcasts a restart and
    	// finishes.
    	isCallNextActivity = false;
    }
    
    /**
     * Stores the last error code and dates, and counts the error.
     * @param code error code
     */
    void writeLastError(String code) {
        final SharedPreferences pref = Stored.get(this);
        
        // Example: code "34" counted twice before gives the key "DisplayErrorCount34" and a new
        // count of 3.
        final String PREFIX = "DisplayErrorCount";
        final String prefix = PREFIX + code;
        
        int count = pref.getInt(prefix, 0);
        count += 1;
        
        // Both dates take the current time; commit writes synchronously on this thread.
        pref.edit()
            .putString("DisplayErrorCode", code)
            .putLong("DisplayErrorDate", System.currentTimeMillis())
            .putLong("PrevErrorDate", System.currentTimeMillis())
            .putInt(prefix, count)
            .commit(); 
    }
}
