/*
 * Relays two alarm broadcasts to MgrService by starting it with the same action string. A null
 * intent, a null action or any other action does nothing.
 */
package jp.co.lanretix.checker_android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.lanretix.checker_android.debug.DebugLog;
import jp.co.lanretix.checker_android.service.MgrService;
import jp.co.lanretix.checker_android.system.SystemServices;
import jp.co.lanretix.checker_android.util.CheckAgreement;

public class AlarmReceiver extends BroadcastReceiver {

	private static final String TAG = "AlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.LOGD(TAG, "start - onReceive(Context,Intent)");
		String action = null;
		Intent execIntent = null;

		if (intent != null) {
			action = intent.getAction();
			if (action != null) {
				DebugLog.LOGI(TAG, "broadcast: action=" + action);
				if (action.equals("jp.co.lanretix.checker_android.AUTO_SEND_TIME")) {
					DebugLog.LOGI(TAG, "自動送信AlarmIntent受信");
					// 規約同意済みかつサービス未起動の場合のみ起動
					if (CheckAgreement.isAgreed(context) && !SystemServices.isRunning(context)) {
						execIntent = new Intent(context, MgrService.class);
						execIntent.setAction("jp.co.lanretix.checker_android.AUTO_SEND_TIME");
						context.startService(execIntent);
					}
				} else if (action.equals("jp.co.lanretix.checker_android.SELF_RESTART")) {
					DebugLog.LOGI(TAG, "Received SELF_RESTART");
					// Self-restart skips both checks and starts the service in every case.
					execIntent = new Intent(context, MgrService.class);
					execIntent.setAction("jp.co.lanretix.checker_android.SELF_RESTART");
					context.startService(execIntent);
				}
			}
		}
		DebugLog.LOGD(TAG, "end1 - onReceive(Context,Intent)");
	}
}
