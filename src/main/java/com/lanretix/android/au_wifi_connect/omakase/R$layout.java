/*
 * Integer identifiers for the three layouts named for a list, an info dialog and a setting screen.
 */
package com.lanretix.android.au_wifi_connect.omakase;

public final class R$layout {
    public static final int omakase_list_layout = 2130903111;
    public static final int omakase_info_dialog = 2130903110;
    public static final int omakase_setting = 2130903112;
}
