/*
 * Maps integer keys to fixed Japanese UI text held in code rather than in Android resources. Each
 * public int constant is a row index into StringResource.sResource, and getString reads that row
 * at the column chosen by LANG_JP. Each row has two columns with identical text, so the column
 * choice does not change the output. Constants and rows must stay in the same order: constant N
 * names row N, from 0 through 61. Inserting a row without renumbering every later constant shifts
 * every later lookup.
 */
package jp.co.lanretix.checker_android.ui;

import jp.co.lanretix.checker_android.debug.DebugLog;

public class CheckerResource {
    /**
     * Column index used as getString's second subscript; each row has exactly two entries, so only
     * 0 or 1 is in range.
     */
    private static final int LANG_JP = 0;

    /**
     * Log tag for this class's DebugLog messages.
     */
    private final static String TAG = "CheckerResource";

    /**
     * Row keys start here. Each value equals the zero-based position of its row in sResource, and
     * the values run without gaps.
     */
    public final static int APP_NAME = 0;
    public final static int MAIN_SERVICE_ONOFF = 1;

    // 設定画面用
    public final static int PREF_LOG_SAVE = 2;
    public final static int SAVE_LOG_TO_SD = 3;
    /**
     * Row 4 asks the user to turn on GPS and wireless-network location.
     */
    public final static int GPS_NOTIFY1 = 4;

    // パラメータ設定用
    public final static int PREF_TITLE_PARAM = 5;
    /**
     * Keys 6 to 14 name the parameter settings; LOG_NORMAL_COLLECT_SUMMARY holds the explanatory
     * line stating that the default is ON.
     */
    public final static int LOG_NORMAL_COLLECT = 6;
    public final static int LOG_NORMAL_COLLECT_SUMMARY = 7;
    public final static int LOG_COLLECT_INTERVAL = 8;
    public final static int LOG_KEEP_COUNT = 9;
    public final static int LOG_COLLECT_COUNT = 10;
    public final static int GPS_RETRY_COUNT = 11;
    public final static int GPS_RETRY_INTERVAL = 12;
    public final static int GPS_TIMEOUT = 13;
    public final static int ALL_COMM_LIST_RECORD_COUNT = 14;
    public final static int DLG_NOWVALUE = 15;
    public final static int DLG_NEWVALUE = 16;
    /**
     * DLG_DEFAULTVALUEFMT through DLG_UNITVALUEFMT each hold a single %s placeholder in
     * java.util.Formatter syntax; for example, formatting row 18 with "5" yields "最小: 5".
     */
    public final static int DLG_DEFAULTVALUEFMT = 17;
    public final static int DLG_MINVALUEFMT = 18;
    public final static int DLG_MAXVALUEFMT = 19;
    public final static int DLG_UNITVALUEFMT = 20;
    /**
     * DLG_SECOUND, DLG_RECORD and DLG_COUNT hold bare unit words for seconds, records and times.
     */
    public final static int DLG_SECOUND = 21;
    public final static int DLG_RECORD = 22;
    public final static int DLG_COUNT = 23;
    public final static int DLG_ALERT_CLOSE = 24;
    public final static int DLG_ALERT_TITLE = 25;
    /**
     * DLG_ALERT_MES uses positional placeholders %1$s, %2$s and %3$s for minimum, maximum and
     * step, in that order. Formatting it with fewer than three arguments makes Formatter throw
     * MissingFormatArgumentException.
     */
    public final static int DLG_ALERT_MES = 26;
    public final static int DLG_SDSAVE_TITLE = 27;
    public final static int DLG_SDSAVEMES = 28;
    public final static int DLG_YES = 29;
    public final static int DLG_NO = 30;
    public final static int MENU_CONFIG = 31;
    /**
     * MENU_SDSAVE and DLG_SDSAVE_TITLE hold the same text in separate rows, so editing one row
     * leaves the other unchanged.
     */
    public final static int MENU_SDSAVE = 32;
    /**
     * DLG_SDSAVE_MES2 ends with a colon and has no placeholder, so any file name must be
     * concatenated after it.
     */
    public final static int DLG_SDSAVE_MES2 = 33;
    public final static int DLG_NOSDSAVE_MES = 34;
    /**
     * MES_DONOTLOAD and MES_DONOTLOAD_FORMAT_FAIL each take one argument, %1$s, placed before the
     * message text.
     */
    public final static int MES_DONOTLOAD = 35;
    public final static int MES_DONOTLOAD_FORMAT_FAIL = 36;
    public final static int MAIN_LBL_TITLE = 37;
    public final static int MAIN_LBL_DELETE_LOG = 38;
    public final static int MAIN_LBL_LOG_COUNT_TITLE = 39;
    /**
     * MAIN_LBL_LOG_COUNT is "%1$4d", which right-aligns an integer in four characters. For
     * example, 7 becomes three spaces followed by 7, while 12345 prints all five digits because
     * the width is only a minimum.
     */
    public final static int MAIN_LBL_LOG_COUNT = 40;
    public final static int MAIN_LBL_CATALOGUE_VERSION_TITLE = 41;
    /**
     * MAIN_LBL_CATALOGUE_VERSION is just "%1$s", so it passes its argument through unchanged;
     * MAIN_LBL_CATALOGUE_VERSION_NONE holds the "not obtained" label.
     */
    public final static int MAIN_LBL_CATALOGUE_VERSION = 42;
    public final static int MAIN_LBL_CATALOGUE_VERSION_NONE = 43;
    public final static int DLG_MSG_DOWNLOADING = 44;
    public final static int MAIN_LBL_SERVICE_TITLE = 45;
    public final static int MAIN_LBL_SERVICE_CHANGE = 46;
    public final static int MAIN_LBL_SERVICE_START = 47;
    public final static int MAIN_LBL_SERVICE_STOP = 48;
    public final static int MSG_DOWNLOAD_FAILED = 49;

