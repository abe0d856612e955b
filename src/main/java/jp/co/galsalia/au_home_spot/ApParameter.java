/*
 * Finds the home access point on the local subnet, but only when the connected SSID plus BSSID is
 * a saved home entry. downloadParameter reads the URLs saved under that key, queues candidate
 * addresses (the last good IP, then two subnet ranges) and starts an IP search. ResultIpHandler
 * requests the search URL from each address that answers, and ConnectIp checks the reply's MAC
 * addresses against the connected BSSID. A match saves the address as lastIP and reports true
 * through LoadParameterResult. If no address answers, it reports false. finish uses objects
 * created by downloadParameter, so it must be called after it.
 */
package jp.co.galsalia.au_home_spot;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import jp.co.galsalia.net.NetvDebug;
import jp.co.galsalia.net.NetvIp;
import jp.co.galsalia.net.NetvIpSearch;
import jp.co.galsalia.net.NetvNetworkConnection;
import jp.co.galsalia.net.NetvNetworkConnection.ERROR_CODE;
import jp.co.galsalia.net.NetvNetworkConnection.WLANControlParam;
import jp.co.galsalia.net.NetvWifiManager;

public class ApParameter {

	/**
	 * param is null when no address answered; parameter gives access to Ip and the loaded URLs.
	 */
	public interface LoadParameterResult {
		
		public void loadParameterResult(boolean isResult,NetvNetworkConnection.WLANControlParam param,ApParameter parameter);
	};
	
	public String HomeAPSearchURL;
	public String HomeAPStatusURL;
	public String HomeAPSmartPhoneURL;
	public String HomeAPPPPoEURL;
	
	public String Ip;
	
	/**
	 * Filled from the AP's reply; one of them must equal the connected BSSID text for the AP to be
	 * accepted.
	 */
	String MacAddress24;
	String MacAddress50;
	
	Context Con;
	NetvNetworkConnection NetworkConn;
	NetvIpSearch IpSearch;
	NetvWifiManager Wifi;
	
	LoadParameterResult Result;	

	/**
	 * Connected SSID followed by the lowercase BSSID, e.g. "Home" and "AA:BB" give "Homeaa:bb";
	 * used as the home-list entry and as the prefix of every preference key for this AP.
	 */
	String SsidAndMAC;
	
	// コンストラクタ
	public ApParameter(Context con) {
		Con = con;
		
		MacAddress24 = null;
		MacAddress50 = null;
		
		HomeAPSearchURL = null;
		HomeAPStatusURL = null;
		HomeAPSmartPhoneURL = null;
		HomeAPPPPoEURL = null;
	}

	/**
	 * Compares ssid exactly against the comma-separated HomeSSIDs preference, looking at no more
	 * than 64 entries. With "a,b": i=0 checks a, i=1 checks b, then breaks because 2 <= 2.
	 */
	public static boolean isHomeSsid(Context con,String ssid) {
		SharedPreferences pref =
				PreferenceManager.getDefaultSharedPreferences(con);
		String mySSIDs = pref.getString(
				"HomeSSIDs", null);	
		if (mySSIDs == null) {
			return false;
		}
		String[] ssids = mySSIDs.split(",");
		for(int i = 0; i < 64; i++) {
			if(ssids[i].equals(ssid)) {
				return true;
			}
			if (ssids.length <= i + 1) {
				break;
			}
		}
		return false;
	}
	
