package jp.co.galsalia.WifiConnect;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

class WLANControl$4
  implements HttpAccess.CallbackHandler
{
  final WLANControl wlanControl;

  WLANControl$4(WLANControl paramWLANControl)
  {
    wlanControl = paramWLANControl;
  }

  public void callbackHandler(WLANControl.WLANControlParam paramWLANControlParam)
  {
    String str = null;
    paramWLANControlParam.error_loc = "4";
    if (wlanControl.httpAccess == null)
      DebugLog.err(this, "completeRedirectLogin,httpAccess==null");
    if (paramWLANControlParam.code == WLANControl.ERROR_CODE.ERROR_NO_ERROR)
    {
      if ((paramWLANControlParam.type == WLANControl.LoginType.IPASS) || (paramWLANControlParam.type == WLANControl.LoginType.INFLIGHT))
      {
        if (paramWLANControlParam.wispr_data != null)
        {
          wlanControl.completeGetLoginPage.callbackHandler(paramWLANControlParam);
          return;
        }
        if ((paramWLANControlParam.redirect_url != null) && (paramWLANControlParam.redirect_url.startsWith("http://")))
        {
          try
          {
            String str3 = new URL(paramWLANControlParam.redirect_url).getHost();
            if (str3.indexOf("yahoo.com") >= 0)
            {
              paramWLANControlParam.code = WLANControl.ERROR_CODE.ERROR_LOGINED;
              wlanControl.returnToCaller(paramWLANControlParam);
              return;
            }
          }
          catch (Exception localException)
          {
            DebugLog.err(this, "completeRedirectLogin err:" + localException);
          }
        }
      }
      if (paramWLANControlParam.redirect_url.length() > 0)
      {
        if ((paramWLANControlParam.type == WLANControl.LoginType.NARITA) && (paramWLANControlParam.redirect_count == 0) && (paramWLANControlParam.redirect_url.contains(":2111/")))
        {
          paramWLANControlParam.init();
          paramWLANControlParam.redirect_count = 1;
          wlanControl.httpAccess.getRedirect(Customize.REDIRECT_CHECK_URL(paramWLANControlParam.type), wlanControl.completeRedirectLogin);
          return;
        }
        URI localURI2;
        try
        {
          localURI2 = new URI(paramWLANControlParam.redirect_url);
        }
        catch (URISyntaxException localURISyntaxException)
        {
          DebugLog.err(this, "completeRedirectLogin invalid redirect url:" + localURISyntaxException);
          if ((paramWLANControlParam.type == WLANControl.LoginType.WI2) || (paramWLANControlParam.type == WLANControl.LoginType.UQ) || (paramWLANControlParam.type == WLANControl.LoginType.AU))
          {
            paramWLANControlParam.redirect_url = paramWLANControlParam.redirect_url.replaceAll(" ", "%20");
            try
            {
              localURI2 = new URI(paramWLANControlParam.redirect_url);
            }
            catch (URISyntaxException localURISyntaxException2)
            {
              localURI2 = null;
            }
          }
          else
          {
            localURI2 = null;
          }
          if (localURI2 == null)
          {
            paramWLANControlParam.error_loc = (paramWLANControlParam.error_loc + ".1");
            paramWLANControlParam.code = WLANControl.ERROR_CODE.ERROR_URL;
            localURI2 = null;
          }
        }
        if (localURI2 != null)
        {
          int k;
          if (localURI2.getScheme().equals("https"))
            k = 0;
          else
            k = 1;
          if (k != 0)
          {
            if ((paramWLANControlParam.type != WLANControl.LoginType.NARITA) && (paramWLANControlParam.type != WLANControl.LoginType.LIVEDOOR) && (paramWLANControlParam.type != WLANControl.LoginType.LIVEDOOR_FON))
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
            String str1 = new String(paramWLANControlParam.redirect_url);
            int m = 1 + paramWLANControlParam.redirect_count;
            String str2 = paramWLANControlParam.redirect_url;
            paramWLANControlParam.init();
            paramWLANControlParam.redirect_count = m;
            paramWLANControlParam.on_logout = false;
            if ((paramWLANControlParam.type != WLANControl.LoginType.LIVEDOOR) && (paramWLANControlParam.type != WLANControl.LoginType.LIVEDOOR_FON))
            {
              if (paramWLANControlParam.type == WLANControl.LoginType.AU)
              {
                paramWLANControlParam.other_param = str2;
                wlanControl.httpAccess.get(str1, wlanControl.completeGetLoginPage);
                return;
              }
              if (paramWLANControlParam.type == WLANControl.LoginType.HOTSPOT)
              {
                wlanControl.logout_url = null;
                String str4 = "login_name=" + wlanControl.userid_str + "&password=" + wlanControl.password_str;
                String str5 = localURI2.getQuery();
                if (str5 != null)
                  str4 = str4 + "&" + str5;
                URI localURI4;
                try
                {
                  localURI4 = new URI(localURI2.getScheme() + "://" + localURI2.getHost() + (localURI2.getPort() != -1 ? ":" + localURI2.getPort() : "") + localURI2.getPath());
                }
                catch (URISyntaxException localURISyntaxException1)
                {
                  paramWLANControlParam.error_loc = (paramWLANControlParam.error_loc + ".3");
                  paramWLANControlParam.code = WLANControl.ERROR_CODE.ERROR_URL;
                  localURI4 = null;
                }
                if (localURI4 != null)
                {
                  String str6 = localURI4.toString();
                  ArrayList localArrayList = new ArrayList(paramWLANControlParam.cookies);
                  paramWLANControlParam.init();
                  wlanControl.userid_str = null;
                  wlanControl.password_str = null;
                  wlanControl.acceptCancel = false;
                  wlanControl.httpAccess.post(str6, str4, localArrayList, wlanControl.completePost);
                }
                return;
              }
              wlanControl.httpAccess.get(str1, wlanControl.completeGetLoginPage);
              return;
            }
            if (paramWLANControlParam.redirect_count == 1)
            {
              wlanControl.httpAccess.getRedirect(str1, wlanControl.completeRedirectLogin);
              return;
            }
            paramWLANControlParam.other_param = str2;
            wlanControl.httpAccess.get(str1, wlanControl.completeGetLoginPage);
            return;
          }
          DebugLog.err(this, "completeRedirectLogin invalid https url");
          paramWLANControlParam.error_loc = (paramWLANControlParam.error_loc + ".2");
          paramWLANControlParam.code = WLANControl.ERROR_CODE.ERROR_URL;
        }
      }
      else
      {
        if (wlanControl.login_type == WLANControl.LoginType.INFLIGHT)
        {
          paramWLANControlParam.code = WLANControl.ERROR_CODE.ERROR_REQUEST_CAPTCHA;
          String str1 = wlanControl.wifiControl.connectedSSID();
          paramWLANControlParam.captcha_url = WifiConnectLoadInternationalSsids.getCaptchaURL(str1);
          paramWLANControlParam.captcha_target_url = WifiConnectLoadInternationalSsids.getCaptchaTargetURL(str1);
          wlanControl.returnToCaller(paramWLANControlParam);
          return;
        }
        DebugLog.err(this, "completeRedirectLogin no redirect URL");
        paramWLANControlParam.code = WLANControl.ERROR_CODE.ERROR_NO_REDIRECT;
      }
    }
    else if ((paramWLANControlParam.code == WLANControl.ERROR_CODE.ERROR_NO_REDIRECT) || ((paramWLANControlParam.code == WLANControl.ERROR_CODE.ERROR_HTTP_ERROR) && (paramWLANControlParam.http_code == 404)))
    {
      if ((paramWLANControlParam.type == WLANControl.LoginType.IPASS) || (paramWLANControlParam.type == WLANControl.LoginType.INFLIGHT))
      {
        if ((paramWLANControlParam.code == WLANControl.ERROR_CODE.ERROR_HTTP_ERROR) && (paramWLANControlParam.http_code == 404))
        {
          wlanControl.returnToCaller(paramWLANControlParam);
          return;
        }
        if (paramWLANControlParam.result_data != null)
        {
          String str7 = paramWLANControlParam.result_data.toLowerCase();
          if (str7.contains("http-equiv=\"refresh\""))
          {
            // take the target URL from the page's meta refresh tag
            int m1 = str7.indexOf("http-equiv=\"refresh\"");
            if (m1 >= 0)
            {
              int n = str7.indexOf("\">", m1);
              if (n >= 0)
              {
                int i1 = str7.indexOf("url=", m1);
                if ((i1 >= 0) && (i1 <= n))
                {
                  int i2 = str7.indexOf(";", i1);
                  if ((i2 >= 0) && (i2 <= n))
                    str = paramWLANControlParam.result_data.substring(i1 + 4, i2);
                  else
                    str = paramWLANControlParam.result_data.substring(i1 + 4, n);
                }
              }
            }
            if (str != null)
            {
              int k1 = 1 + paramWLANControlParam.redirect_count;
              paramWLANControlParam.init();
              paramWLANControlParam.redirect_count = k1;
              wlanControl.httpAccess.getRedirect(str, wlanControl.completeRedirectLogin);
              return;
            }
            paramWLANControlParam.code = WLANControl.ERROR_CODE.ERROR_URL;
            wlanControl.returnToCaller(paramWLANControlParam);
            return;
          }
        }
      }
      if (((wlanControl.login_type == WLANControl.LoginType.NARITA) || ((!Customize.isWISPr(wlanControl.login_type)) && (wlanControl.login_type == WLANControl.LoginType.UQ))) && (paramWLANControlParam.redirect_count <= 2))
      {
        if ((paramWLANControlParam.result_data != null) && (paramWLANControlParam.result_data.toLowerCase().contains("http-equiv=\"refresh\"")))
        {
          int k = 1 + paramWLANControlParam.redirect_count;
          paramWLANControlParam.init();
          paramWLANControlParam.next_delay = 2000;
          paramWLANControlParam.redirect_count = k;
          wlanControl.httpAccess.getRedirect(Customize.REDIRECT_CHECK_URL(wlanControl.login_type), wlanControl.completeRedirectLogin);
          return;
        }
        paramWLANControlParam.init();
        paramWLANControlParam.redirect_count = 2;
        paramWLANControlParam.next_delay = 1000;
        wlanControl.httpAccess.get("http://" + System.getProperty("hotspot.gateway.host", "1.1.1.1"), wlanControl.completeGetLoginPage);
        return;
      }
      if ((wlanControl.login_type == WLANControl.LoginType.IPASS) || (wlanControl.login_type == WLANControl.LoginType.INFLIGHT))
        paramWLANControlParam.code = WLANControl.ERROR_CODE.ERROR_LOGINED;
      else
        paramWLANControlParam.code = WLANControl.ERROR_CODE.ERROR_NO_ERROR;
      if (wlanControl.login_type != wlanControl.logout_type)
      {
        wlanControl.logout_type = WLANControl.LoginType.INVALID;
        wlanControl.logout_url = null;
      }
    }
    wlanControl.returnToCaller(paramWLANControlParam);
  }
}
