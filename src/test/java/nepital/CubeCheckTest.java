/*
 * Drives the home router check end to end in Robolectric. Device.onWifi puts the phone on the
 * router's Wi-Fi, Cube's static fields set what the router reports, and diagnose() walks from the
 * menu through the check screen to the screen where the check finishes. Failure results pass
 * through forwarded() to the error or repair page they open. The repair tests then fill that page,
 * submit it and follow the recheck, asserting both the screens reached and the values written back
 * into Cube; restore() runs after every test to put view animations back.
 */
package nepital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import com.lanretix.android.nepital.ActivityDisplayError;
import com.lanretix.android.nepital.ActivityDisplayErrorDNS;
import com.lanretix.android.nepital.ActivityDisplayErrorPPPoE;
import com.lanretix.android.nepital.ActivityMenu;
import com.lanretix.android.nepital.ActivityProcessIn;
import com.lanretix.android.nepital.ActivityProcessResultSucceed;
import com.lanretix.android.nepital.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import standin.NepitalStandins;
import standin.NepitalStandins.Cube;

/** The CUBE diagnosis from the menu against the router stand-in, its error screens and repairs. */
@RunWith(RobolectricTestRunner.class)
public class CubeCheckTest {
    @After
    public void restore() {
        Device.restore();
    }

    /**
     * BSSID handed to Device.onWifi as the connected access point; FirmwareTest and SupportTest
     * reuse it.
     */
    static final String CUBE_BSSID = "44:dc:91:00:00:10";

    /**
     * Kept after diagnose() returns, so a test can still inspect the check screen's status icons.
     */
    static ActivityProcessIn check;

