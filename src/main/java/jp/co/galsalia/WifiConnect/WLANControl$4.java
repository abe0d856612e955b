/*
 * Decides the next step of a login after a redirect check, using the result left in the
 * WLANControlParam. It either returns the param through returnToCaller or sends a new request
 * through wlanControl.httpAccess. That request names the next callback: completeGetLoginPage,
 * completePost, or completeRedirectLogin itself. The login therefore runs as a chain of
 * asynchronous callbacks that share one param object and the login state held on WLANControl.
 * Before each new request the code calls param.init(), then restores redirect_count so the number
 * of hops survives the reset. Credentials, logout_url, logout_type and acceptCancel on WLANControl
 * are also changed along some paths.
 */
package jp.co.galsalia.WifiConnect;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

class WLANControl$4
  implements HttpAccess.CallbackHandler
{
  final WLANControl wlanControl;

  WLANControl$4(WLANControl control)
  {
    wlanControl = control;
  }

  public void callbackHandler(WLANControl.WLANControlParam param)
  {
    String refreshUrl = null;
    // error_loc tags where a result was set. Later branches append ".1", ".2" or ".3", so a
    // returned ERROR_URL shows which URL parse failed.
    param.error_loc = "4";
    if (wlanControl.httpAccess == null)
      DebugLog.err(this, "completeRedirectLogin,httpAccess==null");
    if (param.code == WLANControl.ERROR_CODE.ERROR_NO_ERROR)
    {
      if ((param.type == WLANControl.LoginType.IPASS) || (param.type == WLANControl.LoginType.INFLIGHT))
      {
        // If the response already carried WISPr data, the login-page step runs at once on this
        // same param and no new page is fetched.
        if (param.wispr_data != null)
        {
          wlanControl.completeGetLoginPage.callbackHandler(param);
          return;
        }
        if ((param.redirect_url != null) && (param.redirect_url.startsWith("http://")))
        {
          try
          {
            String host = new URL(param.redirect_url).getHost();
            // A redirect to this one host counts as already logged in, so the param is returned
            // with ERROR_LOGINED. A URL that fails to parse is only logged, and handling continues
            // with the general redirect steps.
            if (host.indexOf("yahoo.com") >= 0)
            {
              param.code = WLANControl.ERROR_CODE.ERROR_LOGINED;
              wlanControl.returnToCaller(param);
              return;
            }
          }
          catch (Exception e)
          {
            DebugLog.err(this, "completeRedirectLogin err:" + e);
          }
        }
      }
      if (param.redirect_url.length() > 0)
      {
        // On the first NARITA redirect whose URL contains ":2111/", the redirect check is run
        // again through this callback. Setting redirect_count to 1 stops this branch from firing a
        // second time.
        if ((param.type == WLANControl.LoginType.NARITA) && (param.redirect_count == 0) && (param.redirect_url.contains(":2111/")))
        {
          param.init();
          param.redirect_count = 1;
          wlanControl.httpAccess.getRedirect(Customize.REDIRECT_CHECK_URL(param.type), wlanControl.completeRedirectLogin);
          return;
        }
        URI redirectUri;
        try
        {
          redirectUri = new URI(param.redirect_url);
        }
        catch (URISyntaxException e)
        {
          DebugLog.err(this, "completeRedirectLogin invalid redirect url:" + e);
          if ((param.type == WLANControl.LoginType.WI2) || (param.type == WLANControl.LoginType.UQ) || (param.type == WLANControl.LoginType.AU))
          {
            param.redirect_url = param.redirect_url.replaceAll(" ", "%20");
            try
            {
              redirectUri = new URI(param.redirect_url);
            }
            catch (URISyntaxException e2)
            {
              redirectUri = null;
            }
          }
          else
          {
            redirectUri = null;
          }
          if (redirectUri == null)
          {
            param.error_loc = (param.error_loc + ".1");
            param.code = WLANControl.ERROR_CODE.ERROR_URL;
            redirectUri = null;
          }
        }
        if (redirectUri != null)
        {
          // k becomes 0 when the redirect may be followed. That is always the case for https.
          // Plain http is followed only for NARITA, LIVEDOOR and LIVEDOOR_FON, or when
          // Customize.isWISPr(login_type) is true. Otherwise the result is ERROR_URL with
          // error_loc "4.2".
          int k;
          if (redirectUri.getScheme().equals("https"))
            k = 0;
          else
            k = 1;
          if (k != 0)
          {
            if ((param.type != WLANControl.LoginType.NARITA) && (param.type != WLANControl.LoginType.LIVEDOOR) && (param.type != WLANControl.LoginType.LIVEDOOR_FON))
            {
              if (Customize.isWISPr(wlanControl.login_type))
                k = 0;
            }
            else
            {
              k = 0;
            }
          }
          if (k == 0)
          {
            // The URL is read before param.init() runs. redirect_count is put back after it, one
            // higher, so each hop followed adds 1.
            String nextUrl = new String(param.redirect_url);
            int redirectCount = 1 + param.redirect_count;
            String redirectUrl = param.redirect_url;
            param.init();
            param.redirect_count = redirectCount;
            param.on_logout = false;
            if ((param.type != WLANControl.LoginType.LIVEDOOR) && (param.type != WLANControl.LoginType.LIVEDOOR_FON))
            {
              // For AU, the redirect URL is kept in other_param, and the target is fetched as the
              // login page.
              if (param.type == WLANControl.LoginType.AU)
              {
                param.other_param = redirectUrl;
                wlanControl.httpAccess.get(nextUrl, wlanControl.completeGetLoginPage);
                return;
              }
              if (param.type == WLANControl.LoginType.HOTSPOT)
              {
                wlanControl.logout_url = null;
                // The form body is built from the stored credentials plus the redirect's query
                // string. For example, user "u", password "p" and query "a=1" give
                // "login_name=u&password=p&a=1".
                String postData = "login_name=" + wlanControl.userid_str + "&password=" + wlanControl.password_str;
                String query = redirectUri.getQuery();
                if (query != null)
                  postData = postData + "&" + query;
                URI loginUri;
                try
                {
                  // The post goes to the redirect URL without its query: scheme, host, the port
                  // only when one is given, and the path.
                  loginUri = new URI(redirectUri.getScheme() + "://" + redirectUri.getHost() + (redirectUri.getPort() != -1 ? ":" + redirectUri.getPort() : "") + redirectUri.getPath());
                }
                catch (URISyntaxException e)
                {
                  param.error_loc = (param.error_loc + ".3");
                  param.code = WLANControl.ERROR_CODE.ERROR_URL;
                  loginUri = null;
                }
                if (loginUri != null)
                {
                  String loginUrl = loginUri.toString();
                  // The cookies are copied into a new list before init() runs, and the post sends
                  // that copy. The stored credentials are cleared once the body has been built
                  // from them.
                  ArrayList cookies = new ArrayList(param.cookies);
                  param.init();
                  wlanControl.userid_str = null;
                  wlanControl.password_str = null;
                  wlanControl.acceptCancel = false;
                  wlanControl.httpAccess.post(loginUrl, postData, cookies, wlanControl.completePost);
                }
                return;
              }
              // Every other type apart from the LIVEDOOR ones fetches the redirect target as the
              // login page.
              wlanControl.httpAccess.get(nextUrl, wlanControl.completeGetLoginPage);
              return;
            }
            // For LIVEDOOR and LIVEDOOR_FON, the first hop (count now 1) is followed again through
            // this callback. From the second hop on, the target is fetched as the login page, with
            // the URL kept in other_param.
            if (param.redirect_count == 1)
            {
              wlanControl.httpAccess.getRedirect(nextUrl, wlanControl.completeRedirectLogin);
              return;
            }
            param.other_param = redirectUrl;
            wlanControl.httpAccess.get(nextUrl, wlanControl.completeGetLoginPage);
            return;
          }
          DebugLog.err(this, "completeRedirectLogin invalid https url");
          param.error_loc = (param.error_loc + ".2");
          param.code = WLANControl.ERROR_CODE.ERROR_URL;
        }
      }
      else
      {
        // An empty redirect URL on an INFLIGHT login asks the caller for a captcha. The captcha
        // page URL and its target URL are both looked up by the SSID that is connected now.
        if (wlanControl.login_type == WLANControl.LoginType.INFLIGHT)
        {
          param.code = WLANControl.ERROR_CODE.ERROR_REQUEST_CAPTCHA;
          String ssid = wlanControl.wifiControl.connectedSSID();
          param.captcha_url = WifiConnectLoadInternationalSsids.getCaptchaURL(ssid);
          param.captcha_target_url = WifiConnectLoadInternationalSsids.getCaptchaTargetURL(ssid);
          wlanControl.returnToCaller(param);
          return;
        }
        DebugLog.err(this, "completeRedirectLogin no redirect URL");
        param.code = WLANControl.ERROR_CODE.ERROR_NO_REDIRECT;
      }
    }
    else if ((param.code == WLANControl.ERROR_CODE.ERROR_NO_REDIRECT) || ((param.code == WLANControl.ERROR_CODE.ERROR_HTTP_ERROR) && (param.http_code == 404)))
    {
      if ((param.type == WLANControl.LoginType.IPASS) || (param.type == WLANControl.LoginType.INFLIGHT))
      {
        // For IPASS and INFLIGHT, a 404 is returned as it is, with no more requests.
        if ((param.code == WLANControl.ERROR_CODE.ERROR_HTTP_ERROR) && (param.http_code == 404))
        {
          wlanControl.returnToCaller(param);
          return;
        }
        if (param.result_data != null)
        {
          String lowerPage = param.result_data.toLowerCase();
          if (lowerPage.contains("http-equiv=\"refresh\""))
          {
            // take the target URL from the page's meta refresh tag
            int refreshPos = lowerPage.indexOf("http-equiv=\"refresh\"");
            if (refreshPos >= 0)
            {
              int tagEnd = lowerPage.indexOf("\">", refreshPos);
              if (tagEnd >= 0)
              {
                int urlPos = lowerPage.indexOf("url=", refreshPos);
                if ((urlPos >= 0) && (urlPos <= tagEnd))
                {
                  int urlEnd = lowerPage.indexOf(";", urlPos);
                  if ((urlEnd >= 0) && (urlEnd <= tagEnd))
                    refreshUrl = param.result_data.substring(urlPos + 4, urlEnd);
                  else
                    refreshUrl = param.result_data.substring(urlPos + 4, tagEnd);
                }
              }
            }
            // A refresh target that was found is followed through this callback as one more hop. A
            // refresh tag with no usable "url=" inside it gives ERROR_URL.
            if (refreshUrl != null)
            {
              int redirectCount = 1 + param.redirect_count;
              param.init();
              param.redirect_count = redirectCount;
              wlanControl.httpAccess.getRedirect(refreshUrl, wlanControl.completeRedirectLogin);
              return;
            }
            param.code = WLANControl.ERROR_CODE.ERROR_URL;
            wlanControl.returnToCaller(param);
            return;
          }
        }
      }
      // Applies to NARITA, or to UQ when it is not WISPr, while redirect_count is at most 2. A
      // refresh page leads to a new redirect check with next_delay 2000. Any other page leads to a
      // fetch of the gateway host (a system property with a fixed default) as the login page, with
      // the count set to 2 and next_delay 1000.
      if (((wlanControl.login_type == WLANControl.LoginType.NARITA) || ((!Customize.isWISPr(wlanControl.login_type)) && (wlanControl.login_type == WLANControl.LoginType.UQ))) && (param.redirect_count <= 2))
      {
        if ((param.result_data != null) && (param.result_data.toLowerCase().contains("http-equiv=\"refresh\"")))
        {
          int redirectCount = 1 + param.redirect_count;
          param.init();
          param.next_delay = 2000;
          param.redirect_count = redirectCount;
          wlanControl.httpAccess.getRedirect(Customize.REDIRECT_CHECK_URL(wlanControl.login_type), wlanControl.completeRedirectLogin);
          return;
        }
        param.init();
        param.redirect_count = 2;
        param.next_delay = 1000;
        wlanControl.httpAccess.get("http://" + System.getProperty("hotspot.gateway.host", "1.1.1.1"), wlanControl.completeGetLoginPage);
        return;
      }
      // With no redirect, the user is taken to be online already: IPASS and INFLIGHT report
      // ERROR_LOGINED, and every other type reports ERROR_NO_ERROR.
      if ((wlanControl.login_type == WLANControl.LoginType.IPASS) || (wlanControl.login_type == WLANControl.LoginType.INFLIGHT))
        param.code = WLANControl.ERROR_CODE.ERROR_LOGINED;
      else
        param.code = WLANControl.ERROR_CODE.ERROR_NO_ERROR;
      // Stored logout details are dropped when they belong to a different login type than the
      // current one.
      if (wlanControl.login_type != wlanControl.logout_type)
      {
        wlanControl.logout_type = WLANControl.LoginType.INVALID;
        wlanControl.logout_url = null;
      }
    }
    // Every path that has not returned or sent a request ends here, with whatever code was last
    // set or came in.
    wlanControl.returnToCaller(param);
  }
}
