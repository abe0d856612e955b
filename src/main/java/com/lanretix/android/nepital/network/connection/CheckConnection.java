package com.lanretix.android.nepital.network.connection;

import com.lanretix.android.nepital.network.data.DisplayParams;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.ActivityProcessIn;
import com.lanretix.android.nepital.R;
import com.lanretix.android.nepital.network.data.NepitalSetting;
import com.lanretix.android.nepital.network.data.Stored;

import java.util.HashMap;
import java.util.LinkedList;

public class CheckConnection {

    /**
     * Poll period for every wait loop. Each pass sleeps this long and then subtracts the measured
     * wall-clock time, not this constant, from its budget.
     */
    private static final int CHECK_INTERVAL_TIME = 2 * 1000; // ms
    /**
     * How long the cube-info helpers sleep after starting their worker thread before they read its
     * result. Nothing joins the thread, so a slower reply is treated as a timeout.
     */
    private static final int GET_CUBE_INFO_TIMEOUT = 1 * 1000;
    public static final int LIGHTS_OUT = 0;
    public static final int OTHERS = 5;
    public static final int STATUS_AND_SETTING_ORANGE = 2;
    public static final int STATUS_ORANGE = 3;
    public static final int STATUS_ORANGE_BLINK_OR_GREEN = 4;
    public static final int STATUS_RED = 1;
    private static final String TAG = CheckConnection.class.getSimpleName();

    /**
     * All TIMER_ fields are millisecond budgets. processInitialization loads them from
     * SharedPreferences "PermTime..." keys, falling back to NepitalSetting.CONFIG defaults, and
     * they stay 0 until it runs.
     */
    private int TIMER_CUBE_WEBUI; // CUBEのWeb IPアドレス取得待ちをする時間
    private int TIMER_PROCESS_AP_WANIP; // AP WANのIPアドレス取得プロセス待ち時間
    private int TIMER_PROCESS_ROUTER_DHCP_WANIP; // ROUTER DHCP WANのIPアドレス取得プロセス待ち時間
    private int TIMER_PROCESS_ROUTER_PPPOE_NO_WANIP; // ROUTER PPPoE 接続待ち時間
    private int TIMER_PROCESS_ROUTER_PPPOE_YES_WANIP; // ROUTER PPPoE ID/PW設定済み時の追加待ち時間
    private int TIMER_SMARTPHONE_IPADDRESS; // スマホのIPアドレス取得待ちをする時間
    private int TIMER_TEMPORARY_HALT; // 一時中断時の追加待ち時間
    private int TIMER_WAN_LINKUP; // WAN-LINKUP待ち時間
    private int TIMER_WIFI_CUBE_RESTART; // CUBEのWiFiを探す時間
    private int TIMER_WIFI_OFF_TO_ON; // Wifiオフの時にオンにするまでの時間

    /**
     * Shared budget. processWifiEnableWait sets it to TIMER_WIFI_OFF_TO_ON and spends part of it
     * waiting for Wi-Fi; processCube's signal-strength loop then spends what remains, so a slow
     * Wi-Fi start shortens the signal check.
     */
    private int checkRemainingTimeWifiEnable; // Wifi有効待ち残時間

    private int mCubeStatusSSID1Channel; // SSID1 Channel
    private int mCubeStatusSSID2Channel; // SSID2 Channel
    private String mCubeStatusWanDefaultGateway; // WAN Default Gateway

    /**
     * Set in processCube and processSmartphone. processCube nulls it once the signal check passes,
     * and processSmartphone refills it from getConnectionInfo before searchCube receives it.
     */
    private WifiInfo wifiInfo; // wifiが接続されている場合のWifi情報(WifiInfo)
    /**
     * Cached cube status lines; null means not fetched yet. Several wait loops overwrite it with a
     * fresh copy, and getCubeFiles fetches it only when it is null.
     */
    private LinkedList cubeFileStatus = null;
    private LinkedList cubeFileIfconfig = null;
    /**
     * -1 marks "not read yet" for both the switch setting and the running mode. For cubeFileMode,
     * the toasts in processIpaddressErrorCubeLanIpaddress label 1 as ROUTER, 2 as AP and 3 as
     * AUTO.
     */
    private int cubeFileMode = -1;
    private int cubeActualMode = -1;

    /**
     * IPv4 addresses in the integer form that WifiUtil and CubeUtil work with. 0 means unknown,
     * and saveCubeIpAddress deletes the stored key for a 0 value.
     */
    private int cubeIpAddress = 0; // WebインターフェイスのIPアドレス
    private int cubeWanIpAddress = 0; // WANポートのIPアドレス
    private int cubeLanIpAddress = 0; // LANポートのIPアドレス

    private String mCubeFirmwareVersion = null;
    private String mCubeCurrentTime = null;
    private String mCubeWanSubnetMask = null;
    private int mCubeWanIpType = 0;

    /**
     * Filled by processSmartphone. processCubeWebIpaddress replaces them when the phone's address
     * changes between search attempts, and searchCube derives its scan range from the address.
     */
    int smartphoneIpAddressInt = 0; // スマートフォン ipaddress
    int smartphoneSubnetmask = 0;   // スマートフォン subnetmask
    String smartphone3gIpAddres = null;

    /**
     * Read from the "IsEndWithPause" preference during initialization. When true,
     * calcWaitingTimeMills adds TIMER_TEMPORARY_HALT instead of subtracting the cube process's
     * uptime.
     */
    private boolean isEndWithPause = false; // 一時中断フラグ
    /**
     * Set only by the two internet time checks. processStart treats it as "done" and skips the
     * remaining stages when it is true after processCube or processCubeWebIpaddress.
     */
    private boolean isSuccess = false; // 成功フラグ
    /**
     * Incremented on each processCubeWebIpaddress call and reset to 0 on every normal exit. When
     * it is above 1, the retry loop gives up after the first failed scan.
     */
    private int searchCubeIpCnt = 0; // CUBE Web IPaddress探索回数
    /**
     * SSID of a cube network, taken from the current connection at first run or during
     * processCube. processCube uses it to switch back to the cube when the phone is on another
     * network.
     */
    private String existingNetworkSSID = null; // 接続時の既存ネットワークSSID

    /**
     * Restart guards that processInitialization does not reset, so they survive a
     * ProcessRestartException. The wifi-on and cube-select guards each allow a single restart; the
     * PPPoE flag makes the router handler judge the result of its earlier WAN change.
     */
    private boolean isLoopWifiOn = false;
    private boolean isLoopWifiCubeSelect = false;
    private boolean isLoopPppoeModeChanged = false;

    /**
     * Copied in execute from the activity intent's "isRecheck" extra; it chooses processRecheck
     * over processFirst.
     */
    private boolean isRecheckConnection = false; // 再処理フラグ
    /**
     * Set when processCube ends its polling without a BSSID. It suppresses warning "AB" after a
     * successful switch to the cube network.
     */
    private boolean isCubeFoundChangedHide = false;

    /**
     * History codes are concatenated without separators, and saveHistory appends this string to
     * the stored one. Warnings are kept as colon-terminated codes.
     */
    private String ScreenTransitionHistory = "";
    private String warningMessage = "";

    Context mContext;
    CheckConnection.OnProgressListener mProgressListener;
    SharedPreferences mSharedPreferences;
    Handler mHandler;

    /**
     * With no Handler, setIconStat, setChoshinki and toastDisplay post nothing. The
     * SharedPreferences come from Stored.get.
     */
    CheckConnection(Context context, CheckConnection.OnProgressListener progressListener) {
        mContext = context;
        mProgressListener = progressListener;
        mSharedPreferences = Stored.get(mContext);
    }

    /**
     * Stores the Handler through which icon, indicator and toast updates are posted.
     */
    public CheckConnection(Context context, CheckConnection.OnProgressListener progressListener, Handler handler) {
        this(context, progressListener);
        mHandler = handler;
    }

    /**
     * Computes a wait budget for the WAN-address stages. After a pause the base wait is extended:
     * a TIMER_TEMPORARY_HALT of 30000 plus a waitingTimemills of 60000 gives 90000. Otherwise the
     * cube process's uptime is deducted: 60000 minus 45000 gives 15000. Uptime longer than the
     * wait gives a negative budget, so the caller's loop makes one check and then times out.
     */
    private int calcWaitingTimeMills(boolean isEndWithPause, int waitingTimemills, int elapsedTimeMills) {
        int calcTime = 0;
        // The time since the last recorded error only feeds the log. With no "PrevErrorDate"
        // stored, the default is the current time, so the logged value is 0.
        long lastErrorTime = mSharedPreferences.getLong("PrevErrorDate", System.currentTimeMillis());
        long tmpLastErrorTime = System.currentTimeMillis() - lastErrorTime;
        log("最後のエラーから今までの時間 : " + tmpLastErrorTime);

        if (isEndWithPause) {
            // 一時中断後は中断時間を加算する（プロセスの起動時間は引かない）
            calcTime = TIMER_TEMPORARY_HALT + waitingTimemills;
            log("一時中断から来たので" + TIMER_TEMPORARY_HALT / 1000 + "秒追加");
        } else {
            // プロセスが起動していれば起動時間は引く
            calcTime = waitingTimemills - elapsedTimeMills;
        }
        return calcTime;
    }

    // 主要サイトへの接続確認
    private boolean canConnectMajorSites() throws CheckConnection.CancelTaskException {
        // Tries InternetUtil.majer10Sites one at a time. Each IpConnectThread gets a fixed 3000 ms
        // before its result flag is read; the first true ends the loop, and a cancel between sites
        // throws. With no reachable site and N entries, the probe takes about 3·N seconds.
        boolean result = false;
        setToastMessage(R.string.nepital_toast_internet_connect);
        int siteCount = InternetUtil.majer10Sites.length;
        for (int i = 0; i < siteCount; i++) {
            IpConnectThread thread = new IpConnectThread(InternetUtil.majer10Sites[i]);
            thread.start();
            // The result flag is read after this fixed pause whether or not the thread has
            // finished, so a site slower than 3 seconds counts as unreachable.
            sleep(3000);
            if (!Stored.isContinue(mContext)) {
                throw new CheckConnection.CancelTaskException();
            }
            if (thread.result) {
                result = true;
                break;
            }
        }
        return result;
    }

