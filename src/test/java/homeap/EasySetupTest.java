/*
 * Walks the home access point easy setup screen by screen under Robolectric. next waits until a
 * screen has started another activity, then builds and sets up that activity from the started
 * intent, so each test follows the chain the app chooses. search enters at WifiOnActivity with
 * HomeTosSkip set. Device.scan fills the scan results the app sees, and SETUP_MODE controls
 * whether the access point answers its setup page. The tests check the last screen, its error
 * text, and what setup stored in preferences and Wi-Fi configurations.
 */
package homeap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import jp.co.galsalia.au_home_spot.R;
import jp.co.galsalia.WifiConnect.WifiConnectCUBE;
import jp.co.galsalia.au_home_spot.AuthActivity;
import jp.co.galsalia.au_home_spot.CompleteActivity;
import jp.co.galsalia.au_home_spot.EndActivity;
import jp.co.galsalia.au_home_spot.ErrorActivity;
import jp.co.galsalia.au_home_spot.WifiOnActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import runner.Device;
import standin.HomeAccessPoint;
import standin.Servers;

/** The home access point easy setup, from the menu to the complete or error screen. */
@RunWith(RobolectricTestRunner.class)
public class EasySetupTest {
    private Context ctx;
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        Servers.startAll();
        // The flag is static and one test turns it off, so it is set back to true before each
        // test.
        HomeAccessPoint.SETUP_MODE = true;
        ctx = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
    }

    /** The screen the given one opens, started as Android would once the app's threads have run. */
    private static Activity next(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand out the intent; getNextStartedActivity
        // removes it, so the next call waits for a new start.
        HomeStatusCheckTest.await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The class is loaded by the name in the started intent's component, so the test goes
        // wherever the app sent it.
        return Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]).setup().get();
    }

    /** The search screen, reached the way a retry from the error screen reaches it. */
    private static Activity search(Intent call) throws Exception {
        return next(Robolectric.buildActivity(WifiOnActivity.class, call.putExtra("HomeTosSkip", true)).setup().get());
    }

    @Test
    public void easySetupFromTheMenuRegistersTheHomeNetworks() throws Exception {
        Device.scan(ctx, "KDDIsetup/2412");
        Activity on = next(Robolectric.buildActivity(WifiConnectCUBE.class).setup().get());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity auth = next(next(on));
        assertEquals(AuthActivity.class, auth.getClass());
        Activity complete = next(auth);
        assertEquals(CompleteActivity.class, complete.getClass());

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Keys join an SSID with a MAC, as in g, and HomeSSIDs lists them comma-separated in the
        // order A, then G.
        String g = "HOME-SPOT-G02:00:00:00:01:24";
        assertEquals("HOME-SPOT-A02:00:00:00:01:50," + g, pref.getString("HomeSSIDs", null));
        assertEquals("api/status", pref.getString(g + "cURL", null));
        // The default of true means the assertion passes only if the key was written as false.
        assertFalse(pref.getBoolean("home_status_check_stop", true));
        List<String> networks = new ArrayList<>();
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            networks.add(c.SSID);
        }
        // List equality also checks the order and that no other network was added.
        assertEquals(List.of("\"HOME-SPOT-A\"", "\"HOME-SPOT-G\""), networks);
    }

    @Test
    public void twoSetupAccessPointsInOneBandShowTheError() throws Exception {
        Device.scan(ctx, "KDDIsetup/2412,KDDIsetup/2437");
        Activity error = next(search(new Intent()));
        assertEquals(ErrorActivity.class, error.getClass());
        assertEquals(ctx.getString(R.string.error22), ((TextView) error.findViewById(R.id.err)).getText().toString());
    }

    @Test
    public void setupPageThatNeverAnswersEndsInTheErrorAfterTheTimeout() throws Exception {
        HomeAccessPoint.SETUP_MODE = false;
        Activity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // Each round advances a second of looper time, for up to 50 rounds, so the setup timeout
        // can pass without waiting that long in real time.
        for (int i = 0; i < 50 && shadowOf(auth).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        Activity error = next(auth);
        assertEquals(ErrorActivity.class, error.getClass());
        assertEquals(ctx.getString(R.string.error10), ((TextView) error.findViewById(R.id.err)).getText().toString());
        // A setup that times out leaves no Wi-Fi configuration behind.
        assertEquals(List.of(), wifi.getConfiguredNetworks());
    }

    @Test
    public void backKeepsTheCallersTypeUpToTheEndScreen() throws Exception {
        Intent call = new Intent().putExtra("AppFinish", true).putExtra(ctx.getString(R.string.CubeCallType), "eyecuration");
        Activity search = search(call);
        search.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        Activity end = next(search);
        assertEquals(EndActivity.class, end.getClass());
        assertFalse(end.isFinishing());
    }
}
