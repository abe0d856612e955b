/*
 * Gates entry to the sign-up flow with a chain of dialogs. If the AU user id and password are both
 * stored, it only shows a quit screen. Otherwise, without stored permission it shows the
 * permission dialog. With permission and a SIM that passes isVer3Sim, it launches WifiConnectInit,
 * and without such a SIM it shows the second terms dialog. Declining either dialog opens a quit
 * prompt that can reopen the declined dialog. The three dialogs are built once in onCreate and
 * refer to each other through fields, and any pause finishes the activity.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class WifiConnectStartSignUp extends Activity
{
	/**
	 * The dialog the user last declined. The quit prompt's "No" button or the back key reopens it.
	 * It stays null until the first decline.
	 */
	AlertDialog LastDialog = null;
	/**
	 * Built in onCreate before any is shown. The click handlers read these fields only when
	 * clicked, so the order of creation doesn't matter.
	 */
	AlertDialog PermissionDialog, Tos2Dialog, EndDialog;
	private AlertDialog createEndDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("アプリケーションを終了しますか？");
		builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
				// EndDialog is shown only after a decline has set LastDialog, so this normally
				// reopens that dialog.
				if (LastDialog != null)
					LastDialog.show();
            }
        });
		// The back key acts like "No": the prompt is closed by hand, the declined dialog returns,
		// and true consumes the key. Other keys return false.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					if (LastDialog != null)
						LastDialog.show();
					ret = true;
				}
				return ret;
			}
		});
		// The dialog can't be cancelled, so only its buttons and the key listener above decide
		// what happens next.
		builder.setCancelable(false);
		return builder.create();
	}
	private AlertDialog createPermissionDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.flamework_permission_title));
		LayoutInflater ll = LayoutInflater.from(this);
		builder.setView(ll.inflate(R.layout.permission, null));
		builder.setPositiveButton("同意する",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The consent is stored first, so later launches of onCreate skip this
						// dialog.
						PreferenceManager.getDefaultSharedPreferences(
								WifiConnectStartSignUp.this)
								.edit().putBoolean("isPermission", true)
								.commit();
						if (Customize.isVer3Sim(Customize
								.getSubscriberId(WifiConnectStartSignUp.this))) {
							Intent intent = new Intent(
									WifiConnectStartSignUp.this,
									WifiConnectInit.class);
							intent.putExtra(
									AppWidgetManager.EXTRA_APPWIDGET_ID,
									AppWidgetManager.INVALID_APPWIDGET_ID);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							// For example, if the activity was started with no extras, flag stays
							// false, no WifiConnectSet extra is sent and isFinish is true. With
							// WifiConnectSet = true, that value is passed on and isFinish is left
							// out.
							boolean flag = false;
							Bundle replacementExtras = getIntent().getExtras();
							if (replacementExtras != null) {
								flag = replacementExtras.getBoolean(
										"WifiConnectSet", false);
								intent.putExtra("WifiConnectSet", flag);
							}
							if (!flag) {
								intent.putExtra("isFinish", true);
							}
							startActivity(intent);
							finish();
						} else {
							// Without a SIM that passes isVer3Sim, the user must also accept the
							// second terms dialog.
							Tos2Dialog.show();
						}
					}
				});
		builder.setNegativeButton("同意しない",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Remembers this dialog so the quit prompt can bring it back.
						LastDialog = PermissionDialog;
						EndDialog.show();
					}
				});
		builder.setCancelable(false);
		return builder.create();
	}
	private AlertDialog createTos2Dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(Html.fromHtml(getString(R.string.flamework_tos2_msg)));
	    builder.setPositiveButton("同意する", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Accepting here launches WifiConnectInit with the same extras as the permission
				// path. The acceptance is not stored, so a later launch without credentials shows
				// this dialog again.
				Intent intent = new Intent(WifiConnectStartSignUp.this, WifiConnectInit.class);
		    	intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		    	boolean flag = false;
		    	Bundle replacementExtras = getIntent().getExtras();
		    	if (replacementExtras != null) {
		    		flag = replacementExtras.getBoolean("WifiConnectSet", false);
		    		intent.putExtra("WifiConnectSet", flag);
		    	}
		    	if (!flag) {
		    		intent.putExtra("isFinish", true);
		    	}
		    	startActivity(intent);
		    	finish();
			}
		});
	    builder.setNegativeButton("同意しない", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LastDialog = Tos2Dialog;
				EndDialog.show();
			}
		});
	    builder.setCancelable(false);
		return builder.create();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // All three dialogs must exist before the branches below, because each branch may show one
        // and its handlers show the others.
        PermissionDialog = createPermissionDialog();
        Tos2Dialog = createTos2Dialog();
        EndDialog = createEndDialog();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    	String userId = sp.getString(Customize.userid_key(WLANControl.LoginType.AU), "");
    	String password = sp.getString(Customize.password_key(WLANControl.LoginType.AU), "");
    	// The quit screen appears only when both stored values are non-empty. A missing key reads
    	// as "" and leads to the sign-up dialogs.
    	if (!userId.equals("") && !password.equals("")) {
            setContentView(R.layout.quit_app);

            Button quit_button = (Button)findViewById(R.id.quit_button);
            quit_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
    	} else {
    		// The stored permission flag decides whether the permission dialog is needed. The SIM
    		// check then picks between launching WifiConnectInit directly and showing the second
    		// terms dialog.
    		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isPermission", false)) {
        		if (Customize.isVer3Sim(Customize.getSubscriberId(this))) {
        	    	Intent intent = new Intent(this, WifiConnectInit.class);
        	    	intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        	    	boolean flag = false;
			    	Bundle replacementExtras = getIntent().getExtras();
			    	if (replacementExtras != null) {
			    		flag = replacementExtras.getBoolean("WifiConnectSet", false);
			    		intent.putExtra("WifiConnectSet", flag);
			    	}
			    	if (!flag) {
			    		intent.putExtra("isFinish", true);
			    	}
        	    	startActivity(intent);
        	    	finish();
        		} else {
        			Tos2Dialog.show();
        		}
        	} else {
        		PermissionDialog.show();
        	}
    	}
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	// Any pause closes the activity, including leaving for another app or the launch of
    	// WifiConnectInit. The dialog flow restarts from onCreate next time.
    	finish();
    }

    @Override
    protected void onDestroy() {
    	// Dialogs still showing are dismissed, so none outlives the activity's window.
    	for (AlertDialog dialog : new AlertDialog[] {PermissionDialog, Tos2Dialog, EndDialog}) {
    		if (dialog != null && dialog.isShowing()) {
    			dialog.dismiss();
    		}
    	}
    	super.onDestroy();
    }
}
