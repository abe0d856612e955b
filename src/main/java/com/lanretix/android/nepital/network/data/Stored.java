/*
 * Keeps the app's connection-check data in SharedPreferences files whose name carries a revision
 * number, stored apart in its own small file. get(Context) reads that number on every call and
 * opens the matching data file, so every setter and getter here follows the current revision. Four
 * of the clear methods call updateRevision: it bumps the number so later reads land in a fresh
 * file, then copies a chosen set of keys over from the previous file according to the RevUpdate
 * value. clearProcePreferences instead removes error keys from the current file. The nested
 * classes supply key names.
 */
package com.lanretix.android.nepital.network.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanretix.android.massnepital.util.LogUtil;

import java.lang.reflect.Field;

public final class Stored {

    /**
     * Log tag used by the LogUtil calls below.
     */
    private final static String TAG
            = Stored.class
            .getSimpleName();

    /**
     * Used as a prefix as well as a key: clearProcePreferences removes one entry per ErrorCode
     * value, named this prefix plus the value.
     */
    public final static String ERROR_COUNT = "DisplayErrorCount";
    public final static String ERROR_CODE = "DisplayErrorCode";
    public final static String ERROR_DATE = "DisplayErrorDate";
    public final static String PREV_ERROR_DATE = "PrevErrorDate";
    /**
     * Carried into a new revision only when updateRevision runs with InProcess.
     */
    public final static String SCREEN_HISTORY = "ScreenTransitionHistory";
    public final static String SUCCESS_WARNING = "ScreenTransitionWarning";
    /**
     * The three ticket keys are carried into a new revision on Failure and InProcess, not on
     * Success.
     */
    public final static String TICKET_TIMESTAMP = "TicketTimestamp";
    public final static String TICKET_ID = "TicketId";
    public final static String TICKET_ERROR_CODE = "TicketErrorCode";

    public final static String SMARTPHONE_3G_IPADDRESS = "Smartphone3gIpAddress";
    public final static String SMARTPHONE_IPADDRESS = "SmartphoneIpAddress";
    public final static String CUBE_WAN_IPADDRESS = "CubeWanIpAddress";
    public final static String CUBE_LAN_IPADDRESS = "CubeLanIpAddress";
    /**
     * Read and written as an int by updateRevision, not as a string like a textual address.
     */
    public final static String CUBE_WEB_IPADDRESS = "CubeWebIpAddress";
    public final static String CUBE_WAN_SUBNETMASK = "CubeWanSubnetmask";
    public final static String CUBE_WAN_IPADDRESS_TYPE = "CubeWanIpAddressType";

    /**
     * Carried into a new revision only on Success, with -9 used when the old file has no value.
     */
    public final static String CUBE_FIRMWARE_STATUS = "CubeFirmwareStatus";
    public final static String CUBE_FIRMWARE_VERSION = "CubeFirmwareVersion";
    public final static String CUBE_FIRMWARE_EXTRACTFILE = "CubeFirmwareExtractFile";
    public final static String CUBE_FIRMWARE_TMPFILE = "CubeFirmwareTmpFile";
    public final static String CUBE_SWITCH = "CubeSwitch";
    public final static String CUBE_STATUS = "CubeStatus";
    public final static String CUBE_ACTUAL_MODE = "CubeMode";
    public final static String CUBE_CURRENT_TIME = "CubeCurrentTime";

    public final static String EXISTING_NETWORK_SSID = "ExistingNetworkSsid";
    public final static String CUBE_STATUS_SSID1_CHANNEL = "CubeStatusSSID1Channel";
    public final static String CUBE_STATUS_SSID2_CHANNEL = "CubeStatusSSID2Channel";
    public final static String CUBE_STATUS_WAN_DEFAULT_GATEWAY = "CubeStatusWanDefaultGateway";

    public final static String LAUNCH_FROM = "launch_from";
    public final static String IS_RECEIVED_BROADCAST_WIFI = "IsReceivedBroadcastWifi";
    public final static String IS_END_WITH_PAUSE = "IsEndWithPause";

