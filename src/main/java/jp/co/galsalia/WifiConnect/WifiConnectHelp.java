/*
 * Builds the about-this-app screen from the wificonnect_help preference XML and fills the
 * version_screen summary with the installed package's versionName. Taps on preferences are handled
 * by key: first_manual opens WifiConnectFirstManual, and privacy_policy opens a web page through
 * ACTION_VIEW. The tos, Inflight, information and license keys each show a dialog with a string
 * resource and a single back button. None of these dialogs can be dismissed by touching outside
 * them.
 */
package jp.co.galsalia.WifiConnect;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.Html;

/**
 * 
 * このアプリについて画面
 * 【機能】
 *  このアプリについてのヘルプ情報を表示する画面
 *
 */
public class WifiConnectHelp extends PreferenceActivity {

	/**
     * 初期化メソッド(このアプリについて画面)
     *
     * 【説明】
     *  PreferenceScreenのセットとパッケージ情報を取得し、画面に表示する。
     */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // リソースから設定画面を読み込む
        addPreferencesFromResource(R.xml.wificonnect_help);
        // A null screen skips the version display entirely.
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
	        // パッケージバージョン名を取得
	        String versionName = null;
	        try {
	            // Reads this app's own package info; a lookup failure leaves versionName null and
	            // the summary unchanged.
	            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
	        if (versionName != null) {
		        // 取得したバージョン名を画面に表示（※リソースからバージョン部分を置換）
		        Preference pref = screen.findPreference("version_screen");
		        if (pref != null) {
		        	// versionscreen is a format string, and the version name fills its
		        	// placeholder.
		        	pref.setSummary(getString(R.string.versionscreen, versionName));
		        }
	        }
        }
    }

    @Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        boolean ret = false;
        // The superclass handles the click first; its result is returned only for preferences that
        // have a key, otherwise false.
        final boolean result = super.onPreferenceTreeClick(preferenceScreen, preference);

        if (preference != null) {
            if (preference.getKey() != null) {
                String key = preference.getKey();

				// Each key is tested by its own if; since the keys are distinct strings, at most
				// one branch runs per tap.
				if(key.equals("first_manual")){
					Intent intentManual = new Intent(this, WifiConnectFirstManual.class);
					startActivity(intentManual);
				}

                if (key.equals("tos")) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                    // The tos, Inflight and license texts are HTML in the resources and are
                    // rendered through Html.fromHtml, while information is shown as plain text.
                    dlg.setMessage(Html.fromHtml(getString(R.string.tos)));
                    // A null listener means the back button just closes the dialog.
                    dlg.setPositiveButton("戻る", null);
                    AlertDialog alert = dlg.create();
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                }
                if (key.equals("Inflight")) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                    dlg.setMessage(Html.fromHtml(getString(R.string.int_text_1)));
                    dlg.setPositiveButton("戻る", null);
                    AlertDialog alert = dlg.create();
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                }

				if (key.equals("information")) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                    dlg.setTitle(getString(R.string.title_information));
                    dlg.setMessage(getString(R.string.message_information));
                    dlg.setPositiveButton("戻る", null);
                    AlertDialog alert = dlg.create();
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                }

                // ライセンス情報画面
                if (key.equals("license")) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                    dlg.setTitle(R.string.title_license);
                    dlg.setMessage(Html.fromHtml(getString(R.string.message_license)));
                    dlg.setPositiveButton("戻る", null);
                    AlertDialog alert = dlg.create();
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                }
                
                if(key.equals("privacy_policy")){
                	// Opens the fixed policy address in whichever app handles ACTION_VIEW for it.
                	Uri uri = Uri.parse("http://market.example/mapi/policy/PLACEHOLDER_APP_ID");
                	Intent kIntent = new Intent(Intent.ACTION_VIEW, uri);
                	startActivity(kIntent);
                }
                ret = result;
            }
        }
        return ret;
	}
}
