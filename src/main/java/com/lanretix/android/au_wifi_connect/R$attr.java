package com.lanretix.android.au_wifi_connect;

/**
 * Declares no attribute ids, so it has no constants to reference.
 */
public final class R$attr {
}
