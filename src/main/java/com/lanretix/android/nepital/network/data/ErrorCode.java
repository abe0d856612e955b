/*
 * Collects error codes as strings, each either a number or a number with an underscore suffix such
 * as 45_1. The values are not unique: 8_1, 9, 7_1, 7_2, 8_2, 10_1, 10_2 and 10_3 each belong to
 * more than one constant. A code string alone therefore cannot say which constant produced it.
 */
package com.lanretix.android.nepital.network.data;

/** エラーコードを定義するクラス */
public final class ErrorCode {

    /** 通信条件が合わない。再接続か再設定を促す */
    public final static String WAN_LINKDOWN_ERROR4 = "4";
    public final static String WAN_LINKDOWN_ERROR31 = "31";// ONUとLANケーブルを外して下さい
    public final static String WAN_LINKDOWN_ERROR32 = "32";// LANケーブルの差し直しを促す
    
    /** その他結果不明 */
    public final static String INTERNET_IPV4_DISABLE_FAILURE = "13";
    /** IP取れたのに127.0.0.1かけず異常 */
    public final static String INTERNET_IPV4_DISABLE_DNS = "14";
    
    /** Cube探索0件、2.4GHzもマルチSSIDも両方許可しても見つからない場合 */
    public final static String CUBE_NOT_FOUND_ALL = "0_01";

    /** 自動判別エラー：網が接続された */
    public final static String WAN_AUTO1 = "9";
    /** 自動判別エラー：時間がかかってCubeとの通信タイムアウト */
    public final static String WAN_AUTO2 = "11";
    /** Cube発見失敗：Cubeと同じSSIDがある場合の判定の5GHz判定で発見できない */
    public final static String CUBE_NOT_FOUND16 = "16";
    /** CUBEに接続し続けられない。 */
    public final static String CUBE_NOT_CONNECTED15 = "15";
    /** CUBEに接続し続けられない。 */
    public final static String CUBE_NOT_CONNECTED22 = "22";
    /** CUBEに接続できない、Android5以降が率の問題 */
    public final static String CUBE_NOT_CONNECTED18 = "18";
    
    /** CUBE接続後でその後にCUBEがワイファイ上に見えなくなった。 */
    public final static String CUBE_NOT_FOUND26 = "26";
    /** CUBE接続後、AIのLANステータスが取得できない。 */
    public final static String CUBE_NOT_FOUND27 = "27";
    /** CUBE接続後、AIがWANに接続していない */
    public final static String CUBE_NOT_FOUND28 = "28";
    /** CUBE接続後、本体に接続できない。（２回目の接続）*/
    public final static String CUBE_NOT_FOUND30 = "30";
    /** CUBE接続後、AIのプロキシが不正で失敗。（時刻補正）*/
    public final static String CUBE_NOT_FOUND34 = "34";
    /** CUBEコーディネータへはつなげるが、cube自体に接続できず失敗 */
    public final static String CUBE_NOT_FOUND45_1 = "45_1";
    /** CUBEコーディネータからcubeを発見できず失敗 */
    public final static String CUBE_NOT_FOUND45_2 = "45_2";
    /** CUBEに接続し続けられない。 */
    public final static String CUBE_NOT_FOUND46 = "46";
    /** CUBEに接続し続けられない。 */
    public final static String CUBE_NOT_FOUND47 = "47";
    /** CUBEに接続し続けられない。 */
    public final static String CUBE_NOT_FOUND48 = "48";
    
    /** CUBE接続で設定はできたがWebに繋げられない */
    public final static String WEB_IPADDRESS_NOT_FOUND = "49";
    /**
     * Among the variants of code 49, only the select case keeps the 49 prefix; the static-IP, yes
     * and no cases use 36, 54 and 55.
     */
    public final static String WEB_IPADDRESS_NOT_FOUND_LEONET_SELECT = "49_1";
    public final static String WEB_IPADDRESS_NOT_FOUND_STATICIP = "36";
    /**
     * 54 and 55 are also the prefixes of INTERNET_LEONET_SELECT (54_1), INTERNET_LEONET_YES (54_2)
     * and INTERNET_LEONET_NO (55_2) below.
     */
    public final static String WEB_IPADDRESS_NOT_FOUND_LEONET_YES = "54";
    public final static String WEB_IPADDRESS_NOT_FOUND_LEONET_NO = "55";
    
