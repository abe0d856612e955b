/*
 * Asks a yes/no question in a dialog that cannot be cancelled, with a checkbox for spot alerts.
 * onCreate switches spot alerts off in the default preferences and shows the checkbox as checked,
 * so a checked box means alerts are off. Yes opens the security settings activity; both buttons
 * finish this activity.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class WifiConnectPrefSecurityDialog extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(this.getString(R.string.prefsecuritydialog));

		builder.setPositiveButton("はい", new YesButtonListener(this));

		builder.setNegativeButton("いいえ", new NoButtonListener(this));

		CheckBox checkBox = new CheckBox(this);
		checkBox.setText(this.getString(R.string.prefsecuritydialog_checkbox));
		checkBox.setTextColor(Color.WHITE);

		/** スポット通知を無効にし、チェックボックスをチェック状態におく */
		defaultPrefs.edit().putBoolean("spot_alert", false).commit();
		checkBox.setChecked(true);

		checkBox.setOnCheckedChangeListener(new SpotAlertCheckListener(this, defaultPrefs));

		// Back and outside taps do nothing, so the activity ends only through one of the two
		// buttons.
		builder.setCancelable(false);
		builder.setView(checkBox);
		AlertDialog alert = builder.create();
		alert.show();
	}

	static class YesButtonListener implements DialogInterface.OnClickListener
	{
		final WifiConnectPrefSecurityDialog dialog;

		YesButtonListener(WifiConnectPrefSecurityDialog dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void onClick(DialogInterface di, int which)
		{
			Intent intent = new Intent();
			// The target is named explicitly: the package comes from a string resource and the
			// class is the security settings screen.
			intent.setClassName(dialog.getString(R.string.target_spot_homeunit),
								"jp.co.galsalia.WifiConnect.WifiConnectPrefSecurity");
	        dialog.startActivity(intent);
	        dialog.finish();
		}
	}

	static class NoButtonListener implements DialogInterface.OnClickListener
	{
	 	final  WifiConnectPrefSecurityDialog dialog;

		NoButtonListener(WifiConnectPrefSecurityDialog dialog)
		{
			this.dialog=dialog;
		}
    
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			this.dialog.finish();
		}
    
	}

	static class SpotAlertCheckListener implements CompoundButton.OnCheckedChangeListener
	{
	 	final WifiConnectPrefSecurityDialog dialog;
		private final SharedPreferences defaultPrefs;

		SpotAlertCheckListener(WifiConnectPrefSecurityDialog dialog,
										 SharedPreferences defaultPrefs)
		{
			this.dialog=dialog;
			this.defaultPrefs=defaultPrefs;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// The value is stored inverted: checked saves false and unchecked saves true.
			defaultPrefs.edit().putBoolean("spot_alert", !isChecked).commit();
		}
    
	}
}
