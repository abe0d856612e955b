/*
 * Shows an error message and advice text taken from the "param" and "param2" extras, with two ways
 * forward. Retrying reopens WifiOnActivity and carries over the AppFinish flag and cube parameter.
 * The other button opens an external launcher activity. Back starts WifiConnectService and opens
 * WifiConnectPref in CONFIG mode when AppFinish is false. Every path, and any pause, finishes this
 * activity.
 */
package jp.co.galsalia.au_home_spot;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import jp.co.galsalia.WifiConnect.Customize;
import jp.co.galsalia.WifiConnect.WifiConnectPref;
import jp.co.galsalia.WifiConnect.WifiConnectService;

public class ErrorActivity extends Activity {
	boolean isAppFinish;
    String CubeCallType;

    private void startService() {
        Intent serviceIntent = new Intent(this, WifiConnectService.class);
        serviceIntent.setData(Uri.parse("content://" + getClass().getName() + System.currentTimeMillis()));
        serviceIntent.setAction(Customize.getMainappstartaction());
        startService(serviceIntent);
    }

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.error_msg);

        // エラー文言を表示
        TextView err = (TextView)findViewById(R.id.err);
        // The texts are shown exactly as received from the starting intent.
        err.setText(getIntent().getStringExtra("param"));

        // アドバイス文言を表示
        TextView adv = (TextView)findViewById(R.id.adv_txt);
        adv.setText(getIntent().getStringExtra("param2"));

        isAppFinish = false;
        CubeCallType = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	isAppFinish = extras.getBoolean("AppFinish", false);
        	// The cube parameter key comes from a string resource, so the same key is used when it
        	// is passed on to WifiOnActivity.
        	CubeCallType = extras.getString(getString(R.string.cube_param));
        }

        // もう一度接続を試みるボタン
        Button yes_btn = (Button)findViewById(R.id.button1);
        yes_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(ErrorActivity.this, WifiOnActivity.class);
            	intent.putExtra("AppFinish", isAppFinish);
            	intent.putExtra(getString(R.string.cube_param), CubeCallType);
            	// HomeTosSkip is always true here, so a retry from this screen always sets that
            	// flag for WifiOnActivity.
            	intent.putExtra("HomeTosSkip", true);
            	startActivity(intent);

                finish();
            }
        });

        // ランチャ起動ボタン
        Button no_btn = (Button)findViewById(R.id.button2);
        no_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // The package comes from Customize, while the activity class name is fixed.
                intent.setClassName(Customize.getNepitalPackageName(), "com.lanretix.android.eyecuration.MainActivity");
                intent.putExtra("mode", "StartFromAUAP");
                intent.putExtra("FROM_TOOL", "auwifitool04");
                startActivity(intent);

                finish();
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(!isAppFinish) {
                startService();

                Intent intent = new Intent(ErrorActivity.this,jp.co.galsalia.WifiConnect.WifiConnectPref.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction("jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG");
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -2000);

                startActivity(intent);
            }

            finish();
            // Back always finishes this screen, and the settings screen opens first only when
            // AppFinish is false.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void onPause() {
    	super.onPause();

    	// Finishing on pause means returning to the app never lands on an old error screen.
    	finish();
    }
}
