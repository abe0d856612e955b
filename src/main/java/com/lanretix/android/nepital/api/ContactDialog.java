/*
 * Shows a contact popup whose name, phone and info texts depend on an error code. show builds an
 * AlertDialog with a single back button, and getPopupContactView fills the inflated layout. A code
 * found in a fixed list selects the second set of contact strings, and any other code keeps the
 * customer-center strings.
 */
package com.lanretix.android.nepital.api;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanretix.android.nepital.R;

//お問い合わせポップアップクラス
public class ContactDialog {
	
	/**
	 * The back button is given a null listener, so pressing it only dismisses the dialog.
	 */
	public static void show( Context context, String errCode) {
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setTitle(R.string.nepital_contact);
		dialog.setView(getPopupContactView(context, errCode));
		
		dialog.setNegativeButton(R.string.nepital_back, null);
		dialog.show();
	}

	private static View getPopupContactView(	Context context, String errCode) {
		
		View view = LayoutInflater.from(context).inflate( R.layout.nepital_layout_popup_contact, null );

		TextView name = (TextView)view.findViewById(R.id.contact_name);
		TextView tel = (TextView)view.findViewById(R.id.contact_tel);
		TextView info = (TextView)view.findViewById(R.id.contact_info);
		
		// These are resource IDs rather than strings, so setText later loads the localized text.
		int stName = R.string.nepital_contact_customer_center;
		int stTel = R.string.nepital_contact_cusotmer_center_tel;
		int stInfo = R.string.nepital_contact_customer_center_info;
		
		String[] errCode2 = { "36", "49", "22", "47", "48" };
		
		// The loop does not break on a match, but the assignments are the same each time, so the
		// result is unchanged. A null errCode throws NullPointerException at equals, while an
		// empty or unlisted code such as "10" keeps the defaults.
		for ( String i : errCode2 ) {
			if ( errCode.equals( i ) ) {
				stName = R.string.nepital_contact_customer2;
				stTel = R.string.nepital_contact_customer2_tel;
				stInfo = R.string.nepital_contact_customer2_info;				
			}		
		}
		
		name.setText(stName);
		tel.setText(stTel);
		info.setText(stInfo);
		
		return view;
	
	}
	
}
