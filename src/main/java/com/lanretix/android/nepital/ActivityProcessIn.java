/*
 * Runs a connection check through a loader while an icon circles on screen and a toast repeats,
 * then hands off to a success or failure screen. Unless the intent carries the recheck flag, the
 * start dialog must be confirmed first. Both paths set up the progress bar and the toast timer,
 * then call start(), which may broadcast a stop, starts the LoopEngine animation and loader 0.
 * CheckTask reports progress through ProgressBarListener. onLoadFinished checks the stored
 * continue flag and forwards LAN settings on success, while onPause clears that flag, stops
 * everything, may broadcast a restart and always finishes the activity.
 */
package com.lanretix.android.nepital;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.network.connection.CheckConnection.OnProgressListener;
import com.lanretix.android.nepital.network.data.Stored;
import com.lanretix.android.nepital.network.task.CheckTask;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityProcessIn extends BaseActivity implements LoaderManager.LoaderCallbacks<Boolean> {
    private static final int CHECK_ALERT = 1;
    public static final String IS_RECHECK = "isRecheck";
    private static final int LICENCE = 2;
    /**
     * Static text read by ToastTimerTask each time it fires; a null value suppresses the toast, so
     * it is set before the timer is scheduled.
     */
    public static String message;
    static final String TAG = ActivityProcessIn.class.getSimpleName();
    private ImageView icon;
    /**
     * Two fifths of the spinner view's size, set in onWindowFocusChanged and used by update() as
     * the ellipse's full width and height.
     */
    private int imageHeight;
    private int imageWidth;
    private LoopEngine loopEngine;
    ProgressBar mProgressBar;
    private CheckTask mCheckTask = null;
    /**
     * Current angle in degrees; it grows by RADINCHANGE on every frame and is never wrapped, since
     * sin and cos repeat every 360.
     */
    private double exDegrees = 0.0D;
    private double exDegreesbefore = 0.0D;
    /**
     * Used both as the angle step in degrees and as a fixed pixel offset on each coordinate.
     */
    private final int RADINCHANGE = 10;
    /**
     * Milliseconds used both as each animation's duration and as the delay between frames, so each
     * move ends just as the next begins.
     */
    private final int MOVETIME = 50;
    long startMills;
    /**
     * Set only by the start dialog's button; onPause uses it to decide whether to broadcast a
     * restart.
     */
    boolean isProcessStart = false;
    Timer timer;
    int toastInterval = 15000;
    boolean isStarted = false;
    /**
     * Set just before the result screen is launched so the onPause that follows does not broadcast
     * a restart.
     */
    private boolean isCallNextActivity = false;

    private Dialog createCheckAlert() {
        return new StartDialog(this,this);
    }

    final void initializeProgressBar() {
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setProgress(0);
    }

    private void moveImageStart() {
        icon = (ImageView) findViewById(R.id.choshinkiImageView);
        loopEngine = new LoopEngine(this);
        loopEngine.start();
    }

    /**
     * A back key-down returns isStarted without reaching super, so back is swallowed once the
     * check has started.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                return isStarted;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Resets the progress bar to 0 and reruns the check; the toast timer is not recreated here.
     */
    public void onClickRestartButton() {
        initializeProgressBar();
        start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.nepital_activity_process_in);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.nepital_header_cube);

        // 処理継続状態中とする
        Stored.setContinue(this, true);
        // A recheck skips the dialog: the restart toast shows at once and then every toastInterval
        // ms, e.g. at 0 s, 15 s, 30 s.
        if (getIntent().getBooleanExtra(IS_RECHECK, false)) {
            initializeProgressBar();
            isStarted = true;
            message = getString(R.string.nepital_toast_restart);
            timer = new Timer();
            ToastTimerTask timerTask = new ToastTimerTask(this, getApplicationContext());
            timer.scheduleAtFixedRate(timerTask, 0, toastInterval);
            start();
        } else {
            // ダイアログ表示
            showDialog(CHECK_ALERT);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids other than the two handled here keep whatever super returns.
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
        case CHECK_ALERT:
            dialog = createCheckAlert();
            break;
        case LICENCE:
            final TextView textView1;
            // ダイアログ生成
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // メッセージ
            textView1 = new TextView(this);
            textView1.setText(R.string.nepital_first_check_license_message);
            Linkify.addLinks(textView1, Linkify.ALL);
            textView1.setTextColor(Color.BLACK);
            textView1.setBackgroundColor(Color.LTGRAY);

            // レイアウト
            alertDialogBuilder.setView(textView1).setTitle(R.string.nepital_first_check_license_title)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // The OK button only closes the dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            dialog = alertDialogBuilder.create();
            break;
        }

        return dialog;
    }

    /**
     * Records the start time for the duration log and builds CheckTask with a Handler created on
     * the calling thread.
     */
    public Loader onCreateLoader(int id, Bundle bundle) {
        startMills = System.currentTimeMillis();

        mCheckTask = new CheckTask(this, new ProgressBarListener(this), new Handler());
        return mCheckTask;
    }

    public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
        // The loader is destroyed first so its result is not delivered again.
        getSupportLoaderManager().destroyLoader(loader.getId());
        // 中断された場合、終了する
        if (!Stored.isContinue(this)) {
            finish();
            return;
        }
        loopEngine.stop();

        // 処理時間のログ出力
        long processTimeMillis = System.currentTimeMillis() - startMills;

        LogUtil.d(TAG, "process time sec: "
                + (processTimeMillis / 1000f));
        Intent intent;
        if (result) {
            intent = new Intent(this, ActivityProcessResultSucceed.class);

            // A lanconfig string takes precedence; otherwise each SSID/PASS byte pair is copied
            // only when its SSID is present, and the password is copied even if null.
            String lanConfig = getIntent().getStringExtra("lanconfig");
            if (lanConfig != null) {
                intent.putExtra("lanconfig", lanConfig);
            } else {
                // LANコンフィグ情報をインテントに載せ替え
                byte[] ssid1 = getIntent().getByteArrayExtra("SSID1");
                byte[] pass1 = getIntent().getByteArrayExtra("PASS1");
                if (ssid1 != null) {
                    intent.putExtra("SSID1", ssid1);
                    intent.putExtra("PASS1", pass1);
                }

                byte[] ssid2 = getIntent().getByteArrayExtra("SSID2");
                byte[] pass2 = getIntent().getByteArrayExtra("PASS2");
                if (ssid2 != null) {
                    intent.putExtra("SSID2", ssid2);
                    intent.putExtra("PASS2", pass2);
                }
            }
        } else {
            intent = new Intent(this, ActivityProcessResultFailure.class);
        }

        intent.setAction(Intent.ACTION_VIEW);

        isCallNextActivity = true;
        startActivity(intent);// 新しいActivityの開始
        finish();
    }

    public void onLoaderReset(Loader loader) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 中断状態とする
        Stored.setContinue(this, false);
        if (loopEngine != null) {
            loopEngine.stop();
        }
        getSupportLoaderManager().destroyLoader(0);

        // A restart is broadcast only when not moving to a result screen and either the dialog
        // started the check or the intent asked for IS_BROADCAST_NOT_STOP.
        if (!isCallNextActivity && (isProcessStart ||
            getIntent().getBooleanExtra("IS_BROADCAST_NOT_STOP", false))) {
            broadcastRestart();
        }
        if (timer != null) {
            timer.cancel();
        }
        finish();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Integer division happens before doubling, e.g. a 252 px wide spinner gives 252/5 = 50,
        // then 100.
        ImageView spn = (ImageView) findViewById(R.id.icon_spn);
        imageWidth = 2 * (spn.getWidth() / 5);
        imageHeight = 2 * (spn.getHeight() / 5);
    }

    void start() {
        Intent intent = getIntent();
        boolean isBroadcastNotStop = intent.getBooleanExtra("IS_BROADCAST_NOT_STOP", false);
        // A stop is broadcast only on a first run whose intent lacks IS_BROADCAST_NOT_STOP.
        if (!intent.getBooleanExtra(IS_RECHECK, false) && !isBroadcastNotStop) {
            broadcastStop();
        }
        moveImageStart();
        getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * Computes the icon's offsets on an ellipse for the previous and current angle, both shifted
     * by -10 px, and animates between them. E.g. imageWidth = imageHeight = 100 and exDegrees = 0:
     * current is (50·0 − 10, 50·1 − 10) = (−10, 40), previous at −10° is (−18.68, 39.24) truncated
     * to (−18, 39).
     */
    public void update() {
        double rad = Math.toRadians(exDegrees);
        int x = (int) (imageWidth / 2 * Math.sin(rad) + -RADINCHANGE);
        int y = (int) (imageHeight / 2 * Math.cos(rad) + -RADINCHANGE);

        exDegreesbefore = exDegrees - RADINCHANGE;
        rad = Math.toRadians(exDegreesbefore);
        int xbefore = (int) (imageWidth / 2 * Math.sin(rad) + -RADINCHANGE);
        int ybefore = (int) (imageHeight / 2 * Math.cos(rad) + -RADINCHANGE);
        TranslateAnimation animation = new TranslateAnimation(
                xbefore, x, ybefore, y);
        animation.setDuration(MOVETIME);
        icon.startAnimation(animation);
        exDegrees = exDegrees + RADINCHANGE;
    }

    /**
     * Drives the animation on the Handler's thread: start() sets the flag and calls handleMessage
     * directly, and each handled message runs one update and posts the next after MOVETIME. stop()
     * only clears the flag, so the already queued message does nothing and the chain ends.
     */
    private class LoopEngine extends Handler {
        final ActivityProcessIn activity;
        private boolean isUpdate;

        LoopEngine(ActivityProcessIn activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (isUpdate) {
                activity.update();
                sendMessageDelayed(obtainMessage(0), MOVETIME);
            }
        }

        public void start() {
            isUpdate = true;
            handleMessage(new Message());
        }

        public void stop() {
            isUpdate = false;
        }
    }

    private class ProgressBarListener implements OnProgressListener {
        final ActivityProcessIn activity;

        ProgressBarListener(ActivityProcessIn activity) {
            this.activity = activity;
        };

        @Override
        public void onProgressUpdate(int progress) {
            // Relies on initializeProgressBar having run first; both start paths call it before
            // the loader is created.
            activity.mProgressBar.setProgress(progress);
        }
    }

    /**
     * Start dialog: its button marks the check as started, sets the start toast, schedules the
     * timer, calls start() and dismisses; cancelling the dialog finishes the activity.
     */
    private class StartDialog extends Dialog {
        final ActivityProcessIn activity;

        public StartDialog(ActivityProcessIn activity,  Context context) {
            super(context);
            this.activity = activity;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            setContentView(R.layout.nepital_haisen_dekiteru);

            findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.isProcessStart = true;
                    activity.isStarted = true;
                    activity.initializeProgressBar();
                    message = activity.getString(R.string.nepital_toast_start);
                    // Stored in the outer field so onPause can cancel it.
                    timer = new Timer();
                    ToastTimerTask timerTask = new ToastTimerTask(activity, activity.getApplicationContext());
                    timer.scheduleAtFixedRate(timerTask, 0, toastInterval);

                    activity.start();
                    dismiss();
                };
            });
            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activity.finish();
                }
            });
        };
    }

    /**
     * Runs on the Timer thread and posts to a Handler created on the constructing thread, so the
     * Toast itself is shown there.
     */
    private class ToastTimerTask extends TimerTask {
        final ActivityProcessIn activity;
        private Handler handler = new Handler();
        Context context;
        public ToastTimerTask(ActivityProcessIn activity, Context context) {
            this.activity = activity;
            this.context = context;
        }

        public void run() {
            handler.post(new Runnable() {
                public void run() {
                    if (message != null) {
                        LogUtil.d(TAG, "toast : " + message);
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
