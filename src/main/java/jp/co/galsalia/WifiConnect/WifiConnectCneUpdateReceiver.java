/*
 * Schedules and runs the periodic update of the CnE policy settings, driven entirely by broadcasts
 * to this receiver. Shared preferences hold the state across broadcasts: the next download time,
 * where -1 means not yet scheduled, the retry count, an "update in progress" flag and a
 * first-cycle flag. Timers go through setDownloadTimer, which arms an RTC_WAKEUP alarm that comes
 * back as START_DOWNLOAD; a download starts only in AU SIM mode. Once a download ends and Wi-Fi
 * disconnects, setUpdateFile applies the downloaded policy file, and success or failure picks the
 * next-cycle timer or the retry timer.
 */
package jp.co.galsalia.WifiConnect;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Random;

/**
 * CNE設定情報の定期更新をコントロールする
 * 
 */
public class WifiConnectCneUpdateReceiver extends BroadcastReceiver {
    /**
     * Action strings this receiver handles in onReceive; START_DOWNLOAD is also the action of the
     * alarm it arms itself.
     */
    public static final String UPDATE = "WifiConnectCneUpdateReceiver.UPDATE";
    public static final String DOWNLOAD_COMPLETE = "WifiConnectCneUpdateReceiver.DOWNLOAD_COMPLETE";
    public static final String DOWNLOAD_FAIL = "WifiConnectCneUpdateReceiver.DOWNLOAD_FAIL";
    public static final String START = "WifiConnectCneUpdateReceiver.START";
    public static final String PAUSE = "WifiConnectCneUpdateReceiver.PAUSE";
    public static final String START_DOWNLOAD =
        "WifiConnectCneUpdateReceiver.START_DOWNLOAD";
    public static final String START_OR_DOWNLOAD =
        "WifiConnectCneUpdateReceiver.START_OR_DOWNLOAD";
    /** ダウンロード時間の保存キー  **/
    static final String DOWNLOAD_TIME_KEY = "WifiConnectCneUpdateReceiver.DOWNLOAD_TIME_KEY";
    /** 更新リトライ回数の保存キー */
    static final String RETRY_COUNT_KEY = "WifiConnectCneUpdateReceiver.RETRY_COUNT_KEY";
    /** 更新中の保存キー */
    static final String UPDATE_NOW_KEY = "WifiConnectCneUpdateReceiver.UPDATE_NOW_KEY";
    /** 最初の自動更新か */
    private static final String FIRST_KEY = "WifiConnectCneUpdateReceiver.FIRST_KEY";

