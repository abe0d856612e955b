/*
 * Tracks one Wi-Fi connection attempt through link-layer association, DHCP and the L3 phase,
 * timing each phase and recording signal strength, then broadcasts the results as intent extras.
 * Callers drive it with startL2, startDhcp, endDhcp, startL3 and endL3 in that order. Each of
 * these acts only when Mode holds the expected predecessor state and otherwise just logs "cancel".
 * end() closes whatever phase is open: it reports L2 or DHCP as failed, L3 with the unknown
 * reason, or a completed connection as a disconnect, and then clears all state through init().
 * Broadcasts go out only while the service flags isLTE and isQualityCheck are set.
 */
package klab.cognitive.util.wireless.smartswitch;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.List;

public class QualityCheckParam {
	/**
	 * On the success path Mode moves NONE, L2, DHCP, L3_WAIT, L3, L3_COMPLETE. A broadcast from
	 * uploadConnect or uploadDisconnect sets it back to NONE, and endL3 then moves it on to
	 * L3_COMPLETE only when the reason code is 0.
	 */
	private final int NONE			= -1;
	private final int L2			= 0;
	private final int DHCP			= 1;
	private final int L3			= 2;
	private final int L3_WAIT		= 3;
	private final int L3_COMPLETE	= 4;

	private int Mode;

	final WirelessSwitchService service;
	private long StartTime;		// L2, DHCP or L3の開始時刻
	/**
	 * Set once per attempt in startL2; wifi_connect_time is always measured from it, so that value
	 * spans every phase up to the latest result.
	 */
	private long L2StartTime;

	/**
	 * These hold the exact strings sent as extras; "0" is stored when a phase finished and the
	 * next one began, "1" when end() cut it off, and null means not reached, so uploadConnect
	 * leaves that extra out.
	 */
	private String l2_connect_result;
	private String l2_connect_time;
	private String l2_connect_rssi;
	private String dhcp_result;
	private String dhcp_time;
	private String dhcp_rssi;
	private String l3_connect_result;
	private String l3_connect_reason;
	private String l3_connect_time;
	private String l3_connect_rssi;
	private String wifi_connect_time;

	private String wifi_connect_ssid;
	private String wifi_connect_bssid;

	/**
	 * RSSI of the current connection, refreshed by updateRssi; -200 is the value used when no
	 * reading exists, the same value getConnectingRssi returns.
	 */
	private int ConnectRssi;

	public QualityCheckParam(WirelessSwitchService service) {
		this.service	= service;
		Mode			= NONE;
		init();
	}

	/**
	 * Reached from end() while DHCP is still running: records DHCP as "1" with its elapsed time
	 * and uploads the partial result; in any other Mode it only logs.
	 */
	private void errorDhcp() {
		WirelessData.indLog("QualityCheckLog errorDhcp");
		WirelessData.toastLogQualityCheck(service, "QualityCheckLog errorDhcp");
		switch(Mode) {
		case DHCP:
			makeDhcpResult("1");
			uploadConnect();
			break;
		default:
			WirelessData.indLog("QualityCheckLog errorDhcp cancel");
			WirelessData.toastLogQualityCheck(service, "QualityCheckLog errorDhcp cancel");
			break;
		}
	}

	/**
	 * Reached from end() while still in L2: records L2 as "1" and uploads, so only the SSID,
	 * BSSID, L2 and total-time extras are filled.
	 */
	private void errorL2() {
		WirelessData.indLog("QualityCheckLog errorL2");
		WirelessData.toastLogQualityCheck(service, "QualityCheckLog errorL2");
		switch(Mode) {
		case L2:
			makeL2Result("1");
			uploadConnect();
			break;
		default:
			WirelessData.indLog("QualityCheckLog errorL2 cancel");
			WirelessData.toastLogQualityCheck(service, "QualityCheckLog errorL2 cancel");
			break;
		}
	}

	/**
	 * Returns the scan level of the entry matching both the recorded SSID and BSSID, or "-200" if
	 * there are no scan results, either value is unset, or nothing matches.
	 */
	private String getConnectingRssi() {
		List<ScanResult> scanResults = service.wifiManager.getScanResults();
		if (scanResults == null || wifi_connect_ssid == null || wifi_connect_bssid == null) {
			return "-200";
		}

		for (ScanResult result : scanResults) {
			if (result == null) {
				continue;
			}
			if (wifi_connect_ssid.equals(result.SSID) && wifi_connect_bssid.equals(result.BSSID)) {
				return result.level + "";
			}
		}
		return "-200";
	}

