/*
 * Holds animation resource ids as constant ints for Android lookups such as
 * AnimationUtils.loadAnimation.
 */
package com.lanretix.android.au_wifi_connect;

public final class R$anim {

    public static final int eyecuration_progress_round = 2130968576;

    public static final int layout_top_to_bottom = 2130968577;

    public static final int nepital_alpha = 2130968578;

    public static final int slide_top_to_bottom = 2130968579;
}
