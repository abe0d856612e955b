/*
 * Handles the answer to a logout request. For types other than IPASS and INFLIGHT, a successful
 * answer leads to a new redirect check through completeCheckRedirect. For IPASS and INFLIGHT,
 * WISPr XML is taken from the body, and its MessageType and ResponseCode decide the outcome.
 */
package jp.co.galsalia.WifiConnect;

class WLANControl$5
  implements HttpAccess.CallbackHandler
{
  final WLANControl wlanControl;

  WLANControl$5(WLANControl control)
  {
    wlanControl = control;
  }

  public void callbackHandler(WLANControl.WLANControlParam param)
  {
    param.error_loc = "5";
    if (wlanControl.httpAccess == null)
    {
      DebugLog.err(this, "completeLogout,httpAccess==null");
      wlanControl.returnToCaller(param);
      return;
    }
    if (param.code == WLANControl.ERROR_CODE.ERROR_NO_ERROR)
    {
      if ((wlanControl.login_type != WLANControl.LoginType.IPASS) && (wlanControl.login_type != WLANControl.LoginType.INFLIGHT))
      {
        wlanControl.httpAccess.getRedirect(Customize.REDIRECT_CHECK_URL(param.type), wlanControl.completeCheckRedirect);
        return;
      }
      String wisprData = Customize.getWISPrData(param.result_data);
      WLANControl.XMLParser parser = new WLANControl.XMLParser();
      // retry with XML entities escaped when the raw data does not parse
      if ((parser.parse(wisprData, wlanControl.login_type)) || ((wisprData.contains("&")) && (parser.parse(wisprData.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;"), wlanControl.login_type))))
      {
        String messageType = parser.getParam("MessageType");
        String responseCode = parser.getParam("ResponseCode");
        if ((messageType != null) && (responseCode != null))
        {
          try
          {
            int i = Integer.valueOf(messageType).intValue();
            int j = Integer.valueOf(responseCode).intValue();
            // MessageType 130 with ResponseCode 150 means the logout was accepted. The stored
            // logout details are cleared, and the param is returned unchanged.
            if ((i == 130) && (j == 150))
            {
              wlanControl.logout_type = WLANControl.LoginType.INVALID;
              wlanControl.logout_url = null;
              wlanControl.returnToCaller(param);
              return;
            }
            // MessageType 110 with ResponseCode 200 plus a NextURL means the trimmed NextURL is
            // fetched after setNextDelay(1000), and that answer comes back into this same handler.
            if ((i == 110) && (j == 200))
            {
              String nextUrl = parser.getParam("NextURL");
              if (nextUrl != null)
              {
                String url = nextUrl.trim();
                param.init();
                wlanControl.httpAccess.setNextDelay(1000);
                wlanControl.httpAccess.get(url, wlanControl.completeLogout);
                return;
              }
            }
          }
          catch (NumberFormatException e)
          {
          }
          // Any other pair, a missing NextURL, or a value that is not a number gives
          // ERROR_LOGOUT_NOT_COMPLETE. XML that fails to parse both times leaves the code as it
          // came in.
          param.code = WLANControl.ERROR_CODE.ERROR_LOGOUT_NOT_COMPLETE;
        }
      }
    }
    wlanControl.returnToCaller(param);
  }
}
