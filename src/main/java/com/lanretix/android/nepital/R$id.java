/*
 * Holds 264 int constants and nothing else: no methods, no state, and no value computed from
 * another. Each is a compile-time constant, so a class that names one gets the number copied in
 * when that class compiles, and a value changed here reaches it only after it is rebuilt. The
 * empty class R declares no members, so these are written as R$id.name rather than reached through
 * R. Names are listed in ascending character-code order, while values follow an order of their
 * own, so neighbouring lines need not hold neighbouring numbers.
 */
package com.lanretix.android.nepital;

/** ID 自動生成 */
public final class R$id {
	public static final int Input_comp_button = 2131558613;
	/**
	 * bar_0p and bar_100p (2131558669, 2131558670) are distinct from mass_bar_0p and mass_bar_100p
	 * (2131558523, 2131558524) and from R$drawable constants such as nepital_bar_0p (2130837595),
	 * so a caller must pick both the class and the prefix it means.
	 */
	public static final int bar_0p = 2131558669;
	public static final int bar_100p = 2131558670;
	public static final int bottom_area = 2131558650;
	public static final int box_balloon = 2131558615;
	public static final int box_bottom = 2131558495;
	public static final int box_bottom_area = 2131558496;
	public static final int box_top = 2131558606;
	public static final int box_top_area = 2131558607;
	public static final int btn_au = 2131558452;
	public static final int btn_close = 2131558455;
	public static final int btn_else = 2131558453;
	public static final int button1 = 2131558459;
	/**
	 * buttonLayout (2131558497) and button_layout (2131558612) are two separate constants whose
	 * names differ only in letter case and an underscore; mass_buttonLayout (2131558485) and
	 * firmware_buttonLayout (2131558626) add two further values.
	 */
	public static final int buttonLayout = 2131558497;
	public static final int button_au_wifi = 2131558600;
	/**
	 * Close buttons go by four names with four values: btn_close 2131558455, mass_button_close
	 * 2131558535, button_close 2131558614 and firmware_button_close 2131558629, so swapping one
	 * name for another yields a different number.
	 */
	public static final int button_close = 2131558614;
	public static final int button_close_and_send = 2131558578;
	public static final int button_contact = 2131558678;
	public static final int button_cube_setting = 2131558604;
	public static final int button_interrupt = 2131558603;
	public static final int button_layout = 2131558612;
	public static final int button_next = 2131558685;
	public static final int button_recheck = 2131558601;
	public static final int button_send = 2131558710;
	public static final int button_submit = 2131558620;
	public static final int button_ticket = 2131558602;
	public static final int button_time_setting = 2131558598;
	public static final int button_wifi_setting = 2131558599;
	public static final int choshinkiImageView = 2131558671;
	public static final int conection_button = 2131558633;
	public static final int contact_info = 2131558715;
	public static final int contact_name = 2131558713;
	public static final int contact_tel = 2131558714;
	public static final int date = 2131558641;
	public static final int display_contact_button = 2131558643;
	public static final int display_result_button = 2131558644;
	public static final int errortext = 2131558652;
	/**
	 * Just above title (2131558419), twelve names scattered through the listing hold the
	 * consecutive values 2131558449 to 2131558460 in this order: family_chain_web_view, web_view,
	 * text_explain, btn_au, btn_else, note, btn_close, scrollView1, imageView1, omakase_checkbox,
	 * button1, loadingImageView.
	 */
	public static final int family_chain_web_view = 2131558449;
	/**
	 * The firmware names fill 2131558621 to 2131558630 without a gap once firmwareUploadErrorText
	 * (2131558628) and webViewFirmwareUpload (2131558627) are counted, even though
	 * webViewFirmwareUpload is listed near the end.
	 */
	public static final int firmwareUploadErrorText = 2131558628;
	public static final int firmware_box_bottom = 2131558624;
	public static final int firmware_box_bottom_area = 2131558625;
	public static final int firmware_buttonLayout = 2131558626;
	public static final int firmware_button_close = 2131558629;
	public static final int firmware_button_next = 2131558630;
	public static final int firmware_sv = 2131558621;
	public static final int firmware_title = 2131558623;
	public static final int firmware_title_bar = 2131558622;
	public static final int help_button = 2131558473;
	/**
	 * The hint_ names fall into three separate value runs: hint_webview and hint_detail_button at
	 * 2131558498 and 2131558499, hint_text and hint_button at 2131558616 and 2131558617, and
	 * hint_back_button and hint_next_button at 2131558646 and 2131558647.
	 */
	public static final int hint_back_button = 2131558646;
	public static final int hint_button = 2131558617;
	public static final int hint_detail_button = 2131558499;
	public static final int hint_next_button = 2131558647;
	public static final int hint_text = 2131558616;
	public static final int hint_webview = 2131558498;
	public static final int human = 2131558653;
	public static final int icon = 2131558651;
	public static final int icon_cube = 2131558655;
	/**
	 * Within the icon and _stat pairs the direction varies: icon_cube_stat (2131558654) is one
	 * below icon_cube (2131558655), while icon_spn_stat (2131558661) is two above icon_spn
	 * (2131558659) and icon_lan_stat (2131558667) four above icon_lan (2131558663).
	 */
	public static final int icon_cube_stat = 2131558654;
	public static final int icon_lan = 2131558663;
	public static final int icon_lan_stat = 2131558667;
	public static final int icon_modem = 2131558662;
	public static final int icon_modem_stat = 2131558665;
	public static final int icon_musen = 2131558657;
	public static final int icon_spn = 2131558659;
	public static final int icon_spn_stat = 2131558661;
	public static final int id_edit = 2131558618;
	public static final int id_text = 2131558608;
	/**
	 * ilst (2131558574) and mass_ilst (2131558481) differ only by prefix yet hold different
	 * values; likewise sv is 2131558573 against mass_sv 2131558476.
	 */
	public static final int ilst = 2131558574;
	public static final int imageView1 = 2131558457;
	public static final int imageView2 = 2131558648;
	public static final int img_haisen = 2131558711;
	public static final int info_contact = 2131558642;
	public static final int issue_date = 2131558640;
	public static final int layout_ticket = 2131558636;
	public static final int loadingImageView = 2131558460;
	public static final int main_layout_box = 2131558673;
	public static final int maker_selection_button = 2131558634;
	/**
	 * The mass_ names occupy 2131558476 to 2131558572, and each differs in value from its
	 * unprefixed twin, for example mass_title 2131558478 against title 2131558419.
	 */
	public static final int mass_bar_0p = 2131558523;
	public static final int mass_bar_100p = 2131558524;
	public static final int mass_bottom_area = 2131558504;
	public static final int mass_box_bottom = 2131558479;
	public static final int mass_box_bottom_area = 2131558480;
	public static final int mass_box_top = 2131558502;
	public static final int mass_box_top_area = 2131558528;
	public static final int mass_buttonLayout = 2131558485;
	public static final int mass_button_au_wifi = 2131558486;
	public static final int mass_button_buffalo = 2131558532;
	public static final int mass_button_close = 2131558535;
	public static final int mass_button_close_and_send = 2131558488;
	public static final int mass_button_differ_maker = 2131558490;
	public static final int mass_button_nec = 2131558533;
	public static final int mass_button_next = 2131558542;
	public static final int mass_button_recheck = 2131558487;
	/**
	 * mass_button_recheck (2131558487) and mass_button_recheck2 (2131558483) are distinct
	 * constants, and the one with the suffix holds the lower value.
	 */
	public static final int mass_button_recheck2 = 2131558483;
	public static final int mass_button_same_maker = 2131558489;
	public static final int mass_button_send = 2131558567;
	public static final int mass_choshinkiImageView = 2131558525;
	public static final int mass_contact_info = 2131558570;
	public static final int mass_contact_name = 2131558568;
	public static final int mass_contact_tel = 2131558569;
	public static final int mass_errortext = 2131558506;
	public static final int mass_human = 2131558507;
	public static final int mass_icon = 2131558505;
	public static final int mass_icon_ap = 2131558509;
	public static final int mass_icon_ap_stat = 2131558508;
	public static final int mass_icon_internet = 2131558516;
	public static final int mass_icon_internet_stat = 2131558519;
	public static final int mass_icon_lan = 2131558517;
	public static final int mass_icon_lan_stat = 2131558521;
	public static final int mass_icon_musen = 2131558511;
	public static final int mass_icon_spn = 2131558513;
	public static final int mass_icon_spn_stat = 2131558515;
	public static final int mass_ilst = 2131558481;
	public static final int mass_imageView2 = 2131558501;
	public static final int mass_main_layout_box = 2131558527;
	/**
	 * mass_nepital_no and mass_nepital_yes (2131558493, 2131558492) share their names with
	 * R$string.mass_nepital_no and R$string.mass_nepital_yes (2131230823, 2131230822); a class
	 * that statically imports both classes cannot use the bare name, since Java rejects the
	 * ambiguous reference, so qualify it with the class.
	 */
	public static final int mass_nepital_no = 2131558493;
	public static final int mass_nepital_yes = 2131558492;
	public static final int mass_progressBar = 2131558522;
	public static final int mass_radio_button_adsl = 2131558539;
	public static final int mass_radio_button_cable = 2131558538;
	public static final int mass_radio_button_optical = 2131558537;
	public static final int mass_radio_button_others = 2131558540;
	/**
	 * The three ..._serivce_... names sort ahead of the ..._service_... names because i precedes
	 * v, and they must be referred to with exactly this spelling.
	 */
	public static final int mass_radio_button_serivce_bbiq = 2131558551;
	public static final int mass_radio_button_serivce_optical_others = 2131558552;
	public static final int mass_radio_button_serivce_optical_unknown = 2131558553;
	/**
	 * ..._adsl_others and ..._adsl_unknown sort before ..._adslone because an underscore has a
	 * lower character code than o, while in value adslone (2131558561) comes first and adsl_others
	 * (2131558565) later.
	 */
	public static final int mass_radio_button_service_adsl_others = 2131558565;
	public static final int mass_radio_button_service_adsl_unknown = 2131558566;
	public static final int mass_radio_button_service_adslone = 2131558561;
	public static final int mass_radio_button_service_auhikari = 2131558544;
	public static final int mass_radio_button_service_cable_others = 2131558558;
	public static final int mass_radio_button_service_cable_unknown = 2131558559;
	public static final int mass_radio_button_service_comufa_hikari = 2131558546;
	public static final int mass_radio_button_service_eaccess = 2131558564;
	public static final int mass_radio_button_service_eohikari = 2131558547;
	public static final int mass_radio_button_service_flets_adsl = 2131558562;
	public static final int mass_radio_button_service_flets_hikari = 2131558545;
	public static final int mass_radio_button_service_itscom = 2131558557;
	public static final int mass_radio_button_service_jcn = 2131558556;
	public static final int mass_radio_button_service_jcom = 2131558555;
	public static final int mass_radio_button_service_megaegg = 2131558549;
	public static final int mass_radio_button_service_pikara = 2131558550;
	public static final int mass_radio_button_service_softbank_bb = 2131558563;
	public static final int mass_radio_button_service_ucom = 2131558548;
	public static final int mass_radio_button_unknown = 2131558541;
	/**
	 * Each radio group's value sits just below its buttons: mass_radio_group_line_type is
	 * 2131558536 with the line-type buttons at 2131558537 to 2131558541, the optical group
	 * 2131558543 precedes 2131558544 to 2131558553, the cable group 2131558554 precedes 2131558555
	 * to 2131558559, and the ADSL group 2131558560 precedes 2131558561 to 2131558566.
	 */
	public static final int mass_radio_group_line_type = 2131558536;
	public static final int mass_radio_group_service_adsl = 2131558560;
	public static final int mass_radio_group_service_cable = 2131558554;
	public static final int mass_radio_group_service_optical = 2131558543;
	public static final int mass_succeed_image = 2131558526;
	public static final int mass_success_button = 2131558572;
	public static final int mass_success_info = 2131558571;
	public static final int mass_success_message = 2131558530;
	public static final int mass_success_root = 2131558531;
	public static final int mass_sv = 2131558476;
	public static final int mass_text_ap = 2131558510;
	public static final int mass_text_internet = 2131558518;
	public static final int mass_text_lan = 2131558520;
	public static final int mass_text_musen = 2131558512;
	public static final int mass_text_spn = 2131558514;
	public static final int mass_ticketNumber = 2131558534;
	public static final int mass_title = 2131558478;
	/**
	 * mass_title_bar (2131558477) and mass_title_ber (2131558500) are separate constants one
	 * letter apart in name; title_bar (2131558494) and title_ber (2131558605) form a second such
	 * pair further down.
	 */
	public static final int mass_title_bar = 2131558477;
	public static final int mass_title_ber = 2131558500;
	public static final int mass_top_area = 2131558503;
	public static final int mass_webViewActivityDisplayError = 2131558491;
	public static final int mass_webViewActivityDisplayError1 = 2131558482;
	public static final int mass_webViewActivityDisplayError2 = 2131558484;
	public static final int mass_webViewActivityProcessResultSucceed = 2131558529;
	/**
	 * menu_settings holds 2131558780, the highest value in the class and 56 above the next
	 * highest, setting_notty_ok (2131558724).
	 */
	public static final int menu_settings = 2131558780;
	/**
	 * The nepital_lamp_ names, together with nepital_yes_no, nepital_yes, nepital_no and
	 * button_close_and_send, fill 2131558576 to 2131558597 without a gap; inside that run each
	 * _flash_circle is one above its _flash, e.g. nepital_lamp_red_flash 2131558590 and
	 * nepital_lamp_red_flash_circle 2131558591.
	 */
	public static final int nepital_lamp_color = 2131558583;
	public static final int nepital_lamp_cube_offer = 2131558579;
	public static final int nepital_lamp_green = 2131558584;
	public static final int nepital_lamp_green_flash = 2131558592;
	public static final int nepital_lamp_green_flash_circle = 2131558593;
	public static final int nepital_lamp_next = 2131558576;
	public static final int nepital_lamp_off = 2131558589;
	public static final int nepital_lamp_ok_button = 2131558577;
	public static final int nepital_lamp_orange = 2131558588;
	public static final int nepital_lamp_orange_flash = 2131558585;
	public static final int nepital_lamp_orange_flash_circle = 2131558586;
	public static final int nepital_lamp_other = 2131558594;
	public static final int nepital_lamp_red = 2131558587;
	public static final int nepital_lamp_red_flash = 2131558590;
	public static final int nepital_lamp_red_flash_circle = 2131558591;
	public static final int nepital_lamp_setting = 2131558595;
	public static final int nepital_lamp_setting_off = 2131558596;
	public static final int nepital_lamp_setting_on = 2131558597;
	public static final int nepital_no = 2131558582;
	public static final int nepital_yes = 2131558581;
	public static final int nepital_yes_no = 2131558580;
	public static final int note = 2131558454;
	/**
	 * notty_off (2131558722) is one above notty_on (2131558721), the opposite of their listed
	 * order.
	 */
	public static final int notty_off = 2131558722;
	public static final int notty_on = 2131558721;
	public static final int omakase_checkbox = 2131558458;
	public static final int padding_dot = 2131558645;
	public static final int padding_dot2 = 2131558635;
	public static final int pass_edit = 2131558619;
	public static final int pass_text = 2131558610;
	public static final int primary_edit = 2131558609;
	public static final int progressBar = 2131558668;
	public static final int radio_button_adsl = 2131558682;
	public static final int radio_button_cable = 2131558681;
	public static final int radio_button_optical = 2131558680;
	public static final int radio_button_others = 2131558683;
	public static final int radio_button_serivce_bbiq = 2131558694;
	public static final int radio_button_serivce_optical_others = 2131558695;
	public static final int radio_button_serivce_optical_unknown = 2131558696;
	public static final int radio_button_service_adsl_others = 2131558708;
	public static final int radio_button_service_adsl_unknown = 2131558709;
	public static final int radio_button_service_adslone = 2131558704;
	public static final int radio_button_service_auhikari = 2131558687;
	public static final int radio_button_service_cable_others = 2131558701;
	public static final int radio_button_service_cable_unknown = 2131558702;
	public static final int radio_button_service_comufa_hikari = 2131558689;
	public static final int radio_button_service_eaccess = 2131558707;
	public static final int radio_button_service_eohikari = 2131558690;
	public static final int radio_button_service_flets_adsl = 2131558705;
	public static final int radio_button_service_flets_hikari = 2131558688;
	public static final int radio_button_service_itscom = 2131558700;
	public static final int radio_button_service_jcn = 2131558699;
	public static final int radio_button_service_jcom = 2131558698;
	public static final int radio_button_service_megaegg = 2131558692;
	public static final int radio_button_service_pikara = 2131558693;
	public static final int radio_button_service_softbank_bb = 2131558706;
	public static final int radio_button_service_ucom = 2131558691;
	public static final int radio_button_unknown = 2131558684;
	/**
	 * Every unprefixed radio_group_ and radio_button_ constant is exactly 143 above its mass_
	 * twin, e.g. radio_group_line_type 2131558679 against 2131558536 and
	 * radio_button_service_adsl_unknown 2131558709 against 2131558566; button_next (2131558685)
	 * and mass_button_next (2131558542) keep the same gap, though nothing in this class ties the
	 * two series together.
	 */
	public static final int radio_group_line_type = 2131558679;
	public static final int radio_group_service_adsl = 2131558703;
	public static final int radio_group_service_cable = 2131558697;
	public static final int radio_group_service_optical = 2131558686;
	public static final int screen10_row_image = 2131558716;
	public static final int screen10_row_message = 2131558717;
	public static final int scrollView1 = 2131558456;
	public static final int secondary_edit = 2131558611;
	/**
	 * setting_notty_radiogroup (2131558720) is followed in value by notty_on and notty_off
	 * (2131558721, 2131558722) and then by setting_notty_clear and setting_notty_ok (2131558723,
	 * 2131558724).
	 */
	public static final int setting_notty_clear = 2131558723;
	public static final int setting_notty_ok = 2131558724;
	public static final int setting_notty_radiogroup = 2131558720;
	public static final int start = 2131558712;
	public static final int succeed_image = 2131558672;
	public static final int success_button = 2131558719;
	public static final int success_info = 2131558718;
	public static final int success_message = 2131558675;
	public static final int success_root = 2131558676;
	public static final int sv = 2131558573;
	public static final int text_cube = 2131558656;
	public static final int text_explain = 2131558451;
	public static final int text_lan = 2131558666;
	public static final int text_modem = 2131558664;
	public static final int text_musen = 2131558658;
	public static final int text_spn = 2131558660;
	/**
	 * ticketNumber (2131558677) and ticket_number (2131558639) are different constants;
	 * ticket_image, ticket and ticket_number hold 2131558637 to 2131558639 in that order, and
	 * mass_ticketNumber is 2131558534.
	 */
	public static final int ticket = 2131558638;
	public static final int ticketNumber = 2131558677;
	public static final int ticket_image = 2131558637;
	public static final int ticket_number = 2131558639;
	/**
	 * title holds 2131558419, the lowest value in the class and 30 below the next,
	 * family_chain_web_view.
	 */
	public static final int title = 2131558419;
	public static final int title_bar = 2131558494;
	public static final int title_ber = 2131558605;
	public static final int title_logo = 2131558631;
	public static final int top_area = 2131558649;
	public static final int update_message = 2131558632;
	/**
	 * The display-error names hold four values: webViewActivityDisplayError 2131558575,
	 * mass_webViewActivityDisplayError 2131558491, and the suffixed mass_ variants 1 and 2 at
	 * 2131558482 and 2131558484.
	 */
	public static final int webViewActivityDisplayError = 2131558575;
	public static final int webViewActivityProcessResultSucceed = 2131558674;
	public static final int webViewFirmwareUpload = 2131558627;
	/**
	 * Last by name, yet its value 2131558450 is the third lowest in the class, after title and
	 * family_chain_web_view.
	 */
	public static final int web_view = 2131558450;
}
