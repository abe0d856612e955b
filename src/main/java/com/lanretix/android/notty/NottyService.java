/*
 * Runs as a started Android service whose work on each start is to hand off to
 * NottyServiceController.startSetting, and holds the static helpers that program AlarmManager.
 * setGetNotifyAM keeps a single one-shot fetch broadcast alarm and stamps check_date each time it
 * schedules one. setNotificationAM turns fetched articles into one display broadcast alarm per
 * article ID and records the processed IDs in setuped_notify. Both helpers share the
 * notify_setting preferences with the controller, which reads check_date and interval back to
 * decide the next fetch delay.
 */
package com.lanretix.android.notty;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.IBinder;

import com.lanretix.android.nepital.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * NottyServiceクラス
 */
public class NottyService extends Service {
    private static final String TAG = "NottyService";
    /**
     * Holds the same value, 1, as Service.START_STICKY, which asks the system to recreate the
     * service after it is killed, so startSetting runs again.
     */
    private static final int START_STICKY = 1;
    

    /** 【固定値】サーバへデータ取得処理を実行する 定期実行アクション */
    public static final String ACTION_ALARM_GET_NOTIFY = "com.lanretix.android.notty.get_notify";

    /** 【固定値】通知日時に従いインテントを起動する 定期実行アクション */
    public static final String ACTION_ALARM_SET_NOTIFY = "com.lanretix.android.notty.set_notify";

    /** 【固定値】 文字列 通知のActionパラメータ*/
    public static final String ACTION_NOTTY_NOTIFICATION = "notification";
    public static final String ACTION_NOTTY_POPUP = "popup";

    /** 【固定値】 定期実行時引数 */
    public static final String EXTRAS_ARTICLE_TYPE = "ARTICLE_TYPE";
    /**
     * Keys under which setNotificationAM copies article fields into each display alarm intent.
     */
    public static final String EXTRAS_ARTICLE_ID = "ARTICLE_ID";
    public static final String EXTRAS_ARTICLE_DISPLAY_IMAGE = "ARTICLE_DISPLAY_IMAGE";
    public static final String EXTRAS_ARTICLE_DISPLAY_TIME = "ARTICLE_DISPLAY_TIME";
    public static final String EXTRAS_ARTICLE_DISPLAY_STRING = "ARTICLE_DISPLAY_STRING";
    public static final String EXTRAS_ARTICLE_DISPLAY_D_BIG = "ARTICLE_DISPLAY_D_BIG";
    public static final String EXTRAS_ARTICLE_DISPLAY_D_SMALL = "ARTICLE_DISPLAY_D_SMALL";
    public static final String EXTRAS_ARTICLE_DISPLAY_URL = "ARTICLE_DISPLAY_URL";

    /** 【固定値】 Alarm Manager設定を行う日付フォーマットのパターン*/
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";


    /** コンテキスト */
    private Context mContext;
    
    /**
     *  onCreate
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate");
    }

    /**
     *  onBind
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d(TAG, "onBind");
        return null;
    }
    
    /**
     *  onStartCommand
     */
    @Override
    public int onStartCommand(Intent intent,  int flags, int startId){
        LogUtil.d(TAG, "onStartCommand");
        // Delegates to onStart, so the older and newer start callbacks both run the same
        // scheduling work.
        onStart(intent, startId);
        return NottyService.START_STICKY;
    }

