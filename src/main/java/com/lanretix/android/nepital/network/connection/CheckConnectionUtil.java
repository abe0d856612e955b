/*
 * Helpers that switch the phone briefly off WiFi onto the mobile (3G) connection and then bring
 * WiFi back. getNepitalStatus and processRecheckConnect read timing settings from
 * SharedPreferences and force 3G. They then store the phone's 3G IP under Smartphone3gIpAddress,
 * wait until t_wifi_off milliseconds have passed since they started, and re-enable WiFi. In
 * between, getNepitalStatus also fetches settings from a server and writes them back to
 * preferences. getFirmwareSettingStatus compares a cube's firmware version with versions fetched
 * over WiFi or 3G and returns a status or a negative code.
 */
package com.lanretix.android.nepital.network.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.network.data.NepitalSetting;
import com.lanretix.android.nepital.network.data.Stored;

import java.util.HashMap;

import org.json.JSONException;

public class CheckConnectionUtil {

	private static final String TAG = CheckConnectionUtil.class.getSimpleName();

	/**
	 * ネピタルの状態を取得します
	 * @param ctx Contextクラス
	 * @param ssid SSID
	 * @return ネピタルの設定値
	 */
	public static HashMap getNepitalStatus(final Context ctx, String ssid) {
		SharedPreferences sp = Stored.get(ctx);
		// The stored map is read first to get t_wifi_off, which serves as both the 3G timeout and
		// the total wait, and to be the result if the 3G switch throws.
		HashMap nepitalStatusSp = getNepitalStatusSp(ctx, sp);
		HashMap nepitalStatus = nepitalStatusSp;

		long startTime = System.currentTimeMillis();
		// getNepitalStatusSp always puts an int under t_wifi_off, so this unboxing cannot fail.
		int wifiOffTime = (Integer) nepitalStatusSp.get(NepitalSetting.CONFIG.t_wifi_off.name());

		// 3Gに切り替え
		try {
			// If force3GConnection throws, the server fetch and save are skipped and nepitalStatus
			// stays the stored map, without a nepitalStatusGetFromServer entry.
			boolean success = InternetUtil.force3GConnection(ctx, (long) wifiOffTime);
			LogUtil.d(TAG, "force3GConnection: " + success);

			try {
				// Any exception from the server fetch, not only JSONException, falls back to a
				// fresh read of the stored values, marked 0 instead of 1.
				nepitalStatus = getNepitalStatusServer(ctx, sp);
				nepitalStatus.put("nepitalStatusGetFromServer", 1);
			} catch (Exception e) {

				nepitalStatus = getNepitalStatusSp(ctx, sp);
				nepitalStatus.put("nepitalStatusGetFromServer", 0);

			}

			// Saving server values makes them the next run's fallback and t_wifi_off; if the map
			// lacks a saved key, the unboxing throws and the outer catch only logs it.
			saveNepitalStatusSp(ctx, sp, nepitalStatus);

		} catch (Exception e) {
			LogUtil.d(TAG, "getNepitalStatus failed: " + e.getMessage());
		}

		String ip = InternetUtil.getSmartphone3GIpAddress();
		// A null address is stored as an empty string, so the key is always written.
		ip = ip != null ? ip : "";
		sp.edit().putString("Smartphone3gIpAddress", ip).commit();

		// Waits in 200 ms steps until t_wifi_off ms have passed since startTime, so the 3G phase
		// lasts at least that long; with 10000 ms and 3000 ms already spent, about 7000 ms remain.
		// An interrupt ends the wait early.
		while ((System.currentTimeMillis() - startTime) <= wifiOffTime) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				break;
			}
		}


		// WiFiに戻す
		boolean okToWiFi = WifiUtil.setEnabled(ctx, true, (Integer) nepitalStatus.get(NepitalSetting.CONFIG.t_wifi_off.name()));
		// WiFi was re-enabled with the returned map's t_wifi_off, which may be the server value.
		// Reconnecting to ssid is requested only if WiFi came back and the current SSID, quotes
		// trimmed, already equals ssid; a null ssid skips it.
		if (okToWiFi && ssid != null) {
			WifiInfo wifiCurrent = WifiUtil.getWifiInfo(ctx);
			if (wifiCurrent.getSSID() != null && WifiUtil.trimDoubleQuotation(wifiCurrent.getSSID()).equals(ssid)) {
				WifiUtil.enableNetwork(ctx, ssid, (Integer)nepitalStatus.get(NepitalSetting.CONFIG.t_wifi_off.name()));
			}
		}

		return nepitalStatus;
	}

	/**
	 * Runs the same 3G switch, IP save and timed wait as getNepitalStatus but with no server
	 * fetch; a failed 3G switch is only logged, and false is returned only when WiFi cannot be
	 * re-enabled.
	 */
	public static boolean processRecheckConnect(final Context ctx) {
		boolean result = true;
		SharedPreferences sp = Stored.get(ctx);
		HashMap nepitalStatusSp = getNepitalStatusSp(ctx, sp);

		long startTime = System.currentTimeMillis();
		int wifiOffTime = (Integer) nepitalStatusSp.get(NepitalSetting.CONFIG.t_wifi_off.name());

		// 3Gに切り替え
		try {
			boolean success = InternetUtil.force3GConnection(ctx, (long) wifiOffTime);
			LogUtil.d(TAG, "force3GConnection: " + success);

		} catch (Exception e) {
			LogUtil.d(TAG, "getNepitalStatus failed: " + e.getMessage());
		}

		String ip = InternetUtil.getSmartphone3GIpAddress();
		ip = ip != null ? ip : "";
		sp.edit().putString("Smartphone3gIpAddress", ip).commit();

		while ((System.currentTimeMillis() - startTime) <= wifiOffTime) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				break;
			}
		}


		// WiFiに戻す
		boolean okToWiFi = WifiUtil.setEnabled(ctx, true, (Integer) nepitalStatusSp.get(NepitalSetting.CONFIG.t_wifi_off.name()));
		if (!okToWiFi) {
			LogUtil.d(TAG, "WiFiに戻すの失敗");
			result = false;
		}
		return result;
	}

	/**
	 * Adelie URLへのアクセス回数を取得します<br>
	 * 常に1を返します
	 * @return Adelie URLへのアクセス回数
	 */
	private static int getAdelieAccessTimes(final Context ctx) {
		return 1;
	}

	/**
	 * Adelie URLへのアクセス回数を更新します<br>
	 * 回数は保存せず、常に1を返します
	 * @return 更新後のAdelie URLへのアクセス回数
	 */
	private static int updateAdelieAccessTimes(final Context ctx) {
		return 1;
	}

	/**
	 * Settings are looked up by the device product and model; exceptions propagate so
	 * getNepitalStatus can fall back to the stored values.
	 */
	private static HashMap getNepitalStatusServer(Context ctx, SharedPreferences sp) throws JSONException {
		String product = SmartphoneUtil.getProduct();
		String model = SmartphoneUtil.getModel();

		HashMap map = NepitalUtil.getNepitalConfig(ctx, product, model);

		return map;
	}

	/**
	 * Each setting is read from its PermTime key, falling back to the NepitalSetting default when
	 * absent; every value is an int keyed by the setting's name.
	 */
	private static HashMap getNepitalStatusSp(Context ctx, SharedPreferences sp) {
		HashMap map = new HashMap();
		int data;
		data = sp.getInt("PermTimeWifiOff", NepitalSetting.CONFIG.t_wifi_off.get());
		map.put(NepitalSetting.CONFIG.t_wifi_off.name(), data);

		data = sp.getInt("PermTimeWifiCube", NepitalSetting.CONFIG.t_wifi_cube.get());
		map.put(NepitalSetting.CONFIG.t_wifi_cube.name(), data);

		data = sp.getInt("PermTimeSpIpAddress", NepitalSetting.CONFIG.t_sp_ip_address.get());
		map.put(NepitalSetting.CONFIG.t_sp_ip_address.name(), data);

		data = sp.getInt("PermTimeCubeWebui", NepitalSetting.CONFIG.t_cube_webui.get());
		map.put(NepitalSetting.CONFIG.t_cube_webui.name(), data);

		data = sp.getInt("PermTimeWanLinkup", NepitalSetting.CONFIG.t_wan_linkup.get());
		map.put(NepitalSetting.CONFIG.t_wan_linkup.name(), data);

		data = sp.getInt("PermTimeApWanIpAddress", NepitalSetting.CONFIG.t_ap_wan_ip_address.get());
		map.put(NepitalSetting.CONFIG.t_ap_wan_ip_address.name(), data);

		data = sp.getInt("PermTimeDhcpWanIpAddress", NepitalSetting.CONFIG.t_dhcp_wan_ip_address.get());
		map.put(NepitalSetting.CONFIG.t_dhcp_wan_ip_address.name(), data);

		data = sp.getInt("PermTimePppoeNWanIpAddress", NepitalSetting.CONFIG.t_pppoe_n_wan_ip_address.get());
		map.put(NepitalSetting.CONFIG.t_pppoe_n_wan_ip_address.name(), data);

		data = sp.getInt("PermTimePppoeYNWanIpAddress", NepitalSetting.CONFIG.t_pppoe_y_wan_ip_address.get());
		map.put(NepitalSetting.CONFIG.t_pppoe_y_wan_ip_address.name(), data);

		data = sp.getInt("PermTimeTemporaryHalt", NepitalSetting.CONFIG.t_temporary_halt.get());
		map.put(NepitalSetting.CONFIG.t_temporary_halt.name(), data);

		// -1 marks an absent value here, so the device default from SmartphoneUtil is used
		// instead; the result is stored under wifi_channel_ok.
		data = sp.getInt("PermWifiDisable12chModel", -1);
		if (data == -1) {
			data = SmartphoneUtil.isDefaultWifiDisable12chModel();
		}
		map.put(NepitalSetting.CONFIG.wifi_channel_ok.name(), data);

		return map;
	}

	private static void saveNepitalStatusSp(Context ctx, SharedPreferences sp, HashMap nepitalStatus) {

		// All eleven values are unboxed while building the edit, so a missing or non-Integer entry
		// throws before commit; nepitalStatusGetFromServer is not saved.
		sp.edit()
				.putInt("PermWifiDisable12chModel", (Integer)nepitalStatus.get(NepitalSetting.CONFIG.wifi_channel_ok.name()))
				.putInt("PermTimeWifiOff", (Integer)nepitalStatus.get(NepitalSetting.CONFIG.t_wifi_off.name()))
				.putInt("PermTimeWifiCube", (Integer)nepitalStatus.get(NepitalSetting.CONFIG.t_wifi_cube.name()))
				.putInt("PermTimeSpIpAddress", (Integer)nepitalStatus.get(NepitalSetting.CONFIG.t_sp_ip_address.name()))
				.putInt("PermTimeCubeWebui", (Integer)nepitalStatus.get(NepitalSetting.CONFIG.t_cube_webui.name()))
				.putInt("PermTimeWanLinkup", (Integer)nepitalStatus.get(NepitalSetting.CONFIG.t_wan_linkup.name()))
				.putInt("PermTimeApWanIpAddress", (Integer)nepitalStatus.get(NepitalSetting.CONFIG.t_ap_wan_ip_address.name()))
				.putInt("PermTimeDhcpWanIpAddress", (Integer)nepitalStatus.get(NepitalSetting.CONFIG.t_dhcp_wan_ip_address.name()))
				.putInt("PermTimePppoeNWanIpAddress", (Integer)nepitalStatus.get(NepitalSetting.CONFIG.t_pppoe_n_wan_ip_address.name()))
				.putInt("PermTimePppoeYNWanIpAddress", (Integer)nepitalStatus.get(NepitalSetting.CONFIG.t_pppoe_y_wan_ip_address.name()))
				.putInt("PermTimeTemporaryHalt", (Integer)nepitalStatus.get(NepitalSetting.CONFIG.t_temporary_halt.name()))
				.commit();
	}

	/**
	 * 指定されたcube IDのFirmwareの状態を取得します
	 * @param ctx Contextクラス
	 * @param cubeId Firmwareの状態を取得するcube ID
	 * @param ssid 接続先のSSID
	 * @return ファームウェアの状態
	 */
	public static int getFirmwareSettingStatus(Context ctx, int cubeId, String ssid) {

		// Negative results are -3 when the access count exceeds 20, -4 when the cube version
		// cannot be read, -1 when neither WiFi nor 3G gives a version, and -2 when the fetched
		// version is FIRMWARE_UPLOAD_NOTALLOWED.
		int ret;
		String cubeVersion;
		String wifiVersion;
		String threegVersion = null;
		boolean parmit3G = false;

		// 限界までダメだった
		if (getAdelieAccessTimes(ctx) > 20) {
			ret = -3;
		} else if ((cubeVersion = FirmwareUtil.getFirmwareVersionCube(cubeId)) == null) {
			// キューブ不明
			ret = -4;
		} else {
			// This check runs before the version fetches; its result is passed on to
			// getFirmwareStatus.
			parmit3G = FirmwareUtil.isAdelieAccessible(ctx);

			if (parmit3G) {
				updateAdelieAccessTimes(ctx);
			}
			wifiVersion = FirmwareUtil.getFirmwareVersionNepital(ctx);

			if (wifiVersion == null) {
				// Only a null WiFi result forces 3G for a second fetch. WiFi is re-enabled with a
				// 60 s timeout, and ssid reconnected if current, before threegVersion is checked,
				// so WiFi returns on the -1 and -2 paths too.
				InternetUtil.force3GConnection(ctx);
				threegVersion = FirmwareUtil.getFirmwareVersionNepital(ctx);

				WifiUtil.setEnabled(ctx, true, 60 * 1000);
				String currentSsid = WifiUtil.trimDoubleQuotation(WifiUtil.getWifiInfo(ctx).getSSID());

				if (currentSsid != null && currentSsid.equals(ssid)) {
					WifiUtil.enableNetwork(ctx, ssid, 60 * 1000);
				}

				if (threegVersion == null) {
					// アデリー不明
					return -1;
				} else if (threegVersion.equals("FIRMWARE_UPLOAD_NOTALLOWED")) {
					return -2;
				}
			} else if (wifiVersion.equals("FIRMWARE_UPLOAD_NOTALLOWED")) {
				return -2;
			}

			// Here either wifiVersion is set and threegVersion is null, or wifiVersion is null and
			// threegVersion is set; getFirmwareStatus receives both.
			LogUtil.d(TAG, "cubeVersion: " + cubeVersion + " wifiVersion: " + wifiVersion + " threegVersion: "
					+ threegVersion + " adelieAccessible: " + parmit3G);
			// メイン処理
			ret = FirmwareUtil.getFirmwareStatus(cubeVersion, wifiVersion, threegVersion, parmit3G);
		}
		return ret;
	}
}
