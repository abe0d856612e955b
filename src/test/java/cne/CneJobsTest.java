package cne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import com.quicinc.cneapiclient.CNEManager;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import jp.co.galsalia.WifiConnect.WifiConnectAuSetting;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import runner.Device;
import runner.Services;
import standin.CneServers;

/** CNE policy update, usage upload and quality check, each from the phone's boot, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CneJobsTest {
    /**
     * The subscriber number given to the device; CneRulesTest reuses it, and the usage upload
     * echoes it in field 5.
     */
    static final String AU_SIM = "440501234567890";
    static final String POLICY = "robolectric_andsf_v2.xml";
    private Application app;

    @Before
    public void setUp() throws Exception {
        standin.Servers.startAll();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("358000000000001");
    }

    /** The phone boots with the app installed: its boot receivers run and the services they start. */
    void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The first idle runs the boot receivers; Services.runStarted then runs the services they
        // started, and the second idle handles work those services posted.
        ShadowLooper.idleMainLooper();
        Services.runStarted();
        ShadowLooper.idleMainLooper();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for at most 15 s, idling the main looper each round so posted work
        // runs. A timeout does not fail the test, so callers assert the condition afterwards when
        // it matters.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
    }

    ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        // Returns the first scheduled alarm whose pending intent carries the given action, or null
        // when none is set; tests read null as "no job scheduled".
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void cneUpdateDownloadsAppliesOnDisconnectAndSchedulesTheNextCheck() throws Exception {
        // Setting persist.cne.feature makes the device count as a CnE model, so the update job
        // runs.
        ShadowSystemProperties.override("persist.cne.feature", "3");
        Device.setUp(app, AU_SIM, "au_Wi-Fi", "");
        CneServers.checkInterval = 7200;
        boot();
        // Boot scheduled the download alarm, and firing it starts the download at once.
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm("WifiConnectCneUpdateReceiver.START_DOWNLOAD"));
        File policy = new File(app.getFilesDir(), "cne/" + POLICY);
        // The wait ends when the app broadcasts DOWNLOAD_COMPLETE; the saved file must then match
        // the stub exactly.
        await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "WifiConnectCneUpdateReceiver.DOWNLOAD_COMPLETE".equals(i.getAction())));
        String content = new String(Files.readAllBytes(new File("stubs/servers/standin/cne/" + POLICY).toPath()), "UTF-8");
        assertEquals(content, new String(Files.readAllBytes(policy.toPath()), "UTF-8"));
        // connected to Wi-Fi the policy waits; once Wi-Fi is gone the engine takes it and the next check is set
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)));
        ShadowLooper.idleMainLooper();
        assertEquals(content, CNEManager.POLICIES.get(1));
        assertFalse(policy.exists());
        // The next check must fall within 100 s short of 7200 s from now, allowing for time spent
        // in the test: for example, 7150 s passes and 7250 s fails.
        long next = alarm("WifiConnectCneUpdateReceiver.START_DOWNLOAD").triggerAtTime - System.currentTimeMillis();
        assertTrue(String.valueOf(next), next > 7100 * 1000L && next <= 7200 * 1000L);

        // the manual check in au settings: a progress dialog, then the result
        WifiConnectAuSetting settings = Robolectric.buildActivity(WifiConnectAuSetting.class).setup().get();
        // Clicking the update_cne preference starts a manual check. The progress dialog shows
        // while it runs, and afterwards the toast text states that the policy is up to date.
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("update_cne"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("接続ポリシーは最新です", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usageUploadSendsOneLineWhenOptedInAndNothingWhenOptedOut() throws Exception {
        // The usage flag is off in the initial preferences. Boot schedules no upload, and the
        // forced START_UPLOAD sends nothing, which the single line counted below confirms.
        Device.setUp(app, AU_SIM, "au_Wi-Fi", "VISUALIZE_VISUALIZE_FLAG_KEY=false");
        boot();
        assertNull(alarm("WifiConnectVisualizeiReceiver.START_UPLOAD"));
        app.sendBroadcast(new Intent("WifiConnectVisualizeiReceiver.START_UPLOAD"));
        ShadowLooper.idleMainLooper();

        // After opting in, counting starts, and one Wi-Fi enable and one auto-login-on event are
        // each counted once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("VISUALIZE_VISUALIZE_FLAG_KEY", true).commit();
        app.sendBroadcast(new Intent("WifiConnectVisualizeiReceiver.START_VISUALIZE"));
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        app.sendBroadcast(new Intent("WifiConnectVisualizeiReceiver.AUTO_LOGIN_ON"));
        ShadowLooper.idleMainLooper();
        // Only the upload alarm set after opting in sends the counts.
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm("WifiConnectVisualizeiReceiver.START_UPLOAD"));
        await(() -> !CneServers.UPLOADS.isEmpty());
        // UPLOADS maps each file name to its line. Joining key and value with a space and
        // splitting on spaces and commas turns both into fields.
        List<String> lines = CneServers.UPLOADS.entrySet().stream().map(e -> e.getKey() + " " + e.getValue()).collect(Collectors.toList());
        assertEquals(1, lines.size());
        String[] f = lines.get(0).split("[ ,]");
        // Field 0 is the file name with its fixed prefix, field 5 the subscriber, field 9 the
        // Wi-Fi-on count and field 11 the auto-login count.
        assertTrue(lines.get(0), f[0].startsWith("SP_020000123456_"));
        assertEquals(AU_SIM, f[5]);
        assertEquals("1", f[9]); // Wi-Fi turned on once
        assertEquals("1", f[11]); // auto login turned on once
        // The next upload alarm is awaited because it may be set only after the send completes.
        await(() -> alarm("WifiConnectVisualizeiReceiver.START_UPLOAD") != null);
        assertNotNull(alarm("WifiConnectVisualizeiReceiver.START_UPLOAD")); // the next upload, a month on
    }

    @Test
    public void qualityCheckTimesTheConnectionForTheChecker() throws Exception {
        // No hotspot SSID and International set in the preferences: under this setup the reported
        // SSID carries the roaming tag asserted below.
        Device.setUp(app, AU_SIM, "", "International=true");
        boot();
        WifiManager wm = app.getSystemService(WifiManager.class);
        WifiInfo info = wm.getConnectionInfo();
        // The connection info is edited and then set back on the manager, so later reads see the
        // new SSID and BSSID.
        shadowOf(info).setSSID("HomeAP");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(wm).setConnectionInfo(info);
        // Associating and then completed are broadcast in turn, idling after each so the app sees
        // them in order before the connected state.
        for (SupplicantState s : new SupplicantState[] {SupplicantState.ASSOCIATING, SupplicantState.COMPLETED}) {
            shadowOf(info).setSupplicantState(s);
            app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) s));
            ShadowLooper.idleMainLooper();
        }
        // A connected state and then a disconnected state each produce one report to the
        // collector.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        ShadowLooper.idleMainLooper();
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)));
        ShadowLooper.idleMainLooper();
        // Only broadcasts addressed to StartMgrService with an au_wifi_connect action count. There
        // must be two, with connect before disconnect.
        List<Intent> sent = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getComponent() != null && i.getComponent().getClassName().endsWith("StartMgrService") && i.getAction().startsWith("au_wifi_connect"))
                .collect(Collectors.toList());
        assertEquals(2, sent.size());
        assertEquals("au_wifi_connect.intent.action.WIFI_CONNECT", sent.get(0).getAction());
        assertEquals("[ROAMING(other)]HomeAP", sent.get(0).getStringExtra("wifi_connect_ssid"));
        assertNotNull(sent.get(0).getStringExtra("wifi_connect_time"));
        assertEquals("au_wifi_connect.intent.action.WIFI_DISCONNECT", sent.get(1).getAction());
    }
}
