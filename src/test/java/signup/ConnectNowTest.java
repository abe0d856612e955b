/*
 * Tests the "connect now" screen started as the user would start it, for different scan results.
 * setUp prepares the device with consent given and stores an encrypted user ID and password for
 * the AU login type. connectNow fills the scan through Device.scan, builds the screen, runs the
 * services it started, then idles the main looper for 20 virtual seconds. Delayed posts due in
 * that time run without real waiting. Each test then reads the screen's message or the activity it
 * started.
 */
package signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;
import jp.co.galsalia.WifiConnect.CryptUtil;
import jp.co.galsalia.WifiConnect.Customize;
import jp.co.galsalia.WifiConnect.R;
import jp.co.galsalia.WifiConnect.WLANControl.LoginType;
import jp.co.galsalia.WifiConnect.WifiConnectPermission;
import jp.co.galsalia.WifiConnect.WifiConnectSet;
import jp.co.galsalia.WifiConnect.WifiConnectSetHomeConnect;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import runner.Device;
import runner.Services;

/** "Connect now" (WifiConnectSet) as the user starts it, with an au account stored unless a test removes it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectNowTest {
    /**
     * The application of the current test.
     */
    Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        Device.setUp(ctx, "440501234567890", "", "isPermission=true");
        Customize.init(ctx);
        // Stored encrypted, as the app keeps them; the account test removes only the ID, so the
        // password stays.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString(Customize.userid_key(LoginType.AU), CryptUtil.encrypt("taro@au-wifi"))
                .putString(Customize.password_key(LoginType.AU), CryptUtil.encrypt("pw")).commit();
    }

    WifiConnectSet connectNow(String scan) {
        // The scan is set before the screen is built, so its first check sees these results.
        Device.scan(ctx, scan);
        WifiConnectSet set = Robolectric.buildActivity(WifiConnectSet.class).setup().get();
        Services.runStarted();
        // Advances Robolectric's clock by 20 s and runs every task that comes due, so timeouts
        // posted by the screen or service fire.
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.SECONDS);
        return set;
    }

    @Test
    public void withASpotInTheScanItWaitsForTheConnection() {
        WifiConnectSet set = connectNow("au_Wi-Fi/2412");
        // The large text shows the wait message.
        assertEquals(ctx.getString(R.string.WIFI_CONNECT_WAIT_L2_MESSAGE1), ((TextView) set.findViewById(R.id.text_Large)).getText().toString());
    }

    @Test
    public void withNoSpotItOffersTheHomeConnection() {
        WifiConnectSet set = connectNow("other/2412");
        // With no matching network, the screen asks the user to choose; button1 then opens the
        // home-connection screen.
        assertEquals(ctx.getString(R.string.WIFI_CONNECT_WIFI_SET_O_SELECT_MESSAGE), ((TextView) set.findViewById(R.id.text_Medium)).getText().toString());
        set.findViewById(R.id.btn_button1).performClick();
        Intent home = Shadows.shadowOf(set).getNextStartedActivity();
        assertEquals(WifiConnectSetHomeConnect.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void withoutAnAccountItSendsTheUserToSignUp() {
        // an au SIM before the third generation: a third-generation SIM logs in by EAP without an account
        Shadows.shadowOf(ctx.getSystemService(android.telephony.TelephonyManager.class)).setSubscriberId("440531234567890");
        // Only the user ID is removed; its absence is what sends the user to sign-up.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove(Customize.userid_key(LoginType.AU)).commit();
        WifiConnectSet set = connectNow("au_Wi-Fi/2412");
        Intent signUp = Shadows.shadowOf(set).getNextStartedActivity();
        assertEquals(WifiConnectPermission.class.getName(), signUp.getComponent().getClassName());
        // The consent screen is opened with START_SIGN_UP true; a missing extra reads as false and
        // fails.
        assertTrue(signUp.getBooleanExtra("START_SIGN_UP", false));
    }
}
