package runner;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the program in Robolectric and prints what a person would see. System properties:
 * app.component (class name, default the launcher), app.action, app.extras (k=v,...),
 * app.steps (click:Text;type:Hint or id=value;back;wait:ms;sleep:ms), separated by ';'. A click on a list row
 * clicks that item; sleep lets real time pass (server replies) while the main looper runs; leave pauses and stops
 * the screen; alarm:ACTION fires that pending alarm; broadcast:ACTION k=v... sends a broadcast as another app;
 * logcat:buffer=line writes a line to the logcat stand-in. app.sim=IMSI puts in a SIM at home on Wi-Fi. Services the
 * app starts are run, and destroyed once stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    private Activity current;
    private ActivityController<? extends Activity> controller;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int toasts;

    @Test
    public void run() throws Exception {
        standin.Servers.startAll();
        Context ctx = RuntimeEnvironment.getApplication();
        String comp = System.getProperty("app.component", "");
        Intent intent = new Intent();
        String sim = System.getProperty("app.sim", "");
        if (!sim.isEmpty()) {
            TelephonyManager tm = ctx.getSystemService(TelephonyManager.class);
            Shadows.shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
            Shadows.shadowOf(tm).setSubscriberId(sim);
            Shadows.shadowOf(tm).setNetworkOperator(sim.substring(0, 5));
            Shadows.shadowOf(tm).setCellLocation(new GsmCellLocation());
            Shadows.shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
        if (comp.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
            List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
            comp = found.isEmpty() ? "jp.co.galsalia.WifiConnect.WifiConnectManual" : found.get(0).activityInfo.name;
        }
        String action = System.getProperty("app.action", "");
        if (!action.isEmpty()) {
            intent.setAction(action);
        }
        for (String kv : System.getProperty("app.extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                String v = kv.substring(eq + 1);
                if (v.equals("true") || v.equals("false")) {
                    intent.putExtra(kv.substring(0, eq), Boolean.parseBoolean(v));
                } else if (v.matches("-?\\d+")) {
                    intent.putExtra(kv.substring(0, eq), Integer.parseInt(v));
                } else {
                    intent.putExtra(kv.substring(0, eq), v);
                }
            }
        }
        Class<?> cls;
        try {
            cls = Class.forName(comp);
        } catch (ClassNotFoundException e) {
            System.out.println("[app] " + comp + " is not in the build (see README, parts left out)");
            return;
        }
        intent.setClassName(ctx, comp);
        System.out.println("[app] start " + comp);
        if (Activity.class.isAssignableFrom(cls)) {
            open(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup());
        } else if (Service.class.isAssignableFrom(cls)) {
            Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
        } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
            cls.asSubclass(BroadcastReceiver.class).getDeclaredConstructor().newInstance().onReceive(ctx, intent);
        }
        show();
        for (String step : System.getProperty("app.steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("[app] step " + step);
            if (step.startsWith("click:")) {
                View v = find(step.substring(6));
                if (v == null) {
                    System.out.println("[app] nothing shows \"" + step.substring(6) + "\"");
                } else {
                    click(v);
                }
            } else if (step.startsWith("type:")) {
                String[] kv = step.substring(5).split("=", 2);
                View v = find(kv[0]);
                if (v instanceof EditText) {
                    ((EditText) v).setText(kv[1]);
                } else {
                    System.out.println("[app] no field \"" + kv[0] + "\"");
                }
            } else if (step.equals("back") && current != null) {
                current.onBackPressed();
            } else if (step.startsWith("sleep:")) {
                for (long end = System.currentTimeMillis() + Long.parseLong(step.substring(6)); System.currentTimeMillis() < end; Thread.sleep(20)) {
                    ShadowLooper.idleMainLooper();
                    services(ctx);
                }
            } else if (step.equals("leave") && controller != null) {
                controller.pause().stop();
            } else if (step.startsWith("alarm:")) {
                ShadowAlarmManager alarms = Shadows.shadowOf(ctx.getSystemService(AlarmManager.class));
                for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                    if (step.substring(6).equals(Shadows.shadowOf(a.operation).getSavedIntent().getAction())) {
                        alarms.fireAlarm(a);
                        break;
                    }
                }
            } else if (step.startsWith("broadcast:")) {
                String[] words = step.substring(10).split(" ");
                Intent b = new Intent(words[0]);
                for (int i = 1; i < words.length; i++) {
                    b.putExtra(words[i].split("=", 2)[0], words[i].split("=", 2)[1]);
                }
                ctx.sendBroadcast(b);
            } else if (step.startsWith("logcat:")) {
                String[] kv = step.substring(7).split("=", 2);
                try (java.io.FileWriter w = new java.io.FileWriter(new java.io.File(System.getenv("STANDIN_LOGCAT_DIR"), kv[0] + ".log"), true)) {
                    w.write(new java.text.SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new java.util.Date()) + " " + kv[1] + "\n");
                }
            } else if (step.startsWith("wait:")) {
                ShadowLooper.idleMainLooper(Long.parseLong(step.substring(5)), java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            show();
        }
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
    }

    private static void click(View v) {
        for (View row = v; row.getParent() instanceof View && !v.isClickable(); row = (View) row.getParent()) {
            if (row.isClickable()) { // a tap on a text lands on the clickable row around it
                row.performClick();
                return;
            }
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        v.performClick();
    }

    private List<View> roots() {
        List<View> r = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            r.add(d.getWindow().getDecorView());
        }
        if (current != null && !current.isFinishing()) {
            r.add(current.getWindow().getDecorView());
        }
        return r;
    }

    private View find(String label) {
        for (View root : roots()) {
            View v = find(root, label);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private View find(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (label.contentEquals(t.getText()) || (t.getHint() != null && label.contentEquals(t.getHint()))) {
                return t;
            }
        }
        if (v.getId() > 0 && label.equals(idName(v))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), label);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof android.widget.CompoundButton) {
            out.append("  | ").append(((android.widget.CompoundButton) v).isChecked() ? "[x] " : "[ ] ").append(((TextView) v).getText()).append('\n');
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  | ").append(v instanceof EditText ? "[field] " : "").append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }

    /** Runs the services the app started, and destroys those stopped, as Android does. */
    private void services(Context ctx) {
        for (Intent s; (s = Shadows.shadowOf((android.app.Application) ctx).getNextStartedService()) != null; ) {
            String name = s.getComponent().getClassName();
            if (!services.containsKey(name)) {
                try {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), s).create());
                } catch (ClassNotFoundException e) {
                    continue;
                }
                System.out.println("[service] start " + name);
            }
            services.get(name).withIntent(s).startCommand(0, 1);
        }
        for (Intent s; (s = Shadows.shadowOf((android.app.Application) ctx).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> c = services.remove(s.getComponent().getClassName());
            if (c != null) {
                c.destroy();
                System.out.println("[service] stop " + s.getComponent().getClassName());
            }
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Iterator<Map.Entry<String, ServiceController<? extends Service>>> it = services.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, ServiceController<? extends Service>> e = it.next();
            if (Shadows.shadowOf(e.getValue().get()).isStoppedBySelf()) {
                e.getValue().destroy();
                it.remove();
                System.out.println("[service] stop " + e.getKey());
            } else {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(ctx, e.getKey());
                running.add(info);
            }
        }
        Shadows.shadowOf(ctx.getSystemService(ActivityManager.class)).setServices(running);
    }

    private void show() {
        ShadowLooper.idleMainLooper();
        services(RuntimeEnvironment.getApplication());
        StringBuilder out = new StringBuilder();
        if (current != null) {
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                out.append("[app] next screen ").append(next.getComponent().getClassName()).append('\n');
                try {
                    Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    open(Robolectric.buildActivity(c, next).setup());
                } catch (ClassNotFoundException e) {
                    out.append("[app] not in the build\n");
                }
            } else if (next != null) {
                out.append("[app] opens ").append(next.getAction()).append(' ').append(next.getDataString()).append('\n');
            }
        }
        if (current != null) {
            out.append("[screen] ").append(current.getClass().getName()).append(current.isFinishing() ? " (finished)" : "").append('\n');
            if (!current.isFinishing()) {
                texts(current.getWindow().getDecorView(), out);
            }
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            out.append("[dialog]\n");
            texts(d.getWindow().getDecorView(), out);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            Notification no = n.getNotification();
            out.append("[notification ").append(n.getId()).append("] ").append(no.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ").append(no.extras.getCharSequence(Notification.EXTRA_TEXT)).append(no.tickerText != null ? " / " + no.tickerText : "").append('\n');
        }
        System.out.print(out);
    }

    private void open(ActivityController<? extends Activity> c) {
        controller = c;
        current = c.get();
    }
}
