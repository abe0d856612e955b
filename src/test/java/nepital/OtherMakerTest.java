package nepital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import com.lanretix.android.massnepital.ActivityDisplayError;
import com.lanretix.android.massnepital.ActivityDisplayErrorEnd;
import com.lanretix.android.massnepital.ActivityProcessIn;
import com.lanretix.android.massnepital.ActivityProcessResultFailure;
import com.lanretix.android.massnepital.ActivityProcessResultSucceed;
import com.lanretix.android.massnepital.ActivitySelectMaker;
import com.lanretix.android.nepital.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.NepitalStandins.Cube;

/** The router check for another maker, started from the maker choice. */
@RunWith(RobolectricTestRunner.class)
public class OtherMakerTest {
    static final String NEC_BSSID = "00:0d:02:12:34:56";

    static Intent check(int makerButton) throws Exception {
        Activity select = Robolectric.buildActivity(ActivitySelectMaker.class).setup().get();
        select.findViewById(makerButton).performClick();
        ActivityProcessIn check = Robolectric.buildActivity(ActivityProcessIn.class, shadowOf(select).getNextStartedActivity()).setup().get();
        return Device.waitForNext(check, 180000);
    }

    @Test
    public void necRouterPassesToTheSuccessScreen() throws Exception {
        Device.onWifi(NEC_BSSID);
        Intent next = check(R.id.mass_button_nec);
        assertEquals(ActivityProcessResultSucceed.class.getName(), next.getComponent().getClassName());
    }

    static Activity forward(Intent next) {
        Activity failure = Robolectric.buildActivity(ActivityProcessResultFailure.class, next).setup().get();
        Intent page = shadowOf(failure).getNextStartedActivity();
        Class<? extends Activity> screen = page.getComponent().getClassName().endsWith("End") ? ActivityDisplayErrorEnd.class : ActivityDisplayError.class;
        return Robolectric.buildActivity(screen, page).setup().get();
    }

    static String shownPage(Activity page, int webView) {
        return shadowOf((WebView) page.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void noInternetGoesThroughTheMakersQuestions() throws Exception {
        Device.onWifi(NEC_BSSID);
        Cube.wanLinkUp = false;
        Activity questions = forward(check(R.id.mass_button_nec));
        assertEquals("file:///android_asset/massnepital/nec/Error31_a.html", shownPage(questions, R.id.mass_webViewActivityDisplayError));
        questions.findViewById(R.id.mass_nepital_yes).performClick();
        questions.findViewById(R.id.mass_nepital_yes).performClick();
        assertEquals("file:///android_asset/massnepital/nec/Error33_a.html", shownPage(questions, R.id.mass_webViewActivityDisplayError));
        questions.findViewById(R.id.mass_nepital_no).performClick();
        Intent page = shadowOf(questions).getNextStartedActivity();
        assertEquals(ActivityDisplayError.class.getName() + " 34", page.getComponent().getClassName() + " " + page.getStringExtra("DisplayErrorCode"));
    }

    @Test
    public void otherMakersRouterNotInReachShowsItsPage() throws Exception {
        Device.onWifi(NEC_BSSID);
        Activity page = forward(check(R.id.mass_button_buffalo));
        assertEquals("file:///android_asset/massnepital/buffalo/Error12.html", shownPage(page, R.id.mass_webViewActivityDisplayError1));
    }
}
