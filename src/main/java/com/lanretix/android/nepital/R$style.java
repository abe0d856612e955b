package com.lanretix.android.nepital;

/**
 * スタイルID 自動生成
 */
public final class R$style {

	/**
	 * テーマID
	 */
	public static final int AppBaseTheme = 2131361792;
	
	/**
	 * テーマID
	 */
	public static final int AppTheme = 2131361793;
	
	/**
	 * タイトルバーのスタイルID
	 */
	public static final int nepital_title_bar = 2131361796;
	
	/**
	 * バー設定のスタイルID
	 */
	public static final int nepital_bar_setting = 2131361797;
	
	/**
	 * CustomDialogのテーマID
	 */
	public static final int CustomDialog = 2131361794;
	
	/**
	 * CustomProgressDialogのテーマID
	 */
	public static final int CustomProgressDialog = 2131361795;
}
