package jp.co.galsalia.WifiConnect;

class WLANControl$6
  implements HttpAccess.CallbackHandler
{
  final WLANControl wlanControl;

  WLANControl$6(WLANControl paramWLANControl)
  {
    wlanControl = paramWLANControl;
  }

  public void callbackHandler(WLANControl.WLANControlParam paramWLANControlParam)
  {
    paramWLANControlParam.error_loc = "7";
    if (wlanControl.httpAccess == null)
    {
      DebugLog.err(this, "CompleteRedirectLogout2,httpAccess==null");
      return;
    }
    if (paramWLANControlParam.code == WLANControl.ERROR_CODE.ERROR_NO_ERROR)
    {
      if (paramWLANControlParam.redirect_url != null)
      {
        String[] arrayOfString = paramWLANControlParam.redirect_url.split("\\?");
        String str1 = arrayOfString[0];
        String str2;
        if (arrayOfString.length < 2)
          str2 = "ok=1";
        else
          str2 = arrayOfString[1] + "&ok=1";
        wlanControl.httpAccess.post(str1, str2, wlanControl.completeLogout);
        return;
      }
      wlanControl.logout_url = null;
      wlanControl.logout_type = WLANControl.LoginType.INVALID;
      paramWLANControlParam.code = WLANControl.ERROR_CODE.ERROR_NO_ERROR;
    }
    else if (paramWLANControlParam.code == WLANControl.ERROR_CODE.ERROR_NO_REDIRECT)
    {
      wlanControl.logout_url = null;
      wlanControl.logout_type = WLANControl.LoginType.INVALID;
      paramWLANControlParam.code = WLANControl.ERROR_CODE.ERROR_NO_ERROR;
    }
    wlanControl.returnToCaller(paramWLANControlParam);
  }
}
