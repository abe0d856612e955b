/*
 * Asks the user to confirm a device deletion. OK starts WifiConnectInit with an ACTION extra of
 * "5" and closes this screen; NG only closes it.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class WifiConnectMyDeviceDelete extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
        setContentView(R.layout.my_device_check);
        setTitle(R.string.t_mydevice);

        Button b_ok = (Button)findViewById(R.id.my_device_check_ok);
        Button b_ng = (Button)findViewById(R.id.my_device_check_ng);
        b_ok.setOnClickListener(this);
        b_ng.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.my_device_check_ok:
				{
					Intent intent = new Intent(this, WifiConnectInit.class);
					// WifiConnectInit receives the action as a string extra, not an int.
					intent.putExtra("ACTION", "5");
					startActivity(intent);
				}
				// fall through: close this screen as well
			case R.id.my_device_check_ng:
				finish();
			// Reached only for other view ids, and does nothing.
			default:
				break;
		}
	}
}
