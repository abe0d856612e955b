package com.lanretix.android.nepital;

/** レイアウトID 自動生成 */
public final class R$layout {
	/** レイアウトID (eyeCuration メイン) */
	public static final int eyecuration_activity_main = 2130903057;
	/** レイアウトID (eyeCuration ネットワーク) */
	public static final int eyecuration_activity_network = 2130903058;
	/** レイアウトID (eyeCuration 注意事項) */
	public static final int eyecuration_activity_note = 2130903059;
	/** レイアウトID (eyeCuration ファミリーチェーン) */
	public static final int eyecuration_activity_familychain =  2130903056;
	/** レイアウトID (eyeCuration おまかせ) */
	public static final int eyecuration_activity_omakase = 2130903060;
	/** レイアウトID エラー表示 */
	public static final int mass_nepital_activity_dipslay_error = 2130903076;
	/** レイアウトID 申込番号表示 */
	public static final int mass_nepital_activity_show_ticket = 2130903082;
	/** レイアウトID 処理結果（成功） */
	public static final int mass_nepital_activity_process_result_succeed = 2130903080;
	/** レイアウトID エラー表示（終了） */
	public static final int mass_nepital_activity_display_error_end = 2130903077;
	/** レイアウトID PPPoEヒント詳細 */
	public static final int mass_nepital_activity_pppoe_hint_detail = 2130903078;
	/** レイアウトID 処理中 */
	public static final int mass_nepital_activity_process_in = 2130903079;
	/** レイアウトID メーカー選択 */
	public static final int mass_nepital_activity_select_maker = 2130903081;
	/** レイアウトID 回線選択＋サービス選択 */
	public static final int mass_nepital_fragment_select_line = 2130903083;
	/** レイアウトID 結果送信フラグメント */
	public static final int mass_nepital_fragment_send_result = 2130903084;
	/** レイアウトID 連絡先 */
	public static final int mass_nepital_layout_popup_contact = 2130903085;
	/** レイアウトID 成功時のセル */
	public static final int mass_nepital_layout_success_cell = 2130903086;
	/** レイアウトID カスタムプログレスダイアログ */
	public static final int eyecuration_custom_progress_dialog = 2130903061;
	/** レイアウトID ランプの色選択 */
	public static final int nepital_activity_cube_lamp_select = 2130903087;
	/** レイアウトID エラー表示 */
	public static final int nepital_activity_dipslay_error = 2130903088;
	/** レイアウトID エラー詳細 DNS */
	public static final int nepital_activity_display_error_dns = 2130903089;
	/** レイアウトID エラー詳細選択 */
	public static final int nepital_activity_display_error_select = 2130903091;
	/** レイアウトID エラー詳細 PPPoE */
	public static final int nepital_activity_display_error_pppoe = 2130903090;
	/** レイアウトID ファームウェアアップロード */
	public static final int nepital_activity_firmware_upload = 2130903092;
	/** レイアウトID メニュー */
	public static final int nepital_activity_menu = 2130903093;
	/** レイアウトID PPPoEヒント */
	public static final int nepital_activity_pppoe_hint = 2130903094;
	/** レイアウトID PPPoEヒント詳細 */
	public static final int  nepital_activity_pppoe_hint_detail = 2130903095;
	/** レイアウトID 処理中 */
	public static final int nepital_activity_process_in = 2130903096;
	/** レイアウトID 処理結果（成功） */
	public static final int nepital_activity_process_result_succeed = 2130903097;
	/** レイアウトID 申込番号表示 */
	public static final int nepital_activity_show_ticket = 2130903098;
	/** レイアウトID 回線選択＋サービス選択 */
	public static final int nepital_fragment_select_line = 2130903099;
	/** レイアウトID 結果送信フラグメント */
	public static final int nepital_fragment_send_result = 2130903100;
	/** レイアウトID 配線確認 */
	public static final int nepital_haisen_dekiteru = 2130903101;
	/** レイアウトID 連絡先 */
	public static final int nepital_layout_popup_contact = 2130903103;
	/** レイアウトID 初回チェックアラート */
	public static final int nepital_layout_first_check_alert = 2130903102;
	/** レイアウトID 成功時のセル */
	public static final int nepital_layout_success_cell = 2130903106;
	/** レイアウトID ヒント画面用リスト */
	public static final int nepital_layout_pppoe_hint_row = 2130903104;
	/** レイアウトID 全ステータス表示用リスト */
	public static final int nepital_layout_screen10_row = 2130903105;
	/** レイアウトID テンプレート */
	public static final int nepital_layout_template = 2130903107;
	/** レイアウトID テンプレート（単一ボックス）*/
	public static final int nepital_layout_template_single_box = 2130903108;
	/** レイアウトID 通知 */
	public static final int notty_activity_main = 2130903109;
}
