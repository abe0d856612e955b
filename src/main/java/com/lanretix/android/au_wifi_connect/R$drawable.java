/*
 * Holds drawable resource ids as static final int constants for Android lookups such as
 * Resources.getDrawable or ImageView.setImageResource. Fields appear in alphabetical order and
 * each id is one above the previous, running from 2130837504 for balloon_overlay_close to
 * 2130837734 for yudo. Constant int fields are inlined into every class that reads them, so a
 * changed value here takes effect only where callers are rebuilt. Each number must match the
 * packaged resource table, or a lookup fails with Resources.NotFoundException.
 */
package com.lanretix.android.au_wifi_connect;

public final class R$drawable {

    /**
     * Lowest drawable id, 2130837504; the drawable range sits apart from the animation, array and
     * color ids in the sibling classes, so these numbers never overlap with theirs.
     */
    public static final int balloon_overlay_close = 2130837504;

    public static final int balloon_overlay_unfocused = 2130837505;

    public static final int close = 2130837506;

    public static final int cube_icon = 2130837507;

    public static final int eyecuration_list_bg_without_icon = 2130837508;

    /**
     * First of twelve loading frames with contiguous ids from 2130837509 to 2130837520, so frame n
     * (1 to 12) is 2130837508 + n; for example, frame 5 gives 2130837513, the value of
     * eyecuration_loading_05.
     */
    public static final int eyecuration_loading_01 = 2130837509;

    public static final int eyecuration_loading_02 = 2130837510;

    public static final int eyecuration_loading_03 = 2130837511;

    public static final int eyecuration_loading_04 = 2130837512;

    public static final int eyecuration_loading_05 = 2130837513;

    public static final int eyecuration_loading_06 = 2130837514;

    public static final int eyecuration_loading_07 = 2130837515;

    public static final int eyecuration_loading_08 = 2130837516;

    public static final int eyecuration_loading_09 = 2130837517;

    public static final int eyecuration_loading_10 = 2130837518;

    public static final int eyecuration_loading_11 = 2130837519;

    /**
     * Last loading frame, 2130837520; the next id, 2130837521, belongs to
     * eyecuration_omakase_image, so an offset past frame 12 lands on an unrelated image instead of
     * failing.
     */
    public static final int eyecuration_loading_12 = 2130837520;

    public static final int eyecuration_omakase_image = 2130837521;

    public static final int eyecuration_omakase_next = 2130837522;

    /**
     * Distinct from nepital_ic_launcher, which is 2130837637; the two names hold different ids and
     * select different images.
     */
    public static final int ic_launcher = 2130837523;

    /**
     * icon, icon_err, icon_err_s and icon_s take 2130837524 to 2130837527 in alphabetical order,
     * so a base name and its _s form are not adjacent: icon is 2130837524 but icon_s is
     * 2130837527.
     */
    public static final int icon = 2130837524;

    public static final int icon_err = 2130837525;

    public static final int icon_err_s = 2130837526;

    public static final int icon_s = 2130837527;

    public static final int icon_wikani = 2130837528;

    /**
     * Login images form a triple: international_login 2130837529, _sel 2130837530 and _select
     * 2130837531; the logout and logout_possible groups below repeat this base, _sel, _select
     * pattern.
     */
    public static final int international_login = 2130837529;

    public static final int international_login_sel = 2130837530;

    public static final int international_login_select = 2130837531;

    public static final int international_logout = 2130837532;

    /**
     * The logout_possible triple sorts between international_logout and international_logout_sel,
     * so the plain logout triple is split: logout is 2130837532 while logout_sel is 2130837536.
     */
    public static final int international_logout_possible = 2130837533;

    public static final int international_logout_possible_sel = 2130837534;

    public static final int international_logout_possible_select = 2130837535;

    public static final int international_logout_sel = 2130837536;

    public static final int international_logout_select = 2130837537;

    public static final int ks5 = 2130837538;

    public static final int ks7 = 2130837539;

    /**
     * mass_nepital_bar_0, _0p, _100 and _100p (2130837540 to 2130837543) parallel nepital_bar_0
     * through nepital_bar_100p (2130837594 to 2130837597); the prefixed and unprefixed names are
     * separate resources with different ids.
     */
    public static final int mass_nepital_bar_0 = 2130837540;

    public static final int mass_nepital_bar_0p = 2130837541;

    public static final int mass_nepital_bar_100 = 2130837542;

    public static final int mass_nepital_bar_100p = 2130837543;

    public static final int mass_nepital_box_bg_bottom = 2130837544;

