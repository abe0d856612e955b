package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

/**
 * Confirmation dialog hosted by an otherwise empty activity. Answering yes opens the security
 * settings screen.
 */
public class WifiConnectPrefSecurityDialog extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(this.getString(R.string.prefsecuritydialog));

		builder.setPositiveButton("はい", new WifiConnectPrefSecurityDialog$1(this));

		builder.setNegativeButton("いいえ", new WifiConnectPrefSecurityDialog$2(this));

		CheckBox checkBox = new CheckBox(this);
		checkBox.setText(this.getString(R.string.prefsecuritydialog_checkbox));
		checkBox.setTextColor(Color.WHITE);

		/** スポット通知を無効にし、チェックボックスをチェック状態におく */
		defaultPrefs.edit().putBoolean("spot_alert", false).commit();
		checkBox.setChecked(true);

		checkBox.setOnCheckedChangeListener(new WifiConnectPrefSecurityDialog$3(this, defaultPrefs));

		// The dialog cannot be cancelled, so the activity ends only through one of its buttons.
		builder.setCancelable(false);
		builder.setView(checkBox);
		AlertDialog alert = builder.create();
		alert.show();
	}
}
