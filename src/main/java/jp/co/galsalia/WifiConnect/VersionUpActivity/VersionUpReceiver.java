/*
 * Drives the version-up notification timer through broadcasts, keeping its due time and a wait
 * flag in shared preferences. START_TIMER starts a new wait unless one is already running, then
 * arms the alarm. The alarm's START_NOTIFY asks WifiConnectService for the version-up action and
 * clears the wait flag. Clock, time zone and date changes re-run setNotifyTimer whenever a due
 * time is stored, so an overdue time fires at once.
 */
package jp.co.galsalia.WifiConnect.VersionUpActivity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

import jp.co.galsalia.WifiConnect.WifiConnectService;

public class VersionUpReceiver extends BroadcastReceiver {
	public static final String START_TIMER = "VersionUpReceiver.START_TIMER";
	public static final String START_NOTIFY = "VersionUpReceiver.START_NOTIFY";
	public static final String NOTIFY_WAIT_KEY = "VersionUpReceiver.NOTIFY_WAIT_KEY";
	private static final String DEFAULT_NOTIFY_TIME_KEY = "VersionUpReceiver.DEFAULT_NOTIFY_TIME_KEY";
	private static final String NOTIFY_TIME_KEY = "VersionUpReceiver.NOTIFY_TIME_KEY";
	/**
	 * Default wait in seconds: 60 * 60 * 24 = 86400, one day; an int stored under
	 * DEFAULT_NOTIFY_TIME_KEY overrides it.
	 */
	private static final int DEFAULT_NOTIFY_TIME = 60 * 60 * 24;

	private void setNotifyTimer(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		long notify_time = pref.getLong(NOTIFY_TIME_KEY, -1);
		
		Intent intent = new Intent(START_NOTIFY);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

		if (notify_time == -1) {
			int time = pref.getInt(DEFAULT_NOTIFY_TIME_KEY, DEFAULT_NOTIFY_TIME);

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			cal.add(Calendar.SECOND, time);
			notify_time = cal.getTimeInMillis();
			pref.edit().putLong(NOTIFY_TIME_KEY, notify_time).commit();
		}
		else {
			long time = System.currentTimeMillis();
			// An overdue time, for example after the clock is set forward past it, is delivered
			// now instead of arming an alarm in the past.
			if (time > notify_time) {
				AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				am.cancel(sender);
				context.sendBroadcast(intent);
				return;
			}
		}
		
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		am.set(AlarmManager.RTC_WAKEUP, notify_time, sender);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		if (intent == null || intent.getAction() == null) {
			return;
		}

		if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)
				|| intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)
				|| intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
			long current = System.currentTimeMillis();
			long notify_time = pref.getLong(NOTIFY_TIME_KEY, -1);
			// -1 means no timer was ever started, so a clock change then schedules nothing.
			if (notify_time != -1) {
				setNotifyTimer(context);
			}
		}
		else if (intent.getAction().equals(START_TIMER)) {
			// Only the first START_TIMER of a wait resets the due time; repeats while waiting keep
			// the stored time, so the delay is not pushed back.
			if (pref.getBoolean(NOTIFY_WAIT_KEY, false) == false) {
				pref.edit().putLong(NOTIFY_TIME_KEY, -1L).commit();
				pref.edit().putBoolean(NOTIFY_WAIT_KEY, true).commit();
			}
			setNotifyTimer(context);
		}
		else if (intent.getAction().equals(START_NOTIFY)) {
			Intent i = new Intent(context, WifiConnectService.class);
			i.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_VERSIONUP");
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			context.startService(i);
			
			// Clearing the flag lets VersionUpActivity show its steps and lets the next
			// START_TIMER start a fresh wait.
			pref.edit().putBoolean(NOTIFY_WAIT_KEY, false).commit();
		}
	}

	private static BroadcastReceiver DebugReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	public static void setDebugReciver(WifiConnectService service) {
	}

	public static void unsetDebugReciver(WifiConnectService service) {
	}
}
