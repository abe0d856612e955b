/*
 * Menu resource ids: 2131492864 (0x7F0C0000) and the next integer.
 */
package com.lanretix.android.au_wifi_connect;

public final class R$menu {
    public static final int eyecuration_activity_main = 2131492864;
    public static final int menu = 2131492865;

    public R$menu() {
    }
}
