package homeap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;
import jp.co.galsalia.au_home_spot.OpenBrowser;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import standin.HomeAccessPoint;
import standin.Servers;

/** Job 5: the home access point status check, its notifications and the page their tap opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeStatusCheckTest {
    private static final String[] NET = HomeAccessPoint.NETWORKS[0];
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        Servers.startAll();
        HomeAccessPoint.reset();
        ctx = RuntimeEnvironment.getApplication();
        connect(ctx, NET[0], NET[4], "127.0.110.15");
        // What the easy setup left behind for this access point.
        String key = NET[0] + NET[4];
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("HomeSSIDs", "OTHER00:00:00:00:00:01," + key)
            .putString(key + "sURL", "api/mac").putString(key + "cURL", "api/status")
            .putString(key + "pURL", "pppoe/").putString(key + "spURL", "sp/").commit();
    }

    /** The phone is on the given network with the given address. */
    static void connect(Context ctx, String ssid, String bssid, String ip) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    /** Lets time pass, real and on the main looper, while the app's threads talk to the stand-in, until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    @Test
    public void notificationTapOpensTheAccessPointsPppoePage() throws Exception {
        OpenBrowser browser = Robolectric.buildActivity(OpenBrowser.class, new Intent().putExtra("url_id", "PPPoE")).setup().get();
        await(browser::isFinishing);
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://" + HomeAccessPoint.LAN_HOST + "/pppoe/", view.getDataString());
        String key = NET[0] + NET[4];
        assertEquals(HomeAccessPoint.LAN_HOST, PreferenceManager.getDefaultSharedPreferences(ctx).getString(key + "lastIP", null));
    }
}