    /**
     * Base name of the data files; get(Context, int) appends an underscore and the revision
     * number.
     */
    private final static String CHECK_RESULTS_PREFIX
            = "CheckConnectionScreenTransition";
    /**
     * Name of a separate preferences file holding only the revision counter, so the counter
     * survives every revision change.
     */
    private final static String REVISION_CONTROL
            = "rev_control";
    private final static String REVISION = "revision";
    /**
     * These state keys are never copied by updateRevision, so after any revision change their
     * getters return the defaults.
     */
    private static final String CONTINUE_STATE = "continue_state";
    private static final String WIFI_STATE = "wifi_state";
    private static final String MOBILE_STATE = "mobile_state";
    private static final String NETWORK_STATE = "network_state";
    private static final String SCAN_STATE = "scan_state";
    private static final String RECONNECT_TIME = "reconnect_time";


    /**
     * Starts a new revision with InProcess, which keeps the persistent PERM values, the ticket
     * keys and the screen history and drops everything else, including the DISPLAYFLG entries.
     */
    public final static void clearDisplayFlg(Context context) {
        updateRevision(context, RevUpdate.InProcess);
    }

    /**
     * Works in place on the current revision's file without changing the revision number.
     */
    public final static void clearProcePreferences(Context context) {

        SharedPreferences.Editor editor = get(context).edit();

        try {
            // Reflection reads each public field of ErrorCode as a static String. If ErrorCode had
            // a field holding X, the removed key would be DisplayErrorCountX.
            Field[] fields = ErrorCode.class.getFields();
            for (Field field : fields) {
                editor.remove(Stored.ERROR_COUNT + (String)field.get(null));
            }
        } catch (Exception e) {
            // Any failure, such as a non-static or non-String field, ends the loop early. The
            // removals after the catch and the commit still run.
            LogUtil.d(TAG, "clearProcePreferences failed: " + e.getMessage());
        }
        editor.remove(Stored.ERROR_CODE)
                .remove(Stored.ERROR_DATE);
        editor.remove(Stored.SUCCESS_WARNING)
                .remove(Stored.SUCCESS_WARNING);
        // commit writes to disk before returning, so a read straight afterwards sees the removals.
        editor.commit();
    }

    /**
     * A Failure revision change: the ticket keys and PERM values survive, and screen history and
     * firmware status do not.
     */
    public final static void clearTicketPreferences(Context context) {
        updateRevision(context, RevUpdate.Failure);
    }

    /**
     * A Success revision change: firmware status and the web address survive alongside the PERM
     * values, while the ticket keys are dropped.
     */
    public final static void clearSuccessPreferences(Context context) {
        updateRevision(context, RevUpdate.Success);
    }

    /**
     * Does the same as clearTicketPreferences: a Failure revision change.
     */
    public final static void clearClosePreferences(Context context) {
        updateRevision(context, RevUpdate.Failure);

    }

    /**
     * Reads and writes through get(Context), so the count lives in the current revision's file.
     * updateRevision copies it forward, which keeps it counting across revisions.
     */
    public final static void countStartPlus(Context context) {
        SharedPreferences preferences
                = get(context);
        // A missing key counts as 0, so the first call stores 1.
        final int currentCount = preferences.getInt(PERM.COUNT_STARTED, 0);
        final int updateCount = currentCount + 1;
        SharedPreferences.Editor editor
                = preferences.edit();
        editor.putInt(PERM.COUNT_STARTED, updateCount)
                .commit();
        LogUtil.d(TAG, "countPlus nowCount: " + updateCount);
    }

    /**
     * No instance is cached: each call reads the counter afresh. A SharedPreferences object kept
     * by a caller across updateRevision still points at the old file.
     */
    public final static SharedPreferences get(Context context) {
        SharedPreferences preferences
                = context.getSharedPreferences(REVISION_CONTROL, Context.MODE_PRIVATE);
        // With no counter written yet, revision 0 is used.
        final int nowRevision = preferences.getInt(REVISION, 0);
        return get(context, nowRevision);
    }

    private final static SharedPreferences get(Context context, int revision) {
        final String name
                = String.format("%s_%d", CHECK_RESULTS_PREFIX, revision);
        SharedPreferences preferences
                = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences;
    }

