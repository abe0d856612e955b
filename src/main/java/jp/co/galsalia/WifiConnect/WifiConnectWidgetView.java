/*
 * A RemoteViews that carries the main widget layout itself and owns three more RemoteViews for the
 * widget2, widget3 and widget4 layouts. setMode sets button images on all four from the connection
 * mode, the "International" preference and the auto-login setting. In international mode it also
 * checks the Wi-Fi state and WifiControl.isConnectLoginSsid. updateUI then looks up the provider
 * class of a widget id, attaches click PendingIntents that start WifiConnectService, and pushes
 * the matching layout. The images live in these objects, so calling setMode on the same instance
 * before updateUI makes the pushed views show the current state.
 */
package jp.co.galsalia.WifiConnect;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

public class WifiConnectWidgetView extends RemoteViews {
    /**
     * The base URI to which createIntent appends a widget id.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://jp.co.galsalia.WifiConnect.WifiConnectService");

	RemoteViews Widget2RemoteViews;
	RemoteViews Widget3RemoteViews;
	RemoteViews Widget4RemoteViews;
	
	static {
		// ARM端末ではネイティブライブラリを読み込む
		if (Build.CPU_ABI.contains("armeabi")) {
			// The native library is loaded once, at class initialization, and only when
			// Build.CPU_ABI contains "armeabi". On other ABIs this block does nothing.
			System.loadLibrary("NativeFuncs");
	        // This runs right after the library loads and only on ARM ABIs, and its return value
	        // is ignored.
	        CryptUtil.enckey("dummy");
		}
	}
	/**
	 * The base view uses R.layout.widget. The other three layouts are created eagerly so setMode
	 * can write to all of them whichever widget is being updated.
	 */
	public WifiConnectWidgetView(Context context) {
		super(context.getPackageName(), R.layout.widget);
		Widget2RemoteViews = new RemoteViews(context.getPackageName(), R.layout.widget2);
		Widget3RemoteViews = new RemoteViews(context.getPackageName(), R.layout.widget3);
		Widget4RemoteViews = new RemoteViews(context.getPackageName(), R.layout.widget4);
	}

    /**
     * The data URI makes each widget's intent distinct, for example id 12 gives CONTENT_URI/12.
     * PendingIntent matching compares action and data but ignores extras. Without the URI, widgets
     * sharing request code 0 and the same action would share one PendingIntent, and
     * FLAG_UPDATE_CURRENT would overwrite their widget id.
     */
    private final Intent createIntent(Context context,
            final String action, int appWidgetId) {
        final Uri data = ContentUris.withAppendedId(CONTENT_URI, appWidgetId);
        final Intent intent = new Intent(context, WifiConnectService.class);
        intent.setAction(action);
        intent.setData(data);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return intent;
    }
    
