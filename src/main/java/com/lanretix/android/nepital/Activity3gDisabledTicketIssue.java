/*
 * Shows the offline ticket for the error code stored under DisplayErrorCode. TicketUtil derives
 * the ticket number, which is shown and saved; then ticket preferences are cleared and the start
 * count is raised. Back and close both return to ActivityMenu with CLEAR_TOP, and close also
 * passes the exit extra. Any pause broadcasts a restart and finishes the screen.
 */
package com.lanretix.android.nepital;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanretix.android.nepital.api.ContactDialog;
import com.lanretix.android.nepital.network.connection.TicketUtil;
import com.lanretix.android.nepital.network.data.Stored;

public class Activity3gDisabledTicketIssue extends BaseActivity {
    private SharedPreferences mSharedPreferences;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only a back key press is handled here, and the event still goes to super afterwards.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                    saveHistory("Za");
                    Intent i = new Intent(this, ActivityMenu.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    break;
                }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       	requestWindowFeature(Window.FEATURE_LEFT_ICON);

        // レイアウト設定
        setContentView(R.layout.nepital_activity_show_ticket);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.nepital_header_cube);


        mSharedPreferences = Stored.get(getApplicationContext());

       // Falls back to "0" when no error code was stored.
       final String errorCode = mSharedPreferences.getString("DisplayErrorCode", "0");

       saveHistory("y1");

        TextView ticketNumberView = (TextView)findViewById(R.id.ticketNumber);
        String ticketNumber = TicketUtil.getOfflineTicketId(errorCode);
        ticketNumberView.setText(ticketNumber);
        // チケットIDを保存する
        TicketUtil.saveTicketId(getApplicationContext(), ticketNumber, errorCode);


        // Ticket preferences are cleared once the number is shown and saved, so the error code is
        // captured in errorCode beforehand and reused by the contact button.
        Stored.clearTicketPreferences(getApplicationContext());

        // カウントをプラス1する
        Stored.countStartPlus(getApplicationContext());

        // コンタクトボタン
        ((ImageButton)findViewById(R.id.button_contact)).setOnClickListener(new View.OnClickListener() {
            /**
             * チケット発行後の連絡を行う
             */
            public void onClick(View v) {
                saveHistory("Zj");
                // The contact dialog gets the error code read at creation, not a fresh read.
                ContactDialog.show(Activity3gDisabledTicketIssue.this, errorCode);
            }
        });

        // 閉じるボタン
        ((ImageButton)findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveHistory("Zc");
                Intent i = new Intent(Activity3gDisabledTicketIssue.this, ActivityMenu.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("EXTRA_EXIT_APPLICATION", true);
                startActivity(i);
                Activity3gDisabledTicketIssue.this.finish();
            }
        });
    }

    @Override
    protected void onPause() {
        // Any pause ends this screen, including the one caused by starting ActivityMenu from back
        // or close.
        super.onPause();
        broadcastRestart();
        finish();
    }
}
