/*
 * Runs an Android background service that feeds accelerometer samples into an SHKDriver, polls it
 * every 62 ms for an estimate, and passes each result to the finishEstimate and onResult hooks
 * that subclasses override. Most control goes through one Handler. The public start and stop
 * methods, the timer tasks and the alarm intents that reach onStartCommand all post event codes,
 * and dispatchMessage maps each code to the method of the same name. startEstimate builds the
 * driver and starts the estimate timer, the sensor listener and a repeating working-check alarm.
 * startSleeping suspends the timer and sensor and arms a repeating sleep alarm; each alarm runs a
 * one-second sensor check that either resumes estimation or returns to idle. The driver, timers,
 * sensor flag and the rolling results window are shared state, torn down by stopEstimate, which
 * onDestroy also calls.
 */
package jp.nortara.lib.android.shaka.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.nortara.lib.android.bean.Screen;
import jp.nortara.lib.android.bean.Sector;
import jp.nortara.lib.android.common.LogCatDebug;
import jp.nortara.lib.android.shaka.ActiveReasonBean;
import jp.nortara.lib.android.shaka.ResultBean;
import jp.nortara.lib.android.shaka.driver.SHKDriver;
import jp.nortara.lib.android.shaka.driver.SHKDriver.AccUsageType;
import jp.nortara.lib.android.shaka.driver.SHKResult;
import jp.nortara.lib.android.shaka.surfaceView.MoveType;
import jp.nortara.lib.textWriter.TextWriter;

