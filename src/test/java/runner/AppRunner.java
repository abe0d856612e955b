/*
 * Runs the app inside one Robolectric test, driven by system properties, and prints a text picture
 * of what the phone shows after each stage. run() prepares the device through Device, optionally
 * sends the boot broadcast, chooses and starts one component, then executes the steps in order,
 * calling show() after each. show() drains the main looper, runs and stops queued services,
 * follows newly started screens, hands finished screens' results back to the screens below, and
 * prints page, widget, screen, dialog, toast and notifications. open() and show() keep current,
 * controller, the screens stack and the left set in step with one another. find() records a
 * matched list row in hitList and hitPos so that click() can act on it.
 */
package runner;

import android.app.Activity;
import android.app.AlarmManager;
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
import android.widget.CompoundButton;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the program in Robolectric and prints what a person would see. System properties:
 * app.component (class name, default the launcher), app.action, app.data (a URI), app.extras (k=v,...),
 * app.steps (click:Text;type:Hint or id=value;back;wait:ms;sleep:ms), separated by ';'. A click on a list row
 * clicks that item; sleep lets real time pass (server replies) while the main looper runs.
 * Device state before the start: app.sim (the SIM's IMSI), app.wifi (the SSID Wi-Fi is connected to, or
 * SSID/BSSID/IP), app.scan (SSID/MHz,... that a scan finds),
 * app.prefs (k=v,... into the default preferences), app.props (k=v,... system properties), app.imei (the device ID),
 * app.boot=false (no boot broadcast first), app.account=ID/password (the au account as sign-up stores it), app.auone=ID
 * (the au ONE ID signed in on the phone). app.widget=class puts that home-screen widget up (then, unless a component
 * is named, the configuration screen its widget info names starts); its images are shown and its buttons clicked by id
 * name. Step send:ACTION/k=v/... sends a broadcast.
 * More steps: leave (pause and stop the screen), alarm:ACTION (fire that pending alarm), broadcast:ACTION k=v... (as
 * another app), logcat:buffer=line (a line in the logcat stand-in), wifi:SSID|BSSID|IP (the phone joins that Wi-Fi),
 * js:NAME.method(arg,...) (the shown page's script calls that @JavascriptInterface method of the object the app
 * registered as NAME, with string arguments), cube:field=value,... (the CUBE stand-in changed as by hand, fields as
 * -Dcube.state takes them).
 * A screen that another opens over is paused and stopped, and restarted and resumed when it shows again.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    /**
     * The activity whose window is searched and printed; null until a screen opens, so back and
     * leave steps do nothing before that.
     */
    private Activity current;
    /**
     * Controller of current; open() and show() always replace the two together.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * Screens beneath current, most recently covered first; show() pops one each time the top
     * screen finishes.
     */
    private final java.util.ArrayDeque<ActivityController<? extends Activity>> screens = new java.util.ArrayDeque<>();
    /** Screens paused and stopped: left by the user or covered by another. */
    private final java.util.Set<ActivityController<? extends Activity>> left = new java.util.HashSet<>();
    /**
     * Set by find() when the match lies inside a list row and cleared at the start of each search;
     * click() then clicks list item hitPos instead of the matched view.
     */
    private AdapterView<?> hitList;
    private int hitPos;
    /**
     * Number of toasts already reported, so show() prints a toast only when the count has grown
     * since the last call.
     */
    private int toasts;
    /**
     * Id of the widget put on the home screen, or 0 for none; while 0, the widget is left out of
     * roots() and show().
     */
    private int widgetId;

    @Test
    public void run() throws Exception {
        // Local servers start first, before any app code runs.
        standin.Servers.startAll();
        // view animations run only when drawn, and nothing is drawn here: a screen's endlessly moving icon
        // (the router check's) would otherwise keep the main looper from ever going idle
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        Context ctx = RuntimeEnvironment.getApplication();
        // Absent properties become empty strings, and Device.setUp leaves each part with an empty
        // value unset.
        Device.setUp(ctx, System.getProperty("app.sim", ""), System.getProperty("app.wifi", ""), System.getProperty("app.prefs", ""));
        for (String kv : System.getProperty("app.props", "").split(",")) { // system properties: k=v,...
            // Pairs without '=' are skipped; each pair is split at every '=', and only the first
            // two pieces are used.
            if (kv.contains("=")) org.robolectric.shadows.ShadowSystemProperties.override(kv.split("=")[0], kv.split("=")[1]);
        }
        if (System.getProperty("app.imei") != null) Shadows.shadowOf(ctx.getSystemService(android.telephony.TelephonyManager.class)).setDeviceId(System.getProperty("app.imei"));
        // Stored only when the value splits into exactly two parts, e.g. id/pass; Customize.init
        // runs first, then both parts are encrypted with CryptUtil and saved under the keys
        // Customize gives for that login type.
        String[] account = System.getProperty("app.account", "").split("/");
        if (account.length == 2) {
            jp.co.galsalia.WifiConnect.Customize.init(ctx);
            android.preference.PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString(jp.co.galsalia.WifiConnect.Customize.userid_key(jp.co.galsalia.WifiConnect.WLANControl.LoginType.AU), jp.co.galsalia.WifiConnect.CryptUtil.encrypt(account[0]))
                .putString(jp.co.galsalia.WifiConnect.Customize.password_key(jp.co.galsalia.WifiConnect.WLANControl.LoginType.AU), jp.co.galsalia.WifiConnect.CryptUtil.encrypt(account[1])).commit();
        }
        if (!System.getProperty("app.auone", "").isEmpty()) {
            // The authenticator type is registered before an account of that type is added.
            org.robolectric.Shadows.shadowOf(android.accounts.AccountManager.get(ctx)).addAuthenticator("com.lanretix.ast.auoneid");
            org.robolectric.Shadows.shadowOf(android.accounts.AccountManager.get(ctx)).addAccount(new android.accounts.Account(System.getProperty("app.auone"), "com.lanretix.ast.auoneid"));
        }
        // An empty app.scan sets an empty scan result list.
        Device.scan(ctx, System.getProperty("app.scan", ""));
        // Any value other than false sends the boot broadcast; the show() that follows prints
        // whatever the receivers started or posted.
        if (!System.getProperty("app.boot", "true").equals("false")) {
            // the phone has booted with the app installed: its boot receivers ran
            org.robolectric.shadows.ShadowSystemProperties.override("sys.boot_completed", "1");
            ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            show();
        }
        String comp = System.getProperty("app.component", "");
        Intent intent = new Intent();
        // The widget is set up before the start component is chosen, because its provider info can
        // supply that component.
        if (!System.getProperty("app.widget", "").isEmpty()) {
            Class<? extends android.appwidget.AppWidgetProvider> w = Class.forName(System.getProperty("app.widget")).asSubclass(android.appwidget.AppWidgetProvider.class);
            org.robolectric.shadows.ShadowAppWidgetManager home = Shadows.shadowOf(android.appwidget.AppWidgetManager.getInstance(ctx));
            // Makes each update build the widget's views anew from the provider's RemoteViews.
            home.setAlwaysRecreateViewsDuringUpdate(true);
            widgetId = home.createWidget(w, android.R.layout.simple_list_item_1);
            android.appwidget.AppWidgetProviderInfo info = new android.appwidget.AppWidgetProviderInfo();
            info.provider = new android.content.ComponentName(ctx, w);
            home.putWidgetInfo(widgetId, info);
            System.out.println("[app] widget " + w.getName() + " put on the home screen");
            // as a home screen does, it opens the configuration screen that the widget info names
            android.content.res.XmlResourceParser xml = ctx.getResources().getXml(ctx.getPackageManager().getReceiverInfo(info.provider,
                android.content.pm.PackageManager.GET_META_DATA).metaData.getInt(android.appwidget.AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
            while (xml.next() != org.xmlpull.v1.XmlPullParser.START_TAG) { }
            String configure = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
            // The configuration screen is used only when no component was named; it gets the
            // configure action and the widget id, as a home screen passes them.
            if (comp.isEmpty() && configure != null) {
                comp = configure;
                intent.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            }
            // When no component is known at all, the value none makes the code below load nothing
            // and start nothing, leaving only the widget.
            comp = comp.isEmpty() ? "none" : comp;
        }
        if (comp.isEmpty()) {
            // Without a named component, the package's first launcher activity is started, or the
            // fixed WifiConnectManual class when none resolves.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
            List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
            comp = found.isEmpty() ? "jp.co.galsalia.WifiConnect.WifiConnectManual" : found.get(0).activityInfo.name;
        }
        if (!System.getProperty("app.data", "").isEmpty()) {
            intent.setData(android.net.Uri.parse(System.getProperty("app.data")));
        }
        String action = System.getProperty("app.action", "");
        if (!action.isEmpty()) {
            intent.setAction(action);
        }
        // Extras are typed as in Device.setUp: true or false gives a boolean, a whole number an
        // int, anything else a string; e.g. retry=3 puts int 3, and a pair with no '=' or starting
        // with '=' is skipped.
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
        // Object.class stands for none here: it matches none of the three type checks below, so
        // nothing is started.
        Class<?> cls = Object.class;
        try {
            cls = comp.equals("none") ? cls : Class.forName(comp);
        } catch (ClassNotFoundException e) {
            System.out.println("[app] " + comp + " is not in the build (see README, parts left out)");
            return;
        }
        intent.setClassName(ctx, comp);
        System.out.print(cls == Object.class ? "" : "[app] start " + comp + "\n");
        // Activities open through open(), services go to Services.start, and receivers get a new
        // instance whose onReceive is called directly; a class of any other type starts nothing.
        if (Activity.class.isAssignableFrom(cls)) {
            open(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent));
        } else if (Service.class.isAssignableFrom(cls)) {
            Services.start(comp, intent);
        } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
            cls.asSubclass(BroadcastReceiver.class).getDeclaredConstructor().newInstance().onReceive(ctx, intent);
        }
        show();
        // Steps run in order, each printed and then followed by show(); blank pieces between
        // semicolons are skipped, and an unknown step only prints and shows.
        for (String step : System.getProperty("app.steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("[app] step " + step);
            // The first view whose text, hint or id name matches is clicked; roots() sets the
            // search order.
            if (step.startsWith("click:")) {
                View v = find(step.substring(6));
                if (v == null) {
                    System.out.println("[app] nothing shows \"" + step.substring(6) + "\"");
                } else {
                    click(v);
                }
            } else if (step.startsWith("type:")) {
                // Split at the first '=' only, so the typed value may itself contain '='.
                String[] kv = step.substring(5).split("=", 2);
                View v = find(kv[0]);
                if (v instanceof EditText) {
                    ((EditText) v).setText(kv[1]);
                } else {
                    System.out.println("[app] no field \"" + kv[0] + "\"");
                }
            } else if (step.equals("back") && current != null) {
                current.onBackPressed();
            } else if (step.startsWith("send:")) {
                // Fields are split on '/', and each extra at its first '='; every extra is a
                // string, e.g. send:A/x=1 sends action A with extra x set to "1".
                String[] a = step.substring(5).split("/");
                Intent b = new Intent(a[0]);
                for (int i = 1; i < a.length; i++) {
                    b.putExtra(a[i].substring(0, a[i].indexOf('=')), a[i].substring(a[i].indexOf('=') + 1));
                }
                ctx.sendBroadcast(b);
            } else if (step.startsWith("sleep:")) {
                // Real time passes in 20 ms sleeps while the main looper is drained on every turn,
                // so replies that arrive from server threads are handled as they come in.
                for (long end = System.currentTimeMillis() + Long.parseLong(step.substring(6)); System.currentTimeMillis() < end; Thread.sleep(20)) {
                    ShadowLooper.idleMainLooper();
                }
            } else if (step.equals("leave") && controller != null && left.add(controller)) {
                controller.pause().stop();
            } else if (step.startsWith("alarm:")) {
                // Only the first scheduled alarm whose pending intent carries that action is
                // fired.
                ShadowAlarmManager alarms = Shadows.shadowOf(ctx.getSystemService(AlarmManager.class));
                for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                    if (step.substring(6).equals(Shadows.shadowOf(a.operation).getSavedIntent().getAction())) {
                        alarms.fireAlarm(a);
                        break;
                    }
                }
            } else if (step.startsWith("broadcast:")) {
                // Extras are separated by spaces and each is split at its first '=', so a value
                // may hold '=' but not a space.
                String[] words = step.substring(10).split(" ");
                Intent b = new Intent(words[0]);
                for (int i = 1; i < words.length; i++) {
                    b.putExtra(words[i].split("=", 2)[0], words[i].split("=", 2)[1]);
                }
                ctx.sendBroadcast(b);
            } else if (step.startsWith("logcat:")) {
                String[] kv = step.substring(7).split("=", 2);
                // Lines are appended to <buffer>.log in the directory named by STANDIN_LOGCAT_DIR,
                // each starting with the current time as month-day and time to milliseconds.
                new java.io.File(System.getenv("STANDIN_LOGCAT_DIR")).mkdirs();
                try (java.io.FileWriter w = new java.io.FileWriter(new java.io.File(System.getenv("STANDIN_LOGCAT_DIR"), kv[0] + ".log"), true)) {
                    w.write(new java.text.SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new java.util.Date()) + " " + kv[1] + "\n");
                }
            } else if (step.startsWith("web:")) {
                // Comma-separated field=value pairs, each split at its first '=', are collected
                // and passed to WebViewStandIn.submit.
                java.util.Map<String, String> typed = new java.util.HashMap<>();
                for (String field : step.substring(4).split(",")) {
                    typed.put(field.split("=", 2)[0], field.split("=", 2)[1]);
                }
                standin.WebViewStandIn.submit(typed);
            } else if (step.startsWith("wifi:")) { // the phone joins that Wi-Fi, as its radio does
                Device.connectWifi(ctx, step.substring(5));
            } else if (step.startsWith("cube:")) { // the user's hand on the CUBE router, e.g. cube:wanLinkUp=true
                standin.NepitalStandins.Cube.set(step.substring(5));
            } else if (step.startsWith("js:")) {
                js(step.substring(3));
            } else if (step.startsWith("wait:")) {
                // Runs main-looper tasks that fall due within that many milliseconds of looper
                // time, without waiting in real time.
                ShadowLooper.idleMainLooper(Long.parseLong(step.substring(5)), java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            show();
        }
        Services.stopAll();
    }

    /** Calls NAME.method(arg,...) on the shown page's bridge object, from a thread of its own as the page's script does. */
    private void js(String call) throws InterruptedException {
        // The call must match NAME.method(...) in full; arguments are split on commas without
        // quoting, so none can contain a comma, and empty parentheses pass no arguments.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)").matcher(call);
        standin.WebViewStandIn page = standin.WebViewStandIn.shown;
        // The bridge is looked up only when the pattern matched and the shown page belongs to the
        // current screen; otherwise the loop below has nothing to search and the miss is printed.
        Object bridge = m.matches() && page != null && page.view.getContext() == current ? page.getJavascriptInterface(m.group(1)) : null;
        Object[] args = m.matches() && !m.group(3).isEmpty() ? m.group(3).split(",") : new Object[0];
        for (java.lang.reflect.Method method : bridge == null ? new java.lang.reflect.Method[0] : bridge.getClass().getMethods()) {
            // A method matches by name, argument count and the JavascriptInterface annotation;
            // only the first match is called, always with string arguments.
            if (method.getName().equals(m.group(2)) && method.getParameterCount() == args.length && method.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                method.setAccessible(true); // the app's bridge classes are often not public; the WebView reaches them all the same
                // The call runs on a new thread rather than the main looper, and join waits for it
                // to end; anything it posts to the main thread runs in the show() after the step.
                Thread script = new Thread(() -> {
                    try {
                        method.invoke(bridge, args);
                    } catch (ReflectiveOperationException e) {
                        System.out.println("[app] " + call + " threw " + e.getCause());
                    }
                });
                script.start();
                script.join();
                return;
            }
        }
        System.out.println("[app] the page has no " + call);
    }

    private void click(View v) {
        // A match inside a list row is clicked as that list item, so the list's item-click
        // handling runs rather than the row's own.
        if (hitList != null) {
            hitList.performItemClick(v, hitPos, hitList.getItemIdAtPosition(hitPos));
            return;
        }
        View row = v;
        // Climbs the parents until one is clickable; if none is, the matched view itself gets the
        // click.
        while (!row.isClickable() && row.getParent() instanceof View) {
            row = (View) row.getParent(); // a tap on a text lands on the clickable row around it
        }
        (row.isClickable() ? row : v).performClick();
    }

    private List<View> roots() {
        // Search order: the latest dialog if it is showing, then the current screen unless it is
        // finishing, then the widget's views; a dialog's label therefore wins over the same text
        // on the screen behind it.
        List<View> r = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            r.add(d.getWindow().getDecorView());
        }
        if (current != null && !current.isFinishing()) {
            r.add(current.getWindow().getDecorView());
        }
        if (widgetId != 0) {
            r.add(Shadows.shadowOf(android.appwidget.AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId));
        }
        return r;
    }

    private View find(String label) {
        // Cleared on every search, so a list match from an earlier step cannot redirect this
        // click.
        hitList = null;
        for (View root : roots()) {
            View v = find(root, label);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private View find(View v, String label) {
        // Views that are not visible, and everything inside them, are never matched.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // The text or hint must equal the label exactly; containing it is not enough.
            if (label.contentEquals(t.getText()) || (t.getHint() != null && label.contentEquals(t.getHint()))) {
                return t;
            }
        }
        // Only views with a positive id can match by id name, e.g. click:ok_button.
        if (v.getId() > 0 && label.equals(idName(v))) {
            return v;
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            // Each row is built from the adapter with no recycled view, so rows off screen are
            // searched too; the whole row is returned, and its position is kept for click().
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (find(row, label) != null) {
                    hitList = list;
                    hitPos = i;
                    return row;
                }
            }
        } else if (v instanceof ViewGroup) {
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

    /**
     * The resource entry name of the view's id, or empty when the lookup fails.
     */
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
        // CompoundButton is tested before TextView, so a box or switch prints with [x] or [ ] even
        // without a label; a TextView with empty text prints nothing.
        if (v instanceof CompoundButton) {
            out.append("  | ").append(((CompoundButton) v).isChecked() ? "[x] " : "[ ] ").append(((TextView) v).getText()).append('\n');
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  | ").append(v instanceof EditText ? "[field] " : "").append(((TextView) v).getText()).append('\n');
        } else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                texts(list.getAdapter().getView(i, null, list), out);
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }

    /**
     * Prints name=drawable resource name for each image in the tree; unlike texts(), visibility is
     * not checked.
     */
    private static void images(View v, StringBuilder out) {
        if (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null) {
            out.append(' ').append(idName(v)).append('=').append(v.getResources().getResourceEntryName(
                Shadows.shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId()));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                images(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private void show() {
        // Pending main-thread work runs before anything is read.
        ShadowLooper.idleMainLooper();
        StringBuilder out = new StringBuilder();
        // Services.runStarted is repeated until it returns empty, with the looper drained between
        // rounds, so services started by other services also run.
        for (String started = Services.runStarted(); !started.isEmpty(); started = Services.runStarted()) {
            out.append("[app] service started:").append(started).append('\n');
            ShadowLooper.idleMainLooper();
        }
        out.append(Services.stopStopped());
        // a screen that opens another at once (and closes) is followed to the one that stays
        for (int hop = 0; hop < 8; hop++) {
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                break;
            }
            if (next.getComponent() != null) {
                out.append("[app] next screen ").append(next.getComponent().getClassName()).append('\n');
                try {
                    Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    open(Robolectric.buildActivity(c, next));
                } catch (ClassNotFoundException e) {
                    out.append("[app] not in the build\n");
                }
            } else {
                out.append("[app] opens ").append(next.getAction()).append(' ').append(next.getDataString()).append('\n');
            }
            ShadowLooper.idleMainLooper();
        }
        // a screen that has finished hands its result to the one that opened it, which shows again
        while (current != null && current.isFinishing() && !screens.isEmpty()) {
            Activity done = current;
            // left.add is false for a screen already paused and stopped, which then gets no second
            // pause and no stop.
            ActivityController<? extends Activity> closing = left.add(controller) ? controller.pause() : null;
            controller = screens.pop();
            current = controller.get();
            if (!current.isFinishing()) {
                out.append("[app] back to ").append(current.getClass().getName()).append('\n');
                left.remove(controller); // every screen under another was paused and stopped when covered
                controller.restart();
                // The screen's next pending request for a result, if any, is answered with the
                // finished screen's result code and data.
                org.robolectric.shadows.ShadowActivity.IntentForResult asked = Shadows.shadowOf(current).getNextStartedActivityForResult();
                if (asked != null) {
                    Shadows.shadowOf(current).callOnActivityResult(asked.requestCode, Shadows.shadowOf(done).getResultCode(), Shadows.shadowOf(done).getResultIntent());
                }
                controller.resume();
                ShadowLooper.idleMainLooper();
            }
            if (closing != null) {
                closing.stop();
            }
        }
        // The page URL is printed only when the shown web view belongs to the current screen.
        if (standin.WebViewStandIn.shown != null && current != null && standin.WebViewStandIn.shown.view.getContext() == current) {
            out.append("[page] ").append(standin.WebViewStandIn.shown.url).append('\n');
        }
        if (widgetId != 0) {
            out.append("[widget]");
            images(Shadows.shadowOf(android.appwidget.AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId), out);
            out.append('\n');
        }
        if (current != null) {
            // A screen that is finishing with nothing beneath to return to is named with
            // (finished), and its contents are not printed.
            out.append("[screen] ").append(current.getClass().getName()).append(current.isFinishing() ? " (finished)" : "").append('\n');
            if (!current.isFinishing()) {
                texts(current.getWindow().getDecorView(), out);
            }
        }
        // Only the most recently created dialog is checked.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            out.append("[dialog]\n");
            texts(d.getWindow().getDecorView(), out);
        }
        // Only the latest toast's text is printed, even if several appeared since the last show().
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each active notification prints its id, title, text and, when set, its ticker; a custom
        // content view is inflated and its texts printed too.
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            Notification no = n.getNotification();
            out.append("[notification ").append(n.getId()).append("] ").append(no.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ").append(no.extras.getCharSequence(Notification.EXTRA_TEXT)).append(no.tickerText != null ? " / " + no.tickerText : "").append('\n');
            if (no.contentView != null) {
                texts(no.contentView.apply(RuntimeEnvironment.getApplication(), null), out);
            }
        }
        System.out.print(out);
    }

    /** Opens a screen over the one shown, which is paused before it and stopped after it, as on the phone. */
    private void open(ActivityController<? extends Activity> c) {
        ActivityController<? extends Activity> before = controller;
        // left.add both checks and records, so a screen already left is neither paused nor stopped
        // again here.
        boolean leaving = before != null && left.add(before);
        if (before != null) {
            // The covered screen is stacked even when it was already left, so show() can return to
            // it once the new screen finishes.
            screens.push(before);
        }
        if (leaving) {
            before.pause();
        }
        controller = c;
        current = c.get();
        // setup() creates, starts, resumes and makes the new screen visible; the covered screen is
        // stopped only after that, in the platform's order.
        c.setup();
        if (leaving) {
            before.stop();
        }
    }
}
