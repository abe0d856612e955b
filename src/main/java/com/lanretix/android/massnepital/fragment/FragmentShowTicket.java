/*
 * Shows the ticket ID given in the arguments and offers a close button. Closing records "Zc" in
 * the screen history, returns to ActivityMenu with an exit request and finishes the hosting
 * activity. The history write goes through the host, cast to BaseActivity.
 */
package com.lanretix.android.massnepital.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanretix.android.massnepital.BaseActivity;
import com.lanretix.android.nepital.ActivityMenu;
import com.lanretix.android.nepital.R;

public class FragmentShowTicket extends Fragment {

    private View mView;

    private void setCloseButton() {
        // Without an inflated view there is no button to wire, so nothing is set.
        if (mView == null) {
            return;
        }
        ImageButton button = (ImageButton) mView.findViewById(R.id.mass_button_close);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveHistory("Zc");

                Intent intent = new Intent(getActivity(), ActivityMenu.class);
                // CLEAR_TOP finishes the activities above an existing ActivityMenu in the task, so
                // that instance comes to the front instead of a new one being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // ActivityMenu receives this extra set to true.
                intent.putExtra("EXTRA_EXIT_APPLICATION", true);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        Bundle bundle = getArguments();
        // When TicketID is absent, getString returns null and the text view shows nothing.
        String ticketId = bundle.getString("TicketID");
        TextView tv = (TextView) mView.findViewById(R.id.mass_ticketNumber);
        tv.setText(ticketId);

        setCloseButton();
    }

    final void saveHistory(String string) {
        try {
            // If the host is not a BaseActivity the cast throws and the catch below swallows it,
            // so closing still proceeds without a history entry.
            BaseActivity activity = (BaseActivity) getActivity();
            activity.saveHistory(string);
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.mass_nepital_activity_show_ticket, null);

        return mView;
    }
}
