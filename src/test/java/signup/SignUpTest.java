/*
 * Drives the app's sign-up screens under Robolectric and checks what they leave behind: encrypted
 * ids in the default SharedPreferences, device entries in standin.SignupServer.DEVICES, and the
 * login seen by standin.HotspotPortal. setUp starts the servers, configures runner.Device, runs
 * Customize.init and then starts the app's service, so every test begins from that state. Replies
 * arrive on other threads, so the tests poll: await and the inline loops sleep and idle the main
 * looper until a message, a started activity or a flag appears. They give up after a fixed number
 * of rounds and let the next assertion fail. Where a child screen hands back a result, the test
 * builds that screen itself and passes its result code and intent to the parent with
 * receiveResult.
 */
package signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;
import jp.co.galsalia.WifiConnect.CryptUtil;
import jp.co.galsalia.WifiConnect.Customize;
import jp.co.galsalia.WifiConnect.R;
import jp.co.galsalia.WifiConnect.WLANControl.LoginType;
import jp.co.galsalia.WifiConnect.WifiConnectDeviceDelete;
import jp.co.galsalia.WifiConnect.WifiConnectDtktWebview;
import jp.co.galsalia.WifiConnect.WifiConnectInit;
import jp.co.galsalia.WifiConnect.WifiConnectInitCheck;
import jp.co.galsalia.WifiConnect.WifiConnectMyDeviceDelete;
import jp.co.galsalia.WifiConnect.WifiConnectTos;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import runner.Device;
import runner.Services;