	private void makeDhcpResult(String dhcp_result) {
		this.dhcp_result = dhcp_result;
		// One clock reading feeds both times, so dhcp_time (since DHCP start) and
		// wifi_connect_time (since L2 start) end at the same instant.
		long pointTime = System.currentTimeMillis();
		dhcp_time = makeUploadTime(StartTime, pointTime);
		wifi_connect_time = makeUploadTime(L2StartTime, pointTime);

		WirelessData.indLog("QualityCheckLog makeDhcpResult wifi_connect_ssid:" + wifi_connect_ssid);
		WirelessData.indLog("QualityCheckLog makeDhcpResult wifi_connect_bssid:" + wifi_connect_bssid);
		WirelessData.indLog("QualityCheckLog makeDhcpResult dhcp_result:" + this.dhcp_result + " dhcp_time:" + dhcp_time + " wifi_connect_time:" + wifi_connect_time + " dhcp_rssi:" + dhcp_rssi);	}

	private void makeL2Result(String l2_connect_result) {
		this.l2_connect_result = l2_connect_result;
		long pointTime = System.currentTimeMillis();
		l2_connect_time = makeUploadTime(StartTime, pointTime);
		wifi_connect_time = makeUploadTime(L2StartTime, pointTime);

		WirelessData.indLog("QualityCheckLog makeL2Result wifi_connect_ssid:" + wifi_connect_ssid);
		WirelessData.indLog("QualityCheckLog makeL2Result wifi_connect_bssid:" + wifi_connect_bssid);
		WirelessData.indLog("QualityCheckLog makeL2Result l2_connect_result:" + this.l2_connect_result + " l2_connect_time:" + l2_connect_time + " wifi_connect_time:" + wifi_connect_time + " l2_connect_rssi:" + l2_connect_rssi);
	}

	private void makeL3Result(String l3_connect_reason) {
		this.l3_connect_reason = l3_connect_reason;
		// Any reason other than "0" marks L3 as failed.
		if(l3_connect_reason.equals("0")) {
			l3_connect_result = "0";
		}
		else {
			l3_connect_result = "1";
		}

		long pointTime = System.currentTimeMillis();
		l3_connect_time = makeUploadTime(StartTime, pointTime);
		wifi_connect_time = makeUploadTime(L2StartTime, pointTime);

		// Last value of ConnectRssi, which startL3 and RSSI-change events refresh.
		l3_connect_rssi = ConnectRssi + "";

		WifiInfo info = service.wifiManager.getConnectionInfo();
		if (null != info) {
			String strIp = intIpToStringIp(info.getIpAddress());
			// A link-local 169.254.x.x address on a failed L3 is taken to mean DHCP failed too, so
			// dhcp_result is overwritten with "1" before upload.
			if (strIp.startsWith("169.254.")) {
				if(!l3_connect_reason.equals("0")) {
					WirelessData.indLog("QualityCheckLog AutoIp error:" + strIp);
					dhcp_result = "1";
				}
			}
		}

		WirelessData.indLog("QualityCheckLog makeL3Result wifi_connect_ssid:" + wifi_connect_ssid);
		WirelessData.indLog("QualityCheckLog makeL3Result wifi_connect_bssid:" + wifi_connect_bssid);
		WirelessData.indLog("QualityCheckLog makeL3Result l3_connect_result:" + l3_connect_result + " l3_connect_reason:" + this.l3_connect_reason + " l3_connect_time:" + l3_connect_time + " wifi_connect_time:" + wifi_connect_time + " l3_connect_rssi:" + l3_connect_rssi);
	}

	/**
	 * Formats elapsed milliseconds as whole seconds plus one tenths digit, capping the seconds at
	 * 999: 12345 ms gives "12.3" and 1234567 ms gives "999.5". A negative span yields null, so
	 * that extra is omitted.
	 */
	private String makeUploadTime(long startTime, long endTime) {
		String result;
		long temp;
		temp = endTime - startTime;
		if (temp < 0) {
			return null;
		}
		if (temp / 1000 > 999) {
			result = "999.";
		}
		else {
			result = (temp / 1000) + ".";
		}
		result += (temp / 100) % 10;
		return result;
	}