    // SSLサイトへの接続確認
    private boolean canConnectSslSites() throws CheckConnection.CancelTaskException {
        // Same pattern as canConnectMajorSites, over InternetUtil.ssl10Sites. Callers use it when
        // the major-site probe failed, to record a different code when encrypted sites still
        // answer.
        boolean result = false;
        setToastMessage(R.string.nepital_toast_internet_connect_ssl);
        int siteCount = InternetUtil.ssl10Sites.length;
        for (int i = 0; i < siteCount; i++) {
            IpConnectThread thread = new IpConnectThread(InternetUtil.ssl10Sites[i]);
            thread.start();
            sleep(3000);
            if (!Stored.isContinue(mContext)) {
                throw new CheckConnection.CancelTaskException();
            }
            if (thread.result) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Fills the three extra cube facts that saveDataForPostParams persists. Each getter waits
     * GET_CUBE_INFO_TIMEOUT, so one call costs at least three seconds, and writeLastError runs it
     * on every recorded error. The firmware version is set to null here.
     */
    private void getCubeAdditionalInformation() {
        mCubeFirmwareVersion = null;
        mCubeCurrentTime = getCubeCurrentTime(cubeIpAddress);
        // Passes cubeActualMode as it stands, so a mode still at -1 goes to the thread unchanged.
        mCubeWanSubnetMask = getCubeWanSubnetMask(cubeIpAddress, cubeActualMode);
        mCubeWanIpType = getCubeWanIpType(cubeIpAddress);
    }

    /**
     * Starts a GetCubeCurrentTimeThread, sleeps GET_CUBE_INFO_TIMEOUT, then reads the static
     * cubeCurrentTime field of the thread class. A null at that point is logged with the elapsed
     * time as a timeout and returned.
     */
    private String getCubeCurrentTime(final int ip_address) {
        String mTime = null;
        GetCubeCurrentTimeThread time_thread = new GetCubeCurrentTimeThread(ip_address);
        Long beforeTime = System.currentTimeMillis();
        time_thread.start();
        sleep(GET_CUBE_INFO_TIMEOUT);
        mTime = GetCubeCurrentTimeThread.cubeCurrentTime;
        if (mTime == null) {
            Long afterTime = System.currentTimeMillis();
            log("CubeCurrentTime timeout " + (afterTime - beforeTime));
        }
        return mTime;
    }

    /**
     * Loads the cube files later stages need. Status, mode and ifconfig are each fetched only when
     * their cache is empty (null or -1), with one retry if the first attempt returns nothing. The
     * running mode is then derived from whatever status is cached, while the SSID channels and the
     * WAN gateway are always fetched fresh. Always returns true.
     */
    private boolean getCubeFiles() {
        publishWifiProgress(55);
        log("getCubeFiles");
        // CUBEのステータスファイルを取得
        if (cubeFileStatus == null) {
            cubeFileStatus = CubeUtil.getStatusFile(cubeIpAddress);
            // 取得できない場合は再度取得
            if (cubeFileStatus == null) {
                cubeFileStatus = CubeUtil.getStatusFile(cubeIpAddress);
            }
        }
        // CUBEのモードファイルを取得
        if (cubeFileMode == -1) {
            cubeFileMode = CubeUtil.getCubeModeFile(cubeIpAddress);

            if (cubeFileMode == -1) {
                cubeFileMode = CubeUtil.getCubeModeFile(cubeIpAddress);
            }
        }
        publishWifiProgress(60);
        // CUBEのifconfigファイルを取得
        if (cubeFileIfconfig == null) {
            cubeFileIfconfig = CubeUtil.getCubeIfconfigFile(cubeIpAddress);

            if (cubeFileIfconfig == null) {
                cubeFileIfconfig = CubeUtil.getCubeIfconfigFile(cubeIpAddress);
            }
        }

        // Runs even when both status fetches failed, so getActualMode can receive a null list.
        cubeActualMode = CubeUtil.getActualMode(cubeFileStatus);

        mCubeStatusSSID1Channel = CubeUtil.getStatusSSID1Channel(cubeIpAddress);
        mCubeStatusSSID2Channel = CubeUtil.getStatusSSID2Channel(cubeIpAddress);
        mCubeStatusWanDefaultGateway = CubeUtil.getStatusWanDefaultGateway(cubeIpAddress);
        return true;
    }

    /**
     * Same one-second pattern as getCubeCurrentTime. A -1 in GetCubeWanIpTypeThread.cubeWanIpType
     * is logged as a timeout and still returned.
     */
    private int getCubeWanIpType(final int ip_address) {
        int mType = 0;
        GetCubeWanIpTypeThread thread = new GetCubeWanIpTypeThread(ip_address);
        Long beforeTime = System.currentTimeMillis();
        thread.start();
        sleep(GET_CUBE_INFO_TIMEOUT);
        mType = GetCubeWanIpTypeThread.cubeWanIpType;
        if (mType == -1) {
            Long afterTime = System.currentTimeMillis();
            log("CubeWanIpType timeout " + (afterTime - beforeTime));
        }
        return mType;
    }

    /**
     * Same one-second pattern, passing the mode on to the thread. Null means no subnet mask
     * arrived within the second.
     */
    private String getCubeWanSubnetMask(final int ip_address, final int mode) {
        String mSubnetMask = null;
        GetCubeWanSubnetMaskThread thread = new GetCubeWanSubnetMaskThread(ip_address, mode);
        Long beforeTime = System.currentTimeMillis();
        thread.start();
        sleep(GET_CUBE_INFO_TIMEOUT);
        mSubnetMask = GetCubeWanSubnetMaskThread.cubeWanSubnetMask;
        if (mSubnetMask == null) {
            Long afterTime = System.currentTimeMillis();
            log("CubeWanSubnetMask timeout " + (afterTime - beforeTime));
        }
        return mSubnetMask;
    }

    /**
     * Same one-second pattern, reading GetCubeFirmwareVerThread.cubeFirmwareVer; null is logged as
     * a timeout and returned.
     */
    private String getFirmwareVersion(final int ip_address) {
        String mVersion = null;
        GetCubeFirmwareVerThread mVersionThread = new GetCubeFirmwareVerThread(ip_address);
        Long beforeTime = System.currentTimeMillis();
        mVersionThread.start();
        sleep(GET_CUBE_INFO_TIMEOUT);
        mVersion = GetCubeFirmwareVerThread.cubeFirmwareVer;
        if (mVersion == null) {
            Long afterTime = System.currentTimeMillis();
            log("FirmwareVer timeout. " + (afterTime - beforeTime));
        }
        return mVersion;
    }

    /**
     * Casts mContext to Activity, so it needs an Activity context. Returns the display's
     * scaledDensity.
     */
    final float getdp() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.scaledDensity;
    }

    /**
     * Display flags are booleans in SharedPreferences, and an absent flag reads as false. They
     * record which error screen has been shown and drive the escalation from a first error code to
     * follow-up codes on later runs.
     */
    private boolean isDisplayedScreenFlg(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    // processCube1ErrorWifiIsntCube用
    private boolean processCube1ErrorCubeConfigurationConnectedFound(WifiConfiguration config) throws CheckConnection.CancelTaskException, CheckConnection.ProcessRestartException {

        // Handles a saved cube network that the phone has joined before. It switches to that
        // network with WifiUtil.enableNetwork and, on the first success, throws
        // ProcessRestartException so the diagnosis restarts on the cube network. enableNetwork is
        // called before isLoopWifiCubeSelect is checked, so a second visit still switches networks
        // but then takes the failure path.
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }

        setToastMessage(R.string.nepital_toast_cube_connect);
        toast("WiFi接続先にCUBEがありましたが、現在の接続先がそこではありません。SSID：" + config.SSID);
        addHistory("VC");
        if (WifiUtil.enableNetwork(mContext, WifiUtil.trimDoubleQuotation(config.SSID), TIMER_WIFI_OFF_TO_ON)
                && !isLoopWifiCubeSelect) {
            if (!Stored.isContinue(mContext)) {
                throw new CheckConnection.CancelTaskException();
            }
            isLoopWifiCubeSelect = true;
            toast("WiFiの接続先をCUBEに変更しました");
            addHistory("VD");
            sleep(2000);
            // Warning "AB" is skipped when this run already restarted after turning Wi-Fi on, or
            // when processCube found no BSSID.
            if (!isLoopWifiOn && !isCubeFoundChangedHide) {
                // Wifiオンチェックでループしてなくさらにループタイムアウトしていなければ警告を出す。
                addHistory("VI");
                addWarningMessage("AB");
            }

            // cube接続されたssidチェックに戻る
            throw new CheckConnection.ProcessRestartException();
        }
        // The failure path escalates across runs. The first time it records error 15 and sets that
        // flag; once DFLG_CUBE_NOT_CONNECTED15 is set, every later run records 22.
        setIconStat(DisplayParams.VIEW.CUBE, DisplayParams.MARK.NG);
        toast("WiFiの接続先をCUBEに変更しようとしたが失敗しました");
        String dsp_flag = "DFLG_CUBE_NOT_CONNECTED15";
        String error_code = "15";
        String history_code = "VE";
        if (isDisplayedScreenFlg("DFLG_CUBE_NOT_CONNECTED15")) {
            dsp_flag = "DFLG_CUBE_NOT_CONNECTED22";
            error_code = "22";
            history_code = "VF";
        }
        addHistory(history_code);
        this.writeLastError(error_code);
        setDisplayedScreaenFlg(dsp_flag);
        return false;
    }

    // processCube1ErrorWifiIsntCube用
    private boolean processCube1ErrorCubeConfigurationNonConnectedFound(WifiConfiguration config) throws CheckConnection.CancelTaskException {

        // Handles a cube configuration the phone has never connected to. No switch is attempted;
        // the method records error 18 with its display flag and marks the phone icon NG.
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }

        setIconStat(DisplayParams.VIEW.SP, DisplayParams.MARK.NG);
        String dsp_flag = "DFLG_CUBE_NOT_CONNECTED18";
        String error_code = "18";
        String history_code = "VH";
        addHistory(history_code);
        this.writeLastError(error_code);
        setDisplayedScreaenFlg(dsp_flag);
        return false;
    }

    // 探索してもない場合
    private boolean processCube1ErrorWifiAllCubeNotFound() throws CheckConnection.CancelTaskException {
        // No saved cube network at all. Writes "0_01" straight to DisplayErrorCode without
        // writeLastError, so no count, date or display flag is stored.
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }

        toast("WiFi接続先にCUBEがみつかりません");
        addHistory("VG");
        setIconStat(DisplayParams.VIEW.CUBE, DisplayParams.MARK.NG);

