/*
 * Posts and removes one persistent status-bar notice for each integer id through the system
 * NotificationManager. putNotice builds the notice with createNotification and posts it under the
 * same id it uses as the PendingIntent request code, so a later putNotice with that id replaces
 * the shown notice. removeNotice with that id cancels it.
 */
package jp.nortara.lib.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationUtil {
	private static Notification createNotification(Context context, int setId, int iconId, boolean isShowTicker, String text, Intent intent) {
		// Ticker text is shown only when isShowTicker is true, and the notice is stamped with the
		// time it was built.
		Notification notification = new Notification(iconId, isShowTicker ? text : null, System.currentTimeMillis());
		// The notice id is the request code, so its PendingIntent and extras stay separate from
		// those of notices with other ids.
		PendingIntent contentIntent = PendingIntent.getActivity(context, setId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(context, context.getApplicationInfo().loadLabel(context.getPackageManager()), text, contentIntent);
		// These flags keep the notice out of the clear-all action and mark it ongoing, so
		// removeNotice is the way to take it down.
		notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		notification.number = 0;
		return notification;
	}
	
	public static void putNotice(Context context, int setId, int iconId, boolean isShowTicker, Object noticeText, Intent noticeIntent) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// noticeText must not be null, because it is turned to text with toString.
		notificationManager.notify(setId, createNotification(context, setId, iconId, isShowTicker, noticeText.toString(), noticeIntent));
	}
	
	public static void removeNotice(Context context, int setId) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(setId);
	}
}
