/*
 * Runs on the Handler's thread and hands WLANControl's shared paramBuffer, holding the IXTETOR
 * result, back through returnToCaller.
 */
package jp.co.galsalia.WifiConnect;

class WLANControl$9$1
  implements Runnable
{
  final WLANControl$9 outer;

  WLANControl$9$1(WLANControl$9 param9)
  {
    outer = param9;
  }

  public void run()
  {
    outer.wlanControl.returnToCaller(outer.wlanControl.paramBuffer);
  }
}
