package jp.co.galsalia.WifiConnect;

public abstract interface WLANControl$CallbackHandler
{
  public abstract void callbackHandler(WLANControl$WLANControlParam paramWLANControlParam);
}
