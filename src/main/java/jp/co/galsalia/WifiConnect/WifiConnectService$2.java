/*
 * Handles the end of a login attempt reported by WLANControl. It first broadcasts the result code
 * and the login id. What happens next depends on the International preference: auth failures turn
 * off auto-login, captcha requests are forwarded, and auth errors are remapped. The callback then
 * sets the service's mode to CONNECT or DISCONNECT and shows the matching toast, notification or
 * error message. A successful login outside international mode also schedules the international
 * SSID download by sending a delayed empty message to LoadInternationalSsidsHandler.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Intent;
import android.widget.Toast;

class WifiConnectService$2 implements WLANControl.CallbackHandler {
	final WifiConnectService service;

	WifiConnectService$2(final WifiConnectService service) {
		this.service = service;
	}

	@Override
	public void callbackHandler(final WLANControl.WLANControlParam param) {
		final Intent intent = new Intent(
				"klab.cognitive.util.wireless.smartswitch.ACTION_AUTH_END");

		// ERROR_NO_ERROR is reported as 0, and every other code as its toInt() value.
		if (param.code == WLANControl.ERROR_CODE.ERROR_NO_ERROR) {
			intent.putExtra("result", 0);
		} else {
			intent.putExtra("result", param.code.toInt());
		}
		// The login time is cast to int, which truncates a wider value.
		intent.putExtra("id", (int) service.last_login_time);
		service.sendBroadcast(intent);

		// Outside international mode, an auth failure turns auto-login off, rebuilds the SSID
		// setup and clears isCnESwiched before the shared mode handling below.
		if (!service.prefMgr.getBoolean("International", false)) {
			if (param.code == WLANControl.ERROR_CODE.ERROR_AUTH) {
				service.switchAutoLogin(false);
				service.setupSSIDs();

				service.isCnESwiched = false;
			}
		} else {
			// A captcha request is forwarded to the captcha screen by broadcast and returns before
			// any mode change, so the mode stays as it is for now.
			if (param.code == WLANControl.ERROR_CODE.ERROR_REQUEST_CAPTCHA) {
				final Intent newintent = new Intent(
						"jp.co.galsalia.WifiConnect.CaptchaScreen.ACTION_CAPTCHA");
				newintent.putExtra("captcha_code", 1);
				newintent.putExtra("captcha_url", param.captcha_url);
				newintent.putExtra("captcha_target_url",
						param.captcha_target_url);
				newintent.putExtra("captcha_results_url",
						param.captcha_result_url);
				service.sendBroadcast(newintent);
				return;
			} else if (param.code == WLANControl.ERROR_CODE.ERROR_AUTH) {
				// The broadcast above already carried ERROR_AUTH; from here on, the error branch
				// reports the international-specific code.
				param.code = WLANControl.ERROR_CODE.ERROR_AUTH_INTERNATIONAL;
			}
		}

		final WifiConnectWidgetView widgetView = new WifiConnectWidgetView(
				service);

		// ログイン成功時
		if (param.code == WLANControl.ERROR_CODE.ERROR_NO_ERROR
				|| param.code == WLANControl.ERROR_CODE.ERROR_LOGINED) {
			// A fresh login and an already logged-in session both end in CONNECT.
			service.setMode(widgetView, WifiConnectService.CurrentMode.CONNECT,
					true, false);

			if (!service.prefMgr.getBoolean("International", false)) {
				try {
					// The 5-second delayed send is wrapped in try, so a failure is only logged and
					// does not stop the login completion.
					service.LoadInternationalSsidsHandler
					.sendEmptyMessageDelayed(0, 5000);
				} catch (Exception e) {
					DebugLog.err(this,
							"completeLogin() e=" + e.toString());
				}
			} else {
				if (param.code == WLANControl.ERROR_CODE.ERROR_NO_ERROR) {
					Toast.makeText(
							service,
							R.string.loggedin_softbank_free_spots,
							Toast.LENGTH_SHORT).show();
				} else if (param.code == WLANControl.ERROR_CODE.ERROR_LOGINED) {
					Toast.makeText(service,
							R.string.already_loggedin,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		// キャンセル時
		else if (param.code == WLANControl.ERROR_CODE.ERROR_CANCEL) {
			// On cancel the mode goes back to DISCONNECT if a login was still CONNECTING; from any
			// other mode it goes to CONNECT.
			if (service.currentMode == WifiConnectService.CurrentMode.CONNECTING) {
				service.setMode(widgetView,
						WifiConnectService.CurrentMode.DISCONNECT, true, true);
			} else {
				service.setMode(widgetView,
						WifiConnectService.CurrentMode.CONNECT, true, true);
			}
		}
		// エラー時
		else {
			// Any code not handled above shows the error details and a disconnect notification,
			// then sets DISCONNECT.
			service.notifySub.showErrorMessage(service.currentMode, param.code,
					param.id, param.type, param.error_loc, param.error_info);
			service.notifySub.showNotify(null,
					service.disconnectNotifyString(), true, service.currentMode);
			service.setMode(widgetView,
					WifiConnectService.CurrentMode.DISCONNECT, false, false);
		}
	}
}
