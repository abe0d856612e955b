package klab.cognitive.util.wireless.smartswitch;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Quality check.
 * 
 */
final class WirelessChk {
	static {
		/* Load library */
		System.loadLibrary("NativeFuncs");
	}

	/**
	 * Cached from preferences by init(). Later preference changes are seen only after init() runs
	 * again.
	 */
	private static boolean chktype_rssi;
	private static boolean chktype_linkspeed;
	private static boolean chktype_packets;

	static boolean usetype_conn;

	public static boolean enable_switch = false;

	/**
	 * Null until init() runs, and every getter reads through it, so init() must be called first.
	 */
	private static SharedPreferences pref;

	/**
	 * Init. Load config.
	 * @param c Context
	 */
	public static void init(Context c) {
		WirelessData.startLog("WirelessChk init");

		/* Load config */
		pref = c.getSharedPreferences(WirelessData.PREFERENCE, Context.MODE_PRIVATE);

		/* Version */
		int ver = MyPreferences.getInt(pref, WirelessData.CONF_VERSION);
		/* Check version */
		if ((ver == Integer.MIN_VALUE + 1)
		|| (ver < WirelessData.CURRENT_VER)) {
			// The native init must precede get_*_init_param and the native finish must follow it.
			// The literal keys such as "T1_TIMER" and "ERR_NUM" equal the CONF_ constants. The
			// priority loop reads PRI_NUM, so it must come after PRI_NUM is written. VERSION is
			// written last, so an interrupted reset repeats on the next init.
			WirelessData.startLog("WirelessChk init reset paramater values");
			/* Reset */
			init_wirelesschk();

			/* RSSI threshold */
			MyPreferences.putInt(pref, WirelessData.CONF_M_RSSI, get_int_init_param(WirelessData.CONF_M_RSSI));

			/* RSSI wait */
			MyPreferences.putInt(pref, WirelessData.CONF_W_RSSI, get_int_init_param(WirelessData.CONF_W_RSSI));

			/* RSSI force */
			MyPreferences.putInt(pref, WirelessData.CONF_F_RSSI, get_int_init_param(WirelessData.CONF_F_RSSI));

			/* RSSI threshold(5GHz) */
			MyPreferences.putInt(pref, WirelessData.CONF_M5_RSSI, get_int_init_param(WirelessData.CONF_M5_RSSI));

			/* RSSI wait(5GHz)*/
			MyPreferences.putInt(pref, WirelessData.CONF_W5_RSSI, get_int_init_param(WirelessData.CONF_W5_RSSI));

			/* RSSI force(5GHz) */
			MyPreferences.putInt(pref, WirelessData.CONF_F5_RSSI, get_int_init_param(WirelessData.CONF_F5_RSSI));

			/* Link speed threshold */
			MyPreferences.putInt(pref, WirelessData.CONF_LINKSPEED, get_int_init_param(WirelessData.CONF_LINKSPEED));

			/* SSID number */
			MyPreferences.putInt(pref, WirelessData.CONF_SSID_NUM, get_int_init_param(WirelessData.CONF_SSID_NUM));

			/* Timer1 */
			MyPreferences.putInt(pref, WirelessData.CONF_TIMER1, get_int_init_param("T1_TIMER"));
			/* Timer2 */
			MyPreferences.putInt(pref, WirelessData.CONF_TIMER2, get_int_init_param("T2_TIMER"));
			/* Timer3 */
			MyPreferences.putInt(pref, WirelessData.CONF_TIMER3, get_int_init_param("T3_TIMER"));
			/* Timer4 */
			MyPreferences.putInt(pref, WirelessData.CONF_TIMER4, get_int_init_param("T4_TIMER"));
			/* Timer5 */
			MyPreferences.putInt(pref, WirelessData.CONF_TIMER5, get_int_init_param("T5_TIMER"));
			/* Timer6 */
			MyPreferences.putInt(pref, WirelessData.CONF_TIMER6, get_int_init_param("T6_TIMER"));

			/* Error number(RSSI) */
			MyPreferences.putInt(pref, WirelessData.CONF_CNT_RSSI, get_int_init_param("ERR_NUM"));

			/* Error number(LINK_SPEED) */
			MyPreferences.putInt(pref, WirelessData.CONF_CNT_LINKSPEED, get_int_init_param("ERR_NUM"));

			/* Error number(PACKETS) */
			MyPreferences.putInt(pref, WirelessData.CONF_CNT_PACKETS, get_int_init_param("ERR_NUM"));

			/* Error rate */
			MyPreferences.putInt(pref, WirelessData.CONF_ERROR_RATE, get_int_init_param("ERROR_RATE"));

			/* Priority number */
			MyPreferences.putInt(pref, WirelessData.CONF_PRI_NUM, get_int_init_param(WirelessData.CONF_PRI_NUM));

			/* Priority */
			for (int i=0;i<get_pri_num();i++){
				/* Weight */
				MyPreferences.putInt(pref, WirelessData.CONF_PRIORITY_WEIGHT(i),
									 get_int_init_param(WirelessData.CONF_PRIORITY_WEIGHT(i)));
				/* AP */
				MyPreferences.putString(pref, WirelessData.CONF_PRIORITY_AP(i),
										get_str_init_param(WirelessData.CONF_PRIORITY_AP(i)));
			}

			/* Write version info */
			MyPreferences.putInt(pref, WirelessData.CONF_VERSION, WirelessData.CURRENT_VER);

			/* Quit */
			finish_wirelesschk();
		}

		// Defaults when unset: RSSI and packet checks are on, link speed and connection history
		// are off. These flags are read on every init, whether or not a reset ran.
		chktype_rssi = pref.getBoolean(WirelessData.CONF_CHK_RSSI, true);

		chktype_linkspeed = pref.getBoolean(WirelessData.CONF_CHK_LINKSPEED, false);

		chktype_packets = pref.getBoolean(WirelessData.CONF_CHK_PACKETS, true);

		usetype_conn = pref.getBoolean(WirelessData.CONF_CHK_CONNECTHISTROY, false);
	}

