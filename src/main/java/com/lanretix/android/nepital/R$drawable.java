package com.lanretix.android.nepital;

/**
 * 画像ID 自動生成
 */
public final class R$drawable {
	/** 画像ID おまかせ画像 */
	public static final int eyecuration_omakase_image = 2130837521;
	/** 画像ID おまかせ次へ */
	public static final int eyecuration_omakase_next = 2130837522;
	/** 画像ID eyecuration リスト背景画像（アイコンなし） */
	public static final int eyecuration_list_bg_without_icon = 2130837508;
	/** 画像ID ローディング表示画像 */
	public static final int eyecuration_loading_01 = 2130837509;
	/** 画像ID ローディング表示画像 */
	public static final int eyecuration_loading_02 = 2130837510;
	/** 画像ID ローディング表示画像 */
	public static final int eyecuration_loading_03 = 2130837511;
	/** 画像ID ローディング表示画像 */
	public static final int eyecuration_loading_04 = 2130837512;
	/** 画像ID ローディング表示画像 */
	public static final int eyecuration_loading_05 = 2130837513;
	/** 画像ID ローディング表示画像 */
	public static final int eyecuration_loading_06 = 2130837514;
	/** 画像ID ローディング表示画像 */
	public static final int eyecuration_loading_07 = 2130837515;
	/** 画像ID ローディング表示画像 */
	public static final int eyecuration_loading_08 = 2130837516;
	/** 画像ID ローディング表示画像 */
	public static final int eyecuration_loading_09 = 2130837517;
	/** 画像ID ローディング表示画像 */
	public static final int eyecuration_loading_10 = 2130837518;
	/** 画像ID ローディング表示画像 */
	public static final int eyecuration_loading_11 = 2130837519;
	/** 画像ID ローディング表示画像 */
	public static final int eyecuration_loading_12 = 2130837520;
	/** 画像ID */
	public static final int mass_nepital_choshinki = 2130837555;
	/** 画像ID (MASS) ボタン背景 */
	public static final int mass_nepital_btn = 2130837545;
	/** 画像ID */
	public static final int mass_nepital_di_btn01 = 2130837556;
	/** 画像ID */
	public static final int mass_nepital_progresspic = 2130837573;
	/** 画像ID */
	public static final int mass_nepital_dot = 2130837558;
	/** 画像ID */
	public static final int mass_nepital_di_btn02 = 2130837557;
	/** 画像ID その他ボタン */
	public static final int mass_nepital_btn_other = 2130837551;
	/** 画像ID Wi-Fiツールボタン */
	public static final int mass_nepital_btn_wifi_tool = 2130837554;
	/** 画像ID */
	public static final int mass_nepital_box_bg_bottom = 2130837544;
	/** 画像ID 同じメーカーボタン */
	public static final int mass_nepital_btn_same_maker = 2130837552;
	/** 画像ID 異なるメーカーボタン */
	public static final int mass_nepital_btn_differ_maker = 2130837548;
	/** 画像ID NECボタン背景 */
	public static final int mass_nepital_btn_nec = 2130837549;
	/** 画像ID */
	public static final int mass_nepital_object_bg_bottom = 2130837571;
	/** 画像ID */
	public static final int mass_nepital_object_bg_top = 2130837572;
	/** 画像ID */
	public static final int mass_nepital_btn_top_other = 2130837553;
	/** 画像ID タイトル */
	public static final int mass_nepital_tit = 2130837574;
	/** 画像ID タイトル */
	public static final int mass_nepital_tit2 = 2130837575;
	/** 画像ID タイトル */
	public static final int mass_nepital_tit3 = 2130837576;
	/** 画像ID タイトル背景 */
	public static final int mass_nepital_tit_bg = 2130837577;
	/** 画像ID 完了のタイトル */
	public static final int mass_nepital_tit_complete = 2130837578;
	/** 画像ID Buffaloボタン背景 */
	public static final int mass_nepital_btn_buffalo = 2130837546;
	/** 画像ID ヘッダ */
	public static final int mass_nepital_header_ap = 2130837559;
	/** 画像ID 文字（Buffalo） */
	public static final int mass_nepital_txt_buffalo = 2130837579;
	/** 画像ID 文字（NEC） */
	public static final int mass_nepital_txt_nec = 2130837584;
	/** 画像ID */
	public static final int mass_nepital_list = 2130837570;
	/** 画像ID インターネット */
	public static final int mass_nepital_icon_internet = 2130837562;
	/** 画像ID LAN */
	public static final int mass_nepital_icon_lan = 2130837563;
	/** 画像ID ルーター */
	public static final int mass_nepital_icon_router = 2130837568;
	/** 画像ID インターネット文字 */
	public static final int mass_nepital_txt_internet = 2130837580;
	/** 画像ID LAN文字 */
	public static final int mass_nepital_txt_lan = 2130837581;
	/** 画像ID モデム文字 */
	public static final int mass_nepital_txt_modem = 2130837582;
	/** 画像ID 無線LAN */
	public static final int mass_nepital_icon_musen = 2130837564;
	/** 画像ID 無線文字 */
	public static final int mass_nepital_txt_musen = 2130837583;
	/** 画像ID SPN */
	public static final int mass_nepital_icon_spn = 2130837569;
	/** 画像ID SPN文字 */
	public static final int mass_nepital_txt_spn = 2130837585;
	/** 画像ID キャラクター */
	public static final int mass_nepital_human = 2130837560;
	/** 画像ID マーク */
	public static final int mass_nepital_icon = 2130837561;
	/** 画像ID マーク（NG） */
	public static final int mass_nepital_icon_ng = 2130837565;
	/** 画像ID マーク（OK） */
	public static final int mass_nepital_icon_ok = 2130837566;
	/** 画像ID マーク（?） */
	public static final int mass_nepital_icon_q = 2130837567;
	/** 画像ID ランプ表示カバー */
	public static final int mass_nepital_bar_0 = 2130837540;
	/** 画像ID ランプ表示カバー */
	public static final int mass_nepital_bar_100 = 2130837542;
	/** 画像ID ランプ表示カバー */
	public static final int mass_nepital_bar_0p = 2130837541;
	/** 画像ID ランプ表示カバー */
	public static final int mass_nepital_bar_100p = 2130837543;
	/** 画像ID Closeボタン背景 */
	public static final int mass_nepital_btn_close = 2130837547;
	/** 画像ID 次へボタン */
	public static final int mass_nepital_btn_next = 2130837550;
	/** 画像ID nepitalサービス共通 */
	public static final int nepital_bar_100 = 2130837596;
	/** 画像ID nepitalサービス共通 */
	public static final int nepital_bar_0 = 2130837594;
	/** 画像ID nepitalサービス共通 */
	public static final int nepital_progresspic = 2130837654;
	/** 画像ID nepitalサービス共通 */
	public static final int nepital_bar_0p = 2130837595;
	/** 画像ID nepitalサービス共通 */
	public static final int nepital_bar_100p = 2130837597;
	/** 画像ID nepitalサービス共通 */
	public static final int nepital_box_bg_bottom = 2130837599;
	/** 画像ID nepitalサービス共通 ボタン */
	public static final int nepital_btn = 2130837600;
	/** 画像ID nepitalサービス共通 ボタン背景 */
	public static final int nepital_btn_03 = 2130837603;
	/** 画像ID nepitalダイアログ用背景 */
	public static final int nepital_dialog_square_bg = 2130837629;
	/** 画像ID nepitalオブジェクト上部背景 */
	public static final int nepital_object_bg_top = 2130837653;
	/** 画像ID nepitalオブジェクト下部背景 */
	public static final int nepital_object_bg_bottom = 2130837652;
	/** 画像ID nepitalヒントタイトル */
	public static final int nepital_tit_hint = 2130837669;
	/** 画像ID nepitalサービス共通 ヘッダ */
	public static final int nepital_header_cube = 2130837634;
	/** 画像ID nepitalサービス共通 メインタイトル */
	public static final int nepital_main_title = 2130837649;
	/** 画像ID nepitalサービス共通 アイコン */
	public static final int nepital_icon = 2130837638;
	/** 画像ID nepitalサービス共通 */
	public static final int nepital_list = 2130837648;
	/** 画像ID nepitalサービス共通 タイトル背景 */
	public static final int nepital_tit_bg = 2130837666;
	/** 画像ID nepitalサービス共通 ラベル */
	public static final int nepital_label = 2130837647;
	/** 画像ID nepitalサービス共通 */
	public static final int nepital_sticky = 2130837661;
	/** 画像ID nepitalバージョンアップタイトル */
	public static final int nepital_tit_verup = 2130837671;
	/** 画像ID nepital環境タイトル */
	public static final int nepital_tit_enviroment = 2130837668;
	/** 画像ID nepitalタイトル */
	public static final int nepital_tit3 = 2130837665;
	/** 画像ID nepitalチケット */
	public static final int nepital_ticket = 2130837662;
	/** 画像ID nepitalタイトル */
	public static final int nepital_tit2 = 2130837664;
	/** 画像ID nepitalタイトル */
	public static final int nepital_tit = 2130837663;
	/** 画像ID nepitalサービス共通 完了時タイトル */
	public static final int nepital_tit_complete = 2130837667;
	/** 画像ID nepitalサービス共通 ヒント詳細ボタン */
	public static final int nepital_btn_detail_hint = 2130837609;
	/** 画像ID nepitalサービス共通 お問い合わせ */
	public static final int nepital_btn_contact = 2130837608;
	/** 画像ID nepitalサービス共通 リジューム */
	public static final int nepital_btn_resume = 2130837616;
	/** 画像ID nepitalサービス共通 診断スタート */
	public static final int nepital_btn_shindanstart = 2130837617;
	/** 画像ID nepitalサービス共通 チケット */
	public static final int nepital_btn_ticket = 2130837618;
	/** 画像ID nepitalサービス共通 日時設定 */
	public static final int nepital_btn_time_setting = 2130837619;
	/** 画像ID nepitalサービス共通 WiFi設定 */
	public static final int nepital_btn_wifi_setting = 2130837621;
	/** 画像ID nepitalサービス共通 WiFiツール */
	public static final int nepital_btn_wifi_tool = 2130837622;
	/** 画像ID nepitalサービス共通 ボタン */
	public static final int nepital_button = 2130837623;
	/** 画像ID nepitalサービス共通 ボタン（オフ） */
	public static final int nepital_button_off = 2130837624;
	/** 画像ID nepitalサービス共通 ボタン（オン） */
	public static final int nepital_button_on = 2130837625;
	/** 画像ID */
	public static final int nepital_choshinki = 2130837626;
	/** 画像ID */
	public static final int nepital_di_btn01 = 2130837627;
	/** 画像ID */
	public static final int nepital_di_btn02 = 2130837628;
	/** 画像ID */
	public static final int nepital_dot = 2130837630;
	/** 画像ID */
	public static final int nepital_green_gray = 2130837631;
	/** 画像ID nepitalヒントボタン */
	public static final int nepital_hint_btn = 2130837635;
	/** 画像ID nepitalキャラクター画像 */
	public static final int nepital_human = 2130837636;
	/** 画像ID nepitalランチャー */
	public static final int nepital_ic_launcher = 2130837637;
	/** 画像ID nepital閉じるボタン */
	public static final int nepital_btn_close = 2130837607;
	/** 画像ID nepital戻るボタン */
	public static final int nepital_btn_back = 2130837606;
	/** 画像ID */
	public static final int nepital_green_orange = 2130837632;
	/** 画像ID */
	public static final int nepital_haisen_dekiteru = 2130837633;
	/** 画像ID nepital CUBEアイコン */
	public static final int nepital_icon_cube = 2130837639;
	/** 画像ID nepitalモデム画像 */
	public static final int nepital_icon_modem = 2130837641;
	/** 画像ID nepital LAN画像 */
	public static final int nepital_icon_lan = 2130837640;
	/** 画像ID nepital SPN画像 */
	public static final int nepital_icon_spn = 2130837646;
	/** 画像ID nepital無線LAN画像 */
	public static final int nepital_icon_musen = 2130837642;
	/** 画像ID nepitalサービス共通 アイコン（?） */
	public static final int nepital_icon_q = 2130837645;
	/** 画像ID nepitalサービス共通 アイコン（OK） */
	public static final int nepital_icon_ok = 2130837644;
	/** 画像ID nepitalサービス共通 アイコン（NG） */
	public static final int nepital_icon_ng = 2130837643;
	/** 画像ID nepital全ステータス画像 */
	public static final int nepital_screen10_cube_off = 2130837656;
	/** 画像ID nepital全ステータス画像 */
	public static final int nepital_screen10_cube_others = 2130837657;
	/** 画像ID nepital全ステータス画像 */
	public static final int nepital_screen10_cube_status_and_setting_orange = 2130837658;
	/** 画像ID nepital全ステータス画像 */
	public static final int nepital_screen10_cube_status_orange = 2130837659;
	/** 画像ID nepital全ステータス画像 */
	public static final int nepital_screen10_cube_status_red = 2130837660;
	/** 画像ID nepital CUBE文字 */
	public static final int nepital_txt_cube = 2130837672;
	/** 画像ID nepital LAN文字 */
	public static final int nepital_txt_lan = 2130837673;
	/** 画像ID nepitalモデム文字 */
	public static final int nepital_txt_modem = 2130837674;
	/** 画像ID nepital無線文字 */
	public static final int nepital_txt_musen = 2130837675;
	/** 画像ID nepital SPN文字 */
	public static final int nepital_txt_spn = 2130837676;
	/** 画像ID nepitalバルーン */
	public static final int nepital_balloon = 2130837593;
	/** 画像ID */
	public static final int nepital_border_radius = 2130837598;
	/** 画像ID nepitalボタン */
	public static final int nepital_btn_01 = 2130837601;
	/** 画像ID nepitalボタン */
	public static final int nepital_btn_02 = 2130837602;
	/** 画像ID nepitalボタン */
	public static final int nepital_btn_05 = 2130837604;
	/** 画像ID nepital申込ボタン */
	public static final int nepital_btn_apply = 2130837605;
	/** 画像ID nepital書類サンプルボタン */
	public static final int nepital_btn_doc_sample = 2130837610;
	/** 画像ID nepital入力OKボタン */
	public static final int nepital_btn_input_ok = 2130837611;
	/** 画像ID nepitalランプ消灯ボタン */
	public static final int nepital_btn_light_off = 2130837612;
	/** 画像ID nepitalランプ点灯ボタン */
	public static final int nepital_btn_light_on = 2130837613;
	/** 画像ID nepital次へボタン */
	public static final int nepital_btn_next = 2130837614;
	/** 画像ID nepital OKボタン */
	public static final int nepital_btn_ok = 2130837615;
	/** 画像ID nepitalバージョンアップボタン */
	public static final int nepital_btn_versionup = 2130837620;
	/** 画像ID nepitalメニューリンク */
	public static final int nepital_menu_link_01 = 2130837650;
	/** 画像ID nepitalメニューリンク */
	public static final int nepital_menu_link_02 = 2130837651;
	/** 画像ID nepital全ステータス画像 アニメーション */
	public static final int nepital_screen10_animation = 2130837655;
	/** 画像ID nepitalチケットタイトル */
	public static final int nepital_tit_ticket = 2130837670;
	/** 画像ID 通知アイコンa0 */
	public static final int notty_icon_a0 = 2130837677;
	/** 画像ID 通知アイコンa1 */
	public static final int notty_icon_a1 = 2130837678;
	/** 画像ID 通知アイコンa2 */
	public static final int notty_icon_a2 = 2130837679;
	/** 画像ID 通知アイコンa3 */
	public static final int notty_icon_a3 = 2130837680;
	/** 画像ID 通知アイコンa4 */
	public static final int notty_icon_a4 = 2130837681;
	/** 画像ID 通知アイコンa5 */
	public static final int notty_icon_a5 = 2130837682;
	/** 画像ID 通知アイコンa6 */
	public static final int notty_icon_a6 = 2130837683;
	/** 画像ID 通知アイコンa7 */
	public static final int notty_icon_a7 = 2130837684;
	/** 画像ID 通知アイコンa8 */
	public static final int notty_icon_a8 = 2130837685;
	/** 画像ID 通知アイコンa9 */
	public static final int notty_icon_a9 = 2130837686;
	
}
