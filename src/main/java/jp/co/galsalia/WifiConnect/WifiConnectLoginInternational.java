/*
 * Runs a Wi-Fi login flow behind a non-cancelable progress spinner, then finishes once the service
 * reports the login attempt has ended. After onCreate it binds to WifiConnectService and creates a
 * WifiControl. If the device is already on a recognised SSID, it starts the service's login action
 * at once. Otherwise it connects to the best-ranked listed SSID from the scan and arms a 30 s
 * timeout. Broadcasts from the service either close the activity or drive a captcha sequence,
 * which is tracked in captcha_phase across a CaptchaScreen result and one self-relaunch.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jp.co.galsalia.WifiConnect.WLANControl.LoginType;
import jp.co.galsalia.WifiConnect.WifiConnectLoadInternationalSsids.SsidDatas;
import jp.co.galsalia.WifiConnect.WifiConnectService.CurrentMode;

public class WifiConnectLoginInternational extends Activity {
	WifiConnectService WifiConnService = null;	//ログインによる接続アクション用
	private ServiceConnection ServiceConn = null;
    WifiControl Wifi = null;
    
    /**
     * Records whether LoginReceiver is registered, because it is registered only inside
     * setServiceAction and onDestroy must not unregister it otherwise.
     */
    private boolean registerReceiverFlag = false;
    /**
     * Guards setServiceAction so the service start and receiver registration happen once, even
     * though both the initial check and the supplicant callback can call it.
     */
    private boolean isAction;
    
	/**
	 * Network id returned by addConfig in setupSSID; the supplicant callback re-enables it when
	 * the device lands on an unrecognised SSID.
	 */
	int EnableId = -1;
	/**
	 * Set when a status broadcast reports CONNECTING, so only a later non-CONNECTING mode closes
	 * the screen.
	 */
	boolean ConnectFlag = false;

    private static final int MESSAGE_TIME_OUT = 0;
    /**
     * 30 000 ms, counted from a successful setupSSID until the callback sees a recognised SSID and
     * removes the message.
     */
    private static final int TIME_OUT = 30 * 1000;
    
    /**
     * Captcha progress: 0 is fresh, 1 means the user chose to open CaptchaScreen, 2 means that
     * screen returned code 10, and 3 means this is the relaunch from onDestroy. Negative values
     * mark a cancelled or failed sequence.
     */
    int captcha_phase = 0;
    /**
     * True while the captcha confirm dialog awaits an answer; both buttons and the back key clear
     * it, and onDestroy puts the service into DISCONNECT if it is still set.
     */
    boolean DialogFlag = false;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		isAction=false;
		registerReceiverFlag=false;
    	//ｷｬﾌﾟﾁｬの自動ログインフェイズ
    	Intent mintent = getIntent();
    	// Reads 3 when relaunched from onDestroy, so a further captcha request then takes the
    	// failure branch instead of showing the dialog.
    	captcha_phase = mintent.getIntExtra("captcha_phase", 0);
    	TextView text = new TextView(this);
    	text.setText(R.string.tv_international_wifi_login);
    	text.setTextColor(Color.rgb(255, 255, 255));
    	setContentView(text);
		PDialog = new ProgressDialog(this);		
		PDialog.setMessage(getString(R.string.tv_international_login));	
		PDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		PDialog.setCancelable(false);
		PDialog.show();

		LoginInternationalHandler = new Handler();
		// Posting defers the setup work until the main looper runs it after onCreate returns,
		// while the spinner is already showing.
		LoginInternationalHandler.post(LoginInternationalRunnable);
		
		//クラス変数初期化
		DialogFlag = false;
	}
    
    @Override
    protected void onDestroy() {
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Removing the pending timeout stops it from firing and touching Wifi after teardown.
		if (TimerHandler != null) {
			TimerHandler.removeMessages(MESSAGE_TIME_OUT);
			TimerHandler = null;
		}
		if (PDialog != null) {
			PDialog.dismiss();
			PDialog = null;
		}
		if (registerReceiverFlag == true) {
			unregisterReceiver(LoginReceiver);
			registerReceiverFlag = false;
		}
		if(true == DialogFlag){
			WifiConnService.setMode(CurrentMode.DISCONNECT);
		}
		if (ServiceConn != null) {
			unbindService(ServiceConn);
		}
		ServiceConn = null;
        if(Wifi != null){
        	Wifi.finish();
        	Wifi = null;
        }
        // Phase 2 means the first captcha round came back with code 10; a fresh instance of this
        // activity is started with phase 3 to retry the login.
        if(2 == captcha_phase){
        	captcha_phase = 3;
        	Intent intent1 = new Intent();
        	intent1.setClassName(this.getPackageName(), "jp.co.galsalia.WifiConnect.WifiConnectLoginInternational");
        	intent1.putExtra("captcha_phase", captcha_phase);
        	intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        	startActivity(intent1);
        }
		super.onDestroy();
    }

	ProgressDialog PDialog;
	private Handler LoginInternationalHandler = null;
	private Runnable LoginInternationalRunnable = new Runnable() {
		public void run() {
			// サービスからai指示 & リスナー のイベント検出からProgressDialog dismiss()指示
			getService();
            Wifi = new WifiControl(WifiConnectLoginInternational.this, NetworkChange);

            String ssid = Wifi.connectedSSID();	
            LoginType type = LoginType.INVALID;
            if(ssid != null){
                type = Customize.getTypeFromSSID(ssid);
            }
            // Any type other than INVALID counts as one of the target networks.
            if(type != LoginType.INVALID){	//既に目的のAPに接続済み
        		setServiceAction();	//(onReceiveの検出)キャンセルに続いてProgressDialog dismiss()
        		Wifi.pauseMonitor();	//手動でscanもストップ
            }else{	//未接続
            	//セットアップ
            	if(setupSSID() == false){	//SSID選定が失敗した
            		Wifi.pauseMonitor();	//scan停止
            		Toast.makeText(WifiConnectLoginInternational.this, R.string.tv_scan_fail, Toast.LENGTH_SHORT).show();
            		finish();
        		}else{
        			// 制限時間あり
        			TimerHandler.sendEmptyMessageDelayed(MESSAGE_TIME_OUT, TIME_OUT);
        		}
            }
		}
	};

	Handler TimerHandler = new Handler(){
		public void dispatchMessage (Message msg) {
			switch ( msg.what ) {
			case MESSAGE_TIME_OUT:
				{ 
					// Tells listeners the connect attempt has stopped, pairing with the start
					// broadcast sent from setupSSID.
					Intent intent = new Intent("klab.cognitive.util.wireless.smartswitch.ACTION_CONNECT_END");
					sendBroadcast(intent);
					Wifi.pauseMonitor(); // wifi connect scan停止
					Toast.makeText(WifiConnectLoginInternational.this, R.string.tv_scan_fail, Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			default:
				super.dispatchMessage(msg);
				break;
			}			
		}
	}; 
    //SupplicantStateに変化があった場合に呼び出される
    WifiControl.NetworkStatusChangeHandler NetworkChange = new WifiControl.NetworkStatusChangeHandler(){
        @Override
        public void callbackHandler(String BSSID, SupplicantState state) {
        	// Scanning transitions are ignored; only other supplicant states re-check the
        	// connected SSID.
        	if(state == SupplicantState.SCANNING){
        		return;
        	}
        	
            // Wifi is cleared in onDestroy, so late callbacks stop here.
            if(Wifi == null){
            	return;
            }
            
            String ssid = Wifi.connectedSSID();
            if(ssid == null){
            	return;
            }

            LoginType type = Customize.getTypeFromSSID(ssid);
        	if(type != LoginType.INVALID){
        		setServiceAction();	//キャンセルに続いてProgressDialog dismiss()
        		Wifi.pauseMonitor();
        		//ハンドラを止める
        		TimerHandler.removeMessages(MESSAGE_TIME_OUT);
        	}else{
                // The device joined some other network, so the SSID chosen in setupSSID is
                // requested again by its stored id.
                Wifi.enableNetwork(EnableId, true);	//再接続
        	}
        }
    };

    /**
     * Uses bind flags 0, so the binding does not create the service by itself. The data URI joins
     * the class name and current time, giving each bind intent distinct data. On failure
     * ServiceConn is reset so onDestroy skips unbindService.
     */
    final void getService(){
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
    final void setServiceAction(){
	    if(isAction==false){
			//(接続)アクションインテントを送ってServiceをスタートする(※onReceiveでアクションステータス検出)
		    Intent login_intent = new Intent(this, WifiConnectService.class);
			login_intent.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_BUTTON_CLICK");
			login_intent.putExtra("appWidgetId", -1);
			startService(login_intent);
			// Clears any earlier CONNECTING, so only status reported after this start can end the
			// activity.
			ConnectFlag=false;
	    	//Serviceからのインテントレシーバを登録(アクションステータスを受け取る)
			IntentFilter filter = new IntentFilter();
			filter.addAction("jp.co.galsalia.WifiConnect.WifiConnectPref.ACTION_LOGIN");
			//ﾚｼｰﾊﾞに通知(キャプチャ画面遷移指示)を登録
			filter.addAction("jp.co.galsalia.WifiConnect.CaptchaScreen.ACTION_CAPTCHA");
			// From API 33 the receiver is registered as not exported, as the platform requires a
			// flag there.
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(LoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(LoginReceiver, filter);
			}
			registerReceiverFlag = true;
			isAction=true;
	    }
    }
    
    /**
     * Picks the listed SSID with the lowest non-negative priority. For example, scan results A=2,
     * B=0, C=-1 skip C and choose B, because 0 < 2. Because the comparison is strict, on a tie the
     * earlier scan result wins.
     */
    final boolean setupSSID(){
    	List<ScanResult> results  = Wifi.getScanResults();
    	if(results == null){
    		return false;
    	}
    	
    		SsidDatas ssidData = WifiConnectLoadInternationalSsids.getSsids(this);
    		int prioritySsid = Integer.MAX_VALUE;
    		String SSID = null;
    		String BSSID = null;
    		
    		for (ScanResult data : results) {
    			if(data == null || data.SSID == null){
    				continue;
    			}
    			int priority = ssidData.searchPriolity(data.SSID);
    			if(priority >= 0
    			&&	prioritySsid > priority){
    				SSID = data.SSID;
    				prioritySsid = priority;
    				BSSID = data.BSSID;
    			}
    		}
    		
            // スキャン結果に対象無しの場合は相手にしない
            if(SSID != null){
    			// The returned id is kept in EnableId so the supplicant callback can retry this
    			// same network.
    			EnableId = Wifi.addConfig(SSID, "", 0, 0, "", "", false);
                // Disconnecting first makes the following enableNetwork switch to the chosen
                // network rather than staying on the current one.
                Wifi.disconnect();	// 一旦接続解除
                Wifi.enableNetwork(EnableId, true);	//一発接続狙い
                
    			//処理の高速化に関する情報をブロードキャスト送信
    			Intent intent = new Intent("klab.cognitive.util.wireless.smartswitch.ACTION_CONNECT_START");
    			intent.putExtra("ssid", SSID);
    			intent.putExtra("bssid", BSSID);
    			sendBroadcast(intent);
    			return true;
    		}
    	return false;
    }
    
	private BroadcastReceiver LoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {						
			//ﾚｼｰﾊﾞに通知リスナーの処理。結果表示用
			String action = intent.getAction();
			if ("jp.co.galsalia.WifiConnect.CaptchaScreen.ACTION_CAPTCHA".equals(action)) {
				// キャプチャレシーバ
		        int captcha_code = intent.getIntExtra("captcha_code", -1);
		        switch(captcha_code){
		        case 1:
		        	// Only a fresh flow (phase 0) offers the dialog. Every other phase, including
		        	// the relaunch at 3, falls through to the toast-and-disconnect branch.
		        	if(0 == captcha_phase){
		    			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WifiConnectLoginInternational.this);
		    			alertDialogBuilder.setMessage(Html.fromHtml(getString(R.string.tv_international_captcha_confirm)));
		    			alertDialogBuilder.setCancelable(true);
		    			alertDialogBuilder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int which){
			    				captcha_phase = -2;
		        				WifiConnService.setMode(CurrentMode.DISCONNECT);
		        				DialogFlag = false;
			    			}
			    		});
		    			alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
		            		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyevent) {
		            			switch(keyCode){
		            				case KeyEvent.KEYCODE_BACK:
		            				case KeyEvent.KEYCODE_SEARCH:
		            				// Acts on key-up only and returns true for both down and up,
		            				// consuming the key so the dialog closes only through the
		            				// explicit dismiss.
		            				if (keyevent.getAction() == KeyEvent.ACTION_UP) {
		                				captcha_phase = -2;
		            					WifiConnService.setMode(CurrentMode.DISCONNECT);
		            					DialogFlag = false;
		            					dialog.dismiss();
		            				}
		            				return true;
		            			}
		            			return false;
		            		}
		            	});
		    			alertDialogBuilder.setPositiveButton("次へ", new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int which){
			    				captcha_phase = 1;
			    				// The URLs come from the received broadcast, which is read before
			    				// a local of the same name shadows it below.
			    				String captcha_url = intent.getStringExtra("captcha_url");
			    				String captcha_target_url = intent.getStringExtra("captcha_target_url");
			    				String captcha_results_url = intent.getStringExtra("captcha_results_url");
			    				Intent intent = new Intent(WifiConnectLoginInternational.this, CaptchaScreen.class);
				    			intent.putExtra("captcha_url", captcha_url);
				    			intent.putExtra("captcha_target_url", captcha_target_url);
				    			intent.putExtra("captcha_results_url", captcha_results_url);
				    			startActivityForResult(intent, 1000);
				    			DialogFlag = false;
			    			}
			    		});
		    			// Set before showing, so onDestroy can tell the user left without
		    			// answering.
		    			DialogFlag = true;
		    			alertDialogBuilder.create().show();
		    			break;
		        	}
					// ２巡目でもエラーの場合
		        	captcha_phase = -2;
					Toast toast = Toast.makeText(WifiConnectLoginInternational.this, R.string.tv_international_captcha_unacception , Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER,0,0);
	        		toast.show();
        			WifiConnService.setMode(CurrentMode.DISCONNECT);
					break;
		        default:
		        	break;
		        }
				// Captcha broadcasts carry no mode extra, so they return before the mode handling
				// below.
				return;
			}
			
			CurrentMode mode;
			Bundle b = intent.getExtras();
			mode = (CurrentMode)b.getSerializable("mode");
			if(mode == CurrentMode.CONNECTING){
				ConnectFlag = true;
			}
			// A non-CONNECTING mode that arrives before any CONNECTING is ignored; once CONNECTING
			// has been seen, the next different mode dismisses the spinner and finishes.
			if(mode != CurrentMode.CONNECTING && ConnectFlag == true){
				if (PDialog != null) {
					PDialog.dismiss();
					PDialog = null;
				}
				finish();
			}
		}
	};
    /**
     * Code 10 from phase 1 moves to phase 2, which triggers the relaunch in onDestroy; from any
     * other phase it becomes -1. Codes 10, 11 and 20 all put the service into DISCONNECT, and 20
     * also shows the captcha-locked message.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	if (intent != null) {
    		int captcha_code = intent.getIntExtra("captcha_code", -1);
    		switch(captcha_code){
    		
    		case 10:
	        	if(1 == captcha_phase){
    				captcha_phase = 2;
	        	}else{
    				captcha_phase = -1;
	        	}
    			WifiConnService.setMode(CurrentMode.DISCONNECT);
        		break;
        	
    		case 11:
				WifiConnService.setMode(CurrentMode.DISCONNECT);
        		break;
     
        	case 20:
        		//エラー
				WifiConnService.setMode(CurrentMode.DISCONNECT);
        		Toast.makeText(this, WLANControl.ERROR_CODE.ERROR_ERROR_CAPTCHA_LOCKED.toMsgString(), Toast.LENGTH_LONG).show();
				break;
    		default:
    			break;
    		}
     	}    	
    }
}