	/**
	 * Finish.
	 */
	public static void finish() {
		WirelessData.startLog("WirelessChk finish");
	}

	/* Check type */
	public static boolean get_chktype_rssi() {
		return chktype_rssi;
	}

	/* Check type */
	public static boolean get_chktype_linkspeed() {
		return chktype_linkspeed;
	}

	/* Check type */
	public static boolean get_chktype_packets() {
		return chktype_packets;
	}

	/**
	 * Wi-Fi ini() function. Native I/F.
	 */
	private static native void init_wirelesschk();

	/**
	 * Wi-Fi finish() function. Native I/F.
	 */
	private static native void finish_wirelesschk();

	/**
	 * Wi-Fi get_int_init_param() function. Native I/F.
	 * @param key Acquisition data's key
	 */
	private static final native int get_int_init_param(String key);

	/**
	 * Wi-Fi get_str_init_param() function. Native I/F.
	 * @param key Acquisition data's key
	 */
	private static final native String get_str_init_param(String key);

	/* I/F rssi option */
	public static int get_rssi_m(int f) {
		int rssi;

		// f of 5000 or more selects the 5GHz keys and anything lower selects the base keys. For
		// example, 5180 reads M5_RSSI and 2437 reads M_RSSI.
		if (f >= 5000) { /* 5GHz */
			/* 5GHz threshold */
			WirelessData.indLog("debug CONF_M5_RSSI");
			rssi = MyPreferences.getInt(pref, WirelessData.CONF_M5_RSSI);
		} else {
			/* threshold */
			WirelessData.indLog("debug CONF_M_RSSI");
			rssi = MyPreferences.getInt(pref, WirelessData.CONF_M_RSSI);
		}

		return rssi;
	}

	public static int get_rssi_w(int f) {
		int rssi;

		if (f >= 5000) { /* 5GHz */
			/* 5GHz wait */
			WirelessData.indLog("debug CONF_W5_RSSI");
			rssi = MyPreferences.getInt(pref, WirelessData.CONF_W5_RSSI);
		} else {
			/* wait */
			WirelessData.indLog("debug CONF_W_RSSI");
			rssi = MyPreferences.getInt(pref, WirelessData.CONF_W_RSSI);
		}

		return (int)rssi;
	}

	public static int get_rssi_f(int f) {
		int rssi;

		if (f >= 5000) { /* 5GHz */
			/* 5GHz force */
			WirelessData.indLog("debug CONF_F5_RSSI");
			rssi = MyPreferences.getInt(pref, WirelessData.CONF_F5_RSSI);
		} else {
			/* force */
			WirelessData.indLog("debug CONF_M_RSSI");
			rssi = MyPreferences.getInt(pref, WirelessData.CONF_F_RSSI);

		}

		return (int)rssi;
	}

	public static int get_pri_num() {
		return MyPreferences.getInt(pref, WirelessData.CONF_PRI_NUM);
	}

	/**
	 * No bounds check against PRI_NUM. Index i maps to keys PRI_WEIGHT<i> and PRI_AP<i>, for
	 * example 2 maps to PRI_WEIGHT2 and PRI_AP2.
	 */
	public static Priority get_pri(int i) {
		Priority p = new Priority();

		p.setWeight(MyPreferences.getInt(pref, WirelessData.CONF_PRIORITY_WEIGHT(i)));
		p.setSsid(MyPreferences.getString(pref, WirelessData.CONF_PRIORITY_AP(i)));

		return p;
	}

	/* Link speed */
	public static int get_linkspeed(){
		int linkspeed;

		linkspeed = MyPreferences.getInt(pref, WirelessData.CONF_LINKSPEED);
		return linkspeed;
	}

