/*
 * Holds the constants shared by the Omakase classes: internal event ids, operating-state codes
 * with their labels, security types, timer durations, table sizes, file names and the names used
 * for internal broadcasts. Durations are in milliseconds and computed in int arithmetic before
 * widening to long. For example, BLACK_CELL_LIMIT_TIME is 1000*60*60*24*7 = 604,800,000, which
 * still fits below the int maximum of 2,147,483,647. Several fields are not final and start at
 * sentinel values (Integer.MIN_VALUE, Integer.MAX_VALUE or the empty string). OmakaseEventReceiver
 * treats an empty action name as not configured and never matches it.
 */
package com.lanretix.android.au_wifi_connect.omakase;

/**
 * Omarkase機能のパラメタを定義する
 *
 *
 */
public class OmakaseParams {

    /** イベントなし（内部イベント） */
    static final int OMAKASE_EVENT_NONE = 0;
    /** セル変化イベントID（内部イベント） */
    static final int OMAKASE_CELL_CHANGE_EVENT = 1;
    /** ネットワークが3Gになるイベント */
    static final int NETWORK_CHANGE_TO_3G = 11;
    /** ネットワークがLTEになるイベント */
    static final int NETWORK_CHANGE_TO_LTE = 10;

    /** デバグ用：テストモード(true:有効, false:無効) */
    static final boolean mIsTestMode = false;

    /**
     * 動作状態定義
     */
    static final int STATE_UNKNOWN                      = 0; /** UNKNOWN状態 */
    static final int STATE_WIFION_OUT_WAITING           = 1; /** Wifi有効化・圏外待機状態 */
    static final int STATE_WIFIOFF_OUT                  = 2; /** Wifi無効化・圏外状態 */
    static final int STATE_WIFION_IN_DISCONNECTED       = 3; /** Wifi有効化・圏内・未接続状態 */
    static final int STATE_WIFIOFF_IN_RETRYWAITING      = 4; /** Wifi無効化・Wifi接続リトライ中・圏内待機状態 */
    static final int STATE_WIFIOFF_IN_WAITING           = 5; /** Wifi無効化・Wifi接続リトライ未・圏内待機状態 */
    static final int STATE_WIFION_IN_CONNECTED          = 6; /** Wifi有効化・圏内・接続状態 */
    static final int STATE_WIFION_MANUAL                = 7; /** Wifi有効化・手動接続状態 */
    static final int STATE_WIFIOFF_MANUAL               = 8; /** Wifi無効化・手動接続状態 */

    /**
     * Each state code equals the index of its label here; for example, STATE_WIFIOFF_OUT (2) maps
     * to "WIFIOFF_OUT(2)". A new state needs a label at the matching position.
     */
    static final String[] STATE_LABELS = {
        "UNKNOWN(0)",
        "WIFION_OUT_WAITING(1)",
        "WIFIOFF_OUT(2)",
        "STATE_WIFION_IN_DISCONNECTED(3)",
        "STATE_WIFIOFF_IN_RETRYWAITING(4)",
        "STATE_WIFIOFF_IN_WAITING(5)",
        "STATE_WIFION_IN_CONNECTED(6)",
        "STATE_WIFION_MANUAL(7)",
        "STATE_WIFIOFF_MANUAL(8)",
    };

    /**
     * 動作パラメタ定義
     */
    static int WIFI_AP_STATE_DISABLING = Integer.MIN_VALUE;
    /**
     * These AP state values are not final and stay at Integer.MIN_VALUE until assigned.
     */
    static int WIFI_AP_STATE_DISABLED = Integer.MIN_VALUE;
    static int WIFI_AP_STATE_ENABLING = Integer.MIN_VALUE;
    static int WIFI_AP_STATE_ENABLED = Integer.MIN_VALUE;
    static int WIFI_AP_STATE_FAILED = Integer.MIN_VALUE;
    /**
     * Kept empty until assigned; the receiver checks for the empty string before comparing the
     * intent action, so the AP branch cannot match while this is unset.
     */
    static String WIFI_AP_STATE_CHANGE_ACTION = "";
    static String EXTRA_WIFI_AP_STATE = "";

    /**
     * Until assigned, ENABLE and DISABLE both hold Integer.MIN_VALUE, which the receiver's -1
     * default for a missing extra matches neither of.
     */
    static int WIFI_P2P_STATE_DISABLE = Integer.MIN_VALUE;
    static int WIFI_P2P_STATE_ENABLE = Integer.MIN_VALUE;
    static int WIFI_P2P_STATE_UNKNOWN = Integer.MIN_VALUE;
    static String WIFI_P2P_STATE_CHANGED_ACTION = "";
    static String EXTRA_WIFI_P2P_STATE = "";


