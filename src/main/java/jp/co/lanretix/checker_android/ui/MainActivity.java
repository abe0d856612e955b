/*
 * Main screen that asks for usage agreement through a checkbox and, from that choice, starts or
 * stops MgrService. onCreate exits at once when SystemServices.checkLTE fails; otherwise it builds
 * the layout through MainActivityView, registers HCLoggerReceiver for service broadcasts and wires
 * the click handlers. The checkbox is the state that onResume and onPause share: onResume loads it
 * from CheckAgreement, and onPause writes it back. When checked, onPause starts the service; when
 * unchecked, it deletes local files, resets the send-failure count and stops the service. The menu
 * items, the debug panel and the alarm helper are active only when the DebugLog flags allow them.
 */
package jp.co.lanretix.checker_android.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import jp.co.lanretix.checker_android.debug.DebugLog;
import jp.co.lanretix.checker_android.receiver.AlarmReceiver;
import jp.co.lanretix.checker_android.service.MgrService;
import jp.co.lanretix.checker_android.system.SystemServices;
import jp.co.lanretix.checker_android.ui.logcat.LogcatSampleActivity;
import jp.co.lanretix.checker_android.util.CheckAgreement;
import jp.co.lanretix.checker_android.util.FileUtil;

/**
 * MainActivity<br>
 * 
 * アプリ起動時のActivity<br>
 */
public class MainActivity extends Activity {

    // ////////////////////////////////////////////////////////////////////////////////////////////

    private static final int DIALOG_DESCRIPTION = 0;
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_DEBUG_FILES = 1;

    /** タグ */
    final static String TAG = MainActivity.class.getSimpleName();

    /**
     * Stays null when onCreate leaves early on a non-LTE line, so onResume and onPause test it to
     * learn whether any layout exists.
     */
    CheckBox m_checkBox;

    /**
     * Owns the programmatic layout; the receiver also reaches it through this field to print debug
     * info.
     */
    MainActivityView m_mainView;

    private Button m_button;

    /**
     * Set only when DebugLog.isDebugView() is true; while null, the debug toggle menu item does
     * nothing and falls through to return false.
     */
    private View m_debugView;
    /**
     * These three text views are left package-private so the static nested receiver can write to
     * them through its activity reference.
     */
    TextView mServiceStatusView;
    TextView mLogCountView;
    TextView mCatalogueVersionView;
    /**
     * Registered in onCreate, then unregistered and cleared in onDestroy so that the receiver is
     * never unregistered twice.
     */
    private HCLoggerReceiver m_receiver;

    /**
     * Assigned at construction, so it is the activity itself; it serves as the Context for
     * dialogs, preferences and agreement storage.
     */
    private Context m_context = this;

    public MainActivity() {
    }

    /**
     * Consecutive ids starting at Menu.FIRST; each one matches one case in onOptionsItemSelected.
     */
    private static final int MENU_ID_DEBUG = Menu.FIRST;
    private static final int MENU_ID_SENDLOG = Menu.FIRST + 1;
    private static final int MENU_ID_KILLSELF = Menu.FIRST + 2;
    private static final int MENU_ID_REMOVE_DBGLOG = Menu.FIRST + 3;
    private static final int MENU_ID_LOGCAT = Menu.FIRST + 4;
    private static final int MENU_ID_VERSION = Menu.FIRST + 5;
    private static final int MENU_ID_FILES = Menu.FIRST + 6;

    public static final String EXTRA_INTENT = "extra_intent";

    /** Ver表記 */
    private static final String VERSION_CODE = "1.0.30a";

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        DebugLog.LOGD(TAG, "start - onCreateOptionsMenu(Menu)");