    /**
     * ファイルのパーミッション設定(755)をする
     */
    public static void chmod777(File file) {
        try {
            Method Mreadable =
                file.getClass().getMethod("setReadable", boolean.class, boolean.class);
            Mreadable.invoke(file, true, false);
            Method Mwritable =
                file.getClass().getMethod("setWritable", boolean.class, boolean.class);
            Mwritable.invoke(file, true, true);
            Method Mexecutable =
                file.getClass().getMethod("setExecutable", boolean.class, boolean.class);
            Mexecutable.invoke(file, true, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * ダウンロードタイマーを初期化して設定する
     * 
     */
    private void setDownloadTimer(Context con) {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(con);

        // 設定済タイマーの取得
        long DownloadTime = SP.getLong(DOWNLOAD_TIME_KEY, -1);
        Intent ALARM_intent = new Intent(con, WifiConnectCneUpdateReceiver.class);
        ALARM_intent.setAction(START_DOWNLOAD);
        // タイマーの元生成
        PendingIntent pintent = PendingIntent.getBroadcast(con, 0, ALARM_intent, 0);

        // 初回は端末IDを使って時間の分散を設定し保存
        if (DownloadTime == -1) {
            // 端末IDが取得できない場合、処理を終了する
            TelephonyManager tm = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
            String subscribeId = tm.getDeviceId();
            if (subscribeId == null) {
                // Without a device ID there is no seed, so nothing is saved or scheduled and
                // DOWNLOAD_TIME_KEY stays -1.
                return;
            }
            Random rnd = new Random();
            // Seeding with the device ID hash makes the offset the same for a given device on
            // every run, while different devices spread their downloads. For example, a window of
            // 3600 gives an offset in 0..3599 seconds. Random.nextInt throws if the window is zero
            // or negative.
            rnd.setSeed(subscribeId.hashCode());
            // 分散最大値を設定から取得
            int interval_sec = WifiConnectCneUpdate.getDecentralizationTime(con);
            int base_sec = rnd.nextInt(interval_sec);

            // 現在時刻にbase_sec秒を加えた時間を保存
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.add(Calendar.SECOND, base_sec);
            DownloadTime = cal.getTimeInMillis();
            SP.edit().putLong(DOWNLOAD_TIME_KEY, DownloadTime).commit();
        } else {
            if (System.currentTimeMillis() > DownloadTime) {
                // 時刻を過ぎていたら即実行
                AlarmManager alm = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
                alm.cancel(pintent);
                // The broadcast comes straight back to onReceive as START_DOWNLOAD, so an overdue
                // download starts without waiting for an alarm.
                con.sendBroadcast(ALARM_intent);
                return;
            }
        }

        // タイマーへの設定
        AlarmManager alm = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
        alm.cancel(pintent);
        // RTC_WAKEUP uses wall-clock time, so clock changes move the real firing point; onReceive
        // handles those changes separately.
        alm.set(AlarmManager.RTC_WAKEUP, DownloadTime, pintent);
    }

    /**
     * 次の定期更新処理タイマーを設定する
     * 
     */
    private void setNextTimer(Context con) {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(con);

        // 次回時間を取得
        int next_sec = WifiConnectCneUpdate.getNextTime(con);
        // 現在時間に加算して保存
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.SECOND, next_sec);
        long NextTime = cal.getTimeInMillis();

        SP.edit().putLong(DOWNLOAD_TIME_KEY, NextTime).commit();
        // 初回の自動更新はここで終わり
        SP.edit().putBoolean(FIRST_KEY, false).commit();

        setDownloadTimer(con);
    }

    /**
     * 異常終了後、リトライ時タイマーを設定する
     * 
     */
    private void setRetryTimer(Context con) {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(con);
        int retry_count = SP.getInt(RETRY_COUNT_KEY, 0);

        // リトライ回数を確認
        if (retry_count < WifiConnectCneUpdate.getRetryMax(con)) {
            // 次回時間を取得
            int next_sec = WifiConnectCneUpdate.getRetryTime(con);
            // 現在時間に加算して保存
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.add(Calendar.SECOND, next_sec);
            long NextTime = cal.getTimeInMillis();
            SP.edit().putLong(DOWNLOAD_TIME_KEY, NextTime).commit();
            SP.edit().putInt(RETRY_COUNT_KEY, ++retry_count).commit();

            setDownloadTimer(con);

        } else {
            // リトライ回数リセットで次回タイマーへ
            SP.edit().putInt(RETRY_COUNT_KEY, 0).commit();
            setNextTimer(con);
        }
    }

    /**
     * ダウンロードしたファイルを自動更新
     * 
     * @param conn コンテキスト
     * @return 成功true 失敗false
     */
    public static boolean setUpdateFile(Context conn) {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(conn);
        WifiControl wifiControl = new WifiControl(conn, null);
        String SSID = wifiControl.connectedSSID();
        boolean isConnected = (SSID == null ? false : true);
        // wifi接続状態の場合は何もしない
        if (!isConnected) {
            // /cneフォルダにあるcneファイルを更新する
            String FilePath = conn.getFilesDir().getPath() + "/cne/";

            // ポリシーファイルを検索し最初の1つを取得して消す
            File fs = new File(FilePath);
            if (fs.exists()) {
                File files[] = fs.listFiles();

                for (int i = 0; i < files.length; ++i) {
                    if (files[i].isFile() && files[i].exists()) {
                        // ポリシーファイルの更新が成功しても失敗しても消す
                        // フォルダに対してもchmod777実行
                        chmod777(fs);
                        chmod777(files[i]);
                        CneControl CneCon = new CneControl();
                        boolean ret = CneCon.updatePolicy(conn, files[i].getPath());
                        // ポリシーファイル名の保持
                        if (ret) {
                            SP.edit().putString("WifiConnectCneUpdate.UPDATE_FILE_NAME_KEY",
                                files[i].getName()).commit();
                        }
                        files[i].delete();
                        SP.edit().putBoolean(UPDATE_NOW_KEY, false).commit();
                        // Only one file is handled per call; any other files stay for later
                        // disconnect events.
                        return ret;
                    }
                }
            }
        }
        return false;
    }

    /**
     * タイマー解除
     * 
     * @param conn コンテキスト
     */
    private void unsetDownloadTimer(Context conn) {
        Intent ALARM_intent = new Intent(conn, WifiConnectCneUpdateReceiver.class);
        ALARM_intent.setAction(START_DOWNLOAD);
        PendingIntent pintent = PendingIntent.getBroadcast(conn, 0, ALARM_intent, 0);
        AlarmManager alm = (AlarmManager) conn.getSystemService(Context.ALARM_SERVICE);
        alm.cancel(pintent);
    }

    /**
     * 受信した通知に応じて更新タイマーを制御する
     * 
     */
    @Override
    public void onReceive(Context conn, Intent intent) {
        Bundle extras = intent.getExtras();

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(conn);

        // Actions are compared with equals below, so a missing action returns here first.
        if ((intent == null) || (intent.getAction() == null)) return;

        Customize.init(conn);
        // Every action, including the time-change and pause handling, is ignored on models that
        // Customize does not report as CnE.
        if (!Customize.isCnE(android.os.Build.MODEL)) {
            /** CnE端末でなければ処理を継続しない */
            return;
        }

        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            // Wifi状態変更
            NetworkInfo ni = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // WLAN非接続状態の場合
            if (ni != null && ni.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                // 更新後に通信を中断してしまった場合の処理
                boolean now = SP.getBoolean(UPDATE_NOW_KEY, false);
                // A pending file is applied on every disconnect. The result picks the next timer
                // only if an update was in progress, because the DOWNLOAD_COMPLETE branch leaves
                // scheduling to this point while the in-progress flag is still set.
                boolean ret = setUpdateFile(conn);
                if (now) {
                    if (ret) {
                        // 成功した場合は、次の更新タイマーを設定
                        setNextTimer(conn);
                    } else {
                        // 失敗した場合はリトライタイマーを設定
                        setRetryTimer(conn);
                    }
                }
            }
        } else if (intent.getAction().equals(START_OR_DOWNLOAD)) {
            /** サービス無効チェック無し */
            if (SP.getBoolean(UPDATE_NOW_KEY, false)) {
                /** 更新中の場合は更新を開始する */
                if (Customize.getSimMode(Customize.getSubscriberId(conn)) == CustomizeBase.SIM_MODE.AU) {
                    SP.edit().putBoolean(UPDATE_NOW_KEY, true).commit();
                    WifiConnectCneUpdate cne_update = new WifiConnectCneUpdate(conn);
                    cne_update.start(false);
                }
            } else {
                /** 待機ならタイマー設定 */
                setDownloadTimer(conn);
            }
        } else if (intent.getAction().equals(DOWNLOAD_COMPLETE)) {
            /** サービス無効チェック無し */
            if (extras != null && !extras.getBoolean("is_manual", true)) {
                // 更新中でなければ次回タイマー設定
                if (!SP.getBoolean(UPDATE_NOW_KEY, false)) {
                    setNextTimer(conn);
                }
            }
        } else if (intent.getAction().equals(DOWNLOAD_FAIL)) {
            /** サービス無効チェック無し */
            if (extras != null && !extras.getBoolean("is_manual", true)) {
                // The flag is cleared before setRetryTimer so that later broadcasts reach the
                // non-updating branches again.
                SP.edit().putBoolean(UPDATE_NOW_KEY, false).commit();
                setRetryTimer(conn);
            }
        } else {
            /** 更新中なら処理しない */
            if (SP.getBoolean(UPDATE_NOW_KEY, false)) return;

            if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)
                || intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)
                || intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
                // 時刻変更系の処理
                long now = System.currentTimeMillis();
                long download = SP.getLong(DOWNLOAD_TIME_KEY, -1);
                // 設定済ダウンロード時間がある場合はタイマーを設定しなおす
                if (download != -1) {
                    // This is true only when the clock is now more than one full update interval
                    // before the stored time, which means it was set back. For example, with an
                    // interval of 86400 seconds and a stored time T, a clock earlier than T minus
                    // one day takes this branch.
                    if (now < (download - WifiConnectCneUpdate.getNextTime(conn) * 1000L)) {
                        // 時刻が戻された場合
                        int retry_count = SP.getInt(RETRY_COUNT_KEY, 0);

                        if (retry_count > 0) {
                            // リトライが残っている場合はリトライとしてカウント
                            SP.edit().putInt(RETRY_COUNT_KEY, --retry_count).commit();
                            setRetryTimer(conn);
                        } else if (SP.getBoolean(FIRST_KEY, true)) {
                            // リトライ回数が無くて初回起動の場合はタイマー初期化
                            SP.edit().putLong(DOWNLOAD_TIME_KEY, -1).commit();
                            setDownloadTimer(conn);
                        } else {
                            // リトライ回数が無くて初回起動でない場合は更新成功後処理と看做して次回更新タイマー設定
                            setNextTimer(conn);
                        }
                    } else {
                        // For a forward change or a small backward change, the stored time is kept
                        // and re-armed; if it has already passed, the download fires at once.
                        setDownloadTimer(conn);
                    }
                }
            } else if (intent.getAction().equals(START)) {
                if (Customize.getSimMode(Customize.getSubscriberId(conn)) == CustomizeBase.SIM_MODE.AU) {
                    setDownloadTimer(conn);
                }
            } else if (intent.getAction().equals(PAUSE)) {
                // Only the alarm is cancelled; the stored time and the retry count stay, so a
                // later START resumes the same schedule.
                unsetDownloadTimer(conn);
            } else if (intent.getAction().equals(START_DOWNLOAD)) {
                if (Customize.getSimMode(Customize.getSubscriberId(conn)) == CustomizeBase.SIM_MODE.AU) {
                    // The flag is set before the download starts, so other broadcasts are ignored
                    // until DOWNLOAD_FAIL or setUpdateFile clears it.
                    SP.edit().putBoolean(UPDATE_NOW_KEY, true).commit();
                    WifiConnectCneUpdate cne_update = new WifiConnectCneUpdate(conn);
                    cne_update.start(false);
                }
            }
        }

    }
}
