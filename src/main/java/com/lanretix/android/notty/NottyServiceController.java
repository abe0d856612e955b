/*
 * Decides from the notify_setting preferences when the next fetch alarm fires and whether the
 * notification feature is on, and starts or stops NottyService to match. startSetting runs on
 * every service start. On a first run, when there is no check_date, it stores app_setting ON and a
 * random initial interval. Otherwise it schedules the unexpired part of the stored interval, or a
 * fetch one second out. getNottyStatus and changeNottyStatus read and write app_setting, and the
 * server's enable key takes precedence over it. check_date is shared with NottyService, which
 * rewrites it whenever it schedules a fetch.
 */
package com.lanretix.android.notty;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanretix.android.nepital.R;

import java.util.List;
import java.util.Random;

/**
 * NottyServiceControllerクラス
 */
public final class NottyServiceController {
    /** ログ用タグ */
    private static final String TAG = "NottyServiceController";

    /** 【固定値】非アクティブ */
    public static final int NOTTY_INACTIVE = 0;
    /** 【固定値】アクティブ */
    public static final int NOTTY_ACTIVE = 1;
    /** 【固定値】権限無し */
    public static final int NOTTY_UNAUTHORIZED = -1;

    /** 【固定値】SharedPreferenceKey ネームスペース */
    public static final String PREFERENCE_NOTIFY_SETTING = "notify_setting";
    /** 【固定値】 キー 次回インターバル */
    public static final String PREF_KEY_INTERVAL = "interval";
    /** 【固定値】 キー XML取得日時 */
    public static final String PREF_KEY_CHECK_DATE = "check_date";
    /** 【固定値】 キー 通知設定済みのID */
    public static final String PREF_KEY_SETUPED_NOTIFY = "setuped_notify";
    /** 【固定値】 キー ユーザ設定値(本アプリのON/OFF) */
    public static final String PREF_KEY_APP_SETTING = "app_setting";
    /** 【固定値】 キー サーバ設定値(ON/OFF) */
    public static final String PREF_KEY_ENABLE = "enable";

    /** 【固定値】文字列 端末設定値 ON */
    public static final String NOTTY_ON = "true";
    /** 【固定値】文字列 端末設定値 OFF */
    public static final String NOTTY_OFF = "false";

