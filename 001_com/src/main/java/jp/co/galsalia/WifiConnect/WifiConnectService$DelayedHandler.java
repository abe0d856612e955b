package jp.co.galsalia.WifiConnect;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Message codes: 1 resumes monitoring, 2 starts a login, 3 re-evaluates the network, and 10 and 11
 * restart the connect service.
 */
class WifiConnectService$DelayedHandler extends Handler {
	final WifiConnectService service;

	WifiConnectService$DelayedHandler(final WifiConnectService service) {
		this.service = service;
	}

	@Override
	public void dispatchMessage(final Message msg) {
		// Calling super keeps the normal Handler dispatch ahead of the code checks.
		super.dispatchMessage(msg);
		if (msg.what == 1) {
			// 既にBindCountが0の場合のみ実行
			if (WifiConnectService.bindCount == 0) {
				if (service.wifiControl != null) {
					service.wifiControl.resumeMonitor();
				}
			}
		} else if (msg.what == 2) // 検索メッセージを受けての接続コントロール
		{
			if (service.getLoginType() != WLANControl$LoginType.INVALID) {
				// The login goes through the service's own button-click intent, so it follows the
				// same path as a user click.
				final Intent button_intent = new Intent(service,
						WifiConnectService.class);
				button_intent
				.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_BUTTON_CLICK");
				button_intent.putExtra("appWidgetId", -1);
				service.startService(button_intent);
			} else {
				service.last_auto_connect = false;
			}
		} else if (msg.what == 3) // ssid通知切替メッセージを受けての処理
		{
			// 最新のネットワーク状態で画面更新
			service.networkChange.callbackHandler(null, null);
		} else if (msg.what == 10 || msg.what == 11) // スキャン結果受け取りを受けての処理、コネクティビティの変更を受けての処理
		{
			service.StartConnectService(true);
			if (service.currentMode == WifiConnectService$CurrentMode.DISCONNECT) {
				// Only message 10 queues a login, while 11 just restarts the service.
				if (msg.what == 10)
				// 接続コントロールを行うメッセージを送る
				{
					service.delayedHandler.removeMessages(2);
					service.delayedHandler.sendEmptyMessageDelayed(2, 0);
				}
			}
		}
	}
}