    /** Starts the diagnosis from the menu and returns the screen it ends on, failures forwarded to their page. */
    static Intent diagnose() throws Exception {
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
        menu.findViewById(R.id.conection_button).performClick();
        check = Robolectric.buildActivity(ActivityProcessIn.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // The check begins only once the start button in the dialog it shows is pressed;
        // waitForNext then idles the main looper for up to 180 seconds until the check starts its
        // next screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.start).performClick();
        return forwarded(Device.waitForNext(check, 180000));
    }

    static Intent forwarded(Intent next) throws Exception {
        // Any screen other than the failure screen comes back unchanged. The failure screen's
        // class is loaded by name and built with its intent, and the screen that it in turn starts
        // is returned; if waitForNext timed out, next is null and this line throws.
        if (!next.getComponent().getClassName().endsWith("ActivityProcessResultFailure")) return next;
        Activity failure = Robolectric.buildActivity(Activity.class.getClassLoader().loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        return shadowOf(failure).getNextStartedActivity();
    }

    static String screen(Intent intent) {
        // Pairs the class name with the errorCode extra, so ActivityDisplayError with code "4"
        // gives "...ActivityDisplayError 4".
        return intent.getComponent().getClassName() + " " + intent.getStringExtra("errorCode");
    }

    @Test
    public void healthyCubeEndsOnSuccessScreen() throws Exception {
        Device.onWifi(CUBE_BSSID);
        Intent next = diagnose();
        assertEquals(ActivityProcessResultSucceed.class.getName(), next.getComponent().getClassName());
        // The assertion message lists every request the router saw, so a failure shows which calls
        // were made; at least one must begin with api/config?.
        assertTrue(NepitalStandins.apiLog.toString(), NepitalStandins.apiLog.stream().anyMatch(r -> r.startsWith("api/config?")));
    }

    @Test
    public void wanDownEndsOnItsErrorPage() throws Exception {
        Device.onWifi(CUBE_BSSID);
        // With the WAN link down, the diagnosis must end on the generic error page with code 4.
        Cube.wanLinkUp = false;
        assertEquals(ActivityDisplayError.class.getName() + " 4", screen(diagnose()));
        // the check screen marked the LAN (WAN cable) step as failed
        assertEquals(R.drawable.nepital_icon_ng, shadowOf(((ImageView) check.findViewById(R.id.icon_lan_stat)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pppoeRepairWritesTheLoginAndRechecks() throws Exception {
        Device.onWifi(CUBE_BSSID);
        // Sets the router up for PPPoE (wanType 3) with the right user but a wrong password, so
        // the check ends on the PPPoE repair page.
        Cube.pppoeEnvironment = true;
        Cube.wanType = 3;
        Cube.pppUser = Cube.ispUser;
        Cube.pppPass = "wrong";
        Intent next = diagnose();
        assertEquals(ActivityDisplayErrorPPPoE.class.getName(), next.getComponent().getClassName());
        Activity repair = Robolectric.buildActivity(ActivityDisplayErrorPPPoE.class, next).setup().get();
        EditText pass = (EditText) repair.findViewById(R.id.pass_edit);
        // The page fills in the router's current login after it opens; the loop idles the main
        // looper for up to 20 seconds until the password field shows "wrong".
        for (long end = System.currentTimeMillis() + 20000; !"wrong".equals(pass.getText().toString()) && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("the screen shows the router's login", Cube.ispUser, ((EditText) repair.findViewById(R.id.id_edit)).getText().toString());
        pass.setText(Cube.ispPass);
        ((ActivityDisplayErrorPPPoE) repair).onClickSubmit(null);
        // Submitting writes the login to the router and then starts a recheck whose intent carries
        // isRecheck=true; running that recheck must now end on success.
        Intent recheck = Device.waitForNext(repair, 120000);
        assertEquals(Cube.ispPass, Cube.pppPass);
        assertTrue(recheck.getBooleanExtra("isRecheck", false));
        ActivityProcessIn again = Robolectric.buildActivity(ActivityProcessIn.class, recheck).setup().get();
        assertEquals(ActivityProcessResultSucceed.class.getName(), Device.waitForNext(again, 180000).getComponent().getClassName());
    }

    @Test
    public void pppoeRepairKeepsAPasswordWithAnAmpersand() throws Exception {
        // the user types the login the ISP gave; the router must not keep it cut short at the '&'
        Device.onWifi(CUBE_BSSID);
        Cube.pppoeEnvironment = true;
        Cube.wanType = 3;
        Cube.pppUser = Cube.ispUser;
        Cube.pppPass = "wrong";
        Activity repair = Robolectric.buildActivity(ActivityDisplayErrorPPPoE.class, diagnose()).setup().get();
        EditText pass = (EditText) repair.findViewById(R.id.pass_edit);
        for (long end = System.currentTimeMillis() + 20000; !"wrong".equals(pass.getText().toString()) && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the submit, Cube.pppPass is compared with the whole typed string, "pass&word1".
        pass.setText("pass&word1");
        ((ActivityDisplayErrorPPPoE) repair).onClickSubmit(null);
        Device.waitForNext(repair, 120000);
        assertEquals("pass&word1", Cube.pppPass);
    }

    @Test
    public void dnsRepairWritesTheAddressesRebootsAndRechecks() throws Exception {
        Device.onWifi(CUBE_BSSID);
        Cube.dnsManual = true;
        Cube.dns1 = Cube.BAD_DNS;
        Intent next = diagnose();
        assertEquals(ActivityDisplayErrorDNS.class.getName(), next.getComponent().getClassName());
        ActivityDisplayErrorDNS repair = Robolectric.buildActivity(ActivityDisplayErrorDNS.class, next).setup().get();
        EditText primary = (EditText) repair.findViewById(R.id.primary_edit);
        // Waits until the primary field shows the router's bad DNS, so the edits below come after
        // the page has filled in the router's values.
        for (long end = System.currentTimeMillis() + 20000; !Cube.BAD_DNS.equals(primary.getText().toString()) && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("the screen shows the router's DNS", Cube.BAD_DNS, primary.getText().toString());
        primary.setText("198.51.100.53");
        ((EditText) repair.findViewById(R.id.secondary_edit)).setText("198.51.100.54");
        // Taken just before the submit: a bootMillis at or after this time shows the router was
        // restarted by this repair and not earlier.
        long rebooted = System.currentTimeMillis();
        repair.onClickSubmit(null);
        Intent recheck = Device.waitForNext(repair, 150000);
        assertEquals("198.51.100.53", Cube.dns1);
        assertTrue(Cube.bootMillis >= rebooted);
        ActivityProcessIn again = Robolectric.buildActivity(ActivityProcessIn.class, recheck).setup().get();
        assertEquals(ActivityProcessResultSucceed.class.getName(), Device.waitForNext(again, 180000).getComponent().getClassName());
    }
}