/**
 * 推定サービスの親
 */
 public abstract class AbstractServiceEstimate extends Service {

    /* タグ */
    private final static String WAKELOCK_TAG = "jp.nortara.shakaviewer.ServiceShaka";

    /**
     * Holds the runtime subclass, so the alarm Intents built with it restart the concrete service
     * rather than this abstract one, and log lines are tagged with the subclass.
     */
    protected Class thisClass = getClass();

    private static final boolean DEBUG = false;

    //センサーを使う場合
    private SensorManager sensorManager = null;

    //WakeLock を使う場合
    private PowerManager powerManager = null;
    /**
     * stopWakeLock releases this and clears it together with powerManager, but only while
     * isWakeLock is true.
     */
    private PowerManager.WakeLock wakeLock = null;

    /* タイマー */
    private Timer timerRestartCheck = null;
    /**
     * Holds the single delayed sleep-check task; a non-null value means a check is pending.
     */
    private Timer timerSleeping = null;
    /**
     * Holds the repeating estimate tick. startShakaTimer and stopShakaTimer keep it non-null
     * exactly while estimation is scheduled.
     */
    private Timer timerShaka = null;

    /* Command 用の定数 */

    // イベント処理の基本定数
    private static final int ESRV_EVENT_BASE = 0;

    // SHKDriverイベント処理
    private static final int ESRV_EVENT_START_ESTIMATE = ESRV_EVENT_BASE + 1; /*状態推定開始*/
    /**
     * These codes (base plus 1 through 13) are Message.what values. dispatchMessage switches on
     * them twice, once for the trace label and once for the call, so a new code needs a case in
     * both switches.
     */
    private static final int ESRV_EVENT_STOP_ESTIMATE = ESRV_EVENT_BASE + 2;/*状態推定終了*/

    private static final int ESRV_EVENT_START_WAKE_LOCK = ESRV_EVENT_BASE + 3;  /* WakeLock 開始 */
    private static final int ESRV_EVENT_STOP_WAKE_LOCK = ESRV_EVENT_BASE + 4; /* WakeLock 終了 */
    private static final int ESRV_EVENT_START_ACC = ESRV_EVENT_BASE + 5; /* Acc開始 */
    private static final int ESRV_EVENT_STOP_ACC = ESRV_EVENT_BASE + 6;/* Acc終了 */
    private static final int ESRV_EVENT_START_SLEEPING = ESRV_EVENT_BASE + 7; /* スリーピング開始 */
    private static final int ESRV_EVENT_STOP_SLEEPING = ESRV_EVENT_BASE + 8;/* スリーピング終了 */
    private static final int ESRV_EVENT_START_SLEEP_CHECK = ESRV_EVENT_BASE + 9;/* スリープ確認開始 */
    private static final int ESRV_EVENT_STOP_SLEEP_CHECK = ESRV_EVENT_BASE + 10; /* スリープ確認終了 */
    private static final int ESRV_EVENT_STOP_SERVICE = ESRV_EVENT_BASE + 11; /* サービス停止 */
    /**
     * The 62 ms estimate timer posts SHAKA_ESTIMATE; onStartCommand posts CHECK_WORKING when the
     * working-check alarm fires.
     */
    private static final int ESRV_EVENT_SHAKA_ESTIMATE = ESRV_EVENT_BASE + 12;
    private static final int ESRV_EVENT_CHECK_WORKING = ESRV_EVENT_BASE + 13;

	/* Intent 関連 */
    private static final String INTENT_EXTRA_NAME_WORKING_CHECK = "jp.nortara.shakaviewer.lib.WorkingCheck";
    /**
     * onStartCommand matches only on the extra's key, never on this value. The key string is also
     * set as the Intent type. Intent equality includes type and component but not extras, and that
     * is what lets the stop methods rebuild a matching PendingIntent.
     */
    private static final int INTENT_EXTRA_VALUE_WORKING_CHECK = 1;
    /**
     * True while the repeating working-check alarm is armed.
     */
    private boolean isWorkingCheck;
    private static final String INTENT_EXTRA_NAME_SLEEPING = "jp.nortara.shakaviewer.lib.Sleeping";
    private static final int INTENT_EXTRA_VALUE_SLEEPING = 1;

    /**
     * Guards startSleeping, so a second call while already sleeping does nothing.
     */
    private boolean isSleeping;

    private int accUsageTypeId;

    /**
     * 推定を繰り返すインターバル<br>
     * 単位:ms
     */
    private static final long SHAKA_WORK_INTERVAL = 62L;

    /**
     * Baseline cell sector. setSleepingCheckInfo sets it when sleep starts, and each checkSleeping
     * compares the current sector against it and then replaces it.
     */
    private Sector sector;

    /* Service 関連 */
    /**
     * スリーピングチェックを開始する Service の再起動までの時間<br>
     * 単位:ms
     */
    private static final int SLEEP_CHECK_INTERVAL = 30000;

    /**
     * スリーピングチェック時間<br>
     * 必ず SLEEP_CHECK_INTERVAL より小さい値にする<br>
     * 単位:ms
     */
    private static final long SLEEP_CHECK_LENGTH = 1000;

    private static final double PASSIVE_RESULT_UNKNOWN_SECOND = 10;

    /* 受信した加速度データの数 */
    int accCount;

    /* CSV 関連 */
    private static final String csvSeparator = ",";
    /**
     * Names one CSV per day, so all rows from one calendar day go to the same file.
     */
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Timestamps each CSV row; the underscore keeps the stamp free of spaces.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");

    /* ファイル関連 */
    /* ファイルセパレーター */
    private static final String fileSeparator = File.separator;

    /* SHaKA Driver */
    SHKDriver driver = null;
 
    // 定期スリープ機能を利用する
    private boolean isEnableSleep = true;

    private int preSteps = 0;

    /* 加速度センサー利用状態 */
    private boolean isWorkingAcc = false;

    /* WakeLock 中かどうか */
    private boolean isWakeLock = false;

    /* 直前の Active 判定 */
    int isActivePre = -1;

    /* 直前の Active の取得期間 */
    private int activeCounter;

    private List results;

    private List symbolizedActive;

    /**
     * stopEstimate resets these four tallies to empty, empty, -1 and 0, so each estimation run
     * starts without them.
     */
    private List records = new ArrayList();
    private Map rfCounter = new HashMap();
    private int rfRecent = -1;
    private int rfRecentCounter = 0;
    private int preResult = -2;

    /* スリープ理由 */
    int activeReason;
    /**
     * checkSleeping reads this to decide which sector comparison counts as a change: after STOP, a
     * different sector; after MOTOR, the same sector.
     */
    private int sleepReason = -1;

    private int preActiveType = -1;
    private int preActiveCounter = 0;

    /* 現在設定されている加速度センサーデータの取得周期のID */
    private int accFrequencyTypeId = SensorManager.SENSOR_DELAY_UI;

    /* Active の判定を行う際の過去結果数 */
    private int isActiveSummaryCount = 0;

    /**
     * Zero is the value of Context.MODE_PRIVATE.
     */
    private static final int PREFERENCE_NORMAL = 0;
    /**
     * start() writes these keys in the "shaka" preferences and startEstimate reads them back, with
     * defaults of SENSOR_DELAY_UI and 5.
     */
    private static final String PREFERENCE_ACC_TYPE = "accType";
    private static final String PREFERENCE_IS_ACTIVE_SUMMARY_COUNT = "isActiveSummaryCount";

    /**
     * While this is false, writeShakaViewerLog writes nothing, including the handler trace lines.
     */
    private boolean enableShakaViewerLog = false;

    /**
     * WakeLock を開始
     */
    private void startWakeLock() {

    }

    /**
     * Runs when the sleep alarm fires. Cancelling first keeps at most one check timer alive, so
     * the null test below always passes. The driver's acc summary is cleared so the check sees
     * only samples from this one-second window.
     */
    final void startSleepCheck(){
        stopSleepCheck();

        if(timerSleeping==null){
            LogCatDebug.d(getClass());

            if(isActiveDriver()){
                driver.clearAccSummary();
            }

            startAcc();

            timerSleeping = new Timer(true);
            timerSleeping.schedule(getTimerTaskSleeping(), SLEEP_CHECK_LENGTH);
        }
    }

    /**
     * The task runs on the Timer's daemon thread. A nonzero activeReason, meaning the device moved
     * or the sector changed, wakes the service: the check and the sleep alarm are stopped and
     * estimation resumes. Zero keeps it asleep: the check, sensor and wake lock stop until the
     * next alarm.
     */
    private TimerTask getTimerTaskSleeping(){

        return new TimerTask() {
            @Override
            public void run() {
                activeReason = checkSleeping().toId();

                if(activeReason != 0){

                    // Resets to -1, the starting value, so no result from before sleep counts as
                    // the previous one.
                    isActivePre = -1;

                    handler.sendMessage(handler.obtainMessage(ESRV_EVENT_STOP_SLEEP_CHECK));
                    handler.sendMessage(handler.obtainMessage(ESRV_EVENT_STOP_SLEEPING));

                    if(isActiveDriver()){
                        // resume runs here on the timer thread, while the stop steps above are
                        // only queued. They can therefore run after the estimate timer restarts,
                        // and neither of them touches timerShaka.
                        resume();
                    }

                }else{
                    handler.sendMessage(handler.obtainMessage(ESRV_EVENT_STOP_SLEEP_CHECK));
                    handler.sendMessage(handler.obtainMessage(ESRV_EVENT_STOP_ACC));
                    handler.sendMessage(handler.obtainMessage(ESRV_EVENT_STOP_WAKE_LOCK));
                }
            }
        };
    }

    /**
     * Acc を開始
     */
    final void startAcc(){
        // The flag prevents registering the listener twice. It is set even when the device lists
        // no accelerometer, so stopAcc still runs its unregister step later.
        if(!isWorkingAcc){
            LogCatDebug.d(getClass(), accFrequencyTypeId);

            sensorManager  = (SensorManager)getSystemService(SENSOR_SERVICE);

            List<Sensor> listSensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

            if(listSensor.size()>0){
                // Registers only the first accelerometer, at the rate loaded from preferences in
                // startEstimate.
                sensorManager.registerListener(sensorEventListener,  listSensor.get(0), accFrequencyTypeId);
            }
            isWorkingAcc=true;
        }

    }

    /**
     * Shaka のタイマーを開始
     */
	private void startShakaTimer(){

		 // Cancelling first means repeated calls from startEstimate and resume never leave two
		 // timers running. Timer.schedule with a period is fixed-delay: the first tick comes after
		 // 62 ms, and each later tick 62 ms after the previous one started.
		 stopShakaTimer();

		 if(timerShaka==null){
			 LogCatDebug.d(getClass());

			 timerShaka = new Timer(true);
			 timerShaka.schedule(getTimerTaskDoWorkShaka(),
					 SHAKA_WORK_INTERVAL, SHAKA_WORK_INTERVAL);
		 }
	 }

    /**
     * 状態推定を開始する
     */
    final void startEstimate(){
    	// The window lists are rebuilt before stopEstimate, which does not touch them, so each run
    	// averages only its own results.
    	results =  new ArrayList();

        symbolizedActive =  new ArrayList();
        for(int i=0; i<5; i++){
        	symbolizedActive.add(0);
        }

        // Tears down any earlier timers, sensor, alarms and driver. The driver is therefore always
        // null afterwards, and a new one is built below.
        stopEstimate();

    	SharedPreferences pref = getSharedPreferences("shaka", PREFERENCE_NORMAL);
    	this.accFrequencyTypeId = pref.getInt(PREFERENCE_ACC_TYPE, SensorManager.SENSOR_DELAY_UI);
    	// With the default of 5, each summary is the mean of the last five 0/1 activity flags.
    	this.isActiveSummaryCount = pref.getInt(PREFERENCE_IS_ACTIVE_SUMMARY_COUNT, 5);

    	LogCatDebug.d(thisClass);

		if(isActiveDriver()){
			LogCatDebug.d(getClass(), "driver != null");
		}else{
			LogCatDebug.d(getClass(), "driver == null");

			driver = new SHKDriver(AbstractServiceEstimate.this, 0, "加速度、基地局位置", AccUsageType.PAIR2);

			// Startup order: estimate timer, wake lock, sensor listener, then the working-check
			// alarm.
			if(isActiveDriver()){
				startShakaTimer();
               	startWakeLock();
                startAcc();
               	// This alarm fires every 30 s. Through checkWorking it rebuilds estimation if the
               	// driver has gone.
               	startWorkingCheck();
           	}
		}

    }

    /**
     * 終了
     */
    final void stopService(){
        LogCatDebug.d(thisClass);

        // stopEstimate has just cleared the sensor flag. If that flag or powerManager is still
        // set, the stop is re-posted through the handler; otherwise stopSelf ends the service at
        // once.
        stopEstimate();

        if(isWorkingAcc||powerManager!=null){
            handler.sendMessage(handler.obtainMessage(ESRV_EVENT_STOP_SERVICE));

        }else{
            stopSelf();
        }

    }

    /**
     * 状態推定を終了する
     */
    final void stopEstimate(){
		LogCatDebug.d(thisClass);

		records.clear();
		rfCounter.clear();
		rfRecent = -1;
		rfRecentCounter = 0;

		this.accCount = 0;

        // Teardown order: sensor, wake lock, sleep alarm, sleep check, working alarm, estimate
        // timer. The driver is freed only after the listener is unregistered and the timer
        // cancelled.
        stopAcc();
        stopWakeLock();

        stopSleeping();
        stopSleepCheck();

        stopWorkingCheck();

        stopShakaTimer();

        if(isActiveDriver()){
            // Nulling after free makes isActiveDriver report false, which every caller checks
            // before touching the driver.
            driver.free();
            driver=null;
        }

   }

    final void stopSleepCheck(){
        if(timerSleeping!=null){
        	LogCatDebug.d(getClass());

            // Timer.cancel discards the pending task. Nulling the field lets startSleepCheck
            // create a fresh timer.
            timerSleeping.cancel();
            timerSleeping = null;
        }
    }

	final void stopAcc(){
       if(isWorkingAcc){
        	LogCatDebug.d(getClass());

            sensorManager.unregisterListener(sensorEventListener);
            // Cleared so that startAcc fetches the SensorManager again on the next start.
            sensorManager = null;
            isWorkingAcc = false;
        }
    }

    final void stopWakeLock(){
        if(isWakeLock){
            LogCatDebug.d(getClass());

            wakeLock.release();
            wakeLock = null;
            powerManager = null;
            isWakeLock = false;
        }
    }

	/**
	 * Rebuilds the same component, type and request code 0 that startSleeping used, so
	 * PendingIntent.getService returns a matching token and cancel removes the repeating alarm.
	 * Cancel does nothing when no alarm is armed.
	 */
	final void stopSleeping(){
        LogCatDebug.d(getClass());

        AlarmManager alarmManager = (AlarmManager)getSystemService(Service.ALARM_SERVICE);

        Intent intent = new Intent(this, thisClass);
        intent.putExtra(INTENT_EXTRA_NAME_SLEEPING, INTENT_EXTRA_VALUE_SLEEPING);
        // The sleeping and working-check Intents differ only in type, not in component or request
        // code. The type is what keeps the two alarms separate PendingIntents, since extras alone
        // would not.
        intent.setType(INTENT_EXTRA_NAME_SLEEPING);

        PendingIntent pending = PendingIntent.getService(this, 0, intent, 0);

        alarmManager.cancel(pending);

        isSleeping = false;
     }

	/**
	 * WorkingCheck を停止
	 */
	private void stopWorkingCheck() {

        // Mirrors stopSleeping, but for the working-check alarm, and it clears isWorkingCheck so
        // startWorkingCheck can arm the alarm again.
        LogCatDebug.d(getClass());

        AlarmManager alarmManager = (AlarmManager)getSystemService(Service.ALARM_SERVICE);

        Intent intent = new Intent(this, thisClass);
        intent.putExtra(INTENT_EXTRA_NAME_WORKING_CHECK, INTENT_EXTRA_VALUE_WORKING_CHECK);
        intent.setType(INTENT_EXTRA_NAME_WORKING_CHECK);

        PendingIntent pending = PendingIntent.getService(this, 0, intent, 0);

        alarmManager.cancel(pending);

        isWorkingCheck =false;
      }

    /**
     * Shaka のタイマーを停止
     */
	private void stopShakaTimer() {
        if(timerShaka!=null){
            LogCatDebug.d(getClass());
            timerShaka.cancel();
            timerShaka = null;
        }
	}

	/**
	 * Only entered while not sleeping. It suspends the estimate timer, stops the sensor and wake
	 * lock, and arms a wake-up alarm that triggers a sleep check every 30 s.
	 */
	final void startSleeping(){
        if(!isSleeping){
            // Cancels any leftover sleep alarm, and clears isSleeping, before the flag is set true
            // below.
            stopSleeping();

            LogCatDebug.d(getClass());
            isSleeping = true;

            /* 賦形推定結果通知を停止 */
            if(isActiveDriver())            	suspend();

            /* 加速度センサー を停止 */
            stopAcc();

            stopWakeLock();

            // Cleared so the next sleep check alone decides whether to wake.
            activeReason = 0;

            /* スリーピングチェック開始用の Intent を生成 */
            AlarmManager alarmManager = (AlarmManager)getSystemService(Service.ALARM_SERVICE);

            Intent intent = new Intent(this, thisClass);
            intent.putExtra(INTENT_EXTRA_NAME_SLEEPING, INTENT_EXTRA_VALUE_SLEEPING);
            intent.setType(INTENT_EXTRA_NAME_SLEEPING);

            PendingIntent pending = PendingIntent.getService(this, 0, intent, 0);

            // RTC_WAKEUP wakes the device. The first delivery comes 30000 ms from now and then
            // every 30000 ms, so each 1000 ms check ends well before the next one starts.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + SLEEP_CHECK_INTERVAL, SLEEP_CHECK_INTERVAL, pending);

            // Records the starting sector as the baseline and clears the acc summary for the first
            // check.
            setSleepingCheckInfo();
         }
    }

	private TimerTask getTimerTaskDoWorkShaka() {

		return new TimerTask() {
		    @Override
		    public void run() {
		    	// The tick only posts a message. doWorkShaka therefore runs on the handler thread,
		    	// in order with the start and stop events.
		    	handler.sendMessage(handler.obtainMessage(ESRV_EVENT_SHAKA_ESTIMATE));
		    }
		};
	}

    /**
     * ハンドラ定義
     */
    Handler handler = new Handler(){
        // Overriding dispatchMessage bypasses handleMessage. The handler is created with the
        // service instance, so it uses that thread's Looper, the main thread for a service. The
        // first switch only picks the trace label; the second does the work.
        @Override
        public void dispatchMessage(Message msg) {

            String string = null;

            switch(msg.what){
            
            case ESRV_EVENT_START_ESTIMATE:
                string = "startEstimate()"; break;

            case ESRV_EVENT_STOP_ESTIMATE:
                string = "stopEstimate()"; break;

            case ESRV_EVENT_START_WAKE_LOCK:
                string = "startWakeLock()"; break;

            case ESRV_EVENT_STOP_WAKE_LOCK:
                string = "stopWakeLock()"; break;

            case ESRV_EVENT_START_ACC:
                string = "startAcc()"; break;

            case ESRV_EVENT_STOP_ACC:
                string = "stopAcc()"; break;

            case ESRV_EVENT_START_SLEEPING:
                string = "startSleeping()"; break;

            case ESRV_EVENT_STOP_SLEEPING:
                string = "stopSleeping()"; break;

            case ESRV_EVENT_START_SLEEP_CHECK:
                string = "startSleepCheck()"; break;
                
            case ESRV_EVENT_STOP_SLEEP_CHECK:
                string = "stopSleepCheck()"; break;

            case ESRV_EVENT_STOP_SERVICE:
                string = "stopService()"; break;

            case ESRV_EVENT_SHAKA_ESTIMATE:
                string =  "doWorkShaka()"; break;

            case ESRV_EVENT_CHECK_WORKING:
                string =  "checkWorking()"; break;

            default:
            	super.dispatchMessage(msg);
            }

            // For an unknown code the label stays null, so the trace reads "null".
            writeShakaViewerLog("[handler: "+string+"]");

            switch(msg.what){
            
            case ESRV_EVENT_START_ESTIMATE:
                startEstimate(); break;

            case ESRV_EVENT_STOP_ESTIMATE:
                stopEstimate(); break;

            case ESRV_EVENT_START_WAKE_LOCK:
            	startWakeLock(); break;

            case ESRV_EVENT_STOP_WAKE_LOCK:
                stopWakeLock(); break;

            case ESRV_EVENT_START_ACC:
                startAcc(); break;

            case ESRV_EVENT_STOP_ACC:
                stopAcc(); break;

            case ESRV_EVENT_START_SLEEPING:
                startSleeping(); break;

            case ESRV_EVENT_STOP_SLEEPING:
                stopSleeping(); break;

            case ESRV_EVENT_START_SLEEP_CHECK:
                startSleepCheck(); break;
                
            case ESRV_EVENT_STOP_SLEEP_CHECK:
                stopSleepCheck(); break;

            case ESRV_EVENT_STOP_SERVICE:
                stopService(); break;

            case ESRV_EVENT_SHAKA_ESTIMATE:
                doWorkShaka(); break;

            case ESRV_EVENT_CHECK_WORKING:
                checkWorking(); break;

            default:
            	super.dispatchMessage(msg);
            }
        }
    };

    /**
     * Forwards each accelerometer sample to the driver only while a driver exists. accCount counts
     * the samples received since the last result.
     */
    private SensorEventListener sensorEventListener = new SensorEventListener(){

       @Override
       public void onAccuracyChanged(Sensor sensor, int accuracy) {

       }

       @Override
       public void onSensorChanged(SensorEvent event) {
           switch (event.sensor.getType()) {
               case Sensor.TYPE_ACCELEROMETER:
                   if(isActiveDriver()){
                       accCount++;
                       driver.setAccInfo(event.values);
                   }

                   break;
           }
       }
   };
 
    /**
     * Shaka を実行する
     */
	final void doWorkShaka() {
		// Polls the driver once per tick. A null result means nothing was produced this tick, and
		// no state changes.
		if(isActiveDriver()){
			SHKResult result = driver.doWorkShaka();

			if(result!=null){
		    	if(result!=null){
		    		Date date = new Date();

		    		/* Build CSV */
		    		ResultBean bean = new ResultBean();

		    		/* Base Data */
		    		bean.time = date;
		    		bean.timeString = dateTimeFormat.format(date);

		    		/* Result Data */
		    		bean.mode = result.getEstimateMode();

		    		// Records whether the screen was on when this result arrived.
		    		bean.isScreenOn = Screen.isScreenOn(AbstractServiceEstimate.this);

		    		/* 賦形推定結果 */
		    		bean.symbolizeId = result.getSymbolizedId();
		    		bean.isActive = result.isRunActive();

                    bean.activeCounter = result.getRunActiveCounter();
                    // Copies the driver's run-active counter and summed active value, which are
                    // later kept in activeCounter.
                    bean.activeLevel = result.getRunActiveValueSummary();

		    		/* 解析後の重み */
		    		bean.symbolizedPowerSpectrum = result.getSymbolizedPowerSpectrum();

		    		bean.symbolizedWeight = result.getSymbolizedWeight();
		    		bean.symbolizedWeightTopIndex = result.getSymbolizedWeightTopIndex();

		    		/* 解析前の PS 値 */
		    		bean.fftRaw = result.getRawPowerSpectrum();

		    		/* 解析前の PS 値の正規化後の値 */
		    		bean.fftRawNorm = result.getRawPowerSpectrumNorm();

		    		/* 賦形推定結果のサマリ */
		    		bean.summarySymbolizedWeight = result.getSummarySymbolizedWeight();

		    		bean.summarySymbolizedWeightTopIndex = result.getSummarySymbolizedWeightTopIndex();
		    		bean.summarySymbolizedWeightInputNum = result.getSummarySymbolizedWeightInputNum();

					writeShakaViewerLog("[setNativeData]");

		    		/* 賦形推定結果の過去サマリ */

		    		if(bean.isActive == 1){
		    			// Stores 1 for an active result and 0 for anything else, so the window
		    			// average is the fraction of active results.
		    			results.add(1);
		    		}else{
		    			results.add(0);
		    		}
					writeShakaViewerLog("[isActiveHistorySize] "+results.size()+ " == " +isActiveSummaryCount);

		    		// When the window reaches isActiveSummaryCount, it is averaged and its oldest
		    		// entry removed, leaving count-1 entries, so every later tick yields a new
		    		// moving average. Example with count 5: flags 1,0,1,1,0 give 3/5 = 0.6, and
		    		// 0,1,1,0 remain. A count below 1 never matches, so no summary is made.
		    		if(results.size() == isActiveSummaryCount){
		    			float temp = 0;
		    			for(Integer value:(List<Integer>)results){
		    				temp+=value;
		    			}
		    			results.remove(0);

			    		float sum =  temp / isActiveSummaryCount;
			    		// finishEstimate gets the average before onResult gets the bean. If the
			    		// window is not yet full, bean.isActiveSummary keeps its default.
			    		finishEstimate(sum);
			    		bean.isActiveSummary = sum;

						writeShakaViewerLog("[finishEstimate] "+bean.isActiveSummary);
		    		}
		    		// Called for every non-null result, whether or not a summary was computed.
		    		onResult(bean);

		    		isActivePre = bean.isActive;

		    		/* Active の取得期間を保持 */
                    activeCounter = bean.activeCounter;

		    		/* 受信した加速度データの数を初期化 */
		    		this.accCount = 0;
		    	}
			}
		}
	}

	/**
     * 状態推定の繰り返し処理を再開するメソッド
     */
	final void resume(){
    	LogCatDebug.d(getClass());

		// Resets the driver before the timer restarts. Callers must ensure the driver exists; the
		// sleep task checks this.
		driver.reset();

	    // 繰り返し処理を再開
   		startShakaTimer();
    }

    /**
     * 状態推定の繰り返し処理を停止させるメソッド
     */
    private void suspend(){
    	LogCatDebug.d(getClass());

	    // Only the estimate timer stops; the driver and its state stay alive for resume.
	    stopShakaTimer();
    }

    /**
     * Builds the per-day result CSV path under external storage and writes ResultBean's header
     * only when the file does not exist yet.
     */
    private File checkShakaResultFile(Date date){

		//External Directory 下に shakaviewer ディレクトリを作成する
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + fileSeparator + "shakaviewer");
   	 	// The mkdirs result is ignored. If the directory cannot be made, the header write throws
   	 	// IOException and the error is only logged.
   	 	dir.mkdirs();

   	 	String name = "shaka_result_" + dayFormat.format(date) + ".csv";

		//ファイル名とパスを指定し、ファイルを作成
		File file =  new File(dir.getPath() + fileSeparator + name);

		if (!file.exists()) {
			//新規ファイル
			try {
				TextWriter.onceWriteLine(file, ResultBean.getHeader(), false);
			} catch (IOException e) {
				LogCatDebug.w(e);
			}
		}

		return file;
    }


    /**
     * Clears the acc summary, makes sure the day's sleep CSV has a header, then appends an "sct"
     * row with isSleepStart=1 and the current sector id, and keeps that sector as the baseline.
     */
    private void setSleepingCheckInfo(){
    	if(isActiveDriver()){
    		driver.clearAccSummary();
    	}

		File dir = new File(Environment.getExternalStorageDirectory().getPath() + fileSeparator + "shakaviewer");

		Date date = new Date();
		String dateStr = dateTimeFormat.format(date);

   	 	String name = "shaka_sleep_" + dayFormat.format(date) + ".csv";
		File file =  new File(dir.getPath() + fileSeparator + name);

		if (!file.exists()) {
			//新規ファイル
			try {
				TextWriter.onceWriteLine(file, "time,recordType,isSleepStart,isEnable,locationId", false);
			} catch (IOException e) {
				LogCatDebug.w(e);
			}
		}

		TextWriter writer = new TextWriter(true);
		try {
			writer.open(file);

			//sectorId
			sector = new Sector(this);

			writer.writeLine(dateStr+",sct,1,1,"+sector.id);


		} catch (IOException e) {
			LogCatDebug.w(e);
		}finally{
			// Closing in finally releases the file even when opening or writing fails.
			writer.close();
		}

    	return;
     }



    /**
     * Returns an ActiveReasonBean whose flags say why to wake. The sleep task calls toId on it and
     * treats any nonzero id as a reason to resume.
     */
    final ActiveReasonBean checkSleeping(){

		File dir = new File(Environment.getExternalStorageDirectory().getPath() + fileSeparator + "shakaviewer");

		Date date = new Date();
		String dateStr = dateTimeFormat.format(date);

   	 	String name = "shaka_sleep_" + dayFormat.format(date) + ".csv";
		File file =  new File(dir.getPath() + fileSeparator + name);

		if (!file.exists()) {
			//新規ファイル
			try {
				TextWriter.onceWriteLine(file, "time,recordType,isSleepStart,isEnable,locationId", false);
			} catch (IOException e) {
				LogCatDebug.w(e);
			}
		}

		ActiveReasonBean result = new ActiveReasonBean();
		TextWriter writer = new TextWriter(true);
		try {
			writer.open(file);

			List accSummary;

			// 3 次元加速度データのサマリ
			if(isActiveDriver()){
				accSummary = driver.getAccSummary();

	   			//スリープ中に動いたか
	   			if(accSummary.size() > 1){

			   		int accChangeCounter = 0;
			        for(int i=1; i<accSummary.size(); i++){

			        	// Counts upward crossings: an entry above 1100 whose predecessor is below
			        	// 1100. For example, 1000,1200,1150,900,1300 gives 2 (at the second and
			        	// fifth entries). Values of exactly 1100 count on neither side, so
			        	// 1000,1100,1200 gives 0.
			        	if(((Integer) accSummary.get(i)).intValue()>1100&&((Integer) accSummary.get(i-1)).intValue()<1100){
			        		accChangeCounter++;
			        	}
			        }

			        if(accChangeCounter>0){
						result.isChangeAcc =true;

						LogCatDebug.d(thisClass,"accChangeCounter: "+accChangeCounter);
			        }
	   			}
			}else{
				accSummary = new ArrayList();
			}

			//sectorId
			Sector sector = new Sector(this);

			// With no baseline sector, the check always reports a change.
			if(this.sector==null){
				result.isChangeSector =true;

				LogCatDebug.d(thisClass,"sectorId: "+this.sector+" -> "+sector.id);
			}else if(sleepReason == MoveType.STOP.getIndex() && !sector.equals(this.sector)){
				//停止 -> 基地局変化
				result.isChangeSector =true;
				// After a STOP, a move to a different sector counts as a reason to wake.
				LogCatDebug.d(thisClass,"sectorId: "+this.sector.id+" -> "+sector.id);

			}else if(sleepReason == MoveType.MOTOR.getIndex() && sector.equals(this.sector)){
				//移動 -> 基地局変化なし
				result.isChangeSector =true;
				// After a MOTOR, staying in the same sector counts as a reason to wake.
				LogCatDebug.d(thisClass,"sectorId: "+this.sector.id+" -> "+sector.id);
			}

			// The current sector becomes the baseline for the next check, whatever the outcome.
			this.sector = sector;

			// Writes an "acc" row with the summary's size and its printed list form; this list is
			// empty when there is no driver.
			writer.writeLine(dateStr+",acc,"+accSummary.size()+","+accSummary);

			// Writes an "sct" row with isSleepStart=0, marking a check rather than the start of
			// sleep.
			writer.writeLine(dateStr+",sct,0,1,"+sector.id);

		} catch (IOException e) {
			LogCatDebug.w(e);
		}finally{
			writer.close();
		}

		return result;
    }

   /**
    * Restarts only when the driver is gone, because startEstimate would otherwise tear down a
    * running estimation.
    */
   final void checkWorking(){
	   LogCatDebug.d(getClass(), isActiveDriver());

	   if(!isActiveDriver())	   	startEstimate();
   }

    private void startWorkingCheck(){
      // stopWorkingCheck clears isWorkingCheck, so the guard below always passes and the alarm is
      // re-armed.
      stopWorkingCheck();

       if(!isWorkingCheck){
           LogCatDebug.d(getClass());
           isWorkingCheck = true;

            /* ワーキングチェック用の Intent を生成 */
            AlarmManager alarmManager = (AlarmManager)getSystemService(Service.ALARM_SERVICE);

            Intent intent = new Intent(this, thisClass);
            intent.putExtra(INTENT_EXTRA_NAME_WORKING_CHECK, INTENT_EXTRA_VALUE_WORKING_CHECK);
            intent.setType(INTENT_EXTRA_NAME_WORKING_CHECK);

            PendingIntent pending = PendingIntent.getService(this, 0, intent, 0);

        	alarmManager.setRepeating( AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + SLEEP_CHECK_INTERVAL,
                SLEEP_CHECK_INTERVAL,
                pending
        	);
        }
    }

	/*
	 * Activity から利用できるメソッド
	 */
	public void start(int accUsageTypeId, int isActiveSummaryCount){
    	SharedPreferences pref = getSharedPreferences("shaka", PREFERENCE_NORMAL);
		 SharedPreferences.Editor e = pref.edit();
		 // Writes the current accFrequencyTypeId and the given summary count; startEstimate reads
		 // both back.
		 e.putInt(PREFERENCE_ACC_TYPE, accFrequencyTypeId);
		 e.putInt(PREFERENCE_IS_ACTIVE_SUMMARY_COUNT, isActiveSummaryCount);
		 e.commit();

		 // Posting makes startEstimate run on the handler thread after any messages already
		 // queued.
		 handler.sendMessage(handler.obtainMessage(ESRV_EVENT_START_ESTIMATE));
	}

	public void stop(){
		 handler.sendMessage(handler.obtainMessage(ESRV_EVENT_STOP_ESTIMATE));
	}

	public boolean isActiveDriver(){
		return (driver!=null) ? true : false;
    }

    /**
     * Hook for subclasses. sum is the mean of 0/1 flags, so it lies between 0 and 1.
     */
    protected void finishEstimate(float sum){
		  LogCatDebug.d(thisClass);
	  }

	/**
	 * Hook for subclasses, called with the bean built from each non-null result.
	 */
	protected void onResult(ResultBean bean){
		  LogCatDebug.d(thisClass);
	  }

    /*****************************************************

     PUBLIC METHOD

     *****************************************************/

    /**
     * 現在設定されている加速度センサーデータの取得周期のIDの値を返す
     *
     * @return 加速度センサーデータの取得周期のID
     */
    public int getAccFrequencyTypeId(){
        return this.accFrequencyTypeId;
    }

    protected void setAccUsageTypeId(int accUsageTypeId){
        this.accUsageTypeId = accUsageTypeId;
    }
    /**
     * 加速度センサーデータの取得周期を設定するメソッド
     * <pre>
     * SensorManager.SENSOR_DELAY_NORMAL: 200000 us( 200 ms/5Hz)
     * SensorManager.SENSOR_DELAY_UI: 60000us ( 60 ms/16.6Hz)
     * SensorManager.SENSOR_DELAY_GAME: 20000 us (20 ms/50Hz)
     * SensorManager.SENSOR_DELAY_FASTEST: 0us (NO_DELAY/endless Hz)
     *</pre>
     *
     * @param accFrequencyTypeId 加速度センサーデータの取得周期
     */
    protected void setAccFrequencyTypeId(int accFrequencyTypeId){
        this.accFrequencyTypeId = accFrequencyTypeId;
    }

    @SuppressWarnings("deprecation")
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogCatDebug.d(thisClass);

        try{

            // A null intent or missing extras throws here, and the catch below ignores it. The
            // first key matching either alarm extra decides the event, and the loop breaks.
            for(String key: intent.getExtras().keySet()){

                LogCatDebug.d(thisClass, key);
                LogCatDebug.d(thisClass, key.equals(INTENT_EXTRA_NAME_WORKING_CHECK));
                LogCatDebug.d(thisClass, key.equals(INTENT_EXTRA_NAME_SLEEPING));

                if(key.equals(INTENT_EXTRA_NAME_WORKING_CHECK)){

                	handler.sendMessage(handler.obtainMessage(ESRV_EVENT_CHECK_WORKING));
                	break;

                }else if(key.equals(INTENT_EXTRA_NAME_SLEEPING)){

                	handler.sendMessage(handler.obtainMessage(ESRV_EVENT_START_SLEEP_CHECK));
                	break;
                }
            }

        }catch(Exception e){
        	// Intent や extras が無い場合は無視する
        }

        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public IBinder onBind(Intent intent) {
    	LogCatDebug.d(thisClass);

		return null;
    }

    @Override
    public void onCreate() {
    	LogCatDebug.e(thisClass);

		// onCreate runs on the main thread, so this raises the main thread's priority, the thread
		// the handler and sensor callbacks use.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		super.onCreate();
    }

    @Override
    public void onDestroy() {
    	LogCatDebug.e(thisClass);
    	// the sensor, timers and alarms go with the service
    	stopEstimate();
    	super.onDestroy();
    }

    @Override
    public void onLowMemory() {
    	LogCatDebug.d(thisClass);
		super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
    	LogCatDebug.d(thisClass);
		super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
    	LogCatDebug.d(thisClass);

    	super.onUnbind(intent);
		// Returning true asks the system to call onRebind on later binds; onBind itself returns
		// null.
		return true;
    }

    final void writeShakaViewerLog(String str){

		if(enableShakaViewerLog){

			String path = File.separator+"mnt"+File.separator+"sdcard"+File.separator;
			String name = "shakaviewer.log";

			try {
				// Appends one line carrying a millisecond timestamp. A new SimpleDateFormat is
				// made on each call, and write errors are only printed.
				TextWriter.onceWriteLine(new File(path+name), "D "+new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss.SSS").format(new Date()) + " " + str, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	 }
}
