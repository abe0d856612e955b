package roaming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.telephony.TelephonyManager;
import com.ixtetor.wifi.config.ACNModuleVersions;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.roaming.IxtetorLogLevel;
import com.ixtetor.wifi.roaming.IxtetorOption;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.update.ACNUpdateManager;
import com.ixtetor.wifi.wispr.ACNWISPrCookieManager;
import com.ixtetor.wifi.wispr.roaming.WifiRoaming;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import java.io.File;
import java.nio.file.Files;
import standin.UpdateServer;
import standin.WisprGateway;

@RunWith(RobolectricTestRunner.class)
public class RoamingLibraryTest {
    private Context ctx;
    private IxtetorWifiRoaming roaming = IxtetorWifiRoaming.sharedInstance();

    @Before
    public void setUp() throws Exception {
        standin.Servers.startAll();
        WisprGateway.online = false;
        ctx = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(ctx.getSystemService(TelephonyManager.class)).setSubscriberId("440501234567890");
        roaming.setOption(IxtetorOption.IXTETOR_OPTION_LOG_LEVEL, IxtetorLogLevel.LOG_LEVEL_ERROR);
        assertEquals(0, roaming.moduleInit(ctx));
    }

    @Test
    public void loginThroughWisprGatewayThenLogoff() {
        assertEquals(0, roaming.login("roamer01@au@wi2agn", "roampass1", "ixtetor-wispr"));
        assertTrue(WisprGateway.online);
        assertEquals("http://wispr.hotspot.test/logoff", new ACNWISPrCookieManager(ctx).getWISPrCookie().getLogoffURL());
        assertEquals(1040, roaming.login("roamer01@au@wi2agn", "roampass1", "ixtetor-wispr"));
        assertEquals(0, roaming.logoff());
        assertFalse(WisprGateway.online);
    }

    @Test
    public void modulesUpdateOnceRoamingWifiIsUp() throws Exception {
        ACNModuleVersions versions = new ACNModuleVersions(ctx);
        assertEquals("1.0", versions.getPhoneBookVersion().toString());
        roaming.notifyNetworkState(0, 1, true);
        for (int i = 0; i < 100 && (!versions.getRoamingSdkVersion().toString().equals("1.1") || ACNUpdateManager.getInstance().isUpdating()); i++) {
            Thread.sleep(100);
        }
        assertEquals("1.1", versions.getPhoneBookVersion().toString());
        assertEquals("1.1", versions.getRoamingSdkVersion().toString());
        assertArrayEquals(UpdateServer.MODULES.get("SDK").bytes,
                Files.readAllBytes(new File(ctx.getFilesDir(), "roamingimpl.jar").toPath()));
        // a download that does not match its checksum is refused and the module stays
        UpdateServer.publish("PHONEBOOK", "1.2", "not a phone book".getBytes());
        UpdateServer.MODULES.get("PHONEBOOK").checksum = "0123456789abcdef0123456789abcdef";
        try {
            assertEquals(1000, roaming.upgrade());
        } finally {
            UpdateServer.publish("PHONEBOOK", "1.1", Files.readAllBytes(new File("001_com/src/main/res/raw/roamingpb").toPath()));
        }
        assertEquals("1.1", versions.getPhoneBookVersion().toString());
        assertEquals(1, ACNPhoneBookDb.getInstance().getAllValuesOfField("SSID").size());
    }

    @Test
    public void logoffAfterRestartUsesKeptCookie() {
        assertEquals(0, roaming.login("roamer01@au@wi2agn", "roampass1", "ixtetor-wispr"));
        assertEquals(0, new WifiRoaming().logoff(10000));
        assertFalse(WisprGateway.online);
        assertNull(new ACNWISPrCookieManager(ctx).getWISPrCookie());
        assertEquals(1024, new WifiRoaming().logoff(10000));
    }

    @Test
    public void loginRefusedForForeignSimOrUnlistedHotspot() {
        Shadows.shadowOf(ctx.getSystemService(TelephonyManager.class)).setSubscriberId("310260123456789");
        assertEquals(1036, roaming.login("roamer01@au@wi2agn", "roampass1", "ixtetor-wispr"));
        Shadows.shadowOf(ctx.getSystemService(TelephonyManager.class)).setSubscriberId("440701234567890");
        assertEquals(1029, roaming.login("roamer01@au@wi2agn", "roampass1", "cafe-free"));
        assertFalse(WisprGateway.online);
    }

    @Test
    public void rejectedPassword() {
        assertEquals(100, roaming.login("roamer01@au@wi2agn", "wrong", "ixtetor-wispr"));
        assertFalse(WisprGateway.online);
    }
}
