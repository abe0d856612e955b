/*
 * Integer identifiers for the app's string resources: dialog button texts, captions for the SSID,
 * BSSID, security and time fields, security type names, delete texts, the setting title and the
 * start, stop and clear labels. Code refers to each string through its field here rather than the
 * raw number.
 */
package com.lanretix.android.au_wifi_connect.omakase;

public final class R$string {
    public static final int app_name = 2131231185;
    public static final int omakase_delete_message = 2131231172;
    public static final int omakase_open = 2131231180;
    public static final int omakase_dialog_ok = 2131231175;
    public static final int omakase_dialog_no = 2131231174;
    public static final int omakase_wep = 2131231181;
    public static final int start = 2131231186;
    public static final int omakase_dialog_yes = 2131231173;
    public static final int omakase_wpa = 2131231182;
    public static final int omakase_security = 2131231178;
    public static final int stop = 2131231187;
    public static final int omakase_time = 2131231179;
    public static final int omakase_setting = 2131231171;
    public static final int clear = 2131231188;
    public static final int omakase_bssid = 2131231177;
    public static final int omakase_wpa2 = 2131231183;
    public static final int omakase_ssid = 2131231176;
    public static final int omakase_802 = 2131231184;
    public static final int omakase_delete = 2131231170;
}
