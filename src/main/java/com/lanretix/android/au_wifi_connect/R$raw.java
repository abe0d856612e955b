/*
 * Resource ids for six raw resource files, consecutive from 2131099648 (0x7F060000). Like the
 * other resource classes, they are compile-time constants.
 */
package com.lanretix.android.au_wifi_connect;

public final class R$raw {
    public static final int client_kddi_bb_com = 2131099648;
    public static final int cne_newcert = 2131099649;
    public static final int intearnational_list = 2131099650;
    public static final int roamingcfg = 2131099651;
    public static final int roamingimpl = 2131099652;
    public static final int roamingpb = 2131099653;

    public R$raw() {
    }
}
