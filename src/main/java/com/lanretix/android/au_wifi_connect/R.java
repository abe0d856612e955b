package com.lanretix.android.au_wifi_connect;

public final class R {
}
