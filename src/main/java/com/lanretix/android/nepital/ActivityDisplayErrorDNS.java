/*
 * Shows a DNS error page in a WebView and fills two edit fields with addresses fetched in the
 * background from the stored device address. Submit validates both fields as dotted quads and
 * hands them to SetDnsAddressTask. Close broadcasts a restart and starts loader 0, whose
 * SendResultTask posts to "api/logging" under a progress dialog; ActivityMenu is then started with
 * the exit extra. onPause always finishes the screen, and it broadcasts a restart unless a valid
 * submit set isCallNextActivity.
 */
package com.lanretix.android.nepital;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;

import com.lanretix.android.nepital.network.connection.CubeUtilTcpipwan;
import com.lanretix.android.nepital.network.connection.PostParameter;
import com.lanretix.android.nepital.network.data.Stored;
import com.lanretix.android.nepital.network.task.SendResultTask;
import com.lanretix.android.nepital.network.task.SetDnsAddressTask;

/**
 * Error page for DNS problems. It reads the current DNS addresses from the device at the stored
 * address and lets the user submit a new primary and secondary.
 */
public class ActivityDisplayErrorDNS extends BaseActivity implements LoaderManager.LoaderCallbacks<Boolean> {
    private static final int PROGRESS_DIALOG = 1;

    EditText mEditPrimary;

    EditText mEditSecondary;

    /**
     * Stays false until a valid submit; only onPause reads it.
     */
    private boolean isCallNextActivity;

