/*
 * Runs a preference screen that acts both as an app widget's configuration activity and as a live
 * Wi-Fi login status panel. onCreate either shows the screen or reports success and finishes at
 * once, based on the launch action and the stored "Inited" flag. setPreferencesAu rebuilds the
 * whole preference tree from XML resources picked from stored credentials, view toggles and the
 * "International" flag, and updateInfo then fills in status text. Network changes, home-status
 * errors and login broadcasts all trigger that same rebuild-then-update pair. onResume registers
 * the receiver, binds WifiConnectService and creates WifiControl, and onPause undoes all three.
 */
package jp.co.galsalia.WifiConnect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Toast;

import com.lanretix.android.au_wifi_connect.omakase.OmakaseService;

import jp.co.galsalia.WifiConnect.CustomizeBase.SIM_MODE;
import jp.co.galsalia.WifiConnect.WLANControl.LoginType;
import jp.co.galsalia.WifiConnect.WifiConnectService.CurrentMode;

public class WifiConnectPref extends MyPreferenceActivity implements DialogInterface.OnDismissListener,View.OnClickListener {

	/**
	 * Callback handed by reflection to the home status checker's constructor, which reports an
	 * error text and an optional intent to show with it.
	 */
	public interface HomeStatusErrorHandler {
		abstract void homeStatusErrorHandler( String strError, Intent intent );
	}

	/** 設定アクションの値 */
	public static final String ACTION_START_CONFIG = "jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG";

	/**
	 * True only when launched with ACTION_START_CONFIG, which forces the screen to show even after
	 * initial setup is done.
	 */
	private boolean manual = false;
	private boolean onlineMode = false;
	/**
	 * Taken from the launching intent and left INVALID_APPWIDGET_ID when that extra is absent;
	 * copied into the activity result and into rewritten preference intents.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	/**
	 * Exists only between onCreate or onResume and the next onPause, onStop or onDestroy; while it
	 * is null, updateInfo finds no SSID and shows the disconnected text.
	 */
	private WifiControl wifiControl = null;

	/**
	 * Holds the last home-status error. It is cleared on each connectivity change, and while it is
	 * set updateInfo shows it in place of the connected status.
	 */
	String strAuHomeError = null;
	Intent intentAuHomeError = null;
	/**
	 * Last mode received by LoginReceiver, kept so a repeated broadcast with the same mode skips
	 * the rebuild.
	 */
	CurrentMode ConnectMode = CurrentMode.UNKNOWN;

	private WifiControl.NetworkStatusChangeHandler networkChange = new WifiControl.NetworkStatusChangeHandler(){
		@Override
		public void callbackHandler(String action, SupplicantState state) {
			// SCANNING events are dropped unless Customize.isCnE accepts the device model, so
			// ordinary scans do not rebuild the screen.
			if( state==SupplicantState.SCANNING && !Customize.isCnE(Build.MODEL) ){
				return;
			}
			// Only connectivity changes reset the previous home error and start a fresh check;
			// other actions just redraw.
			if( action.equals(ConnectivityManager.CONNECTIVITY_ACTION) ){
				strAuHomeError = null;
				intentAuHomeError = null;

				// The checker is loaded by class name, so if the class is absent the exception is
				// logged and the screen still redraws below. The class must offer a (Context,
				// HomeStatusErrorHandler) constructor and a no-argument start().
				try {
					Class class1 = Class.forName("jp.co.galsalia.au_home_spot.HomeStatusCheck");
					Constructor constructor = class1.getConstructor( Context.class, HomeStatusErrorHandler.class );
					Object homeStatusCheck = constructor.newInstance( WifiConnectPref.this, ErrorHandler );
					Method method = homeStatusCheck.getClass().getMethod("start");
					method.invoke( homeStatusCheck );
				} catch (Exception e) {
					DebugLog.err(this, "NetworkStatusChangeHandler", e.toString() );
				}

			}
			// The rebuild must come first because updateInfo looks up preferences by key in the
			// tree that setPreferencesAu creates.
			setPreferencesAu();
			updateInfo();
		}
	};

