package com.lanretix.android.nepital;

/** 配列ID 自動生成 */
public final class R$array {
	/** 配列ID */
	public static final int eyecuration_sharp_device_id_array = 2131296256;

	/** string定義ID 回線種別の定義 */
	public static final int nepital_line_type = 2131296257;
	/** string定義ID 光サービスの定義 */
	public static final int nepital_line_optical = 2131296258;
	/** string定義ID ADSLサービスの定義 */
	public static final int nepital_line_adsl = 2131296259;
	/** string定義ID CATVサービスの定義 */
	public static final int nepital_line_cable_tv = 2131296260;	
	/** string定義ID 回線サービス名の定義 */
	public static final int nepital_line_service = 2131296261;
	/** string定義ID CUBE ランプ状態（全ステータス表示画面）の定義 */
	public static final int nepital_display10_lamp_status = 2131296262;
	/** string定義ID ヒントメッセージの定義 */
	public static final int nepital_hint_message = 2131296263;
}
