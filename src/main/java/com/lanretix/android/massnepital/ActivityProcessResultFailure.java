package com.lanretix.android.massnepital;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanretix.android.massnepital.network.data.Stored;

/**
 * Forwards a failed check to the matching error page.
 * 
 */
public class ActivityProcessResultFailure extends BaseActivity {
    /**
     * Shared preferences instance.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Save ticket history.
     * 
     * @param errorCode
     *            error code, padded to four characters
     */
    private void saveTicketHistory(String errorCode) {
        // Left-pads to four characters with spaces and keeps the last four. "34" gives "  34", and
        // "12345" gives "2345".
        String buf = ("    " + errorCode);
        buf = buf.substring(buf.length() - 4);
        saveHistory("Z5" + buf + "Z6");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = new Intent();
        mSharedPreferences = Stored.get(getApplicationContext());

        // Get error code from shared preference and define to this page.
        final String errorCode = mSharedPreferences.getString(
                "DisplayErrorCode", "error");
        final String selectedMaker = mSharedPreferences.getString(
                "selected_maker", "other");

        saveTicketHistory(errorCode);
        intent.putExtra("DisplayErrorCode", errorCode);
        intent.putExtra("selected_maker", selectedMaker);

        // Code "34" goes to the end page. Every other code, including the "error" default, goes to
        // the general error page.
        if (errorCode.equals("34")) {
            intent.setClass(this, ActivityDisplayErrorEnd.class);
            startActivity(intent);
            finish();
        } else {
            intent.setClass(this, ActivityDisplayError.class);
            startActivity(intent);
            finish();
        }
    }
}
