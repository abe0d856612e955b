package runner;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the program in Robolectric and prints what a person would see. System properties:
 * app.component (class name, default the launcher), app.action, app.extras (k=v,...),
 * app.steps (click:Text;type:Hint or id=value;back;wait:ms;sleep:ms), separated by ';'. A click on a list row
 * clicks that item; sleep lets real time pass (server replies) while the main looper runs. The Wi-Fi radio:
 * app.scan=SSID/MHz,... (scan results), app.wifi=SSID/BSSID/IP (the network the phone is on; step wifi:SSID/BSSID/IP
 * joins one later). Services the app starts are run, one instance each, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    private Activity current;
    private int toasts;

    @Test
    public void run() throws Exception {
        standin.Servers.startAll();
        radio(RuntimeEnvironment.getApplication());
        Context ctx = RuntimeEnvironment.getApplication();
        String comp = System.getProperty("app.component", "");
        Intent intent = new Intent();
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
            open(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get());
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
            } else if (step.startsWith("wifi:")) {
                join(RuntimeEnvironment.getApplication(), step.substring(5), true);
            } else if (step.startsWith("sleep:")) {
                for (long end = System.currentTimeMillis() + Long.parseLong(step.substring(6)); System.currentTimeMillis() < end; Thread.sleep(20)) {
                    ShadowLooper.idleMainLooper();
                }
            } else if (step.startsWith("wait:")) {
                ShadowLooper.idleMainLooper(Long.parseLong(step.substring(5)), java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            show();
        }
    }

    private static void click(View v) {
        for (View row = v; row.getParent() instanceof View && !v.isClickable(); row = (View) row.getParent()) {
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
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  | ").append(v instanceof EditText ? "[field] " : "").append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }

    private static void radio(Context ctx) throws Exception {
        android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        List<android.net.wifi.ScanResult> scan = new ArrayList<>();
        for (String s : System.getProperty("app.scan", "").split(",")) {
            String[] f = s.split("/");
            if (f.length == 2) {
                android.net.wifi.ScanResult r = new android.net.wifi.ScanResult();
                r.SSID = f[0];
                r.frequency = Integer.parseInt(f[1]);
                scan.add(r);
            }
        }
        Shadows.shadowOf(wm).setScanResults(scan);
        join(ctx, System.getProperty("app.wifi", ""), false);
    }

    /** The phone is on SSID/BSSID/IP (nothing if the spec is empty); a later join is broadcast. */
    private static void join(Context ctx, String spec, boolean broadcast) throws Exception {
        String[] w = spec.split("/");
        if (w.length == 3) {
            android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
            Shadows.shadowOf(info).setSSID(w[0]);
            Shadows.shadowOf(info).setBSSID(w[1]);
            Shadows.shadowOf(info).setInetAddress(java.net.InetAddress.getByName(w[2]));
            Shadows.shadowOf((android.net.wifi.WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
            Shadows.shadowOf((android.net.ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                    android.net.ConnectivityManager.TYPE_WIFI, 0, true, true));
            if (broadcast) {
                ctx.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends Service>> services = new java.util.HashMap<>();

    private void show() {
        ShadowLooper.idleMainLooper();
        StringBuilder out = new StringBuilder();
        for (Intent svc; (svc = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ShadowLooper.idleMainLooper()) {
            String name = svc.getComponent() == null ? "" : svc.getComponent().getClassName();
            out.append("[app] starts service ").append(name).append(' ').append(svc.getAction()).append('\n');
            try {
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), svc).create());
                }
                services.get(name).withIntent(svc).startCommand(0, 1);
            } catch (Exception | LinkageError e) {
                out.append("[app] service failed: ").append(e).append('\n');
            }
        }
        if (current != null) {
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                out.append("[app] next screen ").append(next.getComponent().getClassName()).append('\n');
                try {
                    Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    open(Robolectric.buildActivity(c, next).setup().get());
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

    private void open(Activity a) {
        current = a;
    }
}
