/*
 * Checks the home access point's WAN status and reports problems it finds. start() downloads the
 * AP parameters through ApParameter, which calls back into Result. If Wi-Fi is connected, Result
 * fetches the AP's status page. CompleteStatus parses that reply as key=value lines and picks one
 * error action. startError sends the action to WifiConnectService and, if a handler was given,
 * passes it a message string and a NepitalCheck intent. The preference "home_status_check_stop"
 * turns the whole check off.
 */
package jp.co.galsalia.au_home_spot;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.galsalia.WifiConnect.NepitalCheck;
import jp.co.galsalia.WifiConnect.WifiConnectPref;
import jp.co.galsalia.WifiConnect.WifiConnectService;
import jp.co.galsalia.net.NetvDebug;
import jp.co.galsalia.net.NetvNetworkConnection;
import jp.co.galsalia.net.NetvNetworkConnection.CallbackHandler;
import jp.co.galsalia.net.NetvNetworkConnection.ERROR_CODE;
import jp.co.galsalia.net.NetvNetworkConnection.WLANControlParam;
import jp.co.galsalia.net.NetvWifiManager;

public class HomeStatusCheck {
	Context Con;
	private ApParameter Ap;
	private WifiConnectPref.HomeStatusErrorHandler ErrorHandler;
	/**
	 * Static, so every new instance replaces the one manager that all instances share.
	 */
	static NetvWifiManager Wifi;
	NetvNetworkConnection NetworkConn;

	public HomeStatusCheck(Context context) {
		Con = context;
		Wifi = new NetvWifiManager(Con, null);
		ErrorHandler = null;
	}

	public HomeStatusCheck(Context context, WifiConnectPref.HomeStatusErrorHandler errHandler) {
		Con = context;
		Wifi = new NetvWifiManager(Con, null);
		ErrorHandler = errHandler;
	}

	// エラーをサービスへ通知し、ハンドラがあればエラー文言を渡す
	final void startError(String action) {
		// The service always gets the error action with widget id -1, whether or not a handler
		// exists.
		Intent serviceIntent = new Intent(Con, WifiConnectService.class);
		serviceIntent.setAction(action);
		serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		Con.startService(serviceIntent);

		if(ErrorHandler != null) {
			Intent intent = new Intent(Con, NepitalCheck.class);

			// All three PPPoE errors point the NepitalCheck intent at OpenBrowser with url_id
			// "PPPoE". The WAN and IP errors send the intent with no extras.
			if(action.equals("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_HOME_ERROR_PPPOE_NONE")) {
				intent.putExtra("ClassName", "jp.co.galsalia.au_home_spot.OpenBrowser");
				intent.putExtra("url_id", "PPPoE");
			} else if(action.equals("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_HOME_ERROR_PPPOE_NO")) {
				intent.putExtra("ClassName", "jp.co.galsalia.au_home_spot.OpenBrowser");
				intent.putExtra("url_id", "PPPoE");
			} else if(action.equals("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_HOME_ERROR_PPPOE_ERROR")) {
				intent.putExtra("ClassName", "jp.co.galsalia.au_home_spot.OpenBrowser");
				intent.putExtra("url_id", "PPPoE");
			}

			// Only these five actions produce a message. Any other action reaches the service
			// only.
			if(action.equals("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_HOME_ERROR_WAN_NO_CONNECT")) {
				ErrorHandler.homeStatusErrorHandler(Con.getString(R.string._error_wan_no_connect_), intent);
			} else if(action.equals("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_HOME_ERROR_IP_FAIL")) {
				ErrorHandler.homeStatusErrorHandler(Con.getString(R.string._error_failed_to_fetch_ip_), intent);
			} else if(action.equals("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_HOME_ERROR_PPPOE_NONE")) {
				ErrorHandler.homeStatusErrorHandler(Con.getString(R.string._error_no_user_password_), intent);
			} else if(action.equals("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_HOME_ERROR_PPPOE_NO")) {
				ErrorHandler.homeStatusErrorHandler(Con.getString(R.string._error_to_reset_pppoe_server_), intent);
			} else if(action.equals("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_HOME_ERROR_PPPOE_ERROR")) {
				ErrorHandler.homeStatusErrorHandler(Con.getString(R.string._error_pppoe_connection_), intent);
			}
		}
    }

	private ApParameter.LoadParameterResult Result = new ApParameter.LoadParameterResult() {
		@Override
		public void loadParameterResult(
				boolean result, WLANControlParam param, ApParameter ap) {
			if(result) {
				// If the parameter download failed, nothing happens at all.
				int ret = Wifi.isConnected();
				if(ret == 1) {
					NetworkConn = new NetvNetworkConnection(Con);

					NetworkConn.get("http://" + ap.Ip + "/" + ap.HomeAPStatusURL, CompleteStatus);
				} else if(ret < 0){
					WLANControlParam wlan_param = new WLANControlParam(Con);
					wlan_param.code = ERROR_CODE.ERROR_NO_CONNECTION;
					CompleteStatus.callbackHandler(wlan_param);
				} else {
					WLANControlParam wlan_param = new WLANControlParam(Con);
					wlan_param.code = ERROR_CODE.ERROR_NO_WIFI;
					CompleteStatus.callbackHandler(wlan_param);
				}
			}
		}
	};