    /**
     * Ten images share the mass_nepital_btn prefix, from 2130837545 here to
     * mass_nepital_btn_wifi_tool at 2130837554; nepital_btn_wifi_tool at 2130837622 is a separate
     * resource.
     */
    public static final int mass_nepital_btn = 2130837545;

    public static final int mass_nepital_btn_buffalo = 2130837546;

    public static final int mass_nepital_btn_close = 2130837547;

    public static final int mass_nepital_btn_differ_maker = 2130837548;

    public static final int mass_nepital_btn_nec = 2130837549;

    public static final int mass_nepital_btn_next = 2130837550;

    public static final int mass_nepital_btn_other = 2130837551;

    public static final int mass_nepital_btn_same_maker = 2130837552;

    public static final int mass_nepital_btn_top_other = 2130837553;

    public static final int mass_nepital_btn_wifi_tool = 2130837554;

    public static final int mass_nepital_choshinki = 2130837555;

    public static final int mass_nepital_di_btn01 = 2130837556;

    public static final int mass_nepital_di_btn02 = 2130837557;

    public static final int mass_nepital_dot = 2130837558;

    public static final int mass_nepital_header_ap = 2130837559;

    public static final int mass_nepital_human = 2130837560;

    /**
     * mass_nepital_icon and its eight suffixed forms take 2130837561 to 2130837569; icon_ng and
     * icon_ok sit side by side at 2130837565 and 2130837566, as nepital_icon_ng and
     * nepital_icon_ok do at 2130837643 and 2130837644.
     */
    public static final int mass_nepital_icon = 2130837561;

    public static final int mass_nepital_icon_internet = 2130837562;

    public static final int mass_nepital_icon_lan = 2130837563;

    public static final int mass_nepital_icon_musen = 2130837564;

    public static final int mass_nepital_icon_ng = 2130837565;

    public static final int mass_nepital_icon_ok = 2130837566;

    public static final int mass_nepital_icon_q = 2130837567;

    public static final int mass_nepital_icon_router = 2130837568;

    public static final int mass_nepital_icon_spn = 2130837569;

    public static final int mass_nepital_list = 2130837570;

    public static final int mass_nepital_object_bg_bottom = 2130837571;

    public static final int mass_nepital_object_bg_top = 2130837572;

    public static final int mass_nepital_progresspic = 2130837573;

    /**
     * mass_nepital_tit, tit2 and tit3 are 2130837574 to 2130837576, and tit_bg and tit_complete
     * follow at 2130837577 and 2130837578, matching ASCII order, where digits come before the
     * underscore.
     */
    public static final int mass_nepital_tit = 2130837574;

    public static final int mass_nepital_tit2 = 2130837575;

    public static final int mass_nepital_tit3 = 2130837576;

    public static final int mass_nepital_tit_bg = 2130837577;

    public static final int mass_nepital_tit_complete = 2130837578;

    /**
     * Seven mass_nepital_txt images run from 2130837579 to 2130837585; the unprefixed nepital_txt
     * set has five, cube, lan, modem, musen and spn, so names such as mass_nepital_txt_buffalo
     * have no unprefixed counterpart.
     */
    public static final int mass_nepital_txt_buffalo = 2130837579;

    public static final int mass_nepital_txt_internet = 2130837580;

    public static final int mass_nepital_txt_lan = 2130837581;

    public static final int mass_nepital_txt_modem = 2130837582;

    public static final int mass_nepital_txt_musen = 2130837583;

    public static final int mass_nepital_txt_nec = 2130837584;

    public static final int mass_nepital_txt_spn = 2130837585;

    /**
     * Six mm_20 images, blue through yellow, take 2130837586 to 2130837591 in alphabetical order
     * of the color word.
     */
    public static final int mm_20_blue = 2130837586;

    public static final int mm_20_green = 2130837587;

    public static final int mm_20_orange = 2130837588;

    public static final int mm_20_purple = 2130837589;

    public static final int mm_20_red = 2130837590;

    public static final int mm_20_yellow = 2130837591;

    public static final int mylocation = 2130837592;

    /**
     * nepital_balloon at 2130837593 opens the unprefixed nepital block, which runs without a break
     * to nepital_txt_spn at 2130837676.
     */
    public static final int nepital_balloon = 2130837593;

    public static final int nepital_bar_0 = 2130837594;

    public static final int nepital_bar_0p = 2130837595;

    public static final int nepital_bar_100 = 2130837596;

    public static final int nepital_bar_100p = 2130837597;

    public static final int nepital_border_radius = 2130837598;

    public static final int nepital_box_bg_bottom = 2130837599;

