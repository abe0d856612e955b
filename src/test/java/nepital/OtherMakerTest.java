/*
 * Runs the router check for the other makers' flow, which is reached from ActivitySelectMaker
 * rather than the menu, with the same Device Wi-Fi setup. check() returns the screen the check
 * ends on, and forward() follows a failure screen to its error page. shownPage() reads which asset
 * HTML that page's WebView loaded. The tests walk the question pages by pressing yes and no, and
 * check which recheck buttons each page shows and which ticket id appears offline.
 */
package nepital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.lanretix.android.massnepital.Activity3gDisabledTicketIssue;
import com.lanretix.android.massnepital.network.data.Stored;
import org.robolectric.RuntimeEnvironment;
import com.lanretix.android.massnepital.ActivityDisplayError;
import com.lanretix.android.massnepital.ActivityDisplayErrorEnd;
import com.lanretix.android.massnepital.ActivityProcessIn;
import com.lanretix.android.massnepital.ActivityProcessResultFailure;
import com.lanretix.android.massnepital.ActivityProcessResultSucceed;
import com.lanretix.android.massnepital.ActivitySelectMaker;
import com.lanretix.android.nepital.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.NepitalStandins.Cube;

/** The router check for another maker, started from the maker choice. */
@RunWith(RobolectricTestRunner.class)
public class OtherMakerTest {
    @After
    public void restore() {
        Device.restore();
    }

    /**
     * BSSID given to Device.onWifi; both maker tests below connect with it.
     */
    static final String NEC_BSSID = "00:0d:02:12:34:56";

    static Intent check(int makerButton) throws Exception {
        Activity select = Robolectric.buildActivity(ActivitySelectMaker.class).setup().get();
        select.findViewById(makerButton).performClick();
        // Unlike the menu's check, this one needs no start dialog: waitForNext runs it straight
        // through to its next screen.
        ActivityProcessIn check = Robolectric.buildActivity(ActivityProcessIn.class, shadowOf(select).getNextStartedActivity()).setup().get();
        return Device.waitForNext(check, 180000);
    }

    @Test
    public void necRouterPassesToTheSuccessScreen() throws Exception {
        Device.onWifi(NEC_BSSID);
        Intent next = check(R.id.mass_button_nec);
        assertEquals(ActivityProcessResultSucceed.class.getName(), next.getComponent().getClassName());
        // the check paused the Wi-Fi auto login of the app through its nepital broadcast
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(i -> "com.lanretix.android.nepital".equals(i.getAction())).findFirst().get();
        assertEquals("stop", stop.getStringExtra("mode"));
    }

    static Activity forward(Intent next) {
        Activity failure = Robolectric.buildActivity(ActivityProcessResultFailure.class, next).setup().get();
        Intent page = shadowOf(failure).getNextStartedActivity();
        // Pages whose class name ends in End open as ActivityDisplayErrorEnd, and any other page
        // opens as ActivityDisplayError.
        Class<? extends Activity> screen = page.getComponent().getClassName().endsWith("End") ? ActivityDisplayErrorEnd.class : ActivityDisplayError.class;
        return Robolectric.buildActivity(screen, page).setup().get();
    }

    static String shownPage(Activity page, int webView) {
        // Returns the last URL given to the WebView with that id; the two error pages below use
        // different WebView ids.
        return shadowOf((WebView) page.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void noInternetGoesThroughTheMakersQuestions() throws Exception {
        Device.onWifi(NEC_BSSID);
        Cube.wanLinkUp = false;
        Activity questions = forward(check(R.id.mass_button_nec));
        // Two yes presses lead from Error31_a to Error33_a, and a no there leaves the question
        // pages for error 34.
        assertEquals("file:///android_asset/massnepital/nec/Error31_a.html", shownPage(questions, R.id.mass_webViewActivityDisplayError));
        questions.findViewById(R.id.mass_nepital_yes).performClick();
        questions.findViewById(R.id.mass_nepital_yes).performClick();
        assertEquals("file:///android_asset/massnepital/nec/Error33_a.html", shownPage(questions, R.id.mass_webViewActivityDisplayError));
        questions.findViewById(R.id.mass_nepital_no).performClick();
        Intent page = shadowOf(questions).getNextStartedActivity();
        assertEquals(ActivityDisplayError.class.getName() + " 34", page.getComponent().getClassName() + " " + page.getStringExtra("DisplayErrorCode"));
        // the error-34 page offers its one recheck button
        Activity end = Robolectric.buildActivity(ActivityDisplayError.class, page).setup().get();
        assertEquals(View.GONE, end.findViewById(R.id.mass_button_recheck).getVisibility());
        assertEquals(View.VISIBLE, end.findViewById(R.id.mass_button_recheck2).getVisibility());
    }

    @Test
    public void otherMakersRouterNotInReachShowsItsPage() throws Exception {
        Device.onWifi(NEC_BSSID);
        // The phone is on the first test's BSSID but the second maker is chosen, and the flow
        // lands on that maker's Error12 page with no recheck button.
        Activity page = forward(check(R.id.mass_button_buffalo));
        assertEquals("file:///android_asset/massnepital/buffalo/Error12.html", shownPage(page, R.id.mass_webViewActivityDisplayError1));
        assertEquals(View.GONE, page.findViewById(R.id.mass_button_recheck).getVisibility());
    }

    @Test
    public void withoutNetworkTheTicketIsTheOfflineIdOfMakerAndCode() {
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        Stored.get(RuntimeEnvironment.getApplication()).edit().putString("selected_maker", "buffalo").putString("DisplayErrorCode", "12").commit();
        Activity page = Robolectric.buildActivity(ActivityDisplayError.class, new Intent().putExtra("DisplayErrorCode", "12").putExtra("selected_maker", "buffalo")).setup().get();
        page.findViewById(R.id.mass_button_same_maker).performClick();
        Activity ticket = Robolectric.buildActivity(Activity3gDisabledTicketIssue.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("X-1200", ((TextView) ticket.findViewById(R.id.mass_ticketNumber)).getText().toString());
    }
}
