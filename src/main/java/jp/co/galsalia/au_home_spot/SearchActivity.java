/*
 * Scans for the access point named by StaticData.AUTH_SSID. It hands off to AuthActivity when
 * exactly one is found in its band, and to ErrorActivity when the radio is off, access points are
 * duplicated or 40 s pass. onCreate registers a NetvWifiManager for scan and connectivity
 * broadcasts and starts a background thread that pauses auto-login and CneControl before the first
 * scan. Each Wi-Fi callback that finds no matching SSID schedules another scan 1 s later. The
 * static EndCheck flag lets only the first transition win, and the close button and back key go to
 * EndActivity after resuming auto-login and CneControl.
 */
package jp.co.galsalia.au_home_spot;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

import java.util.List;

import jp.co.galsalia.WifiConnect.CneControl;
import jp.co.galsalia.net.NetvDebug;
import jp.co.galsalia.net.NetvWifiManager;
import jp.co.galsalia.net.NetvWifiManager.WifiStatusChangeHandler;

public class SearchActivity extends Activity {

	/**
	 * Set once a transition starts. startAuthActivity and startErrorActivity check and set it
	 * under the activity lock, so only the first outcome launches a screen.
	 */
	static boolean EndCheck;
	/**
	 * finish or onDestroy set this to null; SearchStart and the SEARCH message test for null
	 * before using it.
	 */
	static NetvWifiManager Wifi;

	CneControl CneCon;

	boolean isAppFinish;
	String CubeCallType;

	private int NetID;
	/**
	 * Set only when moving to AuthActivity, so onPause leaves home_status_check_stop untouched in
	 * that case.
	 */
	private boolean isNext;
	private final int	TIME_OUT			= 0;
	private final int	SEARCH				= 1;
	private boolean AutoLoginPause=false;
	
	@Override
	public void finish(){
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Locks the same monitor as SearchStart and the start*Activity methods, so the manager is
		// not released while the scan thread is using it.
		synchronized( this ){
			if(Wifi!=null){
				Wifi.finish();
				Wifi = null;
			}
		}
		super.finish();		
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);
		isAppFinish = false;
		CubeCallType = null;
			
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			isAppFinish = extras.getBoolean("AppFinish", false);
			CubeCallType = extras.getString( getString( R.string.CubeCallType ) );
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Reset here because the static flag may still be true from an earlier instance.
		EndCheck = false;
		AutoLoginPause = false;
		isNext = false;
		
		CneCon = new CneControl();

		Wifi = new NetvWifiManager( getApplicationContext() , wifiChange );
		Wifi.addAction( android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		Wifi.addAction( ConnectivityManager.CONNECTIVITY_ACTION );

		SearchStartThread.start();
		// If no transition happens within StaticData.SEARCH_TIME_OUT ms (40000, so 40 s),
		// TimerHandler reports error10 and error16.
		TimerHandler.sendEmptyMessageDelayed( TIME_OUT , StaticData.SEARCH_TIME_OUT );

		PreferenceManager.getDefaultSharedPreferences(this).edit()
			.putBoolean("auto_login_pause", false).commit();
		
		Button btn = (Button)findViewById(R.id.button_close);
		OnClickListener listener = new OnClickListener(){

			@Override
			public void onClick(View v) {
				EndCheck = true;
				resumeAutoLogin();
				CneCon.resumeCne( SearchActivity.this );
				Intent intent = new Intent(SearchActivity.this,EndActivity.class);
				intent.putExtra("AppFinish", isAppFinish);
				intent.putExtra( getString( R.string.CubeCallType ) , CubeCallType );
				startActivity(intent);
				finish();
			}

		};
		btn.setOnClickListener(listener);
		
	}

	protected void onDestroy(){
		
		if(Wifi!=null){
			Wifi.finish();
			Wifi = null;
		}
		
		if(TimerHandler!=null){
			TimerHandler.removeMessages( TIME_OUT );
			TimerHandler.removeMessages( SEARCH );

		}
		
		super.onDestroy();
	}

	/**
	 * Runs SearchStart off the main thread; onCreate starts it once.
	 */
	private Thread SearchStartThread = new Thread( new Runnable() {

		@Override
		public void run() {
			SearchStart();
		}

	});

	final void SearchStart(){
		
		// Auto-login and CneControl are paused before scanning. The error, close, back and pause
		// paths resume them, but the hand-off to AuthActivity does not.
		pauseAutoLogin();		
		CneCon.pauseCne( SearchActivity.this );

		
		synchronized( this ){
			if( !EndCheck && Wifi != null ){
				if( Wifi.isWifiEnabled() ){
					Wifi.resumeMonitor();
					Wifi.startScan();
				}else{
					startErrorActivity( getString( R.string.error17 ) );
				}
			}
		}

	}

	
	private void pauseAutoLogin(){
		Intent intent = new Intent();
		intent.setAction( "com.lanretix.android.nepital" );
		intent.putExtra("mode", "stop");
		SearchActivity.this.sendBroadcast(intent);
	}