        // Items are added only when the debug menu is enabled; in other builds the menu stays
        // empty.
        if (!DebugLog.isDebugMenu()) {
            /* NOP */
        } else {
            menu.add(Menu.NONE, MENU_ID_DEBUG, Menu.NONE,
                    CheckerResource.getString(50));
            menu.add(Menu.NONE, MENU_ID_SENDLOG, Menu.NONE,
                    CheckerResource.getString(51));
            menu.add(Menu.NONE, MENU_ID_KILLSELF, Menu.NONE,
                    CheckerResource.getString(52));
            // Unlike the first three items, these labels are literals and do not come from
            // CheckerResource.
            menu.add(Menu.NONE, MENU_ID_REMOVE_DBGLOG, Menu.NONE, "remove test log");
            menu.add(Menu.NONE, MENU_ID_LOGCAT, Menu.NONE, "ログの保存");
            menu.add(Menu.NONE, MENU_ID_VERSION, Menu.NONE, "Ver." + VERSION_CODE);
            // Debug版のみのメニュー項目
            menu.add(Menu.NONE, MENU_ID_FILES, Menu.NONE, "ファイルの表示");
        }

        DebugLog.LOGD(TAG, "end1 - onCreateOptionsMenu(Menu)");
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        DebugLog.LOGD(TAG, "start - onPrepareOptionsMenu(Menu)");

