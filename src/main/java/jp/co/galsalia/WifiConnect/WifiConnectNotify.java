/*
 * Builds and posts the app's status-bar notifications and toasts for Wi-Fi login state and errors.
 * The constructor prepares one reusable Notification object per notification id: an ongoing info
 * notification and three auto-cancelling error notifications. It also prepares the intents they
 * open, and probes a throwaway platform notification to learn its default text color and size.
 * showErrorMessage maps each WLANControl.ERROR_CODE to a toast, an error notification, or both,
 * and each error notification passes through showErrorNotify_Internal, which picks the prepared
 * Notification by id, fills a RemoteViews layout and posts it. onDestroy cancels everything and
 * nulls the prepared objects, so the show and update methods must not run after it.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.galsalia.WifiConnect.HomeLeadActivity.HomeLeadActivity;

public class WifiConnectNotify {
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	private final String COLOR_SEARCH_RECURSE_TIP = "text_text"; // this is the text we recurse the views tree to find
	static final boolean use_small_icon = false;
	///////////////////////////////////////////////////////////////////////////////////////////////////////

	public static final int INFO_NOTIFICATION = 1;
	/**
	 * Besides INFO_NOTIFICATION (1), these three ids select which prepared Notification
	 * showErrorNotify_Internal reuses, and they are the ids passed to notify and cancelNotify, so
	 * each kind replaces only its own earlier post.
	 */
	public static final int ERR_NOTIFICATION = 2;
	public static final int ERR_NOTIFICATION2 = 3;
	public static final int ERR_NOTIFICATION3 = 4;
	private static final boolean MULTI_AP = true;
	private final Context context;
	private final NotificationManager notificationManager;
	/**
	 * Reused on every updateInfo post rather than rebuilt, so per-post fields are reset after each
	 * notify.
	 */
	private Notification infoNotification = null;
	/**
	 * Opens WifiConnectPref; several error cases also reuse it as their tap target after adding
	 * the widget id extra.
	 */
	private Intent infoNotificationIntent = null;
	private Notification errNotification = null;
	/**
	 * Fallback tap target when showErrorNotify_Internal receives a null intent; its widget id
	 * extra is overwritten on every error post.
	 */
	private Intent errNotificationIntent = null;
	private Notification errNotification2 = null;

	private Notification errNotification3 = null;

	private final String myPackageName;
	private final WifiControl wifiControl;
	private long[] VIBE_ERROR;
	private Intent wifiSettingIntent = null;
	/**
	 * Raw list of ProviderConfigIntent entries; getProviderIntent reads only entry 0.
	 */
	private ArrayList providerConfigIntents = null; // ProviderConfigIntent
	/**
	 * Stays null until the probe in extractColors sets it; while null, error layouts keep the text
	 * color defined in their own XML.
	 */
	private Integer notification_text_color = null;
	/**
	 * Held in scaled pixels, because recurseGroup divides the raw pixel size by scaledDensity; it
	 * stays 11 if the probe finds no TextView.
	 */
	private float notification_text_size = 11;

	/**
	 * The context must be non-null: it supplies the package name, the NotificationManager, string
	 * resources and the probe views.
	 */
	protected WifiConnectNotify(final Context context, final WifiControl wifiControl) {
		this.context = context;
		myPackageName = context.getPackageName();
		this.wifiControl = wifiControl;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		extractColors(context);
		// 情報通知
		infoNotification = new Notification();
		// The info icon is assigned through setupIcon, while the error notifications use a
		// drawable resource directly.
		setupIcon(infoNotification);
		// The ongoing flag keeps the info notification in the shade until deleteNotify or
		// onDestroy cancels it.
		infoNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		infoNotificationIntent =
				new Intent(context, WifiConnectPref.class);
		infoNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The same action string is set on errNotificationIntent below, although the two intents
		// target different activities.
		infoNotificationIntent.setAction("jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG");
		// エラー通知
		errNotification = new Notification();
		errNotification.icon = R.drawable.ic_launcher_au_home_spot;
		// Clearing the ongoing flag and adding auto-cancel lets the user dismiss the error, and
		// tapping it removes it; the same pattern is repeated for the other two error
		// notifications.
		errNotification.flags &= ~Notification.FLAG_ONGOING_EVENT;
		errNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		errNotificationIntent =
				new Intent(context, WifiConnectPermission.class);
		errNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		errNotificationIntent.setAction("jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG");

		errNotification2 = new Notification();
		errNotification2.icon = R.drawable.ic_launcher_au_home_spot;
		errNotification2.flags &= ~Notification.FLAG_ONGOING_EVENT;
		errNotification2.flags |= Notification.FLAG_AUTO_CANCEL;

		errNotification3 = new Notification();
		errNotification3.icon = R.drawable.ic_launcher_au_home_spot;
		errNotification3.flags &= ~Notification.FLAG_ONGOING_EVENT;
		errNotification3.flags |= Notification.FLAG_AUTO_CANCEL;
		// Wi-Fi設定
		wifiSettingIntent =
				new Intent(Settings.ACTION_WIFI_SETTINGS);
		wifiSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// プロバイダ設定
		providerConfigIntents = new ArrayList();
		Intent intent = null;
		intent = new Intent();
		// Opens the init-check activity with the provider name string as data and an error flag,
		// for use as the tap target of authentication-related errors.
		intent.setClassName(context, Customize.makeClassName("WifiConnectInitCheck"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(context.getString(R.string.au_name)));
		intent.putExtra("error",true);
		// Only entry added to the list; getProviderIntent returns it.
		providerConfigIntents.add(new ProviderConfigIntent(WLANControl.LoginType.AU, intent));
	}
	/**
	 * Builds a notification with the legacy setLatestEventInfo call and the marker title, inflates
	 * its contentView into a throwaway LinearLayout, then searches the tree. The first pass looks
	 * for the marker text, and the second accepts the first TextView found. If both passes fail,
	 * or anything in the block throws, the color falls back to black.
	 */
	private void extractColors(final Context context) {
		try {
			final Notification notification = new Notification();
			notification.setLatestEventInfo(context, COLOR_SEARCH_RECURSE_TIP, "Utest", null);
			final LinearLayout group = new LinearLayout(context);
			final ViewGroup contentView = (ViewGroup)notification.contentView.apply(context, group);
			boolean result = recurseGroup(context, contentView, true);
			if (false == result) {
				result = recurseGroup(context, contentView, false);
				if (false == result) {
					notification_text_color = Color.BLACK;
				}
			}
			// Detaches the inflated probe views so the throwaway layout holds nothing afterwards.
			group.removeAllViews();
		} catch (final Exception ex) {
			notification_text_color = Color.BLACK;
		}
	}
	private final String getIdTagName(WLANControl.LoginType type) {
		// Only EO_MOBILE gets its own id tag string; every other type uses the same one.
		return type==WLANControl.LoginType.EO_MOBILE ? context.getString(R.string.eomobile_id_tag) : context.getString(R.string.good_id_tag);
	}
	private final String getPasswordTagName(WLANControl.LoginType type) {
		return type==WLANControl.LoginType.EO_MOBILE ? context.getString(R.string.password_tag) : context.getString(R.string.password_tag);
	}
	/**
	 * For AUTO the real provider is derived from the currently connected SSID through
	 * Customize.getTypeFromSSID. If no SSID is connected, the type stays AUTO and the generic auto
	 * label is returned. Types without a case below, such as EO_MOBILE or BBMOBILE, return null.
	 */
	protected final String getProviderName(WLANControl.LoginType type) {
		String name = null;
		if (WLANControl.LoginType.AUTO == type) {
			final String ssid = wifiControl.connectedSSID();
			if (ssid != null) {
				type = Customize.getTypeFromSSID(ssid);
			}
		}
		switch (type) {
			case AUTO: name = context.getString(R.string.auto); break;
			case WI2: name = context.getString(R.string.wi2_name); break;
			case UQ: name = context.getString(R.string.uq_name); break;
			case AU: name = context.getString(R.string.au_name); break;
			case IPASS: name = context.getString(R.string.ipass_name); break;
			case IXTETOR: name = context.getString(R.string.ixtetor_name); break;
			case INFLIGHT: name = context.getString(R.string.inflight_name); break;
			default: break;
		}
		return name;
	}
	/**
	 * Depth-first search in child order: a nested group is searched fully before later siblings,
	 * and the first match stops the whole search. Example: getTextSize returns 28 px on a screen
	 * with scaledDensity 2.0, giving a stored size of 14.
	 */
	private boolean recurseGroup(final Context context, final ViewGroup gp, final boolean color_search_recurse_tip) {
		final int count = gp.getChildCount();
		for (int i = 0; i < count; ++i) {
			if (gp.getChildAt(i) instanceof TextView) {
				final TextView text_view = (TextView)gp.getChildAt(i);
				final String text = text_view.getText().toString();
				// When the flag is false, any TextView matches, so the second pass simply takes
				// the first TextView in tree order.
				if ((false == color_search_recurse_tip) || COLOR_SEARCH_RECURSE_TIP.equals(text)) {
					notification_text_color = text_view.getTextColors().getDefaultColor();
					notification_text_size = text_view.getTextSize();
					final DisplayMetrics metrics = new DisplayMetrics();
					((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
					notification_text_size /= metrics.scaledDensity;
					return true;
				}
			} else if (gp.getChildAt(i) instanceof ViewGroup) {
				final boolean result = recurseGroup(context, (ViewGroup)gp.getChildAt(i), color_search_recurse_tip);
				if (result) {
					return result;
				}
			}
		}
		return false;
	}
	/**
	 * Returns the intent of entry 0 whatever type is passed. It throws once onDestroy has nulled
	 * the list.
	 */
	protected final Intent getProviderIntent(WLANControl.LoginType type) {
		return ((ProviderConfigIntent)providerConfigIntents.get(0)).intent;
	}
	/**
	 * cancelAll removes every notification this app has posted, not only the ids defined here.
	 */
	protected void onDestroy() {
		// resources release
		notificationManager.cancelAll();
		infoNotificationIntent = null;
		infoNotification = null;
		errNotificationIntent = null;
		errNotification = null;
		errNotification2 = null;
		errNotification3 = null;
		errNotificationIntent = null;
		wifiSettingIntent = null;
		providerConfigIntents = null;
	}
	/**
	 * Stores the caller's array reference as given.
	 */
	protected void setErrorVIBE(final long[] VIBE_ERROR) {
		this.VIBE_ERROR = VIBE_ERROR;
	}
	private void setupIcon(final Notification notification) {
		// status bar icon
		notification.icon = 2130837524;
	}

	/**
	 * Convenience form: standard layout (auto false) and the ERR_NOTIFICATION id.
	 */
	private void showErrorNotify(final String tickerText, final String text, final int appWidgetId, final Intent intent) {
		showErrorNotify(tickerText,text, appWidgetId, intent, false);
	}
	
	/**
	 * Fixes the id to ERR_NOTIFICATION, so these posts replace one another.
	 */
	private void showErrorNotify_Internal(final String tickerText, final String msg, final int appWidgetId, final Intent intent, final boolean auto) {
		showErrorNotify_Internal(tickerText, msg, appWidgetId, intent, auto, ERR_NOTIFICATION);
	}
	
	
	/**
	 * An id other than the three error constants returns without posting anything.
	 */
	private void showErrorNotify_Internal(final String tickerText, final String msg, final int appWidgetId, final Intent intent, final boolean auto,int notificationtype) {
		Notification err_notification = null;

		switch(notificationtype) {
		case ERR_NOTIFICATION:
			err_notification = this.errNotification;
			break;
		case ERR_NOTIFICATION2:
			err_notification = this.errNotification2;
			break;
		case ERR_NOTIFICATION3:
			err_notification = this.errNotification3;
			break;
		default:
			return;
		}

		// Stamps the current time so the shade orders this post as the newest.
		err_notification.when = System.currentTimeMillis();
		err_notification.tickerText = tickerText;
		
		err_notification.defaults &= Notification.DEFAULT_LIGHTS;
		// Vibration and sound are cleared so the error posts silently; ledARGB 0xFFFFFF00 is
		// opaque yellow in ARGB form.
		err_notification.vibrate = null;
		err_notification.sound = null;
		err_notification.ledARGB = 0xFFFFFF00;
		
		// The extra is written to the shared fallback intent even when a caller's intent is used,
		// so it only affects taps when intent is null.
		errNotificationIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Request code 0 with FLAG_UPDATE_CURRENT means intents that compare equal apart from
		// extras share one PendingIntent, and its extras become those of the latest post.
		final PendingIntent contentIntent = intent == null ?
				PendingIntent.getActivity(context, 0, errNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT) :
				PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews contentView = null;
		// API level 4 and one specific device model use the alternate layouts; the auto flag picks
		// the auto variant in either family.
		if ((Build.VERSION.SDK_INT == 4) || Build.MODEL.equals("ISW11SC")) {
			if (auto == false)
				contentView = new RemoteViews(myPackageName, R.layout.status_bar_expanded_sub);
			else
				contentView = new RemoteViews(myPackageName, R.layout.status_bar_expanded_for_v4_auto);
		} else {
			if (auto == false)
				contentView = new RemoteViews(myPackageName, R.layout.status_bar_expanded);
			else
				contentView = new RemoteViews(myPackageName, R.layout.status_bar_expanded_auto);
		}
		// Applies the probed title color only when extractColors produced one.
		if (null != notification_text_color) {
			contentView.setTextColor(R.id.text_view, notification_text_color);
		}
		contentView.setTextViewText(R.id.text_view, msg);
		err_notification.contentView = contentView;
		err_notification.contentIntent = contentIntent;

		// Posting with the same id replaces any earlier notification of that kind.
		notificationManager.notify(notificationtype, err_notification);

		// Resets ticker, sound, vibration and light settings on the reused object so they do not
		// carry into the next post.
		err_notification.defaults &= ~Notification.DEFAULT_LIGHTS;
		err_notification.tickerText = null;
		err_notification.vibrate = null;
		err_notification.sound = null;
		err_notification.flags &= ~Notification.FLAG_SHOW_LIGHTS;
	}

	
	/**
	 * Expects one of the id constants; an unknown id cancels nothing of this class's.
	 */
	protected void cancelNotify(int notificationtype) {
			notificationManager.cancel(notificationtype);
	}

	
	/**
	 * Removes only the ongoing info notification; error notifications remain.
	 */
	protected void deleteNotify() {
		notificationManager.cancel(INFO_NOTIFICATION);
	}
	
	
	/**
	 * Toast at default position; long_timeout picks LENGTH_LONG over LENGTH_SHORT.
	 */
	private void showToast(final String msg, final boolean long_timeout) {
		showToast(msg, long_timeout, false);
	}

	/**
	 * Passes a null SSID, so ERROR_ROAMING takes the non-international branches.
	 */
	protected void showErrorMessage(final WifiConnectService.CurrentMode mode, final WLANControl.ERROR_CODE error, final int appWidgetId,
		final WLANControl.LoginType type,
		final String error_msg) {
			showErrorMessage(mode, error, appWidgetId, type, error_msg, null);
	}

	/**
	 * Dispatches on the error code. Most cases show a toast and a notification, some show only
	 * one, and ERROR_VL_CHECK shows nothing. Preferences are read here, but only the default
	 * branch consults the International flag.
	 */
	protected void showErrorMessage(final WifiConnectService.CurrentMode mode, final WLANControl.ERROR_CODE error, final int appWidgetId,
	final WLANControl.LoginType type,
	final String error_msg,
	final String ssid) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		switch (error) {
			case ERROR_NO_WIFI: {
				// The first three codes all send the user to system Wi-Fi settings when the
				// notification is tapped.
				showToast(context.getString(R.string.msg_err_not_start_wifi), true, false);
				showErrorNotify(
						context.getString(R.string.title_err_not_start_wifi),
						context.getString(R.string.notify_err_not_start_wifi),
						appWidgetId,
						wifiSettingIntent);
			} break;
			case ERROR_NO_CONNECTION: {
				showToast(context.getString(R.string.msg_err_no_connect_server), true, false);
				showErrorNotify(
						context.getString(R.string.title_err_no_connect_server),
					context.getString(R.string.notify_err_no_connect_server),
					appWidgetId,
					wifiSettingIntent);
			} break;
			case ERROR_SSID: {
				showToast(context.getString(R.string.msg_err_not_support_spot), true, false);
				showErrorNotify(
						context.getString(R.string.title_err_not_support_spot),
						context.getString(R.string.notify_err_not_support_spot),
						appWidgetId,
						wifiSettingIntent);
			} break;
			case ERROR_AUTH: {
				// getProviderName is called once per string; for AUTO each call re-reads the
				// connected SSID.
				showToast(context.getString(R.string.msg_err_auth_failure, getProviderName(type)), true, false);
				showErrorNotify(
						context.getString(R.string.title_err_auth_failure, getProviderName(type)),
						context.getString(R.string.notify_err_auth_failure, getProviderName(type), getIdTagName(type), getPasswordTagName(type)),
						appWidgetId,
						getProviderIntent(type));
			} break;
			case ERROR_ROAMING:
			    // Three branches: BBMOBILE gets the roaming-only text; a null SSID repeats the
			    // ERROR_AUTH output; otherwise the international text includes the SSID and a null
			    // intent, so tapping opens the fallback WifiConnectPermission intent.
			    if (WLANControl.LoginType.BBMOBILE == type) {
			        showToast(context.getString(R.string.msg_err_roaming_only, getProviderName(type)), true, false);
			        showErrorNotify(
			                context.getString(R.string.title_err_roaming_only, getProviderName(type)),
			                context.getString(R.string.notify_err_roaming_only, getProviderName(type), getIdTagName(type), getPasswordTagName(type)),
			                appWidgetId,
			                getProviderIntent(type));
			    } else if(null==ssid){
			    	showToast(context.getString(R.string.msg_err_auth_failure, getProviderName(type)), true, false);
			    	showErrorNotify(
			    			context.getString(R.string.title_err_auth_failure, getProviderName(type)),
			    			context.getString(R.string.notify_err_auth_failure, getProviderName(type), getIdTagName(type), getPasswordTagName(type)),
			    			appWidgetId,
			    			getProviderIntent(type));

				}else {
					showToast(context.getString(R.string.msg_err_auth_failure, getProviderName(type)), true, false);
					showErrorNotify(
							context.getString(R.string.title_err_auth_failure, getProviderName(type)),
							context.getString(R.string.notify_err_auth_failure_international, getProviderName(type),ssid),
							appWidgetId,
							null);
			    }
			break;
			case ERROR_NO_LOGOUT_URL:
				showToast(context.getString(R.string.msg_err_not_find_logout_url, getProviderName(type)), true, false);
				showErrorNotify(
						context.getString(R.string.title_err_not_find_logout, getProviderName(type)),
						context.getString(R.string.notify_err_not_find_logout, getProviderName(type), getIdTagName(type), getPasswordTagName(type)),
						appWidgetId,
						getProviderIntent(type));
			break;
			case ERROR_HOME_WAN_NO_CONNECT: {
				// The home-network cases open NepitalCheck; the PPPoE ones also attach a browser
				// class name and the url_id PPPoE as extras.
				Intent intent_name = new Intent(context, NepitalCheck.class);
				// The two-argument showToast never centers the toast.
				showToast(Customize.getString("tmsg_err_wan_no_connect"), true);
				showErrorNotify(
						Customize.getString("msg_err_wan_no_connect"),
						Customize.getString("notify_err_wan_no_connect"),
						appWidgetId,
						intent_name);
			} break;

			case ERROR_HOME_IP_FAIL: {
				Intent intent_name = new Intent(context, NepitalCheck.class);
				showToast(Customize.getString("tmsg_err_ip_fail"), true);
				showErrorNotify(
						Customize.getString("msg_err_ip_fail"),
						Customize.getString("notify_err_ip_fail"),
						appWidgetId,
						intent_name);
			} break;

			case ERROR_HOME_PPPOE_NONE: {
				Intent intent_name = new Intent(context, NepitalCheck.class);
				intent_name.putExtra("ClassName","jp.co.galsalia.au_home_spot.OpenBrowser");
				intent_name.putExtra("url_id","PPPoE");
				showToast(Customize.getString("tmsg_err_pppoe_none"), true);
				showErrorNotify(
						Customize.getString("msg_err_pppoe_none"),
						Customize.getString("notify_err_pppoe_none"),
						appWidgetId,
						intent_name);
			} break;

			case ERROR_HOME_PPPOE_NO: {
				Intent intent_name = new Intent(context, NepitalCheck.class);
				intent_name.putExtra("ClassName","jp.co.galsalia.au_home_spot.OpenBrowser");
				intent_name.putExtra("url_id","PPPoE");
				showToast(Customize.getString("tmsg_err_pppoe_no"), true);
				showErrorNotify(
						Customize.getString("msg_err_pppoe_no"),
						Customize.getString("notify_err_pppoe_no"),
						appWidgetId,
						intent_name);
			} break;

			case ERROR_HOME_PPPOE_ERROR: {
				Intent intent_name = new Intent(context, NepitalCheck.class);
				intent_name.putExtra("ClassName","jp.co.galsalia.au_home_spot.OpenBrowser");
				intent_name.putExtra("url_id","PPPoE");
				showToast(Customize.getString("tmsg_err_pppoe_error"), true);
				showErrorNotify(
						Customize.getString("msg_err_pppoe_error"),
						Customize.getString("notify_err_pppoe_error"),
						appWidgetId,
						intent_name);
			} break;

			case ERROR_SECURITY: {
                    // A notification only, with no toast, opening the security dialog activity by
                    // class name.
                    Intent intent_name = new Intent();
					intent_name.setClassName(myPackageName,
							"jp.co.galsalia.WifiConnect.WifiConnectPrefSecurityDialog");
					showErrorNotify(
							Customize.getString("msg_err_security", getProviderName(type)),
							Customize.getString("notify_err_security", getProviderName(type)),
							appWidgetId,
							intent_name);
			} break;
			case ERROR_LOGOUT_NOT_COMPLETE:
				 // The widget id is stored on the shared info intent, so it stays there for later
				 // uses of that intent.
				 infoNotificationIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				showErrorNotify(
					Customize.getString("msg_logout_not_complete",getProviderName(type)),
					Customize.getString("notify_msg_logout_not_complete",getProviderName(type)),
					appWidgetId,
					infoNotificationIntent);
			break;
			case ERROR_SIGNUP:

				// ERROR_SIGNUP and ERROR_SIGNUP_DEVICE_OVER differ only in the ACTION extra, 6
				// versus 7; both carry INVALID_APPWIDGET_ID in the intent itself.
				final Intent intent = new Intent();
				intent.setClassName(myPackageName,"jp.co.galsalia.WifiConnect.WifiConnectInit");
				intent.putExtra("ACTION", "6");
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
				showErrorNotify(
						Customize.getString("msg_signup_error"),
						Customize.getString("notify_msg_signup_error"),
						appWidgetId,
						intent);
				 break;
			case ERROR_SIGNUP_DEVICE_OVER:

				final Intent intent_device_over = new Intent();
				intent_device_over.setClassName(myPackageName,"jp.co.galsalia.WifiConnect.WifiConnectInit");
				intent_device_over.putExtra("ACTION", "7");
				intent_device_over.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
				showErrorNotify(
						Customize.getString("msg_signup_error"),
						Customize.getString("notify_msg_signup_error"),
						appWidgetId,
						intent_device_over);
				 break;
			case ERROR_NO_ERROR_INTERNATIONAL:
				infoNotificationIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			    showErrorNotify(
			    	Customize.getString("msg_international",getProviderName(type)),
			    	Customize.getString("notify_msg_international",getProviderName(type)),
					appWidgetId,
					infoNotificationIntent);
			break;

			case ERROR_NO_ERROR_INTERNATIONAL_BOOT_COMPLETED:
				infoNotificationIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			    showErrorNotify(
			    	Customize.getString("msg_international_boot_completed",getProviderName(type)),
			    	Customize.getString("notify_msg_international_boot_completed",getProviderName(type)),
					appWidgetId,
					infoNotificationIntent);
			break;



			// Deliberately shows neither toast nor notification.
			case ERROR_VL_CHECK:
				break;

			default: {

				// Three paths: while disconnecting, a logout-failure notice leading to Wi-Fi
				// settings; with the International preference off (the default), login-failure
				// handling; otherwise the international handling.
				if (mode == WifiConnectService.CurrentMode.DISCONNECTING) {
					showToast(context.getString(R.string.msg_err_logout_failure, getProviderName(type)), true);
					// Example: error_msg "timeout" gives the code's message text followed by
					// "(timeout)"; a null error_msg gives the code's message text alone.
					String error_str = error.toMsgString() +
							((null != error_msg) ? ("(" + error_msg + ")") : "");
					showErrorNotify(
							context.getString(R.string.title_err_logout_failure, getProviderName(type)),
							context.getString(R.string.notify_err_logout_failure, getProviderName(type), error_str),
							appWidgetId,
							wifiSettingIntent);
				} else if (!prefs.getBoolean("International",false)) {
					// Codes not listed here reach the default case and show nothing.
					switch (error) {
						case ERROR_UNKNOWN:
						case ERROR_PARAMETER:
						case ERROR_SECURITY:
						case ERROR_VL_CHECK: {
						    showToast(context.getString(R.string.msg_err_login_failure, getProviderName(type)), true);
							String error_str = error.toMsgString() +
									((null != error_msg) ? ("(" + error_msg + ")") : "");
							showErrorNotify(
									context.getString(R.string.title_err_login_failure, getProviderName(type)),
									context.getString(R.string.notify_err_login_failure, getProviderName(type), error_str),
									appWidgetId,
									wifiSettingIntent);
						}
						// 続けてエラー内容も表示する
						case ERROR_URL2:
							// Reached directly for ERROR_URL2 and by fall-through from the cases
							// above, so those show a second toast with the raw code message.
							showToast(error.toMsgString(), true);
							break;
						default:
							break;
					}
				} else {
					// International preference on: the capture and authentication codes get a
					// toast only, and anything else gets the generic failure toast.
					switch (error) {
						case ERROR_PARAMETER:
						case ERROR_SECURITY:
						case ERROR_VL_CHECK: {
						    showToast(context.getString(R.string.msg_err_login_failure, getProviderName(type)), true);
							String error_str = error.toMsgString() +
									((null != error_msg) ? ("(" + error_msg + ")") : "");
							showErrorNotify(
									context.getString(R.string.title_err_login_failure, getProviderName(type)),
									context.getString(R.string.notify_err_login_failure, getProviderName(type), error_str),
									appWidgetId,
									wifiSettingIntent);
						} break;
						case ERROR_URL2:
						case ERROR_AUTH_INTERNATIONAL:
						case ERROR_REQUEST_CAPTCHA:
						case ERROR_CANCEL_CAPTCHA:
						case ERROR_ERROR_CAPTCHA_URL:
						case ERROR_ERROR_CAPTCHA_VALID:
						case ERROR_ERROR_CAPTCHA_LOCKED:
						    // IXTETOR users see a generic failure message instead of the error's
						    // own text.
						    if (type == WLANControl.LoginType.IXTETOR) {
						    	showToast(context.getString(R.string.msg_err_failure), true);
						    } else {
						    	showToast(error.toMsgString(), true);
						    }
						    break;
					// Any other code shows only the generic failure toast.
					default:
						showToast(context.getString(R.string.msg_err_failure), true);
					break;
					}
				}
			} break;

			// Uses ERR_NOTIFICATION2, so it coexists with a regular error notification; a null
			// intent makes taps open the fallback intent.
			case VERSION_UP:{


			    showErrorNotify(
			    	Customize.getString("msg_version_up"),
			    	Customize.getString("notify_msg_version_up"),
					appWidgetId,
					null,
					false,
					ERR_NOTIFICATION2);

			} break;

			case HOME_LEAD:{

				// Uses ERR_NOTIFICATION3, kept apart from the other error kinds, and opens
				// HomeLeadActivity.
				final Intent msgIntent = new Intent(context, HomeLeadActivity.class);


			    showErrorNotify(
			    	Customize.getString("msg_home_lead"),
			    	Customize.getString("notify_msg_home_lead"),
					appWidgetId,
					msgIntent,
					false,
					ERR_NOTIFICATION3);

			} break;


		}
	}

	/**
	 * auto true selects the auto layout variant; the id is always ERR_NOTIFICATION.
	 */
	protected void showErrorNotify(final String title, final String msg, final int appWidgetId, final Intent intent,final boolean auto) {
		showErrorNotify_Internal(title, msg, appWidgetId, intent, auto);
	}
	
	/**
	 * Lets callers choose the id; only the three error constants post anything.
	 */
	protected void showErrorNotify(final String title, final String msg, final int appWidgetId, final Intent intent,final boolean auto,int notificationtype) {
		showErrorNotify_Internal(title, msg, appWidgetId, intent, auto,notificationtype);
	}
	/**
	 * Ignores every argument and only cancels the info notification.
	 */
	protected void showNotify(final String newMsg, final String updateMsg, final boolean on, final WifiConnectService.CurrentMode mode, final long... vibe) {
		deleteNotify();
	}
	/**
	 * Pairs a login type with the intent that opens its configuration; the INVALID default is
	 * always replaced by the constructor.
	 */
	static class ProviderConfigIntent {
		public ProviderConfigIntent(final WLANControl.LoginType type, final Intent intent) {
			this.type = type;
			this.intent = intent;
		}

		public WLANControl.LoginType type = WLANControl.LoginType.INVALID;

		public Intent intent = null;

	}

	/**
	 * Both branches differ only in duration; center re-positions the toast to the screen middle,
	 * and Toast.makeText needs a thread with a Looper.
	 */
	protected void showToast(final String msg, final boolean long_timeout, final boolean center) {
		if (long_timeout) {
			final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			if (center) {
				toast.setGravity(Gravity.CENTER, 0, 0);
			}
			toast.show();
		} else {
			final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			if (center) {
				toast.setGravity(Gravity.CENTER, 0, 0);
			}
			toast.show();
		}

	}
	/**
	 * Lights are enabled only for this post and removed afterwards, while ticker and vibration are
	 * cleared so the next post of the reused object starts quiet. It throws once onDestroy has
	 * nulled the notification.
	 */
	protected void updateInfo() {
		infoNotification.when = System.currentTimeMillis();
		infoNotification.defaults |= Notification.DEFAULT_LIGHTS;
		infoNotification.sound = null;
		notificationManager.notify(INFO_NOTIFICATION, infoNotification);
		infoNotification.defaults &= ~Notification.DEFAULT_LIGHTS;
		infoNotification.sound = null;
		infoNotification.tickerText = null;
		infoNotification.vibrate = null;
	}
}