	/**
	 * The default Handler constructor binds this to the looper of the thread that constructs the
	 * ApParameter.
	 */
	private Handler ResultIpHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			
			// 0: an address answered, 1: no address answered
			if (msg.what == 0) {
				String str = IpSearch.getResult();
				// ConnectIp checks the reply and either reports a result or moves the search to
				// the next candidate.
				NetworkConn.get("http://" + str + "/" + HomeAPSearchURL, ConnectIp);
			}
			else if (msg.what == 1) {
				NetvDebug.err(this,"dispatchMessage error:no site");
				IpSearch.finish();
				NetworkConn.finish();
				Result.loadParameterResult(false,null,ApParameter.this);
			}
			else {
				super.dispatchMessage(msg);
			}
		}
	};
	
	/**
	 * A transport error, an empty reply or a malformed reply advances to the next candidate, so
	 * only a well-formed two-line answer reaches the MAC check.
	 */
	NetvNetworkConnection.CallbackHandler ConnectIp = new NetvNetworkConnection.CallbackHandler() {
		@Override
		public void callbackHandler(WLANControlParam param) {
			if (param.code == ERROR_CODE.ERROR_NO_ERROR) {
				if (param.result_data == null) {
					NetvDebug.err(this,"callbackHandler result null");
					IpSearch.nextSearchConnect();
				}
				else if (param.result_data.equals("")) {
					NetvDebug.err(this,"callbackHandler result none");
					IpSearch.nextSearchConnect();
				}
				else {
					// E.g. "2.4GHz_MACaddress=aa:bb\n5GHz_MACaddress=cc:dd" gives two lines, each
					// of which splits into a name and a value.
					String[] params = param.result_data.split("\n");
					// Ip is set before the reply is validated.
					Ip = IpSearch.getResult();
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Con);
					
					// The response must be exactly two lines, "2.4GHz_MACaddress=..." then
					// "5GHz_MACaddress=...". Other shapes are logged and the search moves on.
					if (params.length == 2) {
						// パラメータ チェック
						if (params[0].split("=").length == 2 &&
							params[1].split("=").length == 2 ) {
							if (params[0].split("=")[0].equals("2.4GHz_MACaddress") &&
								params[1].split("=")[0].equals("5GHz_MACaddress") ) {
								
								//MacAddress check
								MacAddress24 = params[0].split("=")[1];
								MacAddress50 = params[1].split("=")[1];
								// A match on either band's MAC is accepted; the reply must use the
								// same lowercase text as the BSSID in SsidAndMAC.
								if (SsidAndMAC.equals(Wifi.connectedSSID()+MacAddress24) ||
									SsidAndMAC.equals(Wifi.connectedSSID()+MacAddress50)) { 
									
									//パラメータセーブ
									pref.edit().putString(SsidAndMAC+"lastIP" ,IpSearch.getResult()).commit();
									
									//自動クローズ
									IpSearch.finish();
									NetworkConn.finish();
									Result.loadParameterResult(true,param,ApParameter.this);
								}
								else {
									NetvDebug.err(this,"callbackHandler MACaddress=false");
									// Reports failure without finishing or advancing the search.
									Result.loadParameterResult(false,param,ApParameter.this);
								}
							}
							else {
								NetvDebug.err(this,"callbackHandler err param name");
								IpSearch.nextSearchConnect();
							}
						}
						else {
							NetvDebug.err(this,"callbackHandler err split 2");
							IpSearch.nextSearchConnect();
						}
					}
					else {
						NetvDebug.err(this,"callbackHandler err split 1");
						IpSearch.nextSearchConnect();
					}
				}
			}
			else {
				IpSearch.nextSearchConnect();
			}
	
		}
	};
	
	/**
	 * Returns true only once the search has started. It returns false when there is no connected
	 * IP, SSID or BSSID, when the connection is not a home entry, or when the search URL is stored
	 * as No_Support.
	 */
	public boolean downloadParameter(LoadParameterResult result) {
		Result = result;
		NetworkConn = new NetvNetworkConnection(Con);
		IpSearch = new NetvIpSearch(ResultIpHandler);
		Wifi = new NetvWifiManager(Con,null);
		NetvIp ip = Wifi.connectedIp();
		if (ip != null) {
			String ssid = Wifi.connectedSSID();
			if (ssid != null) {
				String bssid = Wifi.connectedBSSID();
				if (bssid != null) {
					
					SsidAndMAC = ssid + bssid.toLowerCase();
					
					SharedPreferences pref =
							PreferenceManager.getDefaultSharedPreferences(Con);
					if (ApParameter.isHomeSsid(Con,SsidAndMAC)) {
						HomeAPSearchURL = pref.getString(SsidAndMAC+"sURL",null);
						HomeAPStatusURL = pref.getString(SsidAndMAC+"cURL",null);
						HomeAPPPPoEURL = pref.getString(SsidAndMAC+"pURL",null);
						HomeAPSmartPhoneURL = pref.getString(SsidAndMAC+"spURL",null);
						if (!HomeAPSearchURL.equals("No_Support")) {
							
							String lastIp = pref.getString(SsidAndMAC+"lastIP",null);
							if (lastIp != null) {
								// Start and end are the same address, so the remembered IP is
								// queued as a single candidate before the subnet ranges.
								NetvIp serarchIp1 = new NetvIp(lastIp);
								NetvIp serarchIp2 = new NetvIp(lastIp);
								IpSearch.addSearchIp(serarchIp1, serarchIp2);							
							}
							// Queues 255 to 128 and then 1 to 127 at index 3 of the connected
							// address.
							setSearchIp(ip,255,128);
							setSearchIp(ip,1,127);
							IpSearch.start();
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Needs downloadParameter to have run first, because both objects are created there.
	 */
	public void finish() {
		IpSearch.finish();
		NetworkConn.finish();
	}
	
	/**
	 * Builds a start/end pair from two NetvIp objects made from ip, differing only in the value
	 * set at index 3, e.g. 1 and 127.
	 */
	private void setSearchIp(NetvIp ip,int start,int end) {
		NetvIp Ip1 = new NetvIp(ip);
		NetvIp Ip2 = new NetvIp(ip);
		Ip1.setIp(3,start);
		Ip2.setIp(3,end);
		IpSearch.addSearchIp(Ip1, Ip2);		
	}
}
