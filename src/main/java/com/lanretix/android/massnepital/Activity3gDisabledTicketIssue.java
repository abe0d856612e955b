/*
 * Shows an offline ticket number on a single screen and then leads the user out of the
 * application. onCreate reads the stored error code and turns it into a ticket number through
 * TicketUtil. It then shows and saves that number, clears the ticket preferences and raises the
 * start count. The back key and the close button both log a history entry and start ActivityMenu
 * with the exit extra. onPause finishes the screen, so it never comes back.
 */
package com.lanretix.android.massnepital;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanretix.android.massnepital.network.connection.TicketUtil;
import com.lanretix.android.massnepital.network.data.Stored;
import com.lanretix.android.nepital.ActivityMenu;
import com.lanretix.android.nepital.R;

/**
 * Shows an offline ticket number when neither Wi-Fi nor 3G is available.
 */
public class Activity3gDisabledTicketIssue extends BaseActivity {
	/**
	 * Stored preferences, fetched in onCreate; only the error code is read from them.
	 */
	private SharedPreferences mSharedPreferences;
    @Override
    /**
     * Back key returns to the menu and exits the application.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
					saveHistory("Za");
					Intent intent = new Intent(Activity3gDisabledTicketIssue.this, ActivityMenu.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EXTRA_EXIT_APPLICATION", true);
					startActivity(intent);
					
                    break;
                
                default:
                    break;
            }
        }
      // The key is still passed on, so the default back handling runs after the menu has been
      // started.
      return super.dispatchKeyEvent(event);
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.mass_nepital_activity_show_ticket);

        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.mass_nepital_header_ap);
        
        mSharedPreferences = Stored.get(getApplicationContext());

        // A missing code falls back to "0", so a ticket number is still produced.
        String errorCode = mSharedPreferences.getString("DisplayErrorCode", "0");
        saveHistory("y1");
    
        TextView textView1 = (TextView) findViewById(R.id.mass_ticketNumber);
        String ticketNo = TicketUtil.getOfflineTicketId(errorCode);
        textView1.setText(ticketNo);
        		
        // Remember the issued ticket
		TicketUtil.saveTicketId(getApplicationContext(), ticketNo, errorCode);        		
	        
        // Runs only after the ticket has been shown and saved with the code read above.
        Stored.clearTicketPreferences(getApplicationContext());
        
        Stored.countStartPlus(getApplicationContext());

        ImageButton closeButton = (ImageButton) findViewById(R.id.mass_button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

        		saveHistory("Zc");
    			// Return to the menu and exit
    			Intent intent = new Intent(Activity3gDisabledTicketIssue.this, ActivityMenu.class);
    			// CLEAR_TOP removes the screens stacked above an existing ActivityMenu instead of
    			// adding a new copy on top.
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXTRA_EXIT_APPLICATION", true);
                startActivity(intent);
            	
            	finish();
            }
        });
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, including the one caused by opening the menu, broadcasts a restart and ends
		// this screen.
		broadcastRestart();
		finish();
	}
}
