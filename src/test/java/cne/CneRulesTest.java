package cne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import jp.co.galsalia.net.NetvNetworkConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import runner.Device;
import standin.CneServers;

/** The rules the update and upload jobs rest on: failures retry, only CnE models update, only the known server is trusted. */
@RunWith(RobolectricTestRunner.class)
public class CneRulesTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        standin.Servers.startAll();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("358000000000001");
        // Every test starts from the same SIM and hotspot SSID as CneJobsTest.
        Device.setUp(app, CneJobsTest.AU_SIM, "au_Wi-Fi", "");
    }

    long alarmIn(String action) {
        // Milliseconds from now until the first alarm with this action. -1 means no such alarm,
        // and tests assert that value directly.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a.triggerAtTime - System.currentTimeMillis();
            }
        }
        return -1;
    }

    void send(String action) {
        // Broadcasts and idles once, so the receivers have run; work they hand to other threads
        // may still be going on.
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void checkFileWithoutPolicyLinesFailsAndRetriesNextDay() throws Exception {
        // The model is made a CnE model, and Customize is initialised before its CnE flag is
        // updated.
        ShadowSystemProperties.override("persist.cne.feature", "6");
        jp.co.galsalia.WifiConnect.Customize.init(app);
        jp.co.galsalia.WifiConnect.Customize.UpdateCnEFlag("robolectric");
        // The policies are copied aside and cleared so the check file has no policy lines. The map
        // is static, so the finally block puts them back for other tests.
        Map<String, byte[]> held = new HashMap<>(CneServers.POLICIES);
        CneServers.POLICIES.clear();
        try {
            send("WifiConnectCneUpdateReceiver.START_DOWNLOAD");
            // A retry count of 1 marks the failed check.
            CneJobsTest.await(() -> prefs.getInt("WifiConnectCneUpdateReceiver.RETRY_COUNT_KEY", 0) == 1);
        } finally {
            CneServers.POLICIES.putAll(held);
        }
        // The default true in the read makes a missing key fail this assert, so the flag must be
        // stored as false.
        assertFalse(prefs.getBoolean("WifiConnectCneUpdateReceiver.UPDATE_NOW_KEY", true));
        long retry = alarmIn("WifiConnectCneUpdateReceiver.START_DOWNLOAD");
        // The retry alarm must fall within 400 s short of one day, 86400 s: for example, 86350 s
        // passes.
        assertTrue(String.valueOf(retry), retry > 86000 * 1000L && retry <= 86400 * 1000L);
    }

    @Test
    public void otherModelsAndSimsNeverAskTheUpdateServer() throws Exception {
        // FETCHED's size is taken first, so any request made during the test would show up as
        // growth.
        int asked = CneServers.FETCHED.size();
        send("WifiConnectCneUpdateReceiver.START_DOWNLOAD"); // no persist.cne.feature: not a CnE model
        ShadowSystemProperties.override("persist.cne.feature", "3");
        jp.co.galsalia.WifiConnect.Customize.UpdateCnEFlag("robolectric");
        // Now a CnE model, but with a subscriber id outside the expected range, so neither
        // START_DOWNLOAD nor START may ask the server.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("440101234567890"); // not au
        send("WifiConnectCneUpdateReceiver.START_DOWNLOAD");
        send("WifiConnectCneUpdateReceiver.START");
        // Half a second of real time lets any background request begin before the count is
        // compared.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(asked, CneServers.FETCHED.size());
        // No download alarm may be set either.
        assertEquals(-1, alarmIn("WifiConnectCneUpdateReceiver.START_DOWNLOAD"));
    }

    @Test
    public void aServerWithAnotherCertificateIsRefused() throws Exception {
        KeyStore other = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/standin-tls.p12")) {
            other.load(in, "changeit".toCharArray());
        }
        String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder().encodeToString(other.getCertificate(other.aliases().nextElement()).getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        // A one-element array lets the callback lambda hand back its result.
        NetvNetworkConnection.WLANControlParam[] got = new NetvNetworkConnection.WLANControlParam[1];
        NetvNetworkConnection conn = new NetvNetworkConnection(app);
        conn.setRawString(pem);
        conn.setClientCert(jp.co.galsalia.WifiConnect.R.raw.certificate, "dSF/+0GFTNKt+GbcovwfwKUidIDy");
        // The result arrives through the callback, and await returns once it has been set.
        conn.get("https://wifi-update.example/cne_param_check.tsv", p -> got[0] = p);
        CneJobsTest.await(() -> got[0] != null);
        assertEquals(NetvNetworkConnection.ERROR_CODE.ERROR_SSL, got[0].code);
        assertNull(got[0].result_data);
    }

    @Test
    public void aRejectedUsageLineIsRetriedInSixHours() throws Exception {
        prefs.edit().putBoolean("VISUALIZE_VISUALIZE_FLAG_KEY", true).putString("VISUALIZE_AP_PTTERN_KEY", "?").commit();
        int kept = CneServers.UPLOADS.size();
        send("WifiConnectVisualizeiReceiver.START_UPLOAD");
        // A retry count of 1 together with an unchanged UPLOADS size shows the line was refused
        // and not stored.
        CneJobsTest.await(() -> prefs.getInt("VISUALIZE_RETRY_COUNT_KEY", 0) == 1);
        assertEquals(kept, CneServers.UPLOADS.size());
        assertFalse(prefs.getBoolean("VISUALIZE_UPLOAD_NOW_KEY", true));
        long retry = alarmIn("WifiConnectVisualizeiReceiver.START_UPLOAD");
        // Six hours is 21600 s, and the retry alarm must fall within 100 s short of that.
        assertTrue(String.valueOf(retry), retry > 21500 * 1000L && retry <= 21600 * 1000L);
    }
}
