/*
 * Builds the home-lead step, which is eligible unless the SIM mode is NOT_AU. Both buttons call
 * complete with this step's key, so either choice marks the step done. OK first launches a
 * MainActivity in the package from Customize.getNepitalPackageName, passing mode and source
 * extras.
 */
package jp.co.galsalia.WifiConnect.HomeLeadActivity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import jp.co.galsalia.WifiConnect.Customize;
import jp.co.galsalia.WifiConnect.CustomizeBase.SIM_MODE;
import jp.co.galsalia.WifiConnect.R;

public class ViewMakerHomeLead extends BaseViewMaker {

	public ViewMakerHomeLead() {}

	@Override
	public boolean isMake(Context context) {
		String subscriberId = Customize.getSubscriberId(context);
		
		if (Customize.getSimMode(subscriberId) == SIM_MODE.NOT_AU) {
			return false;
		}
		return true;
	}

	@Override
	public View make(final HomeLeadActivity activity) {
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.homelead, null);

		((Button)view.findViewById(R.id.button_ok)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//起動
				Intent intent = new Intent();
				intent.setClassName(Customize.getNepitalPackageName(),
						"com.lanretix.android.eyecuration.MainActivity");
				intent.putExtra("mode", "Start");
				intent.putExtra("FROM_TOOL", "auwifitool05");
				// complete then rebuilds the screen and, with no further step left, finishes the
				// activity.
				activity.startActivity(intent);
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
		// Joined to HomeLeadActivity.KEY, this gives the preference key homelead_key_homelead.
		return "homelead";
	}
	
}
