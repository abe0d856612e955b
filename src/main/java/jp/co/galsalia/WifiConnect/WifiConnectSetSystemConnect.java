/*
 * Shows the same "set" layout as the home-connect screen, with the screen kept on, but its first
 * button opens the system Wi-Fi settings. The other two buttons close the screen with result 0 or
 * 1, and the back key also closes it with result 0. The overridden finish clears the
 * keep-screen-on flag on every close this class makes.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class WifiConnectSetSystemConnect extends Activity {
	@Override
	public void finish(){
		// The handlers and the back key all end here, so the flag added in onCreate never outlives
		// the activity through them.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        setContentView(R.layout.set);
        setTitle(R.string.system_connect_title);

        TextView Message = (TextView)findViewById(R.id.text1);
        TextView MailTv = (TextView)findViewById(R.id.com_url);
        TextView UrlTv = (TextView)findViewById(R.id.mail_address);
        Message.setVisibility(View.VISIBLE);
        Message.setText("");
        // The com_url view is hidden, and the view with id mail_address (UrlTv) shows the QR
        // string for system connection.
        MailTv.setVisibility(View.GONE);
        // URL表示
        UrlTv.setText(R.string.system_connect_qr);
        Button SystemButton = (Button)findViewById(R.id.home_page);
        Button BackHome = (Button)findViewById(R.id.back_setting);
        Button FinishActivity = (Button)findViewById(R.id.quit_app);
        
        SystemButton.setVisibility(View.VISIBLE);
        SystemButton.setText(this.getString(R.string.system_connect_start_system));
        BackHome.setVisibility(View.VISIBLE);
        SystemButton.setOnClickListener(onSystem);
        // This button shows the system_connect_start_finish label but returns result 0, the same
        // as the back key. The quit button below returns 1.
        BackHome.setText(this.getString(R.string.system_connect_start_finish));
        BackHome.setOnClickListener(onBack);
        FinishActivity.setVisibility(View.VISIBLE);
        FinishActivity.setText(this.getString(R.string.system_connect_start_quit));
        FinishActivity.setOnClickListener(onFinish);
	}
	
    View.OnClickListener   onSystem = new View.OnClickListener() {
        public void onClick(View v) {
            // This uses the platform's Wi-Fi settings action rather than an activity of this
            // package, and this screen stays open beneath it.
            Intent siteIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
            startActivity(siteIntent);
        }
    };
    View.OnClickListener   onBack = new View.OnClickListener() {
        public void onClick(View v) {
            setResult(0);
            finish();
        }
    };
    View.OnClickListener   onFinish = new View.OnClickListener() {
        public void onClick(View v) {
            setResult(1);
            finish();
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
        boolean ret = false;
        // Back closes with result 0 and returns false. All other keys fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(0);
            finish();
        }
        else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

}