        if (!DebugLog.isDebugMenu()) {
            /* NOP */
        } else {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                switch(item.getItemId()) {
                    case MENU_ID_DEBUG:
                    case MENU_ID_SENDLOG:
                    case MENU_ID_KILLSELF:
                        break;
                }
            }
        }

        DebugLog.LOGD(TAG, "end1 - onPrepareOptionsMenu(Menu)");
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DebugLog.LOGD(TAG, "start - onOptionsItemSelected(MenuItem)");

        if (!DebugLog.isDebugMenu()) {
            /* NOP */
        } else {
            // Each case handles one debug menu id; ids this activity did not add reach the default
            // case.
            switch(item.getItemId()) {
                case MENU_ID_DEBUG:
                    // Visibility is toggled and also saved through setDebugMode, so the next
                    // onCreate restores the same state through getDebugMode.
                    if (m_debugView != null) {
                        int visible = m_debugView.getVisibility();
                        if (visible == View.VISIBLE) {
                            m_debugView.setVisibility(View.INVISIBLE);
                            setDebugMode(false);
                        } else {
                            m_debugView.setVisibility(View.VISIBLE);
                            setDebugMode(true);
                        }
                        DebugLog.LOGD(TAG, "end1 - onOptionsItemSelected(MenuItem)");
                        // Only the debug toggle reports the item as handled; every other path ends
                        // with return false.
                        return true;
                    }
                    break;
                case MENU_ID_SENDLOG:
                    // Schedules the auto-send alarms ten seconds from now, e.g. at 12:00:10 for a
                    // selection made at 12:00:00.
                    final int delay = 10;
                    setAlarmAfterXXsec(delay);
                    break;
                case MENU_ID_KILLSELF:
                    // Ends this app's process at once, so the remaining lifecycle callbacks,
                    // including the agreement write in onPause, do not run.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
                case MENU_ID_REMOVE_DBGLOG:
                    DebugLog.removeTestLog();
                    break;
                case MENU_ID_LOGCAT:
                    Intent intent = new Intent(getApplicationContext(), LogcatSampleActivity.class);
                    startActivity(intent);
                    break;
                // Debug版のみのメニュー項目
                case MENU_ID_FILES:
                    // Managed dialogs are created once per id and then reused, so the file listing
                    // shows the folder as it was at the first display.
                    showDialog(DIALOG_DEBUG_FILES);
                    break;
                default:
                    break;
            }
        }

        DebugLog.LOGD(TAG, "end2 - onOptionsItemSelected(MenuItem)");

        return false;
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.LOGD(TAG, "start - onCreate(Bundle)");
        super.onCreate(savedInstanceState);

        // LTE利用を前提とする旨を表示し、その後終了する。
        boolean lte = SystemServices.checkLTE(this);
        // Returning before setContentView leaves every view field null; the later lifecycle
        // methods rely on that to skip their work.
        if (!lte) {
            Toast.makeText(getApplicationContext(), CheckerResource.getString(61),
                    Toast.LENGTH_LONG).show();
            finish();
            DebugLog.LOGD(TAG, "end1 - onCreate(Bundle)");
            return;
        }

        // レイアウト表示
        m_mainView = new MainActivityView(m_context);
        // MainActivityView builds the view tree; the getters below hand out its child views for
        // wiring.
        setContentView(m_mainView.getMainLayout());

        View clickable = m_mainView.getCheckView();
        m_checkBox = m_mainView.getCheckBox();

        mServiceStatusView = m_mainView.getTvServiceStatus();
        mLogCountView = m_mainView.getTvLogCounter();
        mCatalogueVersionView = m_mainView.getTvCatalogueVersion();

        // The debug panel's starting visibility comes from the stored debug_mode preference.
        if (DebugLog.isDebugView()) {
            m_debugView = m_mainView.getDebugView();
            if (m_debugView != null) {
                m_debugView.setVisibility(getDebugMode() ? View.VISIBLE : View.INVISIBLE);
            }
        }

        IntentFilter filter = new IntentFilter();
        // The info-update action is subscribed only when the debug view is enabled, while the
        // abort action is always subscribed; the receiver checks the same flag again before acting
        // on updates.
        if (DebugLog.isDebugView()) {
            filter.addAction("jp.co.lanretix.checker_android.MgrService.action_update_info");
        }
        filter.addAction("jp.co.lanretix.checker_android.MgrService.action_abort");
        // Unregistering any earlier receiver before making a new one keeps a single registration
        // per activity instance.
        if (m_receiver != null) {
            unregisterReceiver(m_receiver);
        }
        m_receiver = new HCLoggerReceiver(this);
        registerReceiver(m_receiver, filter);

        /** 利用同意クリックイベント */
        clickable.setOnClickListener(new View.OnClickListener() {
            // A tap anywhere on the surrounding view flips the checkbox; the new state is only
            // written to storage later, in onPause.
            public void onClick(View v) {
                boolean checked = false;
                if (m_checkBox != null) {
                    checked = m_checkBox.isChecked();
                }

                if (checked) {
                    m_checkBox.setChecked(false);
                } else {
                    m_checkBox.setChecked(true);
                }
            }
        });
        if (m_mainView == null) {
            DebugLog.LOGD(TAG, "end2 - onResume()");
            return;
        }
        // The button only opens the description dialog; it changes no agreement state.
        m_button = m_mainView.getButton();

        // show description.
        /** ボタンクリックイベント */
        m_button.setOnClickListener(new View.OnClickListener() {
            // @Override
            public void onClick(View v) {
                showDialog(DIALOG_DESCRIPTION);
            }
        });
        DebugLog.LOGD(TAG, "end3 - onCreate(Bndle)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        DebugLog.LOGD(TAG, "start - onCreateDialog(int, Bundle)");

        // super returns null for ids it does not know, and any id outside the two cases below is
        // returned unchanged.
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
            case DIALOG_DESCRIPTION:
                // Title, message and button label come from CheckerResource; a null listener makes
                // the button simply dismiss the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                builder.setTitle(CheckerResource.getString(60));
                builder.setMessage(CheckerResource.getString(59));

                // null is ok
                builder.setNegativeButton(CheckerResource.getString(58), null);

                dialog = builder.create();
                break;
            // Android端末内ファイルパス表示
            // Debug版のみの表示
            case DIALOG_DEBUG_FILES:
                // Builds a text listing of the app's local directory when the dialog is created.
                String message =
                        FileUtil.getFolderAndFileListStr(FileUtil.getLocalDir(m_context));

                builder = new AlertDialog.Builder(m_context);
                builder.setMessage(message);

                // null is ok
                builder.setNegativeButton("もどる", null);

                dialog = builder.create();
                break;
        }

        DebugLog.LOGD(TAG, "end1 - onCreateDialog(int, Bundle)");
        return dialog;
    }

    /**
     * Nothing is written to outState, so after recreation the checkbox value comes from
     * CheckAgreement in onResume rather than from saved view state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 状態は保存しない
    }

    @Override
    public void onDestroy() {
        DebugLog.LOGD(TAG, "start - onDestroy()");
        // Pairs with the registration in onCreate; clearing the field prevents a second unregister
        // call.
        if (m_receiver != null) {
            unregisterReceiver(m_receiver);
            m_receiver = null;
        }
        DebugLog.LOGD(TAG, "end1 - onDestroy()");
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        DebugLog.LOGD(TAG, "start - onPause()");

        super.onPause();

        // Without a check box (onCreate returned early on a non-LTE line, so no layout exists)
        // nothing was shown to the user, and the stored agreement, local files and service are
        // left as they are.
        if (m_checkBox == null) {
            DebugLog.LOGD(TAG, "end0 - onPause()");
            return;
        }
        // The value the user left on screen decides what is stored and whether the service runs.
        boolean checked = m_checkBox != null && m_checkBox.isChecked();

        // Agreement is stored as true even when the branches below decide not to start the
        // service.
        if (checked) {
        	DebugLog.LOGI(TAG, "Checked");
            // 利用同意＝ONを記録する
            CheckAgreement.write(m_context, true);
            // Three outcomes: no LTE means no start, an already running service is left alone, and
            // otherwise the service is started.
            if (!SystemServices.checkLTE(this)) {
                // LTE回線以外の場合はサービスを起動させない。
                DebugLog.LOGI(TAG, "not LTE");
                DebugLog.LOGD(TAG, "end1 - onPause()");
            } else if (SystemServices.isRunning(this)) {
            	DebugLog.LOGI(TAG, "Service is already running");
                // サービス起動中の場合はService起動させない
                DebugLog.LOGD(TAG, "end2 - onPause()");
            } else {

                startMgrService();
                DebugLog.LOGD(TAG, "end3 - onPause()");
            }
        } else {
            // 利用規約のチェックが外れていた場合、サービスを終了させる
        	DebugLog.LOGI(TAG, "Not Checked");

            // Revoking agreement clears stored data: the flag becomes false, local files are
            // deleted and the failure counter returns to zero, all before the running service is
            // stopped.
            CheckAgreement.write(m_context, false);
            FileUtil.removeAll(FileUtil.getLocalDir(this));
            // 送信失敗回数を０にリセット
            setSendLogFailureCount(0);
            if (SystemServices.isRunning(this)) {
                stopMgrService();
                DebugLog.LOGD(TAG, "end4 - onPause()");
            }
            DebugLog.LOGD(TAG, "end5 - onPause()");
        }

    }

    /** サービスを開始する */
    private void startMgrService() {
        DebugLog.LOGD(TAG, "start - startMgrService()");
        DebugLog.LOGI(TAG, "startMgrService ===========================");
        // On a roaming network the service is not started and agreement is not written again; the
        // toast appears only in debug builds.
        if (SystemServices.isNetowrkRoming(getApplicationContext())) {
            if (DebugLog.isDebug()) {
                Toast.makeText(getApplicationContext(), CheckerResource.getString(54),
                        Toast.LENGTH_LONG).show();
            }
            DebugLog.LOGD(TAG, "end1 - startMgrService()");
            return;
        }
        // 利用同意＝ONを記録する
        CheckAgreement.write(getApplicationContext(), true);

        // The Intent is explicit and carries no action; MgrService tells this start apart from the
        // alarm start by that missing action.
        startService(new Intent(this, MgrService.class));
        DebugLog.LOGD(TAG, "end2 - startMgrService()");

    }

    /** サービスを終了する */
    final void stopMgrService() {

        DebugLog.LOGD(TAG, "start - stopMgrService()");
        // Uses the application context; calling stopService when the service is not running does
        // nothing.
        stopService(new Intent(getApplicationContext(), MgrService.class));
        DebugLog.LOGD(TAG, "end2 - stopMgrService()");
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        DebugLog.LOGD(TAG, "start - onResume()");

        super.onResume();

        boolean agreement;
        if (m_checkBox == null) {
            DebugLog.LOGD(TAG, "end1 - onResume()");
            return;
        }

        // Runs on every return to the screen, so the stored agreement overwrites whatever the
        // checkbox showed before.
        agreement = CheckAgreement.isAgreed(m_context);
        if (agreement) {
            // チェックをセットすることとする
            m_checkBox.setChecked(true);
        } else {
            m_checkBox.setChecked(false);
            // A stored disagreement also stops a service that is still running, for instance one
            // left over from an earlier session.
            if (SystemServices.isRunning(this)) {
                // 実行中の場合、サービスを停止させる
                stopMgrService();
            }
        }
        DebugLog.LOGD(TAG, "end2 - onResume()");
    }

    /** 送信失敗回数設定 保管 */
    private boolean setSendLogFailureCount(int value) {
        DebugLog.LOGD(TAG, "start - setSendLogFailureCount(int)");
        // Uses the same "checker" preferences file as the debug_mode methods; commit writes
        // synchronously and returns whether it succeeded, though onPause ignores the result.
        SharedPreferences sp = getSharedPreferences("checker", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("Send_Log_Failure_Count", value);
        DebugLog.LOGD(TAG, "end1 - setSendLogFailureCount(int)");
        return editor.commit();
    }

    /**
     * デバッグモードを取得する
     */
    private boolean getDebugMode() {
        DebugLog.LOGD(TAG, "start - getDebugMode(Context)");
        boolean result = false;
        // Outside debug-view builds this always returns false; inside them a missing key also
        // gives false.
        if (DebugLog.isDebugView()) {
            SharedPreferences sp =
                    getSharedPreferences("checker", Context.MODE_PRIVATE);
            DebugLog.LOGD(TAG, "end1 - getDebugMode(Context)");
            return sp.getBoolean("debug_mode", false);
        } else {
            DebugLog.LOGD(TAG, "end2 - getDebugMode(Context)");
            return result;
        }
    }

    /**
     * デバッグモードを保存する
     */
    private boolean setDebugMode(boolean enable) {
        DebugLog.LOGD(TAG, "start - setDebugMode(Context, boolean)");
        // Starts as true so that builds without the debug view report success without writing
        // anything.
        boolean commit = true;
        if (DebugLog.isDebugView()) {
            SharedPreferences sp =
                    getSharedPreferences("checker", Context.MODE_PRIVATE);
            DebugLog.LOGD(TAG, "end1 - setDebugMode(Context, boolean)");
            commit = sp.edit().putBoolean("debug_mode", enable).commit();
        } else {
            DebugLog.LOGD(TAG, "end2 - setDebugMode(Context, boolean)");
        }
        return commit;

    }

    /**
     * パラメータの秒後に定期送信のAlarmを設定する。
     *
     * @param second 設定までの秒数
     */
    private void setAlarmAfterXXsec(int second) {
        DebugLog.LOGD(TAG, "start - setAlarmAfterXXsec(int)");
        // Computes the current time plus the given seconds; for example, second = 10 at 12:00:00
        // gives a trigger time of 12:00:10.
        final Calendar c = Calendar.getInstance();
        long startTime = System.currentTimeMillis();
        c.setTimeInMillis(startTime);
        c.add(Calendar.SECOND, second);

        startTime = c.getTimeInMillis();
        Intent intent;

        intent = new Intent(getApplicationContext(), MgrService.class);
        intent.setAction("jp.co.lanretix.checker_android.AUTO_SEND_TIME");
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same component, action
        // and request code 0, so choosing the menu item again reschedules the alarm instead of
        // adding another one.
        PendingIntent sender =
                PendingIntent.getService(getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

        // RTC uses wall-clock time and does not wake the device, so the alarm fires once the
        // device is awake after the trigger time.
        SystemServices.setAlarm(getApplicationContext(), AlarmManager.RTC, startTime,
                sender);
        DebugLog.LOGI(TAG, "set alarm: action=" + intent.getAction()
                + " time=" + new Date(startTime).toString());
        DebugLog.LOGI(TAG, "Alarm設定契機 - ログ送信タイマ MgrService向け");

        // A second alarm with the same action and time targets AlarmReceiver as a broadcast; being
        // a different component and kind, it does not cancel the service alarm.
        intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        intent.setAction("jp.co.lanretix.checker_android.AUTO_SEND_TIME");
        sender =
                PendingIntent.getBroadcast(
                        getApplicationContext(),
                        0,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

        SystemServices.setAlarm(getApplicationContext(), AlarmManager.RTC, startTime,
                sender);
        if (DebugLog.isDebug()) {
            Toast.makeText(getApplicationContext(),
                    "set AUTO_SEND_TIME to " + c.getTime(),
                    Toast.LENGTH_SHORT).show();

        }

        DebugLog.LOGI(TAG, "set alarm: action=" + intent.getAction() + " time="
                + new Date(startTime).toString());
        DebugLog.LOGI(TAG, "Alarm設定契機 - ログ送信タイマ AlarmReceiver向け");
        DebugLog.LOGD(TAG, "end1 - setAlarmAfterXXsec(int)");
    }

    /**
     * Being static, the receiver holds the activity only through this explicit field and reads its
     * views and m_mainView from it.
     */
    static class HCLoggerReceiver extends BroadcastReceiver {

        final private MainActivity activity;

        HCLoggerReceiver(MainActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.LOGD(MainActivity.TAG, "start - onReceive(Context, Intent)");

            String action = intent.getAction();
            // An abort broadcast from the service stops the service through the activity, whatever
            // the checkbox shows.
            if (action.equals("jp.co.lanretix.checker_android.MgrService.action_abort")) {
                DebugLog.LOGI(MainActivity.TAG, "onReceive action="+action);
                // サービスを停止する
                activity.stopMgrService();
            } else
                if (DebugLog.isDebugView()
                        && action.equals("jp.co.lanretix.checker_android.MgrService.action_update_info")) {
                    // -1 marks a missing count, so the label keeps its old text when the extra is
                    // absent.
                    int all_count = intent.getIntExtra("all_count", -1);
                    if (all_count != -1) {
                        String str =
                                String.format(CheckerResource.getString(40),
                                        all_count);
                        if (activity.mLogCountView != null) {
                            activity.mLogCountView.setText("ログカウント=" + str);
                        }
                    }
                    // The catalogue name is formatted with resource 42 and shown only when the
                    // extra is present.
                    String catalogue_name = intent.getStringExtra("catalogue_name");
                    if (catalogue_name != null) {
                        String str =
                                String.format(CheckerResource.getString(42),
                                        catalogue_name);
                        if (activity.mCatalogueVersionView != null) {
                            activity.mCatalogueVersionView.setText("カタログ名=" + str);
                        }
                    }
                    // The whole intent is passed on so MainActivityView can show whatever extras
                    // it handles.
                    activity.m_mainView.printDebugInfo(intent);

                    // Unlike the other labels, this view is used without a null check; it is set
                    // in onCreate before the receiver is registered.
                    String status = intent.getStringExtra("service_status");
                    if (status != null) {
                        activity.mServiceStatusView.setText("サービス起動状態=" + status);
                    }
                }
            DebugLog.LOGD(MainActivity.TAG, "end1 - onReceive(Context, Intent)");
        }
    }

}