	private VLCheck vl_checker = null;

	WifiConnectService wifiConnectService = null;
	private ServiceConnection serviceConnection = null;

	/**
	 * Stores the error before redrawing, so updateInfo shows it whenever an SSID is connected.
	 */
	HomeStatusErrorHandler ErrorHandler = new HomeStatusErrorHandler() {
		@Override
		public void homeStatusErrorHandler(String strError, Intent intent) {
			strAuHomeError = strError;
			intentAuHomeError = intent;
			setPreferencesAu();
			updateInfo();
		}
	};


	/**
	 * Resolves an XML resource by name at runtime. An unknown name is logged and adds nothing
	 * rather than throwing.
	 */
	private void addPreferencesFromResource(String name) {
		int resId = (int) getResources().getIdentifier(name, "xml", getPackageName());  
		if( resId == 0 ){
			DebugLog.err(this,"addPreferencesFromResource(),res not found name="+name);
			return;
		}
		addPreferencesFromResource(resId);
	}

	/**
	 * Returns null for an unknown name; string concatenation in updateInfo then renders it as
	 * "null".
	 */
	private CharSequence getString(String name) {
		int resId = (int) getResources().getIdentifier(name, "string", getPackageName());  
		if( resId == 0 ){
			DebugLog.err(this,"getString(),res not found name="+name);
			return null;
		}
		return getResources().getString(resId);
	}



	/**
	 * Replaces each top-level preference intent with one for the same class name in this package,
	 * carrying the widget id, data and action. Nested preferences are not visited.
	 */
	private void modifyActions(PreferenceScreen category) {
		if( category == null ){
			return;
		}
		int cnt = category.getPreferenceCount();
		for( int i=0; i<cnt; i++ ){
			Preference pref = category.getPreference(i);
			Intent intent = pref.getIntent();
			if( intent != null ){
				String cls = intent.getComponent().getClassName(); 
				if( cls != null ){
					Intent i2 = new Intent();
					i2.setClassName(this, cls );
					i2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					i2.setData(intent.getData());
					i2.setAction(intent.getAction());
					pref.setIntent(i2);
				}
			}
		}
	}



	/**
	 * With RESULT_OK it also broadcasts APPWIDGET_UPDATE to WifiConnectWidget so the widget
	 * redraws at once. A cancelled result tells the launcher not to add the widget.
	 */
	private void setConfigureResult(int resultCode) {
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(resultCode, resultValue);
		if( resultCode == RESULT_OK ){
            Intent update = new Intent(this, WifiConnectWidget.class);
            update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            sendBroadcast(update);
            
		}
	}




