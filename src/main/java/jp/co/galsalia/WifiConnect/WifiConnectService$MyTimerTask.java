/*
 * Timer task that, on every tick of the Timer thread, posts a refresh runnable to its own Handler,
 * so that setMode runs on the handler's thread and not on the timer thread.
 */
package jp.co.galsalia.WifiConnect;

import android.os.Handler;

import java.util.TimerTask;

class WifiConnectService$MyTimerTask extends TimerTask {
	final WifiConnectService service;
	/**
	 * new Handler() binds to the Looper of the thread that constructs the task, so that thread
	 * must have one.
	 */
	private final Handler updateTimerHandler = new Handler();

	WifiConnectService$MyTimerTask(final WifiConnectService service) {
		this.service = service;
	}

	@Override
	public void run() {
		this.updateTimerHandler.post(
				new WifiConnectService$MyTimerTask$1(this));
	}
}
