/*
 * Reacts to network-status callbacks from WifiControl by tracking the Wi-Fi association and
 * driving automatic login. When Wi-Fi is switched on or off, it records the change in the
 * wifi_off_detect preference and returns. On scan or connectivity broadcasts, it pushes back the
 * delayed messages 10, 2 and 11 that are already pending on delayedHandler. It then reads
 * isConnected(). When connected, it compares the current SSID with the last ones, queues login
 * message 2 or drops to DISCONNECT, and refreshes the widget. When not connected, it resets the
 * tracking fields and sets DISCONNECT. The service's last_* fields carry this state from one call
 * to the next.
 */
package jp.co.galsalia.WifiConnect;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Build;

class WifiConnectService$4 implements WifiControl.NetworkStatusChangeHandler {
	final WifiConnectService service;

	WifiConnectService$4(final WifiConnectService service) {
		this.service = service;
	}

	@Override
	public void callbackHandler(final String action,
			final SupplicantState status) {
		// When mainStart is false and no clients are registered, the tracking fields are reset and
		// the event is otherwise ignored.
		if (WifiConnectService.mainStart == false) {
			if (service.Clients.isEmpty()) {
				service.last_find_wifi_ssid = false;
				service.last_find_ssid = false;
				service.last_auto_connect = false;
				service.last_login_ssid = null;
				service.last_associate_ssid = null;
				return;
			}
		}

		int wifi_type;

		if (action != null) {
			// Wi-Fi状態が変更されたとき
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// Wi-Fi turning off records wifi_off_detect only when auto-login is on. Wi-Fi
				// turning on clears a set flag and, if auto-login is off, clears the SSID key and
				// rebuilds the SSIDs. Either way the call ends here.
				if (service.wifiControl.isWifiEnabled() == false) {
					if (service.prefMgr.getBoolean("wifi_off_detect", false) == false) {
						if (WifiConnectService.isAutoLogin(service)) {
							final SharedPreferences.Editor editor = service.prefMgr.edit();
							editor.putBoolean("wifi_off_detect", true);
							editor.commit();
						}
					}

					return;
				} else {
					if (service.prefMgr.getBoolean("wifi_off_detect", false)) {
						final SharedPreferences.Editor editor = service.prefMgr.edit();
						editor.putBoolean("wifi_off_detect", false);
						editor.commit();

						if (WifiConnectService.isAutoLogin(service) == false) {
							service.unsetSsidKey();
							service.setupSSIDs();
						}
					}
				}
				return;
			} else {
				// Every other non-null action first refreshes the security notification and the
				// international SSID check.
				service.checkSecurityNotify();
				service.checkInternationalSsid();
				if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
					if (service.wifiControl.isWifiEnabled() == true) {
						// 接続状態待ち設定の場合
						if (service.delayedHandler.hasMessages(10) == true) {
							service.delayedHandler.removeMessages(10);
							service.delayedHandler
							.sendEmptyMessageDelayed(
									10, 1000);
							// 検索メッセージ中に入っている場合は接続コントロールも行う
							if (service.delayedHandler.hasMessages(2) == true) {
								service.delayedHandler.removeMessages(2);
								service.delayedHandler
								.sendEmptyMessageDelayed(
										2, 1000);
							}
						}
					}
				} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					if (service.wifiControl.isWifiEnabled() == true) {
						// 接続状態待ち設定の場合
						if (service.delayedHandler.hasMessages(11) == true)
						{
							// While message 11 is pending, a connected state (1) reschedules it
							// for 1 s, and any other state for 10 s.
							wifi_type = service.wifiControl.isConnected();

							// 接続完了の場合は即座にログイン制御へ
							if (wifi_type == 1) {
								service.delayedHandler.removeMessages(11);
								service.delayedHandler
								.sendEmptyMessageDelayed(
										11, 1000);
							} else {
								service.delayedHandler.removeMessages(11);
								service.delayedHandler.sendEmptyMessageDelayed(
										11, 10000);
							}
						}
					}
				}
			}
		}

		// A null action, and any action other than the Wi-Fi state change, reaches this point.
		final WifiConnectWidgetView widgetView = new WifiConnectWidgetView(
				service);

		// 接続状態を取得
		wifi_type = service.wifiControl.isConnected();

		// 認証済みの場合
		if (wifi_type == 1) {
			// 以下の判定用に表示周期用のタイマーを待たずに取得
			boolean bFindSsid;
			boolean bFindWifiSsid;

			// rssi stays at -1 when wlanControl is null, and -1 sets neither bFindSsid nor
			// bFindWifiSsid.
			int rssi = -1;

			if (service.wlanControl != null) {
				rssi = service.wifiControl.connectedRSSI();
				service.last_ssid = service.wifiControl.connectedSSID();
			}
			if (rssi >= 0) {
				bFindSsid = true;
			} else {
				bFindSsid = false;
			}
			if (rssi <= -100) {
				bFindWifiSsid = true;
			} else {
				bFindWifiSsid = false;
			}

			// 未ログインの場合
			if (service.currentMode == WifiConnectService.CurrentMode.DISCONNECT) {
				// 接続先が変更された場合は自動ログインを行う
				boolean same_ssid = true;
				// same_ssid becomes false when the SSID differs from the last associated one, or
				// when there was no earlier association but an SSID is now known. For example, a
				// null last_associate_ssid with last_ssid set gives false.
				if (service.last_associate_ssid != null) {
					if (service.last_ssid != null) {
						if (!service.last_ssid.equals(service.last_associate_ssid)) {
							same_ssid = false;
						}
					}
				} else {
					if (service.last_ssid != null) {
						same_ssid = false;
					}
				}

				// A login is started when bFindSsid rises from false to true or when the SSID
				// changes. Message 2 is queued only if getAutoKey succeeds, and removing it first
				// keeps a single pending login.
				if (service.last_find_ssid == false && bFindSsid == true
						|| same_ssid == false) {
					service.last_auto_connect = false;

					// オートコネクトなしの通知
					service.notifySub.showNotify(null,
							service.disconnectNotifyString(), true,
							service.currentMode, WifiConnectService.VIBE_CONNECT_SSID);

					WLANControl.LoginType auto_type = service.getLoginType();
					if (auto_type != WLANControl.LoginType.INVALID) {
						service.last_auto_connect = true;

						if (service.getAutoKey(auto_type)) {
							// 接続完了時にログイン処理実行
							service.delayedHandler.removeMessages(2);
							service.delayedHandler.sendEmptyMessageDelayed(2,
									0);
						}
					}
				} else // ログインフラグが無い場合はログイン処理を実行
				{
					// Without an SSID change, a login is tried only if no auto-connect has started
					// for this association. An INVALID login type removes any queued login.
					if (service.last_auto_connect == false && bFindSsid == true) {
						WLANControl.LoginType auto_type = service.getLoginType();
						if (auto_type != WLANControl.LoginType.INVALID) {
							service.last_auto_connect = true;

							if (service.getAutoKey(auto_type)) {
								// 接続完了時にログイン処理実行
								service.delayedHandler.removeMessages(2);
								service.delayedHandler.sendEmptyMessageDelayed(
										2, 0);
							}
						} else {
							service.delayedHandler.removeMessages(2);
						}
					} else if (service.last_find_wifi_ssid == false
							&& bFindWifiSsid == true) {
						service.notifySub.showNotify(null,
								service.disconnectNotifyString(), true,
								service.currentMode);
					} else {
						service.notifySub.showNotify(null,
								service.disconnectNotifyString(), true,
								service.currentMode);
					}
				}
			} else if (service.currentMode == WifiConnectService.CurrentMode.CONNECT) {
				// In CONNECT mode, losing the SSID, or seeing a different SSID from the one stored
				// at login, drops to DISCONNECT with a logout notification. When no login SSID is
				// stored yet, the current SSID is recorded instead.
				if (bFindSsid == false) {
					service.last_find_ssid = false;
					service.last_auto_connect = false;
					service.last_login_ssid = null;

					service.setMode(widgetView,
							WifiConnectService.CurrentMode.DISCONNECT,
							false, false);

					service.notifySub.showNotify(
							service.getString(R.string.logout),
							service.disconnectNotifyString(), true,
							service.currentMode,
							WifiConnectService.VIBE_DISCONNECT);
				} else if (service.last_login_ssid != null
						&& service.last_ssid != null) {
					if (!service.last_login_ssid.equals(service.last_ssid)) {
						service.last_find_ssid = false;
						service.last_auto_connect = false;
						service.last_login_ssid = null;

						service.setMode(widgetView,
								WifiConnectService.CurrentMode.DISCONNECT,
								false, false);

						// ログイン済みの場合で、アソシエートSSIDが一致しない場合は切断状態に移行
						service.notifySub.showNotify(
								service.getString(R.string.logout),
								service.disconnectNotifyString(), true,
								service.currentMode,
								WifiConnectService.VIBE_DISCONNECT);
					}
				} else {
					service.last_login_ssid = service.last_ssid;
				}

				service.notifySub.showNotify(null,
						service.connectNotifyString(), false,
						service.currentMode);
			}

			// Storing the flags here makes the next call's rising-edge tests compare against this
			// call's values.
			service.last_find_ssid = bFindSsid;
			service.last_find_wifi_ssid = bFindWifiSsid;

			service.setupSSIDs();

			widgetView.updateRSSI(service, rssi, service.currentMode);
			service.updateUIs(widgetView);

			// last_associate_ssid is overwritten only with a non-null SSID, so a null read keeps
			// the previous association.
			if (service.last_ssid != null) {
				service.last_associate_ssid = service.last_ssid;
			}
		} else {
			if (service.last_ssid != null) {
				// With an action and isConnected() equal to -2, the disconnect handling is
				// deferred: message 3 is queued for 3 s and the state is left untouched.
				if ((action != null && wifi_type == -2)) // 3秒間タイムアウトをとる
				{
					service.delayedHandler.removeMessages(3);
					service.delayedHandler.sendEmptyMessageDelayed(3, 3000);
					return;
				} else
					if (Customize.isCnE(Build.MODEL))
					{
						final String ssid = service.wifiControl
								.connectionSSID();
						if (ssid == null) {
							service.last_ssid = null;
						} else {
							// 同じSSIDの場合は何もしない
							if (service.last_ssid.equals(ssid)) {
								return;
							}

							service.last_ssid = ssid;
						}
					} else {
						wifi_type = service.wifiControl.isConnected();
						if (wifi_type == 1) {
							final String ssid = service.wifiControl
									.connectedSSID();
							if (ssid == null) {
								service.last_ssid = null;
							} else {
								// 同じSSIDの場合は何もしない
								if (service.last_ssid.equals(ssid)) {
									return;
								}

								service.last_ssid = ssid;
							}
						} else {
							service.last_ssid = null;
						}
					}
			}

			// From here the queued login and all tracking flags are reset. The logout notification
			// with vibration is used only when the service was in CONNECT.
			service.delayedHandler.removeMessages(2);
			service.last_find_wifi_ssid = false;
			service.last_find_ssid = false;
			service.last_auto_connect = false;
			service.last_login_ssid = null;

			if (service.currentMode == WifiConnectService.CurrentMode.CONNECT) {
				service.notifySub.showNotify(
						service.getString(R.string.logout),
						service.disconnectNotifyString(), true,
						service.currentMode,
						WifiConnectService.VIBE_DISCONNECT);
			} else {
				service.notifySub.showNotify(null,
						service.disconnectNotifyString(), true,
						service.currentMode);
			}

			service.setMode(widgetView,
					WifiConnectService.CurrentMode.DISCONNECT, false, false);

			service.setupSSIDs();

			if (service.last_ssid != null) {
				service.last_associate_ssid = service.last_ssid;
			}
		}
	}
}