	CallbackHandler CompleteStatus = new CallbackHandler() {
		@Override
		public void callbackHandler(WLANControlParam param) {
			// Only a successful request with a non-empty body is parsed. Null or empty bodies are
			// logged and dropped.
			if(param.code == ERROR_CODE.ERROR_NO_ERROR) {
				if(param.result_data == null) {
					NetvDebug.err(this, "CompleteStatus() result null");
					return;
				}

				if(param.result_data.equals("")) {
					NetvDebug.err(this, "CompleteStatus() result none");
					return;
				}

				String response[] = param.result_data.split("\n");

				if(response[0].equals("APInformation")) {
					String WANLinkUp = "";
					String WANIPaddressGet = "";
					String PPPoE_Environment = "";
					String PPPoE1_UsernameSetting = "";
					String PPPoE1_PasswordSetting = "";
					String PPPoE1_Result = "";

					// A key that appears more than once keeps its last value. A key that is absent
					// stays "" and matches none of the checks below.
					for(int i=4; i<response.length; i++) {
						if(response[i].split("=")[0].equals("WANLinkUp")) {
							// With a limit of -1, "WANLinkUp=" gives "" instead of dropping the
							// empty value.
							WANLinkUp = response[i].split("=", -1)[1];
						}

						if(response[i].split("=")[0].equals("WANIPaddressGet")) {
							WANIPaddressGet = response[i].split("=", -1)[1];
						}

						if(response[i].split("=")[0].equals("PPPoE_Environment")) {
							PPPoE_Environment = response[i].split("=", -1)[1];
						}

						if(response[i].split("=")[0].equals("PPPoE1_UsernameSetting")) {
							PPPoE1_UsernameSetting = response[i].split("=", -1)[1];
						}

						if(response[i].split("=")[0].equals("PPPoE1_PasswordSetting")) {
							PPPoE1_PasswordSetting = response[i].split("=", -1)[1];
						}

						if(response[i].split("=")[0].equals("PPPoE1_Result")) {
							PPPoE1_Result = response[i].split("=", -1)[1];
						}
					}

					// Only "down" reports a WAN error. An IP error needs "up" together with
					// WANIPaddressGet=fail, and any other combination reports nothing.
					if(WANLinkUp.equals("down")) {
						// WANポート接続エラー
						startError("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_HOME_ERROR_WAN_NO_CONNECT");
					} else if(WANLinkUp.equals("up") && WANIPaddressGet.equals("fail")) {
						// IPアドレスを取得できない
						if(PPPoE_Environment.equals("yes")) {
							// The order decides the result. For example, with
							// PPPoE1_UsernameSetting=no and PPPoE1_Result=691, the first code list
							// does not match, so the missing-credential check comes next. That
							// check reports PPPOE_NONE before the second code list (which holds
							// 691) is reached. Codes in neither list report nothing.
							if(PPPoE1_Result.equals("201") || PPPoE1_Result.equals("202") || PPPoE1_Result.equals("203")
									|| PPPoE1_Result.equals("649") || PPPoE1_Result.equals("709")) {
								// PPPoE設定エラー
								startError("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_HOME_ERROR_PPPOE_ERROR");
							} else if(PPPoE1_UsernameSetting.equals("no") || PPPoE1_PasswordSetting.equals("no")) {
								// ユーザ名、パスワード未設定
								startError("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_HOME_ERROR_PPPOE_NONE");
							} else if(PPPoE1_Result.equals("003") || PPPoE1_Result.equals("004") || PPPoE1_Result.equals("647")
									|| PPPoE1_Result.equals("648") || PPPoE1_Result.equals("691")) {
								// PPPoEサーバ復旧エラー
								startError("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_HOME_ERROR_PPPOE_NO");
							} else {
								// OTHER
								// SUCCESSFUL
							}
						} else {
							// IPアドレス取得失敗エラー
							startError("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_HOME_ERROR_IP_FAIL");
						}
					} else {
						// NORMAL
					}
				} else {
					NetvDebug.err(this, "CompleteStatus()", "no APInformation");
				}
			}
		}
	};

	public void start() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Con);
		// Only when this preference is unset or false is an ApParameter created and its download
		// started, and a new ApParameter is made on each call.
		boolean stop = prefs.getBoolean("home_status_check_stop", false);
		if(!stop) {
			Ap = new ApParameter(Con);
			Ap.downloadParameter(Result);
		}
	}
}
