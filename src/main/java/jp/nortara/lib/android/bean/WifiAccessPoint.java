/*
 * Scans for Wi-Fi access points and returns a TreeMap from BSSID string to a WifiAccessPoint
 * holding its SSID, MAC, frequency and signal level. If Wi-Fi is not enabled or the scan list is
 * empty, the empty map is returned; otherwise keys are ordered by MAC string. startScan only
 * requests a scan, so the list read right after it may come from an earlier completed scan.
 */
package jp.nortara.lib.android.bean;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Android WiFi アクセスポイント情報管理クラスです。<br>
 * アクセスポイントごとの各種情報を保持するオブジェクトを、
 * MACアドレスをキーとするマップ形式で返す
 *
 *
 */
public class WifiAccessPoint {

	public String ssid;
	public String mac;
	public int frequency;
	public int level;


	public static Map getWifiAccessPoints(Context context) {

		Map list = new TreeMap();

		// 無線オブジェクトの取得
        WifiManager wifiService = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

		// 無線オブジェクトの状態を取得
        int wifiState = wifiService.getWifiState();

		// 無線オブジェクトの有効／無効を判定
        if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
   			// 無線オブジェクトが無効な時は処理を中止
        	return list;
        }

   		// 無線スキャンの開始
        wifiService.startScan();

        // 検出結果の取得
        List<ScanResult> results = wifiService.getScanResults();

        // 検出結果を1つも取得できなかった場合は処理を中止
        if (results.size() == 0) {
            return list;
        }

        StringBuffer out = new StringBuffer();

        // 取得した接続先の個数分、ループ
        for(ScanResult item : results) {

        	WifiAccessPoint obj = new WifiAccessPoint();
 			obj.ssid = item.SSID;
 			obj.mac = item.BSSID;
 			obj.frequency = item.frequency;
 			obj.level = item.level;
 			// A BSSID listed twice keeps only the later entry, since put replaces the value under
 			// an equal key.
 			list.put(obj.mac, obj);

        }
        // 表示文字列生成に伴う末尾処理
        if (out.length() != 0) {
            out.deleteCharAt(out.length() - 1);
        }

        return list;

	}



}
