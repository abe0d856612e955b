/*
 * Holds resource ids for the app's XML resource files: forty-one consecutive integers, with no
 * other state or behaviour.
 */
package com.lanretix.android.au_wifi_connect;

/**
 * Every constant here shares the upper bits 0x7F05, which differ from the layout, menu, raw and
 * style classes, so ids never collide across these classes.
 */
public final class R$xml {
    /**
     * The first id is 2131034112, or 0x7F050000, and each later constant is one higher in listing
     * order.
     */
    public static final int apsearch = 2131034112;
    public static final int apsearch_international = 2131034113;
    public static final int pref_ap_gen = 2131034114;
    public static final int pref_ap_gen2 = 2131034115;
    public static final int pref_ap_template = 2131034116;
    public static final int pref_ap_wifi = 2131034117;
    public static final int pref_ap_wlan = 2131034118;
    public static final int pref_au_home = 2131034119;
    public static final int pref_au_home_close = 2131034120;
    public static final int pref_au_home_first = 2131034121;
    public static final int pref_au_param = 2131034122;
    public static final int pref_au_setting = 2131034123;
    public static final int pref_au_setting_cne = 2131034124;
    public static final int pref_au_setting_lte = 2131034125;
    public static final int pref_au_setting_lte_cne = 2131034126;
    public static final int pref_au_wifi = 2131034127;
    public static final int pref_au_wifi_bottom = 2131034128;
    public static final int pref_au_wifi_close = 2131034129;
    public static final int pref_au_wifi_eap_first = 2131034130;
    public static final int pref_au_wifi_first = 2131034131;
    public static final int pref_au_wifi_international = 2131034132;
    public static final int pref_bottom = 2131034133;
    public static final int pref_common = 2131034134;
    public static final int pref_common_international = 2131034135;
    public static final int pref_common_not_sim = 2131034136;
    public static final int pref_copyrigt = 2131034137;
    public static final int pref_help = 2131034138;
    public static final int pref_q_and_a = 2131034139;
    public static final int pref_top = 2131034140;
    public static final int pref_top_wlan = 2131034141;
    public static final int pref_wifi_param = 2131034142;
    public static final int prefap_au = 2131034143;
    public static final int prefap_au_not_signup = 2131034144;
    public static final int prefap_au_not_sim = 2131034145;
    public static final int prefap_au_not_sim_not_signup = 2131034146;
    public static final int prefap_gen = 2131034147;
    public static final int prefap_wifi = 2131034148;
    public static final int widget_config = 2131034149;
    public static final int widget_config2 = 2131034150;
    public static final int widget_config3 = 2131034151;
    /**
     * This is the last id: 2131034112 plus 40 gives 2131034152 for the forty-first constant.
     */
    public static final int widget_config4 = 2131034152;

    /**
     * The constructor has no effect, because all members are static constants that are read
     * without an instance.
     */
    public R$xml() {
    }
}
