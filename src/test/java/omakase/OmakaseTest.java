/*
 * Robolectric tests drive OmakaseService through shadowed Wi-Fi, connectivity and telephony
 * managers. setUp saves three networks and puts two of them in the scan results. wifiConnected and
 * cell change what the service can read, and the tests advance the main looper's clock to cross
 * the service's waiting periods. Assertions look at files the service writes under the app's files
 * dir, at whether Wi-Fi is on, at which saved networks are enabled, and at whether the service
 * stopped itself after a setting-changed broadcast. newProcess clears static state so each test
 * starts as a fresh process would.
 */
package omakase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.widget.CheckedTextView;
import android.widget.ListView;
import com.lanretix.android.au_wifi_connect.omakase.CellHistory;
import com.lanretix.android.au_wifi_connect.omakase.OmakaseService;
import com.lanretix.android.au_wifi_connect.omakase.settings.OmakaseSettingActivity;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Location-based Wi-Fi ("Omakase"), started as WifiConnectService starts it, with cells set through the shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lanretix.android.au_wifi_connect.omakase") // its clock is Robolectric's
public class OmakaseTest {
    /**
     * The same BSSID goes into the saved config, the scan result and the connection info, so all
     * three describe one access point.
     */
    static final String HOME_BSSID = "66:55:44:33:22:11";
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * Network ids returned by addNetwork; the tests check each one's enabled flag to see what the
     * service changed.
     */
    private int home;
    private int office;
    private int au;

    @Before
    public void setUp() {
        // Runs before any network is added, so no cell or init flag left by an earlier test in the
        // same class loader is seen.
        newProcess();
        WifiConfiguration h = SmartSwitchTest.network("MyHome");
        // Only the home config gets a BSSID, matching its scan result; the other two configs carry
        // just SSID and key.
        h.BSSID = HOME_BSSID;
        home = wifi.addNetwork(h);
        office = wifi.addNetwork(SmartSwitchTest.network("Office"));
        au = wifi.addNetwork(SmartSwitchTest.network("au_Wi-Fi"));
        // Passing false to enableNetwork enables each network without disabling the others, so all
        // three start enabled and a later disabled office shows the service's own change.
        for (int id : new int[] {home, office, au}) {
            wifi.enableNetwork(id, false);
        }
        // Only home (-50 dBm) and office (-60 dBm) are in range; the carrier network is saved but
        // never scanned.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("MyHome", HOME_BSSID, "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                ShadowScanResult.newInstance("Office", "00:aa:bb:cc:dd:ee", "[WPA2-PSK-CCMP][ESS]", -60, 2412)));
    }

    /** The app's static stores outlive a test in Robolectric's class loader: start them as a new process would. */
    private void newProcess() {
        // loadClass uses the test's class loader so the reflection reaches the instrumented copy
        // of Util that the service runs against.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.lanretix.android.au_wifi_connect.omakase.Util"), "mIsInitialize", false);
        CellHistory.vector.clear();
    }

