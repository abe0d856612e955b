/*
 * Handles broadcasts for package replacement, boot completion and two custom alarm actions,
 * dispatching on the action string in onReceive. When this app's own package is replaced, it
 * resets the "notify_setting" preferences and starts NottyService. After boot, if the controller
 * status is 1, it starts the service and re-arms one RTC_WAKEUP alarm per ID listed in
 * "setuped_notify", rebuilding each alarm intent from the preferences file named by that ID. The
 * get_notify action hands off to GetNotifyXml, and the set_notify action posts a notification from
 * the intent extras and then empties that ID's preferences file. Both alarm actions run only while
 * isNottyOn returns true.
 */
package com.lanretix.android.notty;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.net.Uri;

import com.lanretix.android.nepital.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "BootReceiver";

    // アイコンの定義
    static final String NOTTY_ICON_a0 = "a0";
    /**
     * Keys compared against the ARTICLE_DISPLAY_IMAGE extra in setNotifyIcon; a0 needs no branch
     * there because any unmatched key already falls back to the a0 drawable.
     */
    static final String NOTTY_ICON_a1 = "a1";
    static final String NOTTY_ICON_a2 = "a2";
    static final String NOTTY_ICON_a3 = "a3";
    static final String NOTTY_ICON_a4 = "a4";
    static final String NOTTY_ICON_a5 = "a5";
    static final String NOTTY_ICON_a6 = "a6";
    static final String NOTTY_ICON_a7 = "a7";
    static final String NOTTY_ICON_a8 = "a8";
    static final String NOTTY_ICON_a9 = "a9";

    /**
     * 【★デバッグメソッド】Alarm登録データライン
     */
    public void displayDebugLog(Context context,Intent intent) {
        // DebugLog
        LogUtil.d(TAG,"displayDebugLog");
        LogUtil.d(TAG,"+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        // Reads the same extra keys that the boot branch puts into each re-armed alarm intent, so
        // it expects the intent to carry extras.
        LogUtil.d(TAG,"type:"+intent.getExtras().getString("ARTICLE_TYPE"));
        LogUtil.d(TAG,"id:"+intent.getExtras().getInt("ARTICLE_ID"));
        LogUtil.d(TAG,"display_image:"+intent.getExtras().getString("ARTICLE_DISPLAY_IMAGE"));
        LogUtil.d(TAG,"display_time:"+intent.getExtras().getString("ARTICLE_DISPLAY_TIME"));
        LogUtil.d(TAG,"display_string:"+intent.getExtras().getString("ARTICLE_DISPLAY_STRING"));
        LogUtil.d(TAG,"display_d_big:"+intent.getExtras().getString("ARTICLE_DISPLAY_D_BIG"));
        LogUtil.d(TAG,"display_d_small"+intent.getExtras().getString("ARTICLE_DISPLAY_D_SMALL"));
        LogUtil.d(TAG,"display_url:"+intent.getExtras().getString("ARTICLE_DISPLAY_URL"));
        LogUtil.d(TAG,"++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
    }

    /**
     * 【★デバッグメソッド】デバッグ用Toast
     */
    public void displayDebugToast(Context context,String msg) {
        // DebugLog
        LogUtil.d(TAG,"displayDebugToast");
        // Adds a "[Notty]" prefix so these messages can be told apart from other toasts; what
        // LogUtil.Toast shows, and when, is decided there.
        LogUtil.Toast(context, "[Notty]"+msg);
    }

    /**
     * ノッティー稼働可否判定
     */
    public boolean isNottyOn(Context context) {
        LogUtil.d(TAG,"isNottyOn");

        // デフォルトは稼働可能とする
        boolean result = true;

        // ノッティーの設定可/不可を取得
        SharedPreferences sp1 = context.getSharedPreferences("notify_setting", context.MODE_PRIVATE);
        // Notty counts as off only when "app_setting" or "enable" is exactly "false"; a missing
        // key reads as "true" and any other value (for example "0") also leaves it on.
        if("false".equals(sp1.getString("app_setting", "true"))||"false".equals(sp1.getString("enable", "true"))) {
            //設定不可:NOTTYの動作を不可とする
            result = false;
            LogUtil.d(TAG,"ノッティー動作不可");
        }
        return result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(TAG,"onReceive");
        LogUtil.d(TAG,"GET ACITION="+intent.getAction());
        LogUtil.d(TAG,"GET SCHEME="+intent.getScheme());
        LogUtil.d(TAG,"GET PACKAGE NAME="+intent.getDataString());
        LogUtil.d(TAG,"MY PACKAGE NAME="+intent.getScheme()+":"+context.getPackageName());

        //★①自パッケージの更新を検出した場合
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)){
            LogUtil.d(TAG,"★①：android.intent.action.PACKAGE_REPLACED");
            LogUtil.d(TAG,"arg1.getDataString():"+intent.getDataString());
            // The data string of a package broadcast has the form scheme plus ":" plus package
            // name, so only the replacement of this app matches; updates of other apps are
            // ignored.
            if(intent.getDataString().equals(intent.getScheme()+":"+context.getPackageName())) {
                //自パッケージの更新であるケースのみ下記の処理を行う
                LogUtil.d(TAG,"自パッケージの更新である");
                LogUtil.d(TAG,"SPクリア");
                displayDebugToast(context,"PACKAGE_REPLACEDのブロードキャストによる起動");

                // SharedPreferencesを取得してクリアする
                SharedPreferences sp1 = context.getSharedPreferences("notify_setting", context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = sp1.edit();
                // clear() drops every key in notify_setting, including "setuped_notify" and
                // "enable", so after an update no saved alarms are re-armed from that list and
                // only "app_setting" is put back to "true".
                editor1.clear();

                editor1.putString("app_setting", "true");
                // commit() writes synchronously, so the reset values are stored before the service
                // is started on the next line.
                editor1.commit();

                //インテントを作成し、サービスIntentをセットする
                Intent i1 = new Intent(context, NottyService.class);
                //サービスの起動
                context.startService(i1);
            }
        }else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
            //★②端末が再起動した場合
            LogUtil.d(TAG,"★②：android.intent.action.BOOT_COMPLETED");
            displayDebugToast(context, "BOOT_COMPLETEDのブロードキャストによる起動");

            //アイコン表示設定の設定値を取得
            if (NottyServiceController.getNottyStatus(context) == 1) {

                //①サービスの起動
                //インテントを作成し、サービスIntentをセットする
                Intent i1 = new Intent(context, NottyService.class);
                LogUtil.d(TAG,"★NOTTYからの通知を受け取るの設定のため、サービスを起動する。");
                //サービスの起動
                context.startService(i1);

                //②AlarmManagerから登録する
                //[setuped_notify]系統の要素の読み込み
                SharedPreferences sp1 = context.getSharedPreferences("notify_setting", context.MODE_PRIVATE);
                String strSP_setuped_notify = sp1.getString("setuped_notify", "");
                // "setuped_notify" holds article IDs joined by commas, and each ID is also the
                // name of a preferences file holding that article's saved fields.
                String[] idList = strSP_setuped_notify.split(",");
                LogUtil.d(TAG,"★idList[]"+idList);

                //既にAlarmManagerに通知を設定しているほかのnottyIDのリストを参照する
                for(String nottyID :idList) {
                    // The per-ID try blocks keep a failure on one ID from stopping the loop, so
                    // the remaining IDs are still re-armed.
                    try{
                        //それぞれに対応したSharedPreferencesを定義
                        SharedPreferences sp2 = context.getSharedPreferences(nottyID, context.MODE_PRIVATE);
                        if((sp2 != null)) {
                            LogUtil.d(TAG,"★該当SPあり");
                            displayDebugToast(context, "★AlarmManagerによる起動(BOOT_COMPLETED時の登録)");

                            try {
                                // 保存済みの記事情報をIntentにセットする
                                Intent alarmIntent = new Intent();
                                alarmIntent.setAction("com.lanretix.android.notty.set_notify");
                                alarmIntent.putExtra("ARTICLE_TYPE", sp2.getString("type", ""));
                                // A missing "id" reads as 0, and this value serves both as the
                                // ARTICLE_ID extra and as the PendingIntent request code.
                                int intID = sp2.getInt("id", 0);
                                alarmIntent.putExtra("ARTICLE_ID", intID);
                                alarmIntent.putExtra("ARTICLE_DISPLAY_IMAGE", sp2.getString("display_image", ""));

                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // "display_time" must match yyyy-MM-dd HH:mm:ss in the device's
                                // default time zone; a missing or malformed value throws, which
                                // skips the alarm for this ID.
                                Date displayTime = new Date(formatter.parse(sp2.getString("display_time", "")).getTime());
                                alarmIntent.putExtra("ARTICLE_DISPLAY_STRING", sp2.getString("display_string", ""));
                                alarmIntent.putExtra("ARTICLE_DISPLAY_D_BIG", sp2.getString("display_d_big", ""));
                                alarmIntent.putExtra("ARTICLE_DISPLAY_D_SMALL", sp2.getString("display_d_small", ""));
                                alarmIntent.putExtra("ARTICLE_DISPLAY_URL", sp2.getString("display_url", ""));

                                // 第2引数＝requestCodeは記事ID
                                PendingIntent pending = PendingIntent.getBroadcast(context, intID, alarmIntent, 0);
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(displayTime);

                                // Calendar.MONTH counts from 0, hence the +1 to print the month
                                // the way it was stored.
                                LogUtil.d(TAG,"★ID:"+sp2.getInt("id",0)+"/[display_time]確認:"+calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH) + 1)+"-"+calendar.get(Calendar.DATE)+" "+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE)+":"+calendar.get(Calendar.SECOND));
                                AlarmManager aManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                                // RTC_WAKEUP measures wall-clock time and wakes the device; a time
                                // already in the past makes the alarm fire promptly.
                                aManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
                                LogUtil.i(TAG, "AlarmManagerをset : " + intID);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                LogUtil.d(TAG,"finally");
                            }
                        } else {
                            //指定された設定を保存しているSharedPreferenceが存在しない場合
                            LogUtil.d(TAG,"★該当SP無し");
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if(intent.getAction().equals("com.lanretix.android.notty.get_notify")) {
            //★③データの受信
            LogUtil.d(TAG,"★③：NottyService.ACTION_ALARM_GET_NOTIFY");
            //稼働可能な場合のみ、処理を実行する
            if(isNottyOn(context)){
                displayDebugToast(context, "AlarmManagerによる起動(getNotify)");

                //データの受信・登録
                new GetNotifyXml(context).exceGetXML();
            }
        }else if(intent.getAction().equals("com.lanretix.android.notty.set_notify")){
            //★④データの表示
            LogUtil.d(TAG,"★④：NottyService.ACTION_ALARM_SET_NOTIFY");
            //稼働可能な場合のみ、処理を実行する
            if(isNottyOn(context)){
                displayDebugToast(context, "AlarmManagerによる起動(setNotify)");

                displayDebugLog(context,intent);

                // NotificationManager の取得
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                Notification notification = new Notification();

                //アイコンの変更
                notification.icon = setNotifyIcon(context, intent.getExtras().getString("ARTICLE_DISPLAY_IMAGE"));
                //ステータスバーに表示する文字列
                notification.tickerText = intent.getExtras().getString("ARTICLE_DISPLAY_STRING");
                //未読数
                notification.number = 0;
                // When no URL extra is present, this empty intent is what the tap PendingIntent
                // wraps.
                Intent launchIntent = new Intent();
                PendingIntent goIntent = null;
                try {
                    //notificationがタップされた時に呼び出すURL列を定義し、かつnullでなければ、そのURLへのIntentを作成する。
                    String strUrl = intent.getExtras().getString("ARTICLE_DISPLAY_URL");
                    if(strUrl != null) {
                        launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                    }
                    // If building the URI or the PendingIntent throws, goIntent stays null, and
                    // the notification is still posted but with no tap action.
                    goIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
                }catch(Exception e) {
                    //万が一エラーが起こった場合、Intentなしで通知する。
                    e.printStackTrace();
                }finally {
                    //通知にアイコン・メッセージ・IntentをバインドしてNotificationManagerに発行させる
                    notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(intent.getExtras().getString("ARTICLE_DISPLAY_D_BIG")).setContentText(intent.getExtras().getString("ARTICLE_DISPLAY_D_SMALL")).setContentIntent(goIntent).build();
                }

                // The article ID is the notification ID, so posting the same article again
                // replaces the one already shown instead of adding a second.
                notificationManager.notify(intent.getExtras().getInt("ARTICLE_ID"), notification);

                //発行し終えたIDがsetuped_notifyに含まれていれば、該当SPをクリアする
                //[setuped_notify]群の読み込み
                SharedPreferences sp1 = context.getSharedPreferences("notify_setting", context.MODE_PRIVATE);
                String strSP_setuped_notify = sp1.getString("setuped_notify", "");
                // The ID is compared as a string because the list in "setuped_notify" is split
                // into strings.
                String notifyID = String.valueOf(intent.getExtras().getInt("ARTICLE_ID"));

                // The ID itself stays in "setuped_notify"; only its preferences file is emptied.
                // At the next boot, that entry then has no "display_time" and is skipped by the
                // parse step.
                for(String nottyID :strSP_setuped_notify.split(",")) {
                    if (nottyID.equals(notifyID)) {
                        try {
                            //それぞれに対応したSharedPreferencesを定義
                            SharedPreferences sp2 = context.getSharedPreferences(nottyID, context.MODE_PRIVATE);
                            if ((sp2 != null)) {
                                // clear().commit() empties the article's file synchronously and
                                // leaves the file in place.
                                LogUtil.d(TAG, "★該当SPあり");sp2.edit().clear().commit();
                            } else {
                                //指定された設定を保存しているSharedPreferenceが存在しない場合
                                LogUtil.d(TAG, "該当SP無し");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 通知アイコンの変更
     */
    public int setNotifyIcon(Context context, String key) {
        LogUtil.d(TAG,"setNotifyIcon");

        // The a0 drawable is the default for null or unknown keys. For example "a3" gives
        // notty_icon_a3, while "a0" or "b1" give notty_icon_a0.
        int ico = R.drawable.notty_icon_a0;
        if(key != null) {
            if(key.equals(NOTTY_ICON_a1)) {
                ico = R.drawable.notty_icon_a1;
            }else if(key.equals(NOTTY_ICON_a2)) {
                ico = R.drawable.notty_icon_a2;
            }else if(key.equals(NOTTY_ICON_a3)) {
                ico = R.drawable.notty_icon_a3;
            }else if(key.equals(NOTTY_ICON_a4)) {
                ico = R.drawable.notty_icon_a4;
            }else if(key.equals(NOTTY_ICON_a5)) {
                ico = R.drawable.notty_icon_a5;
            }else if(key.equals(NOTTY_ICON_a6)) {
                ico = R.drawable.notty_icon_a6;
            }else if(key.equals(NOTTY_ICON_a7)) {
                ico = R.drawable.notty_icon_a7;
            }else if(key.equals(NOTTY_ICON_a8)) {
                ico = R.drawable.notty_icon_a8;
            }else if(key.equals(NOTTY_ICON_a9)) {
                ico = R.drawable.notty_icon_a9;
            }
        }
        return ico;
    }
}
