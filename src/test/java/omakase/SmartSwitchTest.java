/*
 * Robolectric tests for WirelessSwitchService, which picks a Wi-Fi access point or stays on
 * mobile, and for ServiceEstimateWithBind, which estimates walking from accelerometer samples.
 * start builds the switch with an intent carrying ACTION and a switch value. The tests then move
 * it with the broadcasts the platform and the login flow would send: Wi-Fi state, supplicant
 * state, network state, auth start and end, scan results and screen-on. They check which network
 * was last enabled, which BSSID was pinned in its config, what the switch stored in its
 * preferences, and which services it started or stopped. network is shared with OmakaseTest.
 */
package omakase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import java.util.concurrent.TimeUnit;
import android.os.Parcelable;
import java.util.Arrays;
import klab.cognitive.util.wireless.smartswitch.EstimateLibManager;
import klab.cognitive.util.wireless.smartswitch.ServiceEstimateWithBind;
import klab.cognitive.util.wireless.smartswitch.WirelessSwitchService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

/** The smart Wi-Fi/mobile switch, started and stopped as WifiConnectService does. */
@RunWith(RobolectricTestRunner.class)
public class SmartSwitchTest {
    /**
     * The same action starts the switch with a switch extra and, as a broadcast with "OFF", turns
     * it off.
     */
    static final String ACTION = "klab.cognitive.util.wireless.smartswitch.ACTION_BTNCLICK";
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private int au;