	/**
	 * Sends every non-null result as an extra on an explicit broadcast to a fixed receiver class,
	 * then resets Mode to NONE; if either service flag is off it returns early and leaves Mode
	 * unchanged.
	 */
	private void uploadConnect() {
		if(!service.isLTE) {
			WirelessData.indLog("QualityCheckLog uploadDisconnect no lte");
			return;
		}
		if(!service.isQualityCheck) {
			WirelessData.indLog("QualityCheckLog uploadConnect no check model");
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(service, "jp.co.lanretix.checker_android.receiver.StartMgrService");
		intent.setAction("au_wifi_connect.intent.action.WIFI_CONNECT");

		if (wifi_connect_ssid != null) {
			// The SSID extra is cut to its first 100 characters.
			if(wifi_connect_ssid.length() > 100) {
				intent.putExtra("wifi_connect_ssid", wifi_connect_ssid.substring(0, 100));
			}
			else {
				intent.putExtra("wifi_connect_ssid", wifi_connect_ssid);
			}
		}

		if (wifi_connect_bssid != null) {
			StringBuffer buffer = new StringBuffer();
			// The BSSID is rebuilt as colon-separated pairs: a 12-character "aabbccddeeff" becomes
			// "aa:bb:cc:dd:ee:ff", a 17-character value is re-joined from the pairs at offsets 0,
			// 3 … 15, and any other length sends an empty string.
			if(wifi_connect_bssid.length() == 12) {
				for(int i=0; i<12; i+=2) {
					buffer.append(wifi_connect_bssid.substring(i, i+2));
					if(i<10) {
						buffer.append(":");
					}
				}
			}
			else if(wifi_connect_bssid.length() == 17) {
				for(int i=0; i<17; i+=3) {
					buffer.append(wifi_connect_bssid.substring(i, i+2));
					if(i<15) {
						buffer.append(":");
					}
				}
			}
			intent.putExtra("wifi_connect_bssid", buffer.toString());
		}

		if (l2_connect_result != null) {
			intent.putExtra("l2_connect_result", l2_connect_result);
		}

		if (l2_connect_time != null) {
			intent.putExtra("l2_connect_time", l2_connect_time);
		}

		if (l2_connect_rssi != null) {
			intent.putExtra("l2_connect_rssi", l2_connect_rssi);
		}

		if (dhcp_result != null) {
			intent.putExtra("dhcp_result", dhcp_result);
		}

		if (dhcp_time != null) {
			intent.putExtra("dhcp_time", dhcp_time);
		}

		if (dhcp_rssi != null) {
			intent.putExtra("dhcp_rssi", dhcp_rssi);
		}

		if (l3_connect_result != null) {
			intent.putExtra("l3_connect_result", l3_connect_result);
		}

		if (l3_connect_reason != null) {
			intent.putExtra("l3_connect_reason", l3_connect_reason);
		}

		if (l3_connect_time != null) {
			intent.putExtra("l3_connect_time", l3_connect_time);
		}

		if (l3_connect_rssi != null) {
			intent.putExtra("l3_connect_rssi", l3_connect_rssi);
		}

		if (wifi_connect_time != null) {
			intent.putExtra("wifi_connect_time", wifi_connect_time);
		}
		service.sendBroadcast(intent);
		WirelessData.indLog("QualityCheckLog uploadConnect");
		Mode			= NONE;
	}

	public void end() {
		WirelessData.indLog("QualityCheckLog end Mode:" + Mode);
		WirelessData.toastLogQualityCheck(service, "QualityCheckLog end Mode:" + Mode);
		switch(Mode) {
		case L2:
			errorL2();
			break;
		case DHCP:
			errorDhcp();
			break;
		case L3:
			endL3(-1);
			break;
		case L3_WAIT:
			endL3(-1);
			break;
		// Only a completed connection is reported as a disconnect; the two L3 branches above pass
		// -1, which endL3 maps to reason "9".
		case L3_COMPLETE:
			uploadDisconnect();
			break;
		default:
			WirelessData.indLog("QualityCheckLog end cancel");
			WirelessData.toastLogQualityCheck(service, "QualityCheckLog end cancel");
			break;
		}
		// Runs after every branch, so the next attempt must start again with startL2.
		init();
	}

	public void endDhcp() {
		WirelessData.indLog("QualityCheckLog endDhcp");
		WirelessData.toastLogQualityCheck(service, "QualityCheckLog endDhcp");
		String ssid = service.getSSID17(service.wifiManager.getConnectionInfo());
		String bssid = service.wifiManager.getConnectionInfo().getBSSID();
		if (ssid == null || bssid == null) {
			WirelessData.indLog("QualityCheckLog endDhcp change SSID:" + ssid);
			Mode		= NONE;
			return;
		}
		// A null or changed SSID/BSSID since startL2 drops the attempt by setting Mode to NONE,
		// with nothing uploaded.
		if(!ssid.equals(wifi_connect_ssid) || !bssid.equals(wifi_connect_bssid)) {
			WirelessData.indLog("QualityCheckLog endDhcp change SSID:" + ssid);
			Mode		= NONE;
			return;
		}
		switch(Mode) {
		case DHCP:
			makeDhcpResult("0");
			// DHCP success is not uploaded here; its result waits in the fields until endL3 sends
			// it together with the L3 result.
			Mode		= L3_WAIT;
			break;
		default:
			WirelessData.indLog("QualityCheckLog endDhcp cancel");
			WirelessData.indLog("QualityCheckLog endDhcp cancel");
			break;
		}
	}

	/**
	 * L3接続が終了した場合の処理<br>
	 *<br>
	 * @param reasonCode	L3接続結果の理由コード<br>
	 */
	public void endL3(int reasonCode) {
		WirelessData.indLog("QualityCheckLog endL3");
		WirelessData.toastLogQualityCheck(service, "QualityCheckLog endL3");
		switch(Mode) {
		case L3:
		case L3_WAIT:
			// 理由コードを送信用の値に変換
			switch(reasonCode) {
			case 0:		// 接続成功
				makeL3Result("0");
				break;
			case 1:
				makeL3Result("1");
				break;
			case 15:
				makeL3Result("2");
				break;
			case 5:
				makeL3Result("3");
				break;
			case 38:
				makeL3Result("4");
				break;
			case 3:
				makeL3Result("5");
				break;
			default:	// 不明
				makeL3Result("9");
				break;
			}
			// uploadConnect sets Mode to NONE, so the L3_COMPLETE assignment must come after it or
			// it would be lost.
			uploadConnect();
			// 接続の場合のみ切断状態へ遷移
			if (reasonCode == 0) {
				Mode		= L3_COMPLETE;
			}
			break;
		default:
			WirelessData.indLog("QualityCheckLog endL3 cancel");
			WirelessData.toastLogQualityCheck(service, "QualityCheckLog endL3 cancel");
			break;
		}
	}

	/**
	 * Clears every result, the recorded SSID/BSSID, Mode, ConnectRssi and StartTime; L2StartTime
	 * is kept until the next startL2 overwrites it.
	 */
	public void init() {
		Mode					= NONE;

		l2_connect_result		= null;
		l2_connect_time			= null;
		l2_connect_rssi			= null;
		dhcp_result				= null;
		dhcp_time				= null;
		dhcp_rssi				= null;
		l3_connect_result		= null;
		l3_connect_reason		= null;
		l3_connect_time			= null;
		l3_connect_rssi			= null;
		wifi_connect_time		= null;

		wifi_connect_ssid		= null;
		wifi_connect_bssid		= null;

		ConnectRssi				= -200;
		StartTime				= 0;
	}

	public String intIpToStringIp(int ip) {
		int ip1 = (ip >> 24) & 0xff;
		int ip2 = (ip >> 16) & 0xff;
		int ip3 = (ip >> 8) & 0xff;
		int ip4 = (ip >> 0) & 0xff;
		return ip4+"."+ip3+"."+ip2+"."+ip1;
	}

	public void startDhcp() {
		WirelessData.indLog("QualityCheckLog startDhcp");
		WirelessData.toastLogQualityCheck(service, "QualityCheckLog startDhcp");
		switch(Mode) {
		case L2:
			Mode	= DHCP;
			// Must run before StartTime is reset below, because l2_connect_time is measured from
			// the L2 start.
			makeL2Result("0");
			// The RSSI is sampled from scan results at the moment DHCP begins.
			dhcp_rssi	= getConnectingRssi();
			StartTime 	= System.currentTimeMillis();
			WirelessData.indLog("QualityCheckLog startDhcp StartTime:" + StartTime);
			break;
		default:
			WirelessData.indLog("QualityCheckLog startDhcp cancel");
			WirelessData.toastLogQualityCheck(service, "QualityCheckLog startDhcp cancel");
			break;
		}
	}

	/**
	 * Accepted only from NONE; a call during a running attempt is ignored and the earlier
	 * SSID/BSSID stay in force.
	 */
	public void startL2(String wifi_connect_ssid, String wifi_connect_bssid) {
		WirelessData.indLog("QualityCheckLog startL2");
		WirelessData.toastLogQualityCheck(service, "QualityCheckLog startL2");
		switch(Mode) {
		case NONE:
			Mode					= L2;
			l2_connect_result		= null;
			l2_connect_time			= null;
			dhcp_result				= null;
			dhcp_time				= null;
			dhcp_rssi				= null;
			l3_connect_result		= null;
			l3_connect_reason		= null;
			l3_connect_time			= null;
			l3_connect_rssi			= null;
			wifi_connect_time		= null;
			this.wifi_connect_ssid		= wifi_connect_ssid;
			this.wifi_connect_bssid		= wifi_connect_bssid;
			StartTime 					= System.currentTimeMillis();
			this.L2StartTime 			= StartTime;
			// Relies on the SSID/BSSID assigned just above; without them getConnectingRssi returns
			// "-200".
			l2_connect_rssi				= getConnectingRssi();
			WirelessData.indLog("QualityCheckLog startL2 ssid:" + wifi_connect_ssid + " bssid:" + wifi_connect_bssid + " StartTime:" + StartTime + " l2_connect_rssi:" + l2_connect_rssi);
			break;
		default:
			WirelessData.indLog("QualityCheckLog startL2 cancel");
			WirelessData.toastLogQualityCheck(service, "QualityCheckLog startL2 cancel");
			break;
		}
	}

	public void startL3() {
		WirelessData.indLog("QualityCheckLog startL3");
		WirelessData.toastLogQualityCheck(service, "QualityCheckLog startL3");
		// Applies the same SSID/BSSID check as endDhcp, so an attempt that has switched networks
		// is dropped before L3 timing begins.
		String ssid = service.getSSID17(service.wifiManager.getConnectionInfo());
		String bssid = service.wifiManager.getConnectionInfo().getBSSID();
		if (ssid == null || bssid == null) {
			WirelessData.indLog("QualityCheckLog startL3 change SSID:" + ssid);
			Mode		= NONE;
			return;
		}
		if(!ssid.equals(wifi_connect_ssid) || !bssid.equals(wifi_connect_bssid)) {
			WirelessData.indLog("QualityCheckLog startL3 change SSID:" + ssid);
			Mode		= NONE;
			return;
		}
		switch(Mode) {
		case L3_WAIT:
			Mode	= L3;
			StartTime = System.currentTimeMillis();
			WirelessData.indLog("QualityCheckLog startL3 StartTime:" + StartTime);
			// Seeds ConnectRssi at L3 start; later RSSI-change events keep refreshing it until
			// makeL3Result or uploadDisconnect reads it.
			updateRssi();
			break;
		default:
			WirelessData.indLog("QualityCheckLog startL3 cancel");
			break;
		}
	}

	public void updateRssi() {
		WifiInfo cur_info = service.wifiManager.getConnectionInfo();
		if(cur_info != null) {
			ConnectRssi = cur_info.getRssi();
		}
		else {
			ConnectRssi = -200;
		}
		WirelessData.indLog("QualityCheckLog setRssi ConnectRssi:" + ConnectRssi);
	}

	/**
	 * Unlike uploadConnect, this sends the BSSID as stored, without reformatting, and reports only
	 * SSID, BSSID and the latest ConnectRssi.
	 */
	public void uploadDisconnect() {
		if(!service.isLTE) {
			WirelessData.indLog("QualityCheckLog uploadDisconnect no lte");
			return;
		}
		if(!service.isQualityCheck) {
			WirelessData.indLog("QualityCheckLog uploadDisconnect no check model");
			return;
		}

		Intent intent = new Intent();
		intent.setClassName(service, "jp.co.lanretix.checker_android.receiver.StartMgrService");
		intent.setAction("au_wifi_connect.intent.action.WIFI_DISCONNECT");
		if (wifi_connect_ssid != null) {
			if(wifi_connect_ssid.length() > 100) {
				intent.putExtra("wifi_connect_ssid", wifi_connect_ssid.substring(0, 100));
			}
			else {
				intent.putExtra("wifi_connect_ssid", wifi_connect_ssid);
			}
		}
		if (wifi_connect_bssid != null) {
			intent.putExtra("wifi_connect_bssid", wifi_connect_bssid);
		}
		intent.putExtra("wifi_disconnect_rssi", ConnectRssi + "");

		service.sendBroadcast(intent);
		WirelessData.indLog("QualityCheckLog uploadDisconnect");
		Mode				= NONE;
	}
}
