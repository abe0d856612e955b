/*
 * Lets the user pick a service for the line type passed in the "LineType" argument, then sends the
 * choice to the host activity. The argument selects which of the three radio groups to make
 * visible, and that group is kept in mRadioGroup for the send button's handler. onAttach requires
 * the host to implement OnClickSendListener, which receives the checked button's ID and label.
 */
package com.lanretix.android.nepital.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lanretix.android.nepital.R;

public class FragmentSendResult extends Fragment{

	View mView;
	/**
	 * The handler reads the checked ID from this group, so it must be assigned before the send
	 * button can be clicked.
	 */
	RadioGroup mRadioGroup;

	//act been called must implement this interface
	public interface OnClickSendListener {
		/**
		 * ServiceName is the visible label of the checked radio button.
		 */
		void OnClickSend(int checkedButtonId, String ServiceName);
	}
	
	OnClickSendListener mListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.nepital_fragment_send_result, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getArguments must be non-null, and a missing "LineType" key yields 0. A value of 0, or
		// any ID other than the cable or ADSL buttons, falls through to the optical group.
		int lineType = getArguments().getInt("LineType");
		if (lineType == R.id.radio_button_optical) {
			mRadioGroup = (RadioGroup) mView.findViewById(R.id.radio_group_service_optical);
		} else if (lineType == R.id.radio_button_cable) {
			//ケーブル
			mRadioGroup = (RadioGroup) mView.findViewById(R.id.radio_group_service_cable);
		} else if (lineType == R.id.radio_button_adsl) {
			//ADSL
			mRadioGroup = (RadioGroup) mView.findViewById(R.id.radio_group_service_adsl);
		} else { //default
			//default show optical services
			mRadioGroup = (RadioGroup) mView.findViewById(R.id.radio_group_service_optical);
		}
		// Only the selected group is made visible, so the other two stay as the layout defines
		// them.
		mRadioGroup.setVisibility(View.VISIBLE);
		
		ImageButton sendButton = (ImageButton)mView.findViewById(R.id.button_send);
		sendButton.setOnClickListener (new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int selId = mRadioGroup.getCheckedRadioButtonId();
				if (selId == -1) {
					//if not select service then show pop to notice
					Toast.makeText(getActivity(), R.string.nepital_select_service,Toast.LENGTH_SHORT).show();
				} else {
				    // The ID is looked up in the whole fragment view. This works because it came
				    // from the visible group.
				    String ServiceName = (String) ((RadioButton) mView.findViewById(selId))
				    	.getText();
					mListener.OnClickSend(selId, ServiceName);
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);

        //check activity have implement listener
        if (!(activity instanceof OnClickSendListener)) {
            // Rejecting a host without the interface at attach time keeps mListener non-null by
            // the time send is clicked.
            throw new ClassCastException();
        }

        mListener = (OnClickSendListener)activity;
	}

}