    /**
     * Moves the store to the next revision and seeds it from the old one. The old file is opened
     * by its number and only read.
     */
    public final static void updateRevision(Context context, RevUpdate revType) {

        SharedPreferences preferences
                = context.getSharedPreferences(REVISION_CONTROL, Context.MODE_PRIVATE);
        // Example: a stored revision of 3 gives newRevision 4. The data moves from
        // CheckConnectionScreenTransition_3 to CheckConnectionScreenTransition_4.
        final int oldRevision = preferences.getInt(REVISION, 0);
        final int newRevision = oldRevision + 1;
        // Committed before get(context) below, because that call reads the counter. Without this
        // order the editor would write into the old file.
        preferences.edit().putInt(REVISION, newRevision).commit();
        LogUtil.w(TAG, "StoredRevision updated: " + newRevision);

        SharedPreferences.Editor editor = get(context).edit();
        // Opened by the saved old number, because get(Context) now resolves to the new file.
        SharedPreferences backup = get(context, oldRevision);

        // If the old file has no session id, putString with null removes the key, so it stays
        // absent rather than being stored as a value.
        editor.putString(PERM.SESSION_ID, backup.getString(PERM.SESSION_ID, null));

        // Defaults to 1, unlike countStartPlus, which treats a missing count as 0.
        editor.putInt(PERM.COUNT_STARTED, backup.getInt(PERM.COUNT_STARTED, 1));
        editor.putInt(PERM.WIFI_DISABLE_12CH_MODEL,
                backup.getInt(PERM.WIFI_DISABLE_12CH_MODEL, WifiDisable12chModel.UNKNOWN));

        // Each timing value falls back to the matching NepitalSetting.CONFIG value when the old
        // file lacks it. From then on the copied value, not the setting, is what later revisions
        // inherit.
        editor.putInt(PERM.T_WIFI_OFF,
                backup.getInt(PERM.T_WIFI_OFF, NepitalSetting.CONFIG.t_wifi_off.get()));
        editor.putInt(PERM.T_WIFI_CUBE,
                backup.getInt(PERM.T_WIFI_CUBE, NepitalSetting.CONFIG.t_wifi_cube.get()));
        editor.putInt(PERM.T_SP_IP_ADDRESS,
                backup.getInt(PERM.T_SP_IP_ADDRESS, NepitalSetting.CONFIG.t_sp_ip_address.get()));
        editor.putInt(PERM.T_CUBE_WEBUI,
                backup.getInt(PERM.T_CUBE_WEBUI, NepitalSetting.CONFIG.t_cube_webui.get()));
        editor.putInt(PERM.T_WAN_LINKUP,
                backup.getInt(PERM.T_WAN_LINKUP, NepitalSetting.CONFIG.t_wan_linkup.get()));
        editor.putInt(PERM.T_AP_WAN_IP_ADDRESS,
                backup.getInt(PERM.T_AP_WAN_IP_ADDRESS, NepitalSetting.CONFIG.t_ap_wan_ip_address.get()));
        editor.putInt(PERM.T_DHCP_WAN_IP_ADDRESS,
                backup.getInt(PERM.T_DHCP_WAN_IP_ADDRESS, NepitalSetting.CONFIG.t_dhcp_wan_ip_address.get()));
        editor.putInt(PERM.T_PPPOE_N_WAN_IP_ADDRESS,
                backup.getInt(PERM.T_PPPOE_N_WAN_IP_ADDRESS, NepitalSetting.CONFIG.t_pppoe_n_wan_ip_address.get()));
        editor.putInt(PERM.T_PPPOE_Y_WAN_IP_ADDRESS,
                backup.getInt(PERM.T_PPPOE_Y_WAN_IP_ADDRESS, NepitalSetting.CONFIG.t_pppoe_y_wan_ip_address.get()));
        editor.putInt(PERM.T_TEMPORARY_HALT,
                backup.getInt(PERM.T_TEMPORARY_HALT, NepitalSetting.CONFIG.t_temporary_halt.get()));

        // The outcome decides what else survives. Success keeps firmware status and the web
        // address. Failure and InProcess both keep the ticket data.
        if (revType == RevUpdate.Success) {

            editor.putInt(Stored.CUBE_FIRMWARE_STATUS, backup.getInt(Stored.CUBE_FIRMWARE_STATUS, -9));
            editor.putInt(Stored.CUBE_WEB_IPADDRESS, backup.getInt(Stored.CUBE_WEB_IPADDRESS, 0));

        } else {
            editor.putString(Stored.TICKET_ID, backup.getString(Stored.TICKET_ID, null));
            editor.putString(Stored.TICKET_ERROR_CODE, backup.getString(Stored.TICKET_ERROR_CODE, null));
            // A missing timestamp becomes 0 in the new file instead of staying absent, unlike the
            // ticket strings.
            editor.putLong(Stored.TICKET_TIMESTAMP, backup.getLong(Stored.TICKET_TIMESTAMP, 0));
        }

        // Checked separately from the branch above, so InProcess keeps both the ticket keys and
        // the screen history.
        if (revType == RevUpdate.InProcess) {
            editor.putString(Stored.SCREEN_HISTORY,
                    backup.getString(Stored.SCREEN_HISTORY, null));
        }

        // Nothing reaches the new file until this commit. If the process dies before it, the
        // counter already points at a file holding none of the carried values.
        editor.commit();
    }

