/*
 * Maps view names to integer identifiers used to look views up; the omakase_ names cover SSID,
 * BSSID, security, time, list and setting views, and scrollView1 names a scroll view.
 */
package com.lanretix.android.au_wifi_connect.omakase;

public final class R$id {
    public static final int omakase_enable_check = 2131558730;
    public static final int omakase_explanation = 2131558731;
    public static final int omakase_ssid_list = 2131558732;
    public static final int omakase_time_title = 2131558728;
    public static final int omakase_ssid = 2131558725;
    public static final int omakase_bssid = 2131558726;
    public static final int omakase_security = 2131558727;
    public static final int omakase_time = 2131558729;
    public static final int scrollView1 = 2131558456;
}
