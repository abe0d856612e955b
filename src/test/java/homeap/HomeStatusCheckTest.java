/*
 * Checks how the home access point status check turns router status values into errors. setUp
 * connects the device to the first network in HomeAccessPoint.NETWORKS and stores the preferences
 * the easy setup leaves, keyed by NET[0] + NET[4]. Each test sets values in HomeAccessPoint.STATE
 * and then starts the check, either with a boot broadcast or directly with a handler. homeError
 * collects the error intent the check sends to WifiConnectService. The first test then follows the
 * notification tap through NepitalCheck and OpenBrowser to the access point's PPPoE page.
 */
package homeap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import java.util.function.BooleanSupplier;
import jp.co.galsalia.WifiConnect.HomeWifiReceiver;
import jp.co.galsalia.WifiConnect.NepitalCheck;
import jp.co.galsalia.WifiConnect.WifiConnectPref;
import jp.co.galsalia.WifiConnect.WifiConnectService;
import jp.co.galsalia.au_home_spot.HomeStatusCheck;
import jp.co.galsalia.au_home_spot.OpenBrowser;
import jp.co.galsalia.au_home_spot.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import runner.Device;
import standin.HomeAccessPoint;
import standin.Servers;

/** The home access point status check, its notifications and the page their tap opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeStatusCheckTest {
    private static final String[] NET = HomeAccessPoint.NETWORKS[0];
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        Servers.startAll();
        HomeAccessPoint.reset();
        ctx = RuntimeEnvironment.getApplication();
        Device.connectWifi(ctx, NET[0] + "/" + NET[4] + "/127.0.110.15");
        // What the easy setup left behind for this access point.
        String key = NET[0] + NET[4];
        // The OTHER entry comes first, so the check has to find this access point among several;
        // pURL pppoe/ is the path in the page URL the first test expects.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("HomeSSIDs", "OTHER00:00:00:00:00:01," + key)
            .putString(key + "sURL", "api/mac").putString(key + "cURL", "api/status")
            .putString(key + "pURL", "pppoe/").putString(key + "spURL", "sp/").commit();
    }

    /** Lets time pass, real and on the main looper, while the app's threads talk to the stand-in, until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 6000 rounds, each with 5 ms of looper time and 5 ms of real sleep, about 30
        // seconds in all; when the limit is hit it returns without failing and leaves the check to
        // the caller's assertion.
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /** The home error the check sent to the service, or null if none came once the access point was found. */
    private Intent homeError() throws InterruptedException {
        Intent[] found = new Intent[1];
        int[] after = {0};
        await(() -> {
            // getNextStartedService removes each intent it returns, so the loop empties every
            // service start so far and keeps the last home error among them.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
                if (i.getAction() != null && i.getAction().contains("ACTION_HOME_ERROR")) {
                    found[0] = i;
                }
            }
            // Once the access point is found (its address stored), its status follows within a moment.
            return found[0] != null || PreferenceManager.getDefaultSharedPreferences(ctx).contains(NET[0] + NET[4] + "lastIP") && ++after[0] > 200;
        });
        return found[0];
    }

    @Test
    public void bootCheckNotifiesThePppoeErrorAndItsTapOpensTheAccessPointsPppoePage() throws Exception {
        HomeAccessPoint.STATE.put("WANIPaddressGet", "fail");
        HomeAccessPoint.STATE.put("PPPoE_Environment", "yes");
        HomeAccessPoint.STATE.put("PPPoE1_Result", "691");
        ShadowSystemProperties.override("sys.boot_completed", "1");
        new HomeWifiReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent error = homeError();
        assertEquals(WifiConnectService.ACTION_HOME_ERROR_PPPOE_NO, error.getAction());

        // The error intent is given to the service directly, and the service posts the
        // notification whose tap intent is read next.
        Robolectric.buildService(WifiConnectService.class, error).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Activity check = Robolectric.buildActivity(NepitalCheck.class, tap).setup().get();
        // The tap reaches NepitalCheck first, and the activity it starts is built as OpenBrowser,
        // which finishes once it has started the view of the page.
        OpenBrowser browser = Robolectric.buildActivity(OpenBrowser.class, shadowOf(check).getNextStartedActivity()).setup().get();
        await(browser::isFinishing);
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://" + HomeAccessPoint.LAN_HOST + "/pppoe/", view.getDataString());
    }

    /** A router that has not tried PPPoE yet sends an empty result; the user must still be told the username is missing. */
    @Test
    public void emptyPppoeResultStillNotifiesTheMissingUsername() throws Exception {
        HomeAccessPoint.STATE.put("WANIPaddressGet", "fail");
        HomeAccessPoint.STATE.put("PPPoE_Environment", "yes");
        HomeAccessPoint.STATE.put("PPPoE1_UsernameSetting", "no");
        HomeAccessPoint.STATE.put("PPPoE1_Result", "");
        ShadowSystemProperties.override("sys.boot_completed", "1");
        new HomeWifiReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent error = homeError();
        // Mapping a missing error to null makes the assertion fail with a message instead of a
        // NullPointerException.
        assertEquals(WifiConnectService.ACTION_HOME_ERROR_PPPOE_NONE, error == null ? null : error.getAction());
    }

    /** The status lines decide the error in a fixed order; the settings screen gets the text and, for PPPoE, the page. */
    @Test
    public void statusLinesMapToTheirErrors() throws Exception {
        // Each row holds comma-separated key=value status settings, the expected message resource
        // or null, and the expected url_id or null. The third row shows that result 649 gives the
        // connection error even though the username is also unset. Result 999 and an empty status
        // give no error.
        Object[][] cases = {
            {"WANLinkUp=down", R.string._error_wan_no_connect_, null},
            {"WANIPaddressGet=fail", R.string._error_failed_to_fetch_ip_, null},
            {"WANIPaddressGet=fail,PPPoE_Environment=yes,PPPoE1_UsernameSetting=no,PPPoE1_Result=649", R.string._error_pppoe_connection_, "PPPoE"},
            {"WANIPaddressGet=fail,PPPoE_Environment=yes,PPPoE1_PasswordSetting=no", R.string._error_no_user_password_, "PPPoE"},
            {"WANIPaddressGet=fail,PPPoE_Environment=yes,PPPoE1_Result=003", R.string._error_to_reset_pppoe_server_, "PPPoE"},
            {"WANIPaddressGet=fail,PPPoE_Environment=yes,PPPoE1_Result=999", null, null},
            {"", null, null}};
        for (Object[] c : cases) {
            HomeAccessPoint.reset();
            // An empty row splits into one empty string, which the isEmpty check skips, so the
            // state stays as reset.
            for (String kv : ((String) c[0]).split(",")) {
                if (!kv.isEmpty()) {
                    HomeAccessPoint.STATE.put(kv.split("=")[0], kv.split("=")[1]);
                }
            }
            String[] text = new String[1];
            Intent[] page = new Intent[1];
            WifiConnectPref.HomeStatusErrorHandler handler = (s, i) -> {
                text[0] = s;
                page[0] = i;
            };
            // Removing lastIP makes homeError wait for this run to find the access point again,
            // instead of ending at once on the previous row's value.
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove(NET[0] + NET[4] + "lastIP").commit();
            new HomeStatusCheck(ctx, handler).start();
            homeError();
            // The row's status string is the assertion message, so a failure names its case.
            assertEquals((String) c[0], c[1] == null ? null : ctx.getString((Integer) c[1]), text[0]);
            assertEquals((String) c[0], c[2], page[0] == null ? null : page[0].getStringExtra("url_id"));
        }
    }
}
