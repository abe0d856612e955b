/*
 * Runs a screen that walks the device through connecting to a Wi-Fi spot, driven by the
 * ActivityStatus state machine. Each step sets Status, cancels pending delayed work with
 * removeAllCallbacks, updates the shared text views, buttons and progress dialog, and usually
 * posts a Runnable with a timeout. WifiControl reports network events through NetworkChange, and a
 * login broadcast ends the screen once the mode is CONNECT. Every Runnable and callback first
 * checks Status, so work posted for an earlier state does nothing. finish() is overridden to
 * release the screen flag, delayed work, the receiver, WifiControl and the dialog.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import jp.co.galsalia.WifiConnect.WLANControl.LoginType;
import jp.co.galsalia.WifiConnect.WifiConnectService.CurrentMode;

public class WifiConnectSet extends Activity
{
    /**
     * Null until waitStart or OtherSelect first assigns it; every delayed Runnable and
     * NetworkChange compares against it before acting.
     */
    ActivityStatus Status;
	
    private Button Button1;
    private Button Button2;
    private Button Button3;
    
    private TextView TextLarge;
    private TextView TextLarge2;
    private TextView TextMedium;
    
	private static final int TIME_START_WAIT    =  2000;	//起動から処理を開始するまでの時間
	private static final int TIME_WIFI_ON_INTERVAL = 1000;	//一時的にON/OFFになった場合の判定を行う時間間隔
	/**
	 * Counted from WaitWifiOn, which posts both this timeout and the first 1000 ms poll at once.
	 */
	private static final int TIME_SCAN_TIME_OUT =  15000;	//WIFIが自動でONになった場合のスキャンを開始するまでの最大時間
    private static final int TIME_SIGNUP_WAIT   =  2000;	//画面表示時間
	/**
	 * Starts when waitL2 enters L2_WAIT; if no callback moves the state on to L3 in 25000 ms,
	 * RunnableTimeOutL2 shows the L2 error.
	 */
	private static final int TIME_L2_TIME_OUT   =  25000;	//認証タイムアウト時間
	private static final int TIME_L3_TIME_OUT   =  30000;	//DHCPタイムアウト時間

	/**
	 * Also passed as the request code to startActivityForResult; onActivityResult only looks at
	 * the result code, and a child returning RESULT_CODE_FINISH closes this screen too.
	 */
	public static final int RESULT_CODE_NONE		= 0;	//処理終了
	public static final int RESULT_CODE_FINISH		= 1;	//アプリ終了
    
	WifiControl Wifi;
	/**
	 * Created only in setlayout, so show() and cancel() calls assume the screen was laid out;
	 * finish() checks for null because onCreate can finish first.
	 */
	private ProgressDialog PDialog = null;
	/**
	 * Created in onCreate only when no SSID is connected, which is why removeAllCallbacks checks
	 * it for null.
	 */
	Handler DelayedHandler = null;

    enum ActivityStatus{
	START_WAIT,		//起動直後の待機表示
	WIFI_ON_WAIT,	//WIFI_ONになるまたは所定時間が過ぎるまで待っている
	SCAN_WAIT,		//SCANされるまでまたは所定時間が過ぎるまで待っている(SCAN中)
	L2_WAIT,		//APに接続中
	L3_WAIT,		//IP情報取得中
	L2_ERROR,		//APに接続ができなかった場合
	L3_ERROR,		//IP情報が取得できなかった場合
	SIGNUP_WAIT,	//画面表示中でのインボイス未取得の場合
	OTHER_SELECT,	//認証不要スポット接続設定
	FINISH,			//終了中
    };

    /**
     * Null means not registered; unregisterLoginReceiver relies on this so it can be called
     * repeatedly.
     */
    private BroadcastReceiver LoginReceiver = null;


    //*************************************************************************
    private Runnable RunnableStart = new Runnable()
    {
    	public void run()
        {
    		if (Status == ActivityStatus.START_WAIT) {
    			//常に待ち受けする場合、画面から既読が進んだかのチェックをここで（Intent）
    			//どこかで設定しない限りはインタンスはIntentから取り出すと前回起動した時のものが取得されるので注意
    			Bundle extras = getIntent().getExtras();
    			// Either flag means the intent came back from the signup or international screen;
    			// only the auto-login branch reads it.
    			boolean isSetFlag    = false;
    	  		if (extras != null) {
    	  			isSetFlag	  = extras.getBoolean("CompleteSignup", false) ||
 					extras.getBoolean("CompleteEndInternational", false) ;
    	  		}
    	  		// Monitoring resumes and the receiver is registered before any branch, so all
    	  		// later steps can react to network events and login broadcasts.
    	  		Wifi.resumeMonitor();					//WIFI監視再開
    	  		registerLoginReceiver();				//イベント受信ハンドラ登録
    	  		
    	  		// With Wi-Fi off it is switched on and waited for; otherwise it follows the same
    	  		// decision chain as a scan result, except that without a set flag it goes straight
    	  		// to the spot selection screen.
    	  		if (!Wifi.isWifiEnabled()) {
    	  			WaitWifiOn();						//WIFIがONになるまで待機
    	  		} else if (!WifiConnectService.isAutoLogin(WifiConnectSet.this)){
    				deleteAuWifiSpot();	// ログインしないモードの場合はau spotを検出したら削除
    	  		} else {
    				if (!isSetFlag) {
    					//既読から戻ってきていない場合は認証不要スポット選択
    					OtherSelect();
    				} else {
    		    		if (Wifi.isConnectConfiguredAll()) {
        		    		//既に接続済みならL2待機へ
    		    			waitL2();
    		    		} else if (!Wifi.isCanConnectJapanSsid()) {
    						//クチスポとau spotが提供されていない場合は認証不要スポット選択画面を表示する
    						OtherSelect();
            			} else {
        		    		//au spotを接続する
            				connectAuWifiSpot();
            			}
            		}
    			}
    		}
        }
    };

    Runnable RunnableWifiOn = new Runnable()
    {
        @Override
        public void run()
        {
    		if (Status == ActivityStatus.WIFI_ON_WAIT) {
    			// Once enabled, polling stops and the next scan result arrives through
    			// NetworkChange; RunnableTimeOutScan stays posted as the fallback.
    			if (Wifi.isWifiEnabled()) {
    				//WIFIがONになっていてスキャンが未実施
    				Status = ActivityStatus.SCAN_WAIT;
        			//処理はスキャンするイベント待ち
    			} else {
    				//WIFIがONになっていない場合はタイムアウト時間が過ぎるまで監視
    				DelayedHandler.postDelayed(this, TIME_WIFI_ON_INTERVAL);
    			}
    		}
        }
    };

	private Runnable RunnableTimeOutScan = new Runnable()
	{
	    public void run()
	    {
    		// Fallback when no scan result arrives within 15000 ms, for example Wi-Fi still off at
    		// 1000 ms polls; it runs the same chain as NetworkChange does on a scan result.
    		if (Status == ActivityStatus.WIFI_ON_WAIT || Status == ActivityStatus.SCAN_WAIT) {
    			if (!WifiConnectService.isAutoLogin(WifiConnectSet.this)) {
    				deleteAuWifiSpot();	// ログインしないモードの場合はau spotを検出したら削除 
    			} else if (Wifi.isConnectConfiguredAll()) {
    	    		//既に接続済みならL2待機へ
    	    		waitL2();
    	    	} else if (!Wifi.isCanConnectJapanSsid()) {
    				//クチスポとau spotが提供されていない場合は認証不要スポット選択画面を表示する
    				OtherSelect();
    			} else {
    	    		//au spotを接続する
    				connectAuWifiSpot();
    			}
    		}
	    }
	};

	//*************************************************************************
	private Runnable RunnableSignupWait = new Runnable()
    {
        public void run()
        {
    		if (Status == ActivityStatus.SIGNUP_WAIT) {
    			//インボイスが取得されていない状態で画面を表示した場合
    			Intent intent = new Intent(WifiConnectSet.this, WifiConnectPermission.class);
    			// These extras tell WifiConnectPermission that it was opened from here and should
    			// begin signup; this screen then finishes.
    			intent.putExtra("WifiConnectSet", true);
    			intent.putExtra("START_SIGN_UP", true);
    			startActivity(intent);
    			finish();
    		}
        }
    };

	//*************************************************************************
    private Runnable RunnableTimeOutL2 = new Runnable()
	{
	    public void run()
	    {
    		if (Status == ActivityStatus.L2_WAIT) {
				//L2認証のタイムアウト発生
    			Wifi.pauseMonitor();	//WIFI監視を停止
    			errorL2();
    		}
	    }
	};

	//*************************************************************************
	private Runnable RunnableTimeOutL3 = new Runnable()
	{
	    public void run()
	    {
    		if (Status == ActivityStatus.L3_WAIT) {
				//L3認証のタイムアウト発生
    			Wifi.pauseMonitor();	//WIFI監視を停止
    			errorL3();
    		}
	    }
	};

	//*************************************************************************
	private final WifiControl.NetworkStatusChangeHandler NetworkChange = 
		new WifiControl.NetworkStatusChangeHandler()
	{
		@Override	//WifiControl.NetworkStatusChangeHandler
		public void callbackHandler(String action, SupplicantState supplicantstate)
		{
			//常に待ち受けをする場合、状態遷移で対応する
			if (Status == ActivityStatus.WIFI_ON_WAIT || Status == ActivityStatus.SCAN_WAIT) {
	    		// In the two waiting states only the scan-results action is acted on; other
	    		// actions are ignored until the timeout.
	    		if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
	    			//周辺のAPのアクセスポイントを一覧化
	    			if (!WifiConnectService.isAutoLogin(WifiConnectSet.this)) {
	    				deleteAuWifiSpot();	// ログインしないモードの場合はau spotを検出したら削除 
	    			} else if (Wifi.isConnectConfiguredAll()) {
	    	    		//既に接続済みならL2待機へ
	    	    		waitL2();
	    	    	} else if (!Wifi.isCanConnectJapanSsid()) {
	    				//クチスポとau spotが提供されていない場合は認証不要スポット選択画面を表示する
	    				OtherSelect();
	    			} else {
	    	    		//au spotを接続する
	    				connectAuWifiSpot();
	    			}
	    		}
			} else {
				// Outside the waiting states each event re-reads the connected SSID; a null SSID
				// in L2_WAIT is ignored, so the L2 timeout still decides.
				String beforeSSID = Wifi.connectedSSID();
				if (beforeSSID != null) {
					if (Status == ActivityStatus.L2_WAIT){
						// A connected SSID of LoginType.AUTO means association finished; any other
						// SSID ends the screen.
						if (Wifi.checkSSID(beforeSSID,LoginType.AUTO)){
							//au spot L2認証完了
							//L3のDHCPの取得待ちへ遷移
							waitL3();
						} else {
							//au spotを接続できなかった場合
							finish();
						}
					}
               	} else {
					// Losing the connection while waiting for the IP address shows the L3 error at
					// once rather than after the 30000 ms timeout.
					if (Status == ActivityStatus.L3_WAIT){
						//au spot L3のタイムアウト発生
						errorL3();
					}
				}
			}

	    }
	};

    /*------------------------------------------------------------------------
     * ログイン以外のボタン押下
     *-----------------------------------------------------------------------*/

    View.OnClickListener OnHomeConnect = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) {
            Intent intent = new Intent(WifiConnectSet.this, WifiConnectSetHomeConnect.class);
            // If the opened screen returns RESULT_CODE_FINISH, onActivityResult closes this one as
            // well.
            startActivityForResult(intent, RESULT_CODE_NONE);
		}
    };

    View.OnClickListener OnSystemConnect = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) {
            Intent intent = new Intent(WifiConnectSet.this, WifiConnectSetSystemConnect.class);
            startActivityForResult(intent, RESULT_CODE_NONE);
		}
    };

    View.OnClickListener OnFinish = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) {
            finish();
		}
    };
    
	//認証不要スポット選択画面を表示
	final void OtherSelect()
	{
		// OTHER_SELECT is the only state in which onPause keeps the screen open, so the screens
		// opened by the three buttons can return here.
		Status = ActivityStatus.OTHER_SELECT;
		removeAllCallbacks();

		TextLarge.setVisibility(View.GONE);
		TextLarge2.setVisibility(View.VISIBLE);
		TextLarge2.setText(R.string.WIFI_CONNECT_WIFI_SET_O_SELECT_TITLE);
		TextMedium.setText(R.string.WIFI_CONNECT_WIFI_SET_O_SELECT_MESSAGE);
		Button1.setVisibility(View.VISIBLE);
		Button1.setText(getString(R.string.WIFI_CONNECT_WIFI_SET_O_SELECT_BUTTON1));
		Button1.setOnClickListener(OnHomeConnect);
		Button2.setVisibility(View.VISIBLE);
		Button2.setText(getString(R.string.WIFI_CONNECT_WIFI_SET_O_SELECT_BUTTON2));
		Button2.setOnClickListener(OnSystemConnect);
		Button3.setVisibility(View.VISIBLE);
		Button3.setText(getString(R.string.WIFI_CONNECT_WIFI_SET_O_SELECT_BUTTON3));
		Button3.setOnClickListener(OnFinish);
		// The dialog is cancelled last so the selection buttons are usable.
		PDialog.cancel();
	}

	final void WaitWifiOn()
	{
		Status = ActivityStatus.WIFI_ON_WAIT;
		removeAllCallbacks();
		// Asks WifiControl to turn Wi-Fi on; RunnableWifiOn then polls until it reports enabled.
		Wifi.setWifiState(true);	//WIFIをONにする

	    setTitle(R.string.WIFI_CONNECT_WAIT_WIFI_ON_TITLE);
		TextLarge.setVisibility(View.VISIBLE);
		TextLarge.setText(R.string.WIFI_CONNECT_WAIT_WIFI_ON_MESSAGE1);
		TextLarge2.setVisibility(View.GONE);
		TextMedium.setText("");
		Button1.setVisibility(View.GONE);
		Button2.setVisibility(View.GONE);
		Button3.setVisibility(View.GONE);
		PDialog.setMessage(getString(R.string.WIFI_CONNECT_WAIT_WIFI_ON_MESSAGE2));
		PDialog.show();
		//タイムアウト処理、自動でWIFIをONになった場合は画面表示のみ
		DelayedHandler.postDelayed(RunnableWifiOn, TIME_WIFI_ON_INTERVAL);
		// Both posts stay active; whichever arrives first while in WIFI_ON_WAIT or SCAN_WAIT moves
		// the flow on.
		DelayedHandler.postDelayed(RunnableTimeOutScan, TIME_SCAN_TIME_OUT);
	}

	/*--------------------------------------------------------------------------------
	 *au spotへの接続を開始（ID未登録の場合はサインアップ待ち）
	 *--------------------------------------------------------------------------------*/
	final void connectAuWifiSpot()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String id_saved   = pref.getString(Customize.userid_key(LoginType.AU),"");
		String pass_saved = pref.getString(Customize.password_key(LoginType.AU),"");

		// An empty saved ID or password counts as not registered, so the signup screen follows
		// after 2000 ms.
		if (id_saved.equals("") || pass_saved.equals("")) {
			waitSignup();
		} else {
			// The "International" preference hands off to WifiConnectEndInternational and ends
			// this screen; waitStart checks the CompleteEndInternational extra when the screen is
			// opened with it.
			if (pref.getBoolean("International", false)) {
				//インターナショナル利用の画面へ遷移
				Intent intentInternational = new Intent(this, WifiConnectEndInternational.class);
				intentInternational.putExtra("WifiConnectSet", true);
				startActivity(intentInternational);
				finish();
			} else {
				// Used when the deleteAuWifiSpot or waitStart path reaches here without
				// auto-login; the service is asked to connect, and -1 stands in the widget ID
				// extra.
				if (! WifiConnectService.isAutoLogin(this)) {
					// ログインしないモードの場合は自動接続を開始
					Intent intent = new Intent(this, WifiConnectService.class);
					intent.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_AUTO_CONNECT_CLICK");
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
					startService(intent);
				}
				// Both the auto-login and service-started paths then wait for association.
				waitL2();
			}
		}
	}

	final void deleteAuWifiSpot() {
		// AuWifiSpotを削除してから残っているAPの状況に応じて次の処理に進む
		Wifi.disableORdeleteConfigs(Customize.get_all_ssid_set(), true);
		if (Wifi.isConnectConfiguredAll()) {
    		//既に接続済みならL2待機へ
    		waitL2();
    	} else if (!Wifi.isCanConnectJapanSsid()) {
			//クチスポとau spotが提供されていない場合は認証不要スポット選択画面を表示する
			OtherSelect();
		} else {
    		//au spotを接続する
			connectAuWifiSpot();
		}
	}
	
	final void errorL2()
	{
		// After unregistering, a later login broadcast no longer closes the error screen; only the
		// button or leaving the screen does.
		Status = ActivityStatus.L2_ERROR;
		removeAllCallbacks();
		unregisterLoginReceiver();

	    TextLarge.setVisibility(View.VISIBLE);
	    TextLarge.setText(R.string.WIFI_CONNECT_WIFI_SET_L2_ERROR_MESSAGE); 
		TextLarge2.setVisibility(View.GONE);
		TextMedium.setText("");
		Button1.setVisibility(View.VISIBLE);
		Button1.setText(getString(R.string.WIFI_CONNECT_WIFI_SET_L2_ERROR_BUTTON));
		Button1.setOnClickListener(OnFinish);
		Button2.setVisibility(View.GONE);
		Button3.setVisibility(View.GONE);
		PDialog.cancel();
	}

	final void errorL3()
	{
		// Reached from the L3 timeout, from a lost connection during L3_WAIT, and from waitL3 when
		// no SSID is connected.
		Status = ActivityStatus.L3_ERROR;
		removeAllCallbacks();
		unregisterLoginReceiver();
		
	    TextLarge.setVisibility(View.VISIBLE);
	    TextLarge.setText(R.string.WIFI_CONNECT_WIFI_SET_L3_ERROR_MESSAGE); 
		TextLarge2.setVisibility(View.GONE);
		TextMedium.setText("");
		Button1.setVisibility(View.VISIBLE);
		Button1.setText(getString(R.string.WIFI_CONNECT_WIFI_SET_L3_ERROR_BUTTON));
		Button1.setOnClickListener(OnFinish);
		Button2.setVisibility(View.GONE);
		Button3.setVisibility(View.GONE);
		PDialog.cancel();
	}

	/*--------------------------------------------------------------------------------
	 * イベント受信による終了処理
	 *--------------------------------------------------------------------------------*/
	final void registerLoginReceiver()
	{
		LoginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle extras = intent.getExtras(); 
				// A broadcast whose mode is CONNECT ends the screen in any state while the
				// receiver is registered.
				CurrentMode mode = (CurrentMode) extras.getSerializable("mode");
				if (mode == CurrentMode.CONNECT) {
					finish();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		// Only this action reaches the receiver.
		filter.addAction("jp.co.galsalia.WifiConnect.WifiConnectPref.ACTION_LOGIN");
		registerReceiver(LoginReceiver, filter);
	}
	
	//遅延処理をすべて解除
	private void removeAllCallbacks()
	{
		// finish() can run from onCreate before the handler exists.
		if (DelayedHandler != null) {
			// Every Runnable this class posts is listed, so a transition leaves no earlier timeout
			// pending.
			DelayedHandler.removeCallbacks(RunnableStart);
	    	DelayedHandler.removeCallbacks(RunnableWifiOn);
			DelayedHandler.removeCallbacks(RunnableSignupWait);
	    	DelayedHandler.removeCallbacks(RunnableTimeOutScan);
			DelayedHandler.removeCallbacks(RunnableTimeOutL2);
	    	DelayedHandler.removeCallbacks(RunnableTimeOutL3);
		}
	}
	
	//Viewへの各種設定
	private void setlayout()
	{
		PDialog = new ProgressDialog(this);
		PDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		//プログレスの外側タッチでキャンセル処理をさせない
		PDialog.setCanceledOnTouchOutside(false);
		PDialog.setCancelable(false);

		// All states share this one layout and only change text, visibility and listeners.
		setContentView(R.layout.activity_homecard_receive_card);	//受取画面流用

		TextLarge  = (TextView)findViewById(R.id.text_Large);
		TextLarge2 = (TextView)findViewById(R.id.text_Large2);
		TextMedium = (TextView)findViewById(R.id.text_Medium);
		Button1    = (Button)findViewById(R.id.btn_button1);
		Button2    = (Button)findViewById(R.id.btn_button2);
		Button3    = (Button)findViewById(R.id.btn_button3);
	}

	private void startService() {
		// WifiConnectServiceを起動する
		Intent intent = new Intent(this, WifiConnectService.class );
		// Adding the current milliseconds makes each call's data URI different, so the intents do
		// not compare equal.
		intent.setData(Uri.parse( "content://" + this.getClass().getName() 
								+ System.currentTimeMillis() ) );
		intent.setAction( Customize.getMainappstartaction() );
		startService( intent );
	}

    /*--------------------------------------------------------------------------------
     * OnCreate
     *--------------------------------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		Customize.init(this);
        // Started on every creation, before the connection check, using the start action read from
        // Customize.
        startService();

		//画面の点灯を継続する
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

		//WIFIの監視機能を開始
        Wifi = new WifiControl(this, NetworkChange, true);
        // Any connected SSID ends the screen before the handler, layout and dialog exist; finish()
        // tolerates those nulls.
        if (Wifi.connectedSSID() != null) {
        	finish();	//既にauスポットに繋がっている場合は処理なし
        } else {
			DelayedHandler  = new Handler();
			LoginReceiver = null;
			setlayout();
			waitStart();
        }
    }

    /*--------------------------------------------------------------------------------
     * 画面遷移中のボタン等の処理
     *--------------------------------------------------------------------------------*/
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// default shares the RESULT_CODE_NONE case, so every result other than RESULT_CODE_FINISH,
		// including a cancel, is ignored.
		switch (resultCode) {
		default:
		case RESULT_CODE_NONE:
			break;
		case RESULT_CODE_FINISH:
			finish(); 
			break;
		}
	}
	
    //*************************************************************************
	//戻るボタン押下による終了処理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back always ends the screen; other keys are returned as unhandled without calling the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	//他画面へ遷移した場合は終了させる
	@Override
	protected void onPause()
	{
		super.onPause();
		// Leaving the screen in any state other than OTHER_SELECT ends it, so a waiting flow does
		// not continue in the background.
		if (Status != ActivityStatus.OTHER_SELECT) {
			finish();
		}
	}

    //終了処理
    @Override
    public void finish()
    {
		// Cleanup runs before super.finish(); every step tolerates fields that onCreate never set.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        removeAllCallbacks();
    	unregisterLoginReceiver();
        if (Wifi != null) {
            Wifi.finish();
            // Cleared so that finish() can run again, for example from onPause after a button,
            // without finishing WifiControl twice.
            Wifi = null;
        }
		if (PDialog != null) { PDialog.cancel(); }
        // Setting FINISH makes any Runnable or callback still queued do nothing.
        Status = ActivityStatus.FINISH;
        super.finish();
    }

    private void unregisterLoginReceiver()
    {
		if(LoginReceiver!=null){
			unregisterReceiver(LoginReceiver);
			LoginReceiver = null;
		}
    }
    
	//L2認証待ち
	final void waitL2()
	{
		// Before the L2 wait starts, an SSID that is already connected is checked: LoginType.AUTO
		// goes to waitL3, any other SSID ends the screen.
		removeAllCallbacks();
		
		//既に接続状態になっているか確認
		String checkSSID = Wifi.connectedSSID();
		if (checkSSID != null) {
			//既にauスポットに繋がっている場合はL3待ちに遷移
			if (Wifi.checkSSID(checkSSID,LoginType.AUTO)) {
				waitL3();
			} else {
				finish();
			}
		} else {
			// Only with no SSID connected does the screen show the L2 wait and post the 25000 ms
			// timeout.
			Status = ActivityStatus.L2_WAIT;
	    
		    setTitle(R.string.WIFI_CONNECT_WAIT_L2_TITLE);
			TextLarge.setVisibility(View.VISIBLE);
			TextLarge.setText(R.string.WIFI_CONNECT_WAIT_L2_MESSAGE1);
			TextLarge2.setVisibility(View.GONE);
			TextMedium.setText("");
			Button1.setVisibility(View.GONE);
			Button2.setVisibility(View.GONE);
			Button3.setVisibility(View.GONE);
			PDialog.setMessage(getString(R.string.WIFI_CONNECT_WAIT_L2_MESSAGE2));
			PDialog.show();
			//タイムアウト処理
			DelayedHandler.postDelayed(RunnableTimeOutL2, TIME_L2_TIME_OUT);
		}
	}

	//*************************************************************************
	//L3認証待ち
	final void waitL3()
	{
		removeAllCallbacks();
		// Status is set before the check so that errorL3 moves from L3_WAIT to L3_ERROR.
		Status = ActivityStatus.L3_WAIT;
		
		//既に接続状態になっているか確認
		if (Wifi.connectedSSID() == null) {
			//接続に失敗しているのでタイムアウト処理と同じ処理させる
			errorL3();
		} else {
		    setTitle(R.string.WIFI_CONNECT_WAIT_L3_TITLE);
			TextLarge.setVisibility(View.VISIBLE);
			TextLarge.setText(R.string.WIFI_CONNECT_WAIT_L3_MESSAGE1);
			TextLarge2.setVisibility(View.GONE);
			TextMedium.setText("");
			Button1.setVisibility(View.GONE);
			Button2.setVisibility(View.GONE);
			Button3.setVisibility(View.GONE);
			PDialog.setMessage(getString(R.string.WIFI_CONNECT_WAIT_L3_MESSAGE2));
			PDialog.show();
			//タイムアウト処理
			DelayedHandler.postDelayed(RunnableTimeOutL3, TIME_L3_TIME_OUT);
		}
	}

	//*************************************************************************
	private void waitScan() 
	{
		// Changes only the state; delayed work, the screen and the dialog are left as they are.
		Status = ActivityStatus.SCAN_WAIT;
	}

	//*************************************************************************
    private void waitSignup()
    {
        // The message shows for 2000 ms, then RunnableSignupWait opens the signup screen.
        Status = ActivityStatus.SIGNUP_WAIT;
		removeAllCallbacks();

		setTitle(R.string.WIFI_CONNECT_WAIT_SIGNUP_TITLE);
		TextLarge.setVisibility(View.VISIBLE);
		TextLarge.setText(R.string.WIFI_CONNECT_WAIT_SIGNUP_MESSAGE1);
		TextLarge2.setVisibility(View.GONE);
		TextMedium.setText("");
		Button1.setVisibility(View.GONE);
		Button2.setVisibility(View.GONE);
		Button3.setVisibility(View.GONE);
		PDialog.setMessage(getString(R.string.WIFI_CONNECT_WAIT_SIGNUP_MESSAGE2));
		PDialog.show();
		
		DelayedHandler.postDelayed(RunnableSignupWait, TIME_SIGNUP_WAIT);
	}

	//*************************************************************************
	private void waitStart()
    {
		//常に待ち受けをする場合、画面から既読が進んだかのチェックをここで（Intent）
		Bundle extras = getIntent().getExtras();
		// Only the international flag is read here; RunnableStart also accepts CompleteSignup.
		boolean isSetFlag = (extras != null)
		    			  ? extras.getBoolean("CompleteEndInternational", false) : false;
		// Coming back from the international screen skips the 2000 ms start wait and the Wi-Fi and
		// auto-login checks, and goes straight to connecting or to spot selection.
		if (isSetFlag) {
			//インターナショナルの画面から戻ってきている
			//WIFI監視の再開
			Wifi.resumeMonitor();	//WIFI監視再開
			registerLoginReceiver();	//イベント受信ハンドラ登録

	    	if (Wifi.isCanConnectJapanSsid()) {
	    		//au spotを接続する
				connectAuWifiSpot();
			} else {
				//クチスポとau spotが提供されていない場合は認証不要スポット選択画面を表示する
				OtherSelect();
			}
		} else {
			// A normal start shows the Wi-Fi wait text for 2000 ms before RunnableStart decides
			// the next step.
			Status = ActivityStatus.START_WAIT;

			setTitle(R.string.WIFI_CONNECT_WAIT_WIFI_ON_TITLE);
		    TextLarge.setVisibility(View.VISIBLE);
		    TextLarge.setText(R.string.WIFI_CONNECT_WAIT_WIFI_ON_MESSAGE1); 
		    TextLarge2.setVisibility(View.GONE);
		    TextMedium.setText("");
		    Button1.setVisibility(View.GONE);
			Button2.setVisibility(View.GONE);
			Button3.setVisibility(View.GONE);
		    PDialog.setMessage(getString(R.string.WIFI_CONNECT_WAIT_WIFI_ON_MESSAGE2));
		    PDialog.show();
		    DelayedHandler.postDelayed(RunnableStart, TIME_START_WAIT);
		}
	}
}