    /**
     * nepital_btn itself is 2130837600, and its suffixed forms, nepital_btn_01 through
     * nepital_btn_wifi_tool, continue to 2130837622.
     */
    public static final int nepital_btn = 2130837600;

    public static final int nepital_btn_01 = 2130837601;

    public static final int nepital_btn_02 = 2130837602;

    public static final int nepital_btn_03 = 2130837603;

    public static final int nepital_btn_05 = 2130837604;

    public static final int nepital_btn_apply = 2130837605;

    public static final int nepital_btn_back = 2130837606;

    public static final int nepital_btn_close = 2130837607;

    public static final int nepital_btn_contact = 2130837608;

    public static final int nepital_btn_detail_hint = 2130837609;

    public static final int nepital_btn_doc_sample = 2130837610;

    public static final int nepital_btn_input_ok = 2130837611;

    public static final int nepital_btn_light_off = 2130837612;

    public static final int nepital_btn_light_on = 2130837613;

    public static final int nepital_btn_next = 2130837614;

    public static final int nepital_btn_ok = 2130837615;

    public static final int nepital_btn_resume = 2130837616;

    public static final int nepital_btn_shindanstart = 2130837617;

    public static final int nepital_btn_ticket = 2130837618;

    public static final int nepital_btn_time_setting = 2130837619;

    public static final int nepital_btn_versionup = 2130837620;

    public static final int nepital_btn_wifi_setting = 2130837621;

    public static final int nepital_btn_wifi_tool = 2130837622;

    /**
     * nepital_button, nepital_button_off and nepital_button_on (2130837623 to 2130837625) are
     * separate from nepital_btn and its forms despite the similar names.
     */
    public static final int nepital_button = 2130837623;

    public static final int nepital_button_off = 2130837624;

    public static final int nepital_button_on = 2130837625;

    public static final int nepital_choshinki = 2130837626;

    public static final int nepital_di_btn01 = 2130837627;

    public static final int nepital_di_btn02 = 2130837628;

    public static final int nepital_dialog_square_bg = 2130837629;

    public static final int nepital_dot = 2130837630;

    public static final int nepital_green_gray = 2130837631;

    public static final int nepital_green_orange = 2130837632;

    public static final int nepital_haisen_dekiteru = 2130837633;

    public static final int nepital_header_cube = 2130837634;

    public static final int nepital_hint_btn = 2130837635;

    public static final int nepital_human = 2130837636;

    public static final int nepital_ic_launcher = 2130837637;

    public static final int nepital_icon = 2130837638;

    public static final int nepital_icon_cube = 2130837639;

    public static final int nepital_icon_lan = 2130837640;

    public static final int nepital_icon_modem = 2130837641;

    public static final int nepital_icon_musen = 2130837642;

    public static final int nepital_icon_ng = 2130837643;

    public static final int nepital_icon_ok = 2130837644;

    public static final int nepital_icon_q = 2130837645;

    public static final int nepital_icon_spn = 2130837646;

    public static final int nepital_label = 2130837647;

    public static final int nepital_list = 2130837648;

    public static final int nepital_main_title = 2130837649;

    public static final int nepital_menu_link_01 = 2130837650;

    public static final int nepital_menu_link_02 = 2130837651;

    public static final int nepital_object_bg_bottom = 2130837652;

    public static final int nepital_object_bg_top = 2130837653;

    public static final int nepital_progresspic = 2130837654;

    /**
     * Six nepital_screen10 images run from 2130837655 to 2130837660; the three cube_status ones
     * order by spelling as status_and_setting_orange, status_orange, status_red.
     */
    public static final int nepital_screen10_animation = 2130837655;

    public static final int nepital_screen10_cube_off = 2130837656;

    public static final int nepital_screen10_cube_others = 2130837657;

    public static final int nepital_screen10_cube_status_and_setting_orange = 2130837658;

    public static final int nepital_screen10_cube_status_orange = 2130837659;

    public static final int nepital_screen10_cube_status_red = 2130837660;

    public static final int nepital_sticky = 2130837661;

    public static final int nepital_ticket = 2130837662;

    public static final int nepital_tit = 2130837663;

    public static final int nepital_tit2 = 2130837664;

    public static final int nepital_tit3 = 2130837665;

    public static final int nepital_tit_bg = 2130837666;

    public static final int nepital_tit_complete = 2130837667;

    public static final int nepital_tit_enviroment = 2130837668;

    public static final int nepital_tit_hint = 2130837669;

    public static final int nepital_tit_ticket = 2130837670;