	/* SSID number */
	public static int get_ssid_num() {
		int ssid_no;

		ssid_no = (int)MyPreferences.getInt(pref, WirelessData.CONF_SSID_NUM);

		return ssid_no;
	}


	/**
	 * Important SSID-Function
	 * 
	 * @param ssid SSID
	 * @param supported_ssid_list Supported SSID-list
	 * @return true: Important / false: not important
	 */
	public static boolean isSupported(String ssid, String [] supported_ssid_list) {
		// The match is exact, so entries must use the same quoting as ssid. A null entry in the
		// list throws NullPointerException.
		if(ssid == null || supported_ssid_list == null) {
			return false;
		}
		/* Supported list search */
		for(int i=0; i < supported_ssid_list.length; i++) {
			if(supported_ssid_list[i].equals(ssid)) {
				/* Supported */
				return true;
				}
		}

		/* Not support */
		return false;
	}

	/**
	 * Important SSID-Function
	 * 
	 * @param ssid SSID
	 * @return true: Supported / false: not supported
	 */
	public static boolean isSupported(String ssid) {
		/* Supported priority list search */
		if(ssid != null) {
			for(int i=0; i < get_pri_num(); i++) {
				Priority p = WirelessChk.get_pri(i);
				if(p != null){
					String s = p.getSsid();
					if(s != null) {
						// Stored SSIDs have no quotes, and ssid is expected wrapped in double
						// quotes. For example, stored MyNet matches "\"MyNet\"".
						if(("\""+s+"\"").equals(ssid)) {
							/* Supported */
							return true;
						}
					}
				}
			}
		}

		/* Not support */
		return false;
	}

	/**
	 * Get supported SSID list.
	 * @return Supported SSID list
	 */
	public static String[] getSupportedSSIDs() {
		String [] supported_ssid_list;
		String ssid;

		// A missing SSID becomes a pair of quote characters, so the two-argument isSupported meets
		// no null entries.
		supported_ssid_list = new String [get_pri_num()];

		/* Load from Priority */
		for(int i=0; i < get_pri_num(); i++) {
			Priority p = WirelessChk.get_pri(i);
			if(p != null) {
				ssid = p.getSsid();
				if(ssid != null) {
					supported_ssid_list[i] = "\"" + ssid + "\"";
				} else {
					supported_ssid_list[i] = "\"" + "" + "\"";
				}
			} else {
				supported_ssid_list[i] = "\"" + "" + "\"";
			}
		}

		return supported_ssid_list;
	}


//##################################################
//■ Timer function
//##################################################
	/**
	 * Get timer0.
	 * @return Always 0 (disabled)
	 */
	public static int get_timer0() {
		/* Always disable */
		return 0;
	}
	/**
	 * Get timer1.
	 * @return Timer value
	 */
	public static int get_timer1() {
		return MyPreferences.getInt(pref, WirelessData.CONF_TIMER1);
	}
	/**
	 * Get timer2.
	 * @return Timer value
	 */
	public static int get_timer2() {
		return MyPreferences.getInt(pref, WirelessData.CONF_TIMER2);
	}
	/**
	 * Get timer3.
	 * @return Timer value
	 */
	public static int get_timer3() {
		return MyPreferences.getInt(pref, WirelessData.CONF_TIMER3);
	}
	/**
	 * Get timer4.
	 * @return Timer value
	 */
	public static int get_timer4() {
		return MyPreferences.getInt(pref, WirelessData.CONF_TIMER4);
	}
	/**
	 * Get timer5.
	 * @return Timer value
	 */
	public static int get_timer5() {
		return MyPreferences.getInt(pref, WirelessData.CONF_TIMER5);
	}
	/**
	 * Get timer6.
	 * @return Timer value
	 */
	public static int get_timer6() {
		return MyPreferences.getInt(pref, WirelessData.CONF_TIMER6);
	}

	/*
	 * Error number.
	 * 
	 *	@return Error number(RSSI)
	 *
	 */
	public static int get_cnt_rssi() {
		return MyPreferences.getInt(pref, WirelessData.CONF_CNT_RSSI);
	}

	/*
	 * Error number.
	 * 
	 *	@return Error number(LINK_SPEED)
	 *
	 */
	public static int get_cnt_linkspeed() {
		return MyPreferences.getInt(pref, WirelessData.CONF_CNT_LINKSPEED);
	}

	/*
	 * Error number.
	 * 
	 *	@return Error number(PACKETS)
	 *
	 */
	public static int get_cnt_packets() {
		return MyPreferences.getInt(pref, WirelessData.CONF_CNT_PACKETS);
	}

	/*
	 * Error rate.
	 * 
	 *	@return Error rate
	 *
	 */
	public static double get_error_rate() {
		// Stored as an int and widened, so the result never has a fractional part.
		return MyPreferences.getInt(pref, WirelessData.CONF_ERROR_RATE);
	}
}
