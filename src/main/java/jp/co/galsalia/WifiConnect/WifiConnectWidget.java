/*
 * Handles widget broadcasts for all four widget provider classes and turns them into intents for
 * WifiConnectService. onReceive routes by action. Update broadcasts and unknown actions that carry
 * a valid id go to onUpdate, which sets the "Inited" preference and starts the service for each
 * id. Delete broadcasts go to onDeleted, which sends ACTION_UNBIND for each id. The static
 * checkValidClients flag and ValidClients list are shared by every instance and subclass in the
 * process, and when the flag is true, onUpdate only serves ids found in the list.
 */
package jp.co.galsalia.WifiConnect;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Iterator;

public class WifiConnectWidget extends AppWidgetProvider {
	// ウィジェットがアタッチされているか？
	private static boolean checkValidClients = false;
	// ウィジェットがアタッチされているクライアントのリスト
	private static ArrayList ValidClients = new ArrayList();	

	private void addValidClient(int appWidgetId) {
        checkValidClients = false;
    }

    /**
     * Removes only the first entry equal to appWidgetId, and only while checkValidClients is true.
     * Any later duplicates stay in the list.
     */
    private void deleteValidClient(int appWidgetId) {
        if (checkValidClients) {
            for (int i = 0; i < ValidClients.size(); ++i) {
                if (((Integer)ValidClients.get(i)).intValue() == appWidgetId) {
                    ValidClients.remove(i);
                    break;
                }
            }
        }
    }

    private void loadValidClients(Context context) {
        checkValidClients = false;
    }

    private void saveValidClients(Context context) {
        checkValidClients = false;
    }

	/**
	 * Sends ACTION_UNBIND to the service for each removed id. When the list is being checked and
	 * ends up empty, it also unbinds every id still registered for this provider, rebroadcasts
	 * DELETED for them, and finally broadcasts DISABLED.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		for (int appWidgetId : appWidgetIds) {
	        Intent intent = new Intent(context, WifiConnectService.class);
	        intent.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_UNBIND");
	        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	        context.startService(intent);
	        deleteValidClient(appWidgetId);
		}
        saveValidClients(context);
        if (checkValidClients) {
            if (ValidClients.isEmpty()) {
                ComponentName component = new ComponentName(context, getClass());
	            AppWidgetManager appWM = AppWidgetManager.getInstance(context);
	            int[] allAppWidgetIds = appWM.getAppWidgetIds(component);
                if (allAppWidgetIds.length > 0) {
                    for (int appWidgetId : allAppWidgetIds) {
				        // サービスにUNBINDを通知
				        Intent intent = new Intent(context, WifiConnectService.class);
				        intent.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_UNBIND");
				        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				        context.startService(intent);
                    }
                    // ACTION_APPWIDGET_DELETED ブロードキャストを送信
			        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED);
			        intent.setComponent(component);
            		// The internal flag marks this broadcast as self-sent. onReceive drops DELETED
            		// broadcasts carrying it, so the rebroadcast does not call onDeleted again.
            		intent.putExtra("internal", true);
			        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allAppWidgetIds);
                    context.sendBroadcast(intent);
                 }

                 // SET ACTION_APPWIDGET_DISABLED
		         Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
                 intent.setComponent(component);
                 context.sendBroadcast(intent);
             }
         }
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// サービスにUNBINDを通知
        Intent intent = new Intent(context, WifiConnectService.class);
        intent.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_UNBIND");
        // Here -1 is sent in place of a single widget id, since the disable event does not belong
        // to any one widget.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        context.startService(intent);
        checkValidClients = false;
        saveValidClients(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		checkValidClients = false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing id becomes INVALID_APPWIDGET_ID, and several branches below act only on a
		// valid id.
		final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
		String action = intent.getAction();
        if (action == null) {
        	// A null action is turned into an empty string so the equals calls below cannot throw.
        	// An empty action with a valid id then skips the fourth branch and reaches the
        	// fallback.
        	action = "";
        }
        Customize.init(context);
        ComponentName component = new ComponentName(context, getClass());
	    AppWidgetManager appWM = AppWidgetManager.getInstance(context);
	    int[] allAppWidgetIds = appWM.getAppWidgetIds(component);

	    // Updates are handled here rather than in super so that a single EXTRA_APPWIDGET_ID is
	    // accepted when the id array is missing or empty. If neither is present, nothing is
	    // updated.
	    if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if ((appWidgetIds != null) && (appWidgetIds.length > 0)) {
					onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
                } else {
                    if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
						onUpdate(context, AppWidgetManager.getInstance(context), new int[] {appWidgetId});
                    }
                }
            } else {// no extras
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
					onUpdate(context, AppWidgetManager.getInstance(context), new int[] {appWidgetId});
				}
             }
        } else if ((appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
                && action.equals("mobi.intuitit.android.hpp.ACTION_READY")) {
            addValidClient(appWidgetId);
            saveValidClients(context);
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED))
         {
            // Only externally sent DELETED broadcasts are handled. Without an id array, the single
            // id is used even if it is INVALID_APPWIDGET_ID.
            if (intent.getBooleanExtra("internal", false) == false) {
	            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
	            if (appWidgetIds != null) {
                	onDeleted(context, appWidgetIds);
	            } else {
                    onDeleted(context, new int[] { appWidgetId });
            	}
            }
        } else if ((appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) && (action.length() != 0)) {
        	if (action.equals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE) ||
        			action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED) ||
        			action.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED) ||
        			action.equals(AppWidgetManager.ACTION_APPWIDGET_PICK)) {
                super.onReceive(context, intent);
            } else {
	            // Single Update
	            onUpdate(context, AppWidgetManager.getInstance(context), new int[] {appWidgetId});
            }
        } else {
            // fallback
            super.onReceive(context, intent);
        }
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The "Inited" preference is written only on the first update that finds it unset, which
		// avoids a commit on every later update.
		if (!pref.getBoolean("Inited", false)) {
			SharedPreferences.Editor ed = pref.edit();
			ed.putBoolean("Inited", true);
			ed.commit();
		}				
		for (int appWidgetId : appWidgetIds) {
            // If appWidgetId is negative?
            if (appWidgetId < 0) {
                // A negative id is treated as a request to delete its positive counterpart, so -5
                // leads to onDeleted with the array {5}.
                int appWidgetId2 = -appWidgetId;
                onDeleted(context, new int[ ] { appWidgetId2 });
            } else {
    	        // When the list is being checked, ids not found in ValidClients are skipped and
    	        // the service is not started for them.
    	        if (checkValidClients) {
                    boolean valid = false;
                    for (Iterator i = ValidClients.iterator(); i.hasNext(); ) {
                        if (((Integer)i.next()).intValue() == appWidgetId) {
                            valid = true;
                            break;
                        }
                    }
                    if (!valid) {
                        continue;
                    }
                }
	            // The service is started with no action, carrying only the widget id.
	            Intent intent = new Intent(context, WifiConnectService.class);
	            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	            context.startService(intent);
    	    }
        }
	}
}
