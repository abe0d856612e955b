/*
 * Screen for choosing a service for the line type given in the arguments. The layout holds three
 * radio groups, and only the one matching the LineType argument is made visible and read when send
 * is pressed. With a selection, the checked button's view ID and label go to the host through
 * OnClickSendListener, which the host activity must implement; with none, a toast is shown. The
 * view is inflated in onCreateView and used from onActivityCreated, so that order is required.
 */
package com.lanretix.android.massnepital.fragment;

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

/**
 * 送信画面（詳細設定）
 * 
 */
public class FragmentSendResult extends Fragment {

    /**
     * 送信ボタンリスナ設定
     */
    OnClickSendListener mListener;

    RadioGroup mRadioGroup;

    View mView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // LineType is compared with the line-type radio button IDs; getInt returns 0 when the key
        // is absent, which falls through to the optical branch.
        int lineType = bundle.getInt("LineType");
        if (lineType == R.id.mass_radio_button_optical) {
            mRadioGroup = (RadioGroup) mView.findViewById(R.id.mass_radio_group_service_optical);
        } else if (lineType == R.id.mass_radio_button_cable) {
            mRadioGroup = (RadioGroup) mView.findViewById(R.id.mass_radio_group_service_cable);
        } else if (lineType == R.id.mass_radio_button_adsl) {
            mRadioGroup = (RadioGroup) mView.findViewById(R.id.mass_radio_group_service_adsl);
        } else {
            // 想定外の回線種別は光回線の選択肢を表示する
            mRadioGroup = (RadioGroup) mView.findViewById(R.id.mass_radio_group_service_optical);
        }
        // Only the chosen group is made visible here, so the click handler reads the same group
        // the user sees.
        mRadioGroup.setVisibility(View.VISIBLE);

        ImageButton sendButton = (ImageButton) mView.findViewById(R.id.mass_button_send);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int service_id = mRadioGroup.getCheckedRadioButtonId();
                // -1 means no button in the visible group is checked.
                if (service_id == -1) {
                    Toast.makeText(getActivity(), R.string.mass_nepital_select_service, Toast.LENGTH_SHORT).show();
                } else {
                    RadioButton radioButton = (RadioButton) mView.findViewById(service_id);
                    String text = (String) radioButton.getText();
                    // The checked button's view ID becomes flag and its label text becomes
                    // service_type.
                    mListener.OnClickSend(service_id, text);
                }

            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnClickSendListener) {
            mListener = (OnClickSendListener) activity;
        } else {
            throw new ClassCastException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.mass_nepital_fragment_send_result, null);

        return mView;
    }

    /**
     * 送信ボタンリスナ設定
     * 
     */
    public interface OnClickSendListener {
        public void OnClickSend(int flag, String service_type);
    }

}
