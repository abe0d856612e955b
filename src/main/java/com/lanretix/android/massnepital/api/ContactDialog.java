/*
 * Shows a dialog with contact details for the customer center. A layout is inflated and its name,
 * telephone and info fields are filled from fixed string resources. The view then becomes the body
 * of an AlertDialog with a title and a single back button.
 */
package com.lanretix.android.massnepital.api;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanretix.android.nepital.R;

public class ContactDialog {

    private static View getPopupContactView(Context context, String id) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.mass_nepital_layout_popup_contact, null);

        TextView contactName = (TextView) view.findViewById(R.id.mass_contact_name);
        TextView contactTel = (TextView) view.findViewById(R.id.mass_contact_tel);
        TextView contactInfo = (TextView) view.findViewById(R.id.mass_contact_info);

        int type_customer_center = R.string.mass_nepital_contact_customer_center;
        int tel_customer_center = R.string.mass_nepital_contact_cusotmer_center_tel;
        int info_customer_center = R.string.mass_nepital_contact_customer_center_info;

        // setText with an int resolves it as a string resource ID, so these fields show the
        // resource texts rather than numbers.
        contactName.setText(type_customer_center);
        contactTel.setText(tel_customer_center);
        contactInfo.setText(info_customer_center);
        

        return view;
    }

    public static void show(Context context, String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        builder.setTitle(R.string.mass_nepital_contact);
        
        builder.setView(getPopupContactView(context, id));

        // With a null listener, pressing back just dismisses the dialog.
        builder.setNegativeButton(R.string.mass_nepital_back, null);
        builder.show();
    }
}
