/*
 * Checks how WLANControl gates a login and how it reads WISPr replies, with Robolectric shadows
 * holding the phone's network state. network() sets the SSID and the active connection, and
 * login() runs one login and returns the code its callback reported. reply() skips the HTTP
 * exchange: it hands a WISPr response built in the test straight to one of WLANControl's
 * completion handlers, so each case tests only how that XML maps to a result.
 */
package jp.co.galsalia.WifiConnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import jp.co.galsalia.WifiConnect.WLANControl.ERROR_CODE;
import jp.co.galsalia.WifiConnect.WLANControl.LoginType;
import jp.co.galsalia.WifiConnect.WLANControl.WLANControlParam;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The rules WLANControl's login rests on: where it may log in, which login pages it trusts, what WISPr replies mean. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    private Application app;
    private WLANControl control;
    private WLANControlParam result;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before each test, so every case starts from a new WLANControl on a freshly
        // initialised app.
        Customize.init(app);
        control = new WLANControl(app);
    }

    /**
     * A negative type clears the active network, so the app sees no connection at all; any other
     * type becomes the CONNECTED active network, with ssid as the Wi-Fi name.
     */
    private void network(int type, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Reads result.code straight after login returns, so this expects the callback to have run
     * synchronously; a login that answered later would leave result null and throw
     * NullPointerException here.
     */
    private ERROR_CODE login(LoginType type) {
        result = null;
        control.login(type, "auwifi01", "aupass01", param -> result = param, 0);
        return result.code;
    }

    @Test
    public void logsInOnlyOverWifiOnAHotspotOfTheType() {
        // Each step removes one obstacle: no network gives ERROR_NO_CONNECTION, mobile data gives
        // ERROR_NO_WIFI, Wi-Fi with a name AUTO does not match gives ERROR_PARAMETER, and another
        // hotspot's SSID under a fixed type gives ERROR_SSID.
        network(-1, "au_Wi-Fi");
        assertEquals(ERROR_CODE.ERROR_NO_CONNECTION, login(LoginType.AUTO));
        network(ConnectivityManager.TYPE_MOBILE, "au_Wi-Fi");
        assertEquals(ERROR_CODE.ERROR_NO_WIFI, login(LoginType.AUTO));
        network(ConnectivityManager.TYPE_WIFI, "cafe");
        assertEquals(ERROR_CODE.ERROR_PARAMETER, login(LoginType.AUTO));
        network(ConnectivityManager.TYPE_WIFI, "UQ_Wi-Fi");
        assertEquals(ERROR_CODE.ERROR_SSID, login(LoginType.AU));
    }

    private WLANControlParam reply(HttpAccess.CallbackHandler handler, String wispr) {
        // One login with no network runs first and its code is ignored; login_type and httpAccess
        // are then set by hand to the values the handler reads, before the reply is handed over.
        network(-1, "au_Wi-Fi");
        login(LoginType.AU);
        control.login_type = LoginType.AU;
        control.httpAccess = new HttpAccess(control.paramBuffer);
        WLANControlParam param = new WLANControlParam(app);
        param.type = LoginType.AU;
        param.code = ERROR_CODE.ERROR_NO_ERROR;
        // The WISPr XML sits inside an HTML comment, the way a gateway embeds it in its page:
        // wispr "<Redirect>…</Redirect>" becomes
        // <HTML><!--<WISPAccessGatewayParam><Redirect>…</Redirect></WISPAccessGatewayParam>--></HTML>.
        param.result_data = "<HTML><!--<WISPAccessGatewayParam>" + wispr + "</WISPAccessGatewayParam>--></HTML>";
        result = null;
        handler.callbackHandler(param);
        return result;
    }

    @Test
    public void loginPagesOutsideTheHotspotDomainsAreRefused() {
        // Both are redirect replies (MessageType 100, ResponseCode 0) that differ only in the
        // login URL: a host outside the hotspot's domains gives ERROR_URL2, while a plain http URL
        // on the hotspot's own host gives ERROR_URL.
        assertEquals(ERROR_CODE.ERROR_URL2, reply(control.completeGetLoginPage,
                "<Redirect><MessageType>100</MessageType><ResponseCode>0</ResponseCode><LoginURL>https://portal.example.com/login</LoginURL></Redirect>").code);
        assertEquals(ERROR_CODE.ERROR_URL, reply(control.completeGetLoginPage,
                "<Redirect><MessageType>100</MessageType><ResponseCode>0</ResponseCode><LoginURL>http://service.wi-fi.lanretix.com/login</LoginURL></Redirect>").code);
    }

    @Test
    public void wisprRepliesMapToResults() {
        // ResponseCode 100 with a ReplyMessage maps to ERROR_ROAMING, and error_info keeps only
        // the text after the "| " separator, so "... | roaming only" yields "roaming only".
        WLANControlParam rejected = reply(control.completePost,
                "<AuthenticationReply><MessageType>120</MessageType><ResponseCode>100</ResponseCode><ReplyMessage>Wi2 Service not Apply | roaming only</ReplyMessage></AuthenticationReply>");
        assertEquals(ERROR_CODE.ERROR_ROAMING, rejected.code);
        assertEquals("roaming only", rejected.error_info);
        // ResponseCodes 102 and 255 both give ERROR_AUTH.
        assertEquals(ERROR_CODE.ERROR_AUTH, reply(control.completePost,
                "<AuthenticationReply><MessageType>120</MessageType><ResponseCode>102</ResponseCode></AuthenticationReply>").code);
        assertEquals(ERROR_CODE.ERROR_AUTH, reply(control.completePost,
                "<AuthenticationReply><MessageType>120</MessageType><ResponseCode>255</ResponseCode></AuthenticationReply>").code);
        // ResponseCode 50 counts as success and stores the LogoffURL in logout_url for a later
        // logout.
        assertEquals(ERROR_CODE.ERROR_NO_ERROR, reply(control.completePost,
                "<AuthenticationReply><MessageType>120</MessageType><ResponseCode>50</ResponseCode><LogoffURL>https://service.wi-fi.lanretix.com/logoff</LogoffURL></AuthenticationReply>").code);
        assertEquals("https://service.wi-fi.lanretix.com/logoff", control.logout_url);
    }
}
