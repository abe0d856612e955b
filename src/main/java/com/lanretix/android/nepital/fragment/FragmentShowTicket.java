/*
 * Shows the "TicketID" argument in a ticket screen and wires close and contact buttons. Each
 * button first records a history code through the hosting BaseActivity. Close starts ActivityMenu
 * with clear-top and an exit flag, then finishes this activity. Contact shows ContactDialog for
 * the "ErrorCode" argument.
 */
package com.lanretix.android.nepital.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanretix.android.nepital.ActivityMenu;
import com.lanretix.android.nepital.BaseActivity;
import com.lanretix.android.nepital.R;
import com.lanretix.android.nepital.api.ContactDialog;

public class FragmentShowTicket extends Fragment{

	private View mView;
	
	/**
	 * Errors are swallowed, including a host that is not a BaseActivity, so the button actions
	 * still run without history.
	 */
	final void saveHistory( String url ) {
		try {
			BaseActivity ba = (BaseActivity)getActivity();
			ba.saveHistory( url );
		}
		catch( Exception e ) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.nepital_activity_show_ticket, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//show ticket number
		String ticketID =
			getArguments().getString("TicketID");
		TextView ticketNumber = (TextView)mView.findViewById(R.id.ticketNumber);
		ticketNumber.setText(ticketID);
		
		setCloseButton();
		setContactButton();
	}
	
	private void setCloseButton() {
		// Both setters run from onActivityCreated, after onCreateView has set mView. The check
		// only guards against no view having been created.
		if ( mView != null ) {
			ImageButton next =(ImageButton)mView.findViewById(R.id.button_close);
			next.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					saveHistory( "Zc" );
					
					Intent intent = new Intent(getActivity(), ActivityMenu.class);
					// FLAG_ACTIVITY_CLEAR_TOP brings back an existing ActivityMenu instance and
					// removes the activities above it in the task. The extra tells it to exit.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EXTRA_EXIT_APPLICATION", true);
					startActivity(intent);
					getActivity().finish();
				}
			});
		}
	}
	
	private void setContactButton() {
		if ( mView != null ) {
			ImageButton next =(ImageButton)mView.findViewById(R.id.button_contact);
			next.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					saveHistory( "Zj" );
					// The argument is read at click time. A null value makes ContactDialog throw
					// at its equals check.
					String errCode = getArguments().getString("ErrorCode");
					ContactDialog.show(getActivity(), errCode);
				}
			});
		}
	}
}
