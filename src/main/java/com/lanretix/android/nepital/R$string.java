/*
 * Holds 450 int constants and nothing else, with no methods, no state and no computed link between
 * values. Each is a compile-time constant copied into any class that names it when that class
 * compiles, so a changed value takes effect there only after a rebuild. Since the empty class R
 * declares no members, they are written as R$string.name. Names appear in ascending character-code
 * order within the prefixes eyecuration_, mass_nepital_, nepital_ and notty_, whereas values
 * follow their own order, with several groups at fixed spacings noted below.
 */
package com.lanretix.android.nepital;

/**
 * 文字列ID 自動生成
 */
public final class R$string {
	public static final int eyecuration_action_install_shortcut = 2131230776;
	/**
	 * eyecuration_app_name holds 2131230720, the lowest value in the class; eyecuration_app_ver,
	 * eyecuration_launch_from, eyecuration_menu_settings, eyecuration_title and
	 * eyecuration_text_explain follow at 2131230721 to 2131230725, far apart in the listing.
	 */
	public static final int eyecuration_app_name = 2131230720;
	public static final int eyecuration_app_ver = 2131230721;
	public static final int eyecuration_au = 2131230755;
	/**
	 * eyecuration_btn_au (2131230726) and eyecuration_au (2131230755) are separate constants, and
	 * both differ from R$id.btn_au (2131558452), so a string constant and a view constant with
	 * related names are not interchangeable.
	 */
	public static final int eyecuration_btn_au = 2131230726;
	public static final int eyecuration_btn_close = 2131230754;
	public static final int eyecuration_btn_else = 2131230727;
	public static final int eyecuration_button_affirm = 2131230746;
	public static final int eyecuration_button_cancel = 2131230747;
	/**
	 * eyecuration_button_exit, eyecuration_button_affirm and eyecuration_button_cancel hold
	 * 2131230745 to 2131230747 in that order, and eyecuration_title_exit_addirm follows at
	 * 2131230748 though it is listed far below.
	 */
	public static final int eyecuration_button_exit = 2131230745;
	public static final int eyecuration_cube_success = 2131230760;
	/**
	 * The error names split into two value runs, 2131230750 to 2131230753 (note_service_err,
	 * note_last_page_service_err, service_err, err_type) and 2131230799 to 2131230800
	 * (last_page_service_err, last_page_err_type), with err_unu_06 and err_unu_rakuraku apart at
	 * 2131230759 and 2131230763.
	 */
	public static final int eyecuration_err_type = 2131230753;
	public static final int eyecuration_err_unu_06 = 2131230759;
	public static final int eyecuration_err_unu_rakuraku = 2131230763;
	/**
	 * The eyecuration_family_ names fill 2131230777 to 2131230790, from the two chain webview
	 * names up to the interrogation names, while the bookmark and shortcut toast names sit apart
	 * at 2131230797 and 2131230798.
	 */
	public static final int eyecuration_family_add_bookmark_toast = 2131230797;
	public static final int eyecuration_family_add_shortcut_toast = 2131230798;
	public static final int eyecuration_family_assist_name = 2131230780;
	public static final int eyecuration_family_body = 2131230784;
	public static final int eyecuration_family_chain_background_webview = 2131230777;
	public static final int eyecuration_family_chain_sucess_webview = 2131230778;
	public static final int eyecuration_family_email_type = 2131230785;
	public static final int eyecuration_family_interrogation_app_check = 2131230788;
	public static final int eyecuration_family_interrogation_mark = 2131230786;
	public static final int eyecuration_family_interrogation_setting = 2131230787;
	public static final int eyecuration_family_interrogation_wifitool_open = 2131230789;
	public static final int eyecuration_family_interrogation_wifitool_start = 2131230790;
	public static final int eyecuration_family_name = 2131230779;
	public static final int eyecuration_family_password_name = 2131230782;
	public static final int eyecuration_family_ssid_name = 2131230781;
	public static final int eyecuration_family_subject = 2131230783;
	public static final int eyecuration_image_save_path = 2131230764;
	/**
	 * eyecuration_javascript_name (2131230742), eyecuration_nepital_nostart (2131230743) and
	 * eyecuration_wifi_tool_nostart (2131230744) are consecutive in value though listed far apart.
	 */
	public static final int eyecuration_javascript_name = 2131230742;
	public static final int eyecuration_last_page_err_type = 2131230800;
	public static final int eyecuration_last_page_service_err = 2131230799;
	public static final int eyecuration_launch_from = 2131230722;
	public static final int eyecuration_mail_content = 2131230775;
	public static final int eyecuration_mail_title = 2131230774;
	public static final int eyecuration_maker = 2131230756;
	public static final int eyecuration_menu_settings = 2131230723;
	public static final int eyecuration_model = 2131230770;
	public static final int eyecuration_nepital = 2131230758;
	/**
	 * Each package-name constant is one below its activity-name partner:
	 * eyecuration_wifi_tool_package_name 2131230731 and eyecuration_wifi_tool_activity_name
	 * 2131230732, eyecuration_nepital_package_name 2131230733 and
	 * eyecuration_nepital_activity_name 2131230734.
	 */
	public static final int eyecuration_nepital_activity_name = 2131230734;
	public static final int eyecuration_nepital_nostart = 2131230743;
	public static final int eyecuration_nepital_package_name = 2131230733;
	public static final int eyecuration_note = 2131230749;
	public static final int eyecuration_note_last_page_service_err = 2131230751;
	public static final int eyecuration_note_service_err = 2131230750;
	/**
	 * eyecuration_omakase, _omakase_item, _omakase_message, _omakase_message_2 and
	 * _omakase_message_3 hold 2131230801 to 2131230805, one of the few runs where name order and
	 * value order agree.
	 */
	public static final int eyecuration_omakase = 2131230801;
	public static final int eyecuration_omakase_item = 2131230802;
	public static final int eyecuration_omakase_message = 2131230803;
	public static final int eyecuration_omakase_message_2 = 2131230804;
	public static final int eyecuration_omakase_message_3 = 2131230805;
	public static final int eyecuration_photography = 2131230757;
	/**
	 * The three eyecuration_sdcard_err_ names hold 2131230728, 2131230729 and 2131230730 in the
	 * order information, title, btn, which differs from their sorted order btn, information,
	 * title.
	 */
	public static final int eyecuration_sdcard_err_btn = 2131230730;
	public static final int eyecuration_sdcard_err_information = 2131230728;
	public static final int eyecuration_sdcard_err_title = 2131230729;
	public static final int eyecuration_select_new = 2131230762;
	public static final int eyecuration_select_ssid_success = 2131230761;
	public static final int eyecuration_service_err = 2131230752;
	public static final int eyecuration_setting_end = 2131230772;
	public static final int eyecuration_setting_start = 2131230771;
	public static final int eyecuration_short_cut = 2131230773;
	public static final int eyecuration_submit_target = 2131230796;
	public static final int eyecuration_system_camera_package = 2131230735;
	public static final int eyecuration_text_explain = 2131230725;
	public static final int eyecuration_title = 2131230724;
	public static final int eyecuration_title_exit_addirm = 2131230748;
	/**
	 * The eyecuration_web_..._url names take 2131230736 to 2131230741 (url, url_ssl, au_url,
	 * maker_url, main_url, no_sd_url), while eyecuration_web_main without _url is 2131230766,
	 * beside the web_key_ names at 2131230767 to 2131230769.
	 */
	public static final int eyecuration_web_au_url = 2131230738;
	public static final int eyecuration_web_key_eyecuration = 2131230767;
	public static final int eyecuration_web_key_kddi = 2131230768;
	public static final int eyecuration_web_key_wifi = 2131230769;
	public static final int eyecuration_web_main = 2131230766;
	public static final int eyecuration_web_main_url = 2131230740;
	public static final int eyecuration_web_maker_url = 2131230739;
	public static final int eyecuration_web_no_sd_url = 2131230741;
	public static final int eyecuration_web_submit_target_url = 2131230795;
	public static final int eyecuration_web_url = 2131230736;
	public static final int eyecuration_web_url_ssl = 2131230737;
	/**
	 * eyecuration_wifi_tool_activity_manual, _encryption_true, _bookmark and _bookmark_webview
	 * hold 2131230791 to 2131230794, and eyecuration_web_submit_target_url and
	 * eyecuration_submit_target follow at 2131230795 and 2131230796.
	 */
	public static final int eyecuration_wifi_tool_activity_bookmark = 2131230793;
	public static final int eyecuration_wifi_tool_activity_bookmark_webview = 2131230794;
	public static final int eyecuration_wifi_tool_activity_encryption_true = 2131230792;
	public static final int eyecuration_wifi_tool_activity_manual = 2131230791;
	public static final int eyecuration_wifi_tool_activity_name = 2131230732;
	public static final int eyecuration_wifi_tool_nostart = 2131230744;
	public static final int eyecuration_wifi_tool_package_name = 2131230731;
	/**
	 * eyecuration_image_save_path (2131230764) and eyecuration_xml_identifying (2131230765) are
	 * adjacent, and the model, setting_start, setting_end, short_cut, mail_title, mail_content and
	 * action_install_shortcut names continue from 2131230770 to 2131230776.
	 */
	public static final int eyecuration_xml_identifying = 2131230765;
	/**
	 * mass_nepital_assets_dir and mass_nepital_assets_dir_error_html are 2131230819 and
	 * 2131230820, while the unprefixed nepital_assets_dir is 2131230929, so the two prefixes never
	 * share a value for the same suffix here.
	 */
	public static final int mass_nepital_assets_dir = 2131230819;
	public static final int mass_nepital_assets_dir_error_html = 2131230820;
	public static final int mass_nepital_back = 2131230854;
	public static final int mass_nepital_check_below = 2131230860;
	public static final int mass_nepital_close_message = 2131230851;
	public static final int mass_nepital_close_title = 2131230850;
	public static final int mass_nepital_contact = 2131230867;
	/**
	 * The mass_nepital customer-center trio runs name, tel, info at 2131230871 to 2131230873,
	 * directly after the ticket-issue title and message (2131230869, 2131230870);
	 * mass_nepital_contact is 2131230867 and mass_nepital_select_service 2131230868.
	 */
	public static final int mass_nepital_contact_cusotmer_center_tel = 2131230872;
	public static final int mass_nepital_contact_customer_center = 2131230871;
	public static final int mass_nepital_contact_customer_center_info = 2131230873;
	/**
	 * The six mass_nepital_domain_ variants lie in pairs: domain_api 2131230806 with
	 * domain_api_ssl 2131230807, the _stg pair at 2131230808 and 2131230809, the _dev pair at
	 * 2131230810 and 2131230811; the nepital_ equivalents further down use a different spacing.
	 */
	public static final int mass_nepital_domain_api = 2131230806;
	public static final int mass_nepital_domain_api_dev = 2131230810;
	public static final int mass_nepital_domain_api_ssl = 2131230807;
	public static final int mass_nepital_domain_api_ssl_dev = 2131230811;
	public static final int mass_nepital_domain_api_ssl_stg = 2131230809;
	public static final int mass_nepital_domain_api_stg = 2131230808;
	public static final int mass_nepital_image_desc = 2131230852;
	/**
	 * mass_nepital_no_problem, _no_problem_family, _check_below, _info_wifi_setting_change_ok,
	 * _info_ap_found_changed and _info_ticket hold 2131230858 to 2131230863, followed by the two
	 * select_line names at 2131230864 and 2131230865.
	 */
	public static final int mass_nepital_info_ap_found_changed = 2131230862;
	public static final int mass_nepital_info_ticket = 2131230863;
	public static final int mass_nepital_info_wifi_setting_change_ok = 2131230861;
	/**
	 * mass_nepital_issue_ticket_message (2131230866) and mass_nepital_ticket_issue_message
	 * (2131230870) are different constants with the same words in swapped order; the unprefixed
	 * nepital_ names repeat this split at 2131231053 and 2131231057.
	 */
	public static final int mass_nepital_issue_ticket_message = 2131230866;
	/**
	 * The mass_nepital_line_ names fill 2131230874 to 2131230899: line_others and line_unknown
	 * first, then the three line types at 2131230876 to 2131230878 (optical, cable_tv, adsl), then
	 * the 21 services from auhikari (2131230879) to adsl_unknown (2131230899), grouped by line
	 * type in value order.
	 */
	public static final int mass_nepital_line_others = 2131230874;
	public static final int mass_nepital_line_service_adsl_others = 2131230898;
	public static final int mass_nepital_line_service_adsl_unknown = 2131230899;
	public static final int mass_nepital_line_service_adslone = 2131230894;
	public static final int mass_nepital_line_service_auhikari = 2131230879;
	public static final int mass_nepital_line_service_bbiq = 2131230886;
	public static final int mass_nepital_line_service_cable_others = 2131230892;
	public static final int mass_nepital_line_service_cable_unknown = 2131230893;
	public static final int mass_nepital_line_service_comufa = 2131230881;
	public static final int mass_nepital_line_service_eaccess = 2131230897;
	public static final int mass_nepital_line_service_eo = 2131230882;
	public static final int mass_nepital_line_service_flets_adsl = 2131230895;
	public static final int mass_nepital_line_service_flets_hikari = 2131230880;
	public static final int mass_nepital_line_service_itscom = 2131230891;
	public static final int mass_nepital_line_service_jcn = 2131230890;
	public static final int mass_nepital_line_service_jcom = 2131230889;
	public static final int mass_nepital_line_service_megaegg = 2131230884;
	public static final int mass_nepital_line_service_optical_others = 2131230887;
	public static final int mass_nepital_line_service_optical_unknown = 2131230888;
	public static final int mass_nepital_line_service_pikara = 2131230885;
	public static final int mass_nepital_line_service_softbank_bb = 2131230896;
	public static final int mass_nepital_line_service_ucom = 2131230883;
	public static final int mass_nepital_line_type_adsl = 2131230878;
	public static final int mass_nepital_line_type_cable_tv = 2131230877;
	public static final int mass_nepital_line_type_optical = 2131230876;
	public static final int mass_nepital_line_unknown = 2131230875;
	/**
	 * mass_nepital_menu_message, mass_nepital_menu_ticket_date_format, mass_nepital_maker_select,
	 * mass_nepital_close_title and mass_nepital_close_message take 2131230847 to 2131230851, so in
	 * the close pair the title is one below the message.
	 */
	public static final int mass_nepital_maker_select = 2131230849;
	public static final int mass_nepital_menu_message = 2131230847;
	public static final int mass_nepital_menu_ticket_date_format = 2131230848;
	public static final int mass_nepital_no = 2131230823;
	public static final int mass_nepital_no_problem = 2131230858;
	public static final int mass_nepital_no_problem_family = 2131230859;
	/**
	 * mass_nepital_pppoe_hint_1, _hint_2 and mass_nepital_pppoe_balloon_hint take 2131230855 to
	 * 2131230857, just after mass_nepital_back (2131230854), whereas name order puts the balloon
	 * hint first.
	 */
	public static final int mass_nepital_pppoe_balloon_hint = 2131230857;
	public static final int mass_nepital_pppoe_hint_1 = 2131230855;
	public static final int mass_nepital_pppoe_hint_2 = 2131230856;
	public static final int mass_nepital_process_in_error = 2131230853;
	public static final int mass_nepital_select_line = 2131230864;
	public static final int mass_nepital_select_line_service = 2131230865;
	public static final int mass_nepital_select_service = 2131230868;
	/**
	 * The 22 mass_nepital_text_ names, with mass_nepital_wifi_tool_notfound at 2131230843, fill
	 * 2131230824 to 2131230846, starting with text_etc and text_unknown and ending with
	 * text_ticket, text_issue_date and text_contact.
	 */
	public static final int mass_nepital_text_buffalo = 2131230826;
	public static final int mass_nepital_text_check_ipv4 = 2131230839;
	public static final int mass_nepital_text_completed = 2131230828;
	public static final int mass_nepital_text_contact = 2131230846;
	public static final int mass_nepital_text_etc = 2131230824;
	public static final int mass_nepital_text_internet_connecting = 2131230838;
	public static final int mass_nepital_text_issue_date = 2131230845;
	public static final int mass_nepital_text_nec = 2131230827;
	public static final int mass_nepital_text_problem = 2131230829;
	public static final int mass_nepital_text_ticket = 2131230844;
	public static final int mass_nepital_text_unknown = 2131230825;
	public static final int mass_nepital_text_wifi_check_waves = 2131230834;
	/**
	 * mass_nepital_text_wifi_connecting (2131230830) is one below mass_nepital_text_wifi_connect
	 * (2131230831) even though it is listed after it.
	 */
	public static final int mass_nepital_text_wifi_connect = 2131230831;
	public static final int mass_nepital_text_wifi_connecting = 2131230830;
	public static final int mass_nepital_text_wifi_is_off = 2131230840;
	public static final int mass_nepital_text_wifi_low_waves = 2131230835;
	public static final int mass_nepital_text_wifi_search = 2131230836;
	public static final int mass_nepital_text_wifi_select_match = 2131230833;
	public static final int mass_nepital_text_wifi_select_not_match = 2131230832;
	public static final int mass_nepital_text_wifi_selected_not_connect = 2131230837;
	public static final int mass_nepital_text_wifi_setting_failed = 2131230841;
	public static final int mass_nepital_text_wifi_setting_on = 2131230842;
	public static final int mass_nepital_ticket_issue_message = 2131230870;
	public static final int mass_nepital_ticket_issue_title = 2131230869;
	/**
	 * mass_nepital_title is 2131230821, just after the two assets names, and mass_nepital_yes and
	 * mass_nepital_no follow at 2131230822 and 2131230823; R$id declares constants with these same
	 * yes and no names but other values.
	 */
	public static final int mass_nepital_title = 2131230821;
	/**
	 * mass_nepital_url_menu_faq (2131230812) and its _redirect (2131230813) are one apart.
	 */
	public static final int mass_nepital_url_menu_faq = 2131230812;
	public static final int mass_nepital_url_menu_faq_redirect = 2131230813;
	/**
	 * mass_nepital_wifi_connect_package, _activity, _eyecuration, _eyecuration_maker and
	 * _eyecuration_top hold 2131230814 to 2131230818, with the package value one below the
	 * activity value.
	 */
	public static final int mass_nepital_wifi_connect_activity = 2131230815;
	public static final int mass_nepital_wifi_connect_eyecuration = 2131230816;
	public static final int mass_nepital_wifi_connect_eyecuration_maker = 2131230817;
	public static final int mass_nepital_wifi_connect_eyecuration_top = 2131230818;
	public static final int mass_nepital_wifi_connect_package = 2131230814;
	public static final int mass_nepital_wifi_tool_notfound = 2131230843;
	public static final int mass_nepital_yes = 2131230822;
	public static final int nepital_activity_menu_link_text1 = 2131230970;
	public static final int nepital_activity_menu_link_text2 = 2131230971;
	/**
	 * nepital_app_name (2131230933) sits between nepital_title_activity_activity_menu (2131230932)
	 * and nepital_menu_settings (2131230934), just above nepital_link_cube and
	 * nepital_error_kddi_sim_card at 2131230930 and 2131230931.
	 */
	public static final int nepital_app_name = 2131230933;
	/**
	 * nepital_ar_application_package (2131230921) is one below nepital_ar_application_activity
	 * (2131230922), the same package-then-activity spacing as the eyecuration names.
	 */
	public static final int nepital_ar_application_activity = 2131230922;
	public static final int nepital_ar_application_package = 2131230921;
	public static final int nepital_assets_dir = 2131230929;
	public static final int nepital_au_wifi = 2131231000;
	public static final int nepital_back = 2131230998;
	/**
	 * nepital_cause10_1, nepital_cause10_2 and nepital_cause12 hold 2131231063 to 2131231065,
	 * while nepital_cause_label lies elsewhere at 2131230990.
	 */
	public static final int nepital_cause10_1 = 2131231063;
	public static final int nepital_cause10_2 = 2131231064;
	public static final int nepital_cause12 = 2131231065;
	public static final int nepital_cause_label = 2131230990;
	public static final int nepital_check_below = 2131231024;
	public static final int nepital_circle = 2131231009;
	public static final int nepital_circle_2 = 2131231010;
	/**
	 * nepital_close_title, nepital_close_text and nepital_close_message run 2131230967,
	 * 2131230968, 2131230969, the reverse of their listed order; nepital_close alone is
	 * 2131230994.
	 */
	public static final int nepital_close = 2131230994;
	public static final int nepital_close_message = 2131230969;
	public static final int nepital_close_text = 2131230968;
	public static final int nepital_close_title = 2131230967;
	public static final int nepital_contact = 2131231054;
	/**
	 * The nepital_contact_customer_center trio (2131231091 to 2131231093) and the
	 * nepital_contact_customer2 trio (2131231094 to 2131231096) each run name, tel, info in value
	 * order, whereas name order places the customer2 names between cusotmer_center_tel and
	 * customer_center.
	 */
	public static final int nepital_contact_cusotmer_center_tel = 2131231092;
	public static final int nepital_contact_customer2 = 2131231094;
	public static final int nepital_contact_customer2_info = 2131231096;
	public static final int nepital_contact_customer2_tel = 2131231095;
	public static final int nepital_contact_customer_center = 2131231091;
	public static final int nepital_contact_customer_center_info = 2131231093;
	/**
	 * nepital_cube_offer, nepital_cube_setting, nepital_cube_lamp_select_4_1 and _4_2 take
	 * 2131231015 to 2131231018, and nepital_yes, nepital_no, the two display10 names,
	 * nepital_no_problem and nepital_check_below continue the run to 2131231024.
	 */
	public static final int nepital_cube_lamp_select_4_1 = 2131231017;
	public static final int nepital_cube_lamp_select_4_2 = 2131231018;
	public static final int nepital_cube_offer = 2131231015;
	public static final int nepital_cube_setting = 2131231016;
	/**
	 * The nepital_cube_status_ values run off 2131231085, red 2131231086, and_setting_orange
	 * 2131231087, orange 2131231088, orange_or_green 2131231089, others 2131231090, an order
	 * unrelated to the alphabetical one.
	 */
	public static final int nepital_cube_status_and_setting_orange = 2131231087;
	public static final int nepital_cube_status_off = 2131231085;
	public static final int nepital_cube_status_orange = 2131231088;
	public static final int nepital_cube_status_orange_or_green = 2131231089;
	public static final int nepital_cube_status_others = 2131231090;
	public static final int nepital_cube_status_red = 2131231086;
	/**
	 * Each nepital_dialog_ title is one below its message, cube_reboot at 2131231125 and
	 * 2131231126 and restart_check at 2131231127 and 2131231128, although names list the message
	 * first.
	 */
	public static final int nepital_dialog_cube_reboot_message = 2131231126;
	public static final int nepital_dialog_cube_reboot_title = 2131231125;
	public static final int nepital_dialog_restart_check_message = 2131231128;
	public static final int nepital_dialog_restart_check_title = 2131231127;
	public static final int nepital_display10_message = 2131231021;
	public static final int nepital_display10_toast = 2131231022;
	/**
	 * nepital_dns_message (2131231075) is followed by nepital_ipv4_disabe_dns_val1 and _val2
	 * (2131231076, 2131231077), with nepital_help_loading_title and _message just below at
	 * 2131231073 and 2131231074.
	 */
	public static final int nepital_dns_message = 2131231075;
	/**
	 * Five nepital_ names each have _stg five above and _dev ten above the plain value:
	 * nepital_domain_api 2131230900, _stg 2131230905, _dev 2131230910, and the same spacing holds
	 * for domain_api_ssl, firmware_server, generate_profile and familychain.
	 */
	public static final int nepital_domain_api = 2131230900;
	public static final int nepital_domain_api_dev = 2131230910;
	public static final int nepital_domain_api_ssl = 2131230901;
	public static final int nepital_domain_api_ssl_dev = 2131230911;
	public static final int nepital_domain_api_ssl_stg = 2131230906;
	public static final int nepital_domain_api_stg = 2131230905;
	public static final int nepital_error_kddi_sim_card = 2131230931;
	public static final int nepital_familychain = 2131230904;
	public static final int nepital_familychain_dev = 2131230914;
	public static final int nepital_familychain_stg = 2131230909;
	/**
	 * The firmware texts occupy 2131230979 to 2131230989: nepital_firmware_text, the start and
	 * close buttons, error_title, error_server and error_memory, the progress pair,
	 * upload_success, then nepital_info_firmware_access at 2131230988 and
	 * nepital_firmware_error_cube at 2131230989, apart from the other error names.
	 */
	public static final int nepital_firmware_close_button = 2131230981;
	public static final int nepital_firmware_error_cube = 2131230989;
	public static final int nepital_firmware_error_memory = 2131230984;
	public static final int nepital_firmware_error_server = 2131230983;
	public static final int nepital_firmware_error_title = 2131230982;
	public static final int nepital_firmware_progress_message = 2131230986;
	public static final int nepital_firmware_progress_title = 2131230985;
	public static final int nepital_firmware_server = 2131230902;
	public static final int nepital_firmware_server_dev = 2131230912;
	public static final int nepital_firmware_server_stg = 2131230907;
	public static final int nepital_firmware_start_button = 2131230980;
	public static final int nepital_firmware_text = 2131230979;
	public static final int nepital_firmware_upload_success = 2131230987;
	/**
	 * The nepital_first_check_ names run title, message, button_ok, button_cancel from 2131231078
	 * to 2131231081, then the license title and message at 2131231082 and 2131231083, and
	 * nepital_first_license_link at 2131231084.
	 */
	public static final int nepital_first_check_alert_button_cancel = 2131231081;
	public static final int nepital_first_check_alert_button_ok = 2131231080;
	public static final int nepital_first_check_alert_message = 2131231079;
	public static final int nepital_first_check_alert_title = 2131231078;
	public static final int nepital_first_check_license_message = 2131231083;
	public static final int nepital_first_check_license_title = 2131231082;
	public static final int nepital_first_license_link = 2131231084;
	/**
	 * nepital_green 2131231003 through nepital_other 2131231014 run green, green_flash, red,
	 * red_flash, orange, orange_flash, circle, circle_2, flash, off, not_off, other in value
	 * order; each colour's _flash name is one above the plain colour, e.g. nepital_red 2131231005
	 * and nepital_red_flash 2131231006.
	 */
	public static final int nepital_flash = 2131231011;
	public static final int nepital_generate_profile = 2131230903;
	public static final int nepital_generate_profile_dev = 2131230913;
	public static final int nepital_generate_profile_stg = 2131230908;
	public static final int nepital_green = 2131231003;
	public static final int nepital_green_flash = 2131231004;
	public static final int nepital_help_loading_message = 2131231074;
	public static final int nepital_help_loading_title = 2131231073;
	/**
	 * nepital_submit_pppoe, nepital_help_pppoe, nepital_pppoe_user_id, nepital_pppoe_password and
	 * nepital_pppoe_empty_popup hold 2131231058 to 2131231062 in that order, while nepital_pppoe
	 * itself is 2131230993 and the two pppoe hints sit at 2131231123 and 2131231124.
	 */
	public static final int nepital_help_pppoe = 2131231059;
	/**
	 * nepital_hint_title, _message, _back_button, _next_button and _close_button take 2131231068
	 * to 2131231072; nepital_hint_message (2131231069) shares its name with
	 * R$array.nepital_hint_message (2131296263), so the class qualifier decides which value is
	 * used.
	 */
	public static final int nepital_hint_back_button = 2131231070;
	public static final int nepital_hint_close_button = 2131231072;
	public static final int nepital_hint_message = 2131231069;
	public static final int nepital_hint_next_button = 2131231071;
	public static final int nepital_hint_title = 2131231068;
	public static final int nepital_id_pw_description = 2131231066;
	public static final int nepital_image_desc = 2131230974;
	public static final int nepital_info_cube_found_changed = 2131231034;
	/**
	 * Each nepital_info_firmware_N_family is six above nepital_info_firmware_N: _1 is 2131231037
	 * and _1_family 2131231043, _6 is 2131231042 and _6_family 2131231048, and both series are
	 * consecutive.
	 */
	public static final int nepital_info_firmware_1 = 2131231037;
	public static final int nepital_info_firmware_1_family = 2131231043;
	public static final int nepital_info_firmware_2 = 2131231038;
	public static final int nepital_info_firmware_2_family = 2131231044;
	public static final int nepital_info_firmware_3 = 2131231039;
	public static final int nepital_info_firmware_3_family = 2131231045;
	public static final int nepital_info_firmware_4 = 2131231040;
	public static final int nepital_info_firmware_4_family = 2131231046;
	public static final int nepital_info_firmware_5 = 2131231041;
	public static final int nepital_info_firmware_5_family = 2131231047;
	public static final int nepital_info_firmware_6 = 2131231042;
	public static final int nepital_info_firmware_6_family = 2131231048;
	public static final int nepital_info_firmware_access = 2131230988;
	/**
	 * nepital_info_wifi_setting_change_ok, nepital_info_cube_found_changed,
	 * nepital_info_from_pppop_to_dhcp and nepital_info_from_dhcp_to_pppoe take 2131231033 to
	 * 2131231036 in that order, directly after the _ng pairs.
	 */
	public static final int nepital_info_from_dhcp_to_pppoe = 2131231036;
	public static final int nepital_info_from_pppop_to_dhcp = 2131231035;
	/**
	 * Each nepital_info_..._ng name is one above its bare name: nepital_ipv4_ng 2131231025 and
	 * nepital_info_ipv4_ng 2131231026, then ipv6 at 2131231027 and 2131231028, time at 2131231029
	 * and 2131231030, ip_duplicate at 2131231031 and 2131231032.
	 */
	public static final int nepital_info_ip_duplicate_ng = 2131231032;
	public static final int nepital_info_ipv4_ng = 2131231026;
	public static final int nepital_info_ipv6_ng = 2131231028;
	public static final int nepital_info_ticket = 2131231049;
	public static final int nepital_info_time_ng = 2131231030;
	public static final int nepital_info_wifi_setting_change_ok = 2131231033;
	public static final int nepital_ip_duplicate_ng = 2131231031;
	public static final int nepital_ipv4_disabe_dns_val1 = 2131231076;
	public static final int nepital_ipv4_disabe_dns_val2 = 2131231077;
	public static final int nepital_ipv4_ng = 2131231025;
	public static final int nepital_ipv6_ng = 2131231027;
	public static final int nepital_issue_ticket_message = 2131231053;
	/**
	 * nepital_wifi_connect_package (2131230923), nepital_wifi_connect_activity (2131230924),
	 * nepital_web_click (2131230925) and the three nepital_lanconfig_ names (2131230926 to
	 * 2131230928) form one consecutive run.
	 */
	public static final int nepital_lanconfig_success = 2131230926;
	public static final int nepital_lanconfig_wifistart = 2131230927;
	public static final int nepital_lanconfig_wifistart_skip = 2131230928;
	/**
	 * The five nepital_launch_from_ names hold 2131231129 to 2131231133 in the order camera,
	 * setting_button, web_unknownid, family_unknownid, unknown, which is not their listed order.
	 */
	public static final int nepital_launch_from_camera = 2131231129;
	public static final int nepital_launch_from_family_unknownid = 2131231132;
	public static final int nepital_launch_from_setting_button = 2131231130;
	public static final int nepital_launch_from_unknown = 2131231133;
	public static final int nepital_launch_from_web_unknownid = 2131231131;
	/**
	 * Each nepital_line_ name is exactly 223 above its mass_nepital_line_ twin, e.g.
	 * nepital_line_others 2131231097 against 2131230874 and nepital_line_service_adsl_unknown
	 * 2131231122 against 2131230899; nothing in this class ties the two series together.
	 */
	public static final int nepital_line_others = 2131231097;
	public static final int nepital_line_service_adsl_others = 2131231121;
	public static final int nepital_line_service_adsl_unknown = 2131231122;
	public static final int nepital_line_service_adslone = 2131231117;
	public static final int nepital_line_service_auhikari = 2131231102;
	public static final int nepital_line_service_bbiq = 2131231109;
	public static final int nepital_line_service_cable_others = 2131231115;
	public static final int nepital_line_service_cable_unknown = 2131231116;
	public static final int nepital_line_service_comufa = 2131231104;
	public static final int nepital_line_service_eaccess = 2131231120;
	public static final int nepital_line_service_eo = 2131231105;
	public static final int nepital_line_service_flets_adsl = 2131231118;
	public static final int nepital_line_service_flets_hikari = 2131231103;
	public static final int nepital_line_service_itscom = 2131231114;
	public static final int nepital_line_service_jcn = 2131231113;
	public static final int nepital_line_service_jcom = 2131231112;
	public static final int nepital_line_service_megaegg = 2131231107;
	public static final int nepital_line_service_optical_others = 2131231110;
	public static final int nepital_line_service_optical_unknown = 2131231111;
	public static final int nepital_line_service_pikara = 2131231108;
	public static final int nepital_line_service_softbank_bb = 2131231119;
	public static final int nepital_line_service_ucom = 2131231106;
	public static final int nepital_line_type_adsl = 2131231101;
	public static final int nepital_line_type_cable_tv = 2131231100;
	public static final int nepital_line_type_optical = 2131231099;
	public static final int nepital_line_unknown = 2131231098;
	public static final int nepital_link_cube = 2131230930;
	public static final int nepital_menu_message = 2131230965;
	public static final int nepital_menu_settings = 2131230934;
	public static final int nepital_menu_ticket_date_format = 2131230966;
	public static final int nepital_moreInfo = 2131230996;
	public static final int nepital_next = 2131230997;
	public static final int nepital_no = 2131231020;
	public static final int nepital_no_problem = 2131231023;
	public static final int nepital_not_off = 2131231013;
	public static final int nepital_off = 2131231012;
	/**
	 * The nepital_option_menu_ names take 2131230951 to 2131230955 for menu, start, send, video
	 * and video2, and 2131230957 for enquete; the value 2131230956 in between belongs to
	 * nepital_text_menu_arappli.
	 */
	public static final int nepital_option_menu_enquete = 2131230957;
	public static final int nepital_option_menu_menu = 2131230951;
	public static final int nepital_option_menu_send = 2131230953;
	public static final int nepital_option_menu_start = 2131230952;
	public static final int nepital_option_menu_video = 2131230954;
	public static final int nepital_option_menu_video2 = 2131230955;
	public static final int nepital_orange = 2131231007;
	public static final int nepital_orange_flash = 2131231008;
	public static final int nepital_other = 2131231014;
	/**
	 * Thirteen short nepital_ names fill 2131230990 to 2131231002 in this order: cause_label,
	 * recheck, wifi_setting, pppoe, close, ticket, moreInfo, next, back, send, au_wifi,
	 * update_firmware, time_setting.
	 */
	public static final int nepital_pppoe = 2131230993;
	public static final int nepital_pppoe_balloon_hint = 2131231067;
	public static final int nepital_pppoe_empty_popup = 2131231062;
	public static final int nepital_pppoe_hint_1 = 2131231123;
	public static final int nepital_pppoe_hint_2 = 2131231124;
	public static final int nepital_pppoe_password = 2131231061;
	public static final int nepital_pppoe_user_id = 2131231060;
	/**
	 * nepital_process_in_text, _error, _wifi and _internet hold 2131230975 to 2131230978 in that
	 * order, directly above nepital_image_desc (2131230974) and below the firmware run that starts
	 * at 2131230979.
	 */
	public static final int nepital_process_in_error = 2131230976;
	public static final int nepital_process_in_internet = 2131230978;
	public static final int nepital_process_in_text = 2131230975;
	public static final int nepital_process_in_wifi = 2131230977;
	public static final int nepital_recheck = 2131230991;
	public static final int nepital_red = 2131231005;
	public static final int nepital_red_flash = 2131231006;
	public static final int nepital_select_line = 2131231050;
	public static final int nepital_select_line_service = 2131231051;
	public static final int nepital_select_service = 2131231055;
	public static final int nepital_send = 2131230999;
	public static final int nepital_str_now_proceeding = 2131230973;
	public static final int nepital_submit_pppoe = 2131231058;
	/**
	 * nepital_text_confirm, nepital_text_etc and nepital_text_unknown (2131230935 to 2131230937)
	 * stand apart from the later run of ticket, issue_date, show_result, show_contact, menu_help,
	 * usage_tet and contact at 2131230958 to 2131230964.
	 */
	public static final int nepital_text_confirm = 2131230935;
	public static final int nepital_text_contact = 2131230964;
	public static final int nepital_text_etc = 2131230936;
	public static final int nepital_text_issue_date = 2131230959;
	public static final int nepital_text_menu_arappli = 2131230956;
	public static final int nepital_text_menu_help = 2131230962;
	public static final int nepital_text_show_contact = 2131230961;
	public static final int nepital_text_show_result = 2131230960;
	public static final int nepital_text_ticket = 2131230958;
	public static final int nepital_text_unknown = 2131230937;
	public static final int nepital_text_usage_tet = 2131230963;
	/**
	 * nepital_ticket (2131230995), nepital_text_ticket (2131230958) and nepital_ticket_num
	 * (2131231052) are three unrelated values, and the ticket-issue pair puts title before message
	 * at 2131231056 and 2131231057.
	 */
	public static final int nepital_ticket = 2131230995;
	public static final int nepital_ticket_issue_message = 2131231057;
	public static final int nepital_ticket_issue_title = 2131231056;
	public static final int nepital_ticket_num = 2131231052;
	public static final int nepital_time_ng = 2131231029;
	public static final int nepital_time_setting = 2131231002;
	/**
	 * nepital_title_activity and the twelve nepital_title_activity_..._ names fill 2131230938 to
	 * 2131230950; the trailing underscore is part of each name, and nepital_title_activity_menu_
	 * (2131230940) is a different constant from nepital_title_activity_activity_menu (2131230932).
	 */
	public static final int nepital_title_activity = 2131230938;
	public static final int nepital_title_activity_activity_menu = 2131230932;
	public static final int nepital_title_activity_connect_pppoe_ = 2131230944;
	public static final int nepital_title_activity_connect_wifi_ = 2131230945;
	public static final int nepital_title_activity_firmware_upload_ = 2131230948;
	public static final int nepital_title_activity_main_ = 2131230939;
	public static final int nepital_title_activity_menu_ = 2131230940;
	public static final int nepital_title_activity_pppoe_hint_ = 2131230950;
	public static final int nepital_title_activity_process_in_ = 2131230942;
	public static final int nepital_title_activity_process_result_ = 2131230943;
	public static final int nepital_title_activity_process_start_ = 2131230941;
	public static final int nepital_title_activity_send_result_ = 2131230947;
	public static final int nepital_title_activity_ticket_issue_ = 2131230949;
	public static final int nepital_title_activity_usage_ = 2131230946;
	/**
	 * The nepital_toast_ names fill 2131231134 to 2131231163 in an order set by value rather than
	 * name: nepital_toast_start is 2131231134, nepital_toast_restart 2131231135, and
	 * nepital_toast_internet_not_connect closes the run at 2131231163.
	 */
	public static final int nepital_toast_cube_change = 2131231158;
	public static final int nepital_toast_cube_change_dhcp = 2131231156;
	public static final int nepital_toast_cube_change_pppoe = 2131231157;
	public static final int nepital_toast_cube_change_setting = 2131231155;
	public static final int nepital_toast_cube_connect = 2131231138;
	public static final int nepital_toast_cube_dns = 2131231150;
	public static final int nepital_toast_cube_lan_ipaddress = 2131231149;
	public static final int nepital_toast_cube_mode = 2131231152;
	public static final int nepital_toast_cube_pppoe1_environment = 2131231153;
	public static final int nepital_toast_cube_pppoe1_result = 2131231154;
	public static final int nepital_toast_cube_serch = 2131231139;
	public static final int nepital_toast_cube_wan_linkup = 2131231151;
	public static final int nepital_toast_cube_wanipaddress = 2131231148;
	public static final int nepital_toast_cube_web_ipaddress = 2131231147;
	public static final int nepital_toast_dns_setting = 2131231161;
	public static final int nepital_toast_dns_setting_finish = 2131231162;
	public static final int nepital_toast_internet_connect = 2131231141;
	public static final int nepital_toast_internet_connect_ssl = 2131231142;
	public static final int nepital_toast_internet_not_connect = 2131231163;
	public static final int nepital_toast_phone_ipaddress = 2131231144;
	public static final int nepital_toast_phone_ipaddress_fixation = 2131231145;
	public static final int nepital_toast_phone_ipaddress_private = 2131231146;
	public static final int nepital_toast_pppoe_setting = 2131231159;
	public static final int nepital_toast_pppoe_setting_finish = 2131231160;
	public static final int nepital_toast_restart = 2131231135;
	public static final int nepital_toast_signal = 2131231140;
	public static final int nepital_toast_start = 2131231134;
	public static final int nepital_toast_time_check = 2131231143;
	public static final int nepital_toast_wifi_check = 2131231136;
	public static final int nepital_toast_wifi_on = 2131231137;
	public static final int nepital_update_firmware = 2131231001;
	/**
	 * Each nepital_url_menu_..._redirect is three above its plain name: faq at 2131230915 and
	 * 2131230918, link_1 at 2131230916 and 2131230919, link_2 at 2131230917 and 2131230920,
	 * whereas the mass_nepital faq pair sits only one apart.
	 */
	public static final int nepital_url_menu_faq = 2131230915;
	public static final int nepital_url_menu_faq_redirect = 2131230918;
	public static final int nepital_url_menu_link_1 = 2131230916;
	public static final int nepital_url_menu_link_1_redirect = 2131230919;
	public static final int nepital_url_menu_link_2 = 2131230917;
	public static final int nepital_url_menu_link_2_redirect = 2131230920;
	public static final int nepital_web_click = 2131230925;
	public static final int nepital_wifi_connect_activity = 2131230924;
	public static final int nepital_wifi_connect_package = 2131230923;
	public static final int nepital_wifi_setting = 2131230992;
	public static final int nepital_wifi_tool_notfound = 2131230972;
	public static final int nepital_yes = 2131231019;
	/**
	 * The notty_ names hold 2131231164 to 2131231169, the highest values in the class, in the
	 * order server, contents, api, notify, app_name, title_activity.
	 */
	public static final int notty_api = 2131231166;
	public static final int notty_app_name = 2131231168;
	public static final int notty_contents = 2131231165;
	public static final int notty_notify = 2131231167;
	public static final int notty_server = 2131231164;
	public static final int notty_title_activity = 2131231169;
}
