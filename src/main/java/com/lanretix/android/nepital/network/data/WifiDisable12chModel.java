package com.lanretix.android.nepital.network.data;

/**
 * 12chモデルWiFi無効設定ステータス
 */

public class WifiDisable12chModel {
    /** 未対応 */
    public static final int UNKNOWN = -1;
    /** 有効 */
    public static final int ENABLE = 1;
    /** 無効 */
    public static final int DISABLE = 2;
}
