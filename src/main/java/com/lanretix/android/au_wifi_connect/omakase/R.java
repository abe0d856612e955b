package com.lanretix.android.au_wifi_connect.omakase;

public final class R {}
