/*
 * Holds int codes for DNS and WAN setup and for a WAN status read, together with the WAN type
 * names.
 */
package com.lanretix.android.nepital.network.data;

/** 
 * キューブソフトの設定クラス
 *
 */
public final class CubeSwSetting {
	public final static class DNS {
		public final static int ERROR = -1;
		public final static int AUTO = 0;
		public final static int MANUAL = 1;
	}
	
	public final static class WAN {
		public final static int ERROR = -1;
		public final static int FIXED = 0;
		public final static int DHCP = 1;

		public final static int PPPOE = 3;
		
		/**
		 * Indexed by WAN code: 0 gives fixedIp, 1 autoIp and 3 ppp. Index 2 holds null, and 31
		 * lies outside the array.
		 */
		public final static String[] WANTYPE={"fixedIp","autoIp",null,"ppp"};
		
	}
	
	public final static class STATUS_WAN  {		
		// LAN状態取得用のステータスとの対応表
		public final static int WAN_IP_ERROR = -1;
		public final static int WAN_IP_FIXED = 0;
		public final static int WAN_IP_DHCP  = 1;
		public final static int WAN_IP_PPPOE = 3;
		public final static int WAN_IP_MULTI_PPPOE = 31;

	}
	
}