    /** セル情報を監視タイプ：ON */
    static int LISTEN_CELL_INFO = Integer.MAX_VALUE;
    /** LTEネットワーク種別 */
    static int NETWORK_TYPE_LTE = Integer.MAX_VALUE;

    /* セキュリティ定義 */
    static final int SEC_OPEN                         = 0;
    /**
     * Security types are plain codes counting up from SEC_OPEN at 0.
     */
    static final int SEC_WEP                          = 1;
    static final int SEC_WPA2_PSK                            = 2;
    static final int SEC_WPA2_ENT                            = 3;

    /** Wifiリトライタイマ（圏内）：１時間 */
    static final long HOME_STABLE_START_TIME     = (3600 * 1000);
    /** Wifiリトライタイマ（自宅到着直後）：３分 */
    static final long HOME_STABLE_END_TIME       = (180 * 1000);

    /** Wifiリトライタイマ（圏内）：２時間 */
    static final long CELL_STABLE_START_TIME     = (7200 * 1000);
    /** Wifiリトライタイマ（自宅到着直後）：３０分 */
    static final long CELL_STABLE_END_TIME       = (1800 * 1000);

    /** Wifiリトライタイマ（接続リトライ待機）：５分 */
    static final long WIFIOFF_WAITING_TIEMR      = (300 * 1000);
    /** 圏外待機タイマ（手動OFF）：５分 */
    static final long WIFI_MANUAL_OFF_TIMER      = (300 * 1000);
    /** 圏外待機タイマ（圏外）：５分 */
    static final long WIFI_AREA_OUT_TIMER        = (300 * 1000);
    /** WIFI未接続タイマ */
    static final long WIFI_NOT_CONNECTED_TIMER   = (300 * 1000);

    /** ONOFFリトライ回数：２回 */
    static final int MAX_ONOFF_RETRY_COUNT       = 2;
    /** 接続ブラックリストの有効期間：7日 */
    static final long BLACK_CELL_LIMIT_TIME      = (1000 * 60 * 60 * 24 * 7);

    /** bssid情報テーブル数 */
    static final int MAX_BSSID_INFO_SIZE         = 20;
    /** 接続ブラックリストテーブル数 */
    static final int MAX_BLACK_CELL_SIZE         = 20;
    /** セル情報テーブル数 */
    static final int MAX_CELL_INFO_SIZE          = 20;
    /** セル情報履歴テーブル数 */
    static final int MAX_CELL_HISTORY_SIZE       = 50;

    /** RSSI値(Wifi接続リトライタイミング) -80dBm */
    static final int RSSI_VALUE          = -80;

    /** 出力ファイル名 */
    static final String OUTPUT_FILE         = "output.txt";
    /**
     * Both output names are bare file names with no directory part.
     */
    static final String ATTACH_OUTPUT_FILE  = "attach_output.txt";

    /** 各種オブジェクトファイル */
    static final String BSSID_OBJ       = "bssid.obj";
    /**
     * The four object file names follow the same BSSID, black-cell, cell and history order as the
     * MODE_* keys below and the MAX_*_SIZE table sizes above.
     */
    static final String BLACK_CELL_OBJ  = "black_cell.obj";
    static final String CELL_OBJ        = "cell.obj";
    static final String HISTORY_OBJ     = "cell_history.obj";

    static final String MODE_BSSID_INFO     = "BSSID_INFO";
    static final String MODE_BLACK_INFO     = "BLACK_INFO";
    static final String MODE_CELL_INFO      = "CELL_INFO";
    static final String MODE_HISTORY_INFO   = "HISTORY_INFO";

    /** OmakaseService接続用アプリ宣言 */
    /** Wifi無効化指令 */
    public static final String ACTION_OMAKASE_SETTING_CHANGED = "omakase.setting.changed.action";
    /** Omakase設定変更 */
    public static final String EXTRA_OMAKASE_SETTING_CHANGED  = "omakaseSetting";
    /** Wifi無効化（ERROR用） */
    public static final int EXTRA_OMAKSE_PARAM_END = 1;
    /** Wifi無効化（再度設定画面には戻さない） */
    public static final int EXTRA_OMAKSE_PARAM_FORCE_END = 2;

    /** ログクリアAction */
    public static final String ACTION_OMAKASE_LOG_CLEAR = "omakase.log.clear";

    /**
     * Failure is negative and success is zero, so callers can test success by comparing with zero.
     */
    public static final int OMAKASE_FAILED = -1;
    public static final int OMAKASE_SUCCESS = 0;
}
