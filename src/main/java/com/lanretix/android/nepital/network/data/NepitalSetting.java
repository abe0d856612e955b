/*
 * Holds a server-fetch key string, an allowed time difference and an enum of named integer
 * settings, most of them timeouts in milliseconds, each read through get().
 */
package com.lanretix.android.nepital.network.data;

public class NepitalSetting {
	public static final String GET_FROM_SERVER = "nepitalStatusGetFromServer";
	public static final int TIMEDIFF_ALLOWED = 1440;
	
	public enum CONFIG {
		/**
		 * -1 is not a duration, so code that reads these values as times must treat this entry
		 * separately.
		 */
		wifi_channel_ok(-1),
		t_wifi_off(10*1000), // ms
		t_wifi_cube(40*1000), // ms
		t_sp_ip_address(20*1000), // ms
		t_cube_webui(50*1000),
		t_wan_linkup(50*1000), // ms
		t_ap_wan_ip_address(60*1000), // ms
		t_dhcp_wan_ip_address(60*1000), // ms
		t_pppoe_n_wan_ip_address(20*1000), // ms
		t_pppoe_y_wan_ip_address(120*1000), // ms
		/**
		 * 60*3*1000 = 180000 ms, that is three minutes.
		 */
		t_temporary_halt(60*3*1000);
		
		private final int time;
		
		CONFIG(final int _time) {
			time = _time;
		}
		
		public final int get() {
			return time; 
		}
	}
}
