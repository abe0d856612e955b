/*
 * Reacts to each received broadcast by starting WifiConnectService and, unless isHomeStatusCheck
 * is false, a HomeStatusCheck. On BOOT_COMPLETED it first sends the international boot action to
 * WifiConnectService when the International preference is set, and then may turn Wi-Fi back on.
 * All work uses the application context that onReceive stores in Con.
 */
package jp.co.galsalia.WifiConnect;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import jp.co.galsalia.WifiConnect.CustomizeBase.SIM_MODE;
import jp.co.galsalia.au_home_spot.HomeStatusCheck;

public class HomeWifiReceiver extends BroadcastReceiver {

	private Context Con;

	/** Wi-Fi再On設定
	 */
	private void WifiOn() {
		try {
			// 初期化
			Customize.init(Con);

			// AU機種でのみ再接続動作する
			if( WifiConnectService.isAutoLogin(Con)) {
				// Wi-Fi is enabled only when auto-login is on, the SIM mode derived from the
				// subscriber ID is AU and airplane mode is not 1. A missing airplane setting
				// throws SettingNotFoundException, which is only logged.
				String subscriberId = Customize.getSubscriberId(Con);
				SIM_MODE simMode = Customize.getSimMode(subscriberId);
				if( (simMode == SIM_MODE.AU) && (Settings.System.getInt(Con.getContentResolver(), Settings.System.AIRPLANE_MODE_ON) != 1 )) {
					new WifiControl(Con, null).setWifiState(true);
				}
			}
		} catch (Settings.SettingNotFoundException e) {
			DebugLog.log(this, "WifiOnWait(), e=" + e.toString());
		}
	}

	/**
	 * Serviceスタート
	 * @param context
	 */
	private void startService(Context context) {

		Intent intent = new Intent(context, WifiConnectService.class);
		intent.setData(Uri.parse("content://" + getClass().getName() + System.currentTimeMillis()));
		intent.setAction(Customize.getMainappstartaction());
		context.startService(intent);
	}

	/* (Non Java doc)
	 * 起動時の国際用サービス起動とWi-Fi再On、
	 * サービス開始と宅内状態チェックを行う
	 * @param context Activity context
	 * @param intent 起動時のIntent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Con = context.getApplicationContext();
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Con);

		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){

			// 国際用動作は常駐サービスを使って操作を行う
			if(pref.getBoolean("International", false)){
				Intent startI = new Intent(Con, WifiConnectService.class);
				startI.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_INTERMATIONAL_BOOT_COMPLETED");
				startI.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
				Con.startService(startI);
			}

			// 自動ログイン更新
			WifiOn();
		}

		startService(Con);

		if(pref.getBoolean("isHomeStatusCheck", true)) {
			HomeStatusCheck check = new HomeStatusCheck(Con);
			check.start();
		}
	}

}