    /**
     * 続行状態データを保存
     *
     * @param context
     */
    public static void setContinue(Context context, boolean isContunue) {
        // Goes to the current revision's file, so the next revision change drops it.
        setBoolean(context, CONTINUE_STATE, isContunue);
    }

    /**
     * 続行状態データを取得
     *
     * @param context
     * @return true:続行状態のフラグ　 false:中断している状態のフラグ
     */
    public static boolean isContinue(Context context) {
        // Defaults to true, so after any revision change the state reads as continuing until set
        // again.
        return getBoolean(context, CONTINUE_STATE, true);
    }

    /**
     * 設定理由によってフラグを設定する
     *
     * @param context
     * @param key     プロパティ
     * @param flg     設定値true / false
     */
    private static void setBoolean(Context context, String key, boolean flg) {
        //１．プロパティを取得する
        SharedPreferences pref = get(context);

        //２．プロパティを編集する
        SharedPreferences.Editor editor = pref.edit();

        //３．キーに対する値を保存して
        editor.putBoolean(key, flg);

        //４．確定する
        editor.commit();
    }

    /**
     * 設定理由によってデータを取り出す
     *
     * @param context
     * @param key     プロパティ
     * @param defFlag データの取得できない時、デフォルト値を設定します。
     * @return flg true / false
     */
    private static boolean getBoolean(
            Context context,
            String key,
            boolean defFlag
    ) {
        //１．プロパティを取得する
        SharedPreferences pref = get(context);

        //２．対応したデータを取り出す
        boolean flg = pref.getBoolean(key, defFlag);

        //３．データを返す
        return flg;
    }

    /**
     * WIFIオンオフ状態
     *
     * @param context
     * @param flag
     */
    public static void setWifiState(Context context, boolean flag) {
        // Not carried by updateRevision; a new revision starts without it.
        setBoolean(context, WIFI_STATE, flag);
    }

    /**
     * WIFIオンオフ状態
     *
     * @param context
     * @return
     */
    public static boolean isWifiEnabled(Context context) {
        // A missing entry reads as false, so Wi-Fi counts as off in a fresh revision.
        return getBoolean(context, WIFI_STATE, false);
    }

    /**
     * Mobile回線有効/無効
     *
     * @param context
     * @param flag
     */
    public static void setMobileState(Context context, boolean flag) {
        // Stored per revision like the other flags, and lost on a revision change.
        setBoolean(context, MOBILE_STATE, flag);
    }


    /**
     * Mobile回線有効/無効
     *
     * @param context
     * @return
     */
    public static boolean isMobileAvailable(Context context) {
        // False when unset.
        return getBoolean(context, MOBILE_STATE, false);
    }

    /**
     * ネットワーク接続
     *
     * @param context
     * @param flag
     */
    public static void setNetworkState(Context context, boolean flag) {
        // Stored in the current revision's file only.
        setBoolean(context, NETWORK_STATE, flag);
    }

