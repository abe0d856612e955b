/*
 * Turns Wi-Fi on before the SSID search, then hands off to SearchActivity. onCreate sets
 * home_status_check_stop in preferences and asks WifiConnectService to cancel its error
 * notification. When no HomeSSIDs are stored and HomeTosSkip is not set, it first shows a consent
 * dialog that cannot be cancelled. If Wi-Fi is already on, the search starts at once; otherwise
 * the radio is switched on, WaitRunnable polls for it, and TimerHandler shows error17 after 40 s.
 * The static EndCheck flag lets only the first of these outcomes launch a screen.
 */
package jp.co.galsalia.au_home_spot;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.WindowManager;

import jp.co.galsalia.WifiConnect.Customize;
import jp.co.galsalia.WifiConnect.WifiConnectService;
import jp.co.galsalia.net.NetvWifiManager;

public class WifiOnActivity extends Activity {

	/**
	 * Static, so onCreate resets it. The cancel button, timeout, back key and onPause set it, and
	 * WaitRunnable, TimerHandler and the back key check it.
	 */
	static boolean EndCheck;
	static NetvWifiManager Wifi;

	boolean isAppFinish;
	String CubeCallType;
	/**
	 * True only after WaitRunnable starts SearchActivity, so onPause keeps home_status_check_stop
	 * set for the search.
	 */
	boolean isNext;
	/**
	 * Marks that WaitRunnable has already used its one extra 2 s wait.
	 */
	boolean isWaited;

	private final int TIME_OUT = 0;
	Handler WaitHandler = null;

	@Override
	public void finish(){
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.finish();		
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isAppFinish = false;
		CubeCallType = null;

		Bundle extras = getIntent().getExtras();
		boolean HomeTosSkip = false;
		
		if(extras!=null){
			isAppFinish = extras.getBoolean("AppFinish", false);
			CubeCallType = extras.getString( getString( R.string.CubeCallType ) );
			HomeTosSkip = extras.getBoolean( "HomeTosSkip" , false );
		}

		isNext = false;
		EndCheck = false;

		Customize.init( this );
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		final String HomeSSIDs = pref.getString("HomeSSIDs", null);

		// Stays set during setup; onPause here and in SearchActivity clear it when the flow stops
		// early.
		pref.edit().putBoolean("home_status_check_stop", true).commit();
		
		Intent notifyException = new Intent(this, WifiConnectService.class);
		notifyException.setAction( "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_CANCEL_ERROR_NOTYFY" );
		notifyException.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, -1 );
		startService(notifyException);
		
		// ask for consent the first time before turning Wi-Fi on
		if( HomeSSIDs == null && HomeTosSkip==false ){
			Spanned HomeTosMsg = Html.fromHtml(getString(R.string.HomeTosMsg)); 
			AlertDialog.Builder dlg=new AlertDialog.Builder(this);
			dlg.setTitle(R.string.HomeTosTitle);
			dlg.setMessage( HomeTosMsg );			
			// The confirm handler makes the same Wi-Fi check as the branch below, but only after
			// consent is given.
			dlg.setPositiveButton( R.string.confirm , new DialogInterface.OnClickListener() {
		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					 
					Wifi = new NetvWifiManager( getApplicationContext() , null );

					if(!Wifi.isWifiEnabled()){
						// Armed before switching the radio on, so a radio that never comes up ends
						// in error17 after 40 s.
						TimerHandler.sendEmptyMessageDelayed( TIME_OUT , StaticData.SEARCH_TIME_OUT );

						setContentView(R.layout.activity_on);
						
						Wifi.setWifiState(true);

						WaitHandler = new Handler();
						WaitHandler.post(WaitRunnable);

					}else{
						Intent intent = new Intent(WifiOnActivity.this,SearchActivity.class);
						intent.putExtra("AppFinish", isAppFinish);
						intent.putExtra( getString( R.string.CubeCallType ) , CubeCallType );
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
		
				}
		
			});
		
			dlg.setNegativeButton( R.string.cancel ,    new DialogInterface.OnClickListener() {
		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EndCheck = true;
					Intent intent = new Intent(WifiOnActivity.this,EndActivity.class);
					intent.putExtra("AppFinish", isAppFinish);
					intent.putExtra( getString( R.string.CubeCallType ) , CubeCallType );
					startActivity(intent);
					finish();
				}
		
			});
		