/** Sign-up from the terms screen against the au ONE authenticator and sign-up server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    Context ctx;
    /**
     * Every credential assertion reads this store, under keys from Customize.userid_key for each
     * LoginType.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Runs first in setUp, so the servers are already listening when the service is started at
        // the end of this method.
        standin.Servers.startAll();
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Device.setUp(ctx, "440501234567890", "au_Wi-Fi", "isPermission=true");
        Customize.init(ctx);
        // Comes after Customize.init, since the start action for the intent is read from
        // Customize.
        Services.start("jp.co.galsalia.WifiConnect.WifiConnectService", new Intent(Customize.getMainappstartaction()));
    }

    /**
     * Registers the account type with the shadow AccountManager and adds one account of that type
     * named auOneId. Tests that skip this call run with no such account.
     */
    static void signIn(Context ctx, String auOneId) {
        Shadows.shadowOf(AccountManager.get(ctx)).addAuthenticator("com.lanretix.ast.auoneid");
        Shadows.shadowOf(AccountManager.get(ctx)).addAccount(new Account(auOneId, "com.lanretix.ast.auoneid"));
    }

    /** Runs the main looper until the screen's message reads text (the server answers on another thread). */
    static String await(Activity a, int id, String text) throws InterruptedException {
        TextView view = a.findViewById(id);
        // At most 100 rounds 50 ms apart, about 5 s. Each round idles the main looper so posted UI
        // updates reach the view. It matches by prefix, and on timeout it returns whatever text
        // the view holds, so the caller's assertEquals fails showing that text.
        for (int i = 0; i < 100 && !view.getText().toString().startsWith(text); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return view.getText().toString();
    }

    /**
     * Fails if the terms screen starts anything other than WifiConnectInit. The returned activity
     * is built from the started intent, so it receives any extras the terms screen put on it.
     */
    static WifiConnectInit startSignUp(Context ctx) {
        WifiConnectTos tos = Robolectric.buildActivity(WifiConnectTos.class).setup().get();
        // an au SIM of the third generation has agreed already: the terms are skipped
        Intent next = Shadows.shadowOf(tos).getNextStartedActivity();
        assertEquals(WifiConnectInit.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WifiConnectInit.class, next).setup().get();
    }

    @Test
    public void signUpStoresTheServersCredentialsForEveryProviderAndTheSpotAcceptsThem() throws Exception {
        signIn(ctx, "taro");
        WifiConnectInit init = startSignUp(ctx);
        String done = ctx.getString(R.string.MSG_OPERATION_FINISH);
        assertEquals(done, await(init, R.id.view_message, done));
        // The stored AU value is not the plain id but decrypts through CryptUtil to it. Account
        // "taro" is expected to get the server id "taro-wifi".
        String stored = prefs.getString(Customize.userid_key(LoginType.AU), null);
        assertNotEquals("taro-wifi", stored);
        assertEquals("taro-wifi", CryptUtil.decrypt(stored));
        // The WI2 and UQ keys hold exactly the same encrypted string as AU, so one sign-up fills
        // every LoginType checked here.
        assertEquals(stored, prefs.getString(Customize.userid_key(LoginType.WI2), null));
        assertEquals(stored, prefs.getString(Customize.userid_key(LoginType.UQ), null));
        // Exactly one device was registered on the server under the account name.
        assertEquals(1, standin.SignupServer.DEVICES.get("taro").size());
        // at a spot, the phone then logs in at the hotspot portal with that account
        standin.HotspotPortal.online = false;
        Services.runStarted();
        Device.connectWifi(ctx, "au_Wi-Fi|00:11:22:33:44:55|192.168.0.10");
        // Up to 100 rounds. idleMainLooper with 100 ms also advances the main looper's clock by
        // that much each round, so messages the service posts with a delay come due.
        for (int i = 0; i < 100 && !standin.HotspotPortal.online; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(standin.HotspotPortal.online);
        // The portal last saw the decrypted AU id with "@au" appended.
        assertEquals("taro-wifi@au", standin.HotspotPortal.lastUser);
    }

    @Test
    public void withoutAnAuOneAccountTheErrorScreenShowsAndNothingIsStored() throws Exception {
        // No signIn call, so the AccountManager holds no account. The AU key stays absent (null),
        // unlike after unregistering, where it is set to the empty string.
        WifiConnectInit init = startSignUp(ctx);
        String error = ctx.getString(R.string.errDetected);
        assertEquals(error, await(init, R.id.view_message, error));
        assertNull(prefs.getString(Customize.userid_key(LoginType.AU), null));
    }

    @Test
    public void atTheDeviceLimitDeletingADeviceLetsTheRegistrationThrough() throws Exception {
        // Seeds the server with two devices for "hanako" before sign-up, so registering this phone
        // meets the limit the test is about. The LinkedHashMap keeps insertion order, so the
        // ...:01 entry comes first in the map.
        java.util.Map<String, org.json.JSONObject> devices = standin.SignupServer.DEVICES.computeIfAbsent("hanako", u -> new java.util.LinkedHashMap<>());
        for (String mac : new String[] {"0a:00:00:00:00:01", "0a:00:00:00:00:02"}) {
            devices.put(mac, new org.json.JSONObject().put("mac_addr", mac).put("manufacturer", "M").put("model", "P").put("reg_time", "2026/01/01"));
        }
        signIn(ctx, "hanako");
        WifiConnectInit init = startSignUp(ctx);
        Intent list = null;
        // Up to 200 rounds of 50 ms. getNextStartedActivity removes each intent it returns, so
        // activities started before the delete list are drained and skipped.
        for (int i = 0; i < 200 && list == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            Intent started = Shadows.shadowOf(init).getNextStartedActivity();
            list = started != null && started.getComponent().getClassName().endsWith("DeviceDelete") ? started : null;
        }
        WifiConnectDeviceDelete delete = Robolectric.buildActivity(WifiConnectDeviceDelete.class, list).setup().get();
        delete.findViewById(0).performClick(); // the first device is chosen already
        // Confirms the deletion in the dialog the click opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Delivers the delete screen's result code and intent to WifiConnectInit as the result of
        // the request made with intent list.
        Shadows.shadowOf(init).receiveResult(list, Shadows.shadowOf(delete).getResultCode(), Shadows.shadowOf(delete).getResultIntent());
        String done = ctx.getString(R.string.MSG_OPERATION_FINISH);
        assertEquals(done, await(init, R.id.view_message, done));
        // Still two entries but without ...:01: the first seeded device is gone and this phone's
        // entry took its place.
        assertEquals(2, devices.size());
        assertFalse(devices.containsKey("0a:00:00:00:00:01"));
    }

    @Test
    public void resetSignsUpAgainAndUnregisteringClearsTheCredentials() throws Exception {
        signIn(ctx, "jiro");
        WifiConnectInitCheck check = Robolectric.buildActivity(WifiConnectInitCheck.class).setup().get();
        check.findViewById(R.id.bReset).performClick();
        // The reset button starts WifiConnectInit. Building it from that intent passes along
        // whatever the intent carries.
        WifiConnectInit reset = Robolectric.buildActivity(WifiConnectInit.class, Shadows.shadowOf(check).getNextStartedActivity()).setup().get();
        // A reset ends on OPERATION_FINISH_APPKILL__FINISH, not on the MSG_OPERATION_FINISH of a
        // first sign-up.
        String done = ctx.getString(R.string.OPERATION_FINISH_APPKILL__FINISH);
        assertEquals(done, await(reset, R.id.view_message, done));
        assertEquals("jiro-wifi", CryptUtil.decrypt(prefs.getString(Customize.userid_key(LoginType.AU), null)));

        WifiConnectMyDeviceDelete mine = Robolectric.buildActivity(WifiConnectMyDeviceDelete.class).setup().get();
        mine.findViewById(R.id.my_device_check_ok).performClick();
        // Unregistering takes the same route: the confirm button starts WifiConnectInit. Its final
        // message may continue past MSG_SIM_CHANGE_COMPLETE, hence the startsWith check.
        WifiConnectInit unregister = Robolectric.buildActivity(WifiConnectInit.class, Shadows.shadowOf(mine).getNextStartedActivity()).setup().get();
        String removed = ctx.getString(R.string.MSG_SIM_CHANGE_COMPLETE);
        assertTrue(await(unregister, R.id.view_message, removed).startsWith(removed));
        // After unregistering, the AU key holds the empty string rather than being removed. The
        // server keeps the "jiro" entry but with no devices in it.
        assertEquals("", prefs.getString(Customize.userid_key(LoginType.AU), null));
        assertEquals(0, standin.SignupServer.DEVICES.get("jiro").size());
    }

    @Test
    public void withoutASimTheLoginPageSignsTheUserInAndTheRegistrationFollowsItsRedirect() throws Exception {
        // With a null subscriber id and no account, WifiConnectInit, built here without the terms
        // screen, starts a page that is built as WifiConnectDtktWebview.
        Shadows.shadowOf(ctx.getSystemService(android.telephony.TelephonyManager.class)).setSubscriberId(null);
        WifiConnectInit init = Robolectric.buildActivity(WifiConnectInit.class).setup().get();
        Intent login = null;
        for (int i = 0; i < 200 && login == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            login = Shadows.shadowOf(init).getNextStartedActivity();
        }
        // submit fills in id "saburo" on that page, after which the page is finishing.
        Activity page = Robolectric.buildActivity(WifiConnectDtktWebview.class, login).setup().get();
        ShadowLooper.idleMainLooper();
        standin.WebViewStandIn.submit(java.util.Map.of("id", "saburo"));
        assertTrue(page.isFinishing());
        // As with the device delete list, the page's result is passed back to WifiConnectInit by
        // hand.
        Shadows.shadowOf(init).receiveResult(login, Shadows.shadowOf(page).getResultCode(), Shadows.shadowOf(page).getResultIntent());
        String done = ctx.getString(R.string.MSG_OPERATION_FINISH);
        assertEquals(done, await(init, R.id.view_message, done));
        // The id follows the same pattern as in the other tests: "saburo" gives "saburo-wifi".
        assertEquals("saburo-wifi", CryptUtil.decrypt(prefs.getString(Customize.userid_key(LoginType.AU), null)));
    }

    @Test
    public void leavingTheSimErrorKeepsWifiOnAsTheUserHadIt() throws Exception {
        Device.setUp(ctx, "440101234567890", "au_Wi-Fi", "isPermission=true"); // not an au SIM
        // Built directly, without going through the terms screen.
        WifiConnectInit init = Robolectric.buildActivity(WifiConnectInit.class).setup().get();
        String error = ctx.getString(R.string.simerror5);
        assertEquals(error, await(init, R.id.view_message, error));
        // Back opens a confirmation dialog, and its positive button ends the screen.
        init.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(init.isFinishing());
        // Leaving the error screen did not switch Wi-Fi off: WifiManager still reports it enabled.
        assertTrue(ctx.getSystemService(WifiManager.class).isWifiEnabled());
    }
}
