/*
 * Handles pause and resume broadcasts whose mode extra is stop or restart. It switches
 * shared-preference flags and sends intents to WifiConnectService, OmakaseService and CneControl.
 * Pause sets home_status_check_stop, cancels the error notification and pauses omakase when
 * omakase_wifi is on. If auto-login was running, it also records nepital_stop and sends the click
 * action to stop probing. Resume clears the flags and restarts probing only when nepital_stop
 * shows that a pause stopped it.
 */
package jp.co.galsalia.WifiConnect;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanretix.android.au_wifi_connect.omakase.OmakaseService;

/**
 * Nepitalからの中断・再開要求用レシーバ
 *<br>
 */
public class NepitalReceiver extends BroadcastReceiver {

    private void pauseAutoLogin(final Context context) {
		SharedPreferences pref = PreferenceManager
									.getDefaultSharedPreferences(context);
		// The auto-login state is read before any flag is written, so it reflects the state from
		// the moment the stop request arrived.
		boolean probe = WifiConnectService.isAutoLogin(context);
    	//強制的に中断状態にする
    	// Home
		pref.edit().putBoolean("home_status_check_stop", true).commit();

    	// AutoLogin中断要求
    	// ERROR発行
		Intent intent = new Intent(context, WifiConnectService.class);
		intent.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_CANCEL_ERROR_NOTYFY");
		intent.putExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
		context.startService(intent);

        // pause Omakase
        if(pref.getBoolean("omakase_wifi", false)){
	    	// AutoLogin中断要求
        	pref.edit().putBoolean("omakase_wifi_pause", true).commit();
	    	Intent i = new Intent("omakase.setting.changed.action");
	    	i.putExtra("omakaseSetting", 2);
	    	context.sendBroadcast(i);
        }

        if(probe)	{
        	// pause AutoLogin
    	    //	中断要求
        	pref.edit().putBoolean("nepital_stop", true).commit();
        	//中断要求によりプローブを強制的にやめる
        	Intent i = new Intent(context, WifiConnectService.class);
        	// The intent is sent only after nepital_stop has been committed; commit writes
        	// synchronously, so the flag is already stored when the service receives the action.
        	i.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_AUTO_CONNECT_CLICK4");
        	i.putExtra("appWidgetId", -1);
        	context.startService(i);
        }
	}

    private void resumeAutoLogin(Context context) {
		SharedPreferences pref = PreferenceManager
				  					 .getDefaultSharedPreferences(context);
		boolean probe = WifiConnectService.isAutoLogin(context);
		// When it is true, nepital_stop means an earlier pause interrupted a running auto-login.
		boolean probepause = pref.getBoolean("nepital_stop", false);
		// Home再開
		pref.edit().putBoolean("home_status_check_stop", false).commit();

        if (pref.getBoolean("omakase_wifi", false)) {

	    	//pause解除
        	pref.edit().putBoolean("omakase_wifi_pause", false).commit();
            context.startService(new Intent(context, OmakaseService.class));
        }

	    // Probing is restarted only if auto-login is not running now and a pause had stopped it;
	    // in any other case nepital_stop is left unchanged.
	    if (!probe && probepause) {
    		// pause probe解除
        	pref.edit().putBoolean("nepital_stop", false).commit();
        	//プローブを開始かもしれない
			Intent i = new Intent(context, WifiConnectService.class);
			i.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_AUTO_CONNECT_CLICK4");
			i.putExtra("appWidgetId", -1);
        	context.startService(i);
	    }
     }

    CneControl CneCon;

	@Override
	public void onReceive(Context context, Intent intent) {
			// An intent without extras makes getExtras return null, and a missing mode extra
			// leaves Mode null; either case throws here. Any mode other than stop or restart only
			// initialises Customize and creates CneControl.
			String Mode = intent.getExtras().getString("mode");

	        Customize.init(context);

			// A fresh CneControl is made for each broadcast and stored in the field.
			CneCon = new CneControl();
	        //intentに合わせた処理の指定
	        if(Mode.equals("stop")) {
			    pauseAutoLogin(context);
				CneCon.pauseCne(context);
	    	} else if(Mode.equals("restart")) {
	    		resumeAutoLogin(context);
	    		CneCon.resumeCne(context);
        }
	}
}
