/*
 * Runs on the handler's thread after each timer tick. It builds a new widget view and passes the
 * service's current mode to setMode, refreshing through the usual mode path.
 */
package jp.co.galsalia.WifiConnect;

class WifiConnectService$MyTimerTask$1 implements Runnable {
	final WifiConnectService$MyTimerTask task;

	WifiConnectService$MyTimerTask$1(
			final WifiConnectService$MyTimerTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		final WifiConnectWidgetView widgetView = new WifiConnectWidgetView(
				task.service);

		task.service.setMode(widgetView,
				task.service.currentMode, false, false);
	}
}