    /**
     * 通知設定の登録を開始する処理
     *
     * @param context コンテキスト
     * @return 常にtrue
     */
    static boolean startSetting(Context context) {
        LogUtil.d(TAG, "startSetting");
        /**********************************************************
         * 1.シェアードプリファレンス値の確認
         **********************************************************/
        if (isNoRequest(context)) {
            LogUtil.d(TAG, "サーバへのリクエストが１回も無い場合.");
            try {
                SharedPreferences pref = context.getSharedPreferences(
                        PREFERENCE_NOTIFY_SETTING, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();

                // ユーザ設定値（ON/OFF）初期値を設定
                editor.putString(PREF_KEY_APP_SETTING, NOTTY_ON);
                // 初回Alarmを設定
                int finalInterval = getInitInterval(context);
                // setGetNotifyAM commits check_date on its own editor before this editor commits,
                // so check_date is stored even if a later step fails. If the random interval were
                // 0, it would fall back to interval_connection_error, because no interval is saved
                // yet.
                NottyService.setGetNotifyAM(context, finalInterval);
                // 次回Alarm設定用インターバルをシェアードプリファレンスに保存
                editor.putInt(PREF_KEY_INTERVAL, finalInterval);
                LogUtil.d(TAG, "初回インターバル:" + finalInterval +"秒");
                // 各設定値を保存
                editor.commit();
            } catch (Exception e) {
                // Failures are only printed; startSetting still returns true, and the next start
                // takes the first-run branch again only if check_date stayed 0.
                e.printStackTrace();
            } finally {
                LogUtil.d(TAG,"初回起動時のSP設定完了.");
            }
        } else {
            LogUtil.d(TAG, "サーバへのリクエストが１回でもある場合.");
            SharedPreferences pref = context.getSharedPreferences(
                    PREFERENCE_NOTIFY_SETTING, Context.MODE_PRIVATE);

            // XML取得日時（サーバリクエスト時に保存）
            long time = pref.getLong(PREF_KEY_CHECK_DATE, 0);
            // 次回サービス起動用インターバル情報
            int interval = pref.getInt(PREF_KEY_INTERVAL, 0);
            // インターバル判定
            if (checkIfOverInterval(interval, time)) {
                // For example, an interval of 3600 with check_date 1000 s ago gives 2600. Because
                // checkIfOverInterval returned true, the result is at least 1, so setGetNotifyAM
                // never takes its zero fallback here.
                int calcInterval = interval - (int)((System.currentTimeMillis() - time)/1000);
                LogUtil.d(TAG, "インターバル超過していない:" + calcInterval + "秒残り");
                // setGetNotifyAM resets check_date to now while the stored interval is unchanged,
                // so a later restart measures the full stored interval again from this moment.
                NottyService.setGetNotifyAM(context, calcInterval);
            } else {
                // The interval has run out, so the fetch is set one second ahead rather than at 0,
                // which setGetNotifyAM would treat as a request for its fallback interval.
                LogUtil.d(TAG, "インターバルを超過している:"
                        + (interval-((System.currentTimeMillis()-time)/1000)) + "秒超過");
                // 現在から１秒後に処理を開始する
                NottyService.setGetNotifyAM(context, 1);
            }
        }

        return true;
    }

    /**
     * 当アプリの通知設定状態を取得する処理
     *
     * @param context コンテキスト
     * @return int  0:OFF (通知動作OFF)
     *              -1:OFF (サーバ設定によるOFF)
     *              1:ON (通知動作ON）
     */
    public static int getNottyStatus(Context context) {
        LogUtil.d(TAG, "getNottyStatus");
        int type = 0;
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCE_NOTIFY_SETTING, Context.MODE_PRIVATE);
        // Missing keys default to ON, and only the exact string "false" counts as off, so any
        // other stored value reads as on.
        String selected = pref.getString(PREF_KEY_APP_SETTING, NOTTY_ON);
        String enable = pref.getString(PREF_KEY_ENABLE, NOTTY_ON);
        // The server's enable flag is checked before the user's app_setting. The literal -1 equals
        // NOTTY_UNAUTHORIZED.
        if (enable.equals(NOTTY_OFF)) {
            LogUtil.d(TAG, "3.ノッティー停止（サーバー指示による停止）");
            type = -1;
        } else if (selected.equals(NOTTY_OFF)) {
            LogUtil.d(TAG, "2.ノッティー動作OFF）");
            type = NOTTY_INACTIVE;
        } else {
            LogUtil.d(TAG, "1.ノッティー動作ON");
            // When the feature is on and the service is not listed as running, it is started.
            // NOTTY_ACTIVE is returned even if startService throws, because type is set in
            // finally.
            if (!isNottyServiceAlive(context)) {
                LogUtil.d(TAG, "NottyServiceを起動");

                try {
                    Intent intent = new Intent(context, NottyService.class);
                    context.startService(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    type = NOTTY_ACTIVE;
                }
            } else {
                type = NOTTY_ACTIVE;
            }
        }
        return type;
    }

    /**
     * 当アプリの通知設定を切り替える処理 1.ON（有効）2.OFF（無効）切り替え処理を実行する
     * result OFF(アプリ) OFF(サーバ) ON(サーバ)
     * OFF(端末) Fatal Error 1.通知起動 OFF(サービス停止 Fatal Error ON(サービス起動)
     * ON(端末) 2.通知停止 invalid ON(サービス停止) ON(サービス起動)
     *
     * @param context
     *            コンテキスト
     * @param isNotty
     *            true:ON false:OFF
     * @return boolean 実行結果 true:成功 false:失敗
     */
    public static boolean changeNottyStatus(Context context, boolean isNotty) {
        LogUtil.d(TAG, "changeNottyStatus");
        LogUtil.d(TAG, "サービスを" + isNotty + "に変更する。");
        // app_setting is saved in finally whatever happens. An exception reports false. stopService
        // returning false, meaning no running service, reports false even though OFF was stored.
        // Alarms already scheduled are not cancelled here.
        boolean result = true;
        try {
            Intent service = new Intent(context, NottyService.class);
            if (isNotty) {
                // ONの場合
                context.startService(service);
                result = true;
            } else {
                // OFFの場合
                boolean stopResult = context.stopService(service);
                if(stopResult){
                    result = true;
                }else{
                    LogUtil.d(TAG, "NottyServiceの停止失敗");
                    result = false;
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        } finally {
            // This is the string that getNottyStatus compares against NOTTY_OFF.
            String setting = isNotty ? NOTTY_ON : NOTTY_OFF;
            SharedPreferences pref = context.getSharedPreferences(
                    PREFERENCE_NOTIFY_SETTING, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(NottyServiceController.PREF_KEY_APP_SETTING, setting);
            editor.commit();
        }
        return result;
    }

    /**
     * 【内部用】サーバへの通信がまだ１回も無いかどうか（SPの保存をもとに判断)
     *
     * @param context
     *            コンテキスト
     * @return boolean 1回もサーバに接続していない場合 true (ある場合はfalse）
     */
    private static boolean isNoRequest(Context context) {
        LogUtil.d(TAG, "isNoRequest");
        boolean result = false;
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCE_NOTIFY_SETTING, Context.MODE_PRIVATE);
        // XML取得日時（サーバリクエスト時に保存）
        long dt = pref.getLong(PREF_KEY_CHECK_DATE, 0);
        Log.d(TAG,"checkDate:"+dt);
        // check_date stays 0 only until NottyService.setGetNotifyAM first stores it, so this
        // returns true until the first fetch alarm has been scheduled.
        if (dt == 0) {
            result = true;
        }
        return result;
    }

    /**
     * 【内部用】ノッティーサービスが稼動しているか調べる
     *
     * @param context
     *            コンテキスト
     * @return boolean true:稼働 false:非稼働
     */
    private static boolean isNottyServiceAlive(Context context) {
        LogUtil.d(TAG, "isNottyServiceAlive");
        // ClassNameを取得
        String className = NottyService.class.getName();
        // ActivityManagerを取得
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        // 取得可能なサービス数分のループ
        List<ActivityManager.RunningServiceInfo> lists = manager.getRunningServices(Integer.MAX_VALUE);
        LogUtil.d(TAG, "起動中サービス数=" + lists.size());
        for (ActivityManager.RunningServiceInfo list : lists) {
            // Matches on the fully qualified class name and returns at the first running service
            // with that class.
            if (className.equals(list.service.getClassName())) {
                LogUtil.d(TAG, className + "が動作している.");
                return true;
            }
        }
        return false;
    }

    /**
     * 【内部用】通知処理の実行間隔が経過しているかどうか サーバ通信日時とインターバルを
     * 元に判別を行う。
     *
     * @param calculatedInterval 計算済みインターバル[秒]
     * @param checkDate XML取得日時
     * @return インターバルが経過していない場合 true
     */
    private static boolean checkIfOverInterval(int calculatedInterval ,long checkDate ) {
        // Returns true while the whole seconds elapsed since checkDate are fewer than the
        // interval, meaning it has not run out. For example, interval 60 with 59.9 s elapsed gives
        // 59 < 60, true, and 60.0 s gives false. A checkDate in the future makes elapsed negative,
        // so the result is true.
        return (calculatedInterval > (System.currentTimeMillis()-checkDate)/1000 );
    }
    
    /**
     *  【セグメント外】初回実行時のインターバルを計算するメソッド
     *  最大値と最小値から初期インターバルが計算されます。
     */
    static int getInitInterval(Context context){
        LogUtil.d(TAG, "getInitInterval");
        int interval = 0;
        // 最大値、最小値取得
        int[] values = new int[] {
                context.getResources().getInteger(R.integer.interval_random_range_max),
                context.getResources().getInteger(R.integer.interval_random_range_min)
        };
        // 初回インターバル（ランダム）[秒] 時間帯の範囲
        final int rangeMin = (values[1]>values[0])?values[0]:values[1]; //時間帯の範囲最小値
        // The two resources are ordered here, so either one may hold the larger value.
        final int rangeMax = (values[1]>values[0])?values[1]:values[0]; //時間帯の範囲最大値

        // 現在時刻を元にランダム生成に毎回異なるシードを与える
        long nowTime  =  System.currentTimeMillis();
        // Seeding with the current millisecond means two calls in the same millisecond produce the
        // same interval.
        Random random = new Random(nowTime);
        // nextInt's bound is exclusive, so the result lies in [rangeMin, rangeMax). For example,
        // min 60 and max 120 give 60 to 119 seconds. Equal bounds return rangeMin directly,
        // because nextInt(0) would throw IllegalArgumentException.
        interval = (rangeMax==rangeMin)?rangeMin:rangeMin+random.nextInt(rangeMax-rangeMin);
        return interval;
    }
}
