/*
 * Handles the redirect check made during logout. If the user is still held behind a hotspot login,
 * the logout request for the current login type is sent. If the check shows a redirect, the user
 * is treated as already logged out. If it shows none, a logout URL is chosen and requested, and
 * completeLogout or CompleteRedirectLogout2 carries on from there. Stored logout_url and
 * logout_type on WLANControl are read here and cleared when logout is taken as done.
 */
package jp.co.galsalia.WifiConnect;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

class WLANControl$7
  implements HttpAccess.CallbackHandler
{
  final WLANControl wlanControl;

  WLANControl$7(WLANControl control)
  {
    wlanControl = control;
  }

  public void callbackHandler(WLANControl.WLANControlParam param)
  {
    param.error_loc = "6";
    if (wlanControl.httpAccess == null)
    {
      DebugLog.err(this, "completeRedirectLogout,httpAccess==null");
      return;
    }
    // For IPASS and INFLIGHT, a meta refresh target in the page replaces redirect_url. A redirect
    // to one host is mapped to ERROR_NO_REDIRECT, which sends the flow on to the logout request.
    if ((wlanControl.login_type == WLANControl.LoginType.IPASS) || (wlanControl.login_type == WLANControl.LoginType.INFLIGHT))
    {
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
                  param.redirect_url = param.result_data.substring(urlPos + 4, urlEnd);
                else
                  param.redirect_url = param.result_data.substring(urlPos + 4, tagEnd);
              }
            }
          }
        }
      }
      if ((param.redirect_url != null) && (param.redirect_url.startsWith("http://")))
      {
        try
        {
          String host = new URL(param.redirect_url).getHost();
          if (host.indexOf("yahoo.com") >= 0)
            param.code = WLANControl.ERROR_CODE.ERROR_NO_REDIRECT;
        }
        catch (Exception e)
        {
          DebugLog.err(this, "completeRedirectLogin err:" + e);
        }
      }
    }
    if ((param.code != WLANControl.ERROR_CODE.ERROR_NO_REDIRECT) && ((param.code != WLANControl.ERROR_CODE.ERROR_HTTP_ERROR) || (param.http_code != 404)))
    {
      if (param.code == WLANControl.ERROR_CODE.ERROR_NO_ERROR)
      {
        // For UQ, the first redirect is checked once more through this callback. redirect_count 1
        // makes sure this happens only once.
        if ((param.type == WLANControl.LoginType.UQ) && (param.redirect_count == 0))
        {
          param.init();
          param.redirect_count = 1;
          wlanControl.httpAccess.getRedirect(Customize.REDIRECT_CHECK_URL(param.type), wlanControl.completeRedirectLogout);
          return;
        }
        // A redirect means the user is already held at a login page, so the logout is done. IPASS
        // and INFLIGHT report this as ERROR_LOGOUTED.
        if ((param.type != WLANControl.LoginType.IPASS) && (param.type != WLANControl.LoginType.INFLIGHT))
          param.code = WLANControl.ERROR_CODE.ERROR_NO_ERROR;
        else
          param.code = WLANControl.ERROR_CODE.ERROR_LOGOUTED;
        wlanControl.logout_url = null;
        wlanControl.logout_type = WLANControl.LoginType.INVALID;
      }
      else
      {
        // Any other error is logged and returned as it is.
        DebugLog.err(this, "completeRedirectLogout error code=" + param.code);
      }
    }
    else
    {
      // For IPASS and INFLIGHT, a 404 is returned as it is.
      if ((param.code == WLANControl.ERROR_CODE.ERROR_HTTP_ERROR) && (param.http_code == 404) && ((wlanControl.login_type == WLANControl.LoginType.IPASS) || (wlanControl.login_type == WLANControl.LoginType.INFLIGHT)))
      {
        wlanControl.returnToCaller(param);
        return;
      }
      URI logoutUri;
      try
      {
        // The logout target is chosen in this order: the stored logout_url first, then a fixed
        // per-type host, where NARITA uses the gateway host property. A type with neither has
        // nothing to call, so it is reported as done.
        if (wlanControl.logout_url != null)
        {
          logoutUri = new URI(wlanControl.logout_url);
        }
        else if (param.type == WLANControl.LoginType.NARITA)
        {
          logoutUri = new URI("http://" + System.getProperty("hotspot.gateway.host", "1.1.1.1"));
        }
        else if (param.type == WLANControl.LoginType.DOCOMO)
        {
          logoutUri = new URI("http://logout.m-zone.jp");
        }
        else if (param.type == WLANControl.LoginType.HOTSPOT)
        {
          logoutUri = new URI("http://logout.hotspot.ne.jp");
        }
        else
        {
          wlanControl.logout_url = null;
          wlanControl.logout_type = WLANControl.LoginType.INVALID;
          param.code = WLANControl.ERROR_CODE.ERROR_NO_ERROR;
          logoutUri = null;
        }
      }
      catch (URISyntaxException e)
      {
        DebugLog.err(this, "completeRedirectLogout invalid redirect url:" + e);
        param.error_loc = (param.error_loc + ".1");
        param.code = WLANControl.ERROR_CODE.ERROR_URL;
        logoutUri = null;
      }
      if (logoutUri != null)
      {
        String logoutUrl = logoutUri.toString();
        // on_logout is set after init() so the later steps know this request is a logout.
        // acceptCancel is cleared before the request is sent.
        param.init();
        param.on_logout = true;
        wlanControl.acceptCancel = false;
        // Non-WISPr LIVEDOOR types post original_url, set to the encoded redirect check URL,
        // together with the saved logout cookies. Non-WISPr HOTSPOT goes through the redirect step
        // that posts "ok=1". Every other case sends a plain GET to completeLogout.
        if (!Customize.isWISPr(param.type))
        {
          if ((param.type == WLANControl.LoginType.LIVEDOOR) || (param.type == WLANControl.LoginType.LIVEDOOR_FON))
          {
            String originalUrl = Customize.REDIRECT_CHECK_URL(param.type);
            String postData = "original_url=" + URLEncoder.encode(originalUrl);
            wlanControl.httpAccess.post(logoutUrl, postData, wlanControl.logout_cookies, wlanControl.completeLogout);
            return;
          }
          if (param.type == WLANControl.LoginType.HOTSPOT)
          {
            wlanControl.httpAccess.getRedirect(logoutUrl, wlanControl.CompleteRedirectLogout2);
            return;
          }
        }
        wlanControl.httpAccess.get(logoutUrl, wlanControl.completeLogout);
        return;
      }
      // Reached only when no request was sent. Any code set above, ERROR_URL included, is replaced
      // here: ERROR_NO_ERROR for most types, or ERROR_LOGOUT_NOT_COMPLETE for IPASS and INFLIGHT.
      if ((param.type != WLANControl.LoginType.IPASS) && (param.type != WLANControl.LoginType.INFLIGHT))
        param.code = WLANControl.ERROR_CODE.ERROR_NO_ERROR;
      else
        param.code = WLANControl.ERROR_CODE.ERROR_LOGOUT_NOT_COMPLETE;
    }
    wlanControl.returnToCaller(param);
  }
}