			// Back and outside taps cannot dismiss the dialog, so one of its two buttons decides
			// the flow.
			dlg.setCancelable(false);
			dlg.create().show();

		}else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Wifi = new NetvWifiManager( getApplicationContext() , null );

			if(!Wifi.isWifiEnabled()){
				TimerHandler.sendEmptyMessageDelayed( TIME_OUT , StaticData.SEARCH_TIME_OUT );

				setContentView(R.layout.activity_on);
				
				Wifi.setWifiState(true);

				WaitHandler = new Handler();
				WaitHandler.post(WaitRunnable);
			}else{
				Intent intent = new Intent(WifiOnActivity.this,SearchActivity.class);
				intent.putExtra("AppFinish", isAppFinish);
				intent.putExtra( getString( R.string.CubeCallType ) , CubeCallType );
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
		
	}

	// polls until Wi-Fi is on, then moves on to the search screen
	Runnable WaitRunnable = new Runnable(){

		@Override
		public void run() {
			// Re-posts itself on the main looper until Wi-Fi is on or EndCheck is set. It then
			// re-posts itself once 2 s later before moving on.
			if(Wifi.isWifiEnabled() || EndCheck==true || isWaited){
				
				// Example: Wi-Fi turns on, so this run sets isWaited and waits 2000 ms. The next
				// run sees isWaited and starts SearchActivity, or does nothing if EndCheck was set
				// in the meantime.
				if(!isWaited){
					isWaited = true;
					WaitHandler.postDelayed( WaitRunnable, 2000 );
					return;
				}

				if(EndCheck==false){
					Intent intent = new Intent(WifiOnActivity.this,SearchActivity.class);
					intent.putExtra("AppFinish", isAppFinish);
					intent.putExtra( getString( R.string.CubeCallType ) , CubeCallType );
					intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
					startActivity(intent);
					// Cancels the pending 40 s error now that the search has started.
					TimerHandler.removeMessages( TIME_OUT );
					isNext = true;
					finish();
				}

			}else{
				// Posted with no delay, so the next check runs as soon as the main looper is free.
				WaitHandler.post( WaitRunnable );
			}
		}

	};

	Handler TimerHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			if (msg.what == TIME_OUT) {
				// Skipped when another outcome has already set EndCheck; the message is consumed
				// either way.
				if( EndCheck == false ){
					EndCheck = true;
					Intent intent = new Intent(WifiOnActivity.this, ErrorActivity.class);
					intent.putExtra("AppFinish", isAppFinish);
					intent.putExtra(getString(R.string.CubeCallType), CubeCallType);
					intent.putExtra("param",  getString( R.string.error17 ) );
					startActivity(intent);
					finish();
				}
				return;
			}
			super.dispatchMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Once EndCheck is set, back is returned unhandled so the default behaviour applies.
		if( keyCode == KeyEvent.KEYCODE_BACK && EndCheck == false ){
			EndCheck = true;
			Intent intent = new Intent(this,EndActivity.class);
			intent.putExtra("AppFinish", isAppFinish);
			intent.putExtra( getString( R.string.CubeCallType ) , CubeCallType );
			startActivity(intent);
			TimerHandler.removeMessages( TIME_OUT );
			finish();
			return true;
		}else
			return false;
	}

	@Override
	protected void onPause(){
		super.onPause();
		TimerHandler.removeMessages( TIME_OUT );
		// Once paused, neither WaitRunnable nor the timeout can launch a screen, and the activity
		// finishes.
		EndCheck = true;
		// Clears the flag set in onCreate, unless WaitRunnable handed off to the search.
		if( isNext==false ){
			PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean("home_status_check_stop", false).commit();
		}
		finish();
	}
}
