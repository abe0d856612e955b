/*
 * Shows a spinner dialog while an ApParameter downloads the device parameters, and sends the
 * result to an OpenBrowserResultCallback that reads OpenUrlId from this activity. If the download
 * cannot start, a toast is shown and the activity finishes. Cancelling the dialog stops the
 * ApParameter and also finishes the activity.
 */
package jp.co.galsalia.au_home_spot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

public class OpenBrowser extends Activity {

	private ProgressDialog LoadingDialog;
	private ApParameter.LoadParameterResult Result = new OpenBrowserResultCallback(this);

	ApParameter Ap;
	String OpenUrlId;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// The callback reads this value: "PPPoE" selects the PPPoE page, and any other value
			// or none selects the smartphone page.
			OpenUrlId = extras.getString("url_id");
		}
		else{
			OpenUrlId = null;
		}
		
		// cancelling the dialog stops loading and closes the activity
		LoadingDialog = new ProgressDialog(this){
			@Override
			public void cancel(){
				Ap.finish();
				finish();
				super.cancel();
			}
		};
		LoadingDialog.setTitle("接続中");
		LoadingDialog.setMessage("Now Loading...");
		LoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		LoadingDialog.setCanceledOnTouchOutside(false);
		LoadingDialog.show();

		Ap = new ApParameter(this);
		if(!Ap.downloadParameter(Result)){
			Toast.makeText(this, "本体の設定を見つけることが出来ませんでした。", Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