    /**
     * The text for menu keys 50, 51 and 53 is written in half-width katakana, unlike most rows,
     * and is returned exactly as stored.
     */
    public final static int MENU_DEBUG = 50;
    public final static int MENU_SENDLOG = 51;
    public final static int MENU_KILLSELF = 52;
    public final static int MENU_ROAMING = 53;

    public final static int MSG_ROAMING_WARNING = 54;
    public final static int MAIN_LBL_MES = 55;
    public final static int MAIN_LBL_DESC = 56;
    public final static int MAIN_LBL_BUTTON = 57;
    public final static int DIALOG_BUTTON_BACK = 58;
    /**
     * DIALOG_MESSAGE is the longest row, a multi-line text joined with + and \n. It describes the
     * quality, location and terminal data the feature collects.
     */
    public final static int DIALOG_MESSAGE = 59;
    public final static int DIALOG_TITLE = 60;
    /**
     * LTE_ALERT is the last row, 61; a new key would take 62 and its row would go at the end of
     * sResource.
     */
    public final static int LTE_ALERT = 61;

    /**
     * Returns the stored text for a key with no formatting, so placeholders such as %s reach the
     * caller unfilled. A key below 0 or above 61 makes the array access throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String getString(int index) {
        DebugLog.LOGD(TAG, "start - getString(int)");
        // Both log calls run before the array access, so the end message is logged even when the
        // lookup then throws.
        DebugLog.LOGD(TAG, "end1 - getString(int)");
        return StringResource.sResource[index][LANG_JP];
    }

    /**
     * Static holder for the text table. Column 0 of each row is the one getString reads, and
     * column 1 repeats it word for word in every row.
     */
    public static class StringResource {
        // [インデックス][言語指定]:人間が読めるように多次元の配列にする。
        public final static String[][] sResource = {
            {
                "ひんしつチェッカー",
                "ひんしつチェッカー",
            },
            {
                "管理サービス起動",
                "管理サービス起動",
            },
            {
                "ログ保存",
                "ログ保存",
            },
            {
                "ログをSDに保存する",
                "ログをSDに保存する",
            },
            {
                "位置情報のGPSと無線ネットワークをONにしてください",
                "位置情報のGPSと無線ネットワークをONにしてください",
            },
            {
                "パラメータ設定機能",
                "パラメータ設定機能",
            },
            {
                "正常呼無線ログ収集",
                "正常呼無線ログ収集",
            },
            {
                "ONなら正常呼時にも無線ログ収集を行います(デフォルト=ON)",
                "ONなら正常呼時にも無線ログ収集を行います(デフォルト=ON)",
            },
            {
                 "無線ログ収集単位",
                 "無線ログ収集単位",
            },
            {
                 "ログ保持件数",
                 "ログ保持件数",
            },
            {
                 "無線ログ収集範囲",
                 "無線ログ収集範囲",
            },
            {
                 "再測位回数",
                 "再測位回数",
            },
            {
                 "測位間隔",
                 "測位間隔",
            },
            {
                 "連続測位時間",
                 "連続測位時間",
            },
            {
                 "全通信リストレコード数",
                 "全通信リストレコード数",
            },
            {
                "現在設定値:",
                "現在設定値:",
            },
            {
                "変更値:",
                "変更値:",
            },
            {
                "デフォルト: %s",
                "デフォルト: %s",
            },
            {
                "最小: %s",
                "最小: %s",
            },
            {
                "最大: %s",
                "最大: %s",
            },
            {
                "変更単位: %s",
                "変更単位: %s",
            },
            {
                "秒",
                "秒",
            },
            {
                "件",
                "件",
            },
            {
                "回",
                "回",
            },
            {
                "閉じる",
                "閉じる",
            },
            {
                "入力値エラー",
                "入力値エラー",
            },
            {
                "入力値は以下の条件を満たす必要があります。\n最小値: %1$s\n最大値: %2$s\n変更単位%3$s",
                "入力値は以下の条件を満たす必要があります。\n最小値: %1$s\n最大値: %2$s\n変更単位%3$s",
            },
            {
                "SD保存",
                "SD保存",
            },
            {
                "ログをSDに保存します。\nよろしいですか？",
                "ログをSDに保存します。\nよろしいですか？",
            },
            {
                "はい",
                "はい",
            },
            {
                "いいえ",
                "いいえ",
            },
            {
                "サービス設定",
                "サービス設定",
            },
            {
                "SD保存",
                "SD保存",
            },
            {
                "ファイルを保存しました:",
                "ファイルを保存しました:",
            },
            {
                "保存するログがありません",
                "保存するログがありません",
            },
            {
                "%1$s がロード出来ませんでした",
                "%1$s がロード出来ませんでした",
            },
            {
                "%1$s が書式異常のためロード出来ませんでした",
                "%1$s が書式異常のためロード出来ませんでした",
            },
            {
                "エリア品質情報送信機能",
                "エリア品質情報送信機能",
            },
            {
                "ログ消去",
                "ログ消去",
            },
            {
                "ログ取得件数：",
                "ログ取得件数：",
            },
            {
                "%1$4d",
                "%1$4d",
            },
            {
                "カタログファイルバージョン：",
                "カタログファイルバージョン：",
            },
            {
                "%1$s",
                "%1$s",
            },
            {
                "未取得",
                "未取得",
            },
            {
                "ダウンロード中..",
                "ダウンロード中..",
            },
            {
                "管理サービス状態：",
                "管理サービス状態：",
            },
            {
                "状態変更",
                "状態変更",
            },
            {
                "起動",
                "起動",
            },
            {
                "停止",
                "停止",
            },
            {
                "ダウンロードに失敗しました。サービスを起動できません。",
                "ダウンロードに失敗しました。サービスを起動できません。",
            },
            {
                "ﾃﾞﾊﾞｯｸﾞ情報切替",
                "ﾃﾞﾊﾞｯｸﾞ情報切替",
            },
            {
                "ﾛｸﾞ送信(10秒後)",
                "ﾛｸﾞ送信(10秒後)",
            },
            {
                "強制終了する",
                "強制終了する",
            },
            {
                "ﾛｰﾐﾝｸﾞ状態変更",
                "ﾛｰﾐﾝｸﾞ状態変更",
            },
            {
                "ローミング中はサービスを起動できません。",
                "ローミング中はサービスを起動できません。",
            },
            {
                "エリア品質情報送信機能を有効にする",
                "エリア品質情報送信機能を有効にする",
            },
            {
                "エリア品質改善を行うための情報を送信する",
                "エリア品質改善を行うための情報を送信する",
            },
            {
                "機能詳細説明",
                "機能詳細説明",
            },
            {
                "戻る",
                "戻る",
            },
            {
                "・エリア品質情報送信機能は、ａｕサービスエリアのさらなる品質向上を目的に通話、データ通信時における品質、電波状況及び発生場所（GPS情報）を収集し、ａｕに自動送信する機能です。\n" +
                        "※パケット通信料は発生致しません。\n" +
                        "※目的外利用およびお客さま個人を特定することはございません。\n" +
                    "\n" +
                        "・取得情報\n" +
                        "-品質情報：電波状況、通信速度、アプリ種別、通信年月日時刻\n" +
                        "-位置情報：通信発生場所（GPS情報）、Wi-Fi SPOT情報、 基地局情報\n" +
                        "-端末情報：機種名、SIM識別子",
                "・エリア品質情報送信機能は、ａｕサービスエリアのさらなる品質向上を目的に通話、データ通信時における品質、電波状況及び発生場所（GPS情報）を収集し、ａｕに自動送信する機能です。\n" +
                    "※パケット通信料は発生致しません。\n" +
                    "※目的外利用およびお客さま個人を特定することはございません。\n" +
                    "\n" +
                    "・取得情報\n" +
                    "-品質情報：電波状況、通信速度、アプリ種別、通信年月日時刻\n" +
                    "-位置情報：通信発生場所（GPS情報）、Wi-Fi SPOT情報、 基地局情報\n" +
                    "-端末情報：機種名、SIM識別子",
            },
            {
                "「エリア品質情報送信機能」",
                "「エリア品質情報送信機能」",
            },
            {
                "エリア品質情報送信機能をご利用できません。\n機内モード設定、またはau ICカードの状態を確認して下さい。",
                "エリア品質情報送信機能をご利用できません。\n機内モード設定、またはau ICカードの状態を確認して下さい。",
            },
        };
    }
}
