/*
 * Shows the help page for a network error code and the buttons that fit it, then routes the user
 * on. onCreate reads the code from the intent, builds one or two asset page paths with getUrl and
 * loads them with setWebView. It picks a button pattern with setButtonType, or none when opened
 * from the menu, for setButton to reveal. Each click handler logs history and starts the next
 * screen. Close-and-send instead starts a loader that posts the log behind a progress dialog, and
 * onLoadFinished exits the app. onPause always finishes the screen and broadcasts a restart unless
 * isCallNextActivity was set.
 */
package com.lanretix.android.massnepital;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanretix.android.massnepital.network.connection.util.InternetUtil;
import com.lanretix.android.massnepital.network.connection.util.PostParameter;
import com.lanretix.android.massnepital.network.connection.util.WifiUtil;
import com.lanretix.android.massnepital.network.data.Stored;
import com.lanretix.android.massnepital.network.task.SendResultTask;
import com.lanretix.android.nepital.ActivityMenu;
import com.lanretix.android.nepital.R;

/**
 * Error notice screen. Shows the HTML page for the error code and the
 * buttons that fit it.
 */
public class ActivityDisplayError extends BaseActivity
implements LoaderManager.LoaderCallbacks<Boolean> {

	/**
	 * Button patterns shown below the error page.
	 */
	enum ButtonType {
		TYPE_RECHECK_ONLY,
		TYPE_CLOSE,
		/**
		 * Has no case in setButton, so it falls to the default there and shows the recheck button.
		 */
		TYPE_TICKET_AND_CLOSE,
		TYPE_AU_WIFI_START,
		TYPE_ERROR12,
	    TYPE_CLOSE_AND_RECHECK,
	    /**
	     * No buttons
	     */
	    TYPE_NONE;   
	}

	/**
	 * Set in onCreate and read again in onPause; it stays null until onCreate sets it.
	 */
	private ButtonType mButtonType;

    private static final int PROGRESS_DIALOG = 1;
	/**
	 * Set before leaving for another screen of this flow (recheck, ticket, or back on codes 31 to
	 * 34) so onPause skips broadcastRestart.
	 */
	private boolean isCallNextActivity = false;
	
	/**
	 * True once the log upload has finished or back was pressed; onPause then does not clear the
	 * close preferences itself.
	 */
	private boolean isLoadFinished = false;
	
	/**
	 * Code from the "DisplayErrorCode" extra; onKeyDown compares it, so it must be set.
	 */
	String errorCode;
	
	/**
	 * Builds the page URLs for the error code and maker.
	 * 
	 * @param errorCode error code
	 * @param maker selected maker
	 * @return one URL, or two for error 34
	 */
	private String[] getUrl(String errorCode, String maker) {
	    String[] url;
	    // Example: code "34" gives two paths ending in "/Error34_a.html" and "/Error34_b.html".
	    if ("34".equals(errorCode)) {
	        url = new String[2];
	        
	        final String assetsDir = getString(R.string.mass_nepital_assets_dir);
	        String fmt = "/Error%s_a.html";
	        String fileA = String.format(fmt, errorCode);
	        
	        fmt = "/Error%s_b.html";
	        String fileB = String.format(fmt, errorCode);
	        
            // Only this one maker name gets its own directory; every other value, including the
            // default "other", uses the fallback directory.
            if ("nec".equals(maker)) {
                url[0] = (assetsDir + maker + fileA);
                url[1] = (assetsDir + maker + fileB);
            } else {
                url[0] = (assetsDir + "buffalo" + fileA);
                url[1] = (assetsDir + "buffalo" + fileB);
            }	        
	    } else {
	        url = new String[1];
	        
	        // The code "error" uses a fixed page from resources instead of a numbered file.
	        if ("error".equals(errorCode)) {
	            url[0] = getString(R.string.mass_nepital_assets_dir_error_html);
	        } else {
	            final String assetsDir = getString(R.string.mass_nepital_assets_dir);
	            String fmt;
	            String file;
	            fmt = "/Error%s.html";
	            // Example: code "12" gives a path ending in "/Error12.html".
	            file = String.format(fmt, errorCode);
	            
	            if ("nec".equals(maker)) {
	                url[0] = (assetsDir + maker + file);
	            } else {
	                url[0] = (assetsDir + "buffalo" + file);
	            }
	        }
	    }

		return url;
	}
	
	/**
	 * 
	 * @param root button layout
	 * @param type button pattern
	 */
	private void setButton(View root, ButtonType type) {
		// showButton only makes views visible; TYPE_NONE hides the whole button area instead.
		switch (type) {
		case TYPE_CLOSE_AND_RECHECK:
			showButton(R.id.mass_button_close_and_send);
			showButton(R.id.mass_button_recheck2);
			break;
		case TYPE_CLOSE:
			showButton(R.id.mass_button_close_and_send);
			break;
		case TYPE_RECHECK_ONLY:
			showButton(R.id.mass_button_recheck);
			break;
		case TYPE_AU_WIFI_START:
			showButton(R.id.mass_button_au_wifi);
			break;
		case TYPE_ERROR12:
			showButton(R.id.mass_button_same_maker);
			showButton(R.id.mass_button_differ_maker);
			break;
		case TYPE_NONE:
			root.setVisibility(View.GONE);
			break;
		// Any other pattern, such as TYPE_TICKET_AND_CLOSE, gets the recheck button.
		default:
			showButton(R.id.mass_button_recheck);
			break;
		}
	}
	
	  /**
     * Chooses the button pattern from the error code.
     * @param errorCode error code
     */
    private void setButtonType(String errorCode) {
    	// Codes 11, 13, 12 and 34 get their own patterns; any other code, including null, falls
    	// through to recheck only.
    	if ("11".equals(errorCode)) {
    		mButtonType = ButtonType.TYPE_CLOSE;
    	} else if ("13".equals(errorCode)) {
    		mButtonType = ButtonType.TYPE_AU_WIFI_START;
    	} else if ("12".equals(errorCode)) {
    		mButtonType = ButtonType.TYPE_ERROR12;
    	} else if ("34".equals(errorCode)) {
    		mButtonType = ButtonType.TYPE_CLOSE_AND_RECHECK;
    	} else {
    		mButtonType = ButtonType.TYPE_RECHECK_ONLY;
    	}
    }
    
    /**
     * Returns to the menu and exits the application.
     */
    private void closeAndCleanUpApp() {
        Intent intent = new Intent(this, ActivityMenu.class);
        // CLEAR_TOP returns to an existing ActivityMenu and removes the screens above it; finish
        // ends this one in any case.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_EXIT_APPLICATION", true);
        startActivity(intent);
        
        finish();
    }
    
	/**
	 * Loads the given URLs into one or two web views.
	 * 
	 * @param url URLs to load
	 */
	private void setWebView(String... url) {
	    // Null, or any length other than one or two, loads nothing.
	    if (url != null) {
	        if (url.length == 1) {
	            WebView webView1 = (WebView)this.findViewById(R.id.mass_webViewActivityDisplayError1);
	                    
	            webView1.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	            webView1.setWebViewClient(new WebViewClient());
	            webView1.loadUrl(url[0]);
	        } else if (url.length == 2) {
	            WebView webView1 = (WebView)this.findViewById(R.id.mass_webViewActivityDisplayError1);
	            WebView webView2 = (WebView)this.findViewById(R.id.mass_webViewActivityDisplayError2);
	            webView1.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	            webView1.setWebViewClient(new WebViewClient());
	            webView1.loadUrl(url[0]);
	            webView2.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	            webView2.setWebViewClient(new WebViewClient());
	            webView2.loadUrl(url[1]);
	        }
	    }
	}

	private void showButton(int id) {
		// The id must exist in the current layout, or setVisibility is called on null.
		View button = this.findViewById(id);
		button.setVisibility(View.VISIBLE);
	}
	
    /**
     * Starts the au Wi-Fi connection tool.
     * @param view clicked view
     */
    public void onClickAuWifi(View view) {
        saveHistory("Zf");

        try {
            Intent intent = new Intent();
            // Package and class come from string resources, with a mode extra; if no such activity
            // exists the toast is shown and this screen stays open.
            intent.setClassName(getString(R.string.mass_nepital_wifi_connect_package), getString(R.string.mass_nepital_wifi_connect_eyecuration));
            intent.putExtra(("mode"), getString(R.string.mass_nepital_wifi_connect_eyecuration_maker));

            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            displayToast(getString(R.string.mass_nepital_wifi_tool_notfound));
        }
    }
	
    /**
     * Sends the result log, then closes the application.
     * @param view clicked view
     */
    public void onClickCloseAndSend(View view) {
        saveHistory("Zc");
        
        // Loader id 0 is reused if it already exists, so repeated taps do not start a second
        // upload; onCreateLoader shows the dialog and onLoadFinished closes the app.
        getSupportLoaderManager().initLoader(0, null, this);
    }
    
    /**
     * Opens the maker selection screen.
     * @param view clicked view
     */
    public void onClickDifferMaker(View view) {
        Intent intent = new Intent(this, ActivitySelectMaker.class);
        startActivity(intent);
        
        finish();
    }
    
    /**
     * Runs the check again.
     * @param view clicked view
     */
    public void onClickRecheck(View view) {
        saveHistory("Zb");
        
        // Set before startActivity so the pause the new screen causes skips broadcastRestart.
        isCallNextActivity = true;
        Intent intent = new Intent(this, ActivityProcessIn.class);
        // Marks the new check as a repeat.
        intent.putExtra("isRecheck", true);
        startActivity(intent);
        
        finish();
    }    

    /**
     * Issues a ticket, offline when neither Wi-Fi nor 3G is available.
     */
    public void onClickTicket(View view) {
        saveHistory("Zd");

        isCallNextActivity = true;
        
        // Both checks are read now; only when both are off does the offline ticket screen open.
        final boolean isWifiEnabled = WifiUtil.isEnabled(this);
        final boolean is3gEnabled = InternetUtil.is3gEnabled(this);

        if (!isWifiEnabled && !is3gEnabled) {
            Intent intent = new Intent(this, Activity3gDisabledTicketIssue.class);
            startActivity(intent);

            finish();
        } else {
            Intent intent = new Intent(this, ActivityTicketIssue.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
            
            finish();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.mass_nepital_activity_dipslay_error);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.mass_nepital_header_ap);
        
        final Intent intent = getIntent();
        errorCode = intent.getStringExtra("DisplayErrorCode");
        final SharedPreferences pref = Stored.get(this);
        // The default "other" selects the fallback asset directory in getUrl.
        final String maker = pref.getString("selected_maker", "other");
        final String[] url = getUrl(errorCode, maker);
        setWebView(url);

        // Error 34 shows a list image and a second page
        if ("34".equals(errorCode)) {
            ImageView imageLst = (ImageView) findViewById(R.id.mass_ilst);
            imageLst.setImageResource(R.drawable.mass_nepital_list);
            final LinearLayout llButton = (LinearLayout) findViewById(R.id.mass_box_bottom_area);
            // setPadding takes pixels: 10 on the left, top and bottom, 100 on the right.
            llButton.setPadding(10, 10, 100, 10);
            
            final View webView2 = findViewById(R.id.mass_webViewActivityDisplayError2);
            webView2.setVisibility(View.VISIBLE);
        }
        
        // Opened from the menu, the page is shown for reading only, with the button area hidden.
        final boolean isCalledFromActivityMenu = getIntent().getBooleanExtra("fromActivityMenu", false);
        View root = findViewById(R.id.mass_buttonLayout);
        if (isCalledFromActivityMenu) {
        	mButtonType = ButtonType.TYPE_NONE;
        } else {
            setButtonType(errorCode);
        }
		setButton(root, mButtonType);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        
        switch (id) {
        case PROGRESS_DIALOG:
        	ProgressDialog progressDialog = new ProgressDialog(this);
        	dialog = progressDialog;
        	progressDialog.setTitle(R.string.mass_nepital_close_title);
        	progressDialog.setMessage(getString(R.string.mass_nepital_close_message));
        	// Not cancelable, so the user cannot dismiss it while the log is sent; onLoadFinished
        	// dismisses it.
        	progressDialog.setCancelable(false);
        	break;
        default:
            break;
        }
        
        return dialog;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Codes 31 to 34 are the ones ActivityDisplayErrorEnd opens; pressing back here
            // returns to it, so no restart is broadcast.
            if(errorCode.equals("31") 
                    || errorCode.equals("32")
                    || errorCode.equals("33")
                    || errorCode.equals("34")
                    ) {
                isCallNextActivity = true;
            }
            
            // Result 4 tells ActivityDisplayErrorEnd to stay open rather than finish.
            setResult(4);

            isLoadFinished = true;
            
            ret = super.onKeyDown(keyCode, event);
        }
        
        // Other keys return false without reaching super, so they are left unhandled here.
        return ret;
    }

	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
		// The upload result picks one of two history codes before the close preferences are
		// cleared and the app exits.
		if (result) {
			saveHistory("wB");
		} else {
			saveHistory("wb");
		}
		Stored.clearClosePreferences(getApplicationContext());
		// Set before closeAndCleanUpApp so the pause it causes does not clear the close
		// preferences a second time.
		isLoadFinished = true;

		dismissDialog(PROGRESS_DIALOG);
		
		closeAndCleanUpApp();
	}

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        Stored.clearClosePreferences(getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause ends this screen; the restart broadcast and the close-preference cleanup
        // happen only when no next screen was chosen.
        if (!isCallNextActivity) {
        	if (mButtonType != null) {
        		if (mButtonType == ButtonType.TYPE_CLOSE) {
                
        			// With TYPE_CLOSE, leaving before the upload finished clears the close
        			// preferences that onLoadFinished would otherwise clear.
        			if (!isLoadFinished) {
        				Stored.clearClosePreferences(getApplicationContext());
        			}
        		}
        	}
        	
        	broadcastRestart();
        }
        
        finish();
    }

	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle args) {
		showDialog(PROGRESS_DIALOG);
        
        // The start count grows once per loader creation, before the upload begins.
        Stored.countStartPlus(getApplicationContext());

        // Posts the built parameters to the "apapi/logging" path; the result arrives in
        // onLoadFinished.
        Loader<Boolean> loader = new SendResultTask(this, null, "apapi/logging", PostParameter.create(this, null));
        
        return loader;
	}

}
