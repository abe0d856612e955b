/*
 * Tests the roaming library's login and logoff under Robolectric with the local servers running.
 * Before each test the gateway is marked offline, the emulated phone gets a subscriber ID, and the
 * shared library instance is initialised. One test logs in, then logs off through a separately
 * made WifiRoaming object, expecting the cookie to be cleared and a second logoff to fail. The
 * other expects login to be refused with fixed codes and the gateway to stay offline.
 */
package roaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.telephony.TelephonyManager;
import com.ixtetor.wifi.roaming.IxtetorLogLevel;
import com.ixtetor.wifi.roaming.IxtetorOption;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.wispr.ACNWISPrCookieManager;
import com.ixtetor.wifi.wispr.roaming.WifiRoaming;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import standin.WisprGateway;

@RunWith(RobolectricTestRunner.class)
public class RoamingLibraryTest {
    private Context ctx;
    /**
     * The shared library object; moduleInit in setUp must return 0 before any login call can be
     * expected to work.
     */
    private IxtetorWifiRoaming roaming = IxtetorWifiRoaming.sharedInstance();

    @Before
    public void setUp() throws Exception {
        standin.Servers.startAll();
        // Each test starts with the gateway offline, so the later assertFalse checks that logoff
        // took it down again, or that a refused login never brought it up.
        WisprGateway.online = false;
        ctx = RuntimeEnvironment.getApplication();
        // The subscriber ID is set before moduleInit; the second test replaces it afterwards to
        // change what login sees.
        Shadows.shadowOf(ctx.getSystemService(TelephonyManager.class)).setSubscriberId("440501234567890");
        roaming.setOption(IxtetorOption.IXTETOR_OPTION_LOG_LEVEL, IxtetorLogLevel.LOG_LEVEL_ERROR);
        assertEquals(0, roaming.moduleInit(ctx));
    }

    @Test
    public void logoffAfterRestartUsesKeptCookie() {
        assertEquals(0, roaming.login("auwifi01@au@wi2agn", "aupass01", "ixtetor-wispr"));
        // A new WifiRoaming object, not the shared instance, logs off the session; 0 is expected,
        // and afterwards the stored WISPr cookie must be gone.
        assertEquals(0, new WifiRoaming().logoff(10000));
        assertFalse(WisprGateway.online);
        assertNull(new ACNWISPrCookieManager(ctx).getWISPrCookie());
        // With no cookie left, the same logoff call returns 1024 instead of 0.
        assertEquals(1024, new WifiRoaming().logoff(10000));
    }

    @Test
    public void loginRefusedForForeignSimOrUnlistedHotspot() {
        Shadows.shadowOf(ctx.getSystemService(TelephonyManager.class)).setSubscriberId("310260123456789");
        assertEquals(1036, roaming.login("auwifi01@au@wi2agn", "aupass01", "ixtetor-wispr"));
        // With another subscriber ID, a login to the network named cafe-free must return 1029
        // rather than 1036.
        Shadows.shadowOf(ctx.getSystemService(TelephonyManager.class)).setSubscriberId("440701234567890");
        assertEquals(1029, roaming.login("auwifi01@au@wi2agn", "aupass01", "cafe-free"));
        assertFalse(WisprGateway.online);
    }
}
