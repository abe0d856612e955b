/*
 * Tests drive the international roaming screens, HomeWifiReceiver and WifiConnectService against
 * HTTP servers started in setUp. WisprGateway and UpdateServer hold the servers' state, which the
 * tests set and read. The app's work runs partly on other threads, so serve relays the start
 * intents the app queues for WifiConnectService into one ServiceController and polls with short
 * sleeps until its mode settles. run launches a screen and keeps serving until that screen
 * finishes. setUp clears Customize's static init and stores the credentials encrypted, and the
 * tests then check preferences, the service's mode, the gateway's online flag, toasts,
 * notifications and downloaded module files.
 */
package roaming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import com.ixtetor.wifi.config.ACNModuleVersions;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.update.ACNUpdateManager;
import com.ixtetor.wifi.wispr.ACNWISPrCookieManager;
import jp.co.galsalia.WifiConnect.CaptchaScreen;
import jp.co.galsalia.WifiConnect.CryptUtil;
import jp.co.galsalia.WifiConnect.Customize;
import jp.co.galsalia.WifiConnect.HomeWifiReceiver;
import jp.co.galsalia.WifiConnect.WLANControl.LoginType;
import jp.co.galsalia.WifiConnect.WifiConnectEndInternational;
import jp.co.galsalia.WifiConnect.WifiConnectLoadInternationalSsids;
import jp.co.galsalia.WifiConnect.WifiConnectLoginInternational;
import jp.co.galsalia.WifiConnect.WifiConnectLogoutInternational;
import jp.co.galsalia.WifiConnect.WifiConnectService;
import jp.co.galsalia.WifiConnect.WifiConnectService.CurrentMode;
import jp.co.galsalia.WifiConnect.WifiConnectStartInternational;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import standin.UpdateServer;
import standin.WisprGateway;