	final void resumeAutoLogin(){
		Intent intent = new Intent();
		intent.setAction( "com.lanretix.android.nepital" );
		intent.putExtra("mode", "restart");
		SearchActivity.this.sendBroadcast(intent);
	}

	

	Handler TimerHandler = new Handler(){
		public void dispatchMessage( Message msg ){
			if(msg.what == TIME_OUT ){
				NetvDebug.err( this, "RetryHandler time out" );
				startErrorActivity( getString(R.string.error10),  getString(R.string.error16) );
			}
			// The Wi-Fi callback sends SEARCH messages when the setup SSID is missing, which gives
			// a rescan every second until it is found or the timeout fires.
			if(msg.what == SEARCH){
				if( Wifi != null ){
					Wifi.startScan();
				}
			}else
				super.dispatchMessage( msg );
		}
	};

	private WifiStatusChangeHandler wifiChange = new WifiStatusChangeHandler(){

		@Override
		public void callbackHandler( String message , SupplicantState state ) {
			if( Wifi.isWifiEnabled() ){
				List<ScanResult> ScanList = Wifi.getScanResult();
				ScanResult found = null;
				// Matches the SSID exactly, case included, and keeps the first hit.
				for( ScanResult scan :ScanList ){
					if( scan.SSID.equals( StaticData.AUTH_SSID ) ){
						found = scan;
						break;
					}
				}
				if(found == null){
					TimerHandler.sendEmptyMessageDelayed( SEARCH , 1000 );
					return;
				}
				
				// more than one setup AP in the same band is an error
				int count = 0;
				
				for( ScanResult scan :ScanList ){
					// The found entry counts itself. Example: found at 2412 MHz and another at
					// 2437 MHz differ by 25, so count reaches 2 and error22 is shown; one at 5180
					// MHz differs by 2768 and is not counted.
					if( found.SSID.equals( scan.SSID ) && Math.abs( found.frequency-scan.frequency )<=500 ){
						count++;
						if(count>1){
							startErrorActivity( getString( R.string.error22 ) );
							return;
						}
					}
				}
				
				if( EndCheck == false ){
					startAuthActivity();
				}

			}else{
				startErrorActivity( "Wi-Fi設定をONにすることが出来ませんでした。\n※かんたん接続をご利用になるには端末のWi-FiをONにしてください" );
			}
		}
	};

	/**
	 * Sets isNext before starting AuthActivity, so the onPause that follows treats this as a
	 * forward move.
	 */
	final synchronized void startAuthActivity(){
		
		if( !EndCheck ){
			EndCheck = true;
			isNext = true;
			Intent intent = new Intent(this,AuthActivity.class);
			intent.putExtra("AppFinish", isAppFinish);
			intent.putExtra( getString( R.string.CubeCallType ) , CubeCallType );
			intent.putExtra( "net_id" , NetID );
			intent.putExtra( "auto_login_pause" , AutoLoginPause );
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Shows ErrorActivity with one message, then resumes auto-login and CneControl before
	 * finishing.
	 */
	final synchronized void startErrorActivity( String param ){
		if( !EndCheck ){
			EndCheck = true;
			Intent intent = new Intent(this,ErrorActivity.class);
			intent.putExtra("AppFinish", isAppFinish);
			intent.putExtra( getString( R.string.CubeCallType ) , CubeCallType );
			intent.putExtra( "param" , param );
			startActivity(intent);
			resumeAutoLogin();
			CneCon.resumeCne( SearchActivity.this );
			finish();
		}
	}

	/**
	 * Same as the one-argument form but also passes param2; the timeout uses it.
	 */
	final synchronized void startErrorActivity( String param,  String param2 ){
		if( !EndCheck ){
			EndCheck = true;
			Intent intent = new Intent(this,ErrorActivity.class);
			intent.putExtra("AppFinish", isAppFinish);
			intent.putExtra( getString( R.string.CubeCallType ) , CubeCallType );
			intent.putExtra( "param" , param );
			intent.putExtra( "param2" , param2 );
			startActivity(intent);
			resumeAutoLogin();
			CneCon.resumeCne( SearchActivity.this );
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			EndCheck = true;
			resumeAutoLogin();
			CneCon.resumeCne( SearchActivity.this );
			Intent intent = new Intent(this,EndActivity.class);
			intent.putExtra("AppFinish", isAppFinish);
			intent.putExtra( getString( R.string.CubeCallType ) , CubeCallType );
			startActivity(intent);
			finish();
			return true;
		}else
			return false;
	}

	@Override
	protected void onPause(){

		super.onPause();

		// If no other screen has been started, pausing resumes auto-login and CneControl, and
		// finish then ends the search.
		if( EndCheck==false ){
			resumeAutoLogin();
			CneCon.resumeCne( SearchActivity.this );
		}

		// Clears the flag that WifiOnActivity sets on entry, unless handing off to AuthActivity.
		if( isNext==false ){
			PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean("home_status_check_stop", false).commit();
		}
		finish();
	}

}
