/*
 * Shows terms-of-service dialogs and then hands off to WifiConnectInit, passing along the widget
 * id and the WifiConnectSet flag from the launching intent. If Customize.isVer3Sim matches the
 * subscriber id, onCreate starts WifiConnectInit at once. Otherwise it shows a notice dialog, then
 * Tos2Dialog, and on refusal EndDialog, which can reopen the dialog recorded in LastDialog. Each
 * accepting path starts WifiConnectInit and finishes this activity. onPause also finishes it, and
 * onDestroy dismisses any dialog still showing.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;

public class WifiConnectTos extends Activity {
    static final int MODE_PERMISSION = 0;
    static final int MODE_TOS2 = 1;
    
	AlertDialog Tos2Dialog;
	AlertDialog EndDialog;
	/**
	 * The dialog that EndDialog reopens when the user declines to quit. It stays null until
	 * Tos2Dialog's decline button records itself here.
	 */
	AlertDialog LastDialog = null;
	AlertDialog haddone_inf;
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID, and is
     * forwarded unchanged to WifiConnectInit.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    
    // 利用規約同意しないダイアログを作成
	private AlertDialog createEndDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setMessage("アプリケーションを終了しますか？");
		dlg.setPositiveButton("はい",
	            new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int whichButton) {
		    			finish();
		    		}
		    	});
		dlg.setNegativeButton("いいえ",
	            new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int whichButton) {
		    			// If no dialog was recorded, No only closes this dialog and leaves the
		    			// activity with nothing on screen.
		    			if (LastDialog != null) {
		    				LastDialog.show();
		    			}
		    		}
		    	});
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back is dismissed by hand because setCancelable(false) blocks the default
				// dismissal. Returning true consumes the key so it is not handled again.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					if (LastDialog != null) {
						LastDialog.show();
					}
					return true;
				}
				return false;
			}
		});
		dlg.setCancelable(false);
		
	    // Create the AlertDialog object and return it
	    return dlg.create();
	}

    /**
     * Builds the second terms dialog from the HTML string quest_tos2_msg. Accept forwards to
     * WifiConnectInit and finishes, while decline opens EndDialog so that No there comes back
     * here.
     */
    private AlertDialog createTos2Dialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(Html.fromHtml(getString(R.string.quest_tos2_msg)));
	    builder.setPositiveButton("同意する",
	    		new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int whichButton) {
		    	        // change activity
		    			Intent intent = new Intent(WifiConnectTos.this, WifiConnectInit.class);
		    	        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		    			// The flag is read from this activity's own launching intent and defaults
		    			// to false. If that intent had no extras, the extra is left off entirely.
		    			Bundle extra = getIntent().getExtras() ;
		    			if (extra != null) {
		    				intent.putExtra("WifiConnectSet", extra.getBoolean("WifiConnectSet", false));
		    			}
		    	        startActivity(intent) ;
	        			finish();
		    		}
	    		});
	    builder.setNegativeButton("同意しない",
	    		new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int whichButton) {
		    			// This must be set before EndDialog shows, because EndDialog's No and Back
		    			// handlers read LastDialog to choose what to reopen.
		    			LastDialog = Tos2Dialog;
	    				// EndDialog is only created in onCreate's non-ver3sim branch, which is the
	    				// only branch that can show this dialog.
	    				EndDialog.show();
	    			}
	    		});
	    builder.setCancelable(false);
	    
	    // Create the AlertDialog object and return it
	    return builder.create();
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extra = getIntent().getExtras();
		if(extra != null) {
	        appWidgetId = extra.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// For a ver3sim subscriber no dialog is created, so the dialog fields stay null, which
		// onDestroy's null check allows for.
		if(Customize.isVer3Sim(Customize.getSubscriberId(this))) {// ver3simの場合
			boolean isSpotConnected = false;
			Bundle extra2 = getIntent().getExtras() ;
			if (extra2 != null) {
				isSpotConnected = extra2.getBoolean("WifiConnectSet", false);
			}
	        // change activity
	        Intent intent = new Intent(this, WifiConnectInit.class);
	        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	        intent.putExtra("WifiConnectSet", isSpotConnected);
	        startActivity(intent) ;
			finish();
		}
		else {
			// Both dialogs are built before the first one shows, so the listeners that reference
			// Tos2Dialog and EndDialog find them already assigned.
			LastDialog = null;
	        Tos2Dialog = createTos2Dialog();
	        EndDialog = createEndDialog();
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(getString(R.string.quest_name));
		    builder.setMessage(getString(R.string.quest_tos_msg));
	
		    builder.setPositiveButton("OK",
		    		new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int whichButton) {
			    			// The SIM check runs again at click time. A match forwards directly,
			    			// and anything else moves on to Tos2Dialog.
			    			if(Customize.isVer3Sim(Customize.getSubscriberId(WifiConnectTos.this))) {// ver3simの場合
				    	        // change activity
				    			Intent intent = new Intent(WifiConnectTos.this, WifiConnectInit.class);
				    	        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				    			Bundle extra = getIntent().getExtras() ;
				    			if (extra != null) {
				    				intent.putExtra("WifiConnectSet", extra.getBoolean("WifiConnectSet", false));
				    			}
				    	        startActivity(intent) ;
			        			finish();
			    			} else {
					        	Tos2Dialog.show();
			    			}
			    		}
		    		});
		    builder.setCancelable(false);
		    haddone_inf = builder.create();
		    haddone_inf.show();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, such as leaving for the home screen, ends the activity, so the dialog
		// sequence starts over from onCreate on the next launch.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Showing dialogs are dismissed before super.onDestroy so no dialog window outlives the
		// activity it is attached to.
		for (AlertDialog dialog : new AlertDialog[] {haddone_inf, Tos2Dialog, EndDialog}) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		super.onDestroy();
	}
}