    int mCubeIpAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        // The window feature is requested before setContentView, as Android requires, and the
        // header icon is set after it.
        setContentView(R.layout.nepital_activity_display_error_dns);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.nepital_header_cube);
        mEditPrimary = (EditText) findViewById(R.id.primary_edit);
        mEditSecondary = (EditText) findViewById(R.id.secondary_edit);
        // ボタンの表示更新を行う
        Intent intent = getIntent();
        final String errorCode = intent.getStringExtra("errorCode");
        if (intent.getBooleanExtra("fromActivityMenu", false)) {
            findViewById(R.id.button_layout).setVisibility(View.GONE);
        }
        // Reads 0 when "CubeWebIpAddress" was never stored. The value is passed to both the fetch
        // and the set task.
        mCubeIpAddress = Stored.get(this).getInt("CubeWebIpAddress", 0);
        // The fetch is asynchronous, so the fields keep their layout text until onPostExecute
        // fills them.
        new FetchDnsAddressTask(this).execute();
        final WebView wv = (WebView) this.findViewById(R.id.webViewActivityDisplayError);

        // The page name is built from the code with no fallback: "20" gives Error20.html, and a
        // missing extra is concatenated as the text null.
        wv.loadUrl(getString(R.string.nepital_assets_dir) + "Error" + errorCode + ".html");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                	// The event still reaches super afterwards, and the onPause that follows
                	// leaving the screen broadcasts a restart again unless isCallNextActivity is
                	// set.
                	saveHistory("Za");
                    broadcastRestart();
                    break;
                default:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void onClickClose(View target) {
		saveHistory("Zc");

        broadcastRestart();

        // The restart broadcast goes out before the send starts; onLoadFinished then hands over to
        // the menu.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * Submit ボタン押下時の処理
     * @param target
     */
    public void onClickSubmit(View target) {
		String primary; 
		String secondary; 
		boolean isFormValidated 	= false;
		boolean isIpAddressValidated = false;
		primary = mEditPrimary.getText().toString();
        secondary = mEditSecondary.getText().toString(); 

		isFormValidated = (primary.length() > 6 && secondary.length() > 6)?true:false;
		isIpAddressValidated = (isValidIpAddress(primary) && isValidIpAddress(secondary))?true:false;
		
		if(isFormValidated&&isIpAddressValidated) {
			saveHistory("Zb");

			displayToast(getString(R.string.nepital_toast_dns_setting));
	        // Makes onPause skip the restart broadcast while the DNS set task runs.
	        isCallNextActivity = true;
	        String[] dnsAddress = { primary, secondary };
	        // The task gets the stored device address and the array in the order primary,
	        // secondary.
	        new SetDnsAddressTask(this, mCubeIpAddress).execute(dnsAddress);
		}
		else {
	        displayToast(getString(R.string.nepital_dns_message));
	    }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
            case PROGRESS_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setTitle(R.string.nepital_close_title);
                progressDialog.setMessage(getString(R.string.nepital_close_message));
                // Not cancelable, so the dialog stays until onLoadFinished dismisses it.
                progressDialog.setCancelable(false);
                break;
        }

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The screen finishes in either case, so it is never resumed.
        if (!isCallNextActivity) {
            broadcastRestart();
        }
        finish();
    }

    /**
     * IPアドレスの形式チェック
     * @param ipaddress
     * @return
     */
    private boolean isValidIpAddress(String ipaddress) {
        int parsedInt=0;
        int count = 0;
        int start = 0;
        
        int offset = ipaddress.indexOf('.');
        while(start < ipaddress.length()) {
            if(offset == -1) offset = ipaddress.length();

            try {
                parsedInt = Integer.parseInt(ipaddress.substring(start,offset));
                if(parsedInt > 255 || parsedInt < 0 ) return false;
            } catch (NumberFormatException e) {
                return false;
            }
            
            count++;
            start = offset+1;
            offset = ipaddress.indexOf('.',start);
        }
        // A trailing dot fails here: "1.2.3.4." ends the loop with start 8 rather than 9, although
        // count is 4. "1.2.3" fails on count 3.
        if(count != 4 || start != ipaddress.length() + 1) return false;
        
        return true;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // The dialog opens and the start count rises before the task is built.
        showDialog(PROGRESS_DIALOG);
        Stored.countStartPlus(getApplicationContext());
        return new SendResultTask(this, "api/logging", PostParameter.create(this));
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        if(data){
            saveHistory("wB");
        }else{
            saveHistory("wb");
        }
        // The close preferences are cleared on success and failure alike, after "wB" or "wb" is
        // logged.
        Stored.clearClosePreferences(getApplicationContext());
        dismissDialog(PROGRESS_DIALOG);
        // CLEAR_TOP brings an existing ActivityMenu up and removes the screens above it; the exit
        // extra travels with it.
        Intent intentMenu = new Intent(this, ActivityMenu.class);
        intentMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentMenu.putExtra("EXTRA_EXIT_APPLICATION", true);
        startActivity(intentMenu);
        finish();
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        // Clears the same preferences as onLoadFinished when the loader is reset.
        Stored.clearClosePreferences(getApplicationContext());
    }
    
    /**
     * CubeからDNSアドレスを取得するためのタスク
     * mCubeIpAddressパラメータをセットする必要あり
     */
    static class FetchDnsAddressTask extends AsyncTask<Void, Void, String[]> {
        /**
         * Holds the activity so the task can read mCubeIpAddress in the background and reach its
         * views afterwards.
         */
        private final ActivityDisplayErrorDNS activity;

        FetchDnsAddressTask(ActivityDisplayErrorDNS theActivity) {
            activity = theActivity;
        }

        @Override
        protected String[] doInBackground(Void... params) {
            // Runs off the main thread; the result array is read as [primary, secondary].
            return CubeUtilTcpipwan.getDnsAddress(activity, activity.mCubeIpAddress);
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // The edit fields are filled here, after the fetch returns.
            activity.mEditPrimary = (EditText)activity.findViewById(R.id.primary_edit);
            activity.mEditSecondary = (EditText)activity.findViewById(R.id.secondary_edit);
            // Text typed into either field before the fetch returns is replaced here.
            activity.mEditPrimary.setText(result[0]);
            activity.mEditSecondary.setText(result[1]);

        }

    }

}
