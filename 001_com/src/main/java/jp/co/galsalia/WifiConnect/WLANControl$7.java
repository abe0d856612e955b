package jp.co.galsalia.WifiConnect;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

class WLANControl$7
  implements HttpAccess.CallbackHandler
{
  final WLANControl wlanControl;

  WLANControl$7(WLANControl paramWLANControl)
  {
    wlanControl = paramWLANControl;
  }

  public void callbackHandler(WLANControl.WLANControlParam paramWLANControlParam)
  {
    paramWLANControlParam.error_loc = "6";
    if (wlanControl.httpAccess == null)
    {
      DebugLog.err(this, "completeRedirectLogout,httpAccess==null");
      return;
    }
    if ((wlanControl.login_type == WLANControl.LoginType.IPASS) || (wlanControl.login_type == WLANControl.LoginType.INFLIGHT))
    {
      if (paramWLANControlParam.result_data != null)
      {
        String str2 = paramWLANControlParam.result_data.toLowerCase();
        if (str2.contains("http-equiv=\"refresh\""))
        {
          // take the target URL from the page's meta refresh tag
          int i = str2.indexOf("http-equiv=\"refresh\"");
          if (i >= 0)
          {
            int j = str2.indexOf("\">", i);
            if (j >= 0)
            {
              int k = str2.indexOf("url=", i);
              if ((k >= 0) && (k <= j))
              {
                int m = str2.indexOf(";", k);
                if ((m >= 0) && (m <= j))
                  paramWLANControlParam.redirect_url = paramWLANControlParam.result_data.substring(k + 4, m);
                else
                  paramWLANControlParam.redirect_url = paramWLANControlParam.result_data.substring(k + 4, j);
              }
            }
          }
        }
      }
      if ((paramWLANControlParam.redirect_url != null) && (paramWLANControlParam.redirect_url.startsWith("http://")))
      {
        try
        {
          String str1 = new URL(paramWLANControlParam.redirect_url).getHost();
          if (str1.indexOf("yahoo.com") >= 0)
            paramWLANControlParam.code = WLANControl.ERROR_CODE.ERROR_NO_REDIRECT;
        }
        catch (Exception localException)
        {
          DebugLog.err(this, "completeRedirectLogin err:" + localException);
        }
      }
    }
    if ((paramWLANControlParam.code != WLANControl.ERROR_CODE.ERROR_NO_REDIRECT) && ((paramWLANControlParam.code != WLANControl.ERROR_CODE.ERROR_HTTP_ERROR) || (paramWLANControlParam.http_code != 404)))
    {
      if (paramWLANControlParam.code == WLANControl.ERROR_CODE.ERROR_NO_ERROR)
      {
        if ((paramWLANControlParam.type == WLANControl.LoginType.UQ) && (paramWLANControlParam.redirect_count == 0))
        {
          paramWLANControlParam.init();
          paramWLANControlParam.redirect_count = 1;
          wlanControl.httpAccess.getRedirect(Customize.REDIRECT_CHECK_URL(paramWLANControlParam.type), wlanControl.completeRedirectLogout);
          return;
        }
        if ((paramWLANControlParam.type != WLANControl.LoginType.IPASS) && (paramWLANControlParam.type != WLANControl.LoginType.INFLIGHT))
          paramWLANControlParam.code = WLANControl.ERROR_CODE.ERROR_NO_ERROR;
        else
          paramWLANControlParam.code = WLANControl.ERROR_CODE.ERROR_LOGOUTED;
        wlanControl.logout_url = null;
        wlanControl.logout_type = WLANControl.LoginType.INVALID;
      }
      else
      {
        DebugLog.err(this, "completeRedirectLogout error code=" + paramWLANControlParam.code);
      }
    }
    else
    {
      if ((paramWLANControlParam.code == WLANControl.ERROR_CODE.ERROR_HTTP_ERROR) && (paramWLANControlParam.http_code == 404) && ((wlanControl.login_type == WLANControl.LoginType.IPASS) || (wlanControl.login_type == WLANControl.LoginType.INFLIGHT)))
      {
        wlanControl.returnToCaller(paramWLANControlParam);
        return;
      }
      URI localURI;
      try
      {
        if (wlanControl.logout_url != null)
        {
          localURI = new URI(wlanControl.logout_url);
        }
        else if (paramWLANControlParam.type == WLANControl.LoginType.NARITA)
        {
          localURI = new URI("http://" + System.getProperty("hotspot.gateway.host", "1.1.1.1"));
        }
        else if (paramWLANControlParam.type == WLANControl.LoginType.DOCOMO)
        {
          localURI = new URI("http://logout.m-zone.jp");
        }
        else if (paramWLANControlParam.type == WLANControl.LoginType.HOTSPOT)
        {
          localURI = new URI("http://logout.hotspot.ne.jp");
        }
        else
        {
          wlanControl.logout_url = null;
          wlanControl.logout_type = WLANControl.LoginType.INVALID;
          paramWLANControlParam.code = WLANControl.ERROR_CODE.ERROR_NO_ERROR;
          localURI = null;
        }
      }
      catch (URISyntaxException localURISyntaxException)
      {
        DebugLog.err(this, "completeRedirectLogout invalid redirect url:" + localURISyntaxException);
        paramWLANControlParam.error_loc = (paramWLANControlParam.error_loc + ".1");
        paramWLANControlParam.code = WLANControl.ERROR_CODE.ERROR_URL;
        localURI = null;
      }
      if (localURI != null)
      {
        String str3 = localURI.toString();
        paramWLANControlParam.init();
        paramWLANControlParam.on_logout = true;
        wlanControl.acceptCancel = false;
        if (!Customize.isWISPr(paramWLANControlParam.type))
        {
          if ((paramWLANControlParam.type == WLANControl.LoginType.LIVEDOOR) || (paramWLANControlParam.type == WLANControl.LoginType.LIVEDOOR_FON))
          {
            String str4 = Customize.REDIRECT_CHECK_URL(paramWLANControlParam.type);
            String str5 = "original_url=" + URLEncoder.encode(str4);
            wlanControl.httpAccess.post(str3, str5, wlanControl.logout_cookies, wlanControl.completeLogout);
            return;
          }
          if (paramWLANControlParam.type == WLANControl.LoginType.HOTSPOT)
          {
            wlanControl.httpAccess.getRedirect(str3, wlanControl.CompleteRedirectLogout2);
            return;
          }
        }
        wlanControl.httpAccess.get(str3, wlanControl.completeLogout);
        return;
      }
      if ((paramWLANControlParam.type != WLANControl.LoginType.IPASS) && (paramWLANControlParam.type != WLANControl.LoginType.INFLIGHT))
        paramWLANControlParam.code = WLANControl.ERROR_CODE.ERROR_NO_ERROR;
      else
        paramWLANControlParam.code = WLANControl.ERROR_CODE.ERROR_LOGOUT_NOT_COMPLETE;
    }
    wlanControl.returnToCaller(paramWLANControlParam);
  }
}