    /**
     * ネットワーク接続
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // False until setNetworkState(true) is called in the current revision.
        return getBoolean(context, NETWORK_STATE, false);
    }

    /**
     * スキャン接続成功
     *
     * @param context
     * @param flag
     */
    public static void setScanState(Context context, boolean flag) {
        // Kept only until the next revision change.
        setBoolean(context, SCAN_STATE, flag);
    }

    /**
     * スキャン接成功
     *
     * @param context
     * @return
     */
    public static boolean isScanFinished(Context context) {
        // False when unset, so a new revision reports the scan as not finished.
        return getBoolean(context, SCAN_STATE, false);
    }

    /**
     * 再接続時刻を保存
     *
     * @param context
     * @param time
     */
    public static void setReconnectTime(Context context, long time) {
        //プロパティ取得
        SharedPreferences pref = get(context);
        //プロパティ編集
        SharedPreferences.Editor editor = pref.edit();
        //キーに対する値を保存
        editor.putLong(RECONNECT_TIME, time);
        //確定する
        editor.commit();
    }

    /**
     * 再接続時刻を取得
     *
     * @param context
     * @return
     */
    public static long getTimeForReconnect(Context context){
        //プロパティ取得
        SharedPreferences pref = get(context);
        // 0 when no time has been saved in the current revision, including just after any revision
        // change.
        return pref.getLong(RECONNECT_TIME, 0L);
    }

    /**
     * Flag keys, all prefixed DFLG_. updateRevision copies none of them, so a revision change
     * clears them. WAN_AUTO1, WAN_AUTO_PPPOE_ENV_NO9 and WAN_ROUTER_PPPOETRY_NO9 share one string
     * and so read and write the same entry.
     */
    public static class DISPLAYFLG {

        public final static String INTERNET_IPV4_DISABLE_DNS   = "DFLG_INTERNET_IPV4_DISABLE_DNS";     //IPV4接続不可 DNS設定異常
        public final static String INTERNET_IPV4_DISABLE_FAILURE   = "DFLG_INTERNET_IPV4_DISABLE_FAILURE"; // IPV4接続不可 その他

        //スマートフォンのWi-Fiの設定に問題があるか、Cubeの設定に問題があるか
        public final static String WIFI_SETTING_NG  = "DFLG_WIFI_SETTING_NG";

        //WebUIのIPアドレスに問題があるか
        public final static String WEB_IPADDRESS_NOT_FOUND  = "DFLG_WEB_IPADDRESS_NOT_FOUND";
        public final static String WEB_IPADDRESS_NOT_FOUND_STATICIP  = "DFLG_WEB_IPADDRESS_NOT_FOUND_STATICIP";

        public final static String PHONE_IPADDRESS_WRONG  = "DFLG_PHONE_IPADDRESS_WRONG";

        public final static String INTERNET_TIME_NG  = "DFLG_INTERNET_TIME_NG";

        //スマートフォンとCubeとのWifi接続が切断された
        public final static String CUBE_NOT_CONNECTED15  = "DFLG_CUBE_NOT_CONNECTED15";
        public final static String CUBE_NOT_CONNECTED18  = "DFLG_CUBE_NOT_CONNECTED18";	// No18
        public final static String CUBE_NOT_CONNECTED22  = "DFLG_CUBE_NOT_CONNECTED22";	// No22

        //スマートフォンからCubeのWebUIに接続できなかった
        public final static String CUBE_NOT_FOUND16  = "DFLG_CUBE_NOT_FOUND16";
        public final static String CUBE_NOT_FOUND26  = "DFLG_CUBE_NOT_FOUND26";
        public final static String CUBE_NOT_FOUND26_1  = "DFLG_CUBE_NOT_FOUND26_1";
        public final static String CUBE_NOT_FOUND26_2  = "DFLG_CUBE_NOT_FOUND26_2";
        public final static String CUBE_NOT_FOUND26_3  = "DFLG_CUBE_NOT_FOUND26_3";     // No26-3
        public final static String CUBE_NOT_FOUND27  = "DFLG_CUBE_NOT_FOUND27";
        public final static String CUBE_NOT_FOUND28  = "DFLG_CUBE_NOT_FOUND28";
        public final static String CUBE_NOT_FOUND30  = "DFLG_CUBE_NOT_FOUND30";
        // No45_1
        public final static String CUBE_NOT_FOUND45_1 = "DFLG_CUBE_NOT_FOUND45_1";
        // No45_2
        public final static String CUBE_NOT_FOUND45_2 = "DFLG_CUBE_NOT_FOUND45_2";
        // No46
        public final static String CUBE_NOT_FOUND46 = "DFLG_CUBE_NOT_FOUND46";
        // No47
        public final static String CUBE_NOT_FOUND47 = "DFLG_CUBE_NOT_FOUND47";
        // No48
        public final static String CUBE_NOT_FOUND48 = "DFLG_CUBE_NOT_FOUND48";

