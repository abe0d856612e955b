package jp.co.galsalia.WifiConnect;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class WifiConnectPrefSecurityDialog$3 implements CompoundButton.OnCheckedChangeListener
{
 	final WifiConnectPrefSecurityDialog dialog;
	private final SharedPreferences defaultPrefs;

	WifiConnectPrefSecurityDialog$3(WifiConnectPrefSecurityDialog dialog,
									 SharedPreferences defaultPrefs)
	{
		this.dialog=dialog;
		this.defaultPrefs=defaultPrefs;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Checked means alerts off, so the stored flag is the inverse. Each change is committed at
		// once, even if the user then declines.
		defaultPrefs.edit().putBoolean("spot_alert", !isChecked).commit();
	}
    
}
