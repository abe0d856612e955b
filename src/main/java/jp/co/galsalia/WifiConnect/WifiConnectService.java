/*
 * Runs as the long-lived Android service behind the home-screen widgets: it turns widget and app
 * intents into hotspot login, logout and auto-login actions, and mirrors the result into widget
 * views and a status notification. onStart reads a widget id from the intent and branches on the
 * action. Those branches call the btnClicked* helpers, which either start a settings or permission
 * activity or change currentMode through setMode. Auto-login is sequenced through DelayedHandler
 * messages that enable Wi-Fi, start the connect service and then post a button click. The
 * registered widget ids (Clients) and currentMode are saved to shared preferences so a recreated
 * service can restore them. Nothing is set up until the system reports boot complete.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.lanretix.android.au_wifi_connect.omakase.OmakaseService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

import jp.co.lanretix.checker_android.receiver.StartMgrService;
import jp.co.galsalia.WifiConnect.HomeLeadActivity.HomeLeadActivity;
import jp.co.galsalia.WifiConnect.HomeLeadActivity.HomeLeadReceiver;
import jp.co.galsalia.WifiConnect.VersionUpActivity.VersionUpActivity;
import jp.co.galsalia.WifiConnect.VersionUpActivity.VersionUpReceiver;
import jp.co.galsalia.WifiConnect.WLANControl.ERROR_CODE;
import jp.co.galsalia.WifiConnect.WLANControl.LoginType;
import android.os.Binder;

/**
 * One instance serves every widget; all shared state lives in instance fields plus a few statics
 * that outlive a single service object within the process.
 */
public class WifiConnectService extends Service
{
	/**
	 * onStart routes this action and ACTION_PROGRESS_CLICK to btnClickedConnect, which toggles
	 * login or logout by currentMode; DelayedHandler also sends it with appWidgetId -1 to trigger
	 * a login without registering a widget.
	 */
	public static final String ACTION_BUTTON_CLICK = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_BUTTON_CLICK";
	/**
	 * CLICK and CLICK3 pass start_perm true, so failed checks open the matching setup activity;
	 * CLICK2 and CLICK4 pass false, so checks still block but no activity is started. CLICK3 and
	 * CLICK4 use the LTE-widget path only on an EAP-capable SIM and model.
	 */
	public static final String ACTION_AUTO_CONNECT_CLICK = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_AUTO_CONNECT_CLICK";
	public static final String ACTION_AUTO_CONNECT_STOP = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_AUTO_CONNECT_STOP";
	/**
	 * Outside international mode this opens WifiConnectPermission with START_MAP when AU
	 * credentials are complete or the device is EAP-capable; otherwise it falls back to the
	 * settings screen. In international mode it acts like ACTION_AUTO_CONNECT_CLICK.
	 */
	public static final String ACTION_AUTO_CONNECT_OR_SPOT_CLICK = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_AUTO_CONNECT_OR_SPOT_CLICK";
	public static final String ACTION_AUTO_CONNECT_CLICK2 = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_AUTO_CONNECT_CLICK2";
	public static final String ACTION_AUTO_CONNECT_CLICK3 = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_AUTO_CONNECT_CLICK3";
	public static final String ACTION_AUTO_CONNECT_CLICK4 = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_AUTO_CONNECT_CLICK4";
	public static final String ACTION_PROGRESS_CLICK = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_PROGRESS_CLICK";
	/**
	 * STATUS, ANT and SETTING clicks all lead to btnClickedConfig.
	 */
	public static final String ACTION_STATUS_CLICK = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_STATUS_CLICK";
	public static final String ACTION_ANT_CLICK = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_ANT_CLICK";
	public static final String ACTION_SETTING_CLICK = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_SETTING_CLICK";

	/**
	 * When true, a settings screen opened while a session is up or in progress gets the
	 * "OnlineMode" extra.
	 */
	private static final boolean CAN_SETTING_ONLINE = true;
	
	/**
	 * A negative widget id drops every registered widget; a real id removes just that one. onStart
	 * returns straight after this branch, so none of the later start-up or auto-login steps run.
	 */
	public static final String ACTION_UNBIND_SERVICE = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_UNBIND";
	
	public static final String ACTION_INTERMATIONAL_BOOT_COMPLETED = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_INTERMATIONAL_BOOT_COMPLETED";
	
	/**
	 * Each home error action maps to one ERROR_CODE and is shown with widget id -1 and
	 * LoginType.INVALID.
	 */
	public static final String ACTION_HOME_ERROR_WAN_NO_CONNECT = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_HOME_ERROR_WAN_NO_CONNECT";
	public static final String ACTION_HOME_ERROR_IP_FAIL = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_HOME_ERROR_IP_FAIL";
	public static final String ACTION_HOME_ERROR_PPPOE_NONE = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_HOME_ERROR_PPPOE_NONE";
	public static final String ACTION_HOME_ERROR_PPPOE_NO = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_HOME_ERROR_PPPOE_NO";
	public static final String ACTION_HOME_ERROR_PPPOE_ERROR = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_HOME_ERROR_PPPOE_ERROR";
	
	public static final String ACTION_HOME_LEAD = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_HOME_LEAD";
	
	public static final String ACTION_VERSIONUP = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_VERSIONUP";

	/**
	 * The three cancel actions clear notification ids 2, 3 and 4 in that order; id 2 is also the
	 * one cleared before logins and when opening settings.
	 */
	public static final String ACTION_CANCEL_ERROR_NOTYFY = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_CANCEL_ERROR_NOTYFY";
	public static final String ACTION_CANCEL_ERROR_NOTYFY2 = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_CANCEL_ERROR_NOTYFY2";
	public static final String ACTION_CANCEL_ERROR_NOTYFY3 = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_CANCEL_ERROR_NOTYFY3";
	
	public static final String ACTION_SIGNUP_ERROR = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_SIGNUP_ERROR";
	public static final String ACTION_SIGNUP_DEVICE_OVER = "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_SIGNUP_DEVICE_OVER";

	/**
	 * Message codes for DelayedHandler. Every send in this class is preceded by removeMessages for
	 * the same code, so at most one of each kind is pending.
	 */
	private static final int DELAYED_RESUME_NOTIFY = 1;
	private static final int DELAYED_BUTTON_CLICK = 2;
	private static final int DELAYED_NETWORK_STATUS_CHANGE = 3;
	private static final int DELAYED_START_SERVICE = 10;
	private static final int DELAYED_START_SERVICE_ON_CONNECTED = 11;

    /**
     * Rows are picked by index; this class refers to rows 0, 2, 3 and 6.
     */
    private static final long[][] VIBE_PATTERN = new long[][]{{0,400},{0,200},{0,150,200,300},{0,300,200,150},{0,300,200,300},{0,150,200,150},{0,200,100,200,100,200}};
	static final long[] VIBE_CONNECT_SSID = VIBE_PATTERN[0];
	private static final long[] VIBE_CONNECT = VIBE_PATTERN[2];
	static final long[] VIBE_DISCONNECT = VIBE_PATTERN[3];
	private static final long[] VIBE_ERROR = VIBE_PATTERN[6];
	
	/**
	 * Restored from the stored ordinal by loadClients and saved by saveClients. In this class only
	 * setMode and loadClients assign it.
	 */
	CurrentMode currentMode = CurrentMode.UNKNOWN;
	static final boolean delete_ssid = true;

	private HomeLeadReceiver HomeReceiver;
	private VersionUpReceiver VerUpReceiver;

	WLANControl wlanControl = null;
	boolean isCnESwiched = false;
	WifiControl wifiControl = null;
	/**
	 * Raw list of boxed app widget ids. indexOf(int) autoboxes and finds by value, while
	 * remove(int) removes by position, so the unbind branch looks up the index first.
	 */
	ArrayList Clients = new ArrayList();
	SharedPreferences prefMgr = null;
	
	/**
	 * Scan and connect flags cleared together by setSSIDCheck; DelayedHandler clears
	 * last_auto_connect when no login SSID is connected.
	 */
	boolean last_find_ssid = false;
	boolean last_find_wifi_ssid = false;
	boolean last_auto_connect = false;
	String last_login_ssid = null;
	String last_associate_ssid = null;
	private VLCheck vl_checker = null;
	
	/**
	 * Set when a login starts; its int cast is also sent as the auth timer id.
	 */
	long last_login_time = 0;
 	
	/**
	 * Static, so it outlives a destroyed instance. onCreate sets it back to true, and the first
	 * onStart with auto-login on clears it and starts auto-login once. Manual toggles and the last
	 * unbind also clear it so onStart does not start auto-login a second time.
	 */
	private static boolean first_start_service = true;
	/**
	 * Never set back to true in this class, so the one-time resume block in onStart runs once per
	 * process.
	 */
	private static boolean first_start_service2 = true;
	
    /**
     * Every message starts a download of the international SSID list on a new thread.
     */
    Handler LoadInternationalSsidsHandler = new WifiConnectService$1(this);
	
	/**
	 * Counts binds whose action is not the main-app start action; when it returns to 0, onUnbind
	 * schedules the monitor resume and restarts or stops auto-login.
	 */
	static int bindCount = 0;
	/**
	 * Set when the main app starts the service and cleared by tryStop; checkSecurityNotify only
	 * alerts while it is true.
	 */
	static boolean mainStart = false;
	
	/**
	 * Created in onCreate only after boot is complete and set to null in onDestroy. Callers rely
	 * on the same boot check to avoid touching it while it is null.
	 */
	DelayedHandler delayedHandler = null;
	WifiConnectNotify notifySub = null;
	/**
	 * Runs only while connected: setMode starts it when entering CONNECT and cancels it when
	 * entering DISCONNECT; onDestroy also cancels it.
	 */
	Timer updateTimer = null;

	/**
	 * Passed to wlanControl.login from btnClickedConnect; completeLogout is passed to
	 * wlanControl.logout.
	 */
	private WLANControl.CallbackHandler completeLogin = new WifiConnectService$2(this);
	
	private WLANControl.CallbackHandler completeLogout = new WifiConnectService$3(this);
	