        //Cubeのネットワーク機器のSSIDのアンテナ感度が低い
        public final static String CUBE_SIGNALLEVEL_WEAK  = "DFLG_CUBE_SIGNALLEVEL_WEAK";
        public final static String CUBE_NOT_FOUND34  = "DFLG_CUBE_NOT_FOUND34";

        // WANポート：LINKDOWN（NG_4）
        public final static String WAN_LINKDOWN_ERROR4 = "DFLG_WAN_LINKDOWN_ERROR4";
        // WANポート：LINKDOWN（NG_31)
        public final static String WAN_LINKDOWN_ERROR31 = "DFLG_WAN_LINKDOWN_ERROR31";
        // WANポート：LINKDOWN（NG_32)
        public final static String WAN_LINKDOWN_ERROR32 = "DFLG_WAN_LINKDOWN_ERROR32";

        // WAN：AutoモードのWAN IPアドレス取得失敗（GiveUp）
        public final static String WAN_AUTO1 = "DFLG_WAN_IPADDRESS_FAULURE_9";
        /**
         * Unlike WAN_AUTO1 above, this key has its own distinct string.
         */
        public final static String WAN_AUTO2 = "DFLG_WAN_AUTO2";
        // AutoモードPPPoE接続不可
        public final static String WAN_AUTO_PPPOE_ENV_NO6_1       = "DFLG_WAN_AUTO_PPPOE_ENV_NO6_1";
        // No6-2
        public final static String WAN_AUTO_PPPOE_ENV_NO6_2       = "DFLG_WAN_AUTO_PPPOE_ENV_NO6_2";
        // No7-1
        public final static String WAN_AUTO_PPPOE_ENV_NO7_1       = "DFLG_WAN_AUTO_PPPOE_ENV_NO7_1";
        // No7-1以外
        public final static String WAN_AUTO_PPPOE_ENV_NO7_2       = "DFLG_WAN_AUTO_PPPOE_ENV_NO7_2";
        // No8-2
        public final static String WAN_AUTO_PPPOE_ENV_NO8_2       = "DFLG_WAN_AUTO_PPPOE_ENV_NO8_2";
        // No9
        public final static String WAN_AUTO_PPPOE_ENV_NO9         = "DFLG_WAN_IPADDRESS_FAULURE_9";

        // AutoモードPPPoE接続不可（外部機器）
        public final static String WAN_AUTO_PPPOE_RESULT_NO8_1    = "DFLG_WAN_AUTO_PPPOE_RESULT_NO8_1";
        /**
         * The YES and NO result keys are separate entries, so each can be set or left unset on its
         * own.
         */
        public final static String WAN_AUTO_PPPOE_RESULT_YES8_1   = "DFLG_WAN_AUTO_PPPOE_RESULT_YES8_1";
        public final static String WAN_AUTO_PPPOE_RESULT_NO10_1   = "DFLG_WAN_AUTO_PPPOE_RESULT_NO10_1";
        public final static String WAN_AUTO_PPPOE_RESULT_NO10_2   = "DFLG_WAN_AUTO_PPPOE_RESULT_NO10_2";
        public final static String WAN_AUTO_PPPOE_RESULT_NO10_3   = "DFLG_WAN_AUTO_PPPOE_RESULT_NO10_3";
        public final static String WAN_AUTO_PPPOE_RESULT_YES10_2  = "DFLG_WAN_AUTO_PPPOE_RESULT_YES10_2";
        public final static String WAN_AUTO_PPPOE_RESULT_YES10_3  = "DFLG_WAN_AUTO_PPPOE_RESULT_YES10_3";

