/*
 * Screen where the user picks a line type from a radio group. Pressing next either shows a toast
 * asking for a selection or passes the checked radio button's view ID to the host activity through
 * OnClickNextListener. The host must implement that interface, and the button is wired only after
 * onCreateView has stored the inflated view.
 */
package com.lanretix.android.massnepital.fragment;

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

/**
 * 回線種別選択画面
 * 
 */
public class FragmentSelectLine extends Fragment {

    private View mView;

    /**
     * 次ボタンリスナ設定
     */
    OnClickNextListener mListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mView is set in onCreateView, which runs before onActivityCreated.
        final RadioGroup radioGroup = (RadioGroup) mView.findViewById(R.id.mass_radio_group_line_type);

        ImageButton btn = (ImageButton) mView.findViewById(R.id.mass_button_next);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int checked = radioGroup.getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns -1 when no button is selected.
                if (checked == -1) {
                    Toast.makeText(getActivity(), getString(R.string.mass_nepital_select_service), Toast.LENGTH_SHORT).show();
                } else {
                    // The value passed is the radio button's view ID, not an index within the
                    // group.
                    mListener.OnClickNext(checked);
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnClickNextListener) {
            mListener = (OnClickNextListener) activity;
        } else {
            // Fails the attach at once when the host does not implement the listener, instead of
            // failing later on the first click.
            throw new ClassCastException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.mass_nepital_fragment_select_line, null);

        return mView;
    }

    /**
     * 次ボタンリスナ設定
     * 
     */
    public interface OnClickNextListener {

        public void OnClickNext(int mode);
    }
}
