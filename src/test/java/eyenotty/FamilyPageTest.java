/*
 * Exercises FamilyChainActivity as the view target for family-page URLs: the join link made by the
 * profile server, saving its networks, handing lanconfig results to a router check, the setting
 * page's checkbox screen, and the page's mail and messaging bridge. Each test opens the page with
 * an ACTION_VIEW intent limited to the app's package. It then drives the page in one of three
 * ways: it lets the main looper run, it feeds the WebViewClient's onPageStarted with a URL the
 * page would go to, or it calls a JavaScript-bridge method.
 */
package eyenotty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import com.lanretix.android.au_wifi_connect.omakase.OmakaseService;
import com.lanretix.android.au_wifi_connect_interface.OmakaseIF;
import com.lanretix.android.eyecuration.FamilyChainActivity;
import com.lanretix.android.eyecuration.OmakaseActivity;
import com.lanretix.android.massnepital.network.data.Stored;
import com.lanretix.android.nepital.ActivityStart;
import com.lanretix.android.nepital.R;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import jp.co.galsalia.WifiConnect.Customize;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FamilyPageTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The app's start (WifiConnectPref) sets Customize up; Robolectric gives each test a new Application. */
    private static final class AppStart extends Customize {
        /**
         * Clears the inited flag inherited from Customize and then calls init with the given
         * context, so Customize is set up for this test's Application.
         */
        static void again(Context context) {
            inited = false;
            Customize.init(context);
        }
    }

    @Before
    public void setUp() throws Exception {
        standin.Servers.startAll();
    }

    /** The join link that the family profile server makes for the networks FamilyChain posts to it. */
    private static String joinLink(String form) throws Exception {
        // setDoOutput makes the request a POST of the form; the JSON reply's familywifi.mailto
        // holds the link.
        HttpURLConnection c = (HttpURLConnection) new URL("http://eye.example/family/profile").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        String mailto = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("familywifi").getString("mailto");
        return mailto.substring(mailto.indexOf("body=") + 5);
    }

    private FamilyChainActivity open(String url) {
        // The assertion checks that the manifest routes this URL to FamilyChainActivity before the
        // activity is built from the same intent.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(ctx.getPackageName());
        assertEquals(FamilyChainActivity.class.getName(), ctx.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return Robolectric.buildActivity(FamilyChainActivity.class, view).setup().get();
    }

    private static WebViewClient client(FamilyChainActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.family_chain_web_view)).getWebViewClient();
    }

    @Test
    public void joinLinkAddsItsNetworksAndLanconfigHandsOverToTheRouterCheck() throws Exception {
        FamilyChainActivity page = open(joinLink("freq=all&target=cube&ssid1=Home-A&password1=secret-a&ssid2=Home-B&password2=secret-b"));
        // 700 ms of looper time is enough for the page to save the link's networks, and the later
        // 6 seconds let it go on to load the success page.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        Map<String, String> saved = new HashMap<>();
        // Configured networks keep SSID and preSharedKey inside double quotes, which is why the
        // keys and expected values below carry quote characters.
        for (WifiConfiguration c : ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks()) {
            saved.put(c.SSID, c.preSharedKey);
        }
        assertEquals("\"secret-a\"", saved.get("\"Home-A\""));
        assertEquals("\"secret-b\"", saved.get("\"Home-B\""));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        WebView web = page.findViewById(R.id.family_chain_web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://eye.example/family/success?ssid1=Home-A&"));

        // The lanconfig success URL comes first and wifistart second, and only then does the page
        // start the check; for the cube target skip=true is placed before target, while the next
        // test shows a URL that already has skip=true passed on unchanged.
        client(page).onPageStarted(web, "http://eye.example/lanconfig/success?target=cube", null);
        client(page).onPageStarted(web, "http://eye.example/lanconfig/wifistart", null);
        Intent check = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityStart.class.getName(), check.getComponent().getClassName());
        assertEquals("http://eye.example/lanconfig/success?skip=true&target=cube", check.getStringExtra("lanconfig"));
    }

    @Test
    public void omakasePageTurnsLocationWifiOnWithItsCheckbox() {
        AppStart.again(ctx);
        FamilyChainActivity page = open("http://eye.example/family/au");
        // A setting URL with wifitool=open makes the page start the next activity, which is then
        // built as OmakaseActivity from that very intent.
        client(page).onPageStarted(page.findViewById(R.id.family_chain_web_view), "http://eye.example/family/setting?wifitool=open", null);
        Intent next = shadowOf(page).getNextStartedActivity();
        OmakaseActivity omakase = Robolectric.buildActivity(OmakaseActivity.class, next).setup().get();
        ((CheckBox) omakase.findViewById(R.id.omakase_checkbox)).setChecked(true);
        // Confirming with the box checked stores the setting through OmakaseIF, starts
        // OmakaseService and finishes the screen.
        omakase.findViewById(R.id.button1).performClick();
        assertTrue(OmakaseIF.getOmakaseWifiSetting(ctx));
        assertEquals(OmakaseService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(omakase.isFinishing());
    }

    @Test
    public void lanconfigOfAnotherMakerGoesToItsCheckWithTheMakerKept() {
        FamilyChainActivity page = open("http://eye.example/family/maker");
        WebView web = page.findViewById(R.id.family_chain_web_view);
        client(page).onPageStarted(web, "http://eye.example/lanconfig/success?skip=true&target=buffalo", null);
        client(page).onPageStarted(web, "http://eye.example/lanconfig/wifistart", null);
        Intent check = shadowOf(page).getNextStartedActivity();
        assertEquals(com.lanretix.android.massnepital.ActivityProcessIn.class.getName(), check.getComponent().getClassName());
        assertEquals("http://eye.example/lanconfig/success?skip=true&target=buffalo", check.getStringExtra("lanconfig"));
        // For this target the hand-off goes to ActivityProcessIn instead of ActivityStart, and the
        // target value is also stored under selected_maker.
        assertEquals("buffalo", Stored.get(ctx).getString("selected_maker", null));
    }

    /** Calls a bridge method as the page's script does: only methods marked for JavaScript are reachable. */
    private static void callFromPage(FamilyChainActivity page, String method, String value) throws Exception {
        Object bridge = shadowOf((WebView) page.findViewById(R.id.family_chain_web_view)).getJavascriptInterface("android");
        // getMethod finds only public methods taking one String, matching the single string the
        // page passes.
        Method m = bridge.getClass().getMethod(method, String.class);
        assertTrue(method, m.isAnnotationPresent(JavascriptInterface.class));
        m.setAccessible(true); // the bridge class is package-private; WebView reaches it all the same
        m.invoke(bridge, value);
        // Idling the looper runs whatever the bridge posted to the main thread before the test
        // reads the started activities.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void familyPageSendsItsJoinLinkByMailAndLine() throws Exception {
        String link = joinLink("freq=all&target=cube&ssid1=Home-A&password1=secret-a");
        FamilyChainActivity page = open("http://eye.example/family/assist?skip=true");
        // The subject is percent-encoded in the mailto URL but arrives decoded in EXTRA_SUBJECT,
        // while the body link goes to EXTRA_TEXT as given.
        callFromPage(page, "toEmail", "mailto:?subject=" + Uri.encode("家族のWi-Fi") + "&body=" + link);
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("家族のWi-Fi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(link, mail.getStringExtra(Intent.EXTRA_TEXT));
        // The messaging URL is started with the argument as its data string, unchanged.
        callFromPage(page, "toLine", "line://msg/text/" + Uri.encode(link));
        assertEquals("line://msg/text/" + Uri.encode(link), shadowOf(page).getNextStartedActivity().getDataString());
    }
}