    @Before
    public void setUp() {
        // The carrier network has two BSSIDs at -76 and -55 dBm; home is strongest at -40 dBm but
        // must never be picked, as it is not a listed carrier AP.
        au = wifi.addNetwork(network("au_Wi-Fi"));
        wifi.addNetwork(network("MyHome"));
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("au_Wi-Fi", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -76, 2412),
                ShadowScanResult.newInstance("au_Wi-Fi", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -55, 2437),
                ShadowScanResult.newInstance("MyHome", "66:55:44:33:22:11", "[WPA2-PSK-CCMP][ESS]", -40, 2462)));
    }

    /**
     * off passes the OFF intent straight to onStart and then destroys the controller, so no switch
     * service outlives a test.
     */
    private static void off(ServiceController<WirelessSwitchService> c) {
        c.get().onStart(new Intent(ACTION).putExtra("switch", "OFF"), 9);
        c.destroy();
    }

    /** Android creates the estimate service when the switch binds it. */
    private void hostEstimateService() {
        // The estimate service is created and its binder registered in advance; otherwise the
        // switch's bindService would have no service to reach.
        ServiceController<ServiceEstimateWithBind> estimate = Robolectric.buildService(ServiceEstimateWithBind.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceEstimateWithBind.class), estimate.get().onBind(null));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on Android
    }

    static WifiConfiguration network(String ssid) {
        WifiConfiguration c = new WifiConfiguration();
        // SSID and pre-shared key are wrapped in double quotes, the form WifiConfiguration uses
        // for plain-text strings; key management is WPA-PSK.
        c.SSID = "\"" + ssid + "\"";
        c.preSharedKey = "\"secret12\"";
        c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        return c;
    }

    private ServiceController<WirelessSwitchService> start(String sw) {
        // The lte and is_quality_check extras go in with the switch value; the quality-report
        // broadcast checked later comes from this start.
        Intent i = new Intent(ACTION).putExtra("switch", sw).putExtra("lte", true).putExtra("is_quality_check", true);
        return Robolectric.buildService(WirelessSwitchService.class, i).create().startCommand(0, 1);
    }

    private void connect(String bssid, int rssi) {
        // connect fills the WifiInfo before broadcasting, so receivers that query the Wi-Fi
        // manager during the supplicant broadcast already see a completed connection to that
        // BSSID.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("au_Wi-Fi");
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setNetworkId(au);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.COMPLETED));
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The connectivity state is likewise set before the network-state broadcast that announces
        // it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, net));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void switchOnPicksBestListedApThenPoorQualityGoesBackToMobileAndOffStops() {
        wifi.setWifiEnabled(false);
        ServiceController<WirelessSwitchService> c = start("ON");
        // Wi-Fi comes on after the switch started; the state broadcast is what makes it choose an
        // AP.
        wifi.setWifiEnabled(true);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        ShadowLooper.idleMainLooper();
        assertEquals(au, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        // Of the two carrier BSSIDs the stronger one (-55 over -76 dBm) is pinned into the saved
        // config.
        assertEquals("00:11:22:33:44:02", shadowOf(wifi).getWifiConfiguration(au).BSSID);

        // A connection at -90 dBm is weak enough that the quality check should fail.
        connect("00:11:22:33:44:02", -90);
        app.sendBroadcast(new Intent("klab.cognitive.util.wireless.smartswitch.ACTION_AUTH_START"));
        // An auth result of 0 here leaves the network enabled and the connection-quality report
        // sent.
        app.sendBroadcast(new Intent("klab.cognitive.util.wireless.smartswitch.ACTION_AUTH_END").putExtra("result", 0));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(wifi).isNetworkEnabled(au));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch( // the connection-quality report
                b -> "au_wifi_connect.intent.action.WIFI_CONNECT".equals(b.getAction())));
        // After 40 seconds on the poor link the switch disables the carrier network, going back to
        // mobile.
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        assertFalse(shadowOf(wifi).isNetworkEnabled(au));

        app.sendBroadcast(new Intent(ACTION).putExtra("switch", "OFF")); // as WifiConnectService turns it off
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        // Turning off must also store false under CONF_SWITCH; the default passed is true, so a
        // missing value fails the check.
        assertFalse(app.getSharedPreferences("klab.cognitive.util.wireless.smartswitch", 0).getBoolean("CONF_SWITCH", true));
        c.destroy();
    }

    @Test
    public void walkingEstimateIsReportedToTheSwitchWhichStaysOnMobile() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A shadowed accelerometer is added so the estimate service has a sensor to register with.
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(acc);
        hostEstimateService();
        ServiceController<WirelessSwitchService> c = start("ON");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        // The screen-on broadcast makes the switch start the estimate service, the next started
        // service recorded.
        assertEquals(ServiceEstimateWithBind.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Intent result = null;
        // At most 600 samples with a 20 ms sleep each, about 12 s of real time, stopping once the
        // accelerometer-lib broadcast is seen.
        for (int i = 0; i < 600 && result == null; i++) {
            // Worked example: i = 1 gives 4 * sin(1.3) ≈ 3.85, so z reads about 13.65 and y 3.85;
            // z swings between 5.8 and 13.8 around 9.8.
            float swing = (float) (4 * Math.sin(i * 1.3)); // steps: the acceleration swings about 1 g
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0f, swing, 9.8f + swing}).build());
            // The sleep gives real time between samples, since the walking estimate is computed
            // from a stream of them.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (Intent b : shadowOf(app).getBroadcastIntents()) {
                // Every recorded broadcast is checked on each pass, and the last matching one is
                // kept.
                result = EstimateLibManager.ACTION_ACCELEROMETER_LIB_AVAILABLE.equals(b.getAction()) ? b : result;
            }
        }
        assertTrue(result.getBooleanExtra(EstimateLibManager.EXTRA_ESTIMATE, false));

        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        // While walking the scan leads to no network being enabled, and the estimate service is
        // stopped afterwards.
        assertEquals(null, shadowOf(wifi).getLastEnabledNetwork());
        assertEquals(ServiceEstimateWithBind.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        off(c);
    }

    @Test
    public void theEstimateServiceDestroyedWhileEstimatingReleasesTheSensor() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ServiceController<ServiceEstimateWithBind> estimate = Robolectric.buildService(ServiceEstimateWithBind.class).create();
        // start registers a sensor listener at UI rate; the second argument is passed as the
        // service takes it.
        estimate.get().start(SensorManager.SENSOR_DELAY_UI, 5);
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        estimate.destroy(); // stopped from outside, or by the system
        // Destroying the service while it is still estimating must unregister the listener it
        // registered.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void carrierPriorityBeatsSignalAndAnApRefusingRoamingLoginIsSkipped() {
        // The second carrier network is the stronger signal (-45 against -55 dBm), yet the first
        // must be chosen by carrier priority.
        int wi2 = wifi.addNetwork(network("Wi2premium_club"));
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Wi2premium_club", "00:11:22:33:44:03", "[WPA2-PSK-CCMP][ESS]", -45, 2462),
                ShadowScanResult.newInstance("au_Wi-Fi", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -55, 2437)));
        wifi.setWifiEnabled(false);
        ServiceController<WirelessSwitchService> c = start("ON");
        wifi.setWifiEnabled(true);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        ShadowLooper.idleMainLooper();
        assertEquals(au, (int) shadowOf(wifi).getLastEnabledNetwork().first);

        connect("00:11:22:33:44:02", -55);
        app.sendBroadcast(new Intent("klab.cognitive.util.wireless.smartswitch.ACTION_AUTH_START"));
        // An auth result of 15 makes the switch give up on this AP and enable the next candidate,
        // the second carrier network.
        app.sendBroadcast(new Intent("klab.cognitive.util.wireless.smartswitch.ACTION_AUTH_END").putExtra("result", 15));
        ShadowLooper.idleMainLooper();
        assertEquals(wi2, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        off(c);
    }

    @Test
    public void restartedWithTheSwitchOnItTakesTheCarrierNetworksBack() {
        // The stored switch state says on, as a process restart would find it.
        app.getSharedPreferences("klab.cognitive.util.wireless.smartswitch", 0).edit().putBoolean("CONF_SWITCH", true).commit();
        wifi.enableNetwork(au, false);
        // Only create is called, with no start command; creating it must already disable the
        // enabled carrier network.
        ServiceController<WirelessSwitchService> c = Robolectric.buildService(WirelessSwitchService.class).create();
        assertFalse(shadowOf(wifi).isNetworkEnabled(au));
        off(c);
    }

    @Test
    public void fromMobileItSwitchesOnlyWhenTheSameApIsChosenTwice() {
        hostEstimateService();
        ServiceController<WirelessSwitchService> c = start("ON");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Eleven seconds pass with no sensor events, so the estimate ends without reporting
        // walking.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS); // no walking estimate within the sensor wait
        // First scan with setUp's list: the best carrier AP is BSSID 02 at -55 dBm.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("au_Wi-Fi", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
                ShadowScanResult.newInstance("au_Wi-Fi", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -55, 2437)));
        // Now BSSID 01 at -50 dBm is best, which differs from the previous choice, so nothing is
        // enabled.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(wifi).getLastEnabledNetwork());
        // A second scan with the same list picks 01 again; two matching choices in a row make the
        // switch connect.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(au, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        off(c);
    }
}
