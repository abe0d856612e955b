/*
 * Runs the logout side of the international Wi-Fi flow behind a non-cancelable spinner. It binds
 * to WifiConnectService and registers for the service's status broadcasts before sending the
 * button-click action from a worker thread. The first broadcast whose mode is not DISCONNECTING
 * dismisses the spinner and finishes the activity; onDestroy then unregisters the receiver and
 * unbinds.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.TextView;

import jp.co.galsalia.WifiConnect.WifiConnectService.CurrentMode;

public class WifiConnectLogoutInternational extends Activity {
	WifiConnectService WifiConnService = null;
	private ServiceConnection ServiceConn = null;
    
    @Override
    protected void onCreate (Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    	// The binding only fills WifiConnService for as long as the service runs; nothing in this
    	// class calls it.
    	getService();
		// Registered before the logout request is sent, so the first status broadcast cannot be
		// missed.
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.co.galsalia.WifiConnect.WifiConnectPref.ACTION_LOGIN");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(LoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(LoginReceiver, filter);
		}
		
    	TextView text = new TextView(this);
    	text.setText(R.string.tv_international_wifi_logout);
    	text.setTextColor(Color.rgb(255, 255, 255));
    	setContentView(text);
		PDialog = new ProgressDialog(this);		
		PDialog.setMessage(getString(R.string.tv_international_logout));	
		PDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		PDialog.setCancelable(false);
		PDialog.show();

		// The worker thread only calls startService; the result arrives through LoginReceiver, not
		// the thread.
		LogoutInternationalThread = new Thread(LogoutInternationalRunnable);
		LogoutInternationalThread.start();
    }
    
    @Override
    protected void onDestroy() {
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (PDialog != null) {
			PDialog.dismiss();
			PDialog = null;
		}
		// LoginReceiver is assigned at construction and registered in every onCreate, so this
		// unregister always runs.
		if (LoginReceiver != null) {
			unregisterReceiver(LoginReceiver);
		}
		if (ServiceConn != null) {
			unbindService(ServiceConn);
		}
		ServiceConn = null;
		if (PDialog != null) {
			PDialog.dismiss();
			PDialog = null;
		}
		super.onDestroy();
    }
    
	ProgressDialog PDialog;
	Thread LogoutInternationalThread = null;
	Runnable LogoutInternationalRunnable = new Runnable() {
		public void run() {
			// サービスへのai指示
			Intent intent = new Intent(WifiConnectLogoutInternational.this, WifiConnectService.class);
			intent.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_BUTTON_CLICK");
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			startService(intent);			
		}
	};
	
	private BroadcastReceiver LoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {						
			CurrentMode mode;
			Bundle b = intent.getExtras();
			mode = (CurrentMode)b.getSerializable("mode");
			// Any mode other than DISCONNECTING, including one that reports the disconnect
			// finished, ends the screen.
			if(mode != CurrentMode.DISCONNECTING){
				if (PDialog != null) {
					PDialog.dismiss();
					PDialog = null;
				}
				finish();
			}
		}
	};
	
    /**
     * Binds with flags 0, so the binding does not create the service. A time-stamped data URI
     * makes each bind intent distinct, and a failed bind leaves ServiceConn null so onDestroy
     * skips unbinding.
     */
    private void getService(){
        if (ServiceConn == null) {
        	ServiceConn = new ServiceConnection() {
    			public void onServiceConnected(ComponentName className, IBinder ibind) {
                    WifiConnService = ((WifiConnectService.MyBinder)ibind).getService();
    			}
    			public void onServiceDisconnected(ComponentName name) {
    				WifiConnService = null;
    			}
    		};
			Intent intent = new Intent(this, WifiConnectService.class);
			intent.setData(Uri.parse("content://" + getClass().getName() + System.currentTimeMillis()));
			if (!bindService(intent, ServiceConn, 0)) {
				DebugLog.err(this,"onResume(),bindService fail");
				ServiceConn = null;
			}
		}
    }
}