	/**
	 * Built lazily on the first bind and dropped when the last counted client unbinds, so the next
	 * bind gets a fresh binder.
	 */
	private IBinder mBinder = null;

	String last_ssid = null;

	public CurrentMode getCurrentMode() { return currentMode; }

	@Override
    public IBinder onBind(Intent intent) {
    	onBindRebind(intent);
    	if(mBinder == null) {
    		mBinder = new MyBinder(this);
    	}
        return mBinder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	WifiConnectWidgetView widget_view = new WifiConnectWidgetView(this);
		updateUIs(widget_view);
		setMode(widget_view, currentMode, false, false);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();

		prefMgr = PreferenceManager.getDefaultSharedPreferences(this);
		WifiConnectCneUpdate.makeUserAgent(this);

	    if (isBootComplete()) {
			isStopSelef = false;

	    	// Re-armed on every creation so the first onStart of this instance may start
	    	// auto-login.
	    	first_start_service = true;
	    	
            // カスタマイズ値初期化
            Customize.init(this);
            Customize.UpdateCnEFlag(Build.MODEL);
	
	    	last_find_wifi_ssid = false;
	    	last_find_ssid = false;
	    	last_auto_connect = false;
	    	last_login_ssid = null;
	    	last_associate_ssid = null;
	    	
	    	// Listens for unlock, screen on and off, and system-dialog close; unregistered in
	    	// onDestroy.
	    	reset_SSID_Filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
	    	reset_SSID_Filter.addAction(Intent.ACTION_SCREEN_ON);
	    	reset_SSID_Filter.addAction(Intent.ACTION_SCREEN_OFF);
			reset_SSID_Filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			registerReceiver(reset_SSID_Receiver, reset_SSID_Filter);
	    	
	        wlanControl = new WLANControl(getApplicationContext());
	        // networkChange is a field initializer, so it already exists here: field initializers
	        // run in the constructor, before onCreate.
	        wifiControl = new WifiControl(getApplicationContext(), networkChange);
	        notifySub = new WifiConnectNotify(getApplicationContext(), wifiControl);
	        notifySub.setErrorVIBE(VIBE_ERROR);
	        
			// Stays null if the package lookup fails; config_version then also defaults to null,
			// and the upgrade block is skipped.
			String local_version = null;
			try {
				local_version =getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// The default is the current version, so a missing key never counts as an upgrade.
			// Versions are compared segment by segment as numbers, so "1.10" sorts after "1.9".
			String config_version = prefMgr.getString("config_version", local_version);
			if (config_version != null) {
				// Example: stored "2.3" against installed "2.3.1" pads the missing third segment
				// with "0", 0 < 1 gives -1, and the upgrade flags are written.
				if (compareVersion(config_version, local_version) < 0) {
					SharedPreferences.Editor defPref = prefMgr.edit();
					defPref.putString("config_version", local_version);
					defPref.putBoolean("config_version_update", true);

					// With auto-login off, the commit happens before unsetSsidKey because that
					// method opens and commits its own editor. With auto-login on, only the
					// in-memory scan flags are reset.
					if (isAutoLogin(this) == false) {

						defPref.putBoolean("wifi_off_detect", true);
						defPref.commit();

						unsetSsidKey();
					}
                    else{

						setSSIDCheck();
					}

					// Only defaults the INFLIGHT manual key when it has never been stored, so an
					// earlier user choice is kept.
					if (prefMgr.getBoolean("International", false) && !prefMgr.contains(Customize.manual_key(WLANControl.LoginType.INFLIGHT))) {
						defPref.putBoolean(Customize.manual_key(WLANControl.LoginType.INFLIGHT), true);
					}

                    defPref.commit();
				}
			}
        
            // Must exist before onStart or a bind runs, because those paths post messages without
            // null checks.
            delayedHandler = new DelayedHandler(this);

	 	        // 今動いているクライアントのIDを取得
			recoverIds(0);

	        notifySub.showNotify(null, disconnectNotifyString(), true, currentMode);
			// Clears the shown-once flag so checkSecurityNotify can alert again in this session.
			prefMgr.edit().putBoolean("security_errorMessage_flg", false).commit();
	        
			{
				if (prefMgr.getBoolean("International", false)) {
					// The international task runs on its own thread so onCreate does not wait for
					// it.
					new Thread(new WifiConnectService$6(this)).start();
				}

				// アップデート待ち受け
				if ( isVersionUp() || prefMgr.getBoolean("VersionUpReceiver.NOTIFY_WAIT_KEY", false) ) {
				    VerUpReceiver = new VersionUpReceiver();
				    IntentFilter infil = new IntentFilter();
				    infil.addAction(Intent.ACTION_TIME_CHANGED);
				    infil.addAction(Intent.ACTION_TIMEZONE_CHANGED);
				    infil.addAction(Intent.ACTION_DATE_CHANGED);
				    infil.addAction("VersionUpReceiver.START_NOTIFY");
				    infil.addAction("VersionUpReceiver.START_TIMER");
				    registerReceiver(VerUpReceiver, infil);
				    Intent send_intent = new Intent("VersionUpReceiver.START_TIMER");
				    sendBroadcast(send_intent);
				}
			}

			// OmakaseService starts only when the feature is on, not paused and international mode
			// is off.
			if (prefMgr.getBoolean("omakase_wifi", false) && !prefMgr.getBoolean("omakase_wifi_pause", false) && !prefMgr.getBoolean("International", false)) {
		    	Intent locSPptintent = new Intent(this, OmakaseService.class);
		    	startService(locSPptintent);
			}

			Intent send_intent = new Intent("WifiConnectVisualizeiReceiver.START_OR_UPLOAD_VISUALIZE");
			sendBroadcast(send_intent);
			send_intent = new Intent("WifiConnectCneUpdateReceiver.START_OR_DOWNLOAD");
			sendBroadcast(send_intent);
			// The quality-check broadcast needs both a ver3 SIM and a listed model; international
			// mode additionally starts the QC-only service.
			if(Customize.isVer3Sim(Customize.getSubscriberId(this)) && Customize.isQualityCheck(Build.MODEL)){
				Intent qualityCheckIntent = new Intent(this, StartMgrService.class);
				qualityCheckIntent.setAction("jp.co.lanretix.checker_android.intent.action.START");
				sendBroadcast(qualityCheckIntent);
			}
			
			if(prefMgr.getBoolean("International", false) && Customize.isVer3Sim(Customize.getSubscriberId(this)) && Customize.isQualityCheck(Build.MODEL)){
				StartQcService();
			}
	    }
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
        if ( !isStopSelef ){
	
			{
				Intent send_intent = new Intent("klab.cognitive.util.wireless.smartswitch.ACTION_BTNCLICK");
				send_intent.putExtra("switch", "STOP");
				sendBroadcast(send_intent);
				if ( updateTimer != null ){
					updateTimer.cancel();
					updateTimer = null;
				}
				if ( VerUpReceiver != null ){ unregisterReceiver(VerUpReceiver); }
				if ( HomeReceiver != null ){ unregisterReceiver(HomeReceiver); }
			}
	
			wlanControl.finish();
			wifiControl.finish();
	        
	        // Clears all five message kinds so nothing runs after the fields below are nulled.
	        if ( delayedHandler != null ){
	        	delayedHandler.removeMessages(DELAYED_RESUME_NOTIFY);
	        	delayedHandler.removeMessages(DELAYED_BUTTON_CLICK);
	        	delayedHandler.removeMessages(DELAYED_NETWORK_STATUS_CHANGE);
		    	delayedHandler.removeMessages(DELAYED_START_SERVICE);
		    	delayedHandler.removeMessages(DELAYED_START_SERVICE_ON_CONNECTED);
	        }
	        delayedHandler = null;
			// Pairs with the registerReceiver in onCreate; both run only on the boot-complete
			// path.
			unregisterReceiver(reset_SSID_Receiver);
	
	        notifySub.cancelNotify(2);
	        notifySub.onDestroy();
	        wlanControl = null;
	        wifiControl = null;

	        Clients.clear();
	        prefMgr = null;
	        vl_checker = null;
        }
    }
    
    @Override
    public void onRebind(Intent intent) {
    	super.onRebind(intent);
    	onBindRebind(intent);
    }

    /**
     * True only when onStart stopped the service because boot was not complete; onDestroy reads it
     * to skip teardown.
     */
    private boolean isStopSelef = false;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        
        int id = 0;
        if ( intent == null ){
        	DebugLog.err(this, "onStart()", "intent null");
        	return;
        }
	    // Stops early and sets the flag that tells onDestroy nothing was created.
	    if (!isBootComplete()) { 
			isStopSelef = true;
	    	stopSelf();
	    	return;
	    }
	    
	    isStopSelef = false;
	    WifiConnectWidgetView widget_view = new WifiConnectWidgetView(this);
	    
        String action = intent.getAction();
        Uri uri = intent.getData();
        if ( action != null && action.length() > 0 ){
        	// ContentUris.parseId reads the last path segment as a number, so a data URI ending in
        	// 7 gives id 7. Without a URI, or without an action, the "appWidgetId" extra is used
        	// and defaults to 0.
        	if ( uri != null ){
        		id = (int)ContentUris.parseId(uri);  
        	}
        	else{
        		id = intent.getIntExtra("appWidgetId", 0);
        	}
        }
        else{
        	id = intent.getIntExtra("appWidgetId", 0);
        }
	        
        // Main-app starts only make sure the mode is known and set mainStart. The final
        // widget-registration block is skipped for this action.
        if ( Customize.getMainappstartaction().equals(action) ){
	        // アカウント設定画面からの起動時(常駐化アプリ)
    		if (currentMode == CurrentMode.UNKNOWN){
	    		setMode(widget_view, CurrentMode.DISCONNECT, false, false);
	    	}
       		mainStart = true;
        }
	    else if ( ACTION_BUTTON_CLICK.equals(action) ) {
	    	btnClickedConnect(widget_view, id);
	    }
	    else if ( ACTION_AUTO_CONNECT_OR_SPOT_CLICK.equals(action) ) {
			if (!prefMgr.getBoolean("International", false)){
				String userid = prefMgr.getString(Customize.userid_key(WLANControl.LoginType.AU), "");
				String password = prefMgr.getString(Customize.password_key(WLANControl.LoginType.AU),"");
				// Example: user id "u" with an empty password counts as incomplete, so the
				// settings screen opens unless the SIM and model qualify for EAP.
				if ( !(userid.equals("") || password.equals("")) || (Customize.isVer3Sim(Customize.getSubscriberId(this)) && Customize.isEapModel(Build.MODEL)) ){
					Intent i = new Intent(this, WifiConnectPermission.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("START_MAP", true);
					startActivity(i);
				}
				else{
					btnClickedConfig(widget_view, id);
				}
			} else {
				btnClickedAutoConnect(widget_view, id, true);
			}
	    }
	    else if ( ACTION_AUTO_CONNECT_CLICK.equals(action) ) {
			// 自動ログイン実行
			btnClickedAutoConnect(widget_view, id, true);
	    }
	    else if ( ACTION_AUTO_CONNECT_STOP.equals(action) ) {
            	// 自動ログイン停止
            	stopAutoConnect(widget_view, id);
	    }
	    else if ( ACTION_AUTO_CONNECT_CLICK2.equals(action) ) {
			// 自動ログイン実行
			btnClickedAutoConnect(widget_view, id, false);
	    }
	    else if ( ACTION_AUTO_CONNECT_CLICK3.equals(action) ) {
			// 自動ログイン実行
			if(Customize.isVer3Sim(Customize.getSubscriberId(this)) && Customize.isEapModel(Build.MODEL)) {
				btnClickedAutoConnectLteWidget(widget_view, id, true);
			} else {
				btnClickedAutoConnect(widget_view, id, true);
			}
	    }
	    else if ( ACTION_AUTO_CONNECT_CLICK4.equals(action) ) {
			// 自動ログイン実行
			if(Customize.isVer3Sim(Customize.getSubscriberId(this)) && Customize.isEapModel(Build.MODEL)) {
				btnClickedAutoConnectLteWidget(widget_view, id, false);
			} else {
				btnClickedAutoConnect(widget_view, id, false);
			}
	    }
	    else if ( ACTION_PROGRESS_CLICK.equals(action) ) {
	    	btnClickedConnect(widget_view, id);
	    }
	    else if ( ACTION_STATUS_CLICK.equals(action) ) {
	    	btnClickedConfig(widget_view, id);
	    }
	    else if ( ACTION_ANT_CLICK.equals(action) ) {
	    	btnClickedConfig(widget_view, id);
	    }
	    else if ( ACTION_SETTING_CLICK.equals(action) ) {
	    	btnClickedConfig(widget_view, id);
	    }
	    else if ( ACTION_UNBIND_SERVICE.equals(action) ){
	        // UI終了時
	        if ( id < 0 ){
	    		Clients.clear();
	    		saveClients();
	        }
	        else if ( id != AppWidgetManager.INVALID_APPWIDGET_ID ){
	        	int index = Clients.indexOf(id);
	        	if ( index != -1 ){
	        		Clients.remove(index);
	        		saveClients();
	        	}
	        }
	        else{
	        	DebugLog.err(this, "onStart(),unbind Err no id");
	        }
	        return;
	    }
	    else if (ACTION_HOME_ERROR_WAN_NO_CONNECT.equals(action)) {
	    	notifySub.showErrorMessage(currentMode, ERROR_CODE.ERROR_HOME_WAN_NO_CONNECT, -1, WLANControl.LoginType.INVALID, null);
	    }
	    else if (ACTION_HOME_ERROR_IP_FAIL.equals(action)) {
	    	notifySub.showErrorMessage(currentMode, ERROR_CODE.ERROR_HOME_IP_FAIL, -1, WLANControl.LoginType.INVALID, null);
	    }
	    else if (ACTION_HOME_ERROR_PPPOE_NONE.equals(action)) {
	    	notifySub.showErrorMessage(currentMode, ERROR_CODE.ERROR_HOME_PPPOE_NONE, -1, WLANControl.LoginType.INVALID, null);
	    }
	    else if (ACTION_HOME_ERROR_PPPOE_NO.equals(action)) {
	    	notifySub.showErrorMessage(currentMode, ERROR_CODE.ERROR_HOME_PPPOE_NO, -1, WLANControl.LoginType.INVALID, null);
	    }
	    else if (ACTION_HOME_ERROR_PPPOE_ERROR.equals(action)) {
	    	notifySub.showErrorMessage(currentMode, ERROR_CODE.ERROR_HOME_PPPOE_ERROR, -1, WLANControl.LoginType.INVALID, null);
	    }
	    else if (ACTION_INTERMATIONAL_BOOT_COMPLETED.equals(action)) {
	    	notifySub.showErrorMessage(currentMode,ERROR_CODE.ERROR_NO_ERROR_INTERNATIONAL_BOOT_COMPLETED, -1, WLANControl.LoginType.INVALID, null);
	    }
	    else if ( ACTION_SIGNUP_ERROR.equals(action) ){
		notifySub.showErrorMessage(currentMode, ERROR_CODE.ERROR_SIGNUP, -1, WLANControl.LoginType.INVALID, null);
	    }
	    else if ( ACTION_SIGNUP_DEVICE_OVER.equals(action) ){
		notifySub.showErrorMessage(currentMode, ERROR_CODE.ERROR_SIGNUP_DEVICE_OVER, -1, WLANControl.LoginType.INVALID, null);
	    }
	    else if ( ACTION_VERSIONUP.equals(action) ){
		// The version-up message is shown once, and then the receiver is unregistered and nulled
		// so onDestroy does not unregister it again.
		notifySub.showErrorMessage(currentMode, ERROR_CODE.VERSION_UP, -1, WLANControl.LoginType.INVALID, null);
	    	// VERSIONUPを受け取ったので終了
		if(VerUpReceiver != null){
		    unregisterReceiver(VerUpReceiver);
		    VerUpReceiver = null;
		}

	    }
	    else if ( ACTION_CANCEL_ERROR_NOTYFY.equals(action) ){
	    	// エラーメッセージキャンセル
		notifySub.cancelNotify(2);
	    }
	    else if ( ACTION_CANCEL_ERROR_NOTYFY2.equals(action) ){
	    	// エラーメッセージキャンセル
		notifySub.cancelNotify(3);
	    }
	    else if ( ACTION_CANCEL_ERROR_NOTYFY3.equals(action) ){
	    	// エラーメッセージキャンセル
		notifySub.cancelNotify(4);
        }
        // Runs once per process: it restores auto-login if "nepital_stop" was set, clears that
        // flag, un-pauses and restarts the Omakase list service, resumes CnE, and clears
        // "home_status_check_stop".
        if (first_start_service2) {
        	if ( prefMgr.getBoolean("nepital_stop", false) ){

                // nepital ONの処理
		        switchAutoLogin(true);
        	}
        	prefMgr.edit().putBoolean("nepital_stop", false).commit();

			// おまかせONの処理
			if (prefMgr.getBoolean("omakase_wifi", false)) {
				// おまかせリスト自動更新をONにする
				prefMgr.edit().putBoolean("omakase_wifi_pause", false).commit();
				Intent locSPptintent = new Intent(this, OmakaseService.class);
				startService(locSPptintent);
			}

            // cne
		    new CneControl().resumeCne(this);

            first_start_service2 = false;
			prefMgr.edit().putBoolean("home_status_check_stop", false).commit();
		}

        // 自動ログイン 開始？
	    if ( isAutoLogin(this) && first_start_service){
	    	first_start_service = false;

            String subscriberId = Customize.getSubscriberId(this);
            String phoneNumber = Customize.getLineNumber(this);
            CustomizeBase.SIM_MODE simMode = Customize.getSimMode(subscriberId);
            boolean enableStart = true;
            if (simMode == CustomizeBase.SIM_MODE.NOT_AU)
            {
                enableStart = false;
            }
            if ( checkMismatch(simMode, subscriberId, phoneNumber) ){
                enableStart = false;
            }

            if (enableStart)
            {
                StartAutoLogin(true, false);
            }
            else
            {
				prefMgr.edit();
				// 自動ログインを停止する
	            switchAutoLogin(false);

				// 一定時間後はずす
				delayedHandler.removeMessages(DELAYED_NETWORK_STATUS_CHANGE);
				delayedHandler.sendEmptyMessageDelayed(DELAYED_NETWORK_STATUS_CHANGE, 3000);

				StartAutoLogin(false);
            }
        }
		// Cleared after every handled start.
		prefMgr.edit().putBoolean("BOOT_COMPLETED", false).commit();

    	// Id -1 (as sent by DelayedHandler) still refreshes the mode but is never stored as a
    	// client. setMode with needUpdate true only posts a notification when the mode actually
    	// changed.
    	if ( !Customize.getMainappstartaction().equals(action) ) {
	    	if ( id != AppWidgetManager.INVALID_APPWIDGET_ID ){
	    		if (currentMode == CurrentMode.UNKNOWN){
		    		setMode(widget_view, CurrentMode.DISCONNECT, false, false);
		    	}
    			if (id != -1 && Clients.indexOf(id) == -1){
		    		Clients.add(id);
					saveClients();
		    	}

    			setMode(widget_view, currentMode, true, false);
		    }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
    	super.onUnbind(intent);
        String action = intent.getAction();
    	if ( isBootComplete() ){
    		if ( !Customize.getMainappstartaction().equals(action) ){
				// Mirrors onBindRebind, which counts only non-main-app actions, so the counter
				// stays balanced.
				--bindCount;
				
				if ( bindCount == 0 ){
					delayedHandler.removeMessages(DELAYED_RESUME_NOTIFY);
					delayedHandler.sendEmptyMessageDelayed(DELAYED_RESUME_NOTIFY, 1000);
					mBinder = null;

					if (!prefMgr.getBoolean("International", false)) {
						if (isAutoLogin(this)) {
							first_start_service = false;
							StartAutoLogin(true);
						} else {
							StartAutoLogin(false);
						}
					}
					setMode(new WifiConnectWidgetView(this), currentMode, true, false);
				}
			}
        }
        return false;	// onRebind()は無いsupport
    }
    
    /**
     * Given to WifiControl in onCreate, and invoked with two nulls by DelayedHandler to refresh
     * from the current network state.
     */
    final WifiControl.NetworkStatusChangeHandler networkChange = new WifiConnectService$4(this);
    
    private BroadcastReceiver reset_SSID_Receiver = new WifiConnectService$5(this);
    
    private IntentFilter reset_SSID_Filter = null;

    /**
     * Always passes needUpdate false, so callers of this overload never trigger a notification or
     * vibration.
     */
    public void setMode(CurrentMode mode){
    	setMode(new WifiConnectWidgetView(this), mode, false, false);
    }

    public void setSSIDCheck(){
    	last_find_wifi_ssid = false;
    	last_find_ssid = false;
    	last_auto_connect = false;
    }

	private void setupSSID(WLANControl.LoginType login_type) {
        boolean setsettings = prefMgr.getBoolean(Customize.setssid_key(login_type), true);
    
        if (setsettings||(wifiControl.isWifiEnabled()==false)){
            return;
        }
        
        String ssid = wifiControl.connectedSSID();
        if (ssid == null) {
        	ssid = "";
        }

    	ArrayList ssids = Customize.ssid_set(login_type);
        for(Object ssid_set_ : ssids){
            CustomizeBase.SSID_SET ssid_set = (CustomizeBase.SSID_SET) ssid_set_;
            
            if (!ssid_set.set_ssid) {
                continue;
            }

            if (ssid_set.ssid.equals(ssid)){
            
            } else {
            
                if (ssid_set.keymgmt == WifiConfiguration.KeyMgmt.WPA_EAP) {
                    String encoded_user = prefMgr.getString(Customize.userid_key(login_type), "");
                    String user = "";
        			if(encoded_user.length() > 0) {
                    	user = CryptUtil.decrypt(encoded_user);
            		}
                    String encoded_password = prefMgr.getString(Customize.password_key(login_type), "");
                    String password = "";
        			if(encoded_password.length() > 0) {
                    	password = CryptUtil.decrypt(encoded_password);
            		}

            		wifiControl.addConfig(ssid_set.ssid, ssid_set.key, ssid_set.keymgmt, ssid_set.algorithm, user, password, ssid_set.stealth);
                }
                else {
            		wifiControl.addConfig(ssid_set.ssid, ssid_set.key, ssid_set.keymgmt, ssid_set.algorithm,"", "", ssid_set.stealth);
                }
            }
        }
        
		// ssidset flareg on
		prefMgr.edit().putBoolean(Customize.setssid_key(login_type), true).commit();
	}
	
	/**
	 * Each entry is cast to Integer, which holds because Clients is only filled with boxed widget
	 * ids.
	 */
	final void delete_last_ssids(){
		for(Object id : Clients){
			Customize.delete_last_ssid((Integer)id);
		}
	}

	/**
	 * Reads the hidden system property through reflection on API 9 and above; only the value "1"
	 * counts as booted. Lower API levels and any reflection failure count as booted.
	 */
	private boolean isBootComplete() {
		boolean result = true;
		if (Build.VERSION.SDK_INT >= 9){
			try{
				Class<?> clazz = Class.forName("android.os.SystemProperties");
				Method method =	 clazz.getMethod("get", new Class<?>[] { String.class });
				String isBooted = (String)method.invoke(clazz, new Object[]{"sys.boot_completed"});
				result = isBooted.equals("1");
			}catch (Exception err){
			}
		}

		return result;
	}

	/**
	 * Splits on dots, pads the shorter version with "0" segments and compares numerically, giving
	 * -1, 0 or 1. A segment that is not a number falls back to String.compareTo, whose sign can
	 * have any magnitude, so callers should test only the sign. Example: "1.2a" against "1.10"
	 * compares "2a" with "10" as text and returns a positive value.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			String sa = i < pa.length ? pa[i] : "0";
			String sb = i < pb.length ? pb[i] : "0";
			int c;
			try {
				int x = Integer.parseInt(sa);
				int y = Integer.parseInt(sb);
				c = (x < y) ? -1 : ((x == y) ? 0 : 1);
			} catch (NumberFormatException e) {
				c = sa.compareTo(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
	
	// ボタン系
	private void btnClickedAutoConnect(WifiConnectWidgetView widget_view, int id, boolean start_perm){
		if ( !checkIDandPassword(id, start_perm) ){
			CurrentMode status = currentMode;
			SharedPreferences.Editor defPref = prefMgr.edit();
			if (prefMgr.getBoolean("International", false)) {
				{
					if (wifiControl.isWifiEnabled() && wifiControl.isConnectLoginSsid()) {
						if (status == CurrentMode.CONNECT) {
							Intent i = new Intent();
							i.setClassName(this.getPackageName(), "jp.co.galsalia.WifiConnect.WifiConnectLogoutInternational");
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						} else {
							Intent i = new Intent();
							i.setClassName(this.getPackageName(), "jp.co.galsalia.WifiConnect.WifiConnectLoginInternational");
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						}
					}
				}
			}else{
				defPref.putBoolean("security_errorMessage_flg", false).commit();
				
				if ( isAutoLogin(this) ){
					// 自動ログインを停止する
					switchAutoLogin(false);

					// 一定時間後はずす
					delayedHandler.removeMessages(DELAYED_NETWORK_STATUS_CHANGE);
					delayedHandler.sendEmptyMessageDelayed(DELAYED_NETWORK_STATUS_CHANGE, 3000);

					StartAutoLogin(false);
				}else{
				
					// 自動ログイン実行
					switchAutoLogin(true);

					// 一定時間後はずす
					delayedHandler.removeMessages(DELAYED_NETWORK_STATUS_CHANGE);
					delayedHandler.sendEmptyMessageDelayed(DELAYED_NETWORK_STATUS_CHANGE, 3000);
					
					// Cleared so the next onStart does not start auto-login a second time. The
					// disconnect from all known SSID sets happens before StartAutoLogin.
					first_start_service = false;
					wifiControl.disconnect(Customize.get_all_ssid_set());
					StartAutoLogin(true);
				}
			}
		}
	}
	
	/**
	 * Same toggle as btnClickedAutoConnect, but gated on an EAP-capable SIM and model and using
	 * the lighter LTE-widget check, which skips the permission and credential tests. On other
	 * devices it does nothing.
	 */
	private void btnClickedAutoConnectLteWidget(WifiConnectWidgetView widget_view, int id, boolean start_perm){
	if(Customize.isVer3Sim(Customize.getSubscriberId(this)) && Customize.isEapModel(Build.MODEL)) {
		if ( !checkIDandPasswordLteWidget(id, start_perm) ){
			CurrentMode status = currentMode;
			SharedPreferences.Editor defPref = prefMgr.edit();
			if (prefMgr.getBoolean("International", false)) {
				{
					if (wifiControl.isWifiEnabled() && wifiControl.isConnectLoginSsid()) {
						if (status == CurrentMode.CONNECT) {
							Intent i = new Intent();
							i.setClassName(this.getPackageName(), "jp.co.galsalia.WifiConnect.WifiConnectLogoutInternational");
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						} else {
							Intent i = new Intent();
							i.setClassName(this.getPackageName(), "jp.co.galsalia.WifiConnect.WifiConnectLoginInternational");
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						}
					}
				}
			}else{
				defPref.putBoolean("security_errorMessage_flg", false).commit();
				
				if ( isAutoLogin(this) ){
					// 自動ログインを停止する
					switchAutoLogin(false);

					// 一定時間後はずす
					delayedHandler.removeMessages(DELAYED_NETWORK_STATUS_CHANGE);
					delayedHandler.sendEmptyMessageDelayed(DELAYED_NETWORK_STATUS_CHANGE, 3000);

					StartAutoLogin(false);
				}else{
				
					// 自動ログイン実行
					switchAutoLogin(true);

					// 一定時間後はずす
					delayedHandler.removeMessages(DELAYED_NETWORK_STATUS_CHANGE);
					delayedHandler.sendEmptyMessageDelayed(DELAYED_NETWORK_STATUS_CHANGE, 3000);
					
					first_start_service = false;
					wifiControl.disconnect(Customize.get_all_ssid_set());
					StartAutoLogin(true);
				}
			}
		}
	}
	}

	/**
	 * recoverIds first registers the widget id, or loads saved ids when the id is 0. The current
	 * mode then decides the step: UNKNOWN or DISCONNECT attempts a login, CONNECT logs out, and
	 * either transitional state cancels.
	 */
	private void btnClickedConnect(WifiConnectWidgetView widget_view, int id){
		recoverIds(id);
        notifySub.cancelNotify(2);
		
		if ( currentMode == CurrentMode.UNKNOWN || currentMode == CurrentMode.DISCONNECT ){
	  		// 接続状態の確認
			String ssid = wifiControl.connectedSSID();
			LoginType login_type = LoginType.INVALID;
			if(ssid != null) {
				login_type = Customize.getTypeFromSSID(ssid);
			}
    		// A login is tried only when the connected SSID maps to a known login type; not being
    		// connected leaves the type INVALID.
    		if ( login_type != LoginType.INVALID ){
    			String encrypted;
				String encodeID = "";
				String encodePass = "";
   				String phoneNumber;
   				String subscriberId;
       			subscriberId = Customize.getSubscriberId(this);
	    		phoneNumber = Customize.getLineNumber(this);
	    		CustomizeBase.SIM_MODE simMode = Customize.getSimMode(subscriberId);
	    		if ( checkMismatch(simMode, subscriberId, phoneNumber) ){
					notifySub.showErrorMessage(currentMode, ERROR_CODE.ERROR_AUTH, id, login_type, null, null);
	       			notifySub.showNotify(null, disconnectNotifyString(), true, currentMode); 
	       			setMode(widget_view, CurrentMode.DISCONNECT, false, false);
	            }else{
                    // Credentials are stored encrypted; an empty stored value is left as ""
                    // without calling decrypt.
                    encrypted = prefMgr.getString(Customize.userid_key(login_type), "");
					if(encrypted.length() > 0) {
                    	encodeID = CryptUtil.decrypt(encrypted);
            		}
                    encrypted = prefMgr.getString(Customize.password_key(login_type),"");
					if(encrypted.length() > 0) {
                    	encodePass = CryptUtil.decrypt(encrypted);
            		}

	    			boolean manual_key = prefMgr.getBoolean(Customize.manual_key(login_type), false);
					boolean auto_key = getAutoKey(login_type);
	    			// A login needs the manual or the auto key for that type; the auto key
	    			// defaults to true only for AU_EAP.
	    			if ( manual_key || auto_key ){
    					// ステータス変更
						setMode(widget_view, CurrentMode.CONNECTING, true, false);

	    				// 認証タイマーON
	    				Intent send_intent = new Intent("klab.cognitive.util.wireless.smartswitch.ACTION_AUTH_START");
	    				last_login_time = System.currentTimeMillis();
	    				// The int cast keeps the low 32 bits of the millisecond clock, so the id
	    				// can be negative and repeats roughly every 49.7 days.
	    				int auth_id = (int)last_login_time;
	    				send_intent.putExtra("id",auth_id);
	    				sendBroadcast(send_intent);
    					wlanControl.login(login_type, encodeID, encodePass, completeLogin, id);
	    			}else{
	    				setMode(widget_view, CurrentMode.DISCONNECT, false, false);
	    			}
	    		}
    		}else{
	    		setMode(widget_view, CurrentMode.DISCONNECT, false, false);
	    	}
		}else{
			if ( currentMode == CurrentMode.CONNECT ){
				setMode(widget_view, CurrentMode.DISCONNECTING, true, false);
				wlanControl.logout(completeLogout, id);
			}else if ( currentMode == CurrentMode.CONNECTING ){
				wlanControl.cancel(id);
			}
			else if ( currentMode == CurrentMode.DISCONNECTING ){
				wlanControl.cancel(id);
			}
		}

	}
	
	/**
	 * Defaults to true only for AU_EAP, so an unset key enables EAP but leaves the other types
	 * off.
	 */
	final boolean getAutoKey(LoginType type) {
		boolean def = type == LoginType.AU_EAP ? true : false;
		return prefMgr.getBoolean(Customize.auto_key(type), def);
	}

	/**
	 * Sorts every SSID set into enable or disable lists by its auto key, skipping sets already in
	 * the wanted state. Only the list matching the auto-login setting is applied, and the setssid
	 * flags for those types are written only when WifiControl reports success.
	 */
	final void setupSSIDs()
	{
		if (wifiControl.isWifiEnabled()) {
			ArrayList all_ssid_set = Customize.get_all_ssid_set();
			ArrayList enable_ssid_set = new ArrayList();
			ArrayList enable_types = new ArrayList();
			ArrayList disable_ssid_set = new ArrayList();
			ArrayList disable_types = new ArrayList();
			for (Object ssid_set_ : all_ssid_set) {
				CustomizeBase.SSID_SET ssid_set = (CustomizeBase.SSID_SET) ssid_set_;
				if (ssid_set == null) {
					continue;
				}
				boolean manual;
				boolean setSsidFlag;
				// AU_EAP defaults differ from the others: auto defaults to true and setssid to
				// false, whereas the other types default to auto false and setssid true.
				if (ssid_set.type == LoginType.AU_EAP) {
					manual = !prefMgr.getBoolean(Customize.auto_key(ssid_set.type), true);
					setSsidFlag = prefMgr.getBoolean(Customize.setssid_key(ssid_set.type), false);
				} else {
					manual = !prefMgr.getBoolean(Customize.auto_key(ssid_set.type), false);
					setSsidFlag = prefMgr.getBoolean(Customize.setssid_key(ssid_set.type), true);
				}

				// The && binds before ||. AU_EAP is skipped on devices without an EAP SIM and
				// model, and any set is skipped when its flag already matches: a manual set with
				// setssid false is already removed, an auto set with setssid true is already
				// added. Example: WI2 with auto on and no stored setssid defaults to true, so it
				// is skipped.
				if (ssid_set.type == LoginType.AU_EAP && (!Customize.isVer3Sim(Customize.getSubscriberId(this)) || !Customize.isEapModel(Build.MODEL))
						|| (manual ? !setSsidFlag : setSsidFlag)) {
					continue;
				}

				if (manual) {
					disable_ssid_set.add(ssid_set);
					if (!disable_types.contains(ssid_set.type)) {
						disable_types.add(ssid_set.type);
					}
				} else {
					enable_ssid_set.add(ssid_set);
					if (!enable_types.contains(ssid_set.type)) {
						enable_types.add(ssid_set.type);
					}
				}
			}

			if (isAutoLogin(this)) {
				// enable
				if (enable_types.size() > 0 && enable_ssid_set.size() > 0 && wifiControl.enableConfigs(enable_ssid_set)) {
					Iterator enable_types_iter = enable_types.iterator();
					for (; enable_types_iter.hasNext(); ) {
						// ssidset flareg on
						prefMgr.edit().putBoolean(Customize.setssid_key((LoginType) enable_types_iter.next()), true).commit();
					}
				}
			} else {
				// disable
				if (disable_types.size() > 0 && disable_ssid_set.size() > 0 && wifiControl.disableORdeleteConfigs(disable_ssid_set, true)) {
					Iterator disable_types_iter = disable_types.iterator();
					for (; disable_types_iter.hasNext(); ) {
						// ssidset flareg off
						prefMgr.edit().putBoolean(Customize.setssid_key((LoginType) disable_types_iter.next()), false).commit();
					}
				}
			}
		}
	}
	
	/**
	 * In connected or transitional modes the settings screen gets OnlineMode. Otherwise the error
	 * notification is cleared before opening it.
	 */
	private void btnClickedConfig(WifiConnectWidgetView widget_view, int id){
		if ( !checkIDandPassword(id, true) ){
			recoverIds(id);
			if (currentMode != CurrentMode.UNKNOWN &&
				currentMode != CurrentMode.DISCONNECT ){

				Intent i;
	            i = new Intent(this, WifiConnectPref.class);
	            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		        i.setAction("jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG");
		        i.putExtra("appWidgetId", id);
		        if ( CAN_SETTING_ONLINE ){
		        	i.putExtra("OnlineMode", true);
		        }
   		        startActivity(i);
	        }else{
	            
				//いったん全削除
				notifySub.cancelNotify(2);
	            
		        Intent i = new Intent(this, WifiConnectPref.class);
		        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		        i.setAction("jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG");
		        i.putExtra("appWidgetId", id);
		        startActivity(i);
		    }
		}
	}

	/**
	 * Clears the same eight keys as switchAutoLogin(false), queues a refresh 3 s out, and stops
	 * auto-login without the Wi-Fi scan step.
	 */
	private void stopAutoConnect(WifiConnectWidgetView widget_view, int id){
		SharedPreferences.Editor defPref = prefMgr.edit();
		// This commit writes only the flag; the later puts on the same editor are saved by the
		// second commit.
		defPref.putBoolean("security_errorMessage_flg", false).commit();
		defPref.putBoolean(Customize.manual_key(LoginType.AU), false);
		defPref.putBoolean(Customize.auto_key(LoginType.AU), false);
		defPref.putBoolean(Customize.manual_key(LoginType.AU_EAP), false);
		defPref.putBoolean(Customize.auto_key(LoginType.AU_EAP), false);
		defPref.putBoolean(Customize.manual_key(LoginType.WI2), false);
		defPref.putBoolean(Customize.auto_key(LoginType.WI2), false);
		defPref.putBoolean(Customize.manual_key(LoginType.UQ), false);
		defPref.putBoolean(Customize.auto_key(LoginType.UQ), false);
		defPref.commit();

		// 一定時間後はずす
		delayedHandler.removeMessages(DELAYED_NETWORK_STATUS_CHANGE);
		delayedHandler.sendEmptyMessageDelayed(DELAYED_NETWORK_STATUS_CHANGE, 3000);

		StartAutoLogin(false, true);
	}
	
	/**
	 * Returns true when the caller must stop. A non-AU SIM blocks only when lifecycle is true,
	 * while a mismatch always blocks and opens the check screen only when lifecycle is true.
	 */
	private boolean checkIDandPasswordLteWidget(int id, boolean lifecycle){
		boolean start_activty = false;
	
		String phoneNumber;
		String subscriberId;
		
		subscriberId = Customize.getSubscriberId(this);
		phoneNumber = Customize.getLineNumber(this);
		
       	CustomizeBase.SIM_MODE simMode = Customize.getSimMode(subscriberId);
        if (simMode == CustomizeBase.SIM_MODE.NOT_AU && lifecycle){
			// SIM判定ができないので処理はキャンセルします
			Intent i = new Intent();
			i.setClassName(getString(R.string.package_name_main), "jp.co.galsalia.WifiConnect.WifiConnectInit");
			i.putExtra("appWidgetId", id);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			start_activty = true;
	    }
	    else{
    		if ( checkMismatch(simMode, subscriberId, phoneNumber) ){
    			if(lifecycle) {
	    			Intent i = new Intent();
	   	         	i.setClassName(this, Customize.makeClassName("WifiConnectInitCheck"));
		        	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setData(Uri.parse(getString(R.string.support_link)));
					i.putExtra("error", true);
		        	startActivity(i);
				}
				start_activty = true;
	    	}
	    }
	    
	    return start_activty;
	}
	
	private boolean checkIDandPassword(int id, boolean lifecycle) { 
		boolean start_activty = false;
	
		boolean permission = prefMgr.getBoolean("isPermission", false);
		// Parsed as (version-up pending && lifecycle) || !permission: missing permission blocks
		// even silent calls, while a pending version-up blocks only calls that may open a screen.
		if (VersionUpActivity.check(this) && lifecycle || !permission) {
		    if(lifecycle) {
		    	final String packageName = Customize.makeClassName("WifiConnectPermission");
				Intent i = new Intent();
			  	i.setClassName(this, packageName);
		  	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("appWidgetId", id);
		  	    startActivity(i);
			}
			start_activty = true;
		}
		else {
		
			String phoneNumber;
			String subscriberId;
			String un;
			String pw;
			
			subscriberId = Customize.getSubscriberId(this);
			phoneNumber = Customize.getLineNumber(this);
			
	       	CustomizeBase.SIM_MODE simMode = Customize.getSimMode(subscriberId);
	        if (simMode == CustomizeBase.SIM_MODE.NOT_AU && lifecycle){
				// SIM判定ができないので処理はキャンセルします
				Intent i = new Intent();
				i.setClassName(getString(R.string.package_name_main), "jp.co.galsalia.WifiConnect.WifiConnectInit");
				i.putExtra("appWidgetId", id);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				start_activty = true;
	    	} else {
	    		un = prefMgr.getString(Customize.userid_key(LoginType.AU), "");
	    		pw = prefMgr.getString(Customize.password_key(LoginType.AU),"");
			
	    		// Missing AU credentials send the user to settings (when allowed) and always block
	    		// the caller.
	    		if (un.equals("") || pw.equals("")) {
					if(lifecycle){
						Intent  i;
	    				recoverIds(id);
	    				if (currentMode != CurrentMode.UNKNOWN &&
	    					currentMode != CurrentMode.DISCONNECT ){

							i = new Intent(this, WifiConnectPref.class);
	     					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
 	    		       	    i.setAction("jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG");
 	    		       	    i.putExtra("appWidgetId", id);
	    		            if ( CAN_SETTING_ONLINE ){
	    		            	i.putExtra("OnlineMode", true);
	    		            }
   	    		   	        startActivity(i);
	    		    	}else{
        		
							i = new Intent(this, WifiConnectPref.class);
	    		            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	    		            i.setAction("jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG");
	    		            i.putExtra("appWidgetId", id);
	    		            
			    	        //いったん全削除
	    			        notifySub.cancelNotify(2);
    			            
	    			        startActivity(i);
	    			    }
    				}
					start_activty = true;
	    		} else if ( checkMismatch(simMode, subscriberId, phoneNumber) ){
					if(lifecycle){
		    			Intent i = new Intent();
	   	         		i.setClassName(this, Customize.makeClassName("WifiConnectInitCheck"));
			        	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setData(Uri.parse(getString(R.string.support_link)));
						i.putExtra("error", true);
			        	startActivity(i);
					}
					start_activty = true;
	        	}
	        }
	    }
	    
	    return start_activty;
	}

	/**
	 * Shows the international notice once while a login SSID is connected and the mode is
	 * DISCONNECT. Leaving that state cancels notification 2 and re-arms the flag.
	 */
	final void checkInternationalSsid() {
		if (prefMgr.getBoolean("International", false)) {
			if (wifiControl.isConnectLoginSsid() && currentMode == CurrentMode.DISCONNECT) {
				if (prefMgr.getBoolean("international_alert", true) && !prefMgr.getBoolean("scan_international_flg", false)) {
					notifySub.showErrorMessage(currentMode, ERROR_CODE.ERROR_NO_ERROR_INTERNATIONAL, -1, LoginType.INVALID, null);
					prefMgr.edit().putBoolean("scan_international_flg", true).commit();
				}
			} else {
				notifySub.cancelNotify(2);
				prefMgr.edit().putBoolean("scan_international_flg", false).commit();
			}
		}
	}

	/**
	 * Calls WifiConnectInit.isMismatch statically through reflection. Any failure, including a
	 * null result on unboxing, is logged and treated as no mismatch.
	 */
	private boolean checkMismatch(CustomizeBase.SIM_MODE simMode, String subscriberId,String phoneNumber) {
		boolean mismatch = false;
		try {
			Class<?> init = Class.forName("jp.co.galsalia.WifiConnect.WifiConnectInit");
			Method method =  init.getMethod("isMismatch",new Class<?>[] {Context.class, CustomizeBase.SIM_MODE.class, String.class, String.class});
			mismatch = (Boolean) method.invoke(null, new Object[]{this, simMode, subscriberId, phoneNumber});
		}catch (Exception e) {
			DebugLog.err(this, "checkMismatch() e="+e.toString());
		}
		return mismatch;
	}

	/**
	 * Alerts only when not international, auto-login is on, Wi-Fi is on and no session is up. It
	 * shows once until checkSecurityError reports clear, which resets the flag.
	 */
	final void checkSecurityNotify() {
		if (!prefMgr.getBoolean("International", false) && isAutoLogin(this) && wifiControl.isWifiEnabled()
				&& currentMode != CurrentMode.CONNECT) {
			if (wifiControl.checkSecurityError()) {
				if (!prefMgr.getBoolean("security_errorMessage_flg", false) && prefMgr.getBoolean("spot_alert", true) && mainStart) {
					notifySub.showErrorMessage(currentMode, ERROR_CODE.ERROR_SECURITY, -1, LoginType.INVALID, null);
					prefMgr.edit().putBoolean("security_errorMessage_flg", true).commit();
				}
			} else {
				prefMgr.edit().putBoolean("security_errorMessage_flg", false).commit();
			}
		}
	}

	final void updateUIs(WifiConnectWidgetView widget_view){
		// Redraws each registered widget id with the given view builder.
		if ( !Clients.isEmpty() ){
			Iterator it = Clients.iterator();
			while (it.hasNext())
			{
				int id = ((Integer)it.next()).intValue();
				widget_view.updateUI(this, id);
			}
		}
	}
	
	/**
	 * Decodes the stored ordinal back to a mode, with any other value giving UNKNOWN, then appends
	 * the stored ids to Clients without clearing it first. Reordering CurrentMode would change
	 * what saved ordinals mean.
	 */
	private void loadClients(){
		if ( prefMgr != null ){
			int mode = prefMgr.getInt("new_current_mode", CurrentMode.UNKNOWN.ordinal());
			if ( mode == CurrentMode.CONNECT.ordinal() ){
				currentMode = CurrentMode.CONNECT;
			}
			else if ( mode == CurrentMode.CONNECTING.ordinal() ){
				currentMode = CurrentMode.CONNECTING;
			}
			else if ( mode == CurrentMode.DISCONNECT.ordinal() ){
				currentMode = CurrentMode.DISCONNECT;
			}
			else if ( mode == CurrentMode.DISCONNECTING.ordinal() ){
				currentMode = CurrentMode.DISCONNECTING;
			}
			else{
				currentMode = CurrentMode.UNKNOWN;
			}
			int count = prefMgr.getInt("current_client_count", 0);
			if ( count > 0 ){
				int i;
				for (i = 0; i < count; ++i ){
					int mode_val = prefMgr.getInt("current_client_" + i, 0);
					
					Clients.add(mode_val);
				}
			}
		}
	}
	
	/**
	 * Writes the mode ordinal, the count, and ids under current_client_0 to
	 * current_client_{count-1}. An empty list saves count 0 and UNKNOWN, so a fresh load starts
	 * unknown; keys past the count are left in place but never read.
	 */
	private void saveClients(){
		if ( prefMgr != null ){
			SharedPreferences.Editor defPref = prefMgr.edit();
			
			defPref.putInt("new_current_mode",currentMode.ordinal());
			int i = 0;
			if ( !Clients.isEmpty() ){
				Iterator it = Clients.iterator();
				defPref.putInt("current_client_count", Clients.size());
				while (it.hasNext())
				{
					Integer mode = (Integer)it.next();
					defPref.putInt("current_client_"+i, mode.intValue());
					++i;
				}
				if ( i == 0 ){
					defPref.putInt("new_current_mode",	CurrentMode.UNKNOWN.ordinal());
				}
			}
			else{
				defPref.putInt("current_client_count", 0);
				defPref.putInt("new_current_mode",	CurrentMode.UNKNOWN.ordinal());
			}
			defPref.commit();
		}
	}
	
	/**
	 * Id 0 loads the saved state. Any other id is added when new, except -1, which marks internal
	 * requests.
	 */
	private void recoverIds(int appWidgetId){
		if ( appWidgetId != 0 ){
			boolean recover = false;
			Iterator it = Clients.iterator();
			while (it.hasNext()){
				int id =((Integer)it.next()).intValue();
				if ( id == appWidgetId ){
					recover = true;
					break;
				}
			}
			if ( !recover && appWidgetId!= -1){
				Clients.add(appWidgetId);
			}
		}
		else{
			loadClients();
		}
	}
	
	/**
	 * Always broadcasts the new mode first. The international logout warning compares the old
	 * currentMode, so it must run before the assignment.
	 */
	final void setMode(WifiConnectWidgetView widget_view, CurrentMode mode, boolean needUpdate, boolean clientSetMode){
		Intent szImpIntent = new Intent("jp.co.galsalia.WifiConnect.WifiConnectPref.ACTION_LOGIN");
		szImpIntent.putExtra("mode", mode);
		sendBroadcast(szImpIntent);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if(pref.getBoolean("International", false) &&
		        currentMode == CurrentMode.CONNECT &&
		        mode == CurrentMode.DISCONNECT){
			notifySub.showErrorMessage( currentMode, ERROR_CODE.ERROR_LOGOUT_NOT_COMPLETE, -1, WLANControl.LoginType.INVALID, null);
		}

		// With a null view nothing below runs, so currentMode stays unchanged.
		if ( widget_view != null ){
			CurrentMode old_mode = currentMode;
			
			currentMode = mode;
			
			widget_view.setMode(this, mode, Customize.is_ignore_logout(wifiControl.connectedSSID()));
			widget_view.updateRSSI(this, (wlanControl != null)?wifiControl.connectedRSSI():-1, mode);
			updateUIs(widget_view);
		
			// Notification and vibration fire only for a real change from a known mode. Example:
			// CONNECTING to CONNECT with needUpdate true shows the connected notice with
			// VIBE_CONNECT and starts the timer 1 s later, then every 2 s.
			if ( needUpdate ){
				if ( old_mode != CurrentMode.UNKNOWN && old_mode != mode ){
					if ( mode == CurrentMode.CONNECTING ){
				        	notifySub.showNotify(connectingNotifyString(), connectingNotifyString(), false, currentMode);
				    }else if ( mode == CurrentMode.DISCONNECTING ){
				        	notifySub.showNotify(null, disconnectingNotifyString(), false, currentMode);
				    }else if ( mode == CurrentMode.DISCONNECT ){

				        	notifySub.showNotify(logoutMsgString(clientSetMode), disconnectNotifyString(), true, currentMode, VIBE_DISCONNECT);
							if ( updateTimer != null ){
								updateTimer.cancel();
								updateTimer = null;
							}
				    }else if ( mode == CurrentMode.CONNECT ){
					    notifySub.showNotify(loginMsgString(clientSetMode), connectNotifyString(), false, currentMode, VIBE_CONNECT);
					    if ( updateTimer == null ){
							updateTimer = new Timer();
							updateTimer.schedule(new WifiConnectService$MyTimerTask(this), 1000, 2000);
						}
					}		
				}
			}
		}
	}

	/**
	 * true re-posts the current mode's notification without vibration; false deletes the
	 * notification.
	 */
	protected void updateNotify(boolean con_only){
		if ( con_only ){
			if ( currentMode == CurrentMode.CONNECTING ){
		        notifySub.showNotify(connectingNotifyString(), connectingNotifyString(), false, currentMode);
			}else if ( currentMode == CurrentMode.DISCONNECTING ){
			    notifySub.showNotify(null, disconnectingNotifyString(), false, currentMode);
			}
			else if ( currentMode == CurrentMode.DISCONNECT ){
		        notifySub.showNotify(null, disconnectNotifyString(), false, currentMode);
			}
			else if ( currentMode == CurrentMode.CONNECT ){
			    notifySub.showNotify(null, connectNotifyString(), false, currentMode);
			}
		}
		else{
			notifySub.deleteNotify();
		}
	}
	
	/**
	 * With AU credentials incomplete, only an EAP-capable device can be in auto-login, read from
	 * the AU_EAP key that defaults to true. With complete credentials the WI2 auto key decides,
	 * defaulting to false. Example: credentials set and WI2 unset gives false.
	 */
	public static boolean isAutoLogin(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String userid = pref.getString(Customize.userid_key(LoginType.AU), "");
		String password = pref.getString(Customize.password_key(LoginType.AU),"");
		if ( userid.equals("") || password.equals("") ){
			if ( Customize.isVer3Sim(Customize.getSubscriberId(context)) && Customize.isEapModel(Build.MODEL) ){
				return pref.getBoolean(Customize.auto_key(LoginType.AU_EAP), true);
			}
			return false;
		}
		return pref.getBoolean(Customize.auto_key(LoginType.WI2), false);
	}
	
	// 起動と停止
	private void StartAutoLogin(final boolean on) {
		// Defaults to the scan step, which may switch Wi-Fi on.
		StartAutoLogin(on, true);
	}

	/**
	 * Starting on an AU SIM with withscan set, and airplane mode not 1, tries to switch Wi-Fi on.
	 * If the state changed, it waits 10 s before starting the connect service and clicking.
	 * Otherwise it refreshes now, starts the service after 10 s when already connected or at once
	 * when not, and clicks at once if disconnected. Stopping cancels pending starts, stops the
	 * service and queues a click so a session that is up or connecting is logged out or cancelled.
	 */
	final void StartAutoLogin(final boolean on, boolean withscan) {
		// 自動ログインを起動する/停止する共通処理
		if (on) {
			sendBroadcast(new Intent("WifiConnectVisualizeiReceiver.AUTO_LOGIN_ON"));

			CustomizeBase.SIM_MODE sim = Customize.getSimMode(Customize.getSubscriberId(this));
			boolean wifi_change = false;
			if ( sim == CustomizeBase.SIM_MODE.AU ){
				try{
					if(withscan && Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON) != 1)
						wifi_change = wifiControl.setWifiState(true);
				}catch(Settings.SettingNotFoundException err){
				}
			}
			
			if ( wifi_change ){
				// WiFi OFF種別の場合、WiFi ONとなる通知を待つ
				// 10秒だけ待ってタイムアウト
				delayedHandler.removeMessages(DELAYED_START_SERVICE_ON_CONNECTED);
		    	delayedHandler.removeMessages(DELAYED_START_SERVICE);
    			delayedHandler.sendEmptyMessageDelayed(DELAYED_START_SERVICE, 10000);
				
				delayedHandler.removeMessages(DELAYED_BUTTON_CLICK);
				if( currentMode == CurrentMode.DISCONNECT ){
					delayedHandler.sendEmptyMessageDelayed(DELAYED_BUTTON_CLICK, 10000);
				}
			}else{
				// WiFi ON種別の場合、処理は一括
	    		delayedHandler.removeMessages(DELAYED_NETWORK_STATUS_CHANGE);
				delayedHandler.sendEmptyMessage(DELAYED_NETWORK_STATUS_CHANGE);
				
				delayedHandler.removeMessages(DELAYED_START_SERVICE_ON_CONNECTED);
				delayedHandler.removeMessages(DELAYED_START_SERVICE);
				if(wifiControl.isConnected() == 1){
					// 現在Wifi-ONの場合、接続状態通知を10秒待ってから処理
					delayedHandler.sendEmptyMessageDelayed(DELAYED_START_SERVICE_ON_CONNECTED, 10000);
				}else{
					// 現在Wifi-OFFの場合、ここで開始
					delayedHandler.sendEmptyMessage(DELAYED_START_SERVICE);
				}
				
				delayedHandler.removeMessages(DELAYED_BUTTON_CLICK);
				if( currentMode == CurrentMode.DISCONNECT ){
					delayedHandler.sendEmptyMessageDelayed(DELAYED_BUTTON_CLICK, 0);
				}
			}
	    } else {
	    	delayedHandler.removeMessages(DELAYED_START_SERVICE);
	    	delayedHandler.removeMessages(DELAYED_START_SERVICE_ON_CONNECTED);
	    	delayedHandler.removeMessages(DELAYED_BUTTON_CLICK);
			// 自動ログインを停止する
	        StartConnectService(false);
			if(currentMode == CurrentMode.CONNECT || currentMode == CurrentMode.CONNECTING) {
				delayedHandler.sendEmptyMessageDelayed(DELAYED_BUTTON_CLICK, 0);
			}
	    	sendBroadcast(new Intent("WifiConnectVisualizeiReceiver.AUTO_LOGIN_OFF"));
	    }
	}

	/**
	 * Enabling turns on the AU_EAP keys on EAP devices and the AU, WI2 and UQ keys when AU
	 * credentials are complete. setSsidKey then clears their setssid flags so setupSSIDs will add
	 * the configurations again. Disabling clears all eight keys.
	 */
	final void switchAutoLogin(boolean enable) {
		SharedPreferences.Editor defPref = prefMgr.edit();
		
		if ( enable ){
			if ( Customize.isVer3Sim(Customize.getSubscriberId(this)) && Customize.isEapModel(Build.MODEL) ){
       			defPref.putBoolean(Customize.manual_key(LoginType.AU_EAP), true);
       			defPref.putBoolean(Customize.auto_key(LoginType.AU_EAP), true);
            }
            String userid = prefMgr.getString(Customize.userid_key(LoginType.AU), "");
            String password = prefMgr.getString(Customize.password_key(LoginType.AU),"");
			if ( !(userid.equals("") || password.equals("")) ){
				defPref.putBoolean(Customize.manual_key(LoginType.AU), true);
				defPref.putBoolean(Customize.auto_key(LoginType.AU), true);
				defPref.putBoolean(Customize.manual_key(LoginType.WI2), true);
				defPref.putBoolean(Customize.auto_key(LoginType.WI2), true);
				defPref.putBoolean(Customize.manual_key(LoginType.UQ), true);
				defPref.putBoolean(Customize.auto_key(LoginType.UQ), true);
            }
            defPref.commit();
            setSsidKey();
		}
		else{
			defPref.putBoolean(Customize.manual_key(LoginType.AU), false);
			defPref.putBoolean(Customize.auto_key(LoginType.AU), false);
			defPref.putBoolean(Customize.manual_key(LoginType.AU_EAP), false);
            defPref.putBoolean(Customize.auto_key(LoginType.AU_EAP), false);
            defPref.putBoolean(Customize.manual_key(LoginType.WI2), false);
            defPref.putBoolean(Customize.auto_key(LoginType.WI2), false);
            defPref.putBoolean(Customize.manual_key(LoginType.UQ), false);
            defPref.putBoolean(Customize.auto_key(LoginType.UQ), false);
            defPref.commit();
		}
	}
	
	/**
	 * Sets the setssid flags to false for the types auto-login covers, which makes setupSSIDs
	 * re-add their configurations.
	 */
	public void setSsidKey() {
		SharedPreferences.Editor defPref = prefMgr.edit();
		if(Customize.isVer3Sim(Customize.getSubscriberId(this)) && Customize.isEapModel(Build.MODEL)){
			defPref.putBoolean(Customize.setssid_key(LoginType.AU_EAP), false);
		}

		String userid = prefMgr.getString(Customize.userid_key(LoginType.AU), "");
		String password = prefMgr.getString(Customize.password_key(LoginType.AU),"");
		if ( !(userid.equals("") || password.equals("")) ){
			defPref.putBoolean(Customize.setssid_key(LoginType.AU), false);
			defPref.putBoolean(Customize.setssid_key(LoginType.WI2), false);
			defPref.putBoolean(Customize.setssid_key(LoginType.UQ), false);
		}
		defPref.commit();
	}

	/**
	 * Counterpart of setSsidKey: marks the same types as set, so the enable pass of setupSSIDs
	 * skips them.
	 */
	public void unsetSsidKey() {
		SharedPreferences.Editor defPref = prefMgr.edit();
		if(Customize.isVer3Sim(Customize.getSubscriberId(this)) && Customize.isEapModel(Build.MODEL)){
			defPref.putBoolean(Customize.setssid_key(LoginType.AU_EAP), true);
		}

		String userid = prefMgr.getString(Customize.userid_key(LoginType.AU), "");
		String password = prefMgr.getString(Customize.password_key(LoginType.AU),"");
		if ( !(userid.equals("") || password.equals("")) ){
			defPref.putBoolean(Customize.setssid_key(LoginType.AU), true);
			defPref.putBoolean(Customize.setssid_key(LoginType.WI2), true);
			defPref.putBoolean(Customize.setssid_key(LoginType.UQ), true);
		}
		defPref.commit();
	}

	/**
	 * On starts the connect component in this package with the SIM, quality-check and CnE flags;
	 * off only broadcasts an "OFF" switch.
	 */
	final void StartConnectService(boolean on) {
		if ( on ){
			Intent send_intent = new Intent();
			send_intent.setClassName(getPackageName(), "klab.cognitive.util.wireless.smartswitch.WirelessSwitchService");
			send_intent.setAction("klab.cognitive.util.wireless.smartswitch.ACTION_BTNCLICK");
			send_intent.putExtra("switch", "ON");
			send_intent.putExtra("lte", Customize.isVer3Sim(Customize.getSubscriberId(this)));
			send_intent.putExtra("is_quality_check", Customize.isQualityCheck(Build.MODEL));
			send_intent.putExtra("cne", Customize.isCnE(Build.MODEL));
			startService(send_intent);
		}
		else{
			{
				Intent send_intent = new Intent("klab.cognitive.util.wireless.smartswitch.ACTION_BTNCLICK");
				send_intent.putExtra("switch", "OFF");
				sendBroadcast(send_intent);
			}
		}
	}

	/**
	 * Same extras as StartConnectService(true), sent to the QC-only component.
	 */
	private void StartQcService(){
		Intent send_intent = new Intent();
		send_intent.setClassName(getPackageName(), "jp.co.galsalia.WifiConnect.WirelessSwitchServiceQcOnly");
		send_intent.setAction("klab.cognitive.util.wireless.smartswitch.ACTION_BTNCLICK");
		send_intent.putExtra("switch", "ON");
		send_intent.putExtra("lte", Customize.isVer3Sim(Customize.getSubscriberId(this)));
		send_intent.putExtra("is_quality_check", Customize.isQualityCheck(Build.MODEL));
		send_intent.putExtra("cne",Customize.isCnE(Build.MODEL));
		startService(send_intent);
	}

	private boolean isHomeLead() {
		return HomeLeadActivity.check(this);
	}
	
	/**
	 * The stored code defaults to -1, so a first run counts as newer. The new code is saved even
	 * when VersionUpActivity.check fails, so a failed check is not retried for this version. A
	 * failed package lookup returns false.
	 */
	private boolean isVersionUp() {
		boolean ret = false;
		SharedPreferences.Editor editor = prefMgr.edit();
		int getVer = prefMgr.getInt("version_code", -1 );
		int nowVer = -1;
		try {
			nowVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if ( nowVer != -1 ) {
		    if (getVer < nowVer) {
			// バージョンアップされたので登録しなおす
			editor.putInt("version_code", nowVer ).commit();
			if ( VersionUpActivity.check(this) ) {
			    return true;
			}
		    }
		}
		return ret;
	}

	/**
	 * Names the provider of the connected SSID's login type, or says nothing is connected.
	 */
	final String connectNotifyString(){
		String ret = null;
    	String connected_ssid = wifiControl.connectedSSID();
		if(connected_ssid == null) {
			ret = getString(R.string.notify_msg_no_connected);
		}
        else {
    		ret = getString(R.string.notify_msg_connect_format, notifySub.getProviderName(Customize.getTypeFromSSID(connected_ssid)));
		}

		return ret;
	}
	
	/**
	 * to_stop is the clientSetMode flag from setMode: true gives the plain logged-out text, false
	 * formats it with the AUTO provider name.
	 */
	final private String logoutMsgString(boolean to_stop) {
		String ret = null;
		ret = (to_stop? getString(R.string.Logouted): getString(R.string.Loggedout_format, notifySub.getProviderName(LoginType.AUTO)));
		return ret;
	}
	
	final private String loginMsgString(boolean to_stop) {
		String ret = null;
		ret = (to_stop ? getString(R.string.Logined) : getString(R.string.Loggedin_format, notifySub.getProviderName(LoginType.AUTO)));
		return ret;
	}
	
	/**
	 * Three cases: not connected, connected with no SSID reported, or connected with the SSID
	 * shown.
	 */
	final String disconnectNotifyString(){
		String ret = null;
		if ( wifiControl.isConnected() != 1 ){
			ret = getString(R.string.notify_msg_disconnect); 
		}
		else {
			String connected_ssid = wifiControl.connectedSSID();
			if(connected_ssid == null) {
				ret = getString(R.string.notify_msg_no_connected);
			}
	        else {
	    		ret = getString(R.string.notify_msg_disconnect_format, connected_ssid);
			}
		}
		return ret;
	}
	
	private final String connectingNotifyString(){
		String ret = getString(R.string.notify_msg_connecting);
		return ret;
	}
	
	/**
	 * Same three cases as disconnectNotifyString, but names the provider rather than the SSID.
	 */
	private final String disconnectingNotifyString(){
		String ret = null;
		if ( wifiControl.isConnected() != 1 ){
			ret = getString(R.string.notify_msg_disconnect); 
		}
		else {
			String connected_ssid = wifiControl.connectedSSID();
			if(connected_ssid == null) {
				ret = getString(R.string.notify_msg_no_connected);
			}
	        else {
        		ret = getString(R.string.notify_msg_disconnecting_format, notifySub.getProviderName(Customize.getTypeFromSSID(connected_ssid)));
	        }
		}
    	return ret;
	}
	
	/**
	 * INVALID when no SSID is connected; DelayedHandler uses this to decide whether a queued click
	 * may proceed.
	 */
	final LoginType getLoginType(){
		LoginType ret = LoginType.INVALID;
		String connected_ssid = wifiControl.connectedSSID();
		if(connected_ssid != null) {
	    	ret = Customize.getTypeFromSSID(connected_ssid);
	    }
	    return ret;
	}

	/**
	 * Stops only when no widget is registered; with widgets present only mainStart is cleared.
	 */
	public void tryStop(){
		mainStart = false;
		if ( Clients.isEmpty() ){
			stopSelf();
		}
	}
	
	/**
	 * Main-app binds are not counted. A counted bind cancels any pending monitor resume.
	 */
	private void onBindRebind(Intent intent) {
		if ( isBootComplete() ){
			String action = intent.getAction();
			if ( !Customize.getMainappstartaction().equals(action) ) {
				++bindCount;
				
				if ( bindCount > 0 ) {
					delayedHandler.removeMessages(DELAYED_RESUME_NOTIFY);
				}
			}
		}
	}

	/**
	 * Ordinals are stored in preferences, so constants must keep their order.
	 */
	public enum CurrentMode
	{
	    UNKNOWN,
	    DISCONNECT,
	    CONNECT,
	    DISCONNECTING,
	    CONNECTING
	}

	/**
	 * Hands in-process clients this service instance.
	 */
	public static class MyBinder extends Binder {
		final WifiConnectService service;

		public MyBinder(final WifiConnectService service) {
			this.service = service;
		}

		WifiConnectService getService() {
			return service;
		}
	}

	/**
	 * Built with the default Handler constructor in onCreate, so it runs on that thread's Looper.
	 * The default dispatch runs before the switch on msg.what.
	 */
	static class DelayedHandler extends Handler {
		final WifiConnectService service;

		DelayedHandler(final WifiConnectService service) {
			this.service = service;
		}

		@Override
		public void dispatchMessage(final Message msg) {
			super.dispatchMessage(msg);
			// The resume is skipped if a client bound again during the 1 s delay.
			if (msg.what == DELAYED_RESUME_NOTIFY) {
				// 既にBindCountが0の場合のみ実行
				if (WifiConnectService.bindCount == 0) {
					if (service.wifiControl != null) {
						service.wifiControl.resumeMonitor();
					}
				}
			} else if (msg.what == DELAYED_BUTTON_CLICK) // 検索メッセージを受けての接続コントロール
			{
				// Restarts the service with ACTION_BUTTON_CLICK and id -1 so onStart toggles the
				// session without registering a widget; with no login SSID the auto-connect flag
				// is cleared instead.
				if (service.getLoginType() != WLANControl.LoginType.INVALID) {
					final Intent button_intent = new Intent(service,
							WifiConnectService.class);
					button_intent
					.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_BUTTON_CLICK");
					button_intent.putExtra("appWidgetId", -1);
					service.startService(button_intent);
				} else {
					service.last_auto_connect = false;
				}
			} else if (msg.what == DELAYED_NETWORK_STATUS_CHANGE) // ssid通知切替メッセージを受けての処理
			{
				// 最新のネットワーク状態で画面更新
				service.networkChange.callbackHandler(null, null);
			} else if (msg.what == DELAYED_START_SERVICE || msg.what == DELAYED_START_SERVICE_ON_CONNECTED) // スキャン結果受け取りを受けての処理、コネクティビティの変更を受けての処理
			{
				// Both start codes start the connect service, but only DELAYED_START_SERVICE
				// follows with an immediate click while disconnected.
				service.StartConnectService(true);
				if (service.currentMode == WifiConnectService.CurrentMode.DISCONNECT) {
					if (msg.what == DELAYED_START_SERVICE)
					// 接続コントロールを行うメッセージを送る
					{
						service.delayedHandler.removeMessages(DELAYED_BUTTON_CLICK);
						service.delayedHandler.sendEmptyMessageDelayed(DELAYED_BUTTON_CLICK, 0);
					}
				}
			}
		}
	}
}
