/*
 * Forwards straight to WifiConnectPermission and closes itself; its button handler opens the
 * first-use manual or help screen.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class WifiConnectManual extends Activity implements View.OnClickListener{
	
	@Override
    protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 

		// No layout is set, so the activity finishes before anything is drawn.
		startActivity(new Intent(this, WifiConnectPermission.class));
		finish();
		return;
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_first:
				startActivity(new Intent(this, WifiConnectFirstManual.class));
				break;
			case R.id.bt_advanced:
				startActivity(new Intent(this, WifiConnectHelp.class));
				break;
			default:
				break;
		}
	}
}
