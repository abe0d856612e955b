/*
 * Ends international mode while a non-cancelable spinner is shown. onCreate shows the dialog and
 * runs EndInternationalRunnable on a new thread. That thread clears the manual-login flags for
 * three login types and the International flag, and starts WifiConnectService with the
 * auto-connect action when isAutoLogin returns false. It then waits five seconds, starts
 * OmakaseService when its preference flags allow, closes the dialog, optionally reopens
 * WifiConnectSet, notifies SmartSwitch and finishes. onDestroy also dismisses the dialog, and both
 * sides null the shared PDialog field.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lanretix.android.au_wifi_connect.omakase.OmakaseService;

public class WifiConnectEndInternational extends Activity {

	ProgressDialog PDialog;
	Thread EndInternationalThread;

	/**
	 * 品質測定機能(SmartSwitch)へOFFを通知する
	 */
	final void EndQcService() {
		// Ver3のSIMで品質測定有りの端末の場合、SmartSwitchに対してOFF通知ブロードキャスト
		if (Customize.isVer3Sim(Customize.getSubscriberId(this))) {
			// The OFF broadcast goes out only when the SIM is Ver3 and the device model supports
			// quality checking.
			if (Customize.isQualityCheck(android.os.Build.MODEL)) {
				Intent intent = new Intent("klab.cognitive.util.wireless.smartswitch.ACTION_BTNCLICK");
				intent.putExtra("switch", "OFF");
				this.sendBroadcast(intent);
			}
		}
	}

	Runnable EndInternationalRunnable = new Runnable() {

		@Override
		public void run() {

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WifiConnectEndInternational.this);
			// 手動ログイン実施情報をすべてfalseに更新
			sp.edit().putBoolean(Customize.manual_key(WLANControl.LoginType.IPASS), false).commit();
			sp.edit().putBoolean(Customize.manual_key(WLANControl.LoginType.IXTETOR), false).commit();
			sp.edit().putBoolean(Customize.manual_key(WLANControl.LoginType.INFLIGHT), false).commit();
			sp.edit().putBoolean("International", false).commit();	// 海外への移動フラグ(自動ログイン用）を更新

			if (!WifiConnectService.isAutoLogin(WifiConnectEndInternational.this)) {
				// 自動ログインが有効なら、何もしない
				Intent sps = new Intent(WifiConnectEndInternational.this, WifiConnectService.class);
				sps.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_AUTO_CONNECT_CLICK");
				sps.putExtra("appWidgetId", -1);
				startService(sps);
			}

			// ほんの少し待機
			try {
				// Fixed five-second pause before the OmakaseService flags are checked; an
				// interrupt just ends the wait early.
				Thread.sleep(5 * 1000);
			} catch (InterruptedException e) {
			}

			// Starts OmakaseService only when omakase_wifi is on, omakase_wifi_pause is off and
			// International is false.
			if(sp.getBoolean("omakase_wifi", false) && !sp.getBoolean("omakase_wifi_pause", false)
												        && !sp.getBoolean("International", false)){//海外フラグ追加
				Intent sps = new Intent(WifiConnectEndInternational.this, OmakaseService.class);

				startService(sps);
			}

			// Reads the field once into a local, so the null check and dismiss use the same object
			// even if onDestroy clears the field meanwhile.
			ProgressDialog dialog = PDialog;
			if (dialog != null) {
				dialog.dismiss();
				PDialog = null;
			}

			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// The caller sets WifiConnectSet to have the settings screen reopened with
				// CompleteEndInternational marked true.
				boolean WifiConnectSet = bundle.getBoolean("WifiConnectSet", false);
				if (WifiConnectSet) {
					Intent intent = new Intent(WifiConnectEndInternational.this, WifiConnectSet.class);
					intent.putExtra("CompleteEndInternational", true);
					startActivity(intent);
				}
			}
			// QC自動停止機能
			EndQcService();

			finish();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ProgressDialog 作成
		PDialog = new ProgressDialog(this);

		// ProgressDialog にメッセージを設定
		PDialog.setMessage(getString(R.string.dialog_int_end));

		// スタイル設定。円スタイルを設定
		PDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 「戻るキー」を無効にする処理
		PDialog.setCancelable(false);
		// ダイアログを表示
		PDialog.show();

		// 海外ログイン終了処理(痕跡削除)
		EndInternationalThread = new Thread(EndInternationalRunnable);
		EndInternationalThread.start();

	}

	@Override
	protected void onDestroy() {
		if (PDialog != null) {
			PDialog.dismiss();
			PDialog = null;
		}
		super.onDestroy();
	}

}
