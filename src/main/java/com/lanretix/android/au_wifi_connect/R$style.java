/*
 * Style resource ids, starting at 2131361792 (0x7F0A0000).
 */
package com.lanretix.android.au_wifi_connect;

public final class R$style {
    public static final int AppBaseTheme = 2131361792;
    public static final int AppTheme = 2131361793;
    public static final int CustomDialog = 2131361794;
    public static final int CustomProgressDialog = 2131361795;
    /**
     * These ids do not follow name order: nepital_title_bar takes 2131361796, and this one takes
     * the next value.
     */
    public static final int nepital_bar_setting = 2131361797;
    public static final int nepital_title_bar = 2131361796;

    public R$style() {
    }
}
