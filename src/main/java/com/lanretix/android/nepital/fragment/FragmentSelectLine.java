/*
 * First step of a line-type selection flow: it shows a radio group and reports the checked
 * button's ID to the host activity. onAttach requires the activity to implement
 * OnClickNextListener. onCreateView keeps the inflated view, which onActivityCreated then uses to
 * wire the next button, so the lifecycle order attach, create view, activity created is assumed.
 */
package com.lanretix.android.nepital.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lanretix.android.nepital.R;

public class FragmentSelectLine extends Fragment{

	/**
	 * This is set in onCreateView, and onActivityCreated looks up its views in it.
	 */
	private View mView;
	

	//act been called must implement this interface
	public interface OnClickNextListener {
		/**
		 * checkedButtonId is the view ID of the checked radio button, never -1.
		 */
		void OnClickNext(int checkedButtonId);
	}
	
	OnClickNextListener mListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.nepital_fragment_select_line, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//click next button
		final RadioGroup group = (RadioGroup) mView.findViewById(R.id.radio_group_line_type);
		ImageButton nextButton = (ImageButton)mView.findViewById(R.id.button_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int selId = group.getCheckedRadioButtonId();
				// RadioGroup reports -1 when nothing is checked, so the user gets a toast and the
				// listener is not called.
				if (selId == -1) {
					Toast.makeText(getActivity(), getString(R.string.nepital_select_service),Toast.LENGTH_SHORT).show();
				} else {
					mListener.OnClickNext(selId);				
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);

        //check activity have implement listener
        if (!(activity instanceof OnClickNextListener)) {
            // Failing at attach time means mListener is never null when the next button is
            // clicked.
            throw new ClassCastException();
        }

        mListener = (OnClickNextListener)activity;
	}
}
