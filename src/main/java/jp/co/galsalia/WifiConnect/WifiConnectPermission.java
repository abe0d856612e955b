/*
 * Gates app startup on a one-time consent dialog. onCreate starts the background service, reads
 * three launch flags from the intent extras and broadcasts a Wi-Fi MAC address request. If the
 * "isPermission" preference is already true, it routes straight to the next screen; otherwise it
 * shows the consent dialog. Accepting stores the flag and routes the same way, while declining
 * opens an exit prompt whose "no" button or Back key reopens the dialog held in LastDialog. Both
 * dialogs share these fields, and onDestroy dismisses whichever is still showing.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.galsalia.WifiConnect.CustomizeBase.SIM_MODE;
import jp.co.galsalia.WifiConnect.HomeLeadActivity.HomeLeadActivity;
import jp.co.galsalia.WifiConnect.VersionUpActivity.VersionUpActivity;

public class WifiConnectPermission extends Activity {
	/**
	 * Boolean extra keys read in onCreate; for example, an intent with START_MAP true and
	 * START_SIGN_UP false opens the map.
	 */
	public static final String SIGN_UP = "START_SIGN_UP";
	public static final String MAP = "START_MAP";
	public static final String HOME_LEAD = "START_HOME_LEAD";
	
	AlertDialog PermissionDialog;
	AlertDialog EndDialog;
	/**
	 * Dialog to reshow when the exit prompt is backed out of; it is set to PermissionDialog just
	 * before EndDialog shows, and when null nothing is reshown.
	 */
	AlertDialog LastDialog = null;
	boolean isStartSignUp;
	boolean isStartMap;
	boolean isStartHomeLead;
	
	private AlertDialog createEndDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("アプリケーションを終了しますか？");
		builder.setPositiveButton("はい",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}
		);
		builder.setNegativeButton("いいえ",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(LastDialog != null){
						LastDialog.show();
					}
				}
			}
		);
		// Because the dialog is not cancelable, Back is handled here: it dismisses the prompt,
		// reopens the previous dialog and returns true so the key is consumed.
		builder.setOnKeyListener( new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					if(LastDialog != null){
						LastDialog.show();
					}
					return true;
				}
				return false;
			}
		});
		builder.setCancelable(false);
		return builder.create();
	}
	
	private AlertDialog createPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getString(R.string.permission_title));
		View view = LayoutInflater.from(this).inflate(R.layout.permission, null);
		builder.setView(view);
		
		builder.setPositiveButton("同意する",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 同意チェック設定を保存
					final SharedPreferences data = PreferenceManager
																													.getDefaultSharedPreferences(WifiConnectPermission.this);
					Editor e = data.edit();
					// onCreate checks this persisted flag, so the consent dialog appears only
					// until it has been accepted once.
					e.putBoolean("isPermission", true);
					e.commit();
					
					// Same priority as in onCreate: the first true flag among sign-up, map and
					// home lead wins, and the top menu is the fallback.
					if (isStartSignUp) {
						startInit();
					} else if (isStartMap) {
						startMap();
					} else if (isStartHomeLead) {
						startHomeLead();
					} else {
						startTopMenu();
					}
					
					// Finishing after the next screen starts keeps this activity off the back
					// stack.
					finish();
				}
			}
		);
		builder.setNegativeButton("同意しない",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Recorded so that "no" or Back on the exit prompt brings the consent dialog
					// back.
					LastDialog = PermissionDialog;
					EndDialog.show();
				}
			}
		);
		
		builder.setCancelable(false);
		return builder.create();
	}

	/**
	 * HomeLeadActivity 起動
	 */
	final void startHomeLead() {
		startActivity(new Intent(this, HomeLeadActivity.class));
	}

	/**
	 * サインアップ画面 起動（規約へ）
	 */
	final void startInit() {
		Intent intent = new Intent(this, WifiConnectTos.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Forwards the WifiConnectSet extra, defaulting to false when the key is absent.
		if (getIntent().getExtras() != null) {
			intent.putExtra("WifiConnectSet", 
					getIntent().getExtras().getBoolean("WifiConnectSet", false));
		}
		startActivity(intent);
	}

	/**
	 * 地図画面 起動
	 */
	final void startMap() {
		Intent intent = new Intent(this, WifiConnectMap.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/*
	 * サービス起動
	 */
	private void startService() {
		Intent startIntent = new Intent(this, WifiConnectService.class);
		// Data URI made from the class name plus the current milliseconds, so each start intent
		// carries distinct data.
		startIntent.setData(Uri.parse("content://" + getClass().getName() + System.currentTimeMillis()));
		startIntent.setAction(Customize.getMainappstartaction());
		startService(startIntent);
	}
	
	/**
	 * サインアップ(規約へ)/メニュー画面 起動
	 */
	final void startTopMenu() {
		String imsi = Customize.getSubscriberId(this);
		String lineNumber = Customize.getLineNumber(this);
		SIM_MODE mode = Customize.getSimMode(imsi);

		// SIM不一致、またはAU以外のSIMの場合はWifiConnectInit(サインアップ 初期画面）を起動
		boolean mismatch = WifiConnectInit.isMismatch(this, mode, imsi, lineNumber);
		// A mismatch or a NOT_AU SIM opens WifiConnectInit by class name, in the package named by
		// R.string.package_name, with widget id -2000; otherwise VersionUpActivity opens.
		if((mismatch==true) || (mode==SIM_MODE.NOT_AU)){
			Intent launchapp = new Intent();
			launchapp.setClassName(getString(R.string.package_name),
														 "jp.co.galsalia.WifiConnect.WifiConnectInit");
			launchapp.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -2000);
			launchapp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(launchapp);
		}else{
			Intent homeIntent = new Intent(this, VersionUpActivity.class);
			startActivity(homeIntent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//### サービス 起動
		startService();
		
		// Without extras all three flags stay false, so routing falls through to startTopMenu.
		if (getIntent().getExtras() != null) {
			isStartSignUp = getIntent().getExtras().getBoolean(SIGN_UP, false);
			isStartMap = getIntent().getExtras().getBoolean(MAP, false);
			isStartHomeLead = getIntent().getExtras().getBoolean(HOME_LEAD, false);
		}
		
		final SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);
		// Wi-Fi MACアドレス取得をブロードキャストで要求
		Intent MACAddressIntent = new Intent("WifiConnectVisualizeiReceiver.GET_WIFI_MACADDRESS");
		sendBroadcast(MACAddressIntent);
		
		if (data.getBoolean("isPermission", false)) {
			if (isStartSignUp) {
				startInit();
			} else if (isStartMap) {
				startMap();
			} else if (isStartHomeLead) {
				startHomeLead();
			} else {
				startTopMenu();
			}
			finish();
		} else {
			// The dialogs are built only on this branch, so on the consented path they stay null,
			// which is why onDestroy checks for null.
			LastDialog = null;
			PermissionDialog = createPermissionDialog();
			EndDialog = createEndDialog();
			PermissionDialog.show();
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Leaving the screen, for example with Home, closes it, so the next launch runs onCreate
		// and its consent check again.
		finish();
	}

	@Override
	protected void onDestroy() {
		if (PermissionDialog != null && PermissionDialog.isShowing()) {
			PermissionDialog.dismiss();
		}
		if (EndDialog != null && EndDialog.isShowing()) {
			EndDialog.dismiss();
		}
		super.onDestroy();
	}
}
