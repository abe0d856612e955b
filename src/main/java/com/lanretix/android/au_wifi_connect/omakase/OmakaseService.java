/*
 * Background service that links telephony cell changes to Wi-Fi control through a state machine
 * and OmakaseWiFiInfoManager. Enabling restores the state machine and its timers from preferences,
 * then registers two broadcast receivers, a message handler and telephony listeners. Cell
 * identities from those listeners, from the handler and from scan-result handling are wrapped in
 * OmakaseCellInfo and passed on. The current network type decides which path is live: LTE cell
 * info via reflected constants, or CDMA cell location otherwise, with Integer.MAX_VALUE in
 * OmakaseParams marking a constant as unavailable. Disabling sets mIsDisabling, releases
 * everything, resets the stored values and stops the service.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Serves the state machine as both of its interface arguments, since startOmakase passes this for
 * each; the Wi-Fi interface methods delegate to omakaseWifiMgr.
 */
public class OmakaseService extends Service implements IOmakaseNotifyInternal, IOmakaseWifiManager
{
    /////////////////////////////////////////////////////////////////////////////////
    // フィールド

    /* システム系 */
    private TelephonyManager mTelMgr;                       // テレフォンManager
    /**
     * Assigned only when a receiver is registered; while it is null, isScreenOn's reflective call
     * fails and the cached mIsScreenOn is returned.
     */
    private PowerManager pMgr = null;

    /* Receiver系 */
    private OmakaseEventReceiver mReceiver = null;                          // レシーバ
    private OmakaseInternalEventReceiver mInternalReceiver = null;          // 内部レシーバ

    /* Service系 */
    OmakaseService mThisService = null;                                     // このサービス
    /**
     * Created once in startOmakase and never cleared; the Wi-Fi delegates, enableWifi, disable and
     * doDisable dereference it, so startOmakase must run first, as onCreate ensures.
     */
    private OmakaseWiFiInfoManager omakaseWifiMgr = null;

    /* Listener系 */
    PhoneStateListener mLocationListener = null;                            // TelephonyManagerのリスナ1
    private static PhoneStateListener mStateListener;
    /**
     * Package-visible so OmakaseEventHandler can re-register it; registered with the reflected
     * LISTEN_CELL_INFO mask only while the network type is the LTE value.
     */
    PhoneStateListener mCellInfoListener = null;
    /**
     * Listens from initPhoneStateListener until finallizePhoneStateListener, except between
     * pauseCellInfoListener and restartCellInfoListener.
     */
    private PhoneStateListener mDataConnectionStateListener = null;

    /* その他 */
    private int mCurrentNetworkType = -1;

    // ステートマシン
    OmakaseStateMachine stateMachine = null;

    // イベントハンドラ
    private OmakaseEventHandler mHandler = null;

    // 前回Cellの情報
    Object mPrevCellId = null;

    // Omakaseの有効/無効
    private boolean mIsEnable = false;

    // スクリーン状態有無
    private boolean mIsScreenOn = true;

    // Disavbleの処理を行ってよいか
    boolean mIsDisabling = false;

    /////////////////////////////////////////////////////////////////////////////////
    // メソッド

    /**
     * デフォルトコンストラクタ
     */
    public OmakaseService() {
        // NOP
    }