	/**
	 * Clears the tree and appends blocks in a fixed order: status, Wi-Fi, home, common. Example:
	 * credentials stored, "pref_wifi_view" unset (true) and not international gives pref_au_param,
	 * pref_au_wifi, the generated AU entry, pref_au_wifi_bottom, a home block, then pref_common or
	 * pref_common_not_sim.
	 */
	final void setPreferencesAu(){
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		PreferenceScreen root = getPreferenceScreen();
		if( root != null ){
			root.removeAll();
		}
        addPreferencesFromResource("pref_au_param");

        String userid = pref.getString(Customize.userid_key(LoginType.AU), "");
		String password = pref.getString(Customize.password_key(LoginType.AU), "");
		if( pref.getBoolean("pref_wifi_view",true) ){
			// Both user id and password must be non-empty to count as registered; if either is
			// blank, the first-time branch below is used.
			if( !userid.equals("") && !password.equals("") ){
				if( !pref.getBoolean("International",false) ){
			        // 接続後のWi-Fi設定画面の項目を動的に設定
			        addPreferencesFromResource("pref_au_wifi");
					addPreference(LoginType.AU, Customize.getString("au_pref_setting"), Customize.getString("au_pref_setting_summary"));
					addPreferencesFromResource("pref_au_wifi_bottom");
					modifyActions( getPreferenceScreen() );
				}else{
					addPreferencesFromResource("pref_au_wifi_international");
				}
			}else{
                // An unregistered user with a Ver3 SIM on an EAP model gets the setting entry with
                // the auto-only summary instead of the plain first-time screen.
                if( Customize.isVer3Sim( Customize.getSubscriberId(this) ) && Customize.isEapModel( android.os.Build.MODEL ) ){
                    addPreferencesFromResource("pref_au_wifi_eap_first");
                    addPreference(LoginType.AU, Customize.getString("au_pref_setting"), Customize.getString("au_pref_setting_summary_auto_only"));
                    modifyActions( getPreferenceScreen() );
                }else{
        	        //未登録時のWi-Fi設定画面の項目を動的に設定
        			addPreferencesFromResource("pref_au_wifi_first");
                }
			}
		}else{
			addPreferencesFromResource("pref_au_wifi_close");
		}


		// International mode skips the home and SIM-dependent blocks and appends only
		// pref_common_international.
		if( !pref.getBoolean("International",false) ){
			if( pref.getBoolean("pref_home_view",true) ){
				// Only a missing "HomeSSIDs" value selects the first-time home block; a stored
				// empty string counts as configured.
				if( pref.getString("HomeSSIDs", null) == null ){
					addPreferencesFromResource("pref_au_home_first");
				}else{
					addPreferencesFromResource("pref_au_home");
				}
			}else{
				addPreferencesFromResource("pref_au_home_close");
			}

			if( Customize.getSimMode(Customize.getSubscriberId(this)) == SIM_MODE.AU ){
				addPreferencesFromResource("pref_common");
			}else{
				addPreferencesFromResource("pref_common_not_sim");
			}
		}else{
			addPreferencesFromResource("pref_common_international");
		}


		if (getPreferenceScreen() == null) {
		}
	}

	/**
	 * Returns without change when the current tree lacks the key for this login type. Otherwise
	 * the summary is set to Customize.getString("au_pref_setting_summary").
	 */
	private void setSummary( LoginType type ){
		PreferenceScreen root = getPreferenceScreen();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Preference preference = root.findPreference(Customize.pref_key(type));
		if( preference == null ){
			return;
		}
		
		if( prefs.getBoolean(Customize.manual_key(type), false) ){
			getString(2131231264);
		}else{
			getString(2131231265);
		}
		if( prefs.getBoolean(Customize.auto_key(type), false) ){
			getString(2131231268);
		}else{
			getString(2131231269);
		}
		preference.setSummary( Customize.getString("au_pref_setting_summary") );

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}




	/**
	 * Marks setup done and stores the current version name, which is null if the package lookup
	 * fails. commit() writes synchronously before finish(), so the next onCreate sees "Inited" and
	 * finishes at once.
	 */
	@Override
	public void onClick(View v) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean("Inited",true);
		String versionName = null;
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ed.putString("config_version", versionName);
		ed.commit();
		setConfigureResult(RESULT_OK);
		finish();
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Must run before any other Customize call in this activity.
        Customize.init(this);