    public static final int nepital_tit_verup = 2130837671;

    public static final int nepital_txt_cube = 2130837672;

    public static final int nepital_txt_lan = 2130837673;

    public static final int nepital_txt_modem = 2130837674;

    public static final int nepital_txt_musen = 2130837675;

    public static final int nepital_txt_spn = 2130837676;

    /**
     * Ten notty_icon ids, a0 through a9, run from 2130837677 to 2130837686, so the id for digit d
     * is 2130837677 + d; for d = 7 this gives 2130837684, the value of notty_icon_a7.
     */
    public static final int notty_icon_a0 = 2130837677;

    public static final int notty_icon_a1 = 2130837678;

    public static final int notty_icon_a2 = 2130837679;

    public static final int notty_icon_a3 = 2130837680;

    public static final int notty_icon_a4 = 2130837681;

    public static final int notty_icon_a5 = 2130837682;

    public static final int notty_icon_a6 = 2130837683;

    public static final int notty_icon_a7 = 2130837684;

    public static final int notty_icon_a8 = 2130837685;

    public static final int notty_icon_a9 = 2130837686;

    public static final int omakase_icon = 2130837687;

    public static final int open = 2130837688;

    public static final int permission = 2130837689;

    public static final int query_text_shape = 2130837690;

    public static final int rshape = 2130837691;

    public static final int rshape2 = 2130837692;

    public static final int spot_icon = 2130837693;

    /**
     * Each widget state here has three adjacent ids in base, _sel, _selecter order; for connect
     * they are 2130837694, 2130837695 and 2130837696, and connecting and disconnect follow the
     * same pattern.
     */
    public static final int widget_international_connect = 2130837694;

    public static final int widget_international_connect_sel = 2130837695;

    public static final int widget_international_connect_selecter = 2130837696;

    public static final int widget_international_connecting = 2130837697;

    public static final int widget_international_connecting_sel = 2130837698;

    public static final int widget_international_connecting_selecter = 2130837699;

    public static final int widget_international_disconnect = 2130837700;

    public static final int widget_international_disconnect_sel = 2130837701;

    public static final int widget_international_disconnect_selecter = 2130837702;

    /**
     * widget_left repeats the connect, connecting and disconnect triples from 2130837703 to
     * 2130837711, and widget_s_left repeats them again from 2130837721 to 2130837729.
     */
    public static final int widget_left_connect = 2130837703;

    public static final int widget_left_connect_sel = 2130837704;

    public static final int widget_left_connect_selecter = 2130837705;

    public static final int widget_left_connecting = 2130837706;

    public static final int widget_left_connecting_sel = 2130837707;

    public static final int widget_left_connecting_selecter = 2130837708;

    public static final int widget_left_disconnect = 2130837709;

    public static final int widget_left_disconnect_sel = 2130837710;

    public static final int widget_left_disconnect_selecter = 2130837711;

    /**
     * widget_off, widget_off_push and widget_off_select take 2130837712 to 2130837714; the
     * widget_on forms are split by widget_on_connect and its two variants, so widget_on is
     * 2130837715 but widget_on_push is 2130837719.
     */
    public static final int widget_off = 2130837712;

    public static final int widget_off_push = 2130837713;

    public static final int widget_off_select = 2130837714;

    public static final int widget_on = 2130837715;

    public static final int widget_on_connect = 2130837716;

    public static final int widget_on_connect_push = 2130837717;

    public static final int widget_on_connect_select = 2130837718;

    public static final int widget_on_push = 2130837719;

    public static final int widget_on_select = 2130837720;

    public static final int widget_s_left_connect = 2130837721;

    public static final int widget_s_left_connect_sel = 2130837722;

    public static final int widget_s_left_connect_selecter = 2130837723;

    public static final int widget_s_left_connecting = 2130837724;

    public static final int widget_s_left_connecting_sel = 2130837725;

    public static final int widget_s_left_connecting_selecter = 2130837726;

    public static final int widget_s_left_disconnect = 2130837727;

    public static final int widget_s_left_disconnect_sel = 2130837728;

    public static final int widget_s_left_disconnect_selecter = 2130837729;

    /**
     * widget_spot, _sel and _selecter follow this at 2130837731 to 2130837733.
     */
    public static final int widget_shape = 2130837730;

    public static final int widget_spot = 2130837731;

    public static final int widget_spot_sel = 2130837732;

    public static final int widget_spot_selecter = 2130837733;

    /**
     * Highest drawable id, 2130837734; the 231 fields span 2130837504 to this value with no gaps.
     */
    public static final int yudo = 2130837734;
}
