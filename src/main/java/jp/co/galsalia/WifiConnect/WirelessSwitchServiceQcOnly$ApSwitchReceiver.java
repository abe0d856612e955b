/*
 * Forwards each broadcast it receives, unchanged, as message 0 to the handler it was given, so the
 * intent is processed on that handler's thread instead of inside onReceive.
 */
package jp.co.galsalia.WifiConnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class WirelessSwitchServiceQcOnly$ApSwitchReceiver extends BroadcastReceiver
{
	final WirelessSwitchServiceQcOnly service;
	private Handler handler = null;
	public WirelessSwitchServiceQcOnly$ApSwitchReceiver(WirelessSwitchServiceQcOnly _service, Handler _handler)
	{
		service = _service;
		handler = _handler;
	}
	@Override
	public void onReceive(Context context, Intent intent)
	{
		handler.sendMessage(handler.obtainMessage(0, intent));
	}
}
