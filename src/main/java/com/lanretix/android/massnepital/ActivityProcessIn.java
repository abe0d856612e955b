/*
 * Runs the connection check screen: onCreate allows the check to continue, binds the status views,
 * shows the chosen maker's label and calls start. start may broadcast a stop, begins the orbit
 * animation and starts loader 0. onCreateLoader builds a CheckTask around a Buffalo, NEC or other
 * connection chosen from the stored maker. The connection reports through progressListener, which
 * drives the progress bar, status icons, moving image position and toasts. When the loader
 * finishes, the success or failure screen opens unless the continue flag was cleared, and any
 * pause stops the animation, clears the flag, drops the loader and finishes the screen.
 */
package com.lanretix.android.massnepital;

import com.lanretix.android.massnepital.network.data.DisplayParams;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanretix.android.massnepital.network.connection.ACheckConnection;
import com.lanretix.android.massnepital.network.connection.CheckConnectionBuffalo;
import com.lanretix.android.massnepital.network.connection.CheckConnectionNEC;
import com.lanretix.android.massnepital.network.connection.CheckConnectionOther;
import com.lanretix.android.massnepital.network.connection.IOnProgressListener;
import com.lanretix.android.massnepital.network.data.Stored;
import com.lanretix.android.massnepital.network.task.CheckTask;
import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.R;

