/*
 * Handler that, once started, calls one WirelessSwitchService method chosen by the type given at
 * construction, after a delay of timer milliseconds. For types 1, 4, 5, 6 and 7, handleMessage
 * sets handlerflg to true, so each start call fires once. Types 0, 2 and 3 re-post themselves
 * until stop() is called.
 */
package klab.cognitive.util.wireless.smartswitch;

import android.os.Handler;
import android.os.Message;

/**
 * 一定間隔で処理を実行するためのタイマーハンドラ
 *
 */
public class TimerHandler extends Handler {
	private static final int TIMER = 1000;

	private WirelessSwitchService service = null;
	private boolean handlerflg = true;
	private int timer = TIMER;
	private int type = WirelessData.TYPE_0;

	public TimerHandler(WirelessSwitchService service, int type) {
		this.service = service;
		this.type = type;
	}

	@Override
	public void handleMessage(Message msg) {
		/* 定期処理タイマー起動 */
		switch(type){
		case WirelessData.TYPE_0:
		case WirelessData.TYPE_3:
			service.wifi_reselect();
			break;
		case WirelessData.TYPE_1:
		case WirelessData.TYPE_6:
			service.wifi_switch();
			handlerflg = true;
			break;
		case WirelessData.TYPE_2:
			service.wifi_check();
			break;
		case WirelessData.TYPE_4:
			service.wifi_scan();
			handlerflg = true;
			break;
		case WirelessData.TYPE_5:
			service.wifi_auth();
			handlerflg = true;
			break;
		case WirelessData.TYPE_7:
			service.wifi_state_clear();
			handlerflg = true;
			break;
		default:
			// An unknown type returns without re-posting, so the timer ends while handlerflg stays
			// false.
			return;
		}

		/* タイマー再設定 */
		removeMessages(WirelessData.TYPE_0);
		// Whatever the type, the message posted always uses TYPE_0 as its code, which is also what
		// stop() removes.
		if(!handlerflg) {
			sendMessageDelayed(obtainMessage(WirelessData.TYPE_0), timer);
		}
	}

	public boolean ishandler(){
		return handlerflg;
	}

	public void start(int timer){
		handlerflg = false;
		this.timer = timer;
		sendMessageDelayed(obtainMessage(WirelessData.TYPE_0), this.timer);
	}

	public void stop(){
		removeMessages(WirelessData.TYPE_0);
		handlerflg = true;
	}
}
