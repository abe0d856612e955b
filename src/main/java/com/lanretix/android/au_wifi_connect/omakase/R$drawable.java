/*
 * Holds the integer resource identifier for the launcher icon.
 */
package com.lanretix.android.au_wifi_connect.omakase;

public final class R$drawable {
    public static final int ic_launcher = 2130837523;
}
