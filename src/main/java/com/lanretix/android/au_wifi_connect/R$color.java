/*
 * Holds color resource ids as constant ints for lookups such as Resources.getColor; ids ascend by
 * one in declaration order, from 2131165184 for background_color to 2131165191 for green.
 */
package com.lanretix.android.au_wifi_connect;

public final class R$color {

    public static final int background_color = 2131165184;

    public static final int text_color = 2131165185;

    public static final int button_color = 2131165186;

    public static final int background = 2131165187;

    public static final int text_warning = 2131165188;

    public static final int orange = 2131165189;

    public static final int red = 2131165190;

    public static final int green = 2131165191;
}
