/*
 * Shows the maker choice screen. A button press stores the chosen maker under selected_maker and
 * opens ActivityProcessIn, which reads that key. The screen finishes whenever it is paused.
 */
package com.lanretix.android.massnepital;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lanretix.android.massnepital.network.data.Stored;
import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.R;

/**
 * Let user select AP/Modem's maker. We group their type into 3 category :<br/>
 * 1. NEC device<br/>
 * 2. Buffalo device<br/>
 * 3. Others
 * 
 */
public class ActivitySelectMaker extends BaseActivity {
    /**
     * Click on button activity.
     * 
     * @param v
     *            User-pressed button.
     */
    public void onClickActivity(View v) {
        final SharedPreferences.Editor editor = Stored.get(this).edit();

        final Intent intent = new Intent(this, ActivityProcessIn.class);

        // Any button other than the NEC and Buffalo ones stores other.
        String maker = "other";
        if (R.id.mass_button_nec == v.getId()) {
            maker = "nec";
        } else if (R.id.mass_button_buffalo == v.getId()) {
            maker = "buffalo";
        }

        LogUtil.d("ActivitySelectMaker", "Maker selected: " + maker);

        editor.putString("selected_maker", maker);
        // commit writes synchronously, so the value is stored before ActivityProcessIn reads it in
        // its onCreate.
        editor.commit();
        intent.setAction(Intent.ACTION_VIEW);

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mass_nepital_activity_select_maker);
    }

    @Override
    protected void onPause() {

        super.onPause();
        finish();
    }
}