    private void wifiConnected(boolean connected) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // When disconnected the WifiInfo is left blank, with no SSID, BSSID or network id.
        if (connected) {
            shadowOf(info).setSSID("MyHome");
            shadowOf(info).setBSSID(HOME_BSSID);
            shadowOf(info).setNetworkId(home);
        }
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // The connectivity state is set to match the WifiInfo, so both managers report the same
        // connection; the NetworkInfo has no detailed state, subtype 0 and is available.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    private void cell(int bsid) {
        CdmaCellLocation cell = new CdmaCellLocation();
        // Only the base-station id varies between calls; the other location values stay fixed, so
        // cell(43) twice reports the same cell.
        cell.setCellLocationData(bsid, 1261440, 503040, 3, 4);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
        // Idling lets whatever the telephony change posted to the main looper run before the
        // test's next step.
        ShadowLooper.idleMainLooper();
    }

    static ServiceController<OmakaseService> startOmakase() {
        // One create and one start command with startId 1, as a single startService would give; it
        // is package-visible for reuse by other tests.
        return Robolectric.buildService(OmakaseService.class).create().startCommand(0, 1);
    }

    @Test
    public void learnsHomeApThenTurnsWifiOnInItsCellWithOnlyThatApAndStopsWhenSetOff() {
        wifi.setWifiEnabled(true);
        wifiConnected(true);
        // The service starts while connected to home, so the first cell report can tie that AP to
        // cell 43.
        ServiceController<OmakaseService> c = startOmakase();
        cell(43);
        // The stored BSSID file is the evidence that the pairing was learned and saved.
        assertTrue(new File(app.getFilesDir(), "omakasewifi/bssid.obj").exists());

        wifiConnected(false); // the user turns Wi-Fi off and leaves
        wifi.setWifiEnabled(false);
        // Two reports from cell 99 move the phone out of the learned cell before it returns.
        cell(99);
        cell(99);
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        cell(43);
        assertFalse(wifi.isWifiEnabled()); // still within the 5-minute wait after Wi-Fi went off
        // The total since Wi-Fi went off is now 4 + 2 = 6 minutes, past the 5-minute wait, so the
        // next report from cell 43 turns Wi-Fi on.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        cell(43);
        assertTrue(wifi.isWifiEnabled());
        // Scan results let the service choose among saved networks: office, though in range, is
        // disabled because only the learned home AP belongs to cell 43.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(wifi).isNetworkEnabled(home));
        assertFalse(shadowOf(wifi).isNetworkEnabled(office));
        assertTrue(shadowOf(wifi).isNetworkEnabled(au)); // public Wi-Fi is left alone

        // Setting value 1 is the one that turns the feature off in this test; the service must
        // stop and re-enable what it disabled.
        app.sendBroadcast(new Intent("omakase.setting.changed.action").putExtra("omakaseSetting", 1));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        assertTrue(shadowOf(wifi).isNetworkEnabled(office));
        c.destroy();
    }

    @Test
    public void wifiTurnedOffByTheUserAtHomeStaysOffForFiveMinutes() {
        wifi.setWifiEnabled(true);
        wifiConnected(true);
        ServiceController<OmakaseService> c = startOmakase();
        cell(43);
        // Four minutes connected at home pass before the user switches Wi-Fi off, so the wait is
        // timed from the switch-off, not from the service start.
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        wifiConnected(false);
        wifi.setWifiEnabled(false);
        cell(43);
        // Worked times: off at t=0, report at 4 minutes keeps Wi-Fi off (4 < 5), report at 6
        // minutes turns it on.
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        cell(43);
        assertFalse(wifi.isWifiEnabled());
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        cell(43);
        assertTrue(wifi.isWifiEnabled());
        c.destroy();
    }

    @Test
    public void settingsListShowsLearnedApsAndKeepsTheirCheckboxes() {
        wifi.setWifiEnabled(true);
        wifiConnected(true);
        ServiceController<OmakaseService> c = startOmakase();
        // One report in cell 43 while connected is enough to learn the home AP for the settings
        // list.
        cell(43);
        // The service is destroyed first, so the settings screen lists APs from what was stored,
        // not from a running service.
        c.destroy();
        ActivityController<OmakaseSettingActivity> a = Robolectric.buildActivity(OmakaseSettingActivity.class).setup();
        ListView list = a.get().findViewById(com.lanretix.android.au_wifi_connect.omakase.R.id.omakase_ssid_list);
        // populateItems makes the ListView build its rows so getChildAt returns them.
        shadowOf(list).populateItems();
        CheckedTextView row = (CheckedTextView) list.getChildAt(0);
        assertEquals("MyHome", row.getText().toString());
        assertTrue(row.isChecked());
        // A long press opens a dialog; the plain click afterwards toggles the row's checkbox off.
        row.performLongClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        row.performClick();
        a.pause().stop().destroy();

        // After a simulated restart the unchecked state must come back, so the toggle was written
        // to storage and not kept only in memory.
        newProcess();
        a = Robolectric.buildActivity(OmakaseSettingActivity.class).setup();
        list = a.get().findViewById(com.lanretix.android.au_wifi_connect.omakase.R.id.omakase_ssid_list);
        shadowOf(list).populateItems();
        assertFalse(((CheckedTextView) list.getChildAt(0)).isChecked());
    }

    @Test
    public void settingOffRestoresNetworksThroughWifiWhileThePauseForRouterSetupStopsAtOnce() {
        wifi.setWifiEnabled(false);
        // Office starts disabled, giving the service a network to restore when it stops.
        wifi.disableNetwork(office);
        ServiceController<OmakaseService> c = startOmakase();
        // Setting value 2 with Wi-Fi off makes the service stop at once without touching Wi-Fi.
        app.sendBroadcast(new Intent("omakase.setting.changed.action").putExtra("omakaseSetting", 2));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        assertFalse(wifi.isWifiEnabled());
        c.destroy();

        c = startOmakase();
        app.sendBroadcast(new Intent("omakase.setting.changed.action").putExtra("omakaseSetting", 1));
        ShadowLooper.idleMainLooper();
        // With setting 1 the service turns Wi-Fi on and keeps running, since restoring networks
        // needs Wi-Fi enabled.
        assertTrue(wifi.isWifiEnabled());
        assertFalse(shadowOf(c.get()).isStoppedBySelf());
        // Only after Wi-Fi reports enabled does the service re-enable office, turn Wi-Fi back off
        // and stop itself.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        assertTrue(shadowOf(wifi).isNetworkEnabled(office));
        assertFalse(wifi.isWifiEnabled());
        c.destroy();
    }

    @Test
    public void homeApThatNeverConnectsIsRetriedTwiceThenItsCellIsBlackListed() {
        wifi.setWifiEnabled(true);
        wifiConnected(true);
        ServiceController<OmakaseService> c = startOmakase();
        cell(43);
        // From here the home AP never connects again, though the phone stays in its cell.
        wifiConnected(false); // the AP stops answering
        // Eight periods of 11 minutes, 88 minutes in all, each followed by a cell report, are
        // enough for the cell to be stored as black-listed.
        for (int i = 0; i < 8; i++) {
            ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
            cell(43);
        }
        assertTrue(new File(app.getFilesDir(), "omakasewifi/black_cell.obj").exists());
        // Six more 11-minute periods in the black-listed cell must never bring Wi-Fi back on.
        for (int i = 0; i < 6; i++) {
            ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
            cell(43);
            assertFalse(wifi.isWifiEnabled());
        }
        c.destroy();
    }
}
