/*
 * Forwards the cycle timer broadcast to MgrService as a startService call with the same action.
 * There is no agreement or running check, so each timer tick reaches the service, while null
 * intents and other actions do nothing.
 */
package jp.co.lanretix.checker_android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.lanretix.checker_android.debug.DebugLog;
import jp.co.lanretix.checker_android.service.MgrService;

public class CycleTimerReceiver extends BroadcastReceiver {

	private static final String TAG = "CycleTimerReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.LOGD(TAG, "start - onRecieve(Context, Intent)");
		String action = null;
		Intent execIntent = null;

		if (intent != null) {
			action = intent.getAction();
			// The null test comes first so equals is never called on a null action.
			if ((action != null) && action.equals("jp.co.lanretix.checker_android.CYCLE_TIMER")) {
				execIntent = new Intent(context, MgrService.class);
				execIntent.setAction("jp.co.lanretix.checker_android.CYCLE_TIMER");
				context.startService(execIntent);
			}
		}
		DebugLog.LOGD(TAG, "end1 - onRecieve(Context, Intent)");
	}
}
