/*
 * Settings screen that loads one of four preference XMLs, chosen by two tests: whether the SIM and
 * model pass isVer3Sim and isQualityCheck, and whether the model is CnE. The CnE variants also get
 * a WifiConnectCneUpdate helper. That helper is closed on every pause and rebuilt on resume under
 * the same model test, and tapping "update_cne" starts it. When the visualize version-up flag is
 * stored true, or absent, the visualize checkbox is disabled.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import jp.co.galsalia.WifiConnect.VersionUpActivity.VersionUpActivity;
import jp.co.galsalia.WifiConnect.VersionUpActivity.ViewMakerVisualize;

public class WifiConnectAuSetting extends PreferenceActivity {

	WifiConnectCneUpdate CneUpdate = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Customize.isVer3Sim(Customize.getSubscriberId(this)) && Customize.isQualityCheck(android.os.Build.MODEL)) {
			// Configキーの定義よりデータの読み込み
			if (Customize.isCnE(android.os.Build.MODEL)) {
				addPreferencesFromResource(R.xml.preference2CnE);
				CneUpdate = new WifiConnectCneUpdate(this);
			} else {
				addPreferencesFromResource(R.xml.preference2);
			}
		} else {
			if (Customize.isCnE(android.os.Build.MODEL)) {
				addPreferencesFromResource(R.xml.preferenceCnE);
				CneUpdate = new WifiConnectCneUpdate(this);
			} else {
				addPreferencesFromResource(R.xml.preference);
			}
		}
		// The key is VersionUpActivity.KEY plus the ViewMakerVisualize key, and a missing value
		// counts as true.
		if (PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean(VersionUpActivity.KEY+(new ViewMakerVisualize()).getKey(), true)) {
			PreferenceScreen screen;
			screen = getPreferenceScreen();
			if (screen != null){
				CheckBoxPreference item = (CheckBoxPreference)screen.findPreference("VISUALIZE_VISUALIZE_FLAG_KEY");
				if (item != null){
					item.setEnabled(false);
				}
			}
		}
	}
    @Override
	protected void onPause() {
		super.onPause();

		// Closed on each pause, which is why onResume builds a new one.
		if (CneUpdate != null) {
			CneUpdate.close();
			CneUpdate = null;
		}
		// Sent on every pause, whether or not a setting changed.
		sendBroadcast(new Intent("WifiConnectVisualizeiReceiver.START_VISUALIZE"));

	}
	
    @Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Keyed preferences return super's result; a preference without a key returns false.
		boolean ret = super.onPreferenceTreeClick(preferenceScreen, preference);
		if (preference != null && preference.getKey() != null)
		{
			if (preference.getKey().equals("update_cne")) {
				if (CneUpdate != null) {
					CneUpdate.start(true);
				}
			}
			return ret;
		}
		return false;
    }

	@Override
	protected void onResume() {
		super.onResume();

		// Only builds a helper after a pause has cleared it. After onCreate it is already set for
		// CnE models, so no second helper is made.
		if (CneUpdate == null) {
			if (Customize.isVer3Sim(Customize.getSubscriberId(this)) && Customize.isQualityCheck(android.os.Build.MODEL)) {
				if (Customize.isCnE(android.os.Build.MODEL)) {
					CneUpdate = new WifiConnectCneUpdate(this);
				}
			} else {
				if (Customize.isCnE(android.os.Build.MODEL)) {
					CneUpdate = new WifiConnectCneUpdate(this);
				}
			}
		}
	}
}
