/*
 * Shows the end-of-setup screen and decides where the user goes next. The "AppFinish" and "CUBE"
 * extras from the starting intent pick one of two layouts. In the CUBE layout, one button passes
 * the received Wi-Fi extras to an external launcher activity. Its other button returns to the main
 * settings and then opens a browser page. Every other exit (button, Back, or pause) ends this
 * activity. When "AppFinish" is false, most exits first start WifiConnectService and bring
 * WifiConnectPref to the front in CONFIG mode.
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

import jp.co.galsalia.WifiConnect.Customize;
import jp.co.galsalia.WifiConnect.WifiConnectPref;
import jp.co.galsalia.WifiConnect.WifiConnectService;

public class CompleteActivity extends Activity {
	/**
	 * Read from the "AppFinish" extra. While true, the exits skip restarting the service and
	 * reopening WifiConnectPref. The CUBE "no" button also sets it to true.
	 */
	boolean isAppFinish;

	final void startService() {
		Intent serviceIntent = new Intent(this, WifiConnectService.class);
		// The data URI joins the class name with the current time in milliseconds, so each call's
		// intent carries a different data value.
		serviceIntent.setData(Uri.parse("content://" + getClass().getName() + System.currentTimeMillis()));
		serviceIntent.setAction(Customize.getMainappstartaction());
		startService(serviceIntent);
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// The check runs only on ACTION_UP, so one Back press launches the settings screen once,
		// not on both key down and key up.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP){
			if(!isAppFinish) {
				startService();

				Intent intent = new Intent(CompleteActivity.this,jp.co.galsalia.WifiConnect.WifiConnectPref.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction("jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG");
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -2000);

				startActivity(intent);
			}
		}

		// The event is still passed to the default handling, so Back keeps its normal effect on
		// this activity.
		return super.dispatchKeyEvent(event); 
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isAppFinish = false;
        Boolean is_cube_app = false;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	// Both flags default to false when the extra is missing or the intent has no extras at
        	// all.
        	isAppFinish = extras.getBoolean("AppFinish", false);
        	is_cube_app = extras.getBoolean("CUBE", false);
        }

        if(is_cube_app) {
            setContentView(R.layout.complete_cube);

            // 未接続の場合はランチャで接続確認
            Button no_btn = (Button)findViewById(R.id.complete_cube_nobtn);

            no_btn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                	// エラー通知を解除
					Intent serviceIntent = new Intent(CompleteActivity.this, WifiConnectService.class);
					serviceIntent.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_CANCEL_ERROR_NOTYFY");
					serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
					// The -1 widget id goes with the cancel-error action. This clears the error
					// notification before handing off to the launcher.
					startService(serviceIntent);

					byte[] rawssid1 = null;
					byte[] rawkey1 = null;
					String security1 = null;
					String freq1 = null;
					byte[] rawssid2 = null;
					byte[] rawkey2 = null;
					String security2 = null;
					String freq2 = null;

                	// タップ後ランチャに遷移
                	Intent intent = new Intent();
					intent.setClassName(Customize.getNepitalPackageName(), "com.lanretix.android.nepital.ActivityStart");
					intent.putExtra("FROM_TOOL", "auwifitool03");
					intent.putExtra("mode", "CheckConnection");
					Bundle extras = getIntent().getExtras();
					if (extras != null) {
						rawssid1 = extras.getByteArray("SSID1");
						rawkey1 = extras.getByteArray("PASS1");
						security1 = extras.getString("Security1");
						freq1 = extras.getString("Frequency1");
						rawssid2 = extras.getByteArray("SSID2");
						rawkey2 = extras.getByteArray("PASS2");
						security2 = extras.getString("Security2");
						freq2 = extras.getString("Frequency2");
					}

					// Each Wi-Fi value is forwarded only if it was present. A missing SSID, key,
					// security or frequency is left out of the launcher intent rather than sent as
					// null.
					if(rawssid1 != null) {
						intent.putExtra("SSID1", rawssid1);
					}
					if(rawkey1 != null) {
						intent.putExtra("PASS1", rawkey1);
					}
					if(security1 != null) {
						intent.putExtra("Security1", security1);
					}
					if(freq1 != null) {
						intent.putExtra("Frequency1", freq1);
					}
					if(rawssid2 != null) {
						intent.putExtra("SSID2", rawssid2);
					}
					if(rawkey2 != null) {
						intent.putExtra("PASS2", rawkey2);
					}
					if(security2 != null) {
						intent.putExtra("Security2", security2);
					}
					if(freq2 != null) {
						intent.putExtra("Frequency2", freq2);
					}

                   	startActivity(intent);

                    // Setting the flag before finishing keeps any later exit path from also
                    // starting the service and settings screen.
                    isAppFinish = true;
                    finish();
                }
            });

            // 接続の場合はキャンペーンページ
            Button yes_btn = (Button)findViewById(R.id.complete_btn);
            yes_btn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
					if(!isAppFinish) {
						startService();

						Intent intent = new Intent(CompleteActivity.this,jp.co.galsalia.WifiConnect.WifiConnectPref.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setAction("jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG");
						intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -2000);

						startActivity(intent);
					}

                	// タップ後キャンペーンページに遷移
                    Uri uri = Uri.parse("http://campaign.example/carnival/?medid=wfpr&srcid=wifi&serial=0012");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);

                    finish();
                }
            });

        } else {
	        setContentView(R.layout.complete);

	        Button btn = (Button)findViewById(R.id.complete_btn);

	        btn.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
					if(!isAppFinish) {
						startService();

						Intent intent = new Intent(CompleteActivity.this,jp.co.galsalia.WifiConnect.WifiConnectPref.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setAction("jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG");
						intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -2000);

						startActivity(intent);
					}

	                finish();
	            }
	        });
        }
    }

    protected void onPause() {
    	super.onPause();

    	// Finishing on every pause keeps this screen out of the back stack once the user leaves
    	// it.
    	finish();
    }


}
