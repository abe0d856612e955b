/*
 * Shows the service rules text. onCreate sets the layout, wires the back button, shows a
 * non-cancelable spinner and starts an HttpGet text request with this activity as the callback.
 * callbackHandler dismisses the spinner and either puts the downloaded text into the agreement
 * view or shows an error dialog. onActivityResult closes the screen when request code 1, the
 * number passed to doDialog, returns. onDestroy ends the request and dismisses the spinner.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class WifiConnectAgreement extends Activity implements HttpGet.CallbackHandler {
	private ProgressDialog progressDlg = null;
	private HttpGet httpGet = null;

    public void callbackHandler(WLANControl.WLANControlParam arg0) {
    	if (progressDlg != null) {
    		progressDlg.dismiss();
    		progressDlg = null;
    	}
    	if (arg0.code != WLANControl.ERROR_CODE.ERROR_NO_ERROR) {
            if (arg0.code == WLANControl.ERROR_CODE.ERROR_HTTP_ERROR) {
            	// HTTP failures append the status after a colon, for example the error's message
            	// followed by ":404"; other errors show the message alone.
            	WifiConnectDialog.doDialog(this, 1, R.string.ERROR_DIALOG_TITLE, R.string.ERROR_DIALOG_MESSAGE, arg0.code.toMsgString() + ":" + arg0.http_code, R.string.OK);
            } else {
            	WifiConnectDialog.doDialog(this, 1, R.string.ERROR_DIALOG_TITLE, R.string.ERROR_DIALOG_MESSAGE, arg0.code.toMsgString(), R.string.OK);
            }
    	} else {
    		TextView tmp = (TextView) findViewById( R.id.agreement_textview );
    		// The view is checked for null before its text is set.
    		if (tmp != null) {
    			tmp.setText (arg0.result_data);
            }
    	}
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == 1) {
    		finish();
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.agreement );

        Button tmp = (Button) findViewById( R.id.button_agreement_back );
        if (tmp != null) {
            tmp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	WifiConnectAgreement.this.finish();
                }
            });
        }
        
		progressDlg = new ProgressDialog( this );
		progressDlg.setProgressStyle( ProgressDialog.STYLE_SPINNER );
		progressDlg.setTitle( "" );
		progressDlg.setMessage( getString( R.string.SPLASH_CONNECTING ) );
		progressDlg.setIndeterminate( true );
		// The spinner cannot be cancelled, so the user waits for callbackHandler, which dismisses
		// it in both outcomes.
		progressDlg.setCancelable( false );

		progressDlg.show();
		httpGet = new HttpGet(this, this);
		httpGet.gettext("https://service.example/connect/rules/");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Finishing the request on destroy stops work tied to this activity as its callback.
        if (httpGet != null) {
        	httpGet.finish();
        	httpGet = null;
        }
    	if (progressDlg != null) {
    		progressDlg.dismiss();
    		progressDlg = null;
    	}
    }
}