        // ルータモードPPPoE接続不可
        // No7-1
        public final static String WAN_ROUTER_PPPOETRY_NO7_1       = "DFLG_WAN_ROUTER_PPPOETRY_NO7_1";
        // No7-1以外
        public final static String WAN_ROUTER_PPPOETRY_NO7_2       = "DFLG_WAN_ROUTER_PPPOETRY_NO7_2";
        // No8-2
        public final static String WAN_ROUTER_PPPOETRY_NO8_2       = "DFLG_WAN_ROUTER_PPPOETRY_NO8_2";
        // No9
        public final static String WAN_ROUTER_PPPOETRY_NO9         = "DFLG_WAN_IPADDRESS_FAULURE_9";
        // ルータモードPPPoE接続不可（外部機器）どの処理もかかる（yes）
        public final static String WAN_ROUTER_PPPOETRY_YES         = "DFLG_WAN_ROUTER_PPPOETRY_YES";


        // ルータモードPPPoE接続不可（外部機器）
        public final static String WAN_ROUTER_PPPOE_RESULT_NO       = "DFLG_WAN_ROUTER_PPPOE_RESULT_NO";
        public final static String WAN_ROUTER_PPPOE_RESULT_YES8_1   = "DFLG_WAN_ROUTER_PPPOE_RESULT_YES8_1";
        public final static String WAN_ROUTER_PPPOE_RESULT_YES10_2  = "DFLG_WAN_ROUTER_PPPOE_RESULT_YES10_2";
        public final static String WAN_ROUTER_PPPOE_RESULT_YES10_3  = "DFLG_WAN_ROUTER_PPPOE_RESULT_YES10_3";

    }

    /**
     * Keys that updateRevision copies into every new revision whatever the outcome. Each T_ key
     * falls back to its NepitalSetting.CONFIG value when absent.
     */
    public static class PERM {

        /**
         * Copied as a string. An absent value leaves the key absent in the new revision too.
         */
        public final static String SESSION_ID = "SessionId";

        //1回目起動からの実行回数
        public final static String COUNT_STARTED = "PermCountStarted";

        //12chモデルWiFi無効化設定ステータス（WifiDisable12chModel参照）
        public final static String WIFI_DISABLE_12CH_MODEL = "PermWifiDisable12chModel";

        /**
         * Wi-Fiオフ
         */
        public final static String T_WIFI_OFF = "PermTimeWifiOff";

        /**
         * Cube Wi-Fiアクセス
         */
        public final static String T_WIFI_CUBE = "PermTimeWifiCube";

        /**
         * スマートフォンIPアドレス取得
         */
        public final static String T_SP_IP_ADDRESS = "PermTimeSpIpAddress";

        /**
         * Cube WebUI
         */
        public final static String T_CUBE_WEBUI = "PermTimeCubeWebui";



        /**
         * WAN:linkup
         */
        public final static String T_WAN_LINKUP = "PermTimeWanLinkup";

        /**
         * AutoモードWAN IPアドレス
         */
        public final static String T_AP_WAN_IP_ADDRESS = "PermTimeApWanIpAddress";

        /**
         * DHCPモードWAN IPアドレス
         */
        public final static String T_DHCP_WAN_IP_ADDRESS = "PermTimeDhcpWanIpAddress";

        /**
         * PPPoEモード（ルータ未接続）WAN IPアドレス
         */
        public final static String T_PPPOE_N_WAN_IP_ADDRESS = "PermTimePppoeNWanIpAddress";

        /**
         * PPPoEモード（ルータあり）WAN IPアドレス
         */
        public final static String T_PPPOE_Y_WAN_IP_ADDRESS = "PermTimePppoeYNWanIpAddress";

        /**
         * 一時停止
         */
        public final static String T_TEMPORARY_HALT = "PermTimeTemporaryHalt";

    }

    /**
     * Chooses the extra keys updateRevision carries over. Success keeps firmware status and the
     * web address, Failure keeps the ticket data, and InProcess keeps the ticket data plus screen
     * history.
     */
    public enum RevUpdate {
        /** 成功完了 */
        Success,

        /** エラー完了 */
        Failure,

        /** 処理中 */
        InProcess,
    }
}
