/*
 * Checks NottyService's two alarm stages. A fetch alarm (ACTION_ALARM_GET_NOTIFY) pulls notices
 * from the notify server and schedules a display alarm (ACTION_ALARM_SET_NOTIFY) at a notice's
 * display_time, and that alarm posts the notification. publish sets what the server returns on the
 * next fetch. Because the service fetches on another thread, alarmFor polls the shadow alarm
 * manager. The tests also check three more behaviours: BootReceiver schedules a saved notice again
 * after a reboot, an off-hook call pushes the next fetch back by at least an hour, and a server
 * disable stops the service and marks it unauthorized.
 */
package eyenotty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import com.lanretix.android.nepital.R;
import com.lanretix.android.notty.BootReceiver;
import com.lanretix.android.notty.NottyService;
import com.lanretix.android.notty.NottyServiceController;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NottyTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        standin.Servers.startAll();
        alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    }

    /** Publishes on the notices stand-in the way its operator would. */
    static void publish(String form) throws Exception {
        // Reading the reply waits for the server to answer, so the new setting is in place before
        // the test goes on.
        HttpURLConnection c = (HttpURLConnection) new URL("http://notty.example/notty/api/notify").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        c.getInputStream().readAllBytes();
    }

    private ScheduledAlarm alarmFor(String action) throws InterruptedException {
        // Runs up to 100 rounds of 50 ms, about five seconds, idling the main looper each round,
        // and matches alarms by the action of the PendingIntent's saved intent; it returns null if
        // none turns up.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
                if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                    return a;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void alarmFetchesNoticesAndPostsEachAtItsTime() throws Exception {
        // The check below parses this same string again, so it holds whatever precision
        // DATE_PATTERN keeps.
        String when = new SimpleDateFormat(NottyService.DATE_PATTERN).format(new Date(System.currentTimeMillis() + 3600000));
        publish("enable=true&interval=12&id=7&type=notification&display_image=a3&display_string=New&display_d_big=Title"
                + "&display_d_small=Text&display_url=" + URLEncoder.encode("http://notty.example/n/7", "UTF-8")
                + "&display_time=" + URLEncoder.encode(when, "UTF-8"));
        Robolectric.buildService(NottyService.class).create().startCommand(0, 1);
        ScheduledAlarm fetch = alarmFor(NottyService.ACTION_ALARM_GET_NOTIFY);
        alarms.fireAlarm(fetch);
        ScheduledAlarm show = alarmFor(NottyService.ACTION_ALARM_SET_NOTIFY);
        // The display alarm fires at the notice's display_time, an hour ahead, not at fetch time.
        assertEquals(new SimpleDateFormat(NottyService.DATE_PATTERN).parse(when).getTime(), show.triggerAtTime);
        // a reboot drops the alarms; BOOT_COMPLETED sets the saved notice's alarm again
        for (int i = 0; i < 100 && !"7".equals(ctx.getSharedPreferences("notify_setting", 0).getString("setuped_notify", "")); i++) {
            Thread.sleep(50); // the fetch thread records the notice after setting its alarm
        }
        // Cancelling every alarm leaves only the saved preference, which is the state BootReceiver
        // has to work from.
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
        }
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(ctx, BootReceiver.class));
        show = alarmFor(NottyService.ACTION_ALARM_SET_NOTIFY);
        alarms.fireAlarm(show);
        ShadowLooper.idleMainLooper();
        // The notification id is the notice id 7, and display_image a3 selects notty_icon_a3.
        Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notty_icon_a3, n.icon);
        assertEquals("http://notty.example/n/7", shadowOf(n.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void serverDisablingStopsNoticesAndCallsPutFetchingOff() throws Exception {
        Robolectric.buildService(NottyService.class).create().startCommand(0, 1);
        // With a call off hook during the fetch, the service schedules the next fetch at least an
        // hour later.
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        long before = System.currentTimeMillis();
        alarms.fireAlarm(alarmFor(NottyService.ACTION_ALARM_GET_NOTIFY));
        ScheduledAlarm retry = alarmFor(NottyService.ACTION_ALARM_GET_NOTIFY);
        // The alarm is read again until its time moves to one hour or more after the fire, because
        // the fetch thread may replace it after the first read.
        for (int i = 0; i < 100 && retry.triggerAtTime < before + 3600000; i++) {
            Thread.sleep(50);
            retry = alarmFor(NottyService.ACTION_ALARM_GET_NOTIFY);
        }
        assertTrue(retry.triggerAtTime >= before + 3600000);
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The call state goes back to idle so the next fetch runs, and that fetch now receives
        // enable=false.
        publish("enable=false");
        try {
            alarms.fireAlarm(retry);
            Intent stopped = null;
            for (int i = 0; i < 100 && stopped == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
            }
            assertEquals(NottyService.class.getName(), stopped.getComponent().getClassName());
            assertEquals(NottyServiceController.NOTTY_UNAUTHORIZED, NottyServiceController.getNottyStatus(ctx));
            assertNull(alarmFor(NottyService.ACTION_ALARM_SET_NOTIFY));
        } finally {
            // Publishing enable=true in finally leaves the server enabled even when an assertion
            // above fails.
            publish("enable=true");
        }
    }
}
