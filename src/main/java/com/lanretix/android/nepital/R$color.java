package com.lanretix.android.nepital;

/** color定義ID 自動生成 */
public final class R$color {
	/** color定義ID */
	public static final int background_color = 2131165184;

	/** color定義ID */
	public static final int text_color = 2131165185;

	/** color定義ID */
	public static final int button_color = 2131165186;

	/** color定義ID */
	public static final int background = 2131165187;
	/** color定義ID */
	public static final int text_warning = 2131165188;
	/** color定義ID */
	public static final int orange = 2131165189;
	/** color定義ID */
	public static final int red = 2131165190;
	/** color定義ID */
	public static final int green = 2131165191;
}
