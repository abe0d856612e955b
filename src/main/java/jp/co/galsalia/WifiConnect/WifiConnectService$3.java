/*
 * Handles the end of a logout attempt reported by WLANControl. Outside international mode, it maps
 * the result to CONNECT or DISCONNECT and shows cancel toasts or error messages. It then rebuilds
 * the SSID setup whenever auto-login is off. In international mode it toasts the outcome,
 * broadcasts a logout action on success, and sets the mode.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Intent;
import android.widget.Toast;

class WifiConnectService$3 implements WLANControl.CallbackHandler {
	final WifiConnectService service;

	WifiConnectService$3(final WifiConnectService service) {
		this.service = service;
	}

	@Override
	public void callbackHandler(final WLANControl.WLANControlParam param) {
		final WifiConnectWidgetView widgetView = new WifiConnectWidgetView(
				service);

		if (!service.prefMgr.getBoolean("International", false)) {
			if (param.code != WLANControl.ERROR_CODE.ERROR_NO_ERROR) {
				if (param.code == WLANControl.ERROR_CODE.ERROR_CANCEL) {
					// After a cancel, the mode returns to CONNECT if a logout was in progress
					// (DISCONNECTING), and to DISCONNECT otherwise.
					if (service.currentMode == WifiConnectService.CurrentMode.DISCONNECTING) {
						service.notifySub.showToast(
								service.getString(R.string.cancel_logout), true,
								false);
						service.setMode(
								widgetView,
								WifiConnectService.CurrentMode.CONNECT, true,
								true);
					} else {
						service.notifySub.showToast(
								service.getString(R.string.cancel_logout), true,
								false);
						service.setMode(widgetView,
								WifiConnectService.CurrentMode.DISCONNECT,
								true, true);
					}
				} else {
					service.notifySub.showErrorMessage(service.currentMode,
							param.code, param.id, param.type, param.error_loc);
					// A failed logout started from DISCONNECTING returns to CONNECT; from any
					// other mode the service falls to DISCONNECT.
					if (service.currentMode == WifiConnectService.CurrentMode.DISCONNECTING) {
						service.setMode(widgetView,
								WifiConnectService.CurrentMode.CONNECT, false,
								false);
					} else {
						service.setMode(widgetView,
								WifiConnectService.CurrentMode.DISCONNECT,
								true, false);
					}
				}
			} else {
				service.setMode(widgetView,
						WifiConnectService.CurrentMode.DISCONNECT, true, false);
			}

			// This check runs after every non-international result, including success and cancel.
			if (!WifiConnectService.isAutoLogin(service)) {
				service.setupSSIDs();
			}
		} else {
			if (param.code == WLANControl.ERROR_CODE.ERROR_NO_ERROR) {
				// On success a toast is shown from a resource id, the logout action is broadcast,
				// and the mode becomes DISCONNECT.
				Toast.makeText(service, 2131231212,
						Toast.LENGTH_SHORT).show();

				final Intent intent = new Intent(
						"klab.cognitive.util.wireless.smartswitch.ACTION_LOGOUT");
				service.sendBroadcast(intent);

				service.setMode(widgetView,
						WifiConnectService.CurrentMode.DISCONNECT, true, false);
			} else if (param.code == WLANControl.ERROR_CODE.ERROR_LOGOUTED) {
				// A session that was already logged out is handled like a success as far as the
				// mode goes.
				Toast.makeText(service,
						R.string.already_logouted,
						Toast.LENGTH_SHORT).show();
				service.setMode(widgetView,
						WifiConnectService.CurrentMode.DISCONNECT, true, false);
			} else {
				// Any other failure keeps the service in CONNECT.
				Toast.makeText(service, R.string.logout_faild,
						Toast.LENGTH_SHORT).show();
				service.setMode(widgetView, WifiConnectService.CurrentMode.CONNECT,
						true, true);
			}
		}
	}
}
