package runner;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import java.util.HashMap;
import java.util.Map;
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

    /** Creates the service on its first start, then hands it the start intent. */
    public static Service start(String className, Intent intent) {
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
                }
            }
        } catch (ClassNotFoundException e) {
            return null;
        }
        sc.withIntent(intent).startCommand(0, 1);
        return sc.get();
    }
}