    /**
     * WEBに接続した状態でも、ファームアップする意思はないということ。対処法は再接続させる。
     * 「再接続します」ダイアログをＯＫ押させるとCUBE未接続になるっぽいので、この状態からWEB接続するとエラーcodeが７になる。（ネット接続が微妙になるからそこで再設定画面を見させるのである）
     */
    public final static String FIRMWARE_UPLOAD_NG = "50";

    /** CUBEの設定変更時になんかエラー。 */
    public final static String WIFI_SETTING_NG = "43";

    /** ルーターPPPoEエラー検出後再度情報取得に失敗(キューブ側で既にリセットされて終わっているので、初期画面=アクティビティをやり直す) */
    public final static String WAN_ROUTER_PPPOETRY_YES = "12";

    public final static String INTERNET_TIME_NG = "39";
    /** CUBE電波が弱すぎる時 */
    public final static String CUBE_SIGNALLEVEL_WEAK = "37";

    // PPPoEエラーチェック関係
    // ルーター
    public final static String WAN_ROUTER_PPPOE_RESULT_YES8_1 = "8_1";
    public final static String WAN_ROUTER_PPPOE_RESULT_YES10_2 = "10_2";
    public final static String WAN_ROUTER_PPPOE_RESULT_YES10_3 = "10_3";
    public final static String WAN_ROUTER_PPPOETRY_NO7_1 = "7_1";
    public final static String WAN_ROUTER_PPPOETRY_NO7_2 = "7_2";
    public final static String WAN_ROUTER_PPPOETRY_NO8_2 = "8_2";
    /**
     * Same value 9 as WAN_AUTO1 and WAN_AUTO_PPPOE_ENV_NO9.
     */
    public final static String WAN_ROUTER_PPPOETRY_NO9 = "9";
    public final static String WAN_ROUTER_PPPOE_RESULT_NO = "10_1";
        
    // なりすましIPオートのPPPoEチェック
    public final static String WAN_AUTO_PPPOE_RESULT_YES8_1 = "8_1";
    /**
     * 6_1 and 6_2 occur only in this group; the other values here repeat those of the router
     * group.
     */
    public final static String WAN_AUTO_PPPOE_ENV_NO6_2 = "6_2";
    public final static String WAN_AUTO_PPPOE_ENV_NO7_2 = "7_2";
    public final static String WAN_AUTO_PPPOE_ENV_NO9 = "9";
    public final static String WAN_AUTO_PPPOE_ENV_NO6_1 = "6_1";
    public final static String WAN_AUTO_PPPOE_RESULT_YES10_3 = "10_3";
    /**
     * YES and NO constants share strings here: RESULT_NO8_1 and RESULT_YES8_1 are both 8_1, and
     * the same holds for 10_2 and 10_3. The outcome cannot be told from the value alone.
     */
    public final static String WAN_AUTO_PPPOE_RESULT_NO8_1 = "8_1";
    public final static String WAN_AUTO_PPPOE_RESULT_NO10_1 = "10_1";
    public final static String WAN_AUTO_PPPOE_ENV_NO7_1 = "7_1";
    public final static String WAN_AUTO_PPPOE_RESULT_NO10_2 = "10_2";
    public final static String WAN_AUTO_PPPOE_ENV_NO8_2 = "8_2";
    public final static String WAN_AUTO_PPPOE_RESULT_NO10_3 = "10_3";
    public final static String WAN_AUTO_PPPOE_RESULT_YES10_2 = "10_2";

    
    // ルーターでなりすましレオネット（フォンはFON認証がらみじゃないのでエラーコードは分かれていない）
    public final static String INTERNET_LEONET_YES = "54_2";
    public final static String INTERNET_LEONET_NO = "55_2";
    public final static String INTERNET_LEONET_SELECT = "54_1";
    
    /** 重要なお知らせの部分 */
    public final static String DONT_CONNECT = "51";
    /**
     * A suffixed variant of DONT_CONNECT (51).
     */
    public final static String DONT_CONNECT_SELECT = "51_1";

    /** PHONEIPアドレスが不正 (例えばFONがです) */
    public final static String PHONE_IPADDRESS_WRONG = "19";
    
}
