/*
 * Asks the user to confirm before switching on international mode. On OK it shows a spinner that
 * can't be cancelled and starts a worker thread. The thread may notify WifiConnectService, waits
 * five seconds, writes the international preferences, downloads the SSID list, broadcasts a
 * setting change, closes the spinner, may start the quality-check service, and finishes. Cancel,
 * or cancelling the dialog, just finishes. PDialog is shared between the UI thread, the worker and
 * onDestroy.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class WifiConnectStartInternational extends Activity {
	/**
	 * Null until OK is pressed. It is cleared by the worker when its work is done, or by
	 * onDestroy, whichever runs first.
	 */
	ProgressDialog PDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				getString(R.string.int_start_message));
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				PDialog = new ProgressDialog(WifiConnectStartInternational.this);
		        PDialog.setMessage(getString(R.string.please_wait));
		        PDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        // The spinner can't be cancelled, so the user can't dismiss it while the worker is
		        // still writing preferences.
		        PDialog.setCancelable(false);
		        PDialog.show();

				// The thread object is created once with the activity, and a Java thread can be
				// started only once.
				StartInternationalThread.start();
			}
		});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				finish();
			}
		});
		// Cancelling the dialog, for example with the back key, is treated the same as the
		// negative button.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.create().show();
	}
	
	@Override
	protected void onDestroy(){
		// The null check covers the case where OK was never pressed, so no spinner exists.
		if(PDialog != null){
			PDialog.dismiss();
			PDialog = null;
		}
		super.onDestroy();
	}
	
	// 5秒の待機を含むため、別スレッドで実行する
	Thread StartInternationalThread = new Thread (new Runnable(){
		@Override
		public void run() {
			// The service is told about the auto-connect click first, only when auto login is on,
			// and before the wait.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WifiConnectStartInternational.this);
			
			//自動接続設定が on の場合、自動接続ボタンのクリックをサービスに通知する
			if(WifiConnectService.isAutoLogin(WifiConnectStartInternational.this)){
				Intent intent = new Intent(WifiConnectStartInternational.this, WifiConnectService.class);
				intent.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_AUTO_CONNECT_CLICK");
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
				startService(intent);
			}
			
		    try {
		    	// An interrupt only ends the wait early; the remaining steps still run.
		    	Thread.sleep(5000);
			} catch (InterruptedException e) {
			}

			//国際対応を ON
			sp.edit().putBoolean("International", true).commit();
			//国際対応起動時の場合の flag
			sp.edit().putBoolean("scan_international_flg", false).commit();
			//iPass, Ixtetor, 機内 の manual 設定を true にする
			sp.edit().putBoolean(Customize.manual_key(WLANControl.LoginType.IPASS), true).commit();
			// Each write is committed at once, so the flags are stored before the SSID download
			// below reads or changes settings.
			sp.edit().putBoolean(Customize.manual_key(WLANControl.LoginType.IXTETOR), true).commit();
			sp.edit().putBoolean(Customize.manual_key(WLANControl.LoginType.INFLIGHT), true).commit();
			// 国際対応のSSID をダウンロードする
			WifiConnectLoadInternationalSsids.downloadSsids(WifiConnectStartInternational.this, false);
			
			// Listeners of this action receive omakaseSetting = 1 once the new settings are in
			// place.
			Intent intent = new Intent("omakase.setting.changed.action");
			intent.putExtra("omakaseSetting", 1);
			sendBroadcast(intent);

			// The field is copied to a local so the check and the dismiss use the same object even
			// if onDestroy clears PDialog meanwhile.
			ProgressDialog dialog = PDialog;
			if(dialog != null){
				dialog.dismiss();
				PDialog = null;
			}
			
			//国際対応起動時に、クォリティチェック起動
			StartQcService();

			finish();
		}
	});
	
    /**
     * Returns early unless both the SIM check and the model check pass. So when the intent is
     * sent, its lte and is_quality_check extras, computed again here, are both true. The intent
     * goes to WirelessSwitchServiceQcOnly in this package with switch set to ON.
     */
    final void StartQcService() {
        if (!Customize.isVer3Sim(Customize.getSubscriberId(this)))
            return;
    	if (!Customize.isQualityCheck(Build.MODEL))
    		return;
        Intent sintent = new Intent();
        sintent.setClassName(getPackageName(), "jp.co.galsalia.WifiConnect.WirelessSwitchServiceQcOnly");
        sintent.setAction("klab.cognitive.util.wireless.smartswitch.ACTION_BTNCLICK");
        sintent.putExtra("switch", "ON");
        sintent.putExtra("lte", Customize.isVer3Sim(Customize.getSubscriberId(this)));
        sintent.putExtra("is_quality_check", Customize.isQualityCheck(Build.MODEL));
        startService(sintent);
    }

}
