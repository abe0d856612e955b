package com.lanretix.android.nepital;

/** アニメーションID 自動生成 */
public final class R$anim {
	/** アニメーションID */
	public static final int nepital_alpha = 2130968578;
	/** アニメーションID */
	public static final int eyecuration_progress_round = 2130968576;
}
