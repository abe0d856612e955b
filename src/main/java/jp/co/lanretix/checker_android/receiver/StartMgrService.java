/*
 * Routes boot, explicit-start and Wi-Fi connect/disconnect broadcasts. The first two start
 * MgrService under this app's own action names. The Wi-Fi ones are re-broadcast under this app's
 * actions with their result extras copied. The start paths need the agreement and a service not
 * yet running, the re-broadcasts need the service running, and nothing happens unless
 * SystemServices.checkLTE passes first.
 */
package jp.co.lanretix.checker_android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.lanretix.checker_android.debug.DebugLog;
import jp.co.lanretix.checker_android.service.MgrService;
import jp.co.lanretix.checker_android.system.SystemServices;
import jp.co.lanretix.checker_android.util.CheckAgreement;

public class StartMgrService extends BroadcastReceiver {

	private static final String TAG = "StartMgrService";

	public static final String SERVICE_START = "jp.co.lanretix.checker_android.intent.action.START";
	public static final String WIFI_CONNECT = "au_wifi_connect.intent.action.WIFI_CONNECT";
	public static final String WIFI_DISCONNECT = "au_wifi_connect.intent.action.WIFI_DISCONNECT";

	public void onReceive(Context context, Intent intent) {
		DebugLog.LOGD(TAG, "start - onReceive（Context, Intent) ");
		String action = null;
		Intent execIntent = null;
		// checkLTE is evaluated before the intent null check, so it runs for every broadcast, and
		// a false result drops all actions.
		if (SystemServices.checkLTE(context) && intent != null) {
			action = intent.getAction();
			DebugLog.LOGI(TAG, "action =" + action);
			if (action != null) {
				// A second power-on action string is treated the same as boot completed; both
				// start the service as POWER_ON_AUTOSTART.
				if (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals("com.htc.intent.action.QUICKBOOT_POWERON")) {
					DebugLog.LOGI(TAG, "端末起動Intent受信");
					// 規約同意済みかつサービス未起動の場合のみ起動
					if (CheckAgreement.isAgreed(context) && !SystemServices.isRunning(context)) {
						execIntent = new Intent(context, MgrService.class);
						execIntent.setAction("jp.co.lanretix.checker_android.POWER_ON_AUTOSTART");
						context.startService(execIntent);
					}
				} else if (action.equals(SERVICE_START)) {
					DebugLog.LOGI(TAG, "サービス起動Intent受信");
					// 規約同意済みかつサービス未起動の場合のみ起動
					if (CheckAgreement.isAgreed(context) && !SystemServices.isRunning(context)) {
						execIntent = new Intent(context, MgrService.class);
						execIntent.setAction("jp.co.lanretix.checker_android.START");
						context.startService(execIntent);
					}
				} else if (action.equals(WIFI_CONNECT)) {
					DebugLog.LOGI(TAG, "au WiFi接続ツールからの接続終了Intent受信");
					Intent broadcastIntent;
					// Relayed only while the service runs; otherwise the event is dropped, not
					// held for later.
					if (SystemServices.isRunning(context)) {
						// サービス起動時
						broadcastIntent = new Intent("jp.co.lanretix.checker_android.WIFI_CONNECT");
						wifiIntentExtraDataCopy(intent, broadcastIntent);
						context.sendBroadcast(broadcastIntent);
					}
				} else if (action.equals(WIFI_DISCONNECT)) {
					DebugLog.LOGI(TAG, "au WiFi接続ツールからの切断Intent受信");
					Intent broadcastIntent;
					// Disconnect follows the same rule and copies the same extras as connect.
					if (SystemServices.isRunning(context)) {
						// サービス起動時
						broadcastIntent = new Intent("jp.co.lanretix.checker_android.WIFI_DISCONNECT");
						wifiIntentExtraDataCopy(intent, broadcastIntent);
						context.sendBroadcast(broadcastIntent);
					}
				}
			}
		}
		DebugLog.LOGD(TAG, "end1 - onReceive（Context, Intent) ");
	}

	/**
	 * Copies 18 string extras under identical keys. A key that is absent, or that holds a
	 * non-String value, comes back null from getStringExtra and is stored as a null extra, so the
	 * outgoing intent carries all 18 keys.
	 */
	public void wifiIntentExtraDataCopy(Intent pintent, Intent iintent) {
		DebugLog.LOGD(TAG, "start - wifiIntentExtraDataCopy（Intent, Intent) ");
		iintent.putExtra("wifi_connect_ssid", pintent.getStringExtra("wifi_connect_ssid"));
		iintent.putExtra("wifi_connect_bssid", pintent.getStringExtra("wifi_connect_bssid"));
		iintent.putExtra("l2_connect_result", pintent.getStringExtra("l2_connect_result"));
		iintent.putExtra("l2_connect_reason", pintent.getStringExtra("l2_connect_reason"));
		iintent.putExtra("l2_connect_time", pintent.getStringExtra("l2_connect_time"));
		iintent.putExtra("l2_connect_rssi", pintent.getStringExtra("l2_connect_rssi"));
		iintent.putExtra("dhcp_result", pintent.getStringExtra("dhcp_result"));
		iintent.putExtra("dhcp_reason", pintent.getStringExtra("dhcp_reason"));
		iintent.putExtra("dhcp_time", pintent.getStringExtra("dhcp_time"));
		iintent.putExtra("dhcp_rssi", pintent.getStringExtra("dhcp_rssi"));
		iintent.putExtra("l3_connect_result", pintent.getStringExtra("l3_connect_result"));
		iintent.putExtra("l3_connect_reason", pintent.getStringExtra("l3_connect_reason"));
		iintent.putExtra("l3_connect_time", pintent.getStringExtra("l3_connect_time"));
		iintent.putExtra("l3_connect_rssi", pintent.getStringExtra("l3_connect_rssi"));
		iintent.putExtra("wifi_connect_time", pintent.getStringExtra("wifi_connect_time"));
		iintent.putExtra("wifi_disconnect_rssi", pintent.getStringExtra("wifi_disconnect_rssi"));
		iintent.putExtra("wifi_disconnect_recovery_time", pintent.getStringExtra("wifi_disconnect_recovery_time"));
		iintent.putExtra("wifi_disconnect_reason", pintent.getStringExtra("wifi_disconnect_reason"));
		DebugLog.LOGD(TAG, "end1 - wifiIntentExtraDataCopy（Intent, Intent) ");
	}
}
