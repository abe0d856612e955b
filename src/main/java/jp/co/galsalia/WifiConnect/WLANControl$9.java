/*
 * Runs the IXTETOR login for the given SSID with WLANControl's stored UserId and Password. The
 * result code is stored in the shared paramBuffer, and the return step is posted to the Handler.
 */
package jp.co.galsalia.WifiConnect;

import android.os.Handler;

class WLANControl$9
  implements Runnable
{
  final WLANControl wlanControl;
  private final String ssid;
  private final Handler hand;

  WLANControl$9(WLANControl paramWLANControl, String paramString, Handler paramHandler)
  {
    wlanControl = paramWLANControl;
    ssid = paramString;
    hand = paramHandler;
  }

  public void run()
  {
    wlanControl.paramBuffer.type = WLANControl.LoginType.IXTETOR;
    wlanControl.paramBuffer.code = Customize.loginIxtetor(wlanControl.main_context, ssid, wlanControl.UserId, wlanControl.Password);
    hand.post(new WLANControl$9$1(this));
  }
}