        mSharedPreferences.edit().putString("DisplayErrorCode", "0_01").commit();
        return false;
    }

    // 現在の接続先がCUBEではない場合
    private boolean processCube1ErrorWifiIsntCube() throws CheckConnection.CancelTaskException, CheckConnection.ProcessRestartException {
        // Entered when the current connection is not a cube. Polls every CHECK_INTERVAL_TIME for a
        // cube configuration the phone has connected to, for up to TIMER_WIFI_CUBE_RESTART; a
        // 10000 ms budget with 2-second passes gives about five polls. A hit goes straight to the
        // connected handler. Once the budget runs out, it falls back to a never-connected cube
        // configuration, and failing that to the all-not-found case.
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }

        toast("現在のWiFi接続先がCUBEではありません");
        setToastMessage(R.string.nepital_toast_cube_serch);
        this.addHistory("VA");

        // 接続済みのCUBEの設定が見つかるまで待つ
        int maxTime = TIMER_WIFI_CUBE_RESTART;
        // A do-while, so at least one poll happens even with a budget of 0.
        do {
            toast("CUBEのWiFiを探しています。残り時間：" + maxTime);
            Long beforeTime = System.currentTimeMillis();
            WifiConfiguration config = WifiUtil.getConnectedCubeWifiConfiguration(mContext);
            if (config != null) {
                // 接続しているCUBEあり
                return processCube1ErrorCubeConfigurationConnectedFound(config);
            }
            sleep(CHECK_INTERVAL_TIME);
            Long afterTime = System.currentTimeMillis();
            maxTime = (int) (maxTime - (afterTime - beforeTime));
            if (!Stored.isContinue(mContext)) {
                throw new CheckConnection.CancelTaskException();
            }
        } while (maxTime >= 0);

        WifiConfiguration nonConnectedConfig = WifiUtil.getNonConnectedCubeWifiConfiguration(mContext);
        if (nonConnectedConfig != null) {
            toast("履歴のないCUBEを発見しました。SSID：" + nonConnectedConfig.SSID);
            return processCube1ErrorCubeConfigurationNonConnectedFound(nonConnectedConfig);
        } else {
            return processCube1ErrorWifiAllCubeNotFound();
        }
    }

    // CUBEのWeb IPアドレスが見つからない場合
    private boolean processCubeWebIpaddressFailure() throws CheckConnection.CancelTaskException {

        // Runs after the web-interface address search has failed. A phone with a static IP gets
        // error 36, with the phone marked NG. Otherwise, if major sites answer, the result comes
        // from processInternetTimeCheckLeonet, which sets isSuccess on success and so ends
        // processStart early.
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }
        toast("CUBEのWebインターフェイスのIPアドレスが見つかりませんでした");
        addHistory("WB");

        boolean flag = SmartphoneUtil.isSmartphoneUseStaticIp(mContext);
        toast("スマホのIPアドレス設定は:" + ((flag) ? "固定" : "固定ではない"));

        setToastMessage(R.string.nepital_toast_phone_ipaddress_fixation);

        // スマホのIPアドレスが固定の場合
        if (flag) {
            setChoshinki(DisplayParams.VIEW.SP);

            String dsp_flag = "DFLG_WEB_IPADDRESS_NOT_FOUND_STATICIP";
            String error_code = "36";
            String history_code = "WJ";
            addHistory(history_code);
            this.writeLastError(error_code);
            setDisplayedScreaenFlg(dsp_flag);
            setIconStat(DisplayParams.VIEW.SP, DisplayParams.MARK.NG);
            return false;
        } else {

            // インターネット接続
            if (this.canConnectMajorSites()) {
                addHistory("W3");
                return processInternetTimeCheckLeonet();
            } else {
                addHistory("Wa");
            }
            // SSL接続
            if (this.canConnectSslSites()) {
                // SSL sites answering while major sites do not records "49_1" only, with no
                // display flag or icon change.
                addHistory("Wd");
                this.writeLastError("49_1");
                return false;
            }

            // Neither probe answered, so error 49 is recorded with its flag and a cube NG icon.
            String dsp_flag = "DFLG_WEB_IPADDRESS_NOT_FOUND";
            String error_code = "49";
            String history_code = "We";
            addHistory(history_code);
            this.writeLastError(error_code);
            setDisplayedScreaenFlg(dsp_flag);
            setIconStat(DisplayParams.VIEW.CUBE, DisplayParams.MARK.NG);
            return false;
        }
    }

    private boolean processInternetConnectToIpv4() throws CheckConnection.CancelTaskException {
        // Checks IPv4 reachability of the major sites and, on failure, picks a cause. A fixed DNS
        // setting on the cube gives error 14, and SSL sites that still answer give "54_1".
        // Otherwise, if no count is stored under "DisplayErrorCount51", it records "51_1" without
        // a display flag; any other count gives 13 with its flag and a modem NG icon. Only success
        // returns true.
        boolean result = false;

        setChoshinki(DisplayParams.VIEW.MODEM);
        if (canConnectMajorSites()) {
            addHistory("Y1");
            long testtime = System.currentTimeMillis();
            log("processInternetConnectToIpv4 success: " + testtime);
            result = true;
        } else {
            addHistory("YA");
            // DNSが固定かのチェック
            if (CubeUtilTcpipwan.isDnsFixed(mContext, cubeIpAddress)) {
                setChoshinki(DisplayParams.VIEW.CUBE);
                this.writeLastError("14");
                setDisplayedScreaenFlg("DFLG_INTERNET_IPV4_DISABLE_DNS");
                this.setIconStat(DisplayParams.VIEW.CUBE, DisplayParams.MARK.NG);
                addHistory("Ya");
            } else {
                addHistory("Yb");
                if (canConnectSslSites()) {
                    this.writeLastError("54_1");
                    addHistory("YB");
                } else {
                    addHistory("YC");
                    int ErrorCount51 = this.getErrorCount("51");
                    if (ErrorCount51 == 0) {
                        this.writeLastError("51_1");
                        addHistory("YF");
                    } else {
                        this.writeLastError("13");
                        setDisplayedScreaenFlg("DFLG_INTERNET_IPV4_DISABLE_FAILURE");
                        this.setIconStat(DisplayParams.VIEW.MODEM, DisplayParams.MARK.NG);
                    }
                }
            }
        }
        return result;
    }

    // CUBEのバージョンチェック
    private boolean processInternetCubeVersionCheck() {
        // Records history, adds the "Y3" warning, and stores the firmware setting status from
        // CheckConnectionUtil under Stored.CUBE_FIRMWARE_STATUS. It always returns true, and
        // processInternet ignores the result.
        addHistory("Y3");
        addHistory("Yl");
        addWarningMessage("Y3");
        mSharedPreferences.edit().putInt(Stored.CUBE_FIRMWARE_STATUS, CheckConnectionUtil.getFirmwareSettingStatus(mContext, cubeIpAddress, existingNetworkSSID)).commit();
        return true;
    }

    private boolean processInternetTimeCheck() {
        // Asks SmartphoneUtil.isTimeDiffExceeded, with 1440 as its argument, how the phone clock
        // compares. Automatic time, or a fixed or unknown setting that passed, counts as success
        // and sets isSuccess; any other answer records error 39 and marks the phone icon NG.
        boolean result = false;
        setToastMessage(R.string.nepital_toast_time_check);

        switch (SmartphoneUtil.isTimeDiffExceeded(mContext, 1440)) {
            case SmartphoneUtil.INTERNET_TIME_AUTO:
                addHistory("Y5");
                result = true;
                isSuccess = true;
                break;
            case SmartphoneUtil.INTERNET_TIME_FIXED_SUCCESS:
            case SmartphoneUtil.INTERNET_TIME_UNKNOWN_SUCCESS:
                addHistory("Y6");
                result = true;
                isSuccess = true;
                break;
            default:
                addHistory("YG");
                this.writeLastError("39");
                setDisplayedScreaenFlg("DFLG_INTERNET_TIME_NG");
                this.setIconStat(DisplayParams.VIEW.SP, DisplayParams.MARK.NG);
                result = false;
        }

        return result;
    }

    /**
     * Same decision as processInternetTimeCheck, but with W-series history codes and without
     * setting the progress message. It is reached from processCubeWebIpaddressFailure.
     */
    private boolean processInternetTimeCheckLeonet() {
        boolean result = false;
        switch (SmartphoneUtil.isTimeDiffExceeded(mContext, 1440)) {
            case SmartphoneUtil.INTERNET_TIME_AUTO:
                addHistory("W5");
                result = true;
                isSuccess = true;
                break;
            case SmartphoneUtil.INTERNET_TIME_FIXED_SUCCESS:
            case SmartphoneUtil.INTERNET_TIME_UNKNOWN_SUCCESS:
                addHistory("W6");
                result = true;
                isSuccess = true;
                break;
            default:
                addHistory("Wi");
                this.writeLastError("39");
                setDisplayedScreaenFlg("DFLG_INTERNET_TIME_NG");
                setIconStat(DisplayParams.VIEW.SP, DisplayParams.MARK.NG);
                result = false;
        }
        return result;
    }

    // WAN IPアドレス取得失敗時、CUBEのスイッチに応じて処理
    private boolean processIpaddressErrorCubeLanIpaddress() throws CheckConnection.CancelTaskException, CheckConnection.ProcessRestartException {
        // Chooses the WAN-address failure handler from the switch value in the cube's mode file.
        // Any value other than 1, 2 or 3, including the unread -1, records error 49 with the
        // web-address-not-found flag.
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }
        toast("CUBEのIPアドレス取得失敗");

        setToastMessage(R.string.nepital_toast_cube_mode);
        switch (cubeFileMode) {
            case 1:
                toast("CUBEのスイッチはROUTERです");
                addHistory("XL");
                return processIpaddressErrorCubeLanIpaddressRouter();
            case 2:
                toast("CUBEのスイッチはAPです");
                addHistory("XD");
                return processIpaddressErrorCubeLanIpaddressAp();
            case 3:
                toast("CUBEのスイッチはAUTOです");
                addHistory("XE");
                return processIpaddressErrorCubeLanIpaddressAuto();
        }
        this.writeLastError("49");
        setDisplayedScreaenFlg("DFLG_WEB_IPADDRESS_NOT_FOUND");
        setIconStat(DisplayParams.VIEW.CUBE, DisplayParams.MARK.NG);

        return false;
    }

    /**
     * AP switch. The first run records error 9 with a modem icon; once that flag is set, later
     * runs record error 11 with the DFLG_WAN_AUTO2 flag and a cube icon.
     */
    private boolean processIpaddressErrorCubeLanIpaddressAp() throws CheckConnection.CancelTaskException {
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }
        setChoshinki(DisplayParams.VIEW.MODEM);
        String dsp_flag = "DFLG_WAN_IPADDRESS_FAULURE_9";
        String error_code = "9";
        String history_code = "Xa";
        int iconKind = DisplayParams.VIEW.MODEM;
        if (this.isDisplayedScreenFlg("DFLG_WAN_IPADDRESS_FAULURE_9")) {
            setChoshinki(DisplayParams.VIEW.CUBE);
            dsp_flag = "DFLG_WAN_AUTO2";
            error_code = "11";
            history_code = "Xb";
            iconKind = DisplayParams.VIEW.CUBE;
        }

        addHistory(history_code);
        this.writeLastError(error_code);
        setDisplayedScreaenFlg(dsp_flag);
        setIconStat(iconKind, DisplayParams.MARK.NG);
        return false;
    }

    /**
     * Auto switch. A PPPoE environment of "no" goes to the EnvNo chain. With PPPoE, a
     * notAdministered result records 10_1; otherwise codes escalate per run from 10_2 (cube icon)
     * to 10_3 (modem icon) and then stay at 8_1, because each step is taken only when the previous
     * step's flag is already set.
     */
    private boolean processIpaddressErrorCubeLanIpaddressAuto() throws CheckConnection.CancelTaskException {
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }
        String dsp_flag = "DFLG_WAN_AUTO_PPPOE_RESULT_YES10_2";
        String history_code = "Xc";
        String error_code = "10_2";
        int iconKind = DisplayParams.VIEW.CUBE;

        setToastMessage(R.string.nepital_toast_cube_pppoe1_environment);
        if (!CubeUtil.isPppoeEnvironmentYes(cubeFileStatus)) {
            return processIpaddressErrorCubeLanIpaddressAutoEnvNo();
        } else {
            addHistory("XG");
            toast("PPPoE_Environmentはyesです");
            if (CubeUtil.isPppoe1ResultNotAdministered(cubeFileStatus)) {
                setChoshinki(DisplayParams.VIEW.CUBE);
                addHistory("XH");
                toast("PPPoE1_ResultはnotAdministeredです");
                this.writeLastError("10_1");
                setDisplayedScreaenFlg("DFLG_WAN_AUTO_PPPOE_RESULT_NO10_1");
                setIconStat(DisplayParams.VIEW.CUBE, DisplayParams.MARK.NG);
            } else {
                setChoshinki(DisplayParams.VIEW.CUBE);
                addHistory("XI");
                // History code XS only marks that the PPPoE1 result reports success; the error
                // path runs either way.
                if (CubeUtil.isPppoe1ResultSuccess(cubeFileStatus)) {
                    addHistory("XS");
                }
                toast("PPPoE1_ResultはnotAdministeredではありませんでした");

                if (this.isDisplayedScreenFlg("DFLG_WAN_AUTO_PPPOE_RESULT_YES10_2")) {
                    setChoshinki(DisplayParams.VIEW.MODEM);
                    dsp_flag = "DFLG_WAN_AUTO_PPPOE_RESULT_YES10_3";
                    error_code = "10_3";
                    history_code = "Xd";
                    iconKind = DisplayParams.VIEW.MODEM;

                    if (this.isDisplayedScreenFlg("DFLG_WAN_AUTO_PPPOE_RESULT_YES10_3")) {
                        dsp_flag = "DFLG_WAN_AUTO_PPPOE_RESULT_YES8_1";
                        error_code = "8_1";
                        history_code = "Xe";
                    }
                }

                this.writeLastError(error_code);
                setDisplayedScreaenFlg(dsp_flag);
                setIconStat(iconKind, DisplayParams.MARK.NG);
                addHistory(history_code);
            }
            return false;
        }
    }

    /**
     * Auto switch with no PPPoE environment. Codes escalate over runs 9 → 7_1 → 7_2 → 6_1, each
     * step taken when the previous flag is set; the icon is the modem until 6_1 switches it to the
     * cube, and once 6_1 is reached it repeats. The 9 flag is shared with the AP and TryNo
     * handlers, so an earlier AP error moves this chain straight to 7_1.
     */
    private boolean processIpaddressErrorCubeLanIpaddressAutoEnvNo() throws CheckConnection.CancelTaskException {
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }

        String dsp_flag = "DFLG_WAN_IPADDRESS_FAULURE_9";
        String history_code = "";
        String error_code = "";
        int iconKind = DisplayParams.VIEW.MODEM;

        setChoshinki(DisplayParams.VIEW.MODEM);
        addHistory("XF");
        toast("PPPoE_Environmentはnoです");
        error_code = "9";
        dsp_flag = "DFLG_WAN_IPADDRESS_FAULURE_9";
        history_code = "Xf";

        if (this.isDisplayedScreenFlg("DFLG_WAN_IPADDRESS_FAULURE_9")) {
            error_code = "7_1";
            dsp_flag = "DFLG_WAN_AUTO_PPPOE_ENV_NO7_1";
            history_code = "Xg";
            if (this.isDisplayedScreenFlg("DFLG_WAN_AUTO_PPPOE_ENV_NO7_1")) {
                error_code = "7_2";
                dsp_flag = "DFLG_WAN_AUTO_PPPOE_ENV_NO7_2";
                history_code = "Xh";

                if (this.isDisplayedScreenFlg("DFLG_WAN_AUTO_PPPOE_ENV_NO7_2")) {
                    setChoshinki(DisplayParams.VIEW.CUBE);
                    error_code = "6_1";
                    dsp_flag = "DFLG_WAN_AUTO_PPPOE_ENV_NO6_1";
                    history_code = "Xi";
                    iconKind = DisplayParams.VIEW.CUBE;
                }
            }
        }
        this.writeLastError(error_code);
        setDisplayedScreaenFlg(dsp_flag);
        setIconStat(iconKind, DisplayParams.MARK.NG);
        addHistory(history_code);
        return false;
    }

    /**
     * Router switch. On the first pass, a PPPoE environment goes to PppoeYes. Otherwise, unless
     * error 6_1 has already been shown, it changes the cube's WAN setting (to type 1, which the
     * toast calls DHCP, when getWanType reads 3, and to PPPoE for any other value), waits 100
     * seconds plus a reconnect, and throws ProcessRestartException. Only the PPPoE change sets
     * isLoopPppoeModeChanged; after it, the next pass judges the change with TryYes or TryNo.
     */
    private boolean processIpaddressErrorCubeLanIpaddressRouter() throws CheckConnection.CancelTaskException, CheckConnection.ProcessRestartException {
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }
        setChoshinki(DisplayParams.VIEW.CUBE);
        if (isLoopPppoeModeChanged) {
            // PPPoE判定
            LinkedList cubeFileStatusTmp = CubeUtil.getStatusFile(cubeIpAddress);
            setToastMessage(R.string.nepital_toast_cube_pppoe1_environment);
            if (CubeUtil.isPppoeEnvironmentYes(cubeFileStatusTmp)) {
                return processIpaddressErrorCubeLanIpaddressRouterTryYes();
            } else {
                return processIpaddressErrorCubeLanIpaddressRouterTryNo();
            }
        } else { // 初回
            if (CubeUtil.isPppoeEnvironmentYes(cubeFileStatus)) {
                return processIpaddressErrorCubeLanIpaddressRouterPppoeYes();
            } else {
                if (!this.isDisplayedScreenFlg("DFLG_WAN_AUTO_PPPOE_ENV_NO6_1")) {
                    addHistory("XM");
                    if (!Stored.isContinue(mContext)) {
                        throw new CheckConnection.CancelTaskException();
                    }
                    if (CubeUtilTcpipwan.getWanType(mContext, cubeIpAddress) == 3) {
                        toast("WANの設定をDHCPに変更しています。時間がかかります");
                        addWarningMessage("AE");
                        setToastMessage(R.string.nepital_toast_cube_change_setting);
                        CubeUtilTcpipwan.setWanType(mContext, cubeIpAddress, 1);
                        // Cancellation is not checked during this 100-second sleep or the
                        // reconnect wait that follows.
                        sleep(1000 * 100);
                        WifiUtil.waitForReconnect(mContext);
                        toast("WANの設定をDHCPに変更しました。再度診断を行います");
                        addHistory("XJ");
                        throw new ProcessRestartException();
                    } else {
                        toast("WANの設定をPPPoEに変更しています。時間がかかります");
                        setToastMessage(R.string.nepital_toast_cube_change_setting);
                        CubeUtilTcpipwan.setCubeWanModeToPppoe(mContext, cubeIpAddress);
                        sleep(1000 * 100);
                        WifiUtil.waitForReconnect(mContext);
                        toast("WANの設定をPPPoEに変更しました。再度診断を行います");
                        addHistory("XK");
                        addWarningMessage("AF");
                        isLoopPppoeModeChanged = true;
                        throw new ProcessRestartException();
                    }
                } else {
                    return processIpaddressErrorCubeLanIpaddressRouterEnv6_1();
                }
            }
        }
    }

    /**
     * Router switch after error 6_1 has been shown. It records 6_2, then 8_2 on later runs, both
     * with a modem icon.
     */
    private boolean processIpaddressErrorCubeLanIpaddressRouterEnv6_1() throws CheckConnection.CancelTaskException {
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }
        String dsp_flag = "DFLG_WAN_AUTO_PPPOE_ENV_NO6_2";
        String error_code = "6_2";
        String history_code = "Xj";

        setChoshinki(DisplayParams.VIEW.MODEM);
        if (isDisplayedScreenFlg("DFLG_WAN_AUTO_PPPOE_ENV_NO6_2")) {
            error_code = "8_2";
            dsp_flag = "DFLG_WAN_AUTO_PPPOE_ENV_NO8_2";
            history_code = "Xk";
        }

        this.writeLastError(error_code);
        setDisplayedScreaenFlg(dsp_flag);
        addHistory(history_code);
        setIconStat(DisplayParams.VIEW.MODEM, DisplayParams.MARK.NG);
        return false;
    }

    /**
     * Router switch with a PPPoE environment of "yes" on the first pass. A notAdministered result
     * records 10_1 with its own flag. Otherwise codes escalate over runs 10_2 → 10_3 → 8_1, and
     * the icon moves from the cube to the modem once the 10_2 flag is set.
     */
    private boolean processIpaddressErrorCubeLanIpaddressRouterPppoeYes() throws CheckConnection.CancelTaskException {
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }

        int iconKind = DisplayParams.VIEW.MODEM;
        String dsp_flag = "DFLG_WAN_ROUTER_PPPOE_RESULT_YES10_2";
        String error_code = "10_2";
        String history_code = "Xl";
        setChoshinki(DisplayParams.VIEW.CUBE);

        toast("PPPoE_Environmentはyesです");
        addHistory("XN");
        if (CubeUtil.isPppoe1ResultNotAdministered(cubeFileStatus)) {
            addHistory("XO");
            toast("PPPoEResultはnotAdministeredです");
            this.writeLastError("10_1");
            setIconStat(DisplayParams.VIEW.CUBE, DisplayParams.MARK.NG);
            setDisplayedScreaenFlg("DFLG_WAN_ROUTER_PPPOE_RESULT_NO");
        } else {
            toast("PPPoEResultはnotAdministeredではありません。おそらくID/PWが間違っています。");
            addHistory("XP");

            if (CubeUtil.isPppoe1ResultSuccess(cubeFileStatus)) {
                addHistory("XT");
            }

            if (this.isDisplayedScreenFlg("DFLG_WAN_ROUTER_PPPOE_RESULT_YES10_2")) {
                setChoshinki(DisplayParams.VIEW.MODEM);
                dsp_flag = "DFLG_WAN_ROUTER_PPPOE_RESULT_YES10_3";
                error_code = "10_3";
                history_code = "Xm";

                if (this.isDisplayedScreenFlg("DFLG_WAN_ROUTER_PPPOE_RESULT_YES10_3")) {
                    dsp_flag = "DFLG_WAN_ROUTER_PPPOE_RESULT_YES8_1";
                    error_code = "8_1";
                    history_code = "Xn";
                }
            } else {
                iconKind = DisplayParams.VIEW.CUBE;
            }
            this.writeLastError(error_code);
            setDisplayedScreaenFlg(dsp_flag);
            addHistory(history_code);
            setIconStat(iconKind, DisplayParams.MARK.NG);
        }
        return false;
    }

    /**
     * After the PPPoE change, the fresh status shows no PPPoE environment. The WAN is set back to
     * DHCP and errors escalate 9 → 7_1 → 7_2 → 8_2, sharing the 9, 7_1 and 7_2 flags with the auto
     * EnvNo chain.
     */
    private boolean processIpaddressErrorCubeLanIpaddressRouterTryNo() throws CheckConnection.CancelTaskException {
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }
        String dsp_flag = "";
        String error_code = "";
        String history_code = "";

        toast("PPPoE接続設定変更に失敗しました。PPPoE環境ではないようです。設定を元に戻します");
        addHistory("XQ");
        setIconStat(DisplayParams.VIEW.MODEM, DisplayParams.MARK.NG);
        setToastMessage(R.string.nepital_toast_cube_change_setting);
        CubeUtilTcpipwan.setCubeWanModeToDhcp(mContext, cubeIpAddress);

        error_code = "9";
        dsp_flag = "DFLG_WAN_IPADDRESS_FAULURE_9";
        history_code = "Xo";
        if (this.isDisplayedScreenFlg("DFLG_WAN_IPADDRESS_FAULURE_9")) {
            error_code = "7_1";
            dsp_flag = "DFLG_WAN_AUTO_PPPOE_ENV_NO7_1";
            history_code = "Xp";
            if (this.isDisplayedScreenFlg("DFLG_WAN_AUTO_PPPOE_ENV_NO7_1")) {
                error_code = "7_2";
                dsp_flag = "DFLG_WAN_AUTO_PPPOE_ENV_NO7_2";
                history_code = "Xq";
                if (this.isDisplayedScreenFlg("DFLG_WAN_AUTO_PPPOE_ENV_NO7_2")) {
                    error_code = "8_2";
                    dsp_flag = "DFLG_WAN_ROUTER_PPPOETRY_NO8_2";
                    history_code = "Xr";
                }
            }
        }
        addHistory(history_code);
        this.writeLastError(error_code);
        setDisplayedScreaenFlg(dsp_flag);
        return false;
    }

    /**
     * After the PPPoE change, the fresh status shows a PPPoE environment. A successful PPPoE1
     * result in the cached status adds warning AG and restarts; otherwise error 12 is recorded.
     * isLoopPppoeModeChanged stays true, so each restart that reaches the router handler again
     * ends up here or in TryNo.
     */
    private boolean processIpaddressErrorCubeLanIpaddressRouterTryYes() throws CheckConnection.CancelTaskException, CheckConnection.ProcessRestartException {
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }
        String dsp_flag = "";
        String error_code = "";
        setChoshinki(DisplayParams.VIEW.CUBE);
        toast("PPPoE接続設定変更に成功しました。PPPoE環境だと思われます");
        addHistory("XR");
        if (CubeUtil.isPppoe1ResultSuccess(cubeFileStatus)) {
            addWarningMessage("AG");
            addHistory("Xs");
            throw new ProcessRestartException();
        } else {
            dsp_flag = "DFLG_WAN_ROUTER_PPPOETRY_YES";
            error_code = "12";
            this.writeLastError(error_code);
            setDisplayedScreaenFlg(dsp_flag);
            addHistory("Xt");
            setIconStat(DisplayParams.VIEW.CUBE, DisplayParams.MARK.NG);
        }
        return false;
    }

    /**
     * Bridge wait, used when the running mode is 2. It retries reading the WAN address every
     * CHECK_INTERVAL_TIME within the budget from calcWaitingTimeMills. Only CubeNotFoundException
     * is caught. If the refreshed status shows the cube running in mode 1, it waits out the
     * combined cube-restart, web-UI and Wi-Fi timers and then continues with the router DHCP wait.
     */
    private boolean processWaitForProcessBridge() throws CheckConnection.CancelTaskException {
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }

        // プロセス起動時間
        int elapsedTimeMills = CubeProcces.getElapsedTimeMills(cubeIpAddress, "iwcontrol");
        int maxTime = calcWaitingTimeMills(isEndWithPause, TIMER_PROCESS_AP_WANIP, elapsedTimeMills);
        log("processWaitForProcessBridge 初期待ち時間: " + TIMER_PROCESS_AP_WANIP + " プロセス起動時間: " + elapsedTimeMills + " プロセス考慮後待ち時間: " + maxTime);
        do {
            Long beforeTime = System.currentTimeMillis(); // 処理開始時間
            try {
                toast("CUBEのステータスチェック：Bridge：残り時間:" + maxTime);
                cubeWanIpAddress = CubeUtil.getWanIpAddress(cubeIpAddress, cubeActualMode);
                toast("CUBEのWステータスチェック成功:" + CubeUtil.intToStrIpAddress(cubeWanIpAddress));
                return true;
            } catch (CubeNotFoundException e) {

                // Overwrites the cached status, so later stages see the mode change.
                cubeFileStatus = CubeUtil.getStatusFile(cubeIpAddress);
                int currentMode = CubeUtil.getActualMode(cubeFileStatus);
                // CUBEがルーターモードに切り替わっている場合
                if (currentMode == 1) {
                    // For example, 30000 + 20000 + 10000 gives 60000 ms: about thirty 2-second
                    // polls that only check for cancellation.
                    int wait = TIMER_WIFI_CUBE_RESTART + TIMER_CUBE_WEBUI + TIMER_WIFI_OFF_TO_ON;
                    log("CUBEが自動でモード切り替えを行ったので" + wait / 1000 + "秒待つ");

                    do {
                        Long waitStartTime = System.currentTimeMillis();
                        sleep(CHECK_INTERVAL_TIME);
                        wait = (int) (wait - (System.currentTimeMillis() - waitStartTime));
                        if (!Stored.isContinue(mContext)) {
                            throw new CheckConnection.CancelTaskException();
                        }
                    } while (wait >= 0);
                    return processWaitForProcessRouterPppoeNo();
                } else {
                    sleep(CHECK_INTERVAL_TIME);
                    Long afterTime = System.currentTimeMillis(); // 処理終了時間
                    maxTime = (int) (maxTime - (afterTime - beforeTime));
                    if (!Stored.isContinue(mContext)) {
                        throw new CheckConnection.CancelTaskException();
                    }
                    if (maxTime < 0) {   //指定秒数経過した場合
                        toast("CUBEのステータスチェック時間切れ失敗");
                        return false;
                    }
                }
            }
        } while (true);
    }

    /**
     * Router DHCP wait. Each pass rereads the status: a WAN address ends with true, and a status
     * that now reports a PPPoE environment hands over to the PPPoE wait with a fresh budget.
     * Otherwise the budget shrinks by the measured pass time until it goes negative.
     */
    private boolean processWaitForProcessRouterPppoeNo() throws CheckConnection.CancelTaskException {

        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }
        // プロセス起動時間
        int elapsedTimeMills = CubeProcces.getElapsedTimeMills(cubeIpAddress, "iwcontrol");
        int maxTime = calcWaitingTimeMills(isEndWithPause, TIMER_PROCESS_ROUTER_DHCP_WANIP, elapsedTimeMills);
        log("processWaitForProcessRouterPppoeNo 初期待ち時間: " + TIMER_PROCESS_ROUTER_DHCP_WANIP + " プロセス起動時間: " + elapsedTimeMills + " プロセス考慮後待ち時間: " + maxTime);

        boolean result;
        do {
            toast("CUBEのステータスチェック：Router:PPPOE=No：残り時間:" + maxTime);
            Long beforeTime = System.currentTimeMillis(); // 処理開始時間

            // CUBEのステータスファイルからステータス読み込み
            cubeFileStatus = CubeUtil.getStatusFile(cubeIpAddress);
            boolean isWanIPaddressGetSuccess = CubeUtil.isWanIPaddressGetSuccess(cubeFileStatus);
            if (isWanIPaddressGetSuccess) {
                toast("CUBEのステータスチェック成功");
                result = true;
                return result;
            } else {
                // The status is fetched a second time before the PPPoE test, so the two checks can
                // read different snapshots.
                cubeFileStatus = CubeUtil.getStatusFile(cubeIpAddress);
                boolean isPppoe = CubeUtil.isPppoeEnvironmentYes(cubeFileStatus);
                if (isPppoe) {
                    return processWaitForProcessRouterPppoeYes();
                } else {
                    sleep(CHECK_INTERVAL_TIME);
                    Long afterTime = System.currentTimeMillis();
                    maxTime = (int) (maxTime - (afterTime - beforeTime));
                    if (!Stored.isContinue(mContext)) {
                        throw new CheckConnection.CancelTaskException();
                    }
                    if (maxTime < 0) {   //指定秒数経過した場合
                        toast("CUBEのステータスチェック時間切れ失敗");
                        return false;
                    }
                }
            }
        } while (true);
    }

    /**
     * Router PPPoE wait. Success needs both a WAN address and a successful PPPoE1 result. When the
     * status shows credentials configured, it hands the remaining budget to the username wait,
     * which adds TIMER_PROCESS_ROUTER_PPPOE_YES_WANIP. The base budget is
     * TIMER_PROCESS_ROUTER_PPPOE_NO_WANIP, adjusted by calcWaitingTimeMills.
     */
    private boolean processWaitForProcessRouterPppoeYes() throws CheckConnection.CancelTaskException {
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }
        // プロセス起動時間
        int elapsedTimeMills = CubeProcces.getElapsedTimeMills(cubeIpAddress, "iwcontrol");
        int maxTime = calcWaitingTimeMills(isEndWithPause, TIMER_PROCESS_ROUTER_PPPOE_NO_WANIP, elapsedTimeMills);
        log("processWaitForProcessRouterPppoeYes 初期待ち時間: " + TIMER_PROCESS_ROUTER_PPPOE_NO_WANIP + " プロセス起動時間: " + elapsedTimeMills + " プロセス考慮後待ち時間: " + maxTime);
        // ROUTER PPPoE YES
        boolean result;
        do {
            toast("CUBEのステータスチェック：Router:PPPOE=Yes：残り時間:" + maxTime);
            Long beforeTime = System.currentTimeMillis(); // 処理開始時間
            // CUBEのステータスファイルからステータス読み込み
            cubeFileStatus = CubeUtil.getStatusFile(cubeIpAddress);
            boolean isWanIPaddressGetSuccess = CubeUtil.isWanIPaddressGetSuccess(cubeFileStatus);
            // Because of the && short-circuit, the PPPoE1 result is only read once a WAN address
            // exists.
            boolean isPppoe1Result = isWanIPaddressGetSuccess && CubeUtil.isPppoe1ResultSuccess(cubeFileStatus);
            if (isWanIPaddressGetSuccess && isPppoe1Result) {
                toast("CUBEのステータスチェック成功");
                result = true;
                return result;
            } else {
                // ID/PWが設定済みならその分待つ
                boolean isUsernameAndPasswordSettingYes = CubeUtil.isUsernameAndPasswordSettingYes(cubeFileStatus);
                if (isUsernameAndPasswordSettingYes) {
                    return processWaitForProcessRouterPppoeYesUserName(maxTime);
                }

                sleep(CHECK_INTERVAL_TIME);
                Long afterTime = System.currentTimeMillis();
                maxTime = (int) (maxTime - (afterTime - beforeTime));
                if (!Stored.isContinue(mContext)) {
                    throw new CheckConnection.CancelTaskException();
                }
                if (maxTime < 0) {   //指定秒数経過した場合
                    toast("CUBEのステータスチェック時間切れ失敗");
                    return false;
                }
            }
        } while (true);
    }

    // ROUTER PPPoE YES で待つ
    private boolean processWaitForProcessRouterPppoeYesUserName(int beforePrecessTime) throws CheckConnection.CancelTaskException {
        // Extended PPPoE wait once credentials are set. The budget starts from the caller's
        // remaining time plus the extra timer (20000 left plus 60000 gives 80000 ms) and polls the
        // same success condition every CHECK_INTERVAL_TIME.
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }
        // UserNameが設定されている
        boolean result;
        int maxTime = beforePrecessTime + TIMER_PROCESS_ROUTER_PPPOE_YES_WANIP;
        log("processWaitForProcessRouterPppoeYesUserName 初期待ち時間: " + TIMER_PROCESS_ROUTER_PPPOE_YES_WANIP + " 消費した時間: " + beforePrecessTime + " 最終待ち時間: " + maxTime);
        do {
            toast("CUBEのステータスチェック：Router:PPPOE=Yes:IDPWセット済：残り時間:" + maxTime);
            Long beforeTime = System.currentTimeMillis();
            cubeFileStatus = CubeUtil.getStatusFile(cubeIpAddress);
            boolean isWanIPaddressGetSuccess = CubeUtil.isWanIPaddressGetSuccess(cubeFileStatus);
            boolean isPppoe1Result = isWanIPaddressGetSuccess && CubeUtil.isPppoe1ResultSuccess(cubeFileStatus);
            if (isWanIPaddressGetSuccess && isPppoe1Result) {
                toast("CUBEのステータスチェック成功");
                result = true;
                return result;
            } else {
                sleep(CHECK_INTERVAL_TIME);
                Long afterTime = System.currentTimeMillis();
                maxTime = (int) (maxTime - (afterTime - beforeTime));
                if (!Stored.isContinue(mContext)) {
                    throw new CheckConnection.CancelTaskException();
                }
                if (maxTime < 0) {   //指定秒数経過した場合
                    toast("CUBEのステータスチェック時間切れ失敗");
                    return false;
                }
            }
        } while (true);
    }

    // WAN側リンクダウン
    private boolean processWanLinkErrorWanLinkdown() throws CheckConnection.CancelTaskException {
        // The WAN port did not link up. The LAN link state is only recorded, as history WE or WF.
        // Errors escalate over runs 4 (LAN icon) → 31 (modem icon) → 32 (LAN icon), each chosen
        // when the previous flag is set.
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }
        boolean cableStatus = false;

        toast("CUBEのWANポートがリンクアップしていません");
        String dsp_flag = "";
        String error_code = "";
        String history_code = "";
        addHistory("WD");
        cableStatus = CubeUtil.isLanLinkUp(cubeIpAddress, cubeFileStatus);
        if (cableStatus) { // 有線LANがリンクアップしている場合
            addHistory("WE");
        } else { // 有線LANがリンクアップしていない場合
            addHistory("WF");
        }
        int iconKind = DisplayParams.VIEW.LAN;

        if (isDisplayedScreenFlg("DFLG_WAN_LINKDOWN_ERROR4")) {
            setChoshinki(DisplayParams.VIEW.MODEM);
            if (isDisplayedScreenFlg("DFLG_WAN_LINKDOWN_ERROR31")) {
                setChoshinki(DisplayParams.VIEW.LAN);
                error_code = "32";
                dsp_flag = "DFLG_WAN_LINKDOWN_ERROR32";
                history_code = "WI";
            } else {
                iconKind = DisplayParams.VIEW.MODEM;
                error_code = "31";
                dsp_flag = "DFLG_WAN_LINKDOWN_ERROR31";
                history_code = "WH";
            }
        } else {
            error_code = "4";
            dsp_flag = "DFLG_WAN_LINKDOWN_ERROR4";
            history_code = "WG";
        }
        this.writeLastError(error_code);
        setDisplayedScreaenFlg(dsp_flag);
        addHistory(history_code);
        setIconStat(iconKind, DisplayParams.MARK.NG);
        return false;
    }

    /**
     * Wi-Fi is off. Turns it on through WifiUtil.setEnabled and, the first time this works,
     * restarts the diagnosis after 3 seconds. A failed switch (UD) or a second visit (UC) records
     * error 43 with the Wi-Fi-setting flag.
     */
    private boolean processWifiNotEnabled() throws CheckConnection.CancelTaskException, CheckConnection.ProcessRestartException {

        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }
        setChoshinki(DisplayParams.VIEW.SP);
        boolean hasEnabled;
        addHistory("UA");
        toast("スマホのWiFi設定がオフになっています");
        hasEnabled = WifiUtil.setEnabled(mContext, true);
        // setEnabled runs on every visit; isLoopWifiOn only decides whether a restart follows.
        if (hasEnabled && !isLoopWifiOn) {
            isLoopWifiOn = true;
            addHistory("UB");
            toast("スマホのWiFi設定をオンにしました");
            sleep(3000);
            throw new ProcessRestartException();
        } else {
            if (!hasEnabled) {
                addHistory("UD");
            } else {
                addHistory("UC");
            }

            setChoshinki(DisplayParams.VIEW.SP);
            setIconStat(DisplayParams.VIEW.SP, DisplayParams.MARK.NG);
            toast("スマホのWiFi設定変更に失敗");
            this.writeLastError("43");
            setDisplayedScreaenFlg("DFLG_WIFI_SETTING_NG");
            return false;
        }
    }

    // 0 の場合はデータを削除 値がある場合はその値を保存
    private void saveCubeIpAddress(int cubeIpAddress, String cubeIpAddressKey) {
        if (cubeIpAddress == 0) {
            mSharedPreferences.edit().remove(cubeIpAddressKey).commit();
        } else {
            mSharedPreferences.edit().putInt(cubeIpAddressKey, cubeIpAddress).commit();
        }
    }

    // 集計に必要なデータをSharedPreferencesに保存
    private void saveDataForPostParams() {
        // Each value is committed separately. Null strings, such as the firmware version cleared
        // by getCubeAdditionalInformation, are passed to putString as they are.
        saveCubeWebIpAddress(cubeIpAddress);
        saveCubeLanIpAddress(cubeLanIpAddress);
        saveCubeWanIpAddress(cubeWanIpAddress);
        mSharedPreferences.edit().putInt("SmartphoneIpAddress", smartphoneIpAddressInt).commit();

        mSharedPreferences.edit().putString("ExistingNetworkSsid", existingNetworkSSID).commit();

        mSharedPreferences.edit().putInt("CubeMode", cubeActualMode).commit();
        mSharedPreferences.edit().putInt("CubeSwitch", cubeFileMode).commit();

        mSharedPreferences.edit().putString("CubeFirmwareVersion", mCubeFirmwareVersion).commit();
        mSharedPreferences.edit().putString("CubeCurrentTime", mCubeCurrentTime).commit();
        mSharedPreferences.edit().putString("CubeWanSubnetmask", mCubeWanSubnetMask).commit();
        mSharedPreferences.edit().putInt("CubeWanIpAddressType", mCubeWanIpType).commit();

        saveFileStatus(cubeFileStatus);
        mSharedPreferences.edit().putInt("CubeStatusSSID1Channel", mCubeStatusSSID1Channel).commit();
        mSharedPreferences.edit().putInt("CubeStatusSSID2Channel", mCubeStatusSSID2Channel).commit();
        mSharedPreferences.edit().putString("CubeStatusWanDefaultGateway", mCubeStatusWanDefaultGateway).commit();
    }

    /**
     * Joins the cached status lines, with no separator, into "CubeStatus". A null list leaves the
     * previously stored value untouched.
     */
    private void saveFileStatus(LinkedList instance) {
        if (instance != null) {
            StringBuilder sb = new StringBuilder();
            for (String status : (LinkedList<String>) instance) {
                sb.append(status);
            }
            mSharedPreferences.edit().putString("CubeStatus",
                    new String(sb)).commit();
        }
    }

    /**
     * Posts an indicator change for the given view to the Handler; without a Handler nothing
     * happens.
     */
    private void setChoshinki(final int flag) {
        if (mHandler != null) {
            mHandler.post(new CheckConnection$3(this, flag));
        }
    }

    /**
     * Only ever sets flags to true. In this class, clearing happens through Stored.clearDisplayFlg
     * in checkTaskCanceled.
     */
    private void setDisplayedScreaenFlg(String key) {
        mSharedPreferences.edit().putBoolean(key, true).commit();
    }

    /**
     * Posts an icon state (OK, NG or Q) for one of the views; without a Handler nothing happens.
     */
    private void setIconStat(final int kind, final int stat) {
        if (mHandler != null) {
            mHandler.post(new CheckConnection$2(this, kind, stat));
        }
    }

    // 現在の画面遷移情報を追加
    void addHistory(String historyCode) {
        // Keeps the run's history in memory. It reaches SharedPreferences only through
        // saveHistory, so a cancelled run leaves it unsaved.
        log("Add History: " + historyCode);
        ScreenTransitionHistory += historyCode;
    }

    // 注意メッセージを追加
    void addWarningMessage(String w) {
        // Each code is followed by a colon: "AA" then "AB" gives "AA:AB:".
        warningMessage += w + ":";
    }

    // タスクがキャンセルされた場合
    boolean checkTaskCanceled() {
        // On cancel, clears the stored display flags through Stored.clearDisplayFlg whenever any
        // one of these escalation flags is still unset, so the escalation chains survive a cancel
        // only when all eight are set. Returns false, which becomes execute's result.
        log("CheckConnection canceled");
        String[] keys = {"DFLG_WAN_AUTO_PPPOE_ENV_NO6_1",
                "DFLG_WAN_AUTO_PPPOE_ENV_NO7_1",
                "DFLG_WAN_ROUTER_PPPOETRY_NO7_1",
                "DFLG_WAN_AUTO_PPPOE_ENV_NO7_2",
                "DFLG_WAN_ROUTER_PPPOETRY_NO7_2",
                "DFLG_WAN_AUTO_PPPOE_RESULT_NO10_3",
                "DFLG_WAN_AUTO_PPPOE_RESULT_YES10_3",
                "DFLG_WAN_ROUTER_PPPOE_RESULT_YES10_3"
        };
        for (String key : keys) {
            if (!isDisplayedScreenFlg(key)) {
                Stored.clearDisplayFlg(mContext);
            }
        }
        return false;
    }

    // タスクの実行
    public boolean execute() {
        // Entry point. mContext must be an ActivityProcessIn, whose intent decides between recheck
        // and first run. A CancelTaskException from the preamble or any stage ends in
        // checkTaskCanceled and a false result; ProcessRestartException never reaches here because
        // processStart handles it.
        boolean result;
        try {
            addHistory("Z0ZA");
            log("execute");
            Intent intent = ((ActivityProcessIn) mContext).getIntent();
            isRecheckConnection = intent.getBooleanExtra("isRecheck", false);

            if (isRecheckConnection) {
                processRecheck();
            } else {
                processFirst();
            }

            result = processStart();

            // A cancel that arrives during the last stage without being thrown there still skips
            // both wrap-ups.
            if (!Stored.isContinue(mContext)) {
                throw new CheckConnection.CancelTaskException();
            }

            // processSucceed and processFailure both return true, but execute reports
            // processStart's result.
            if (result) {
                processSucceed();
            } else {
                processFailure();
            }

        } catch (CheckConnection.CancelTaskException e) {
            result = checkTaskCanceled();
        }
        return result;
    }

    // リトライ回数取得
    int getErrorCount(String errorCode) {
        // Counts are stored under "DisplayErrorCount" plus the exact code string, so "51" and
        // "51_1" are separate counters.
        String errorCount = "DisplayErrorCount" + errorCode;
        return mSharedPreferences.getInt(errorCount, 0);
    }

    void log(final String msg) {
        LogUtil.d(TAG, msg);
    }

    /**
     * Checks the link to the cube. It first polls up to 100 times at 100 ms for a BSSID longer
     * than 2 characters and a non-empty SSID. A non-cube BSSID leads either to rejoining the known
     * cube SSID or to processCube1ErrorWifiIsntCube. It then waits for an acceptable signal level
     * and finally probes the major sites.
     */
    boolean processCube() throws CheckConnection.CancelTaskException, CheckConnection.ProcessRestartException {
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }
        toast("CUBEへのWiFi接続確認中");

        log("processCube");
        boolean result = false;
        addHistory("V0");

        publishWifiProgress(20);

        setToastMessage(R.string.nepital_toast_cube_connect);

        // WifiInfo の bssidから CUBEのWiFiか判別
        String bssid = null;
        String ssid = null;
        int waitCount = 0;
        do {
            // Wi-Fi info is only read while the network is available and InternetUtil.is3gEnabled
            // is false; otherwise the loop spends its full 100 passes, about 10 seconds.
            if (Stored.isNetworkAvailable(mContext) && !InternetUtil.is3gEnabled(mContext)) {
                wifiInfo = WifiUtil.getWifiInfo(mContext);
                bssid = wifiInfo.getBSSID();
                ssid = WifiUtil.trimDoubleQuotation(wifiInfo.getSSID());
                if (bssid != null && bssid.length() > 2 && ssid != null && ssid.length() > 0) {
                    // bssidとssidが取得できるまでループ
                    break;
                }
            }
            sleep(100);

            waitCount = waitCount + 1;
            if (!Stored.isContinue(mContext)) {
                throw new CheckConnection.CancelTaskException();
            }
        } while (waitCount < 100);

        toast("wifi check count: " + waitCount + ", bssid: " + bssid + ", ssid: " + ssid);
        log("wifi check count: " + waitCount + ", bssid: " + bssid + ", ssid: " + ssid);

        // A null BSSID after polling sets isCubeFoundChangedHide, which later suppresses warning
        // "AB".
        if (bssid == null) {
            isCubeFoundChangedHide = true;
        }

        if (!WifiUtil.isCube(bssid)) {
            // With a known cube SSID, the phone first tries to rejoin that network within
            // TIMER_WIFI_CUBE_RESTART. Only a failed rejoin, or having no known SSID, leads to
            // processCube1ErrorWifiIsntCube.
            if (existingNetworkSSID == null) {
                return processCube1ErrorWifiIsntCube();
            }
            // WiFi接続先をCUBEに変更して
            if (!WifiUtil.enableNetwork(mContext, existingNetworkSSID, TIMER_WIFI_CUBE_RESTART)) {
                // 失敗した場合
                return processCube1ErrorWifiIsntCube();
            }
        }

        // cube接続されているssidを保存
        existingNetworkSSID = WifiUtil.isCube(bssid) ? WifiUtil.trimDoubleQuotation(ssid) : existingNetworkSSID;
        log("get ssid: " + existingNetworkSSID);

        addHistory("V1");
        publishWifiProgress(25);

        // 電波強度チェック
        log("電波強度チェック開始 maxTime: " + checkRemainingTimeWifiEnable / 1000 + "sec");
        setToastMessage(R.string.nepital_toast_signal);
        // The signal loop spends what is left of checkRemainingTimeWifiEnable. With 4000 ms left
        // after a slow Wi-Fi start, about two 2-second checks run before error 37.
        do {
            Long beforeTime = System.currentTimeMillis();
            wifiInfo = WifiUtil.getWifiInfo(mContext);
            toast("CUBEの電波をチェック:" + wifiInfo.getRssi());
            if (WifiUtil.isSignalLevelOk(wifiInfo)) {
                publishWifiProgress(30);
                addHistory("V2");
                // Cleared so that processSmartphone fetches fresh connection info before
                // searchCube uses it.
                wifiInfo = null;
                break;
            } else {
                sleep(CHECK_INTERVAL_TIME);
                Long afterTime = System.currentTimeMillis();
                checkRemainingTimeWifiEnable = (int) (checkRemainingTimeWifiEnable - (afterTime - beforeTime));

                if (!Stored.isContinue(mContext)) {
                    throw new CheckConnection.CancelTaskException();
                }

                if (checkRemainingTimeWifiEnable < 0) {   //指定秒数経過した場合
                    setIconStat(DisplayParams.VIEW.CUBE, DisplayParams.MARK.NG);
                    toast("CUBEの電波が弱い");
                    addHistory("VB");
                    //選択したエラーをセット
                    this.writeLastError("37");
                    // エラーダイアログ表示フラグ
                    setDisplayedScreaenFlg("DFLG_CUBE_SIGNALLEVEL_WEAK");
                    return false;
                }
            }

        } while (true);

        toast("IPv4確認");
        setChoshinki(DisplayParams.VIEW.MODEM);
        setToastMessage(R.string.nepital_toast_internet_connect);
        addHistory("V3");
        // If major sites answer here, processInternetTimeCheck can set isSuccess, and processStart
        // then returns right after this stage. If they do not, the method returns true with
        // isSuccess false, and the run continues into the phone and cube checks.
        if (canConnectMajorSites()) {
            setIconStat(DisplayParams.VIEW.MODEM, DisplayParams.MARK.OK);
            addHistory("V4");

            publishWifiProgress(80);
            // 時間のチェック
            result = processInternetTimeCheck() ? true : false;
        } else {
            addHistory("V5");
            setChoshinki(DisplayParams.VIEW.CUBE);
            result = true;
        }
        return result;
    }

    // 選択された原因に応じてエラーを記録する
    public boolean processCube1ErrorWifiAllCubeNotFoundReturn(int mode) {
        // Records the selected cause after no cube network was found. Modes 0 and 5 share codes 26
        // then 27 but log different history; mode 2 escalates 34 → 47, mode 3 escalates 46 → 48,
        // and mode 1 is always 30. Mode 4 gives 16 when SmartphoneUtil.isWifiEnable12Ch is true,
        // otherwise 45_1 then 45_2; unknown modes fall back to 26. It also saves history with the
        // final code ZZ and returns false.
        String display_code;
        String error_code;
        String history_code;
        setIconStat(DisplayParams.VIEW.CUBE, DisplayParams.MARK.NG);
        switch (mode) {
            case 0:
                error_code = "26";
                display_code = "DFLG_CUBE_NOT_FOUND26";
                history_code = "Va";
                if (this.isDisplayedScreenFlg("DFLG_CUBE_NOT_FOUND26")) {
                    error_code = "27";
                    display_code = "DFLG_CUBE_NOT_FOUND27";
                    history_code = "Vb";
                }
                break;
            case 1:
                error_code = "30";
                display_code = "DFLG_CUBE_NOT_FOUND30";
                history_code = "Vc";
                break;
            case 2:
                error_code = "34";
                display_code = "DFLG_CUBE_NOT_FOUND34";
                history_code = "Vd";
                if (this.isDisplayedScreenFlg("DFLG_CUBE_NOT_FOUND34")) {
                    error_code = "47";
                    display_code = "DFLG_CUBE_NOT_FOUND47";
                    history_code = "Ve";
                }
                break;
            case 3:
                error_code = "46";
                display_code = "DFLG_CUBE_NOT_FOUND46";
                history_code = "Vf";
                if (this.isDisplayedScreenFlg("DFLG_CUBE_NOT_FOUND46")) {
                    error_code = "48";
                    display_code = "DFLG_CUBE_NOT_FOUND48";
                    history_code = "Vg";
                }
                break;
            case 4:
                addHistory("Vj");
                if (SmartphoneUtil.isWifiEnable12Ch(mContext)) {
                    error_code = "16";
                    display_code = "DFLG_CUBE_NOT_FOUND16";
                    history_code = "Vk";
                    break;
                }
                error_code = "45_1";
                display_code = "DFLG_CUBE_NOT_FOUND45_1";
                history_code = "Vl";
                if (this.isDisplayedScreenFlg("DFLG_CUBE_NOT_FOUND45_1")) {
                    error_code = "45_2";
                    display_code = "DFLG_CUBE_NOT_FOUND45_2";
                    history_code = "Vm";
                }
                break;
            case 5:
                error_code = "26";
                display_code = "DFLG_CUBE_NOT_FOUND26";
                history_code = "Vh";
                if (this.isDisplayedScreenFlg("DFLG_CUBE_NOT_FOUND26")) {
                    error_code = "27";
                    display_code = "DFLG_CUBE_NOT_FOUND27";
                    history_code = "Vi";
                }
                break;
            default:
                error_code = "26";
                display_code = "DFLG_CUBE_NOT_FOUND26";
                history_code = "Va";
                break;
        }

        toast("選択しました:" + error_code);
        addHistory(history_code);
        this.saveHistory("ZZ");
        this.writeLastError(error_code);
        setDisplayedScreaenFlg(display_code);
        return false;
    }

    /**
     * Finds the cube's web-interface address by scanning the phone's subnet with searchCube. After
     * a failed scan or a -1 result, it waits 2 seconds, rereads the phone's address and retries,
     * switching to the new address when it changed. An invalid new address, a spent budget, or a
     * searchCubeIpCnt above 1 ends the search. The counter is reset on both outcomes, and failure
     * goes to processCubeWebIpaddressFailure.
     */
    boolean processCubeWebIpaddress() throws CheckConnection.CancelTaskException {

        if (!Stored.isContinue(mContext)) {
            searchCubeIpCnt = 0; // CUBE Web IPaddress探索回数
            throw new CheckConnection.CancelTaskException();
        }
        boolean result = false;
        boolean searchCubeIpEnabled = false; // CUBE Web IPaddress探索可否
        searchCubeIpCnt = searchCubeIpCnt + 1;

        toast("CUBEのWebインターフェイスのIPアドレスを探索中");
        publishWifiProgress(40);
        setToastMessage(R.string.nepital_toast_cube_web_ipaddress);

        // IPアドレス探索最大時間
        int maxTime = TIMER_CUBE_WEBUI;
        Long beforeTime = System.currentTimeMillis();
        do {
            try {
                Long afterTime = System.currentTimeMillis();
                // maxTime is measured from a single start time, so it is total elapsed time, not
                // per attempt: TIMER_CUBE_WEBUI of 30000 with 12 s gone leaves 18000. It is only
                // checked after a failed attempt, so one more scan can start with little time
                // left.
                maxTime = (int) (TIMER_CUBE_WEBUI - (afterTime - beforeTime));
                toast("CUBEのWebIPアドレス探索：残り時間:" + maxTime);

                // スマートフォン端末のIPアドレスとサブネットマスクからCUBEのIPアドレスを検索
                cubeIpAddress = searchCube(smartphoneIpAddressInt, smartphoneSubnetmask, wifiInfo);
                // A -1 result joins the exception path, so both failures share the retry logic.
                if (cubeIpAddress == -1) {
                    // 例外発生と同じ扱い
                    throw new RuntimeException();
                }
                searchCubeIpEnabled = true;
                break;

            } catch (Exception e) {
                sleep(2000);

                if (!Stored.isContinue(mContext)) {
                    throw new CheckConnection.CancelTaskException();
                }

                // Only the first attempt in a call retries; a count above 1 gives up at once.
                if (searchCubeIpCnt > 1) {
                    break;
                } else {
                    // スマートフォン端末のIPアドレス取得
                    WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    int smartphoneIpAddressNew = WifiUtil.getSmartphoneIpAddress(wifiManager);
                    int smartphoneSubnetmaskNew = WifiUtil.getSmartphoneSubnetmask(wifiManager);

                    log("check sp-ipaddress:" + CubeUtil.intToStrIpAddress(smartphoneIpAddressNew));

                    // スマホIPがすでに保存されたものと異なった場合はIPを変更して検索
                    if ((smartphoneIpAddressInt != smartphoneIpAddressNew) && (smartphoneIpAddressNew != 0)) {
                        toast("スマートフォン端末のIPアドレスが変更されたことを検出しました。" + CubeUtil.intToStrIpAddress(smartphoneIpAddressNew));
                        // IPアドレスが無効な場合は探索を終了
                        if (!WifiUtil.isValidIpAddress(smartphoneIpAddressNew, smartphoneSubnetmaskNew)) {
                            break;
                        }
                        smartphoneIpAddressInt = smartphoneIpAddressNew;
                        smartphoneSubnetmask = smartphoneSubnetmaskNew;
                    }
                    // 探索時間に達したか
                    if (maxTime < 0) {
                        break;
                    }
                }
            }
        } while (true);

        if (searchCubeIpEnabled) {
            // CUBE IPaddressを検索できた場合
            searchCubeIpCnt = 0; // CUBE Web IPaddress探索回数
            searchCubeIpEnabled = false; // CUBE Web IPaddress探索可否
            result = true;
            addHistory("W2");
            toast("CUBEのWebインターフェイスのIPアドレスを取得:" + CubeUtil.intToStrIpAddress(cubeIpAddress));
        } else {
            // CUBEのIPを検索できない場合
            searchCubeIpCnt = 0; // CUBE Web IPaddress探索回数
            searchCubeIpEnabled = false; // CUBE Web IPaddress探索可否
            result = processCubeWebIpaddressFailure();
        }

        return result;
    }

    /**
     * Failure wrap-up: persists the collected data, appends history with the final code ZZ, logs
     * the known addresses and waits 2 seconds.
     */
    boolean processFailure() {
        // 集計に必要なデータを保存
        saveDataForPostParams();

        toast("問題が発生しました");
        setToastMessage(R.string.nepital_toast_internet_not_connect);
        this.saveHistory("ZZ");
        toast("スマホのIPアドレス：" + CubeUtil.intToStrIpAddress(smartphoneIpAddressInt));
        toast("CUBEのWebIFのIPアドレス：" + CubeUtil.intToStrIpAddress(cubeIpAddress));
        toast("CUBEのWAN側のIPアドレス：" + CubeUtil.intToStrIpAddress(cubeWanIpAddress));
        toast("CUBEのLAN側のIPアドレス：" + CubeUtil.intToStrIpAddress(cubeLanIpAddress));
        sleep(2000);
        log("Connect Failure");

        return true;
    }

    /**
     * First-run preamble. It clears the process preferences through Stored and remembers the
     * current SSID when the BSSID shows the phone is already on a cube. It adds warning AA when
     * Wi-Fi is off, deletes the firmware temp file, and fetches the service status, whose
     * "nepitalStatusGetFromServer" value of 0 is logged as wD and anything else as wd.
     */
    boolean processFirst() throws CheckConnection.CancelTaskException {
        toast("初回起動。セッション発行中");
        log("process First");
        addHistory("Z1");
        publishWifiProgress(5);

        Stored.clearProcePreferences(mContext);
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }

        // Wi-Fiが接続されている場合、接続先がCUBEなら既存ネットワークとしてSSIDを保存する
        if (WifiUtil.isEnabled(mContext)) {
            WifiInfo wifiInfo = WifiUtil.getWifiInfo(mContext);
            if (wifiInfo != null && WifiUtil.isCube(wifiInfo.getBSSID())) {
                existingNetworkSSID = WifiUtil.trimDoubleQuotation(wifiInfo.getSSID());
            }
        } else {
            addWarningMessage("AA");
        }

        FirmwareUtil.deleteTmpFile(mContext);
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }

        HashMap settings = CheckConnectionUtil.getNepitalStatus(mContext, existingNetworkSSID);
        log("NepitalSetting:" + settings);
        // The cast unboxes the map value, so the map must hold an Integer under this key.
        if ((Integer) settings.get("nepitalStatusGetFromServer") == 0) {
            addHistory("wD");
        } else {
            addHistory("wd");
        }

        return true;
    }

    // 初期化処理
    boolean processInitialization() {
        // Runs at the start of every processStart, including restarts. It resets the icons to Q,
        // reads and then removes "IsEndWithPause" so that only the first pass of a run honours a
        // pause, clears stored and in-memory addresses and caches, and reloads every timer. The
        // restart guards and isSuccess are not reset here.
        log("processInitialization");
        publishWifiProgress(10);
        setIconStat(DisplayParams.VIEW.SP, DisplayParams.MARK.Q);
        setIconStat(DisplayParams.VIEW.CUBE, DisplayParams.MARK.Q);
        setIconStat(DisplayParams.VIEW.LAN, DisplayParams.MARK.Q);
        setIconStat(DisplayParams.VIEW.MODEM, DisplayParams.MARK.Q);

        isEndWithPause = mSharedPreferences.getBoolean("IsEndWithPause", false);
        mSharedPreferences.edit().remove("IsEndWithPause").commit();

        saveCubeWebIpAddress(0);
        saveCubeLanIpAddress(0);
        saveCubeWanIpAddress(0);

        // 取得結果を格納する変数を初期化
        mSharedPreferences.edit().putString("ExistingNetworkSsid", null)
                .putString("DisplayErrorCode", null)
                .putLong("DisplayErrorDate", 0L).commit();
        wifiInfo = null;
        cubeFileStatus = null;
        cubeFileIfconfig = null;
        cubeFileMode = -1;
        cubeActualMode = -1;

        cubeIpAddress = 0;
        cubeWanIpAddress = 0;
        cubeLanIpAddress = 0;

        // A saved "PermTime..." value overrides the NepitalSetting default for that timer.
        TIMER_WIFI_OFF_TO_ON = mSharedPreferences.getInt("PermTimeWifiOff", NepitalSetting.CONFIG.t_wifi_off.get());
        TIMER_WIFI_CUBE_RESTART = mSharedPreferences.getInt("PermTimeWifiCube", NepitalSetting.CONFIG.t_wifi_cube.get());
        TIMER_SMARTPHONE_IPADDRESS = mSharedPreferences.getInt("PermTimeSpIpAddress", NepitalSetting.CONFIG.t_sp_ip_address.get());
        TIMER_CUBE_WEBUI = mSharedPreferences.getInt("PermTimeCubeWebui", NepitalSetting.CONFIG.t_cube_webui.get());
        TIMER_WAN_LINKUP = mSharedPreferences.getInt("PermTimeWanLinkup", NepitalSetting.CONFIG.t_wan_linkup.get());
        TIMER_PROCESS_AP_WANIP = mSharedPreferences.getInt("PermTimeApWanIpAddress", NepitalSetting.CONFIG.t_ap_wan_ip_address.get());
        TIMER_PROCESS_ROUTER_DHCP_WANIP = mSharedPreferences.getInt("PermTimeDhcpWanIpAddress", NepitalSetting.CONFIG.t_dhcp_wan_ip_address.get());
        TIMER_PROCESS_ROUTER_PPPOE_NO_WANIP = mSharedPreferences.getInt("PermTimePppoeNWanIpAddress", NepitalSetting.CONFIG.t_pppoe_n_wan_ip_address.get());
        TIMER_PROCESS_ROUTER_PPPOE_YES_WANIP = mSharedPreferences.getInt("PermTimePppoeYNWanIpAddress", NepitalSetting.CONFIG.t_pppoe_y_wan_ip_address.get());
        TIMER_TEMPORARY_HALT = mSharedPreferences.getInt("PermTimeTemporaryHalt", NepitalSetting.CONFIG.t_temporary_halt.get());

        return true;
    }

    /**
     * Final stage: IPv4 reachability, then the time check, then the version check, with progress
     * 80, 85, 90 and 100 and a cancel check between steps. Returns true only when the first two
     * pass.
     */
    boolean processInternet() throws CheckConnection.CancelTaskException {
        boolean result = false;
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }
        addHistory("Y0");
        toast("インターネット接続確認中");
        log("processInternet");
        publishWifiProgress(80);
        toast("IPv4確認");
        if (processInternetConnectToIpv4()) {
            publishWifiProgress(85);

            if (!Stored.isContinue(mContext)) {
                throw new CheckConnection.CancelTaskException();
            }
            toast("時刻確認");

            if (processInternetTimeCheck()) {

                publishWifiProgress(90);
                if (!Stored.isContinue(mContext)) {
                    throw new CheckConnection.CancelTaskException();
                }
                toast("CUBEのバージョンチェック");
                processInternetCubeVersionCheck();
                publishWifiProgress(100);

                if (!Stored.isContinue(mContext)) {
                    throw new CheckConnection.CancelTaskException();
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Reads the cube's WAN address for the running mode. An exception hands over to the
     * mode-specific failure handler, which may throw ProcessRestartException, and the method
     * returns false. A failed LAN-address read is only recorded as XB and does not fail the stage.
     */
    boolean processIpaddress() throws CheckConnection.CancelTaskException, CheckConnection.ProcessRestartException {

        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }
        addHistory("X0");

        publishWifiProgress(65);
        log("processIpaddress");
        setToastMessage(R.string.nepital_toast_cube_wanipaddress);
        try {
            cubeWanIpAddress = CubeUtil.getWanIpAddress(cubeIpAddress, cubeActualMode);
        } catch (Exception e) {
            addHistory("XA");
            processIpaddressErrorCubeLanIpaddress();
            return false;
        }

        publishWifiProgress(70);
        setToastMessage(R.string.nepital_toast_cube_lan_ipaddress);
        try {
            cubeLanIpAddress = CubeUtil.getLanIpAddress(cubeIpAddress, cubeWanIpAddress, cubeActualMode);
        } catch (Exception e) {
            addHistory("XB");
        }
        addHistory("X1");
        return true;
    }

    /**
     * Recheck preamble: delegates to CheckConnectionUtil.processRecheckConnect. Unlike
     * processFirst, it does not clear the process preferences or look at the current SSID.
     */
    boolean processRecheck() {
        log("process Recheck");
        addHistory("Z2");
        publishWifiProgress(5);

        // cubeの状態やインターネット接続チェック
        CheckConnectionUtil.processRecheckConnect(mContext);

        return true;
    }

    /**
     * Marks a restart in history (Z3) and sets progress back to 5 before processStart runs again.
     */
    boolean processRestartInner() {
        log("process Restart");
        addHistory("Z3");
        publishWifiProgress(5);
        return true;
    }

    /**
     * Waits up to TIMER_SMARTPHONE_IPADDRESS for the phone to hold a valid IP address and subnet
     * mask, polling every 2 seconds. A supplicant state that maps to DetailedState.FAILED ends the
     * wait early as a failure. On failure it records error 19 and marks the cube icon NG.
     */
    boolean processSmartphone() throws CheckConnection.CancelTaskException {
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }
        boolean result;
        toast("スマホの設定を確認中");
        log("processSmartphone");
        addHistory("W0");

        publishWifiProgress(35);
        setToastMessage(R.string.nepital_toast_phone_ipaddress);

        // IPアドレス探索最大時間
        int maxTime = TIMER_SMARTPHONE_IPADDRESS;

        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        boolean isSuccessSmartphoneIp = false;
        do {
            toast("スマートフォン端末のIPアドレス探索：残り時間:" + maxTime);
            Long beforeTime = System.currentTimeMillis();
            wifiInfo = wifiManager.getConnectionInfo();

            smartphoneIpAddressInt = WifiUtil.getSmartphoneIpAddress(wifiManager);
            smartphoneSubnetmask = WifiUtil.getSmartphoneSubnetmask(wifiManager);
            log("sp-ipaddress:" + smartphoneIpAddressInt);

            // IPアドレスが有効な場合
            if (WifiUtil.isValidIpAddress(smartphoneIpAddressInt, smartphoneSubnetmask)) {
                isSuccessSmartphoneIp = true; // 取得に成功した場合設定
                break;
            } else {
                try {
                    // Exceptions from reading the supplicant state are swallowed, so the loop
                    // keeps polling.
                    NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                    toast("WifiInfo.detailedState:" + state);
                    if (state == NetworkInfo.DetailedState.FAILED) {
                        isSuccessSmartphoneIp = false; // 取得に失敗した場合設定
                        break;
                    }
                } catch (Exception e) {
                }

                if (!Stored.isContinue(mContext)) {
                    throw new CheckConnection.CancelTaskException();
                }
                sleep(2000);
                Long afterTime = System.currentTimeMillis();
                maxTime = (int) (maxTime - (afterTime - beforeTime));
                if (maxTime < 0) {   // 指定秒数経過した場合
                    break;
                }
            }
        } while (true);

        if (isSuccessSmartphoneIp) {
            result = true;
            addHistory("W1");
            toast("スマートフォン端末のIPアドレスを取得:" + CubeUtil.intToStrIpAddress(smartphoneIpAddressInt));
        } else {
            result = false;
            setIconStat(DisplayParams.VIEW.CUBE, DisplayParams.MARK.NG);
            addHistory("WA");
            this.writeLastError("19");
            // エラーダイアログ表示フラグ
            setDisplayedScreaenFlg("DFLG_PHONE_IPADDRESS_WRONG");
        }

        return result;
    }

    /**
     * Runs the stage chain; each stage runs only when the previous one returned true, and
     * isSuccess after processCube or processCubeWebIpaddress ends the run as a success. A
     * ProcessRestartException from any stage reinitializes and calls processStart again
     * recursively, so each restart adds a stack level and the innermost call's result is returned.
     */
    boolean processStart() throws CheckConnection.CancelTaskException {
        boolean result = false;
        try {
            processInitialization();
            setChoshinki(DisplayParams.VIEW.SP);
            if (processWifi()) {
                setChoshinki(DisplayParams.VIEW.CUBE);
                if (processCube()) {
                    if (isSuccess) {
                        publishWifiProgress(100);
                        result = true;
                    } else {
                        setChoshinki(DisplayParams.VIEW.SP);
                        if (processSmartphone()) {
                            setIconStat(DisplayParams.VIEW.SP, DisplayParams.MARK.OK);
                            setChoshinki(DisplayParams.VIEW.CUBE);
                            if (processCubeWebIpaddress()) {
                                if (isSuccess) result = true;
                                else {
                                    setChoshinki(DisplayParams.VIEW.LAN);
                                    if (processWanLink()) {
                                        setIconStat(DisplayParams.VIEW.LAN, DisplayParams.MARK.OK);
                                        setChoshinki(DisplayParams.VIEW.CUBE);
                                        // processWaitForProcess returns true whatever its waits
                                        // found, so processIpaddress is the step that detects a
                                        // missing WAN address.
                                        if (processWaitForProcess() && processIpaddress()) {
                                            setIconStat(DisplayParams.VIEW.CUBE, DisplayParams.MARK.OK);
                                            setChoshinki(DisplayParams.VIEW.MODEM);
                                            if (processInternet()) {
                                                setIconStat(DisplayParams.VIEW.MODEM, DisplayParams.MARK.OK);
                                                result = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (ProcessRestartException e) {
            processRestartInner();
            result = processStart();
        }
        return result;
    }

    /**
     * Success wrap-up: fetches the extra cube facts, persists the collected data, appends history
     * with Z9, stores the warnings, and stamps DisplayErrorDate with the current time.
     */
    boolean processSucceed() {

        // CUBEの最終情報を取得
        getCubeAdditionalInformation();

        // 集計に必要なデータを保存
        saveDataForPostParams();

        toast("全項目チェック完了");
        saveHistory("Z9");
        saveWarningMessage();
        mSharedPreferences.edit().putLong("DisplayErrorDate", System.currentTimeMillis()).commit();
        log("Connect Completed");
        return true;
    }

    /**
     * Reads the cube's switch setting, derives the running mode from the cached status, and waits
     * for a WAN address with the matching method. Mode 2 uses the bridge wait; any other mode uses
     * the router wait chosen by the PPPoE environment flag. The wait results are not used:
     * getCubeFiles then refreshes the caches, and the method returns true.
     */
    boolean processWaitForProcess() throws CheckConnection.CancelTaskException {
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }
        publishWifiProgress(50);

        log("processWaitForProcess");
        setToastMessage(R.string.nepital_toast_cube_mode);

        // CUBEのモード設定取得
        cubeFileMode = CubeUtil.getCubeModeFile(cubeIpAddress);

        // CUBEの現在動作しているモードを取得
        cubeActualMode = CubeUtil.getActualMode(cubeFileStatus);
        // cubeFileStatus here is the copy last read by processWanLink.
        if (cubeActualMode == 2) {
            // AP WANIPアドレス取得待ち
            processWaitForProcessBridge();
        } else {
            boolean isPppoe = CubeUtil.isPppoeEnvironmentYes(cubeFileStatus);
            setToastMessage(R.string.nepital_toast_cube_pppoe1_environment);

            if (isPppoe) {
                // ROUTER PPPoE PPPOE_YES接続待ち
                processWaitForProcessRouterPppoeYes();
            } else {
                // ROUTER DHCP PPPOE_NO接続待ち
                processWaitForProcessRouterPppoeNo();
            }
        }

        getCubeFiles();

        return true;
    }

    /**
     * Polls the status file until the WAN port links up, within TIMER_WAN_LINKUP. Each pass
     * refreshes cubeFileStatus, which processWaitForProcess reads later. A timeout records the
     * link-down error through processWanLinkErrorWanLinkdown.
     */
    boolean processWanLink() throws CheckConnection.CancelTaskException {
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }
        boolean result;
        publishWifiProgress(45);
        log("processWanLink");
        setToastMessage(R.string.nepital_toast_cube_wan_linkup);
        int maxTime = TIMER_WAN_LINKUP;
        do {
            toast("CUBEのWANLinkUpチェック：残り時間:" + maxTime);
            Long beforeTime = System.currentTimeMillis();
            // CUBEのステータスファイル読み込み
            cubeFileStatus = CubeUtil.getStatusFile(cubeIpAddress);
            boolean isWanLink = CubeUtil.isWanLinkUp(cubeIpAddress, cubeFileStatus);
            if (isWanLink) {
                result = true;
                break;
            } else {
                sleep(CHECK_INTERVAL_TIME);
                Long afterTime = System.currentTimeMillis();
                maxTime = (int) (maxTime - (afterTime - beforeTime));
                if (!Stored.isContinue(mContext)) {
                    throw new CheckConnection.CancelTaskException();
                }
                if (maxTime < 0) {   //指定秒数経過した場合
                    result = false;
                    break;
                }
            }
        } while (true);
        if (!result) {
            processWanLinkErrorWanLinkdown();
            result = false;
        } else {
            addHistory("W4");
        }

        return result;
    }

    /**
     * Wi-Fi stage: true once Wi-Fi is enabled and usable. Otherwise processWifiNotEnabled tries to
     * turn Wi-Fi on and may restart the run.
     */
    boolean processWifi() throws CheckConnection.CancelTaskException, CheckConnection.ProcessRestartException {

        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }

        toast("WiFiの接続確認中");
        log("processWifi");
        boolean result;
        addHistory("U0");
        setToastMessage(R.string.nepital_toast_wifi_check);
        if (processWifiEnableWait()) {
            addHistory("U1");
            publishWifiProgress(15);
            result = true;
        } else {
            result = processWifiNotEnabled();
        }
        return result;
    }

    /**
     * Sets the shared checkRemainingTimeWifiEnable budget. Wi-Fi that is enabled with a
     * non-INVALID supplicant state passes at once. Wi-Fi that is enabling, or any INVALID
     * supplicant state, polls every CHECK_INTERVAL_TIME for enabled-and-connected until the budget
     * runs out. Any other state with a non-INVALID supplicant, such as disabled, returns false
     * without waiting.
     */
    boolean processWifiEnableWait() throws CheckConnection.CancelTaskException {
        if (!Stored.isContinue(mContext)) {
            throw new CheckConnection.CancelTaskException();
        }

        boolean result = false;

        checkRemainingTimeWifiEnable = TIMER_WIFI_OFF_TO_ON;
        int wifi_state = WifiUtil.getWifiState(mContext);
        SupplicantState supplicantState = WifiUtil.getWifiConnectionState(mContext);

        log("processWifiEnableWait SupplicantState: " + supplicantState);

        // An INVALID supplicant state sends even enabled Wi-Fi into the polling loop.
        if (wifi_state == WifiManager.WIFI_STATE_ENABLED && supplicantState != SupplicantState.INVALID) {
            result = true;
            toast("WiFiは有効です state: " + wifi_state);
        } else if (wifi_state == WifiManager.WIFI_STATE_ENABLING || supplicantState == SupplicantState.INVALID) {
            // 有効になるまでループ
            do {
                toast("WiFiを有効にしています。残り時間：" + checkRemainingTimeWifiEnable);
                setToastMessage(R.string.nepital_toast_wifi_on);
                Long beforeTime = System.currentTimeMillis();
                sleep(CHECK_INTERVAL_TIME);

                // Wi-Fi設定有効と接続確認
                if (WifiUtil.isEnabledAndConnected(mContext)) {
                    result = true;
                    break;
                } else {
                    Long afterTime = System.currentTimeMillis();
                    checkRemainingTimeWifiEnable = (int) (checkRemainingTimeWifiEnable - (afterTime - beforeTime));

                    if (!Stored.isContinue(mContext)) {
                        throw new CheckConnection.CancelTaskException();
                    }
                    if (checkRemainingTimeWifiEnable < 0) {
                        break;
                    }
                }
            } while (true);
        }
        return result;
    }

    /**
     * Forwards progress to the listener when one is set.
     */
    void publishWifiProgress(int progress) {
        if (mProgressListener != null) {
            mProgressListener.onProgressUpdate(progress);
        }
    }

    void saveCubeLanIpAddress(int cubeLanIpAddress) {
        saveCubeIpAddress(cubeLanIpAddress, "CubeLanIpAddress");
    }

    void saveCubeWanIpAddress(int cubeWanIpAddress) {
        saveCubeIpAddress(cubeWanIpAddress, "CubeWanIpAddress");
    }

    void saveCubeWebIpAddress(int cubeWebIPAddress) {
        saveCubeIpAddress(cubeWebIPAddress, "CubeWebIpAddress");
    }

    /**
     * Appends this run's codes, plus the final code, to the stored history, so the preference
     * grows across runs.
     */
    void saveHistory(String finalHistoryCode) {
        String saveHistory = mSharedPreferences.getString("ScreenTransitionHistory", "");

        saveHistory += ScreenTransitionHistory;
        saveHistory += finalHistoryCode;

        mSharedPreferences.edit().putString("ScreenTransitionHistory", saveHistory).commit();
    }

    /**
     * Overwrites the stored warnings with this run's list rather than appending to them.
     */
    void saveWarningMessage() {
        mSharedPreferences.edit().putString("ScreenTransitionWarning", warningMessage).commit();
    }

    // スマホのIPアドレスの最終オクテット側を4分割してスレッドでCUBEを探索する
    int searchCube(int smartphoneIpAddress, int smartphoneSubnetmask, WifiInfo wifiInfo) throws CubeNotFoundException {
        // Stays 0 until one of the search threads reports an address; the polling loop below stops
        // as soon as it is non-zero.
        int mCubeIPAddress = 0; // CUBE Web IPアドレス
        // Splits the phone's last octet into four quarters scanned in parallel, with each thread
        // given 64 addresses. Taking the last octet to be the top byte, as the shift by 24 does,
        // OR-ing the inverted mask sets that octet to 255. Subtracting 0, 64, 128 and 192, each
        // shifted by 24, then gives start octets 255, 191, 127 and 63.
        int smartphoneNetworkSegment = smartphoneIpAddress
                | ~CubeUtil.strToIntIpAddress("255.255.255.0"); // セグメント
        SearchThread threads[] = new SearchThread[4];
        for (int i = 0; i < 4; i++) {
            int ipSaAddress = smartphoneNetworkSegment
                    - ((i * 256 / 4) << 24);
            // Threads 2 and 3 are SearchThreadPlus instances and threads 0 and 1 are SearchThread
            // instances, all with the same range size.
            if (i >= 2) {
                threads[i] = new SearchThreadPlus(ipSaAddress, wifiInfo, 64);
            } else {
                threads[i] = new SearchThread(ipSaAddress, wifiInfo, 64);
            }
            threads[i].start();
        }

        // Busy-polls the threads without sleeping. From getValue, -1 ends and drops a thread, a
        // non-zero value is a found address, and 0 means still searching. Once all four are
        // dropped it throws CubeNotFoundException; a found address stops the loop and the
        // remaining threads are ended. If two threads report in the same pass, the higher index
        // wins.
        while (true) {
            int threadCnt = 0;
            for (int i = 0; i < 4; i++) {
                if (null == threads[i]) {
                    threadCnt++;
                } else {
                    int ret = threads[i].getValue();
                    if (ret == -1) {
                        // 該当のIPアドレスなし
                        threads[i].end();
                        threads[i] = null;
                    } else if (ret != 0) {
                        // IPアドレスあり
                        mCubeIPAddress = ret;
                    }
                }
            }
            if (4 == threadCnt) {
                throw new CubeNotFoundException();
            }
            if (0 != mCubeIPAddress) {
                break;
            }
        }

        for (int i = 0; i < 4; i++) {
            if (null != threads[i]) {
                threads[i].end();
                threads[i] = null;
            }
        }
        log("CUBE WebIPaddress found: " + CubeUtil.intToStrIpAddress(mCubeIPAddress));
        return mCubeIPAddress;
    }

    /**
     * Writes the resource string to the static ActivityProcessIn.message directly, not through the
     * Handler.
     */
    public void setToastMessage(int res_id) {
        ActivityProcessIn.message = mContext.getString(res_id);
    }

    /**
     * An interrupt is logged and ends the sleep early. Callers subtract measured time, so their
     * budgets shrink only by the time that actually passed.
     */
    void sleep(int milliSec) {
        try {
            Thread.sleep(milliSec);
        } catch (InterruptedException ex) {
            log("sleep failed");
        }
    }

    public void toast(final String msg) {
    }

    /**
     * Logs the message and, when a Handler is present, shows it as a short Toast on the Handler's
     * thread.
     */
    public void toastDisplay(final String msg) {
        LogUtil.i(TAG, "Toast: " + msg);
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // エラーコードと発生日時、エラー回数を保存
    void writeLastError(String errorCode) {
        // Stores the code, sets both DisplayErrorDate and PrevErrorDate to now, and increments the
        // per-code counter, all in one commit. It first calls getCubeAdditionalInformation, so
        // every error costs about three extra seconds and refreshes the facts that
        // saveDataForPostParams persists later.
        getCubeAdditionalInformation();
        String errorCountKey = "DisplayErrorCount" + errorCode;
        int errorCount = getErrorCount(errorCode) + 1;
        mSharedPreferences.edit().putString("DisplayErrorCode", errorCode)
                .putLong("DisplayErrorDate", System.currentTimeMillis())
                .putLong("PrevErrorDate", System.currentTimeMillis())
                .putInt(errorCountKey, errorCount).commit();
    }

    /**
     * スマートフォンの状態やキューブの接続状態、パケットを流す処理時間をプログレスバーに通知するリスナーです
     */
    public interface OnProgressListener {

    	/**
    	 * プログレスバー表示更新通知
    	 * @param index 更新後のプログレスバーINDEX
    	 */
    	void onProgressUpdate(int index);

    }

    /**
     * ステータス更新処理をキャンセルしたと重複の例外を表す例外です
     */
    public class CancelTaskException extends Exception {

    	private static final long serialVersionUID = 11L;

    	/** チェッククラス */
    	final CheckConnection connection;

    	/**
    	 * コンストラクタ
    	 */
    	public CancelTaskException() {
    		super();
    		// Holds the enclosing CheckConnection, which this inner, non-static class captures
    		// when it is constructed.
    		this.connection = CheckConnection.this;
    	}

    }

    /**
     * ステータス更新処理をやり直すを恐れを示す例外です
     */
    public class ProcessRestartException extends Exception {

    	private static final long serialVersionUID = 1L;

    	/** チェッククラス */
    	final CheckConnection connection;

    	/**
    	 * コンストラクタ
    	 */
    	public ProcessRestartException() {
    		super();
    		this.connection = CheckConnection.this;
    	}

    }
}
