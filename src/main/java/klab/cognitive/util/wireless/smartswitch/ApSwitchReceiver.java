package klab.cognitive.util.wireless.smartswitch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Forwards every received intent to a handler as message 0.
 */
public class ApSwitchReceiver extends BroadcastReceiver {

	private Handler handler = null;

	/**
	 * @param handler handler that receives the forwarded intents
	 */
	public ApSwitchReceiver(Handler handler) {
		this.handler = handler;
	}
		
	@Override
	public void onReceive(Context context, Intent intent) {
		// The handler must be non-null. The intent is passed as the message object with what 0 and
		// is handled on the handler's thread.
		handler.sendMessage(handler.obtainMessage(0, intent));
	}

}
