package jp.co.galsalia.WifiConnect;

class WLANControl$5
  implements HttpAccess.CallbackHandler
{
  final WLANControl wlanControl;

  WLANControl$5(WLANControl paramWLANControl)
  {
    wlanControl = paramWLANControl;
  }

  public void callbackHandler(WLANControl.WLANControlParam paramWLANControlParam)
  {
    paramWLANControlParam.error_loc = "5";
    if (wlanControl.httpAccess == null)
    {
      DebugLog.err(this, "completeLogout,httpAccess==null");
      wlanControl.returnToCaller(paramWLANControlParam);
      return;
    }
    if (paramWLANControlParam.code == WLANControl.ERROR_CODE.ERROR_NO_ERROR)
    {
      if ((wlanControl.login_type != WLANControl.LoginType.IPASS) && (wlanControl.login_type != WLANControl.LoginType.INFLIGHT))
      {
        wlanControl.httpAccess.getRedirect(Customize.REDIRECT_CHECK_URL(paramWLANControlParam.type), wlanControl.completeCheckRedirect);
        return;
      }
      String str1 = Customize.getWISPrData(paramWLANControlParam.result_data);
      WLANControl.XMLParser localXMLParser = new WLANControl.XMLParser();
      // retry with XML entities escaped when the raw data does not parse
      if ((localXMLParser.parse(str1, wlanControl.login_type)) || ((str1.contains("&")) && (localXMLParser.parse(str1.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;"), wlanControl.login_type))))
      {
        String str2 = localXMLParser.getParam("MessageType");
        String str3 = localXMLParser.getParam("ResponseCode");
        if ((str2 != null) && (str3 != null))
        {
          try
          {
            int i = Integer.valueOf(str2).intValue();
            int j = Integer.valueOf(str3).intValue();
            if ((i == 130) && (j == 150))
            {
              wlanControl.logout_type = WLANControl.LoginType.INVALID;
              wlanControl.logout_url = null;
              wlanControl.returnToCaller(paramWLANControlParam);
              return;
            }
            if ((i == 110) && (j == 200))
            {
              String str4 = localXMLParser.getParam("NextURL");
              if (str4 != null)
              {
                String str5 = str4.trim();
                paramWLANControlParam.init();
                wlanControl.httpAccess.setNextDelay(1000);
                wlanControl.httpAccess.get(str5, wlanControl.completeLogout);
                return;
              }
            }
          }
          catch (NumberFormatException localNumberFormatException)
          {
          }
          paramWLANControlParam.code = WLANControl.ERROR_CODE.ERROR_LOGOUT_NOT_COMPLETE;
        }
      }
    }
    wlanControl.returnToCaller(paramWLANControlParam);
  }
}
