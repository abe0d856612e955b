// Stand-in for the WebView's browser engine (a renderer, not rebuilt; Robolectric's WebView loads nothing): a
// Robolectric shadow that fetches each http(s) page from the stand-in servers (and file:///android_asset/ pages from
// the app's assets) after the call returns, as a browser does, keeps their cookies in the CookieManager and tells the
// WebViewClient: onPageStarted, a redirect through shouldOverrideUrlLoading, onReceivedError, onPageFinished. It draws
// nothing and runs no script; submit() sends the shown page's form with the fields the user typed (runner step
// web:name=value), and the objects the app registers for the page's script (addJavascriptInterface) are kept, as
// ShadowWebView keeps them, for the runner step js:NAME.method(arg,...) to call.
// Registered in src/test/resources/robolectric.properties.
package standin;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class WebViewStandIn extends ShadowWebView {
    /** The web view that loaded a page last, and that page's address and HTML. */
    public static WebViewStandIn shown;
    public String url;
    public String page = "";
    @RealObject
    public WebView view;
    /** The app's own pages, read from its assets. */
    static final String ASSETS = "file:///android_asset/";

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url.startsWith("http") || url.startsWith(ASSETS)) {
            new Handler(Looper.getMainLooper()).post(() -> open(url, false));
        }
    }

    void open(String url, boolean navigated) {
        WebViewClient client = getWebViewClient() == null ? new WebViewClient() : getWebViewClient();
        if (navigated && client.shouldOverrideUrlLoading(view, url)) {
            return;
        }
        client.onPageStarted(view, url, null);
        try {
            if (url.startsWith(ASSETS)) {
                try (InputStream in = view.getContext().getAssets().open(url.substring(ASSETS.length()).split("[?#]")[0])) {
                    page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } else if (!fetch(url)) {
                return;
            }
        } catch (IOException e) {
            client.onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), url);
        }
        this.url = url;
        shown = this;
        client.onPageFinished(view, url);
    }

    /** Fetches an http(s) page into page with the cookies kept; false where it redirected (and the next page opened). */
    private boolean fetch(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
            for (String value : "Set-Cookie".equalsIgnoreCase(h.getKey()) ? h.getValue() : List.<String>of()) {
                CookieManager.getInstance().setCookie(url, value);
            }
        }
        if (c.getResponseCode() / 100 == 3) {
            open(new URL(new URL(url), c.getHeaderField("Location")).toString(), true);
            return false;
        }
        page = new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
        return true;
    }

    /** Sends the shown page's form by GET with its own fields and those given, as the user's tap on its button. */
    public static void submit(Map<String, String> typed) {
        Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(shown.page);
        StringBuilder query = new StringBuilder();
        Matcher input = Pattern.compile("<input[^>]*name=\"([^\"]*)\"(?:[^>]*value=\"([^\"]*)\")?").matcher(shown.page);
        while (input.find()) {
            String value = typed.getOrDefault(input.group(1), input.group(2) == null ? "" : input.group(2));
            query.append(query.length() == 0 ? "" : "&").append(input.group(1)).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
        try {
            shown.open(new URL(new URL(shown.url), form.find() ? form.group(1) : "") + "?" + query, true);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
