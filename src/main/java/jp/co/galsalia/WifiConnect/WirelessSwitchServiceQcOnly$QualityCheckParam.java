/*
 * Tracks one Wi‑Fi connection attempt through link association (L2), DHCP and portal login (L3),
 * timing each phase and recording signal strength. It then broadcasts one connect report, and
 * later a disconnect report, to a fixed external component. The service's event methods drive it
 * in the order startL2, startDhcp, endDhcp, startL3, endL3, with end() closing the attempt on
 * failure or disconnect and logoutL3 marking a user logout. Mode gates every step: a call made in
 * the wrong phase is logged and ignored. StartTime marks the current phase and L2StartTime the
 * whole attempt.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.List;

import jp.co.galsalia.WifiConnect.WLANControl.LoginType;

public class WirelessSwitchServiceQcOnly$QualityCheckParam
{
	final WirelessSwitchServiceQcOnly service;
	
	/**
	 * Phase values held in Mode. NONE means no attempt is being tracked; both upload methods and
	 * init return Mode to it.
	 */
	private final int NONE         = -1;
	private final int L2           = 0;
	private final int DHCP         = 1;
	private final int L3           = 2;
	private final int L3_WAIT      = 3;
	private final int L3_COMPLETE  = 4;
	private final int L3_LOGOUT    = 5;
	/**
	 * Current phase. It is written only by this class, and each public step first checks it
	 * against the phase that step expects.
	 */
	private int Mode;
	private Context context;
	/**
	 * Result and time strings stay null until the matching make*Result call fills them;
	 * uploadConnect adds an extra only for non-null values.
	 */
	private String  l2_connect_result;
	private String  l2_connect_time;
	/**
	 * Start of the current phase in epoch milliseconds. startL2, startDhcp and startL3 each reset
	 * it, so each phase time is measured from that phase's own start.
	 */
	private long    StartTime;
	/**
	 * Start of the whole attempt. Every make*Result measures wifi_connect_time from here, and init
	 * does not clear it.
	 */
	private long    L2StartTime;
	private String  l2_connect_rssi;
	/**
	 * "0" for success and "1" for failure. It is "none" when login began with no tracked link or
	 * DHCP phase; uploadConnect does not send "none", but treats it like success when deciding
	 * whether to include login fields.
	 */
	private String  dhcp_result;
	private String  dhcp_time;
	private String  dhcp_rssi;
	/**
	 * Detailed reason code from endL3; l3_connect_result is derived from it and is "0" only when
	 * the reason is "0".
	 */
	private String  l3_connect_result;
	private String  l3_connect_reason;
	private String  l3_connect_time;
	private String  l3_connect_rssi;
	private String  wifi_connect_time;
	private String  wifi_connect_ssid;
	private String  wifi_connect_bssid;
	/**
	 * Target queued when startL2 is called during an attempt. init leaves these alone, so end()
	 * can still start the queued target after resetting.
	 */
	private String  next_ssid;
	private String  next_bssid;
	/**
	 * Latest RSSI of the current connection; -200 is used whenever it is unknown.
	 */
	private int     ConnectRssi;
	/**
	 * True when the attempt was started with an explicit SSID and BSSID; updateSsid then leaves
	 * the identity alone.
	 */
	private boolean SsidLock;

	/**
	 * Returns to NONE and clears results, identity and lock. next_ssid, next_bssid and L2StartTime
	 * are kept on purpose for end().
	 */
	public void init()
	{
		Mode                = -1;
		l2_connect_result   = null;
		l2_connect_time     = null;
		l2_connect_rssi     = null;
		dhcp_result         = null;
		dhcp_time           = null;
		dhcp_rssi           = null;
		l3_connect_result   = null;
		l3_connect_reason   = null;
		l3_connect_time     = null;
		l3_connect_rssi     = null;
		wifi_connect_time   = null;
		wifi_connect_ssid   = null;
		wifi_connect_bssid  = null;
		SsidLock            = false;
		StartTime           = 0;
		ConnectRssi         = -200;
	}
	
	public WirelessSwitchServiceQcOnly$QualityCheckParam(WirelessSwitchServiceQcOnly _service, Context _context)
	{
		service = _service;
		context = _context;
		init();
	}
	
	/**
	 * Reads the RSSI of the live connection into ConnectRssi, falling back to -200 when no
	 * connection info is available.
	 */
	public void updateRssi()
	{
		// rssi
		WifiInfo winfo = service.wifiManager.getConnectionInfo();
		if(winfo != null)
		{
			ConnectRssi = winfo.getRssi();
		}
		else
		{
			ConnectRssi = -200;
		}
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog setRssi ConnectRssi:" + ConnectRssi);
	}
	
	/**
	 * Refreshes the tracked SSID and BSSID from the live connection, but only before login begins
	 * (NONE, L2 or DHCP). It skips when either value is null or the SSID is the literal "0x". When
	 * SsidLock is set, the identity is kept and only the RSSI is refreshed.
	 */
	public void updateSsid()
	{
		// ssid
		String new_ssid  = service.getSSID17(service.wifiManager.getConnectionInfo());
		WifiInfo winfo = service.wifiManager.getConnectionInfo();
		String new_bssid = null;
		if(winfo != null)
		{
			new_bssid = winfo.getBSSID();
		}
		if(new_ssid != null && new_bssid != null && !new_ssid.equals("0x"))
		{
			if(Mode == NONE || Mode == L2 || Mode == DHCP)
			{
				if(!SsidLock)
				{
					WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog updateSsid ssid-" + new_ssid);
					wifi_connect_ssid  = new_ssid;
					wifi_connect_bssid = new_bssid;
				}
				updateRssi();
			}
		}
	}
	
	/**
	 * Begins tracking a new attempt. If Mode is not NONE, a fully given target is queued for end()
	 * and nothing else changes. Otherwise earlier results are cleared, the identity is locked only
	 * when both ssid and bssid are given, and both timers start now.
	 */
	public void startL2(String ssid, String bssid)
	{
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog startL2");
		WirelessSwitchServiceQcOnly$WirelessData.toastLogQualityCheck(service, "QualityCheckLog startL2");
		if(Mode != -1)
		{
			if(ssid != null && bssid != null)
			{
				next_ssid  = ssid;
				next_bssid = bssid;
			}
			
			WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog startL2 cancel");
			WirelessSwitchServiceQcOnly$WirelessData.toastLogQualityCheck(service, "QualityCheckLog startL2 cancel");
			return;
		}

		// 初期化
		Mode               = L2;
		l2_connect_result  = null;
		l2_connect_time    = null;
		dhcp_result        = null;
		dhcp_time          = null;
		dhcp_rssi          = null;
		l3_connect_result  = null;
		l3_connect_reason  = null;
		l3_connect_time    = null;
		l3_connect_rssi    = null;
		wifi_connect_time  = null;
		// With a null target the previous identity stays unlocked and may be replaced by later
		// updateSsid calls.
		if(ssid != null && bssid != null)
		{
			wifi_connect_ssid  = ssid;
			wifi_connect_bssid = bssid;
			SsidLock           = true;
		}
		else
		{
			SsidLock           = false;
		}

		StartTime     = System.currentTimeMillis();
		L2StartTime   = StartTime;
		// Needs wifi_connect_ssid and wifi_connect_bssid set first, because the scan lookup
		// matches on both; with no identity the result is "-200".
		l2_connect_rssi = getConnectingRssi();
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog startL2 wifi_connect_ssid:" + wifi_connect_ssid +
		    " wifi_connect_bssid:" + wifi_connect_bssid + " StartTime:" + StartTime + " l2_connect_rssi:" + l2_connect_rssi);
	}
	
	/**
	 * Valid only from L2. It records L2 success before resetting StartTime, so l2_connect_time
	 * covers the L2 phase. For example, startL2 at 10000 ms and startDhcp at 12345 ms gives "2.3".
	 */
	public void startDhcp()
	{
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog startDhcp");
		WirelessSwitchServiceQcOnly$WirelessData.toastLogQualityCheck(service, "QualityCheckLog startDhcp");
		if(Mode != L2)
		{
			WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog startDhcp cancel");
			WirelessSwitchServiceQcOnly$WirelessData.toastLogQualityCheck(service, "QualityCheckLog startDhcp cancel");
			return;
		}

		// 変更
		Mode               = DHCP;
		makeL2Result("0");
			
		dhcp_rssi = getConnectingRssi();
		StartTime = System.currentTimeMillis();
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog startDhcp StartTime:" + StartTime);
	}
	
	/**
	 * Starts the login phase. From NONE, login began with no tracked link or DHCP phase, so both
	 * timers start now and DHCP is marked "none". From L3_WAIT, DHCP already finished, so only the
	 * phase timer restarts. Any other phase is ignored.
	 */
	public void startL3()
	{
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog startL3");
		WirelessSwitchServiceQcOnly$WirelessData.toastLogQualityCheck(service, "QualityCheckLog startL3");
		if(Mode == NONE)
		{
			// 変更
			L2StartTime        = System.currentTimeMillis();
			StartTime          = L2StartTime;
			dhcp_result        = "none";
		}
		else if(Mode == L3_WAIT)
		{
			StartTime = System.currentTimeMillis();
		}
		else
		{
			WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog startL3 cancel");
			return;
		}

		// 変更
		Mode = L3;
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog startL3 StartTime:" + StartTime);
		updateRssi();
	}

	/**
	 * Closes the login phase with the result code from the auth-end broadcast. From L3_WAIT it
	 * resets without any upload. Only from L3 does it build a reason code and upload. It then
	 * keeps the attempt open as L3_COMPLETE on success, or resets on failure.
	 */
	public void endL3(int errCode)
	{
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog endL3");
		WirelessSwitchServiceQcOnly$WirelessData.toastLogQualityCheck(service, "QualityCheckLog endL3");

		if(Mode == L3_WAIT)
		{
			WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog endL3 L3_WAIT end");
			init();
			return;
		}
		if(Mode != L3)
		{
			WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog endL3 cancel");
			WirelessSwitchServiceQcOnly$WirelessData.toastLogQualityCheck(service, "QualityCheckLog endL3 cancel");
			return;
		}
		
		// With no SSID the type stays INVALID and the general table below is used.
		WLANControl.LoginType login_NetworkType = LoginType.INVALID;
		if(wifi_connect_ssid != null)
		{
			login_NetworkType = Customize.getTypeFromSSID(wifi_connect_ssid);
		}
		// Both tables map OK and already-logged-in to "0", NG to "1", roaming to "2", HTTP to "3",
		// DNS to "4" and timeout to "5". Only this type also maps login-sequence to "8" and the
		// two URL errors to "6" and "7"; elsewhere those fall to "9". For example, errCode 38
		// gives reason "4" and result "1".
		if(login_NetworkType == LoginType.IXTETOR)
		{
			switch(errCode)
			{
				case WirelessSwitchServiceQcOnly$WirelessData.AUTH_OK:
				case WirelessSwitchServiceQcOnly$WirelessData.AUTH_ERROR_LOGINED:
					makeL3Result("0");
					break;
				case WirelessSwitchServiceQcOnly$WirelessData.AUTH_NG:
					makeL3Result("1");
					break;
				case WirelessSwitchServiceQcOnly$WirelessData.AUTH_ERROR_HTTP:
					makeL3Result("3");
					break;
				case WirelessSwitchServiceQcOnly$WirelessData.AUTH_ERROR_ROAMING:
					makeL3Result("2");
					break;
				case WirelessSwitchServiceQcOnly$WirelessData.AUTH_ERROR_TIME_OUT:
					makeL3Result("5");
					break;
				case WirelessSwitchServiceQcOnly$WirelessData.AUTH_ERROR_LOGIN_SEQUENCE:
					makeL3Result("8");
					break;
				case WirelessSwitchServiceQcOnly$WirelessData.AUTH_ERROR_URL:
					makeL3Result("6");
					break;
				case WirelessSwitchServiceQcOnly$WirelessData.AUTH_ERROR_URL2:
					makeL3Result("7");
					break;
				case WirelessSwitchServiceQcOnly$WirelessData.AUTH_ERROR_DNS:
					makeL3Result("4");
					break;
				default:
					makeL3Result("9");
					break;
			}
		}
		else
		{
			switch(errCode)
			{
				case WirelessSwitchServiceQcOnly$WirelessData.AUTH_OK:
				case WirelessSwitchServiceQcOnly$WirelessData.AUTH_ERROR_LOGINED:
					makeL3Result("0");
					break;
				case WirelessSwitchServiceQcOnly$WirelessData.AUTH_NG:
					makeL3Result("1");
					break;
				case WirelessSwitchServiceQcOnly$WirelessData.AUTH_ERROR_HTTP:
					makeL3Result("3");
					break;
				case WirelessSwitchServiceQcOnly$WirelessData.AUTH_ERROR_ROAMING:
					makeL3Result("2");
					break;
				case WirelessSwitchServiceQcOnly$WirelessData.AUTH_ERROR_TIME_OUT:
					makeL3Result("5");
					break;
				case WirelessSwitchServiceQcOnly$WirelessData.AUTH_ERROR_DNS:
					makeL3Result("4");
					break;
				default:
					makeL3Result("9");
					break;
			}
		}
		// uploadConnect sets Mode to NONE when it sends, so the state chosen below must be set
		// after it.
		uploadConnect();
		if(errCode == WirelessSwitchServiceQcOnly$WirelessData.AUTH_OK || errCode == WirelessSwitchServiceQcOnly$WirelessData.AUTH_ERROR_LOGINED)
		{
		    // Keeps identity and RSSI so that end() can later send a disconnect report for this
		    // connection.
		    Mode = L3_COMPLETE;
		}
		else
		{
		    // With Mode back at NONE and the lock cleared, updateSsid re-reads whatever network is
		    // connected now.
		    init();
		    updateSsid();
		}
		return;
	}
	
	/**
	 * Closes the tracked attempt according to its phase, then resets. Pending L2 and DHCP phases
	 * upload a failure. L3 goes through endL3(-1), which is AUTH_ERROR_OTHER and so reason "9".
	 * L3_WAIT resets without upload. Completed connections send a disconnect report.
	 */
	public void end()
	{
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog end Mode:" + Mode);
		WirelessSwitchServiceQcOnly$WirelessData.toastLogQualityCheck(service, "QualityCheckLog end Mode:" + Mode);
		switch(Mode)
		{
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
			case L3_COMPLETE:
			case L3_LOGOUT:
				uploadDisconnect();
				break;
			default:
				WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog end cancel");
				WirelessSwitchServiceQcOnly$WirelessData.toastLogQualityCheck(service, "QualityCheckLog end cancel");
				break;
		}

		init();
		// Because init left the queued target in place and set Mode to NONE, startL2 begins it
		// fresh. The queue is cleared afterwards so the target is used only once.
		if(next_ssid != null && next_bssid != null)
		{
			startL2(next_ssid, next_bssid);
			next_ssid  = null;
			next_bssid = null;
		}
	}
	
	/**
	 * Valid only after a successful login; marking L3_LOGOUT makes uploadDisconnect report reason
	 * "8" instead of "0".
	 */
	public void logoutL3()
	{
		if(Mode != L3_COMPLETE)
		{
			WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog startL3 cancel");
			return;
		}

		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog L3_LOGOUT");

		// 変更
		Mode = L3_LOGOUT;
	}

	// DHCP失敗
	private void errorDhcp()
	{
		String log = "QualityCheckLog errorDhcp";
		WirelessSwitchServiceQcOnly$WirelessData.indLog(log);
		WirelessSwitchServiceQcOnly$WirelessData.toastLogQualityCheck(service, log);
		if(Mode != DHCP)
		{
			log = "QualityCheckLog errorDhcp cancel";
			WirelessSwitchServiceQcOnly$WirelessData.indLog(log);
			WirelessSwitchServiceQcOnly$WirelessData.toastLogQualityCheck(service, log);
			return;
		}

		makeDhcpResult("1");
		uploadConnect();
	}

	// DHCP完了
	public void endDhcp()
	{
		String log = "QualityCheckLog endDhcp";
		WirelessSwitchServiceQcOnly$WirelessData.indLog(log);
		WirelessSwitchServiceQcOnly$WirelessData.toastLogQualityCheck(service, log);
		if(Mode != DHCP)
		{
			log = "QualityCheckLog endDhcp cancel";
			WirelessSwitchServiceQcOnly$WirelessData.indLog(log);
			WirelessSwitchServiceQcOnly$WirelessData.indLog(log);
			return;
		}

		makeDhcpResult("0");

		WLANControl.LoginType login_NetworkType = LoginType.INVALID;
		if(wifi_connect_ssid != null)
		{
			login_NetworkType = Customize.getTypeFromSSID(wifi_connect_ssid);
		}
		if(login_NetworkType == LoginType.INVALID)
		{
			log = "QualityCheckLog invalid";
			WirelessSwitchServiceQcOnly$WirelessData.toastLogQualityCheck(service, log);
			uploadConnect();
			// Set after uploadConnect, which would otherwise leave Mode at NONE and prevent a
			// later disconnect report.
			Mode = L3_COMPLETE;
			return;
		}
		Mode = L3_WAIT;
	}

	// L2失敗
	private void errorL2()
	{
		String log = "QualityCheckLog errorL2";
		WirelessSwitchServiceQcOnly$WirelessData.indLog(log);
		WirelessSwitchServiceQcOnly$WirelessData.toastLogQualityCheck(service, log);
		
		if(Mode != L2)
		{
			log = "QualityCheckLog errorL2 cancel";
			WirelessSwitchServiceQcOnly$WirelessData.indLog(log);
			WirelessSwitchServiceQcOnly$WirelessData.toastLogQualityCheck(service, log);
			return;
		}

		makeL2Result("1");
		uploadConnect();
	}

	public String intIpToStringIp(int n)
	{
		String r = "";
		r += (n >>  0 & 0xFF);
		r += "." ;
		r += (n >>  8 & 0xFF);
		r += "." ;
		r += (n >> 16 & 0xFF);
		r += "." ;
		r += (n >> 24 & 0xFF);
		return r;
	}

	/**
	 * Looks in the last scan results for an entry matching both tracked SSID and BSSID and returns
	 * its level as text. It returns "-200" when there are no results, no identity or no match.
	 */
	private String getConnectingRssi()
	{
		List<ScanResult> sr = service.wifiManager.getScanResults();
		if(sr != null && wifi_connect_ssid != null && wifi_connect_bssid != null)
		{
			for(ScanResult s : sr)
			{
				if(s != null && wifi_connect_ssid.equals(s.SSID) && wifi_connect_bssid.equals(s.BSSID))
				{
					return "" + s.level;
				}
			}
		}
		return "-200";
	}

	/**
	 * Measures the phase time from StartTime and the total time from L2StartTime against the same
	 * end instant, so the two times agree.
	 */
	private void makeL2Result(String result)
	{
		l2_connect_result   = result;
		long l2t            = System.currentTimeMillis();
		l2_connect_time     = makeUploadTime(StartTime, l2t);
		wifi_connect_time   = makeUploadTime(L2StartTime, l2t);

		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog makeL2Result time:" + l2t);
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog makeL2Result wifi_connect_ssid:" + wifi_connect_ssid);
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog makeL2Result wifi_connect_bssid:" + wifi_connect_bssid);
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog makeL2Result wifi_connect_ssid:" + wifi_connect_ssid);
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog makeL2Result l2_connect_result:" + l2_connect_result +
		    " l2_connect_time:" + l2_connect_time + " wifi_connect_time:" + wifi_connect_time + " l2_connect_rssi:" + l2_connect_rssi);
	}

	// upload時間編集
	private String makeUploadTime(long start_ttime, long end_time)
	{
		String upload_time = null;
		long time    = end_time - start_ttime;
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog makeL2Result makeUploadTime time:" + time);
		if(time < 0)
		{
			upload_time = null;
			return upload_time;
		}
		String str_time = "";
		if((time / 1000) > 999)
		{
			str_time += "999.";
		}
		else
		{
			str_time += (time / 1000) + ".";
		}
		str_time += (time / 100) % 10;
		upload_time = str_time;
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog makeL2Result makeUploadTime str_time:" + str_time);
		return str_time;
	}

	/**
	 * Like makeL2Result, but for the DHCP phase measured from startDhcp.
	 */
	private void makeDhcpResult(String result)
	{
		dhcp_result = result;
		long dhcpt       = System.currentTimeMillis();
		dhcp_time        = makeUploadTime(StartTime, dhcpt);
		wifi_connect_time   = makeUploadTime(L2StartTime, dhcpt);

		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog makeDhcpResult wifi_connect_ssid:" + wifi_connect_ssid);
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog makeDhcpResult wifi_connect_bssid:" + wifi_connect_bssid);
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog makeDhcpResult dhcp_result:" + dhcp_result +
		    " dhcp_time:" + dhcp_time + " wifi_connect_time:" + wifi_connect_time + " dhcp_rssi:" + dhcp_rssi);
	}

	/**
	 * Stores the reason, derives the pass/fail result, and fixes the login RSSI from the last
	 * ConnectRssi reading.
	 */
	private void makeL3Result(String result)
	{
		l3_connect_reason  = result;
		if(l3_connect_reason.equals("0"))
		{
			l3_connect_result = "0";
		}
		else
		{
			l3_connect_result = "1";
		}
		long l3t  = System.currentTimeMillis();
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog makeL3Result time:" + l3t);
		l3_connect_time   = makeUploadTime(StartTime, l3t);
		wifi_connect_time = makeUploadTime(L2StartTime, l3t);
		l3_connect_rssi   = "" + ConnectRssi;

		WifiInfo winfo = service.wifiManager.getConnectionInfo();
		if(winfo != null)
		{
			String str = intIpToStringIp(winfo.getIpAddress());
			// A link-local address means DHCP got no lease. On a failed login this changes
			// dhcp_result to "1", which also makes uploadConnect leave out all login fields.
			if(str.startsWith("169.254."))
			{
				if(!l3_connect_reason.equals("0"))
				{
					WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog AutoIp" + " error:" + str);
					dhcp_result = "1";
				}
			}
		}

		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog makeL3Result wifi_connect_ssid:" + wifi_connect_ssid);
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog makeL3Result wifi_connect_bssid:" + wifi_connect_bssid);
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog makeL3Result l3_connect_result:" + l3_connect_result +
		    " l3_connect_reason:" + l3_connect_reason + " l3_connect_time:" + l3_connect_time + " wifi_connect_time:" + wifi_connect_time + " l3_connect_rssi:" + l3_connect_rssi);
	}

	/**
	 * Sends the connect report only when the service's isLTE and isQualityCheck flags are both
	 * true; otherwise it returns with Mode unchanged. Without both SSID and BSSID nothing is sent,
	 * but Mode is still reset.
	 */
	private void uploadConnect()
	{
		if(!service.isLTE)
		{
			WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog uploadDisconnect no lte");
			return;
		}

		if(!service.isQualityCheck)
		{
			WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog uploadConnect no check model");
			return;
		}
		
		String ssid = wifi_connect_ssid;
		if(ssid == null || wifi_connect_bssid == null)
		{
			WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog uploadConnect skip");
			Mode = -1;
			return;
		}
		Intent i = new Intent();
		i.setClassName(service, "jp.co.lanretix.checker_android.receiver.StartMgrService");
		i.setAction("au_wifi_connect.intent.action.WIFI_CONNECT");
		// The SSID is prefixed with a tag for its login type, and the whole string including the
		// tag is cut to 100 characters.
		if(ssid != null)
		{
			ssid = wifi_connect_ssid;
			LoginType login_NetworkType = Customize.getTypeFromSSID(wifi_connect_ssid);
			if(login_NetworkType == LoginType.IPASS)
			{
				ssid = "[ROAMING(ipass)]" + ssid;
			}
			else if(login_NetworkType == LoginType.IXTETOR)
			{
				ssid = "[ROAMING(aicent)]" + ssid;
			}
			else
			{
				ssid = "[ROAMING(other)]" + ssid;
			}
			if(ssid.length() > 100)
			{
				i.putExtra("wifi_connect_ssid", ssid.substring(0, 100));
			}
			else
			{
				i.putExtra("wifi_connect_ssid", ssid);
			}
		}
		// Normalises the BSSID to colon-separated pairs. The 12-character form "001122334455"
		// becomes "00:11:22:33:44:55", and the 17-character form is rebuilt from pairs at offsets
		// 0, 3 through 15. Any other length produces an empty string.
		if(wifi_connect_bssid != null)
		{
			StringBuffer sb = new StringBuffer();
			if(wifi_connect_bssid.length() == 12)
			{
				for(int n = 0; n < 12; n += 2)
				{
					sb.append(wifi_connect_bssid.substring(n, n + 2));
					if(n < 10)
					{
						sb.append(":");
					}
				}
			}
			else if(wifi_connect_bssid.length() == 17)
			{
				for(int n = 0; n < 17; n += 3)
				{
					sb.append(wifi_connect_bssid.substring(n, n + 2));
					if(n < 15)
					{
						sb.append(":");
					}
				}
			}
			i.putExtra("wifi_connect_bssid", sb.toString());
		}
		// L2
		if(l2_connect_result != null)
		{
			i.putExtra("l2_connect_result", l2_connect_result);
		}
		if(l2_connect_time != null)
		{
			i.putExtra("l2_connect_time", l2_connect_time);
		}
		if(l2_connect_rssi != null)
		{
			i.putExtra("l2_connect_rssi", l2_connect_rssi);
		}
		// DHCP
		if(dhcp_result != null && !dhcp_result.equals("none"))
		{
			i.putExtra("dhcp_result", dhcp_result);
		}
		if(dhcp_time != null)
		{
			i.putExtra("dhcp_time", dhcp_time);
		}
		if(dhcp_rssi != null)
		{
			i.putExtra("dhcp_rssi", dhcp_rssi);
		}
		// L3
		if(dhcp_result != null && (dhcp_result.equals("0") || dhcp_result.equals("none")))
		{
			if(l3_connect_result != null)
			{
				i.putExtra("l3_connect_result", l3_connect_result);
			}
			if(l3_connect_reason != null)
			{
				i.putExtra("l3_connect_reason", l3_connect_reason);
			}
			if(l3_connect_time != null)
			{
				i.putExtra("l3_connect_time", l3_connect_time);
			}
			if(l3_connect_rssi != null)
			{
				i.putExtra("l3_connect_rssi", l3_connect_rssi);
			}
		}
		// TOTAL
		if(wifi_connect_time != null)
		{
			i.putExtra("wifi_connect_time", wifi_connect_time);
		}
		service.sendBroadcast(i);
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog uploadConnect");
		// Marks the attempt reported; callers that keep tracking set a new Mode after this call.
		Mode = -1;
	}

	/**
	 * Sends the disconnect report under the same two flags as uploadConnect. Here the BSSID is
	 * sent exactly as stored, the RSSI comes from ConnectRssi, and Mode is reset only when the
	 * report is sent.
	 */
	private void uploadDisconnect()
	{
		if(!service.isLTE)
		{
			WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog uploadDisconnect no lte");
			return;
		}

		if(!service.isQualityCheck)
		{
			WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog uploadDisconnect no check model");
			return;
		}
		
		Intent i = new Intent();
		i.setClassName(service, "jp.co.lanretix.checker_android.receiver.StartMgrService");
		i.setAction("au_wifi_connect.intent.action.WIFI_DISCONNECT");
		if(wifi_connect_ssid != null)
		{
			String ssid = wifi_connect_ssid;
			LoginType login_NetworkType = Customize.getTypeFromSSID(wifi_connect_ssid);
			if(login_NetworkType == LoginType.IPASS)
			{
				ssid = "[ROAMING(ipass)]" + ssid;
			}
			else if(login_NetworkType == LoginType.IXTETOR)
			{
				ssid = "[ROAMING(aicent)]" + ssid;
			}
			else
			{
				ssid = "[ROAMING(other)]" + ssid;
			}
			if(ssid.length() > 100)
			{
				i.putExtra("wifi_connect_ssid", ssid.substring(0, 100));
			}
			else
			{
				i.putExtra("wifi_connect_ssid", ssid);
			}
		}
		if(wifi_connect_bssid != null)
		{
			i.putExtra("wifi_connect_bssid", wifi_connect_bssid);
		}
		i.putExtra("wifi_disconnect_rssi", "" + ConnectRssi);
		// "8" after logoutL3 and "0" for any other disconnect.
		if(Mode == L3_LOGOUT)
		{
			i.putExtra("wifi_disconnect_reason", "8");
		}
		else
		{
			i.putExtra("wifi_disconnect_reason", "0");
		}
		service.sendBroadcast(i);
		WirelessSwitchServiceQcOnly$WirelessData.indLog("QualityCheckLog uploadDisconnect");
		Mode = -1;
	}
}
