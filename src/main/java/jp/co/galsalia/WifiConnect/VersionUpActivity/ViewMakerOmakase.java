/*
 * Builds a step, shown only when the SIM mode is AU, that displays the installed version and
 * offers to turn on the omakase_wifi setting. OK stores omakase_wifi as true and starts
 * OmakaseService unless omakase_wifi_pause or International is set. Both buttons then call
 * complete with the omakase key.
 */
package jp.co.galsalia.WifiConnect.VersionUpActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.lanretix.android.au_wifi_connect.omakase.OmakaseService;

import jp.co.galsalia.WifiConnect.Customize;
import jp.co.galsalia.WifiConnect.CustomizeBase.SIM_MODE;
import jp.co.galsalia.WifiConnect.R;

public class ViewMakerOmakase extends BaseViewMaker {

	public ViewMakerOmakase() {}

	@Override
	public boolean isMake(Context context) {
		String subscriberId = Customize.getSubscriberId(context);

		if (Customize.getSimMode(subscriberId) != SIM_MODE.AU) {
			return false;
		}

		return true;
	}

	@Override
	public View make(final VersionUpActivity activity) {
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.omakase, null);

		String versionName = null;
		try {
			PackageInfo packageInfo
					= activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package lookup fails, the text view keeps whatever text the layout defines.
		if (versionName != null) {
			TextView tv = (TextView)view.findViewById(R.id.version_1);
			tv.setText(activity.getString(R.string.versionup_desc_0, versionName));
		}

		((Button)view.findViewById(R.id.button_ok)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
				// This is stored before the check, so the setting is saved even when the service
				// start is skipped.
				pref.edit().putBoolean("omakase_wifi", true).commit();
				if (pref.getBoolean("omakase_wifi_pause", false) == false
						&& pref.getBoolean("International", false) == false) {
					Intent intent = new Intent(activity, OmakaseService.class);
					activity.startService(intent);
				}
				// complete stores versionup_key_omakase as false, so this step is not shown again.
				activity.complete(getKey());
			}
		});

		((Button)view.findViewById(R.id.button_cancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.complete(getKey());
			}
		});

		return view;
	}

	@Override
	public String getKey() {
		return "omakase";
	}

}
