package checker;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.function.BooleanSupplier;
import jp.co.lanretix.checker_android.service.MgrService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plays Android's part for the quality log collector: an au LTE SIM at home on Wi-Fi, started services run (and
 * destroyed once they stop themselves), alarms fired, lines written to the logcat stand-in's buffers.
 */
final class CheckerDevice {
    final Application app = RuntimeEnvironment.getApplication();
    ServiceController<MgrService> service;
    int starts;

    CheckerDevice() throws Exception {
        standin.Servers.startAll();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSubscriberId("440501234567890");
        shadowOf(tm).setNetworkOperator("44050");
        shadowOf(tm).setCellLocation(new GsmCellLocation());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (String buffer : new String[] {"main", "events", "radio"}) {
            new File(System.getenv("STANDIN_LOGCAT_DIR"), buffer + ".log").delete();
        }
    }

    /** Runs the collector when the app starts it; once stopped, it is destroyed, as Android does. */
    void runServices() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (!MgrService.class.getName().equals(i.getComponent().getClassName())) {
                continue; // other parts of the app are not run here
            }
            if (service == null) {
                service = Robolectric.buildService(MgrService.class, i).create();
                starts++;
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app, MgrService.class);
                shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
            }
            service.withIntent(i).startCommand(0, 1);
        }
        if (service != null && (shadowOf(service.get()).isStoppedBySelf() || shadowOf(app).getNextStoppedService() != null)) {
            stop();
        }
    }

    void stop() {
        if (service != null) {
            service.destroy();
            service = null;
            shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.emptyList());
        }
    }

    /** Lets real time pass (background threads, the stand-in server) while the main looper runs. */
    boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            runServices();
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Fires the pending alarm with this action, if one is set. */
    boolean fire(String action) {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(a);
                ShadowLooper.idleMainLooper();
                runServices();
                return true;
            }
        }
        return false;
    }

    ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    /** Another app writes a line to a logcat buffer, in logcat's "-v time" form. */
    void logcat(String buffer, String line) throws IOException {
        try (FileWriter w = new FileWriter(new File(System.getenv("STANDIN_LOGCAT_DIR"), buffer + ".log"), true)) {
            w.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date()) + " " + line + "\n");
        }
    }

    /** The GPS receiver gets a fix in Tokyo. */
    boolean fix() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.6812);
        here.setLongitude(139.7671);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        return true;
    }
}
