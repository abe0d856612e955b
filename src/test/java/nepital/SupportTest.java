/*
 * Checks the support paths an error page leads to: the lamp questionnaire, which turns answers
 * into a stored error code, and the support ticket, issued online through the API or shown as an
 * offline id. errorPage() prepares an error page the way the failure screen opens it. The online
 * ticket test also checks that the menu shows the issued number afterwards.
 */
package nepital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;
import com.lanretix.android.nepital.Activity3gDisabledTicketIssue;
import com.lanretix.android.nepital.ActivityCubeLampSelect;
import com.lanretix.android.nepital.ActivityDisplayError;
import com.lanretix.android.nepital.ActivityMenu;
import com.lanretix.android.nepital.ActivityProcessResultFailure;
import com.lanretix.android.nepital.ActivityTicketIssue;
import com.lanretix.android.nepital.R;
import com.lanretix.android.nepital.network.data.Stored;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lamp questionnaire and the support ticket, from the error page as the failure screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    @After
    public void restore() {
        Device.restore();
    }

    static Activity errorPage(String code) {
        // Writes the code to Stored and to the errorCode extra, with errorCount set to 1.
        Stored.get(RuntimeEnvironment.getApplication()).edit().putString("DisplayErrorCode", code).commit();
        Intent intent = new Intent().putExtra("errorCode", code).putExtra("errorCount", 1);
        return Robolectric.buildActivity(ActivityDisplayError.class, intent).setup().get();
    }

    @Test
    public void lampColourGivesItsErrorCodeAndOffEscalates() {
        ActivityCubeLampSelect lamp = Robolectric.buildActivity(ActivityCubeLampSelect.class, new Intent().putExtra("errorCode", "0_01")).setup().get();
        // "yes, a lamp is lit" opens the colour page, whose loading shows the colour buttons
        lamp.findViewById(R.id.nepital_yes).performClick();
        // Idling lets the colour page finish loading before the colour buttons are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lamp.findViewById(R.id.nepital_lamp_color).isShown());
        // Red ends the questions on the failure screen with stored code 30; off gives 26 on the
        // first press and 27 on the second.
        lamp.findViewById(R.id.nepital_lamp_red).performClick();
        assertEquals(ActivityProcessResultFailure.class.getName(), shadowOf(lamp).getNextStartedActivity().getComponent().getClassName());
        assertEquals("30", Stored.get(lamp).getString("DisplayErrorCode", null));
        lamp.findViewById(R.id.nepital_lamp_off).performClick();
        assertEquals("26", Stored.get(lamp).getString("DisplayErrorCode", null));
        lamp.findViewById(R.id.nepital_lamp_off).performClick();
        assertEquals("27", Stored.get(lamp).getString("DisplayErrorCode", null));
    }

    @Test
    public void ticketIsIssuedByTheApiShownAndKeptOnTheMenu() throws Exception {
        Device.onWifi(CubeCheckTest.CUBE_BSSID);
        Activity error = errorPage("4");
        // Online path: choose optical, go on, choose the service and send, then wait up to 20
        // seconds for the ticket number view to appear.
        error.findViewById(R.id.button_ticket).performClick();
        Intent issue = shadowOf(error).getNextStartedActivity();
        assertEquals(ActivityTicketIssue.class.getName(), issue.getComponent().getClassName());
        ActivityTicketIssue ticket = Robolectric.buildActivity(ActivityTicketIssue.class, issue).setup().get();
        ((RadioButton) ticket.findViewById(R.id.radio_button_optical)).setChecked(true);
        ticket.findViewById(R.id.button_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RadioButton) ticket.findViewById(R.id.radio_button_service_auhikari)).setChecked(true);
        ticket.findViewById(R.id.button_send).performClick();
        TextView number = null;
        for (long end = System.currentTimeMillis() + 20000; number == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            number = (TextView) ticket.findViewById(R.id.ticketNumber);
        }
        // The regex keeps only the trailing "4-" and digits of the shown number, so "...4-1"
        // becomes "4-1": error code 4 followed by 1.
        assertEquals("4-1", number.getText().toString().replaceAll("^.*?(4-\\d+)$", "$1"));
        // A new menu shows the same number with its ticket area visible, so the issued ticket is
        // kept after the ticket screen closes.
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
        assertEquals(number.getText().toString(), ((TextView) menu.findViewById(R.id.ticket_number)).getText().toString());
        assertTrue(menu.findViewById(R.id.layout_ticket).isShown());
    }

    @Test
    public void withoutNetworkTheOfflineTicketIdIsShown() {
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With Wi-Fi off, the ticket button on error 10_1 opens the offline screen, which shows
        // "X-1001".
        Activity error = errorPage("10_1");
        error.findViewById(R.id.button_ticket).performClick();
        Intent offline = shadowOf(error).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(Activity3gDisabledTicketIssue.class, offline).setup().get();
        assertEquals("X-1001", ((TextView) shown.findViewById(R.id.ticketNumber)).getText().toString());
    }
}
