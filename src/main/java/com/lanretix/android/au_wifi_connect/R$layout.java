/*
 * Holds integer resource ids for the app's layout files, one public static final int per layout,
 * which Android resource APIs such as layout inflation accept in place of a layout name. The class
 * holds no other state or behaviour. The values are consecutive integers that follow the listing
 * order, so every layout gets a distinct id.
 */
package com.lanretix.android.au_wifi_connect;

/**
 * All members are compile-time constants, so Java copies their values into any class that reads
 * them. A changed value therefore only takes effect in a reading class once that class is
 * recompiled.
 */
public final class R$layout {
    /**
     * The first id, 2130903040, is 0x7F030000 in hex. Each later constant is one higher, so only
     * the low 16 bits vary, and every layout id shares the upper bits 0x7F03.
     */
    public static final int ap_summary = 2130903040;
    public static final int aplistview = 2130903041;
    public static final int aplistview_footer = 2130903042;
    /**
     * The ids for appwidget through appwidget4 are four consecutive values, 2130903043 to
     * 2130903046.
     */
    public static final int appwidget = 2130903043;
    public static final int appwidget2 = 2130903044;
    public static final int appwidget3 = 2130903045;
    public static final int appwidget4 = 2130903046;
    public static final int balloon_map_overlay = 2130903047;
    public static final int captcha_screen = 2130903048;
    public static final int category_header = 2130903049;
    public static final int device_delete = 2130903050;
    public static final int devicemydelete = 2130903051;
    /**
     * The four error_notify variants each name their own layout, with ids 2130903052 to
     * 2130903055.
     */
    public static final int error_notify = 2130903052;
    public static final int error_notify_long = 2130903053;
    public static final int error_notify_long_white = 2130903054;
    public static final int error_notify_white = 2130903055;
    public static final int eyecuration_activity_familychain = 2130903056;
    public static final int eyecuration_activity_main = 2130903057;
    public static final int eyecuration_activity_network = 2130903058;
    public static final int eyecuration_activity_note = 2130903059;
    public static final int eyecuration_activity_omakase = 2130903060;
    public static final int eyecuration_custom_progress_dialog = 2130903061;
    public static final int first_pref = 2130903062;
    public static final int home_auth = 2130903063;
    public static final int home_auth_complete = 2130903064;
    public static final int home_auth_cube_complete = 2130903065;
    public static final int home_auth_end = 2130903066;
    public static final int home_auth_error = 2130903067;
    public static final int home_auth_search = 2130903068;
    public static final int home_auth_wifion = 2130903069;
    public static final int home_lead = 2130903070;
    public static final int layout_version_screen = 2130903071;
    public static final int manual = 2130903072;
    /**
     * mapview, mapview_debug and mapview_release are three separate ids, 2130903073 to 2130903075,
     * so each one picks a different layout resource.
     */
    public static final int mapview = 2130903073;
    public static final int mapview_debug = 2130903074;
    public static final int mapview_release = 2130903075;
    public static final int mass_nepital_activity_dipslay_error = 2130903076;
    public static final int mass_nepital_activity_display_error_end = 2130903077;
    public static final int mass_nepital_activity_pppoe_hint_detail = 2130903078;
    public static final int mass_nepital_activity_process_in = 2130903079;
    public static final int mass_nepital_activity_process_result_succeed = 2130903080;
    public static final int mass_nepital_activity_select_maker = 2130903081;
    public static final int mass_nepital_activity_show_ticket = 2130903082;
    public static final int mass_nepital_fragment_select_line = 2130903083;
    public static final int mass_nepital_fragment_send_result = 2130903084;
    public static final int mass_nepital_layout_popup_contact = 2130903085;
    public static final int mass_nepital_layout_success_cell = 2130903086;
    public static final int nepital_activity_cube_lamp_select = 2130903087;
    public static final int nepital_activity_dipslay_error = 2130903088;
    public static final int nepital_activity_display_error_dns = 2130903089;
    public static final int nepital_activity_display_error_pppoe = 2130903090;
    public static final int nepital_activity_display_error_select = 2130903091;
    public static final int nepital_activity_firmware_upload = 2130903092;
    public static final int nepital_activity_menu = 2130903093;
    public static final int nepital_activity_pppoe_hint = 2130903094;
    public static final int nepital_activity_pppoe_hint_detail = 2130903095;
    public static final int nepital_activity_process_in = 2130903096;
    public static final int nepital_activity_process_result_succeed = 2130903097;
    public static final int nepital_activity_show_ticket = 2130903098;
    public static final int nepital_fragment_select_line = 2130903099;
    public static final int nepital_fragment_send_result = 2130903100;
    public static final int nepital_haisen_dekiteru = 2130903101;
    public static final int nepital_layout_first_check_alert = 2130903102;
    public static final int nepital_layout_popup_contact = 2130903103;
    public static final int nepital_layout_pppoe_hint_row = 2130903104;
    public static final int nepital_layout_screen10_row = 2130903105;
    public static final int nepital_layout_success_cell = 2130903106;
    public static final int nepital_layout_template = 2130903107;
    public static final int nepital_layout_template_single_box = 2130903108;
    public static final int notty_activity_main = 2130903109;
    public static final int omakase_info_dialog = 2130903110;
    public static final int omakase_list_layout = 2130903111;
    public static final int omakase_setting = 2130903112;
    public static final int permission_dialog = 2130903113;
    public static final int preference_category_close = 2130903114;
    public static final int preference_category_open = 2130903115;
    public static final int preference_line = 2130903116;
    public static final int sign_up_completed = 2130903117;
    public static final int varsionup_omakase = 2130903118;
    public static final int varsionup_quality_check = 2130903119;
    public static final int varsionup_visualize = 2130903120;
    public static final int wificonnect_agreement = 2130903121;
    public static final int wificonnect_dialog = 2130903122;
    public static final int wificonnecthelper = 2130903123;
    public static final int wificonnectinit = 2130903124;
    public static final int wificonnectinitcheck = 2130903125;
    public static final int wificonnectinitchecknotsim = 2130903126;
    public static final int wificonnectsecurity = 2130903127;
    public static final int wificonnectsecurity_debug = 2130903128;
    public static final int wificonnectsecuritylist = 2130903129;
    public static final int wificonnectset = 2130903130;
    public static final int wificonnectspotalert = 2130903131;
    /**
     * This is the last id: 2130903040 plus 92 gives 2130903132, which matches the 93 constants
     * listed from ap_summary onward.
     */
    public static final int wireless_swtch_service_debug_menu = 2130903132;

    /**
     * Instances carry no state, because every member is static.
     */
    public R$layout() {
    }
}