		{
			// Starts a service in another package by explicit package and class name.
			Intent intent = new Intent();
			Customize.getNepitalPackageName();
			intent.setClassName(Customize.getNepitalPackageName(), "com.lanretix.android.notty.NottyService");
			startService(intent);
		}

		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		onlineMode = getIntent().getBooleanExtra("OnlineMode", false);
		if( getIntent().getAction().equals(ACTION_START_CONFIG) ){
			manual = true;
		}else{
			manual = false;
		}
	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Example: a second widget added after "Inited" is true, with no config action, skips the
		// UI and returns RESULT_OK at once.
		if( manual || !prefs.getBoolean("Inited",false) ){

			// Preset to cancelled so that leaving with Back reports no configuration.
			setConfigureResult(RESULT_CANCELED);

			// Created here so that updateInfo just below can read the SSID; onResume keeps it,
			// since it only creates one when the field is null.
			wifiControl = new WifiControl(getApplicationContext(), networkChange);
	        
	        setPreferencesAu();
	        updateInfo();

			String userid = prefs.getString(Customize.userid_key(LoginType.AU), "");
			String password = prefs.getString(Customize.password_key(LoginType.AU), "");
			// A toast is shown if either field is blank.
			if( userid.equals("") || password.equals("")){
				//ユーザー未登録の場合
				Toast.makeText(this, getString("tmsg_not_signup"), Toast.LENGTH_LONG).show();
			}
		}else{
			// 初期セットアップ完了済みの場合は直ちに終了
			setConfigureResult(RESULT_OK);
			finish();

			return;
		}
	}
    
    
 	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases WifiControl when onPause or onStop have not already done so.
		if( wifiControl != null )
			wifiControl.finish();
		wifiControl = null;

		vl_checker = null;
	}



 	@Override
	public void onDismiss(DialogInterface dialog) {

	}



	@Override
	public void onPause() {
		super.onPause();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Pairs with registerReceiver in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver( LoginReceiver );

		// Stays true while this screen is not in the foreground; onResume sets it back to false.
		prefs.edit().putBoolean("isHomeStatusCheck", true ).commit();

		if( wifiControl != null )
			wifiControl.finish();
		wifiControl = null;

		// Unbinds only if bound; the field is reset so that onResume binds afresh.
		if( serviceConnection != null ){
			unbindService(serviceConnection);
		}
		serviceConnection = null;


		//おまかせWi-Fiの設定を此処、
		//OmakaseServiceの情報を変更するintent呼びます。
		if (prefs.getBoolean("omakase_wifi", false) == true) {
			// OmakaseService is started only when the feature is on, not paused and not
			// international. When the feature is off, a broadcast with omakaseSetting 1 goes out
			// instead; on but paused or international does nothing.
			if (!prefs.getBoolean("omakase_wifi_pause", false)
			&& !prefs.getBoolean("International", false))
			{
				Intent intent = new Intent(this, OmakaseService.class);
				startService(intent);
			}
		}
		else {
			Intent intent = new Intent("omakase.setting.changed.action");
			intent.putExtra("omakaseSetting", 1);
			sendBroadcast(intent);
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Super is called first so the framework handles the click, for example toggling a
		// CheckBoxPreference, before the key checks.
		boolean ret = false;
		ret = super.onPreferenceTreeClick(preferenceScreen, preference);
		
		if( preference == null || preference.getKey() == null ){
			return false;
		}
		// Opens system Wi-Fi settings without keeping it in history. The result is ignored, and
		// onResume redraws on return.
		if( preference.getKey().equals("wifi_setting") ){
			Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivityForResult(intent, 1);
			return true;
		}else
		if( preference.getKey().equals("signup_first") ){
			finish();
		}else
		//トップページの「スタート」ボタンをクリック時
		if( preference.getKey().equals("start_home") ){
			Intent intent = new Intent();
			intent.setClassName(Customize.getNepitalPackageName(), "com.lanretix.android.eyecuration.MainActivity");
			//計測用変数の追加
			intent.putExtra("FROM_TOOL", "auwifitool01");
			intent.putExtra("mode", "Start");
			startActivity(intent);
		}else
		//「＋」（追加情報）ボタンをクリック時
		if( preference.getKey().equals("start_nepital") ){
			// Asks WifiConnectService to cancel its error notification, passing widget id -1,
			// before opening the other app.
			Intent intent1 = new Intent(this, WifiConnectService.class);
			intent1.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_CANCEL_ERROR_NOTYFY");
			intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1 );
			startService(intent1);
			Intent intent = new Intent();
			intent.setClassName(Customize.getNepitalPackageName(), "com.lanretix.android.nepital.ActivityStart");
			//計測用変数の追加
			intent.putExtra("FROM_TOOL", "auwifitool02");
			startActivity(intent);
		}else
		//海外用　ログイン/ログアウトボタンをクリック時
		if( preference.getKey().equals("international_login_logout") ){
			// An unbound service is treated as disconnected, so the login screen opens.
			if( wifiConnectService == null || wifiConnectService.getCurrentMode() == CurrentMode.DISCONNECT ){
				Intent intent = new Intent();
				intent.setClassName(getPackageName(),"jp.co.galsalia.WifiConnect.WifiConnectLoginInternational");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.setClassName(getPackageName(),"jp.co.galsalia.WifiConnect.WifiConnectLogoutInternational");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}else
		//海外用　アラート有効/無効ボタンをクリック時
		if( preference.getKey().equals("international_alert") ){
			// The checkbox is already toggled by super, so its new state is copied to the stored
			// setting.
			CheckBoxPreference pp = (CheckBoxPreference)preference;
			boolean chk = pp.isChecked();
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("international_alert", chk).commit();
		}
		//auwifi carnivalボタンをクリック時
		if( preference.getKey().equals("jump_carnival") ){
			String url = "http://promo.example/carnival/?medid=wfpr&srcid=wifi&serial=0012";
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}else{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// These toggles default to true, so a first tap on an unset value stores false and
			// collapses that section on rebuild.
			if (preference.getKey().equals("wifi_view")) {
				prefs.edit().putBoolean("pref_wifi_view", !prefs.getBoolean("pref_wifi_view", true)).commit();
			}
			if (preference.getKey().equals("home_view")) {
				prefs.edit().putBoolean("pref_home_view", !prefs.getBoolean("pref_home_view", true)).commit();
			}
			setPreferencesAu();
			updateInfo();
		}
		return ret;
	}
    /**
     * Registers the receiver, binds the service and creates WifiControl; each of these is undone
     * in onPause.
     */
    @Override
	public void onResume() {
		super.onResume();

		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("jp.co.galsalia.WifiConnect.WifiConnectPref.ACTION_LOGIN");
			registerReceiver( LoginReceiver, filter );
		}

		if( serviceConnection == null ){
			serviceConnection = new ServiceConnection(){
				@Override
				public void onServiceDisconnected(ComponentName name) {
					wifiConnectService = null;
				}
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					wifiConnectService = ((WifiConnectService.MyBinder)service).getService();
					updateInfo();
				}
			};
			Intent intent = new Intent(this, WifiConnectService.class);
			// A timestamped data URI makes every bind intent distinct under Intent.filterEquals,
			// so an earlier binding is not reused. Flags 0 do not create the service, so
			// onServiceConnected fires only once the service runs.
			intent.setData(Uri.parse("content://"+getClass().getName()+String.valueOf(System.currentTimeMillis())));
			if( !bindService( intent , serviceConnection, 0) ){
				DebugLog.err(this, "onResume(),bindService fail");
				// The field is reset on failure so that the next onResume tries again.
				serviceConnection = null;
			}
		}

		if( wifiControl == null ){
			wifiControl = new WifiControl(getApplicationContext(), networkChange);
		}

		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isHomeStatusCheck", false ).commit();


        setPreferencesAu();
        updateInfo();
	}
	@Override
	public void onStop(){
		// Does nothing more when onPause has already released WifiControl.
		super.onStop();

		if( wifiControl != null )
			wifiControl.finish();
		wifiControl = null;
	}

	private BroadcastReceiver LoginReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects a Serializable "mode" extra. The screen redraws only when the mode differs
			// from the last one received.
			CurrentMode mode = (CurrentMode)intent.getExtras().getSerializable("mode");
			if( ConnectMode != mode ){
				ConnectMode = mode;
				setPreferencesAu();
				updateInfo();
			}
		}
	};

	
	/**
	 * Acts only if the tree holds the "param" preference. Status words follow the service mode:
	 * CONNECT shows "login", CONNECTING shows "loged", and any other mode or an unbound service
	 * shows "connect".
	 */
	public void updateInfo() {
		String ssid = null;

		PreferenceScreen root = getPreferenceScreen();
		if( root != null ){
			LinePreference param = (LinePreference)root.findPreference("param");
			if(  param != null ){
				if( wifiControl != null ){
					ssid = wifiControl.connectionSSID();
				}
				// With no SSID, the status reads disconnected and home settings are disabled,
				// since home detection needs a connection.
				if( ssid == null ){
					param.setText( "\n" + getString("pref_au_param_status") + getString("disconnect_wifi") );
					PreferenceScreen p;
					p = (PreferenceScreen)root.findPreference("home_setting");
					if( p != null ){
						p.setEnabled(false);
					}
				}else{
					if( wifiConnectService == null ){
						param.setText( getString("pref_au_param_ssid") + ssid + "\n" + getString("pref_au_param_status") + getString("connect") );
					}else{
						if( wifiConnectService.getCurrentMode() == CurrentMode.CONNECT ){
							param.setText( getString("pref_au_param_ssid") + ssid + "\n" + getString("pref_au_param_status") + getString("login") );
						}else{
							if( wifiConnectService.getCurrentMode() == CurrentMode.CONNECTING ){
								param.setText( getString("pref_au_param_ssid") + ssid + "\n" + getString("pref_au_param_status") + getString("loged") );
							}else{
								param.setText( getString("pref_au_param_ssid") + ssid + "\n" + getString("pref_au_param_status") + getString("connect") );
							}
						}
					}
					PreferenceScreen p;
					p = (PreferenceScreen)root.findPreference("home_setting");
					if( p != null ){
						p.setEnabled(true);
					}
					// A pending home error replaces the text and returns early, skipping the
					// international and omakase refresh below.
					if( strAuHomeError != null ){
						//ホーム判定エラーを表示
						param.setText(strAuHomeError);
						if( intentAuHomeError != null ){
							param.setIntent(intentAuHomeError);
						}
						return;
					}

				}
				
				
				final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				if( pref.getBoolean("International",false) == true ){
					PreferenceScreen p;
					p = (PreferenceScreen)root.findPreference("international_login_logout");
					if( p != null ){
						// Three states: logged in offers logout; on a login SSID offers an enabled
						// login; otherwise login is shown disabled with the alternate summary.
						if( wifiConnectService != null && wifiConnectService.getCurrentMode() == CurrentMode.CONNECT ){
							p.setTitle( getString("pref_logout_international") );
							p.setSummary( getString("pref_logout_international_summary") );
						}else
						if( wifiControl != null && wifiControl.isConnectLoginSsid() ){
							p.setTitle( getString("pref_login_international") );
							p.setSummary( getString("pref_login_international_summary") );
							p.setEnabled(true);
							p.setSelectable(true);
						}else{
							p.setTitle( getString("pref_login_international") );
							p.setSummary( getString("pref_login_international_summary2") );
							p.setEnabled(false);
							p.setSelectable(false);
						}
					}
					CheckBoxPreference pp;
					pp = (CheckBoxPreference)root.findPreference("international_alert");
					if( pp != null ){
						pp.setChecked( pref.getBoolean("international_alert", true) );
					}
				}


				// The checkbox is reloaded from the stored value because each rebuild recreates it
				// from XML.
				CheckBoxPreference pp =  (CheckBoxPreference)root.findPreference("omakase_wifi");
				if( pp != null ){
					pp.setChecked(pref.getBoolean("omakase_wifi", false));
				}
			}
		}

	}
	
	
}
