/*
 * Builds the quality-check step, a notice that shows the installed version and has a single OK
 * button that marks the step done through complete.
 */
package jp.co.galsalia.WifiConnect.VersionUpActivity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import jp.co.galsalia.WifiConnect.Customize;
import jp.co.galsalia.WifiConnect.CustomizeBase.SIM_MODE;
import jp.co.galsalia.WifiConnect.R;

public class ViewMakerQualityCheck extends BaseViewMaker {

	public ViewMakerQualityCheck() {}

	@Override
	public boolean isMake(Context context) {
		String subscriberId = Customize.getSubscriberId(context);

		// All three must hold: SIM mode AU, Customize.isQualityCheck true for this device model,
		// and Customize.isVer3Sim true for the subscriber id.
		if (Customize.getSimMode(subscriberId) == SIM_MODE.AU
				&& Customize.isQualityCheck(Build.MODEL) == true
				&& Customize.isVer3Sim(subscriberId) == true) {
			return true;
		}
		return false;
	}

	@Override
	public View make(final VersionUpActivity activity) {
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.quality_check, null);

		String versionName = null;
		try {
			PackageInfo packageInfo
					= activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the version lookup throws, the stack trace is printed and the text view keeps its
		// layout text.
		if (versionName != null) {
			TextView tv = (TextView)view.findViewById(R.id.version_1);
			tv.setText(activity.getString(R.string.versionup_desc_0, versionName));
		}

		((Button)view.findViewById(R.id.button_ok)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no cancel button and the back key swallowed by the activity, OK is how this
				// step gets marked done.
				activity.complete(getKey());
			}
		});

		return view;
	}

	@Override
	public String getKey() {
		// Joined to VersionUpActivity.KEY, this gives the preference key
		// versionup_key_quality_check.
		return "quality_check";
	}

}
