/*
 * Marks the shared paramBuffer as an AU_EAP result with no error. It then posts the return step to
 * the given Handler, so returnToCaller runs on that Handler's thread.
 */
package jp.co.galsalia.WifiConnect;

import android.os.Handler;

class WLANControl$8
  implements Runnable
{
  final WLANControl wlanControl;
  private final Handler hand;

  WLANControl$8(WLANControl paramWLANControl, Handler paramHandler)
  {
    wlanControl = paramWLANControl;
    hand = paramHandler;
  }

  public void run()
  {
    wlanControl.paramBuffer.type = WLANControl.LoginType.AU_EAP;
    wlanControl.paramBuffer.code = WLANControl.ERROR_CODE.ERROR_NO_ERROR;
    hand.post(new WLANControl$8$1(this));
  }
}