public class ActivityProcessIn extends BaseActivity implements
        LoaderCallbacks<Boolean> {
    /**
     * Constant. Class simple name for log-print purpose.
     */
    private static final String TAG = ActivityProcessIn.class.getSimpleName();

    /**
     * Degrees the orbit advances per tick; at 10 a full lap takes 36 ticks, about 1.8 s with the
     * 50 ms tick delay.
     */
    private final int RADINCHANGE = 10;
    /**
     * Duration in ms of each hop, equal to the 50 ms delay LoopEngine waits between ticks, so each
     * hop ends as the next one starts.
     */
    private final int MOVETIME = 50;

    /**
     * Set in onCreateLoader and read in onLoadFinished to log how long the check took.
     */
    private long startMills;

    ProgressBar mProgressBar;
    /**
     * Orbit diameters in pixels, set in onWindowFocusChanged to two fifths of the phone icon's
     * size; both stay 0 until then, so early ticks keep the image at the fixed -10, -10 offset.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Current orbit angle in degrees; grows by RADINCHANGE on each update and is never reset.
     */
    private double exDegrees = 0;
    private double exDegreesbefore = 0;

    /**
     * Set true in onCreate; while true, dispatchKeyEvent consumes Back presses.
     */
    private boolean isStarted = false;

    /** Handler loop that drives the moving-image animation. */
    private LoopEngine loopEngine;

    /** Whether the next result screen has been started. */
    private boolean isCallNextActivity = false;

    /**
     * Referencing instance of {@link CheckTask}.
     */
    private CheckTask mCheckTask = null;

    /**
     * UI component for showing error message.
     */
    TextView mTextViewErrorMessage = null;

    /**
     * Moving image that is animated during the check.
     */
    ImageView mImageViewChoshinki = null;

    /**
     * Icon hidden when a check fails.
     */
    ImageView mImageViewIcon = null;

    /**
     * Its measured size sets the orbit diameters in onWindowFocusChanged.
     */
    private ImageView mImageViewSpIcon;

    /**
     * Status icon for check step 11.
     */
    ImageView mImageViewSpStat = null;

    /**
     * Status icon for check step 12.
     */
    ImageView mImageViewAPStat = null;

    /**
     * Status icon for check step 13.
     */
    ImageView mImageViewLanStat = null;

    /**
     * Status icon for check step 14.
     */
    ImageView mImageViewInternetStat = null;

    /*
     * UI component for maker of AP.
     */
    private ImageView mImageViewTextAP;

    /**
     * AP maker.
     */
    private String mSelectedAP = null;

    /**
     * On-change listener instance.
     */
    private IOnProgressListener progressListener = new IOnProgressListener() {
        // Resource-based toasts from the connection are ignored on this screen.
        @Override
        public void toast(int resId, Object... args) {
            // **********
// Intentional Blank
            // **********
        }

        // Lets the connection stop early: the flag is set true in onCreate and cleared in onPause.
        @Override
        public boolean isContinue() {
            return Stored.isContinue(getApplicationContext());
        }

        // Reads the same isRecheck extra that start uses to decide whether to broadcast a stop.
        @Override
        public boolean isReCheckConnection() {
            return getIntent().getBooleanExtra("isRecheck", false);
        }

        // Unlike the other view updates in this listener, this call is not wrapped in
        // runOnUiThread.
        @Override
        public void onProgressUpdate(final int progress) {
            mProgressBar.setProgress(progress);
        }

        @Override
        public void setIconStat(final int id, final int flg) {
            // Posted to the UI thread so the connection may call it from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageView t;
                    switch (id) {
                    case DisplayParams.VIEW.SP:
                        t = mImageViewSpStat;
                        break;
                    case DisplayParams.VIEW.AP:
                        t = mImageViewAPStat;
                        break;
                    case DisplayParams.VIEW.LAN:
                        t = mImageViewLanStat;
                        break;
                    case DisplayParams.VIEW.MODEM:
                        t = mImageViewInternetStat;
                        break;
                    default:
                        // An unknown view id leaves every icon unchanged.
                        return;
                    }
                    switch (flg) {
                    case DisplayParams.MARK.OK:
                        t.setImageResource(R.drawable.mass_nepital_icon_ok);
                        break;
                    case DisplayParams.MARK.NG:
                        // A failed step also reveals the error text and hides the main icon; a
                        // later OK for another step does not restore them.
                        mTextViewErrorMessage.setVisibility(View.VISIBLE);
                        mImageViewIcon.setVisibility(View.INVISIBLE);
                        t.setImageResource(R.drawable.mass_nepital_icon_ng);
                        break;
                    case DisplayParams.MARK.Q:
                        t.setImageResource(R.drawable.mass_nepital_icon_q);
                        break;
                    default:
                    }
                    return;
                }
            });
        }

        @Override
        public void setChoshinki(final int chosinki) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Moves the orbit centre over the step's icon with a left padding of 36, 133,
                    // 185 or 232 dp and a top padding of 80 dp, each scaled by getdp(); e.g. with
                    // getdp() 2.0 the AP step gives a left padding of 266 px.
                    float dp = getdp();
                    switch (chosinki) {
                    case DisplayParams.VIEW.SP:
                        mImageViewChoshinki.setPadding((int) (36 * dp),
                                (int) (80 * dp), 0, 0);
                        break;
                    case DisplayParams.VIEW.AP:
                        mImageViewChoshinki.setPadding((int) (133 * dp),
                                (int) (80 * dp), 0, 0);
                        break;
                    case DisplayParams.VIEW.LAN:
                        mImageViewChoshinki.setPadding((int) (185 * dp),
                                (int) (80 * dp), 0, 0);
                        break;
                    case DisplayParams.VIEW.MODEM:
                        mImageViewChoshinki.setPadding((int) (232 * dp),
                                (int) (80 * dp), 0, 0);
                        break;
                    // Unknown ids keep the current padding.
                    default:
                    }

                }
            });
        }

        @Override
        public void toast(final String message) {
            // **********
// Intentional Blank
            // **********
        }

        @Override
        public void toastDisplay(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                // Only this toast variant is shown; the other two toast callbacks do nothing.
                displayToastShort(message);
                }
            });
        }
    };

    private void initializeProgressBar() {
        mProgressBar = (ProgressBar) findViewById(R.id.mass_progressBar);
        mProgressBar.setProgress(0);
    }

    /*
     * Animation start
     */
    private void moveImageStart() {
        // A new LoopEngine on each start; the Handler binds to the calling thread's looper, here
        // the UI thread.
        loopEngine = new LoopEngine();
        loopEngine.start();
    }

    /*
     * Starting algorithm
     */
    private void start() {
        final Intent intent = getIntent();
        final boolean isStartAtBootBoot = intent
                .getBooleanExtra("IS_BROADCAST_NOT_STOP", false);
        final boolean isReCheck = intent
                .getBooleanExtra("isRecheck", false);

        // A stop is broadcast only for a plain launch; with either the IS_BROADCAST_NOT_STOP or
        // the isRecheck extra set, it is skipped.
        if (!isStartAtBootBoot && !isReCheck) {
            this.broadcastStop();
        }

        moveImageStart();
        // Loader id 0 is the same id onPause destroys; onCreateLoader supplies the CheckTask.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    /*
     * Moving algorithm
     */
    final void update() {
        // Animates from the point 10 degrees back to the current point on an ellipse with
        // half-axes imageWidth/2 and imageHeight/2, shifted by -10 px; with both sizes 40 at
        // exDegrees 0 this hops from (-13, 9) to (-10, 10), the casts truncating toward zero.
        double radian = Math.toRadians(exDegrees);
        int x = (int) (-10 + (imageWidth / 2 * Math.sin(radian)));
        int y = (int) (-10 + (imageHeight / 2 * Math.cos(radian)));
        exDegreesbefore = exDegrees - RADINCHANGE;
        radian = Math.toRadians(exDegreesbefore);
        int x2 = (int) (-10 + (imageWidth / 2 * Math.sin(radian)));
        int y2 = (int) (-10 + (imageHeight / 2 * Math.cos(radian)));
        TranslateAnimation animation = new TranslateAnimation(x2, x, y2, y);
        animation.setDuration(MOVETIME);
        mImageViewChoshinki.startAnimation(animation);
        // Advancing after drawing makes the next tick start where this one ended.
        exDegrees += RADINCHANGE;
    }

    /**
     * Back on key-down returns isStarted, which onCreate sets true, so Back is consumed for the
     * life of the screen; other keys and Back's key-up fall through to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                return isStarted;
            default:
            }
        case KeyEvent.ACTION_UP:
        default:
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);

        // Inflate view.
        setContentView(R.layout.mass_nepital_activity_process_in);
        this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.mass_nepital_header_ap);

        /*
         * Obtain instances of some UI components for further modification
         * purpose.
         */
        mTextViewErrorMessage = (TextView) findViewById(R.id.mass_errortext);
        mImageViewChoshinki = (ImageView) findViewById(R.id.mass_choshinkiImageView);
        mImageViewIcon = (ImageView) findViewById(R.id.mass_icon);
        mImageViewSpIcon = (ImageView) findViewById(R.id.mass_icon_spn);
        mImageViewSpStat = (ImageView) findViewById(R.id.mass_icon_spn_stat);
        mImageViewAPStat = (ImageView) findViewById(R.id.mass_icon_ap_stat);
        mImageViewLanStat = (ImageView) findViewById(R.id.mass_icon_lan_stat);
        mImageViewInternetStat = (ImageView) findViewById(R.id.mass_icon_internet_stat);

        // Modify UI component.
        mImageViewTextAP = (ImageView) findViewById(R.id.mass_text_ap);
        // Read once here; onCreateLoader reuses it to choose the connection, and any value other
        // than nec or buffalo gets the modem label.
        mSelectedAP = Stored.get(this).getString("selected_maker", null);

        if ("nec".equals(mSelectedAP)) {
            mImageViewTextAP.setImageResource(R.drawable.mass_nepital_txt_nec);
        } else if("buffalo".equals(mSelectedAP)) {
            mImageViewTextAP.setImageResource(R.drawable.mass_nepital_txt_buffalo);
        } else {
            mImageViewTextAP
                    .setImageResource(R.drawable.mass_nepital_txt_modem);
        }

        // Set before start so isContinue is already true when the check begins.
        Stored.setContinue(this, true);
        initializeProgressBar();

        isStarted = true;

        start();
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        startMills = System.currentTimeMillis();
        ACheckConnection connection = null;

        // Same maker test as the label in onCreate, so a missing or unknown maker uses
        // CheckConnectionOther.
        if ("buffalo".equals(mSelectedAP)) {
            connection  = new CheckConnectionBuffalo(this, progressListener);
        } else if ("nec".equals(mSelectedAP)) {
            connection  = new CheckConnectionNEC(this, progressListener);
        } else {
            connection  = new CheckConnectionOther(this, progressListener);
        }
        mCheckTask = new CheckTask(this, connection);
        return mCheckTask;
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        // Destroyed right away so the same result is not delivered again.
        getSupportLoaderManager().destroyLoader(loader.getId());

        // A cleared flag means onPause ran during the check, so no result screen is opened.
        if (!Stored.isContinue(this)) {
            finish();
        } else {
            loopEngine.stop();

            final long endMills = System.currentTimeMillis();
            // Milliseconds to seconds as a float; e.g. 12345 ms logs 12.345.
            final float processTime = (endMills - startMills) / 1000f;

            LogUtil.d(TAG, "process time sec: " + processTime);

            Intent intent = null;

            // True from CheckTask opens the success screen, false the failure screen.
            if (data) {
                intent = new Intent(this, ActivityProcessResultSucceed.class);
            } else {
                intent = new Intent(this, ActivityProcessResultFailure.class);
            }

            intent.setAction(Intent.ACTION_VIEW);

            // Set before startActivity so the onPause caused by leaving skips broadcastRestart.
            isCallNextActivity = true;
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        // ********
// Intentional Blank
        // ********
    }

    /**
     * Any pause ends the screen: the cleared flag lets a running check stop, loader 0 is
     * destroyed, and a restart is broadcast unless a result screen was started.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Stored.setContinue(this, false);

        if (loopEngine != null) {
            // stop only clears a flag; a tick already queued still runs but does nothing.
            loopEngine.stop();
        }

        getSupportLoaderManager().destroyLoader(0);

        if (!isCallNextActivity) {
            broadcastRestart();
        }

        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Sizes are known only after layout, so they are read on focus change; integer math gives
        // two fifths, e.g. a 123 px icon gives 123 / 5 * 2 = 48.
        imageWidth = mImageViewSpIcon.getWidth() / 5 * 2;
        imageHeight = mImageViewSpIcon.getHeight() / 5 * 2;
    }

    /**
     * Repeats update on its thread's queue every 50 ms while isUpdate is true.
     */
    private class LoopEngine extends Handler {
        private boolean isUpdate;

        @Override
        public void handleMessage(Message msg) {
            if (this.isUpdate) {
                update();
                this.sendMessageDelayed(this.obtainMessage(0), 50);
            }
        }

        public void start() {
            this.isUpdate = true;
            // The first tick runs directly on the calling thread; later ticks arrive through
            // sendMessageDelayed.
            this.handleMessage(new Message());
        }

        public void stop() {
            this.isUpdate = false;
        }
    }
}
