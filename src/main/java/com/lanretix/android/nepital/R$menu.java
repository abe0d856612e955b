package com.lanretix.android.nepital;

/** メニューID 自動生成 */
public final class R$menu {
	/** ユニークなメニューID */
	public static final int eyecuration_activity_main = 2131492864;
	/** ユニークなメニューID */
	public static final int menu = 2131492865;
}