	public void setMode(Context context, WifiConnectService.CurrentMode mode, boolean isnetworkchange) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		WifiManager wmWifi;
		wmWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The Wi-Fi state is only used in the international branches below.
		int isWifiEnable = wmWifi.getWifiState();
		boolean international = pref.getBoolean("International", false);
		boolean autologin = WifiConnectService.isAutoLogin(context);
		// 接続状態に応じて各ウィジェットのボタン画像を設定
		if (!international) {
			if (autologin) {
				if (mode == WifiConnectService.CurrentMode.CONNECT) {
					setImageViewResource(R.id.button_connet_status, R.drawable.wifi_button);
				    Widget3RemoteViews.setImageViewResource(R.id.button_connet_status, R.drawable.wifi_button);
			    	Widget4RemoteViews.setImageViewResource(R.id.button_connet_status, R.drawable.robot_connect);
				} else if (mode == WifiConnectService.CurrentMode.CONNECTING) {
					setImageViewResource(R.id.button_connet_status, R.drawable.wifi_connecting_button);
				    Widget3RemoteViews.setImageViewResource(R.id.button_connet_status, R.drawable.wifi_connecting_button);
			    	Widget4RemoteViews.setImageViewResource(R.id.button_connet_status, R.drawable.robot_connecting);
				} else {
					setImageViewResource(R.id.button_connet_status, R.drawable.wifi_dissconnect_button);
				    Widget3RemoteViews.setImageViewResource(R.id.button_connet_status, R.drawable.wifi_dissconnect_button);
			    	Widget4RemoteViews.setImageViewResource(R.id.button_connet_status, R.drawable.robot_dissconnect);
				}
			} else {
				setImageViewResource(R.id.button_connet_status, R.drawable.wifi_dissconnect_button);
			    Widget3RemoteViews.setImageViewResource(R.id.button_connet_status, R.drawable.wifi_dissconnect_button);
		    	Widget4RemoteViews.setImageViewResource(R.id.button_connet_status, R.drawable.robot_dissconnect);
			}
		} else {
			// In international mode, Wi-Fi must be enabled and isConnectLoginSsid must be true.
			// Then CONNECT shows the connect image and any other mode shows the connecting image,
			// while failing either check shows the disconnect image. finish is called once the
			// check is done.
			WifiControl wifiControl = new WifiControl(context, null);
			if (isWifiEnable == WifiManager.WIFI_STATE_ENABLED && wifiControl.isConnectLoginSsid()) {
				if (mode == WifiConnectService.CurrentMode.CONNECT) {
					setImageViewResource(R.id.button_connet_status, R.drawable.wifi_button);
				    Widget3RemoteViews.setImageViewResource(R.id.button_connet_status, R.drawable.wifi_button);
			    	Widget4RemoteViews.setImageViewResource(R.id.button_connet_status, R.drawable.robot_connect);
				} else {
					setImageViewResource(R.id.button_connet_status, R.drawable.wifi_connecting_button);
				    Widget3RemoteViews.setImageViewResource(R.id.button_connet_status, R.drawable.wifi_connecting_button);
			    	Widget4RemoteViews.setImageViewResource(R.id.button_connet_status, R.drawable.robot_connecting);
				}
			} else {
				setImageViewResource(R.id.button_connet_status, R.drawable.wifi_dissconnect_button);
			    Widget3RemoteViews.setImageViewResource(R.id.button_connet_status, R.drawable.wifi_dissconnect_button);
		    	Widget4RemoteViews.setImageViewResource(R.id.button_connet_status, R.drawable.robot_dissconnect);
			}
			wifiControl.finish();
		}
		// The widget2 main button always shows wifi_button, whatever the mode or settings.
		Widget2RemoteViews.setImageViewResource(R.id.button_connet_status, R.drawable.wifi_button);			
		// The auto button is set only on the widget and widget2 layouts. In non-international mode
		// the widget layout always gets its off image, while widget2 shows the auto image only
		// when auto-login is on and the mode is CONNECT.
		if (!international) {
			setImageViewResource(R.id.auto_connet_status, R.drawable.w_wifi_button_off_off);
			if (autologin) {
				if (mode == WifiConnectService.CurrentMode.CONNECT) {
					Widget2RemoteViews.setImageViewResource(R.id.auto_connet_status, R.drawable.wifi_auto_button);
				} else {
					Widget2RemoteViews.setImageViewResource(R.id.auto_connet_status, R.drawable.wifi_auto_dissconnect_button);
				}
			} else {
				Widget2RemoteViews.setImageViewResource(R.id.auto_connet_status, R.drawable.wifi_auto_button_off_off);
			}
		} else {
            // A second WifiControl repeats the same Wi-Fi and login-SSID check for the auto
            // button, which gives three cases: connected, not connected, or undefined.
            WifiControl wifiControl = new WifiControl(context, null);
			if (isWifiEnable == WifiManager.WIFI_STATE_ENABLED && wifiControl.isConnectLoginSsid()) {
				if (mode == WifiConnectService.CurrentMode.CONNECT) {
					setImageViewResource(R.id.auto_connet_status, R.drawable.w_wifi_autoundis_connect);
					Widget2RemoteViews.setImageViewResource(R.id.auto_connet_status, R.drawable.wifi_autoundis_connect_hol);
				} else {
					setImageViewResource(R.id.auto_connet_status, R.drawable.w_wifi_autoundis_disconnect);
					Widget2RemoteViews.setImageViewResource(R.id.auto_connet_status, R.drawable.wifi_autoundis_disconnect_hol);
				}
			} else {
				setImageViewResource(R.id.auto_connet_status, R.drawable.w_wifi_autoundis_undefined);
				Widget2RemoteViews.setImageViewResource(R.id.auto_connet_status, R.drawable.wifi_autoundis_undefined_hol);
			}
			wifiControl.finish();
		}	
	}
    /**
     * The action argument is ignored, and the call is the same as the two-argument form.
     */
    public void updateUI(Context context, int widgetId, String action) {
    	updateUI(context, widgetId);
    }
    public void updateUI(Context context, int widgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // An id with no provider info gets no update at all. The class name is compared exactly,
        // so a new provider subclass needs its own branch below.
        AppWidgetProviderInfo providerinfo = appWidgetManager.getAppWidgetInfo(widgetId);
        if  (providerinfo != null && providerinfo.provider != null) {
            String classname = providerinfo.provider.getClassName();
            if (classname.equals("jp.co.galsalia.WifiConnect.WifiConnectWidget")) {
            	PendingIntent pi;
                //-------------------------------------------------------------
                // 無線接続
                pi = PendingIntent.getService(context, 0, createIntent(context, "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_SETTING_CLICK", widgetId), PendingIntent.FLAG_UPDATE_CURRENT);
                setOnClickPendingIntent(R.id.button_connet_status, pi);

                //-------------------------------------------------------------
                // 自動接続
                pi = PendingIntent.getService(context, 0, createIntent(context, "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_AUTO_CONNECT_OR_SPOT_CLICK", widgetId), PendingIntent.FLAG_UPDATE_CURRENT);
                setOnClickPendingIntent(R.id.auto_connet_status, pi);

                // The whole RemoteViews is pushed, including the images already set by setMode.
                appWidgetManager.updateAppWidget(widgetId, this);
            }
            else if (classname.equals("jp.co.galsalia.WifiConnect.WifiConnectWidget2")) {
                PendingIntent pi;

                //-------------------------------------------------------------
                // 無線接続
                pi = PendingIntent.getService(context, 0, createIntent(context, "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_SETTING_CLICK", widgetId), PendingIntent.FLAG_UPDATE_CURRENT);
                Widget2RemoteViews.setOnClickPendingIntent(R.id.button_connet_status, pi);

                //-------------------------------------------------------------
                // 自動接続
                pi = PendingIntent.getService(context, 0, createIntent(context, "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_AUTO_CONNECT_CLICK3", widgetId), PendingIntent.FLAG_UPDATE_CURRENT);
                Widget2RemoteViews.setOnClickPendingIntent(R.id.auto_connet_status, pi);

                appWidgetManager.updateAppWidget(widgetId, Widget2RemoteViews);
            }
            else if (classname.equals("jp.co.galsalia.WifiConnect.WifiConnectWidget3")) {
                PendingIntent pi;
                //-------------------------------------------------------------
                // 無線接続
                pi = PendingIntent.getService(context, 0, createIntent(context, "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_SETTING_CLICK", widgetId), PendingIntent.FLAG_UPDATE_CURRENT);
                // Widget3 and widget4 get only the main button's click intent, and their auto
                // button is left without one.
                Widget3RemoteViews.setOnClickPendingIntent(R.id.button_connet_status, pi);

                appWidgetManager.updateAppWidget(widgetId, Widget3RemoteViews);
            }
            else if (classname.equals("jp.co.galsalia.WifiConnect.WifiConnectWidget4")) {
                PendingIntent pi;
                //-------------------------------------------------------------
                // 無線接続
                pi = PendingIntent.getService(context, 0, createIntent(context, "jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_SETTING_CLICK", widgetId), PendingIntent.FLAG_UPDATE_CURRENT);
                Widget4RemoteViews.setOnClickPendingIntent(R.id.button_connet_status, pi);

                appWidgetManager.updateAppWidget(widgetId, Widget4RemoteViews);
            }
        }

        return;
    }
    public void updateRSSI(Context context, int widgetId, WifiConnectService.CurrentMode mode) {
	}
}
