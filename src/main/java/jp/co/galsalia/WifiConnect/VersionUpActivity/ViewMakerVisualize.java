/*
 * Offers the visualize option as one step of the version-up screen, and only to subscribers whose
 * SIM mode is AU. make inflates the choice layout and wires three listeners: a text that swaps
 * between the short and detailed descriptions, a radio group whose first check enables the confirm
 * button, and the button itself. When the first radio is chosen, the button sets a preference flag
 * and sends a broadcast, then reports completion to the activity under getKey's value.
 */
package jp.co.galsalia.WifiConnect.VersionUpActivity;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.co.galsalia.WifiConnect.Customize;
import jp.co.galsalia.WifiConnect.CustomizeBase.SIM_MODE;
import jp.co.galsalia.WifiConnect.R;

public class ViewMakerVisualize extends BaseViewMaker {

	@Override
	public String getKey() {
		// The same key is passed to act.complete when the user confirms.
		return "visualize";
	}

	@Override
	public boolean isMake(Context context) {
		String subscribeId = Customize.getSubscriberId(context);
		if (Customize.getSimMode(subscribeId) == SIM_MODE.AU) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Shared with the toggle listener: false means the upgrade texts are shown and true means the
	 * close texts. make resets it, so each new view starts collapsed.
	 */
	boolean isVisible;
	
	@Override
	public View make(final VersionUpActivity act) {
		
		isVisible = false;
		
		LayoutInflater layoutInflater = 
				(LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mainView = layoutInflater.inflate(R.layout.inapp_auselect_normal, null);
		
		final TextView textButton = (TextView)mainView.findViewById(R.id.popup_button);
		final TextView textDetail = (TextView)mainView.findViewById(R.id.popup_detail);
		
		// Toggles between the short and the detailed description
		textButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (isVisible) {
					textButton.setText(R.string.popup_upgrade_title);
					textDetail.setText(R.string.popup_upgrade_detail);
					
					isVisible = false;
				}
				else {
					textButton.setText(R.string.popup_close_title);
					textDetail.setText(R.string.popup_close_detail);
					
					isVisible = true;
				}
			}
		});
		
		final Button button = (Button)mainView.findViewById(R.id.button1);
		final RadioGroup group = (RadioGroup)mainView.findViewById(R.id.radioGroup1);
		
		// Stays disabled until a radio is checked, so the user must choose before confirming.
		button.setEnabled(false);
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (group.getCheckedRadioButtonId() == R.id.radio0) {
					
					PreferenceManager.getDefaultSharedPreferences(act)
							.edit()
							.putBoolean("VISUALIZE_VISUALIZE_FLAG_KEY", true)
							.commit();
					Intent intent = new Intent("WifiConnectVisualizeiReceiver.START_VISUALIZE");
					act.sendBroadcast(intent);
				}
				
				// Reached for either choice, so declining still finishes this step.
				act.complete(getKey());
			}
		});
		
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				button.setEnabled(true);
			}
		});
		
		return mainView;
	}
	
}
