/*
 * Receives screen broadcasts. On each one it clears the stored last SSIDs, refreshes the widget
 * and passes the current mode back to setMode. It then pauses or starts the visualizer and the
 * update receiver by broadcast. In CONNECT mode it also cancels the periodic update timer when the
 * screen turns off and recreates it when the screen turns on.
 */
package jp.co.galsalia.WifiConnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;

class WifiConnectService$5 extends BroadcastReceiver {
	final WifiConnectService service;

	WifiConnectService$5(final WifiConnectService service) {
		this.service = service;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final WifiConnectWidgetView widgetView = new WifiConnectWidgetView(
				service);

		// 最後に接続した情報をクリア
		service.delete_last_ssids();

		service.updateUIs(widgetView);
		// The current mode is passed back unchanged, so no mode transition happens here.
		service.setMode(widgetView, service.currentMode, false, false);

		if (service.currentMode == WifiConnectService.CurrentMode.CONNECT) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
			{
				if (service.updateTimer != null) {
					service.updateTimer.cancel();
					service.updateTimer = null;
				}

				final Intent visuInt = new Intent(
						"WifiConnectVisualizeiReceiver.PAUSE_VISUALIZE");
				service.sendBroadcast(visuInt);
			} else {
				// スクリーンON時
				if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					// The timer's first run comes after 1 s and it repeats every 2 s; the null
					// check keeps a second timer from being created.
					if (service.updateTimer == null) {
						service.updateTimer = new Timer();
						service.updateTimer.schedule(new WifiConnectService$MyTimerTask(
								service), 1000, 2000);
					}

					service.checkSecurityNotify();

					final Intent visuInt = new Intent(
							"WifiConnectVisualizeiReceiver.START_VISUALIZE");
					service.sendBroadcast(visuInt);

					final Intent intentCNE = new Intent(
							"WifiConnectCneUpdateReceiver.START");
					service.sendBroadcast(intentCNE);
				}
			}
		}

		// These broadcasts go out in every mode, so in CONNECT mode the visualizer pause or start
		// broadcast is sent a second time.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			final Intent visuInt = new Intent(
					"WifiConnectVisualizeiReceiver.PAUSE_VISUALIZE");
			service.sendBroadcast(visuInt);

			final Intent intentCNE = new Intent(
					"WifiConnectCneUpdateReceiver.PAUSE");
			service.sendBroadcast(intentCNE);
		} else {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				final Intent visuInt = new Intent(
						"WifiConnectVisualizeiReceiver.START_VISUALIZE");
				service.sendBroadcast(visuInt);

				final Intent intentCNE = new Intent(
						"WifiConnectCneUpdateReceiver.START");
				service.sendBroadcast(intentCNE);
			}
		}
	}
}