    /**
     * Returning null means clients cannot bind; the service runs only as a started service.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#onBind()");

        OmakaseDebugLog.methodFooterLog("OmakaseService#onBind()");

        return null;
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        OmakaseDebugLog.methodHeaderLog("OmakaseService#onCreate()");
        mThisService = this;

        // Util is initialized before anything else here, because startOmakase and the enable path
        // write output lines through it.
        Util.initialize(getApplicationContext());
        startOmakase();
        // mIsEnable starts false, so this call always runs doEnable, which needs the state machine
        // from startOmakase for initPref.
        setEnable(true);

        OmakaseDebugLog.methodFooterLog("OmakaseService#onCreate()");
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#onDestroy()");

        Util.appendOutputLine("OmakaseService.onDestroy");

        // disable may already have released these; finallizePhoneStateListener checks mTelMgr and
        // the receiver methods check their fields, so the second release does nothing.
        finallizePhoneStateListener();
        finallizeReceiver();
        finallizeInternalReceiver();
        // stopOmakase only saves state; after a completed disable, mIsEnable is false and the
        // zeros from resetPref remain stored.
        if (mIsEnable) {
            stopOmakase();
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#onDestroy()");
    }

    /**
     * 古いServiceのインタフェース
     * @param intent
     * @param startId
     */
    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // ignored, as all setup happens in onCreate.
        return START_STICKY;
    }

    /**
     * レシーバ登録処理
     */
    private void initReceiver() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#initReceiver()");

        // 未登録の場合
        if (mReceiver == null) {
            // mHandler is assigned only here, so changeNetworkType and requestCellInfoUpdate need
            // initReceiver to have run before they post messages.
            mHandler = new OmakaseEventHandler(this);

            // レシーバ設定
            mReceiver = new OmakaseEventReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // The P2P action is added only when OmakaseParams supplies a non-empty action name.
            if (!OmakaseParams.WIFI_P2P_STATE_CHANGED_ACTION.equals("")) {
                filter.addAction(OmakaseParams.WIFI_P2P_STATE_CHANGED_ACTION);
            }
            registerReceiver(mReceiver, filter);
            pMgr = (PowerManager) getSystemService(POWER_SERVICE);

            Util.appendOutputLine("[OmakaseWifi] registered receiver");
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#initReceiver()");
    }

    /**
     * レシーバ解除処理
     */
    private void finallizeReceiver() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#finallizeReceiver()");
        // The null check and clearing mReceiver keep unregisterReceiver from being called twice
        // for one receiver, which Android rejects with IllegalArgumentException, and let a later
        // initReceiver register anew.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            Util.appendOutputLine("[OmakaseWifi] unregistered receiver");
            mReceiver = null;
        } else {
            Util.appendOutputLine("[OmakaseWifi] receiver is null");
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#finallizeReceiver()");
    }

    /**
     * 内部レシーバ登録処理
     */
    private void initInternalReceiver() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#initInternalReceiver()");

        // 未登録の場合
        if (mInternalReceiver == null) {
            mInternalReceiver = new OmakaseInternalEventReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("omakase.setting.changed.action");
            filter.addAction("omakase.log.clear");
            registerReceiver(mInternalReceiver, filter);
            pMgr = (PowerManager) getSystemService(POWER_SERVICE);

            Util.appendOutputLine("[OmakaseWifi] registered internal receiver");
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#initInternalReceiver()");
    }

    /**
     * 内部レシーバ解除処理
     */
    private void finallizeInternalReceiver() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#finallizeInternalReceiver()");
        if (mInternalReceiver != null) {
            unregisterReceiver(mInternalReceiver);
            mInternalReceiver = null;
        } else {
            Util.appendOutputLine("[OmakaseWifi] internal receiver is null");
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#finallizeInternalReceiver()");
    }

    /**
     * NETWORK_TYPE_LTEの値をリフレクションで取得する
     */
    private void initNetworkTypeLTEDeclaredField() {
        try {
            // Reading the constant reflectively lets the code load where the field is absent; any
            // failure stores Integer.MAX_VALUE as the unavailable marker.
            Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
            Field field = clazz.getDeclaredField("NETWORK_TYPE_LTE");
            // For a static field the object argument to getInt is ignored, so passing the Class
            // works.
            OmakaseParams.NETWORK_TYPE_LTE = field.getInt(clazz);
        } catch (Exception e) {
            OmakaseParams.NETWORK_TYPE_LTE = Integer.MAX_VALUE;
        }
    }

    /**
     * データ通信状態リスナ生成
     */
    private void initDataConnectionStateListener() {
        mDataConnectionStateListener = new DataConnectionStateListener(this);
    }

    /**
     * LISTEN_CELL_INFOの値をリフレクションで取得する
     */
    private void initCellInfoListenDeclaredField(PhoneStateListener lis) {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#initCellInfoListenDeclaredField()");
        try {
            Class<?> clazz = Class.forName("android.telephony.PhoneStateListener");
            Field field = clazz.getDeclaredField("LISTEN_CELL_INFO");
            // The listener argument is ignored for this static field. On failure,
            // Integer.MAX_VALUE makes every LISTEN_CELL_INFO check in this service and the handler
            // fall back to cell-location listening or requestLocationUpdate.
            OmakaseParams.LISTEN_CELL_INFO = field.getInt(lis);
        } catch (Exception e) {
            OmakaseParams.LISTEN_CELL_INFO = Integer.MAX_VALUE;
        }
        OmakaseDebugLog.methodFooterLog("OmakaseService#initCellInfoListenDeclaredField()");
    }

    /**
     * 基地局情報リスナ生成
     */
    private void initCellInfoListener() {
        mCellInfoListener = new CellInfoListener(this);
    }

    /**
     * 基地局位置リスナ生成
     */
    private void initCellLocationListener() {
        mLocationListener = new CellLocationListener(this);
    }

    /**
     * Listener登録処理
     */
    private void initPhoneStateListener() {
        // mTelMgr is set here and cleared in finallizePhoneStateListener; changeNetworkType,
        // pauseCellInfoListener and registerCellInfoChangedListener dereference it, so they need
        // the service to be enabled.
        mTelMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Both reflected constants and all three listeners must exist before the registration
        // choice below, which compares against the constants and passes the listeners.
        initNetworkTypeLTEDeclaredField();
        initCellInfoListener();
        initCellLocationListener();
        initDataConnectionStateListener();
        initCellInfoListenDeclaredField(mLocationListener);

        // データ通信状態の変化を検知する
        mTelMgr.listen(mDataConnectionStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

        // CellInfoの対応してるか
        if (OmakaseParams.LISTEN_CELL_INFO != Integer.MAX_VALUE) {
            // ネットワークモードを取得
            mCurrentNetworkType = mTelMgr.getNetworkType();

            // LTEの場合
            if (mCurrentNetworkType == OmakaseParams.NETWORK_TYPE_LTE) {
                // Example: with both constants resolved and getNetworkType equal to the LTE value,
                // only the cell-info listener starts here. Any other type, or an unresolved
                // LISTEN_CELL_INFO, starts the cell-location listener instead. When
                // LISTEN_CELL_INFO is unresolved, mCurrentNetworkType stays -1 until
                // changeNetworkType sets it.
                OmakaseDebugLog.debugLog("CellInfo has been cope. mode LTE");
                // 基地局情報の変化を検知する
                registerCellInfoChangedListener(true);
            } else {
                OmakaseDebugLog.debugLog("CellInfo has been cope. mode 3G");
                // 基地局固有の情報の変化を検知する
                mTelMgr.listen(mLocationListener, PhoneStateListener.LISTEN_CELL_LOCATION);
            }
        } else {
            OmakaseDebugLog.debugLog("CellInfo has not been cope.");
            // 基地局固有の情報の変化を検知する
            mTelMgr.listen(mLocationListener, PhoneStateListener.LISTEN_CELL_LOCATION);
        }

        Util.appendOutputLine("[OmakaseWifi] registered LocationListener");
    }

    /**
     * Listener解除処理
     */
    private void finallizePhoneStateListener() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#finallizePhoneStateListener()");

        // LISTEN_NONE unregisters each listener; the cell-info branch also clears mPrevCellId
        // through registerCellInfoChangedListener.
        if (mTelMgr != null) {
            // データ通信状態の変化を検知しない
            mTelMgr.listen(mDataConnectionStateListener, PhoneStateListener.LISTEN_NONE);

            // 基地局固有の情報の変化を検知しない
            mTelMgr.listen(mLocationListener, PhoneStateListener.LISTEN_NONE);

            // CellInfoの対応してるか
            if (OmakaseParams.LISTEN_CELL_INFO != Integer.MAX_VALUE) {
                // 基地局情報の変化を検知しない
                registerCellInfoChangedListener(false);
            }

            // Nulling mTelMgr makes a second call a no-op, for example when onDestroy follows
            // doDisable.
            mTelMgr = null;
            Util.appendOutputLine("[OmakaseWifi] unregistered LocationListener");
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#finallizePhoneStateListener()");
    }

    /**
     * Omakase有効化
     */
    private void doEnable()
    {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#doEnable()");

        // Stored state is loaded before the receivers and listeners start, because their callbacks
        // feed the state machine.
        initPref();

        initReceiver();
        initInternalReceiver();
        initPhoneStateListener();

        // Set only after registration; setEnable compares against this flag, so a repeated
        // setEnable(true) does nothing.
        mIsEnable = true;

        Util.appendOutputLine("[OmakaseWifi] on");
        OmakaseDebugLog.methodFooterLog("OmakaseService#doEnable()");
    }

    /**
     * Omakase無効化
     */
    private void disable() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#disable()");

        Util.appendOutputLine("[OmakaseWifi] off");

        // While set, DataConnectionStateListener and requestCellInfoUpdate do nothing, and
        // doDisable is allowed to proceed.
        mIsDisabling = true;

        // Wi-Fi on: clean up and stop now. Wi-Fi off: enableWifi tries to switch it on. If
        // enableWifi declines (airplane mode, AP or P2P not disabled), cleanup runs now. Otherwise
        // the method returns with mIsDisabling still true and nothing released;
        // completeEnableWifiOfDisabling does that teardown.
        if (omakaseWifiMgr.isWifiEnabled())
        {
            doDisable();
            stopSelf();
        }
        else
        {
            Boolean wifiEnabled = enableWifi();

            if (!wifiEnabled)
            {
                doDisable();
                stopSelf();
            }
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#disable()");
    }

    /**
     * Omakase強制無効化(Wi-Fiの状態は変えずに後処理を行い、サービスを停止する)
     */
    public void forceDisable() {
        // The flag is set first because doDisable does nothing while mIsDisabling is false.
        mIsDisabling = true;
        doDisable();
        stopSelf();
    }

    /**
     * 無効化定義
     */
    private void doDisable()
    {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#doDisable()");

        // The flag is cleared at the end of the block, so a second doDisable for the same request
        // does nothing.
        if (mIsDisabling)
        {
            finallizePhoneStateListener();
            finallizeReceiver();
            finallizeInternalReceiver();

            resetPref();

            omakaseWifiMgr.doAllWifiApEnableNetwork();

            mIsEnable = false;
            mIsDisabling = false;
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#doDisable()");
    }

    /**
     * Wi-Fi無効化
     */
    @Override
    public void disableWifi() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#disableWifi()");

        // Wi-Fi有効の場合のみ
        if (getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            // Reached only in WIFI_STATE_ENABLED; a radio that is enabling, disabling or in an
            // unknown state is left alone.
            OmakaseDebugLog.debugLog("call --> WifiManager.setWifiEnabled(false)");
            Util.appendOutputLine("[OmakaseWifi] disableWiFi");
            omakaseWifiMgr.setWifiEnabled(false);
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#disableWifi()");
    }

    /**
     * Wi-Fi有効化
     */
    @Override
    public boolean enableWifi() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#enableWifi()");

        boolean wifiEnabled = false;
        boolean airplaneMode = false;   // 機内モード

        // 機内モードチェック
        try {
            // ON=1 OFF=0
            int airplaneModeInt = Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON);
            // Any nonzero value counts as airplane mode on; a missing setting leaves airplaneMode
            // false.
            airplaneMode = (airplaneModeInt != 0);
        } catch (Settings.SettingNotFoundException e) {
            OmakaseDebugLog.debugLog("airplane mode setting not found");
        }

        // All four must hold: airplane mode off, Wi-Fi exactly DISABLED, AP state equal to
        // WIFI_AP_STATE_DISABLED and P2P state equal to WIFI_P2P_STATE_DISABLE. The return value
        // says whether setWifiEnabled(true) was called, not whether Wi-Fi actually came up.
        if (!airplaneMode &&
                getWifiState() == WifiManager.WIFI_STATE_DISABLED &&
                omakaseWifiMgr.getWifiApState() == OmakaseParams.WIFI_AP_STATE_DISABLED &&
                omakaseWifiMgr.getP2pState() == OmakaseParams.WIFI_P2P_STATE_DISABLE)
        {
            OmakaseDebugLog.debugLog("call --> WifiManager.setWifiEnabled(true)");
            Util.appendOutputLine("[OmakaseWifi] enableWiFi");
            omakaseWifiMgr.setWifiEnabled(true);
            wifiEnabled = true;
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#enableWifi()", Boolean.toString(wifiEnabled));

        return wifiEnabled;
    }

    /**
     * Wi-Fi無効化完了
     */
    public void completeEnableWifiOfDisabling() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#completeEnableWifiOfDisabling()");

        // doDisable runs first, while the mIsDisabling set by disable is still true; disableWifi
        // then switches Wi-Fi off only if it has reached ENABLED.
        doDisable();    // 後処理
        disableWifi();  // Wi-Fi無効化
        stopSelf();     // サービス停止

        OmakaseDebugLog.methodFooterLog("OmakaseService#completeEnableWifiOfDisabling()");
    }

    /**
     * Omakase起動
     */
    public void startOmakase() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#startOmakase()");

        Util.appendOutputLine("[OmakaseWifi] OmakaseService.startOmakase");

        // Both objects are created once and kept across disable and re-enable; the state machine
        // must exist first because the Wi-Fi manager is constructed with it.
        if (stateMachine == null) {
            // ステートマシン起動
            stateMachine = new OmakaseStateMachine(this, this, this);
        }

        if (omakaseWifiMgr == null) {
            // 情報管理・接続管理起動
            omakaseWifiMgr = new OmakaseWiFiInfoManager(getApplicationContext(), stateMachine);
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#startOmakase()");
    }

    /**
     * Omakase停止
     */
    public void stopOmakase() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#stopOmakase()");
        writePref();
        Util.appendOutputLine("OmakaseService.stopOmakase");
        OmakaseDebugLog.methodFooterLog("OmakaseService#stopOmakase()");
    }

    /**
     * 初期化処理
     */
    public void initPref() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#initPref()");

        // Each value defaults to 0 when its preference is empty, which is also what resetPref
        // writes. So a first start and a start after disable both begin from state 0 with zero
        // timers.
        int state = getPrefInt("state", 0);
        int previousState = getPrefInt("previousState", 0);
        stateMachine.init(state, previousState);

        long wifiOnTime = getPrefLong("wifiOnTime", 0);
        long wifiOffTime = getPrefLong("wifiOffTime", 0);
        long areaOutTime = getPrefLong("areaOutTime", 0);
        long manualOffTime = getPrefLong("manualOffTime", 0);
        long retryTimer = getPrefLong("retryTimer", 0);
        int retryCount = getPrefInt("retryCount", 0);
        stateMachine.getTimeMnager().init(wifiOnTime, wifiOffTime, areaOutTime, manualOffTime, retryTimer, retryCount);

        OmakaseDebugLog.methodFooterLog("OmakaseService#initPref()");
    }

    /**
     * 永続ファイルに現在の保持情報を保存する。
     */
    @Override
    public void writePref() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#writePref()");

        // Values are stored as strings and read back by getPrefInt and getPrefLong; these keys
        // must match those in initPref and resetPref.
        Util.setPref(getApplicationContext(), "state", "" + stateMachine.getState());
        Util.setPref(getApplicationContext(), "previousState", "" + stateMachine.getPreviousState());

        Util.setPref(getApplicationContext(), "wifiOnTime", "" + stateMachine.getTimeMnager().getWifiOnTime());
        Util.setPref(getApplicationContext(), "wifiOffTime", "" + stateMachine.getTimeMnager().getWifiOffTime());
        Util.setPref(getApplicationContext(), "areaOutTime", "" + stateMachine.getTimeMnager().getAreaOutTime());
        Util.setPref(getApplicationContext(), "manualOffTime", "" + stateMachine.getTimeMnager().getManulaOffTime());
        Util.setPref(getApplicationContext(), "retryTimer", "" + stateMachine.getTimeMnager().getDefaultRetryTimer());
        Util.setPref(getApplicationContext(), "retryCount", "" + stateMachine.getTimeMnager().getRetryCount());

        OmakaseDebugLog.methodFooterLog("OmakaseService#writePref()");
    }

    /**
     * 永続ファイルに保存されている値をリセットする。
     */
    public void resetPref() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#resetPref()", toString());

        Util.setPref(getApplicationContext(), "state", "0");
        Util.setPref(getApplicationContext(), "previousState", "0");

        Util.setPref(getApplicationContext(), "wifiOnTime", "0");
        Util.setPref(getApplicationContext(), "wifiOffTime", "0");
        Util.setPref(getApplicationContext(), "areaOutTime", "0");
        Util.setPref(getApplicationContext(), "manualOffTime", "0");
        Util.setPref(getApplicationContext(), "retryTimer", "0");
        Util.setPref(getApplicationContext(), "retryCount", "0");

        OmakaseDebugLog.methodFooterLog("OmakaseService#resetPref()");
    }

    /**
     * 保持しているint型の値を取得する
     */
    private int getPrefInt(String key, int date) {
        // Only a non-empty string of at most five characters is parsed. For example "12" yields
        // 12, while "123456" keeps the default.
        int value = date;
        String preValue = Util.getPref(this, key);

        if (!preValue.equals("") && preValue.length() < 6) {
            value = Integer.parseInt(preValue);
        }

        return value;
    }

    /**
     * 保持しているlong型の値を取得する
     */
    private long getPrefLong(String key, int date) {
        // The limit is the 19-character decimal length of Long.MAX_VALUE, so strings of up to 18
        // characters are parsed; "123456789" yields 123456789, while a 19-digit string keeps the
        // default.
        long value = date;
        String preValue = Util.getPref(this, key);
        String maxValue = Long.toString(java.lang.Long.MAX_VALUE);

        if (!preValue.equals("") && preValue.length() < maxValue.length()) {
            value = Long.parseLong(preValue);
        }

        return value;
    }

    /**
     * ネットワークモード別受信処理メソッド
     */
    void changeNetworkType(int networkType) {
        // 現在のモードが変化した場合
        if (mCurrentNetworkType != networkType) {
            // Only a change of type acts, so repeated events with the same type return at once.
            // Moving to the LTE value unregisters the cell-location listener and posts
            // NETWORK_CHANGE_TO_LTE. Moving to any other type unregisters cell info, clearing
            // mPrevCellId, and posts NETWORK_CHANGE_TO_3G.
            mCurrentNetworkType = networkType;

            // LTEの場合
            if (networkType == OmakaseParams.NETWORK_TYPE_LTE) {
                OmakaseDebugLog.debugLog("Change Netowork Type 3G -> LTE");

                // 基地局固有の情報の変化を検知しない
                mTelMgr.listen(mLocationListener, PhoneStateListener.LISTEN_NONE);

                // Registration of the new listener is posted rather than done inline, so it runs
                // on the handler's thread after this call returns.
                mHandler.sendMessage(mHandler.obtainMessage(OmakaseParams.NETWORK_CHANGE_TO_LTE));
            }
            // それ以外の場合
            else {
                // CellInfoの対応してるか
                if (OmakaseParams.LISTEN_CELL_INFO != Integer.MAX_VALUE) {
                    // 基地局情報の変化を検知しない
                    registerCellInfoChangedListener(false);
                 }

                OmakaseDebugLog.debugLog("Change Netowork Type LTE -> 3G");

                mHandler.sendMessage(mHandler.obtainMessage(OmakaseParams.NETWORK_CHANGE_TO_3G));
            }
        }
    }

    /**
     * LTEの場合、次のように処理する。 1.CellInfo を取得 2.取得した CellInfo の内容で基地局を評価
     */
    public void requestCellInfoUpdate() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#requestCellInfoUpdate()");

        // Does nothing while disabling or with the screen off. On LTE with cell info supported it
        // posts OMAKASE_CELL_CHANGE_EVENT, whose handler feeds getAllCellInfo into
        // onDeviceStateChanged. Otherwise it requests a location update, which arrives through
        // CellLocationListener if that is registered.
        if (!mIsDisabling) {
            if (isScreenOn()) {
                // CellInfoの対応してるか
                if (OmakaseParams.LISTEN_CELL_INFO != Integer.MAX_VALUE) {
                    // LTEの場合
                    if (mCurrentNetworkType == OmakaseParams.NETWORK_TYPE_LTE) {
                        OmakaseDebugLog.debugLog("call --> OmakaseEventHandler.obtainMessage()");

                        // CellInfoの要求を発行
                        mHandler.sendMessage(mHandler.obtainMessage(OmakaseParams.OMAKASE_CELL_CHANGE_EVENT));
                    }
                    // それ以外の場合
                    else {
                        OmakaseDebugLog.debugLog("call --> CellLocation.requestLocationUpdate()");

                        // 位置の更新を要求
                        CellLocation.requestLocationUpdate();
                    }
                }
                // それ以外の場合
                else {
                    OmakaseDebugLog.debugLog("call --> CellLocation.requestLocationUpdate()");

                    // 位置の更新を要求
                    CellLocation.requestLocationUpdate();
                }
            }
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#requestCellInfoUpdate()");
    }

    /**
     * スクリーン状態を返す
     *
     * @return スクリーン状態
     */
    public boolean isScreenOn() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#isScreenOn()");

        try {
            // On success the cached mIsScreenOn is overwritten, with parseBoolean of the result's
            // text mapping TRUE to true. On any failure, including a null pMgr, the last cached
            // value is returned: initially true, or as set by setScreenOn.
            Method isScreenOn = pMgr.getClass().getMethod("isScreenOn");
            if (isScreenOn != null) {
                mIsScreenOn = Boolean.parseBoolean(isScreenOn.invoke(pMgr).toString());
            }
        } catch (Exception e) {
            // NOP
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#isScreenOn()", Boolean.toString(mIsScreenOn));

        return mIsScreenOn;
    }

    static void onCellLocationChanged(Context cxt, CellLocation cellLocation) {
    }

    /**
     * 無効化フラグを返す
     *
     * @return 無効化フラグ
     */
    public boolean isDisabling() {
        return mIsDisabling;
    }

    /**
     * APの状態が変わったことを通知する
     *
     * @param wifiApState AP状態値
     */
    public void notifyApSateChanged(int wifiApState) {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#notifySateChanged()", Integer.toString(wifiApState));

        OmakaseDebugLog.methodFooterLog("OmakaseService#notifySateChanged()");
    }

    /**
     * 状態が変わったことを通知する
     *
     * @param state 状態値
     * @param rssi Received Signal Strength Indicator(受信信号強度指標)
     */
    @Override
    public void notifySateChanged(int state, int rssi) {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#notifySateChanged()", Integer.toString(state), Integer.toString(rssi));

        // 特定の状態遷移の通知の場合は、Ap Disableをかける
        if (rssi == 3 && (
                state == 5
                || state == 4
                || state == 0)) {
            // Runs only for rssi 3 together with state 5, 4 or 0; for example (4, 3) triggers it,
            // while (4, 2) and (1, 3) do not.
            omakaseWifiMgr.doWifiApDisbleNetwork();
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#notifySateChanged()");
    }

    /**
     * スキャン結果取得時の処理
     */
    public void notifyScanResultsAvalable() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#notifyScanResultsAvalable()");

        // With the screen on, each scan result triggers a fresh cell lookup for omakaseWifiMgr:
        // the LTE path when cell info is supported and the type is LTE, the CDMA path in every
        // other case.
        if (isScreenOn()) {
            // CellInfoの対応してるか
            if (OmakaseParams.LISTEN_CELL_INFO != Integer.MAX_VALUE) {
                // LTEの場合
                if (mCurrentNetworkType == OmakaseParams.NETWORK_TYPE_LTE) {
                    doWifiApEnableNetworkLte();
                }
                // それ以外の場合
                else {
                    doWifiApEnableNetworkCdma();
                }
            }
            // それ以外の場合
            else {
                doWifiApEnableNetworkCdma();
            }
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#notifyScanResultsAvalable()");
    }

    /**
     * Wi-Fi AP接続処理(CDMA)
     */
    private void doWifiApEnableNetworkCdma() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#doWifiApEnableNetworkCdma()");

        // CellLocation取得
        CellLocation cellLocation = null;

        try {
            // Any exception from getCellLocation is caught and leaves cellLocation null, so the
            // method ends without action.
            cellLocation = mTelMgr.getCellLocation();
        } catch(Exception e) {
            OmakaseDebugLog.debugLog("is not get CellLocation");
        }

        // null以外の場合
        if (cellLocation != null) {
            // Only an exact CdmaCellLocation class name is used; other CellLocation types such as
            // GsmCellLocation are skipped without logging.
            String className = cellLocation.getClass().getName();

            // CdmaCellLocationの場合
            if (className.equals("android.telephony.cdma.CdmaCellLocation")) {
                if (!OmakaseCellInfo.isInvalidCellLocation(cellLocation)) {
                    // Wi-Fi AP接続
                    omakaseWifiMgr.doWifiApEnableNetwork(new OmakaseCellInfo(cellLocation));
                } else {
                    OmakaseDebugLog.debugLog("CdmaCellLocation is parameter of default");
                }
            }
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#doWifiApEnableNetworkCdma()");
    }

    /**
     * Wi-Fi AP接続処理(LTE)
     */
    private void doWifiApEnableNetworkLte() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#doWifiApEnableNetworkLte()");

        // CellInfo取得
        Object cellIdLte = null;

        try {
            Method getAllCellInfo = mTelMgr.getClass().getMethod("getAllCellInfo");
            // null以外の場合
            if (getAllCellInfo != null) {
                Object infos = getAllCellInfo.invoke(mTelMgr);
                if (infos != null) {
                    String className = infos.getClass().getName();
                    // The list is used only when its runtime class is exactly ArrayList; any other
                    // List implementation yields no identity.
                    if (className.equals("java.util.ArrayList")) {
                        @SuppressWarnings("rawtypes")
                        List list = (List) infos;
                        int size = list.size();

                        // Takes the first CellInfoLte entry whose identity is a CellIdentityLte,
                        // whereas getCellIdentity keeps the last LTE or CDMA match.
                        for (int index = 0; index < size; index++) {
                            Object info = list.get(index);
                            className = info.getClass().getName();
                            if (className.equals("android.telephony.CellInfoLte")) {
                                Method getCellIdentity = info.getClass().getMethod("getCellIdentity");
                                if (getCellIdentity != null) {
                                    cellIdLte = getCellIdentity.invoke(info);
                                    if (cellIdLte != null) {
                                        className = cellIdLte.getClass().getName();
                                        // break keeps the first match; a non-CellIdentityLte
                                        // result is reset to null and the search continues.
                                        if (className.equals("android.telephony.CellIdentityLte")) break;
                                        else cellIdLte = null;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            OmakaseDebugLog.debugLog("is not get CellInfo");
        }

        // null以外の場合
        if (cellIdLte != null) {
            // No comparison with mPrevCellId is made here, so every scan result with a valid LTE
            // identity reaches omakaseWifiMgr.
            if (!OmakaseCellInfo.isInvalidCellInfo(cellIdLte)) {
                // Wi-Fi AP接続
                omakaseWifiMgr.doWifiApEnableNetwork(new OmakaseCellInfo(cellIdLte));
            } else {
                OmakaseDebugLog.debugLog("CdmaCellLocation is parameter of default");
            }
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#doWifiApEnableNetworkLte()");
    }

    /**
     * Listener登録解除処理
     */
    void registerCellInfoChangedListener(boolean isRegister) {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#registerCellInfoChangedListener()", Boolean.toString(isRegister));

        // 基地局情報の変化を検知する場合
        if (isRegister) {
            // Passing the reflected mask requires LISTEN_CELL_INFO to be resolved; every caller in
            // this class checks it against Integer.MAX_VALUE first.
            mTelMgr.listen(mCellInfoListener, OmakaseParams.LISTEN_CELL_INFO);
        }
        // 基地局情報の変化を検知しない場合
        else {
            mTelMgr.listen(mCellInfoListener, PhoneStateListener.LISTEN_NONE);
            // Clearing mPrevCellId makes the first identity after re-registration count as a
            // change in CellInfoListener, even for the same cell.
            mPrevCellId = null;
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#registerCellInfoChangedListener()");
    }

    /**
     * StateMachine経由で、CellInfoを受け取る
     */
    synchronized void receiveCellEventLte(Object cellId) {
        // Synchronized on the service, so calls from CellInfoListener and from
        // onDeviceStateChanged reach the state machine one at a time.
        OmakaseCellInfo cellinfo = new OmakaseCellInfo(cellId);
        stateMachine.receiveCellEvent(cellinfo);
    }

    /**
     * CellInfoのリスナを一時停止する
     */
    void pauseCellInfoListener() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#pauseCellInfoListener()");

        // データ通信状態の変化を検知しない
        mTelMgr.listen(mDataConnectionStateListener, PhoneStateListener.LISTEN_NONE);

        // CellInfoの対応してるか
        if (OmakaseParams.LISTEN_CELL_INFO != Integer.MAX_VALUE) {
            // LTEの場合
            if (mCurrentNetworkType == OmakaseParams.NETWORK_TYPE_LTE) {
                // データ通信状態の変化を検知しない
                mTelMgr.listen(mDataConnectionStateListener, PhoneStateListener.LISTEN_NONE);

                OmakaseDebugLog.debugLog("CellInfoListener Stop");

                // 基地局情報の変化を検知しない
                registerCellInfoChangedListener(false);
            }
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#pauseCellInfoListener()");
    }

    /**
     * CellInfoのリスナを再開する
     */
    void restartCellInfoListener() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#restartCellInfoListener()");

        // データ通信状態の変化を検知する
        mTelMgr.listen(mDataConnectionStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

        // CellInfoの対応してるか
        if (OmakaseParams.LISTEN_CELL_INFO != Integer.MAX_VALUE) {
            // LTEの場合
            if (mCurrentNetworkType == OmakaseParams.NETWORK_TYPE_LTE) {
                OmakaseDebugLog.debugLog("CellInfoListener Restart");

                // CellInfoの変化を検知する
                registerCellInfoChangedListener(true);
            }
            // それ以外の場合
            else {
                // CellInfoの更新を要求
                requestCellInfoUpdate();
            }
        }
        // それ以外の場合
        else {
            // CellInfoの更新を要求
            requestCellInfoUpdate();
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#restartCellInfoListener()");
    }

    /**
     * CellInfoのリストから、CellIdentityを取得する
     *
     * @param List<CellInfo> cell
     */
    Object getCellIdentity(List<?> cell) {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#getCellIdentity()");

        // The loop does not stop at a match, so the result is the identity of the last CellInfoLte
        // or CellInfoCdma entry. For [LTE A, GSM, CDMA B] it returns B's identity; a null or empty
        // list gives null. A failed reflective call leaves the previous match in place.
        Object cellIdentity = null;

        if (cell != null) {
            int size = cell.size();
            // CellInfoのリストの分ループ
            for (int i = 0; i < size; i++) {
                // CellInfo単一の取得
                Object ob = cell.get(i);
                if (ob != null) {
                    // オブジェクトのclassNameを取得
                    String className = ob.getClass().getName();
                    if (className.equals("android.telephony.CellInfoLte") || className.equals("android.telephony.CellInfoCdma")) {
                        try {
                            // CellIdentityを取得
                            Method getCellIdentity = ob.getClass().getMethod("getCellIdentity");
                            if (getCellIdentity != null) {
                                cellIdentity = getCellIdentity.invoke(ob);
                            }
                        } catch(Exception e) {
                            // NOP
                        }
                    } else {
                        OmakaseDebugLog.debugLog("CellInfo is not CellinfoLte or CellInfoCdma");
                    }
                } else {
                    OmakaseDebugLog.debugLog("CellInfo is null");
                }
            }
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#getCellIdentity()");

        return cellIdentity;
    }

    /**
     * 変化通知を受け取る
     */
    public void onDeviceStateChanged(List<?> cell) {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#onDeviceStateChanged()");

        // This method must stay public, because OmakaseEventHandler finds it by name through
        // getMethods. Unlike CellInfoListener it makes no mPrevCellId comparison and no
        // default-value check.
        if (isScreenOn()) {
            Object cellIdentity = getCellIdentity(cell);
            if (cellIdentity != null) {
                receiveCellEventLte(cellIdentity);
            }
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#onDeviceStateChanged()");
    }

    /**
     * 接続状態取得
     *
     * @return Wi-Fi接続状態
     */
    @Override
    public boolean isWifiConnected() {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#isWifiConnected()");

        boolean isWifiConnected = false;

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A null NetworkInfo for TYPE_WIFI counts as not connected.
        if (wifiInfo != null) {
            NetworkInfo.State wifiState = wifiInfo.getState();
            OmakaseDebugLog.debugLog(wifiState.name());
            if (wifiState == NetworkInfo.State.CONNECTED)
            {
                // CONNECTED alone is not enough: the connection info must have non-null SSID and
                // BSSID, and Wi-Fi must be enabled.
                WifiInfo connectionInfo = omakaseWifiMgr.getConnectionInfo();

                // BSSID・SSIDが指定されている場合のみ
                if (connectionInfo != null &&
                        connectionInfo.getSSID() != null &&
                        connectionInfo.getBSSID() != null &&
                        omakaseWifiMgr.isWifiEnabled()) {
                    isWifiConnected = true;
                }
            }
        }

        // Wi-Fi接続状態を返す
        OmakaseDebugLog.methodFooterLog("OmakaseService#isWifiConnected()", Boolean.toString(isWifiConnected));

        return isWifiConnected;
    }

    /**
     * Omakaseの有効/無効を設定する
     *
     * @param enable true:有効 false:無効
     */
    public void setEnable(boolean enable) {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#setEnable()");

        // 設定が変更された場合
        if (mIsEnable != enable) {
            // 有効
            if (enable) {
                // mIsEnable is set only by doEnable and cleared only by doDisable; while disable
                // waits for Wi-Fi to come up it stays true, so a repeated setEnable(false) enters
                // disable again.
                doEnable();
            }
            // 無効
            else {
                disable();
            }
        }

        OmakaseDebugLog.methodFooterLog("OmakaseService#setEnable()");
    }

    /**
     * Wi-Fi状態を取得する。
     * @return Wi-Fi状態
     */
    @Override
    public int getWifiState() {
        return omakaseWifiMgr.getWifiState();
    }

    /**
     * ConnectionInfoを取得する。
     * @return WifiInfo接続情報
     */
    @Override
    public WifiInfo getConnectionInfo() {
        return omakaseWifiMgr.getConnectionInfo();
    }

    /**
     * Wi-Fi有効状態判定
     * @return true:有効 false:無効
     */
    @Override
    public boolean isWifiEnabled() {
        return omakaseWifiMgr.isWifiEnabled();
    }

    /**
     * Wi-Fi Direct状態取得
     * @return Wi-Fi Direct状態
     */
    @Override
    public int getP2pState() {
        return omakaseWifiMgr.getP2pState();
    }

    /**
     * Wi-Fi Direct状態設定
     * @param p2pState Wi-Fi Direct状態
     */
    @Override
    public void setP2pState(int p2pState) {
        omakaseWifiMgr.setP2pState(p2pState);
    }

    /**
     * スクリーン状態設定
     * @param isScreenOn スクリーン状態
     */
    public void setScreenOn(boolean isScreenOn) {
        // Updates only the cached value; isScreenOn overwrites it whenever its reflective
        // PowerManager call succeeds.
        mIsScreenOn = isScreenOn;
    }

    /**
     * 設定済みのWifiConfigurationを取得する
     * @param bssid BSSID
     * @param ssid SSID
     * @return WifiConfiguration
     */
    @Override
    public WifiConfiguration getConfiguredInfo(String bssid, String ssid) {
        return omakaseWifiMgr.getConfiguredInfo(bssid, ssid);
    }
}
