package runner;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part for services, as Android does it: a service that the app starts is created once and gets each start
 * intent, and a bind to it hands over the binder its onBind returns.
 */
public final class Services {
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static Application of;
    /** The services stopped by the app, kept running while bound; and the one whose binder every bind gets. */
    private static final Set<String> stopping = new HashSet<>();
    private static String binding;

    private Services() {
    }

    /** Runs every start request made since the last call; returns the class names started. */
    public static String runStarted() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = Shadows.shadowOf(app);
        StringBuilder names = new StringBuilder();
        for (Intent i = shadow.getNextStartedService(); i != null; i = shadow.getNextStartedService()) {
            ComponentName c = i.getComponent();
            if (c == null || !c.getPackageName().equals(app.getPackageName())) {
                continue;
            }
            start(c.getClassName(), i);
            names.append(' ').append(c.getShortClassName());
        }
        return names.toString();
    }

    /**
     * Destroys the services stopped by the app or by themselves once nothing is bound to them, as Android does; the
     * others are what the system lists as running. Returns a line for each one stopped.
     */
    public static String stopStopped() {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder out = new StringBuilder();
        for (Intent i = Shadows.shadowOf(app).getNextStoppedService(); i != null; i = Shadows.shadowOf(app).getNextStoppedService()) {
            stopping.add(i.getComponent() == null ? "" : i.getComponent().getClassName());
        }
        List<ActivityManager.RunningServiceInfo> listed = new ArrayList<>();
        for (Iterator<Map.Entry<String, ServiceController<? extends Service>>> it = running.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, ServiceController<? extends Service>> e = it.next();
            boolean bound = e.getKey().equals(binding) && !Shadows.shadowOf(app).getBoundServiceConnections().isEmpty();
            if (!bound && (stopping.contains(e.getKey()) || Shadows.shadowOf(e.getValue().get()).isStoppedBySelf())) {
                e.getValue().destroy();
                it.remove();
                stopping.remove(e.getKey());
                out.append("[app] service stopped: ").append(e.getKey()).append('\n');
            } else {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app, e.getKey());
                listed.add(info);
            }
        }
        Shadows.shadowOf(app.getSystemService(ActivityManager.class)).setServices(listed);
        return out.toString();
    }

    /** At the end of a run: destroys every running service (their threads and child processes end). */
    public static void stopAll() {
        org.robolectric.shadows.ShadowLooper.idleMainLooper(); // what is already due runs first, as on the phone
        for (ServiceController<? extends Service> sc : running.values()) {
            sc.destroy();
        }
        running.clear();
    }

    /** Creates the service on its first start, then hands it the start intent. */
    public static Service start(String className, Intent intent) {
        if (of != RuntimeEnvironment.getApplication()) {
            // a new run (test) has a new application: nothing runs in it yet
            running.clear();
            stopping.clear();
            of = RuntimeEnvironment.getApplication();
        }
        ServiceController<? extends Service> sc = running.get(className);
        try {
            if (sc == null) {
                sc = Robolectric.buildService(Class.forName(className).asSubclass(Service.class), intent).create();
                running.put(className, sc);
                ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), className);
                IBinder binder = sc.get().onBind(intent);
                if (binder != null) {
                    // Robolectric keeps one binder for binds whose intent it has not been told of
                    Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name, binder);
                    binding = className;
                }
            }
        } catch (ClassNotFoundException e) {
            return null;
        }
        stopping.remove(className); // started again: no longer stopped
        sc.withIntent(intent).startCommand(0, 1);
        return sc.get();
    }
}