    /**
     *  onStart
     */
    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.d(TAG, "onStart");
        super.onStart(intent, startId);
        // The application context is handed on, which outlives this service instance and is what
        // the static alarm helpers receive.
        mContext = this.getApplicationContext();
        // 処理の実行
        NottyServiceController.startSetting(mContext);
    }

    /**
     *  onDestroy
     *  サービスの動作時間＝　開始からこのメソッドまで
     */
    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * XML取得アラーム設定処理
     *
     * @param context コンテキスト
     * @param interval アラーム起動間隔[秒]（0の場合はSP保存値を使用）
     */
    public static void setGetNotifyAM(Context context, Integer interval) {
        LogUtil.d(TAG, "setGetNotifyAM");
        // 次回アラーム起動のインターバル
        LogUtil.d(TAG, "★interval取得:" + interval);
        // インテントの生成
        Intent intent = new Intent();
        // アクションの設定
        intent.setAction(ACTION_ALARM_GET_NOTIFY);
        // interval is unboxed here, so a null argument throws NullPointerException. Zero falls
        // back first to the saved interval and then to the interval_connection_error resource; for
        // example, 0 with a saved 3600 schedules the fetch one hour ahead.
        if (interval == 0) {
            // エラーの場合はSP保存値参照
            SharedPreferences pref = context.getSharedPreferences(
                    NottyServiceController.PREFERENCE_NOTIFY_SETTING, Context.MODE_PRIVATE);
            interval = pref.getInt(NottyServiceController.PREF_KEY_INTERVAL, 0);
            if (interval == 0) {
                LogUtil.d(TAG, "★if (interval == 0)");
                interval = context.getResources().getInteger(R.integer.interval_connection_error);
            }
            LogUtil.d(TAG, "★interval設定:" + interval);
        }
        // The trigger time is wall-clock now plus interval seconds, and RTC_WAKEUP below wakes the
        // device at that time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, interval);

        LogUtil.d(TAG, "★XML取得interval確認:"
                + calendar.get(Calendar.YEAR) + "-"
                + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DATE) + " "
                + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                + calendar.get(Calendar.MINUTE) + ":"
                + calendar.get(Calendar.SECOND));
        // Request code 0 and no flags make every call yield the same PendingIntent for this
        // action, so AlarmManager.set replaces any pending fetch alarm instead of adding a second
        // one.
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // 設定した時間に発生させるインテント
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        // Alarmを設定
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);

        
        LogUtil.d(TAG, "【"+interval+"秒】でAlarmを設定しました。");

        // XML取得AlarmManager設定時間をSharedPreferenceにセット
        SharedPreferences pref = context.getSharedPreferences(
                NottyServiceController.PREFERENCE_NOTIFY_SETTING, Context.MODE_PRIVATE);
        // check_date records when the alarm was scheduled, not when it fires. startSetting
        // measures elapsed time from it, and isNoRequest treats any nonzero value as proof that a
        // fetch was scheduled before.
        pref.edit()
                // XML取得日時更新
                .putLong(NottyServiceController.PREF_KEY_CHECK_DATE, System.currentTimeMillis())
                .commit();
    }

    /**
     * 通知アラーム設定処理
     *
     * @param context コンテキスト
     * @param list 通知情報リスト
     */
    public static void setNotificationAM(Context context, ArrayList<GetNotifyXml.Article> list) {
        // Schedules one display alarm for each article whose ID is not in the saved setuped_notify
        // list. It then replaces that list with the IDs handled in this call, including IDs
        // skipped as already registered.
        LogUtil.d(TAG, "setNotificationAM");
        LogUtil.d(TAG, "articles.size():" + list.size());

        // 日時設定用フォーマッタ
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        // 処理済み通知記事ID
        ArrayList<Integer> handledList = new ArrayList<Integer>();
        // 通知設定済み記事IDリスト
        String[] notifyIds;
        // SPから通知設定済みの記事IDを取得
        SharedPreferences pref = context.getSharedPreferences(
                NottyServiceController.PREFERENCE_NOTIFY_SETTING, Context.MODE_PRIVATE);
        // The saved value is a comma-joined ID list. An empty string splits into one empty
        // element, which matches no article ID, so on a first run nothing counts as registered.
        notifyIds = pref.getString(NottyServiceController.PREF_KEY_SETUPED_NOTIFY, "").split(",");

        for (GetNotifyXml.Article article : list) {
            // Registered IDs are still added to handledList so the rewrite below keeps them. The
            // continue comes before the try, so the finally block does not add them a second time.
            if(Arrays.asList(notifyIds).contains(String.valueOf(article.getId()))){
                LogUtil.d(TAG,"登録済みなので処理しない:" + article.getId());
                handledList.add(article.getId());
                continue; // 通知処理を実行しない
            }
            try {
                // インテントの生成
                Intent intent = new Intent();
                // アクションの設定
                intent.setAction(ACTION_ALARM_SET_NOTIFY);
                // 引数をPutExtraにて設定
                intent.putExtra(EXTRAS_ARTICLE_TYPE, article.getType());
                intent.putExtra(EXTRAS_ARTICLE_ID, article.getId());
                intent.putExtra(EXTRAS_ARTICLE_DISPLAY_IMAGE, article.getDisplayImage());
                // 日付文字列をDate型にフォーマット
                Date displayTime = new Date(sdf.parse(article.getDisplayTime()).getTime());
                intent.putExtra(EXTRAS_ARTICLE_DISPLAY_STRING, article.getDisplayString());
                intent.putExtra(EXTRAS_ARTICLE_DISPLAY_D_BIG, article.getDisplayDBig());
                intent.putExtra(EXTRAS_ARTICLE_DISPLAY_D_SMALL, article.getDisplayDSmall());
                intent.putExtra(EXTRAS_ARTICLE_DISPLAY_URL, article.getDisplayUrl());
                // Using the article ID as the request code gives each article its own
                // PendingIntent. Alarms for different IDs therefore coexist, and a repeated ID
                // replaces that article's earlier alarm.
                PendingIntent pi = PendingIntent.getBroadcast(context, article.getId(),
                        intent, 0);
                Calendar aCal = Calendar.getInstance();
                aCal.setTime(displayTime);
                LogUtil.d(TAG, "★ID:" + article.getId() + "/[display_time]確認:"
                        + aCal.get(Calendar.YEAR) + "-"
                        + (aCal.get(Calendar.MONTH) + 1) + "-"
                        + aCal.get(Calendar.DATE) + " "
                        + aCal.get(Calendar.HOUR_OF_DAY) + ":"
                        + aCal.get(Calendar.MINUTE) + ":"
                        + aCal.get(Calendar.SECOND));

                // 未来のときのみアラームにセットする
                if (isFutureDate(context, aCal)) {
                    // Display times at or before now get no alarm and no saveSP, yet they are
                    // still recorded as handled, so later calls skip them.
                    AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                    am.set(AlarmManager.RTC_WAKEUP, aCal.getTimeInMillis(), pi);
                    LogUtil.i(TAG, "AlarmManagerをset : " + article.getId());
                    GetNotifyXml.Article.saveSP(context, article);
                }

            } catch (ParseException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs after a scheduled article, a past time or a caught exception alike, so
                // every article reaching the try ends up in setuped_notify.
                LogUtil.d(TAG, "finally");
                // 処理のかかわらず処理済みリストに記事データを登録
                handledList.add(article.getId());
            }
        }

        // ループの最後でSPの処理済み記事ID設定値を振り成す
        SharedPreferences.Editor editor = pref.edit();
        // 通知設定済みの情報を保存
        StringBuffer setuped_notify = new StringBuffer();
        // setuped_notify is rebuilt only from IDs seen in this call, so saved IDs missing from
        // list are dropped. For example, a saved "3,5" with articles 5 and 7 becomes "5,7".
        for ( Integer id : handledList) {
            setuped_notify.append( String.valueOf( id )).append(",");
        }
        // 末尾のカンマを除く（処理済みが無い場合は空文字）
        editor.putString(NottyServiceController.PREF_KEY_SETUPED_NOTIFY,
                setuped_notify.length() > 0 ? setuped_notify.substring(0, setuped_notify.length()-1) : "");
        // commit writes synchronously, so the next call's read sees the new list.
        editor.commit();
    }
    
    /**
     * 未来確認
     *
     * @param context コンテキスト
     * @param calendar 判定対象のカレンダーオブジェクト
     * @return 現在時刻より未来ならtrue
     */
    public static boolean isFutureDate(Context context, Calendar calendar) {
        LogUtil.d(TAG, "isFutureDate");

        // 端末の現在時刻を取得
        Calendar c = Calendar.getInstance();
        // Calendar.compareTo compares instants in milliseconds, so a time equal to now counts as
        // not in the future.
        c.setTimeInMillis(System.currentTimeMillis());
        
        LogUtil.d(TAG, "★端末の時刻設定:"
                + c.get(Calendar.YEAR) + "-"
                + (c.get(Calendar.MONTH) + 1) + "-"
                + c.get(Calendar.DATE) + " "
                + c.get(Calendar.HOUR_OF_DAY) + ":"
                + c.get(Calendar.MINUTE) + ":"
                + c.get(Calendar.SECOND));
        // 現在時刻より未来ならtrue
        return calendar.compareTo(c) > 0;
    }

    /**
     * 【確認用】記事情報ログ出力処理
     */
    public static void displayLog(GetNotifyXml.Article article) {
        // Only writes each article field to the log between separator lines and changes no state.
        LogUtil.d(TAG, "--------------------------------");
        LogUtil.d(TAG, "type:" + article.getType());
        LogUtil.d(TAG, "id:" + article.getId());
        LogUtil.d(TAG, "display_image:" +  article.getDisplayImage());
        LogUtil.d(TAG, "display_time:" + article.getDisplayTime());
        LogUtil.d(TAG, "display_string:" + article.getDisplayString());
        LogUtil.d(TAG, "display_d_big:" + article.getDisplayDBig());
        LogUtil.d(TAG, "display_d_small" + article.getDisplayDSmall());
        LogUtil.d(TAG, "display_url:" + article.getDisplayUrl());
        LogUtil.d(TAG, "--------------------------------");
    }
}
