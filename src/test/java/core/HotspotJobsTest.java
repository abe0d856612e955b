package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import jp.co.galsalia.WifiConnect.CryptUtil;
import jp.co.galsalia.WifiConnect.Customize;
import jp.co.galsalia.WifiConnect.HomeWifiReceiver;
import jp.co.galsalia.WifiConnect.NepitalReceiver;
import jp.co.galsalia.WifiConnect.R;
import jp.co.galsalia.WifiConnect.WLANControl.LoginType;
import jp.co.galsalia.WifiConnect.WifiConnectPref;
import jp.co.galsalia.WifiConnect.WifiConnectService;
import jp.co.galsalia.WifiConnect.WifiConnectService.CurrentMode;
import jp.co.galsalia.WifiConnect.WifiConnectWidget2;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;
import standin.HotspotPortal;

/** The hotspot jobs of WifiConnectService, started as Android starts them, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HotspotJobsTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * Created by the first start() and reused afterwards, so a single service instance sees every
     * command in a test.
     */
    private ServiceController<WifiConnectService> service;

    @Before
    public void setUp() throws Exception {
        standin.Servers.startAll();
        // The portal starts each test logged out; the flag is static and shared with other tests.
        HotspotPortal.online = false;
        ShadowSystemProperties.override("sys.boot_completed", "1");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("440501234567890");
        // The device is on the hotspot SSID at RSSI -50, with an active, connected Wi-Fi network.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("au_Wi-Fi");
        shadowOf(info).setRssi(-50);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Customize is initialised before its key names are used in the stored account below.
        Customize.init(app);
        // the au account as the sign-up screen stores it
        prefs.edit().putBoolean("isPermission", true)
                .putString(Customize.userid_key(LoginType.AU), CryptUtil.encrypt("auwifi01"))
                .putString(Customize.password_key(LoginType.AU), CryptUtil.encrypt("aupass01")).commit();
    }

    /**
     * Starts, or restarts, the service with only an action.
     */
    private WifiConnectService start(String action) {
        // -1: no widget, as the service's own delayed login sends it
        return start(new Intent(app, WifiConnectService.class).setAction(action).putExtra("appWidgetId", -1));
    }

    private WifiConnectService start(Intent intent) {
        // The first call builds and creates the service. Later calls give the same controller a
        // new intent, so state from earlier commands is kept.
        service = service == null ? Robolectric.buildService(WifiConnectService.class, intent).create() : service.withIntent(intent);
        // startCommand(0, 1) means no flags and start id 1.
        service.startCommand(0, 1);
        return service.get();
    }

    /** Hands the service the intents that the app started it with, as Android would. */
    private void deliver() {
        // Drains every started-service intent the app recorded. Intents for other components are
        // discarded, not delivered.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(WifiConnectService.class.getName())) {
                start(i);
            }
        }
    }

    private CurrentMode settle() throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about 10 s), idling the looper each time. On timeout
        // the returned mode may still be a transitional one.
        for (int n = 0; n < 200 && (service.get().getCurrentMode() == CurrentMode.CONNECTING || service.get().getCurrentMode() == CurrentMode.DISCONNECTING); n++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return service.get().getCurrentMode();
    }

    private Intent lastBroadcast(String action) {
        // The last broadcast with this action, or null if none was sent.
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            found = action.equals(i.getAction()) ? i : found;
        }
        return found;
    }

    @Test
    public void logsInThroughThePortalAndLogsOut() throws Exception {
        // With auto login on for this account type, the button click logs in through the portal as
        // the stored user.
        prefs.edit().putBoolean(Customize.auto_key(LoginType.AU), true).commit();
        start(WifiConnectService.ACTION_BUTTON_CLICK);
        assertEquals(CurrentMode.CONNECT, settle());
        assertTrue(HotspotPortal.online);
        assertEquals("auwifi01@au", HotspotPortal.lastUser);
        // The auth-end broadcast must report result 0; the default of -1 makes a missing extra
        // fail.
        assertEquals(0, lastBroadcast("klab.cognitive.util.wireless.smartswitch.ACTION_AUTH_END").getIntExtra("result", -1));

        // A second click of the same button logs out.
        start(WifiConnectService.ACTION_BUTTON_CLICK);
        assertEquals(CurrentMode.DISCONNECT, settle());
    }

    @Test
    public void uqSpotLogsInThroughItsOwnProbeOnceTheSecurityLevelTakesOpenSpots() throws Exception {
        // Switches the connection to the open spot's SSID.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("UQ_Wi-Fi");
        shadowOf(info).setRssi(-50);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        prefs.edit().putBoolean(Customize.auto_key(LoginType.UQ), true).commit();
        start(WifiConnectService.ACTION_BUTTON_CLICK);
        assertEquals(CurrentMode.DISCONNECT, settle()); // the default level refuses an open spot
        assertFalse(HotspotPortal.online);

        // Setting security to 0 lets open spots in, and the same click then logs in with the same
        // account name.
        prefs.edit().putInt("security", 0).commit();
        start(WifiConnectService.ACTION_BUTTON_CLICK);
        assertEquals(CurrentMode.CONNECT, settle());
        assertEquals("auwifi01@au", HotspotPortal.lastUser);
    }

    @Test
    public void wrongPasswordGivesAuthErrorAndStopsAutoLogin() throws Exception {
        // The stored password is replaced with a wrong one, encrypted the same way the sign-up
        // screen stores it.
        prefs.edit().putBoolean(Customize.auto_key(LoginType.AU), true)
                .putString(Customize.password_key(LoginType.AU), CryptUtil.encrypt("wrong")).commit();
        start(WifiConnectService.ACTION_BUTTON_CLICK);
        assertEquals(CurrentMode.DISCONNECT, settle());
        assertFalse(HotspotPortal.online);
        // The notification with id 2 must be present, and auto login must be switched off.
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2));
        assertFalse(WifiConnectService.isAutoLogin(app));
    }

    @Test
    public void autoLoginSwitchAddsAndRemovesTheHotspotNetworks() {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // The main-app start comes first; the auto-connect toggle then turns auto login on and
        // adds the hotspot network.
        start(Customize.getMainappstartaction());
        start(WifiConnectService.ACTION_AUTO_CONNECT_CLICK);
        ShadowLooper.idleMainLooper();
        assertTrue(WifiConnectService.isAutoLogin(app));
        WifiConfiguration au = null;
        // Keeps the last configured network with the quoted SSID, which must use WPA-PSK key
        // management.
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            au = c.SSID.equals("\"au_Wi-Fi\"") ? c : au;
        }
        assertNotNull(au);
        assertTrue(au.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));

        start(WifiConnectService.ACTION_AUTO_CONNECT_CLICK);
        // Toggles auto login off; idling 3 s of looper time lets posted work run before the
        // networks are checked.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(WifiConnectService.isAutoLogin(app));
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            assertFalse(c.SSID.equals("\"au_Wi-Fi\""));
        }
    }

    @Test
    public void widgetShowsTheStateAndItsButtonsReachTheService() throws Exception {
        AppWidgetManager home = AppWidgetManager.getInstance(app);
        shadowOf(home).setAlwaysRecreateViewsDuringUpdate(true); // each update is drawn anew, as the home screen does
        // The widget is created together with its provider info, so the updates the service makes
        // reach it.
        int id = shadowOf(home).createWidget(WifiConnectWidget2.class, R.layout.widget2);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, WifiConnectWidget2.class);
        shadowOf(home).putWidgetInfo(id, info);
        // Delivering the widget's start intents lets the service draw its first state, with auto
        // login off.
        deliver();
        ImageView auto = shadowOf(home).getViewFor(id).findViewById(R.id.auto_connet_status);
        assertEquals(R.drawable.wifi_auto_button_off_off, shadowOf(auto.getDrawable()).getCreatedFromResId());

        // The auto button's click starts the service by intent, which deliver() passes on. The
        // image then shows auto on and the service connects.
        auto.performClick();
        deliver();
        assertTrue(WifiConnectService.isAutoLogin(app));
        auto = shadowOf(home).getViewFor(id).findViewById(R.id.auto_connet_status);
        assertEquals(R.drawable.wifi_auto_dissconnect_button, shadowOf(auto.getDrawable()).getCreatedFromResId());
        assertEquals(CurrentMode.CONNECT, settle());

        // The status button opens the preferences screen instead of issuing a service command.
        shadowOf(home).getViewFor(id).findViewById(R.id.button_connet_status).performClick();
        deliver();
        assertEquals(WifiConnectPref.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A second toggle; the image must still be set after the refresh.
        shadowOf(home).getViewFor(id).findViewById(R.id.auto_connet_status).performClick();
        deliver();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS); // the refresh after the toggle sets no image
        assertNotNull(((ImageView) shadowOf(home).getViewFor(id).findViewById(R.id.auto_connet_status)).getDrawable());
    }

    @Test
    public void bootStartsTheServiceAndNepitalPausesAndResumesAutoLogin() throws Exception {
        // Auto login is on for two account types before boot.
        prefs.edit().putBoolean(Customize.auto_key(LoginType.AU), true).putBoolean(Customize.auto_key(LoginType.WI2), true).commit();
        // The boot receiver is called directly, and the service it starts is delivered next.
        new HomeWifiReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        deliver();
        assertEquals(CurrentMode.CONNECT, settle());

        // Nepital "stop" turns auto login off; "restart" turns it back on, and the service
        // connects again.
        new NepitalReceiver().onReceive(app, new Intent("com.lanretix.android.nepital").putExtra("mode", "stop"));
        deliver();
        assertFalse(WifiConnectService.isAutoLogin(app));
        new NepitalReceiver().onReceive(app, new Intent("com.lanretix.android.nepital").putExtra("mode", "restart"));
        deliver();
        assertTrue(WifiConnectService.isAutoLogin(app));
        assertEquals(CurrentMode.CONNECT, settle());
    }
}
