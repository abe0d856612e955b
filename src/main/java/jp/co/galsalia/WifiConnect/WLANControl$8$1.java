/*
 * Runs on the Handler's thread and hands WLANControl's shared paramBuffer back through
 * returnToCaller.
 */
package jp.co.galsalia.WifiConnect;

class WLANControl$8$1
  implements Runnable
{
  final WLANControl$8 outer;

  WLANControl$8$1(WLANControl$8 param8)
  {
    outer = param8;
  }

  public void run()
  {
    outer.wlanControl.returnToCaller(outer.wlanControl.paramBuffer);
  }
}
