/*
 * A logout step that sends a redirect's query back with "ok=1" appended, by POST to
 * completeLogout. No redirect, or a successful answer with no URL, counts as logged out: the
 * stored logout details are cleared and ERROR_NO_ERROR is returned.
 */
package jp.co.galsalia.WifiConnect;

class WLANControl$6
  implements HttpAccess.CallbackHandler
{
  final WLANControl wlanControl;

  WLANControl$6(WLANControl control)
  {
    wlanControl = control;
  }

  public void callbackHandler(WLANControl.WLANControlParam param)
  {
    param.error_loc = "7";
    if (wlanControl.httpAccess == null)
    {
      DebugLog.err(this, "CompleteRedirectLogout2,httpAccess==null");
      return;
    }
    if (param.code == WLANControl.ERROR_CODE.ERROR_NO_ERROR)
    {
      if (param.redirect_url != null)
      {
        String[] urlParts = param.redirect_url.split("\\?");
        String url = urlParts[0];
        String postData;
        if (urlParts.length < 2)
          postData = "ok=1";
        else
          postData = urlParts[1] + "&ok=1";
        wlanControl.httpAccess.post(url, postData, wlanControl.completeLogout);
        return;
      }
      wlanControl.logout_url = null;
      wlanControl.logout_type = WLANControl.LoginType.INVALID;
      param.code = WLANControl.ERROR_CODE.ERROR_NO_ERROR;
    }
    else if (param.code == WLANControl.ERROR_CODE.ERROR_NO_REDIRECT)
    {
      wlanControl.logout_url = null;
      wlanControl.logout_type = WLANControl.LoginType.INVALID;
      param.code = WLANControl.ERROR_CODE.ERROR_NO_ERROR;
    }
    wlanControl.returnToCaller(param);
  }
}
