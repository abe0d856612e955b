/*
 * Ringtone preference that fills in a missing value when it is constructed and titles the picker
 * with the ringtone_selecttion string.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

/**
 * 着信音選択リストを出すダイアログ
 */
public class MyRingtonePreference extends RingtonePreference {

	private Context m_context = null;

	// 未設定の場合、デフォルト着信音を設定する。
	public MyRingtonePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		m_context = context;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(m_context);
		String sKey = getKey();

		String val = pref.getString(sKey, null);
		// Only an absent key is filled, with the device's actual default URI for this ringtone
		// type. When that URI is null, the commit writes nothing and the key stays absent, so the
		// check repeats on the next construction.
		if(val == null) {
			// OSが変わっても、その端末のデフォルトなどを取ってこれる。
			Uri debail_uri = RingtoneManager.getActualDefaultRingtoneUri(context, getRingtoneType());
			SharedPreferences.Editor editor = pref.edit();
			if(debail_uri != null) {
				val = debail_uri.toString();
				editor.putString(sKey, val);
			}
			editor.commit();
		}
	}

	@Override
	protected void onPrepareRingtonePickerIntent(Intent ringtonePickerIntent) {
		super.onPrepareRingtonePickerIntent(ringtonePickerIntent);
		ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, m_context.getString(R.string.ringtone_selecttion));
	}

}