/** International roaming, started from the app's screens and service against the WISPr gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InternationalJobsTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * Null until serve sees a start intent or internationalMode builds it; one controller is kept
     * so later intents reach the same service instance.
     */
    private ServiceController<WifiConnectService> service;

    @Before
    public void setUp() throws Exception {
        // The servers are started before each test, and the gateway starts logged out so no login
        // carries over.
        standin.Servers.startAll();
        WisprGateway.online = false;
        // The boot-completed system property is set to "1" for code that reads it.
        ShadowSystemProperties.override("sys.boot_completed", "1");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("440501234567890");
        // The active network is a connected Wi-Fi network, so the app sees a Wi-Fi link.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The static init flag is cleared before Customize.init, so init binds to this test's
        // Application.
        forgetApplication();
        Customize.init(app);
        // Credentials are stored through CryptUtil.encrypt under the AU keys; the login tests
        // change these values to test wrong and special-character passwords.
        prefs.edit().putBoolean("isPermission", true)
                .putString(Customize.userid_key(LoginType.AU), CryptUtil.encrypt("auwifi01"))
                .putString(Customize.password_key(LoginType.AU), CryptUtil.encrypt("aupass01")).commit();
    }

    /** Customize keeps the first Application it was given; each test has its own. */
    @After
    public void forgetApplication() throws Exception {
        ReflectionHelpers.setStaticField(Class.forName("jp.co.galsalia.WifiConnect.CustomizeBase"), "inited", false);
    }

    private void connectTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // Only SSID and an RSSI of -50 dBm are set; no BSSID or network id.
        shadowOf(info).setRssi(-50);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    /** Hands the service the intents that the app started it with, as Android would, and waits until it settles. */
    private CurrentMode serve() throws InterruptedException {
        // Up to 300 rounds with a 50 ms sleep each, about 15 s of real time.
        for (int n = 0; n < 300; n++) {
            ShadowLooper.idleMainLooper();
            // All queued start intents are drained each round; those for other services are
            // dropped.
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                if (i.getComponent().getClassName().equals(WifiConnectService.class.getName())) {
                    // The first intent creates the service; later ones go through withIntent so
                    // onStartCommand runs on the same instance.
                    service = service == null ? Robolectric.buildService(WifiConnectService.class, i).create() : service.withIntent(i);
                    service.startCommand(0, 1);
                }
            }
            CurrentMode mode = service == null ? null : service.get().getCurrentMode();
            // At least eleven rounds, about half a second, pass before a mode is accepted, and the
            // transient CONNECTING and DISCONNECTING modes never end the wait.
            if (mode != null && mode != CurrentMode.CONNECTING && mode != CurrentMode.DISCONNECTING && n > 10) {
                return mode;
            }
            Thread.sleep(50);
        }
        return service.get().getCurrentMode();
    }

    /** Runs a screen whose work ends with finish(), on its own thread or through the service. */
    private Activity run(Class<? extends Activity> screen) throws InterruptedException {
        // setup runs create, start and resume, so the screen's work begins before serving starts.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Each serve call may itself wait up to 300 rounds, so this loop bounds how many times the
        // screen gets to hand work to the service.
        for (int n = 0; n < 300 && !activity.isFinishing(); n++) {
            serve();
        }
        return activity;
    }

    @Test
    public void startInternationalTakesDownloadedListAndSetsManualLogin() throws Exception {
        // a domestic login at au Wi-Fi fetches the operator's current list of roaming SSIDs
        connectTo("au_Wi-Fi");
        // Auto-login is on for the AU login type, so the button click logs in and fetches the
        // roaming SSID list.
        prefs.edit().putBoolean(Customize.auto_key(LoginType.AU), true).commit();
        app.startService(new Intent(app, WifiConnectService.class).setAction(WifiConnectService.ACTION_BUTTON_CLICK).putExtra("appWidgetId", -1));
        assertEquals(CurrentMode.CONNECT, serve());
        java.io.File list = new java.io.File(app.getFilesDir(), "ssids.tsv");
        // Polls up to 200 times, 100 ms of looper time and 50 ms of sleep each, until the
        // downloaded list holds "ixtetor-airport".
        for (int n = 0; n < 200 && !(list.exists() && new String(java.nio.file.Files.readAllBytes(list.toPath())).contains("ixtetor-airport")); n++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        Activity screen = Robolectric.buildActivity(WifiConnectStartInternational.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int n = 0; n < 200 && !screen.isFinishing(); n++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(prefs.getBoolean("International", false));
        assertTrue(prefs.getBoolean(Customize.manual_key(LoginType.IXTETOR), false));
        assertTrue(prefs.getBoolean(Customize.manual_key(LoginType.IPASS), false));
        assertTrue(prefs.getBoolean(Customize.manual_key(LoginType.INFLIGHT), false));
        // The downloaded row for this SSID must be the one stored, with "2" in its second field.
        assertEquals("2", WifiConnectLoadInternationalSsids.getSsidData(app, "ixtetor-airport")[1]);
        assertEquals(LoginType.IXTETOR, Customize.getTypeFromSSID("ixtetor-airport"));
    }

    private void internationalMode() {
        prefs.edit().putBoolean("International", true).commit();
        prefs.edit().putBoolean(Customize.manual_key(LoginType.IXTETOR), true).commit();
        // Loading the SSID list before connecting lets Customize map "ixtetor-wispr" to its login
        // type.
        WifiConnectLoadInternationalSsids.getSsids(app);
        connectTo("ixtetor-wispr");
        // the service runs, as it does from the app's start; the screens bind to it
        service = Robolectric.buildService(WifiConnectService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WifiConnectService.class), service.get().onBind(new Intent(app, WifiConnectService.class)));
    }

    @Test
    public void internationalLoginThroughWisprGatewayThenLogoutAndEnd() throws Exception {
        internationalMode();
        run(WifiConnectLoginInternational.class);
        assertEquals(CurrentMode.CONNECT, service.get().getCurrentMode());
        assertTrue(WisprGateway.online);
        assertEquals(app.getString(jp.co.galsalia.WifiConnect.R.string.loggedin_softbank_free_spots), ShadowToast.getTextOfLatestToast());
        // The logoff URL from the gateway's login reply is kept in the cookie manager, which
        // logout uses.
        assertEquals("http://wispr.hotspot.test/logoff", new ACNWISPrCookieManager(app).getWISPrCookie().getLogoffURL());

        run(WifiConnectLogoutInternational.class);
        // Logout may finish through further service starts, so serving goes on until DISCONNECT,
        // at most 100 times.
        for (int n = 0; n < 100 && service.get().getCurrentMode() != CurrentMode.DISCONNECT; n++) {
            serve();
        }
        assertEquals(CurrentMode.DISCONNECT, service.get().getCurrentMode());
        assertFalse(WisprGateway.online);

        String manual = Customize.manual_key(LoginType.IXTETOR);
        run(WifiConnectEndInternational.class);
        assertFalse(prefs.getBoolean("International", true));
        assertFalse(prefs.getBoolean(manual, true));
        // Ending international mode clears the flags, so the roaming SSID no longer maps to any
        // login type.
        assertEquals(LoginType.INVALID, Customize.getTypeFromSSID("ixtetor-wispr"));
    }

    @Test
    public void bootInInternationalModePostsItsNotice() throws Exception {
        prefs.edit().putBoolean("International", true).commit();
        // The receiver is called directly with the boot broadcast; serve then runs whatever
        // service start it queued.
        new HomeWifiReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        serve();
        Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        // The notification's RemoteViews are inflated to read the text shown in its text view.
        TextView text = notice.contentView.apply(app, null).findViewById(jp.co.galsalia.WifiConnect.R.id.text_view);
        assertEquals(app.getString(jp.co.galsalia.WifiConnect.R.string.notify_msg_international_boot_completed), text.getText().toString());
    }

    @Test
    public void rejectedPasswordGivesTheInternationalAuthError() throws Exception {
        internationalMode();
        // Only the password is changed, so the gateway refuses the login and the failure toast is
        // shown.
        prefs.edit().putString(Customize.password_key(LoginType.AU), CryptUtil.encrypt("wrong")).commit();
        run(WifiConnectLoginInternational.class);
        assertEquals(CurrentMode.DISCONNECT, service.get().getCurrentMode());
        assertFalse(WisprGateway.online);
        assertEquals(app.getString(jp.co.galsalia.WifiConnect.R.string.msg_err_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void internationalLoginWithAnAmpersandInThePassword() throws Exception {
        // the user's au Wi-Fi password has an '&': the gateway must get it whole and log the phone in
        WisprGateway.ACCOUNTS.put("IXTETOR/auwifi02@au@wi2agn", "pass&word1");
        internationalMode();
        prefs.edit().putString(Customize.userid_key(LoginType.AU), CryptUtil.encrypt("auwifi02"))
                .putString(Customize.password_key(LoginType.AU), CryptUtil.encrypt("pass&word1")).commit();
        run(WifiConnectLoginInternational.class);
        assertEquals(CurrentMode.CONNECT, service.get().getCurrentMode());
        assertTrue(WisprGateway.online);
    }

    @Test
    public void modulesUpdateAfterInternationalLogin() throws Exception {
        internationalMode();
        run(WifiConnectLoginInternational.class);
        ACNModuleVersions versions = new ACNModuleVersions(app);
        // Polls up to 100 times, 100 ms apart, until the phone book is at 1.1 and the update
        // manager has stopped updating.
        for (int n = 0; n < 100 && (!versions.getPhoneBookVersion().toString().equals("1.1") || ACNUpdateManager.getInstance().isUpdating()); n++) {
            Thread.sleep(100);
        }
        assertEquals("1.1", versions.getPhoneBookVersion().toString());
        assertEquals("1.1", versions.getRoamingSdkVersion().toString());
        // The installed SDK jar must hold exactly the bytes the update server published.
        assertArrayEquals(UpdateServer.MODULES.get("SDK").bytes,
                java.nio.file.Files.readAllBytes(new java.io.File(app.getFilesDir(), "roamingimpl.jar").toPath()));
        // a download that does not match its checksum is refused and the module stays
        byte[] phoneBook = UpdateServer.MODULES.get("PHONEBOOK").bytes;
        UpdateServer.publish("PHONEBOOK", "1.2", "not a phone book".getBytes());
        // The published checksum no longer matches the published bytes, so the download must be
        // refused.
        UpdateServer.MODULES.get("PHONEBOOK").checksum = "0123456789abcdef0123456789abcdef";
        try {
            assertEquals(1000, IxtetorWifiRoaming.sharedInstance().upgrade());
        } finally {
            // The original phone book is published again even if the assertion fails, so later
            // tests find it.
            UpdateServer.publish("PHONEBOOK", "1.1", phoneBook);
        }
        assertEquals("1.1", versions.getPhoneBookVersion().toString());
        // The phone book still holds its two SSIDs, showing the refused download replaced nothing.
        assertEquals(2, ACNPhoneBookDb.getInstance().getAllValuesOfField("SSID").size());
    }

    @Test
    public void inflightCaptchaPassedStartsTheLoginOver() throws Exception {
        internationalMode();
        ActivityController<WifiConnectLoginInternational> login = Robolectric.buildActivity(WifiConnectLoginInternational.class).setup();
        // Idling lets the login screen register its receivers before the captcha broadcast is
        // sent.
        ShadowLooper.idleMainLooper();
        // what the service reports at an in-flight hotspot that asks for a security check
        String target = "https://hotspot.t-mobile.net/wlan/start.do&site=jal";
        // Captcha code 1 with the captcha page and the target URL the hotspot is to reach.
        app.sendBroadcast(new Intent("jp.co.galsalia.WifiConnect.CaptchaScreen.ACTION_CAPTCHA").putExtra("captcha_code", 1)
                .putExtra("captcha_url", "http://www.jal-wifi.com/captcha").putExtra("captcha_target_url", target));
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent captcha = shadowOf(login.get()).getNextStartedActivityForResult().intent;
        CaptchaScreen screen = Robolectric.buildActivity(CaptchaScreen.class, captcha).setup().get();
        WebView web = screen.findViewById(jp.co.galsalia.WifiConnect.R.id.captcha_web);
        assertEquals("http://www.jal-wifi.com/captcha", shadowOf(web).getLastLoadedUrl());
        // When the web view starts loading the target URL, the screen treats the check as passed
        // and finishes with code 10.
        shadowOf(web).getWebViewClient().onPageStarted(web, target, null);
        assertTrue(screen.isFinishing());
        assertEquals(10, shadowOf(screen).getResultIntent().getIntExtra("captcha_code", -1));
        // The result goes back to the login screen, which must start a new login screen in captcha
        // phase 3.
        shadowOf(login.get()).receiveResult(captcha, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        login.destroy();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(WifiConnectLoginInternational.class.getName(), again.getComponent().getClassName());
        assertEquals(3, again.getIntExtra("captcha_phase", 0));
    }
}
