/*
 * Shows a settings screen whose layout comes from one of two XML resources, picked by a stored
 * flag, and reacts to taps on its entries. onCreate reads the "International" flag from the
 * default shared preferences before loading the layout. onPreferenceTreeClick lets the base class
 * handle each tap first, then opens a web page when the tapped key is "au_navi".
 */
package jp.co.galsalia.WifiConnect;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class WifiConnectAP extends PreferenceActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 自サービスの設定値を取得
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// An absent key reads as false, so the non-international layout loads.
		boolean IsInternational = pref.getBoolean("International", false);	// デフォルト false

        // Load the preferences from an XML resource
		if (IsInternational) {
			addPreferencesFromResource(R.xml.wifi_connect_ap_international);		// グローバル用
		} else {
			addPreferencesFromResource(R.xml.wifi_connect_ap);
		}
    }

	// プリファレンスが操作されたときの処理
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen ps, Preference p) {
        boolean ret = false;
        // The base handler runs for every tap, even when p is null.
        boolean handled = super.onPreferenceTreeClick(ps, p);
        if((p != null) && (p.getKey() != null)){

            // AU接続時
            if(p.getKey().equals("au_navi")){
                // ボタンを押した場合の処理
                Intent intent;
                // A VIEW intent with an http address lets the system choose a browser-type
                // activity.
                intent = new Intent("android.intent.action.VIEW", Uri.parse("http://touch.eznavi.auone.jp/wifilanding"));
                startActivity(intent);
            }
            ret = handled;
        }
        // This is false whenever p or its key is null, whatever the base handler returned.
        return(ret);
    }
}
