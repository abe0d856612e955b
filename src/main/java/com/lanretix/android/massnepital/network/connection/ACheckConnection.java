/*
 * Runs a staged Wi-Fi and internet connection check, reporting progress, icon states and toasts
 * through mProgressListener and saving the outcome to SharedPreferences. execute first runs a
 * first-run or recheck preamble. processStart then runs the stages in order: Wi-Fi enabled, the
 * selected maker's access point, and internet reachability. Only if the internet check fails does
 * it go on to check signal strength and the phone's IP address. Each stage appends short codes to
 * an in-memory history, failures store an error key through writeLastError, and a
 * ProcessRestartException from the Wi-Fi or AP stage reruns processStart from initialization.
 * Cancellation is polled through isContinue and raised as CancelTaskException. mContext,
 * mProgressListener and mSelectedMaker are never assigned in this class, so they must be set
 * before execute.
 */
package com.lanretix.android.massnepital.network.connection;

import com.lanretix.android.massnepital.network.data.DisplayParams;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanretix.android.massnepital.maker.IMaker;
import com.lanretix.android.massnepital.network.connection.util.InternetUtil;
import com.lanretix.android.massnepital.network.connection.util.WifiUtil;
import com.lanretix.android.massnepital.network.data.Stored;
import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.R;

public abstract class ACheckConnection implements ICheckConnection {

    /**
     * canConnectMajorSites tries these URLs in array order and stops at the first one reported as
     * connected. With ten entries and a 3 s wait each, a run with no connection costs about 30 s.
     */
    public static final String[] MAJER_10_SITES =
        {"http://www.yahoo.co.jp/",
         "http://www.google.co.jp/",
         "http://www.youtube.com/",
         "http://www.facebook.com/",
         "http://www.rakuten.co.jp/",
         "http://www.amazon.com/",
         "http://www.livedoor.com/",
         "http://www.wikipedia.org/",
         "http://twitter.com/",
         "http://www.apple.com/"};

    /**
     * Values passed to onProgressUpdate as stages begin or finish. The three preamble values are
     * all 5, and the rest rise in the order processStart runs its stages.
     */
    protected static final int PROCESS_PERCENT_FIRST = 5;
    protected static final int PROCESS_PERCENT_RECHECK = 5;
    protected static final int PROCESS_PERCENT_RESTART = 5;
    protected static final int PROCESS_PERCENT_INIT = 10;
    protected static final int PROCESS_PERCENT_WIFI = 30;
    protected static final int PROCESS_PERCENT_AP = 40;
    protected static final int PROCESS_PERCENT_INTERNET = 50;
    protected static final int PROCESS_PERCENT_RADIO = 60;
    protected static final int PROCESS_PERCENT_SP = 70;
    protected static final int PROCESS_PERCENT_COMPLETED = 90;
    private static final String TAG = ACheckConnection.class.getSimpleName();

    /**
     * Set after the first successful request to turn Wi-Fi on, so a second "Wi-Fi off" pass
     * records error 11 instead of restarting. Nothing in this class clears it, so it limits that
     * restart to one per object.
     */
    private boolean isLoopWifiOn = false;
    /**
     * Does the same for processErrorAccessPointUsed: once a switch to a found maker AP has caused
     * a restart, a later match records error 13.
     */
    private boolean isLoopWifiApSelect = false;
    private boolean isRecheckConnection = false;

    /**
     * Holds the codes from addHistory with no separators. It is never cleared, so codes from a
     * restarted pass follow those of the earlier pass, and saveHistory appends the whole buffer to
     * the stored history.
     */
    private StringBuffer mScreenTransitionHistory = new StringBuffer();
    /**
     * Warning codes, each followed by ':', for example "AA:AB:". saveWarningMessage stores it on
     * success.
     */
    private StringBuffer mWarningMessage = new StringBuffer();
    /**
     * Millisecond budget loaded from TIMER_WIFI_OFF_TO_ON only in processWifiEnableWait.
     * processRadioWave drains it further without reloading it, so the signal check gets whatever
     * the Wi-Fi wait left. That is the full 10000 ms when Wi-Fi was already on.
     */
    private int checkRemainingTimeWifiEnable;
    protected Context mContext;
    protected IOnProgressListener mProgressListener;
    protected SharedPreferences mSharedPreferences;
    protected IMaker mSelectedMaker = null;
    protected WifiInfo mWifiInfo;

    /**
     * IPv4 address and mask as ints from WifiUtil. They stay 0 unless processSmartphone ran, and
     * saveDataForPostParams stores the address in both the success and the failure path.
     */
    protected int smartphoneIpAddressInt = 0;
    protected int smartphoneSubnetmask = 0;
    /**
     * SSID without surrounding quotes. processFirst sets it only when the current BSSID belongs to
     * the selected maker, and processAP overwrites it. While it is null, processAP has no network
     * to fall back to.
     */
    protected String existingNetworkSSID = null;

    /**
     * Timeouts in milliseconds, assigned only in processInitialization (10000, 20000 and 40000),
     * so they hold 0 until processStart has run once.
     */
    protected int TIMER_WIFI_OFF_TO_ON;
    protected int TIMER_SMARTPHONE_IPADDRESS;
    protected int TIMER_WIFI_AP_RESTART;

    /**
     * Set when processAP ends its polling with a null BSSID. It suppresses the "AB" warning in
     * processErrorAccessPointUsed, and it is never reset in this class.
     */
    protected boolean isApFoundChangedHide = false;

    /**
     * Returns true only when processStart finds the internet reachable and no cancel is seen
     * afterwards. The success and failure paths both save history and post data, but a cancel
     * skips both and just returns false.
     */
    @Override
    public boolean execute() {
        boolean enabledDispConnectButton = true;
        // Loaded first because every later write path, including the preamble's error writes, goes
        // through mSharedPreferences.
        mSharedPreferences = Stored.get(mContext);

        // 接続テスト開始
        try {
            addHistory("Z0ZB");

            LogUtil.d(TAG, "execute");

            // Only this flag chooses between the recheck preamble and the first-run preamble,
            // which clears stored process data and captures existingNetworkSSID.
            isRecheckConnection = mProgressListener.isReCheckConnection();
            if (isRecheckConnection) {
                processRecheck();
            } else {
                processFirst();
            }

            enabledDispConnectButton = processStart();

            // Checked again so that a cancel arriving during the last stage ends as a cancel, not
            // as a saved success or failure.
            if (!isContinue()) {
                throw new CancelTaskException();
            }

            if (enabledDispConnectButton) {
                processSucceed();
            } else {
                processFailure();
            }
        } catch (CancelTaskException e) {
            // キャンセルされた場合は終了
            enabledDispConnectButton = false;
        }
        return enabledDispConnectButton;
    }

    protected boolean isContinue() {
        return mProgressListener.isContinue();
    }

    /**
     * Builds the per-error key, so "12" reads "DisplayErrorCount12", with 0 when the key is
     * absent.
     */
    private int getErrorCount(String preferencesKey) {
        String DISPLAY_ERROR_COUNT = "DisplayErrorCount" + preferencesKey;
        return mSharedPreferences.getInt(DISPLAY_ERROR_COUNT, 0);
    }

    /**
     * Reached when the maker AP search times out and WifiUtil finds no maker configuration that
     * was never connected. It records error key 12.
     */
    private void processErrorAccessPointNotFound() throws CancelTaskException {
        if (!isContinue()) {
            throw new CancelTaskException();
        }
        String strMassage = "WiFi接続先に選択したメーカーAPがみつかりません";
        toast(strMassage);
        addHistory("VG");
        final String PREFERENCE_KEY = "12";
        writeLastError(PREFERENCE_KEY);
    }

    /**
     * Reached when the search times out but a maker configuration that was never connected exists.
     * Only history code "VH" and error key 13 are written.
     */
    private void processErrorAccessPointNotUsed(WifiConfiguration config) throws CancelTaskException{
        if (!isContinue()) {
            throw new CancelTaskException();
        }
        addHistory("VH");
        final String PREFERENCE_KEY = "13";
        writeLastError(PREFERENCE_KEY);
    }

    /**
     * Tries to switch Wi-Fi to the found configuration, with quotes stripped from its SSID and a
     * 10000 ms timeout. If the switch fails, or an earlier pass already switched, it records error
     * 13 and returns normally, so processAP returns false. Otherwise it marks the switch, waits 2
     * s and throws ProcessRestartException, which sends processStart back to initialization.
     */
    private void processErrorAccessPointUsed(WifiConfiguration config) throws CancelTaskException, ProcessRestartException {
        if (!isContinue()) {
            throw new CancelTaskException();
        }
        String strapssid = "WiFi接続先に選択したメーカーAPがありましたが、現在の接続先がそこではありません。SSID：" + config.SSID;
        toast(strapssid);
        addHistory("VC");
        // 見つかったAPをWIFIの接続先に設定
        boolean status = WifiUtil.enableNetwork(mContext, WifiUtil.trimDoubleQuotation(config.SSID), TIMER_WIFI_OFF_TO_ON);

        if (!status || isLoopWifiApSelect) {
            toast("WiFiの接続先を選択したメーカーAPに変更しようとしたが失敗しました");
            addHistory("VE");
            final String PREFERENCE_KEY = "13";
            writeLastError(PREFERENCE_KEY);
        } else {
            if (!isContinue()) {
                throw new CancelTaskException();
            }
            isLoopWifiApSelect = true;

            toast("WiFiの接続先を選択したメーカーAPに変更しました");
            addHistory("VD");

            // リトライ時間を2秒ウェイト
            sleep(2000);

            // The "AB" warning is added only when this run did not turn Wi-Fi on itself and
            // processAP could read a BSSID.
            if (!isLoopWifiOn && !isApFoundChangedHide) {
                addHistory("VI");
                addWarningMessage("AB");
            }

            // Retry
            throw new ProcessRestartException();
        }
    }

    /**
     * Asks WifiUtil to enable Wi-Fi. The first success waits 3 s and restarts processStart. A
     * failed request ("UD") or a repeat after an earlier restart ("UC") records error 11 and
     * returns, so processWifi reports false.
     */
    private void processErrorWifiNotEnabled() throws CancelTaskException, ProcessRestartException {
        if (!isContinue()) {
            throw new CancelTaskException();
        }
        // WiFi OFF
        addHistory("UA");
        toast(R.string.mass_nepital_text_wifi_is_off);
        boolean ret = WifiUtil.setEnabled(mContext, true);

        //WiFi設定をONする指示が2度目でない場合
        if (ret && !isLoopWifiOn) {
            isLoopWifiOn = true;
            addHistory("UB");

            toast(R.string.mass_nepital_text_wifi_setting_on);

            // リトライ時間を3秒ウェイト
            sleep(3000);

            // Retry
            throw new ProcessRestartException();
        } else {
            if (!ret) {
                addHistory("UD");
            } else {
                addHistory("UC");
            }
            toast(R.string.mass_nepital_text_wifi_setting_failed);
            final String PREFERENCE_KEY = "11";
            writeLastError(PREFERENCE_KEY);
        }
    }

    /**
     * Failure path: saves the IP and SSID, stores the history ending in "ZZ", then blocks 2 s
     * before execute returns false.
     */
    private void processFailure() {
        LogUtil.d(TAG, "processFailure");
        saveDataForPostParams();
        toast(R.string.mass_nepital_text_problem);
        saveHistory("ZZ");
        sleep(2000);
        LogUtil.d(TAG, "Connect Failure");
    }

    /**
     * Runs at the top of every processStart pass, restarts included, so icons, the stored SSID,
     * the error code and date, and the timers are reset each pass. The loop flags and the history
     * buffer are not reset.
     */
    private void processInitialization() {

        LogUtil.d(TAG, "processInitialization");

        publishWifiProgress(PROCESS_PERCENT_INIT);

        setIconStat(DisplayParams.VIEW.SP, DisplayParams.MARK.Q);
        setIconStat(DisplayParams.VIEW.AP, DisplayParams.MARK.Q);
        setIconStat(DisplayParams.VIEW.LAN, DisplayParams.MARK.Q);
        setIconStat(DisplayParams.VIEW.MODEM, DisplayParams.MARK.Q);

        // In the SharedPreferences Editor, putString with null removes the key, so these two
        // entries are deleted rather than set.
        mSharedPreferences.edit()
            .putString("ExistingNetworkSsid", null)
            .putString("DisplayErrorCode", null)
            .putLong("DisplayErrorDate", 0)
            .commit();

        mWifiInfo = null;

        TIMER_WIFI_OFF_TO_ON = 10000;
        TIMER_SMARTPHONE_IPADDRESS = 20000;
        TIMER_WIFI_AP_RESTART = 40000;
    }

    /**
     * Polls InternetUtil.isWiFiConnected once per second for up to 30 passes, then probes the site
     * list. The result is true only if a site answers and WifiUtil still reports Wi-Fi connected
     * afterwards. If Wi-Fi never connects, about 30 s pass and false is returned without probing.
     */
    private boolean processInternet() throws CancelTaskException {
        boolean isInternetConnection = false;

        if (!isContinue()) {
          throw new CancelTaskException();
        }

        // 経路選択項目「インターネット接続」の処理開始を記録
        addHistory("Y0");

        // インターネット接続チェック中 のメッセージを表示
        toast(R.string.mass_nepital_text_internet_connecting);

        LogUtil.d(TAG, "processInternet");

        // WiFi接続処理が終わった場合、インターネット接続の処理を進める
        publishWifiProgress(PROCESS_PERCENT_INTERNET);

        boolean isWiFiConnected = InternetUtil.isWiFiConnected(mContext);

        // インターネット接続チェック中 最大30秒待機。
        final int MAX_WAIT_TIME = 30;
        // Counts passes, not milliseconds, so the real wait is 30 sleeps plus the time of each
        // check.
        int countTimer = MAX_WAIT_TIME;
        while (countTimer > 0 && !isWiFiConnected) {
            // 1秒スリープ処理
            sleep(1000);
            countTimer--;
            isWiFiConnected = InternetUtil.isWiFiConnected(mContext);

            LogUtil.v(TAG, "Wait wifi...");
        }

        // 経路選択項目「IPv4接続チェック」
        if (isWiFiConnected) {

            // 経路選択項目「IPv4接続チェック」
            toast(R.string.mass_nepital_text_check_ipv4);

            boolean resultInternet = processInternetConnectToIpv4();
            if (resultInternet && WifiUtil.isWifiConnected(mContext)) {
                publishWifiProgress(PROCESS_PERCENT_COMPLETED);

                isInternetConnection = true;
            }
        }
        return isInternetConnection;
    }

    /**
     * Wraps the site probe and records "Y1" on success or "YA" on failure.
     */
    private boolean processInternetConnectToIpv4() throws CancelTaskException {

        if (canConnectMajorSites()) {
            addHistory("Y1");
            LogUtil.d(TAG, "processInternetConnectToIpv4 success: " + System.currentTimeMillis());
            return true;
        }

        addHistory("YA");
        return false;
    }

    /**
     * Reads the signal about every 2 s and succeeds on the first level WifiUtil.isSignalLevelOk
     * accepts. A failing pass subtracts its elapsed time from the shared budget. For example, a
     * full 10000 ms budget with passes of about 2050 ms goes to -250 after the fifth pass, which
     * records error 21.
     */
    private boolean processRadioWave() throws CancelTaskException {

        String strMaker = mSelectedMaker.getName();

        LogUtil.d(TAG, "電波強度チェック開始 maxTime: " + checkRemainingTimeWifiEnable / 1000 + "sec");

        while (true) {

            long lStartTime = System.currentTimeMillis();

            // WiFiの情報を取得
            mWifiInfo = WifiUtil.getWifiInfo(mContext);

            toast(R.string.mass_nepital_text_wifi_check_waves, strMaker, mWifiInfo.getRssi());

            if (WifiUtil.isSignalLevelOk(mWifiInfo)) {
                publishWifiProgress(PROCESS_PERCENT_RADIO);
                // 14-OK メーカー名の電波強度：XXOK
                addHistory("V2");

                mWifiInfo = null;

                // 成功
                return true;
            }

            // 2秒毎に実行
            sleep(2000);

            long lEndTime = System.currentTimeMillis();

            // Elapsed time covers the toast, the Wi-Fi read and the 2 s sleep, not just the sleep.
            checkRemainingTimeWifiEnable -= (lEndTime - lStartTime);

            if (!isContinue()) {
                throw new CancelTaskException();
            }

            if (checkRemainingTimeWifiEnable < 0) {
                toast(R.string.mass_nepital_text_wifi_low_waves, strMaker);
                addHistory("VB");
                final String PREFERENCE_KEY = "21";
                writeLastError(PREFERENCE_KEY);
                return false;
            }
        }
    }

    /**
     * Recheck preamble: delegates to CheckConnectionUtil and, unlike processFirst, neither clears
     * stored process data nor sets existingNetworkSSID.
     */
    private void processRecheck() {
        LogUtil.d(TAG, "processRecheck");
        addHistory("Z2");

        publishWifiProgress(PROCESS_PERCENT_RECHECK);

        CheckConnectionUtil.processRecheckConnect(mContext);
    }

    /**
     * Only logs and marks the restart. The rerun itself is the recursive processStart call in its
     * catch block.
     */
    private void processRestartInner() {
        LogUtil.d(TAG, "process Restart");
        addHistory("Z3");

        publishWifiProgress(PROCESS_PERCENT_RESTART);
    }

    /**
     * Polls the phone's IP address and mask until WifiUtil.isValidIpAddress accepts them, the
     * supplicant's detailed state is FAILED, or TIMER_SMARTPHONE_IPADDRESS runs out. A valid pair
     * records "W1". Both other exits record "WA" and error 22 and return false.
     */
    private boolean processSmartphone() throws CancelTaskException {
        if (!isContinue()) {
          throw new CancelTaskException();
        }

        // スマートフォン設定
        toast("スマホの設定を確認中");

        LogUtil.d(TAG, "processSmartphone");
        // 経路選択「IPアドレス確認」
        addHistory("W0");

        publishWifiProgress(PROCESS_PERCENT_SP);

        boolean isEnableAddress = false;

        // WiFi接続中にスマートフォンが自身のIPアドレスを取得できるまで
        // 時間がかかる場合があるため、適宜リトライする

        // スマートフォンにIPアドレスを取得するリトライ・タイマー
        int countTimer = TIMER_SMARTPHONE_IPADDRESS;

        // The system service comes back as Object and must be cast; it is reused for every pass of
        // the loop below.
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        while (true) {

            toast("スマートフォン端末のIPアドレス探索：残り時間:" + countTimer);

            long lStartTime = System.currentTimeMillis();

            mWifiInfo = wifiManager.getConnectionInfo();

            smartphoneIpAddressInt = WifiUtil.getSmartphoneIpAddress(wifiManager);
            smartphoneSubnetmask = WifiUtil.getSmartphoneSubnetmask(wifiManager);

            LogUtil.d(TAG, "sp-ipaddress:" + smartphoneIpAddressInt);

            // スマートフォンにIPアドレス情報が入っていたらOK
            if (WifiUtil.isValidIpAddress(smartphoneIpAddressInt, smartphoneSubnetmask)) {
                isEnableAddress = true;
                break;
            } else {

                // Maps the supplicant state to a NetworkInfo.DetailedState. FAILED ends the wait
                // at once instead of spending the rest of the budget.
                NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(mWifiInfo.getSupplicantState());

                toast("WifiInfo.detailedState:" + detailedState);

                // FAILEDまでは待つ
                if (detailedState == NetworkInfo.DetailedState.FAILED)
                    break;

                if (!isContinue()) {
                    throw new CancelTaskException();
                }

                sleep(2000);

                long lEndTime = System.currentTimeMillis();

                // With passes of about 2010 ms, the 20000 ms budget allows about ten attempts
                // before it goes negative.
                countTimer -= (lEndTime - lStartTime);

                if (countTimer < 0)
                    break;
            }
        }

        if (isEnableAddress) {
            addHistory("W1");
        } else {
            // 15-NG 1回もIPアドレスが無効だったら
            String id = "22";
            addHistory("WA");
            writeLastError(id);
            return false;
        }

        return true;
    }

    /**
     * Success path. DisplayErrorCode stays as processInitialization cleared it, because each
     * writeLastError call in this class is on a path where processStart returns false. Only
     * DisplayErrorDate is stamped with the current time.
     */
    private void processSucceed() {
        LogUtil.d(TAG, "processSucceed");

        saveDataForPostParams();

        toast(R.string.mass_nepital_text_completed);
        saveHistory("Z9");
        saveWarningMessage();

        mSharedPreferences.edit()
            .putLong("DisplayErrorDate", System.currentTimeMillis())
            .commit();

        LogUtil.d(TAG, "Connect Completed");
    }

    /**
     * Returns true when Wi-Fi is usable. Otherwise it either throws ProcessRestartException after
     * turning Wi-Fi on, or returns false after recording error 11.
     */
    private boolean processWifi() throws CancelTaskException, ProcessRestartException {
        LogUtil.d(TAG, "processWifi");
        if (!isContinue()) {
            throw new CancelTaskException();
        }

        toast(R.string.mass_nepital_text_wifi_connecting);

        addHistory("U0");
        boolean isWifiOn = processWifiEnableWait();
        if (isWifiOn) {
            addHistory("U1");
            publishWifiProgress(PROCESS_PERCENT_WIFI);

        } else {
            // May throw ProcessRestartException. If it returns, isWifiOn is still false.
            processErrorWifiNotEnabled();
        }
        return isWifiOn;
    }

    /**
     * Returns true at once if Wi-Fi is enabled and the supplicant state is not INVALID. It waits
     * only while Wi-Fi is enabling or the state is INVALID. Any other state, such as disabled,
     * returns false with no wait.
     */
    private boolean processWifiEnableWait() throws CancelTaskException {
        boolean isWifiOn = false;

        if (!isContinue()) {
            throw new CancelTaskException();
        }

        // Wifi接続待ちタイマー
        checkRemainingTimeWifiEnable = TIMER_WIFI_OFF_TO_ON;
        final int state = WifiUtil.getWifiState(mContext);
        final SupplicantState supState = WifiUtil.getWifiConnectionState(mContext);
        LogUtil.d(TAG, "processWifiEnableWait SupplicantState: " + supState);

        if ((state == WifiManager.WIFI_STATE_ENABLED) && (supState != SupplicantState.INVALID)) {
            toast("WiFiは有効です" + " state: " + state);
            return true;
        }

        // Inside the loop, success needs WifiUtil.isEnabledAndConnected, which is a separate test
        // from the enabled-and-not-INVALID check above.
        if (state == WifiManager.WIFI_STATE_ENABLING || supState == SupplicantState.INVALID) {
            // タイマーが切れるまで待機を続ける
            do {
                toast("WiFiを有効にしています。残り時間：" + checkRemainingTimeWifiEnable);

                long lStartTime = System.currentTimeMillis();

                // 2秒毎にタイマー
                sleep(2000);

                // Wifi接続しているかどうか
                if (WifiUtil.isEnabledAndConnected(mContext)) {
                    isWifiOn = true;
                }

                long lEndTime = System.currentTimeMillis();

                // Elapsed wall time, including the 2 s sleep and the toast, is subtracted. The
                // loop exits once Wi-Fi connects or the budget goes below zero, so 10000 ms allows
                // about six passes.
                checkRemainingTimeWifiEnable -= (lEndTime - lStartTime);

                if (!isContinue()) {
                    throw new CancelTaskException();
                }

                if (isWifiOn || checkRemainingTimeWifiEnable < 0) {
                    break;
                }
            } while (true);
        }

        return isWifiOn;
    }

    /**
     * Uses two separate commits. A null existingNetworkSSID removes the stored SSID key instead of
     * writing a value.
     */
    private void saveDataForPostParams() {
        mSharedPreferences.edit()
            .putInt("SmartphoneIpAddress", smartphoneIpAddressInt)
            .commit();
        mSharedPreferences.edit()
            .putString("ExistingNetworkSsid", existingNetworkSSID)
            .commit();
    }

    /**
     * Appends the final code, then adds this object's whole buffer after the stored history, so
     * histories from several runs build up under one key. The log prints the stored value as it
     * was before the append.
     */
    private void saveHistory(String history) {
        addHistory(history);
        String logDatahistory = mSharedPreferences.getString("ScreenTransitionHistory", "");
        StringBuffer resultHistory = new StringBuffer(logDatahistory).append(mScreenTransitionHistory.toString());
        mSharedPreferences.edit()
            .putString("ScreenTransitionHistory", resultHistory.toString())
            .commit();
        LogUtil.d(TAG, "saveHistory:" + logDatahistory);
    }

    /**
     * Overwrites the stored warnings instead of appending, unlike saveHistory.
     */
    private void saveWarningMessage() {
        mSharedPreferences.edit()
            .putString("ScreenTransitionWarning", mWarningMessage.toString())
            .commit();
        LogUtil.d(TAG, "warningMessage:" + mWarningMessage);
    }

    private void setChoshinki(int position) {
        mProgressListener.setChoshinki(position);
    }

    private void setIconStat(int position, int state) {
        mProgressListener.setIconStat(position, state);
    }

    /**
     * Increments the per-key count and makes this key the current error. For example, if
     * DisplayErrorCount21 was 2, it becomes 3, DisplayErrorCode becomes "21", and both date keys
     * get the current time.
     */
    private void writeLastError(String preferencesKey) {
        String DISPLAY_ERROR_COUNT = "DisplayErrorCount" + preferencesKey;
        int errorCount = getErrorCount(preferencesKey) + 1;
        mSharedPreferences.edit()
            .putString("DisplayErrorCode", preferencesKey)
            .putLong("DisplayErrorDate", System.currentTimeMillis())
            .putLong("PrevErrorDate", System.currentTimeMillis())
            .putInt(DISPLAY_ERROR_COUNT, errorCount)
            .commit();
    }

    protected void addHistory(String minorIdentId) {
        LogUtil.d(TAG, "Add History: " + minorIdentId);
        mScreenTransitionHistory.append(minorIdentId);
    }

    /**
     * Each call adds the code plus a ':'. "AA" then "AB" gives "AA:AB:".
     */
    protected void addWarningMessage(String strWarningMessage) {
        mWarningMessage.append(strWarningMessage);
        mWarningMessage.append(":");
    }

    // メジャーサイトにIP接続可能かチェック
    // return true->接続OK  return false->接続NG
    protected boolean canConnectMajorSites() throws CancelTaskException {

        // Each site gets a new IpConnectThread built with 3000 and started. The result is read
        // after a fixed 3 s sleep, without waiting on the thread any longer, and a cancel is
        // checked before each read.
        for (int i = 0, length = MAJER_10_SITES.length; i < length; i++) {

            IpConnectThread ipConnectThread = new IpConnectThread(MAJER_10_SITES[i], 3000);
            ipConnectThread.start();

            // スレッドに実行時間
            sleep(3000);

            if (!isContinue()) {
                throw new CancelTaskException();
            }

            boolean isConnected = ipConnectThread.isConnected();

            if (isConnected) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reached when the connected BSSID is not the selected maker's. It polls about every 2 s for
     * up to TIMER_WIFI_AP_RESTART for a connected maker configuration, which is handed to
     * processErrorAccessPointUsed and may restart. On timeout it records error 13 if a
     * never-connected maker configuration exists, otherwise error 12. When no restart happens,
     * processAP then returns false.
     */
    protected void processErrorWifiIsntSelectedAP() throws CancelTaskException, ProcessRestartException {
        if (!isContinue()) {
            throw new CancelTaskException();
        }

        String strMaker = mSelectedMaker.getName();

        toast(R.string.mass_nepital_text_wifi_selected_not_connect, strMaker);

        addHistory("VA");

        // 2秒毎に検索 ... TIMER_WIFI_AP_RESTART以上接続されない場合 回線なしと判定
        final int MAX_RETRYWAIT_TIME = TIMER_WIFI_AP_RESTART;
        int retryWaitTime = MAX_RETRYWAIT_TIME;
        while (true) {

            // 接続先に" MAKER "をセットするよう、リトライをカウントダウン
            toast(R.string.mass_nepital_text_wifi_search, strMaker, retryWaitTime);

            long lStartTime = System.currentTimeMillis();

            WifiConfiguration tmpconfig = WifiUtil.getConnectedAPWifiConfiguration(mContext, mSelectedMaker);

            // 途中で設定されていればretryをループを抜けて次へ
            if (tmpconfig != null) {
                processErrorAccessPointUsed(tmpconfig);
                break;
            }

            // 2秒ごとに実行
            sleep(2000);

            long lEndTime = System.currentTimeMillis();

            // With passes of about 2020 ms, the 40000 ms budget allows about twenty searches
            // before the timeout branch runs.
            retryWaitTime -= (lEndTime - lStartTime);

            if (!isContinue()) {
                throw new CancelTaskException();
            }

            if (retryWaitTime < 0) {
                // 接続履歴のないメーカーAPを取得
                final WifiConfiguration config = WifiUtil.getNonConnectedAPWifiConfiguration(mContext, mSelectedMaker);

                if (config != null) {
                    String apssid = "履歴のない選択したメーカーAPを発見しました。SSID：" + config.SSID;
                    toast(apssid);
                    processErrorAccessPointNotUsed(config);
                } else {
                    processErrorAccessPointNotFound();
                }

                break;
            }

        }
    }

    /**
     * First-run preamble: clears stored process data, then remembers the current SSID as a
     * fallback only if its BSSID belongs to the selected maker. If Wi-Fi is off, it adds warning
     * "AA".
     */
    protected void processFirst() throws CancelTaskException {
        toast("初回起動。セッション発行中");

        LogUtil.d(TAG, "process First");
        addHistory("Z1");
        publishWifiProgress(PROCESS_PERCENT_FIRST);

        Stored.clearProcePreferences(mContext);

        if (!isContinue()) {
            throw new CancelTaskException();
        }

        if (WifiUtil.isEnabled(mContext)) {
            WifiInfo wifiInfo = WifiUtil.getWifiInfo(mContext);

            String bssid = null;
            if (wifiInfo != null) {
                bssid = wifiInfo.getBSSID();
            }
            if (wifiInfo != null && WifiUtil.isSelectedMaker(bssid, mSelectedMaker)) {
                existingNetworkSSID = WifiUtil.trimDoubleQuotation(wifiInfo.getSSID());
            }
        } else {
            addWarningMessage("AA");
        }

        if (!isContinue()) {
            throw new CancelTaskException();
        }
    }

    /**
     * Polls up to 100 times, about 100 ms apart, for a BSSID longer than two characters and a
     * non-empty SSID. The loop can end at 100 passes with incomplete values. A non-matching BSSID
     * then falls back to existingNetworkSSID or goes to the maker AP error handling.
     */
    protected boolean processAP() throws CancelTaskException, ProcessRestartException {

        if (!isContinue()) {
          throw new CancelTaskException();
        }

        String strMaker = mSelectedMaker.getName();

        toast(R.string.mass_nepital_text_wifi_connect, strMaker);
        LogUtil.d(TAG, "processAP");
        addHistory("V0");

        publishWifiProgress(PROCESS_PERCENT_AP);

        int count = 0;

        String bssid = null;
        String ssid = null;

        // ノイズでデータが無い場合を考慮し最大100回実行
        do {
            // ネットワークが利用可能な場合のみWiFi情報を取得
            if (Stored.isNetworkAvailable(mContext)) {
                // Passes where the network is unavailable leave bssid and ssid from the last pass
                // that read them, or null if no pass read them.
                mWifiInfo = WifiUtil.getWifiInfo(mContext);

                bssid = mWifiInfo.getBSSID();

                LogUtil.d(TAG, "BSSID=" + bssid);

                ssid = WifiUtil.trimDoubleQuotation(mWifiInfo.getSSID());

                //両方が取得できたら終了
                if (bssid != null && bssid.length() > 2 && ssid != null && ssid.length() > 0) {
                    break;
                }
            }
            sleep(100);

            count++;

            if (!isContinue()) {
                throw new CancelTaskException();
            }

        } while (count < 100);

        String wifiCheckLog = String.format("wifi check count: %d, bssid: %s, ssid: %s", count, bssid, ssid);
        toast(wifiCheckLog);
        LogUtil.d(TAG, wifiCheckLog);

        // BSSIDが取得できなかった場合
        if (bssid == null) {
            // A null BSSID here means no pass read a value, either because the network was never
            // available or because getBSSID returned null on the last read.
            isApFoundChangedHide = true;
        }

        if (!WifiUtil.isSelectedMaker(bssid, mSelectedMaker)) {
            // 12-NGのメッセージを表示
            toast(R.string.mass_nepital_text_wifi_select_not_match, strMaker);

            // No fallback network is known, so the maker AP search and error handling decide the
            // outcome.
            if (existingNetworkSSID == null) {
                processErrorWifiIsntSelectedAP(); // 経路選択「2回目以降NG」
                return false;
            } else {
                // 既存ネットワークへの再接続
                boolean restore = WifiUtil.enableNetwork(mContext, existingNetworkSSID, TIMER_WIFI_AP_RESTART);
                if (!restore) {
                    processErrorWifiIsntSelectedAP(); // 経路選択「2回目以降NG」
                    return false;
                }
                ssid = existingNetworkSSID;
            }
        } else {
            toast(R.string.mass_nepital_text_wifi_select_match, strMaker);
        }

        // The SSID read during polling, or the restored SSID, replaces the one from processFirst.
        // It is what saveDataForPostParams stores.
        existingNetworkSSID = WifiUtil.trimDoubleQuotation(ssid);
        LogUtil.d(TAG, "get ssid: " + existingNetworkSSID);
        addHistory("V1");

        return true;
    }

    /**
     * Runs the stages in order. Only the Wi-Fi and AP stages can restart, and a restart repeats
     * initialization. A failing stage marks its icon NG and returns false. True comes only from a
     * successful internet check; a failed check goes on to the signal and IP checks.
     */
    protected boolean processStart() throws CancelTaskException {
        // 1-3
        processInitialization();

        boolean isStep = true;

        try {

            // 4
            setChoshinki(DisplayParams.VIEW.SP);

            // 6-7-NG
            isStep = processWifi();
            if (!isStep) {
                LogUtil.v(TAG, "Check[6,7:NG] processWifi");
                setIconStat(DisplayParams.VIEW.SP, DisplayParams.MARK.NG);
                return isStep;
            }
            LogUtil.v(TAG, "Check[6,7 OK] processWifi");
            setIconStat(DisplayParams.VIEW.SP, DisplayParams.MARK.OK);

            // 5
            setChoshinki(DisplayParams.VIEW.AP);

            // 8-12-NG
            isStep = processAP();
            if (!isStep) {
                LogUtil.v(TAG, "Check[8-12 NG] processAP");
                setIconStat(DisplayParams.VIEW.AP, DisplayParams.MARK.NG);
                return isStep;
            }
            LogUtil.v(TAG, "Check[8-12 OK] processAP");
        } catch (ProcessRestartException e) {
            processRestartInner();
            return processStart();
        }

        // 6
        setChoshinki(DisplayParams.VIEW.LAN);

        // 13OK
        isStep = processInternet();
        if (isStep) {
            LogUtil.v(TAG, "Check[13 OK] processInternet");
            // The AP icon is set OK here, or after the signal check when the internet check
            // failed.
            setIconStat(DisplayParams.VIEW.AP, DisplayParams.MARK.OK);
            setIconStat(DisplayParams.VIEW.LAN, DisplayParams.MARK.OK);
            setIconStat(DisplayParams.VIEW.MODEM, DisplayParams.MARK.OK);

            return isStep;
        }
        setIconStat(DisplayParams.VIEW.LAN, DisplayParams.MARK.NG);
        LogUtil.v(TAG, "Check[13 NG] processInternet");

        // 7
        setChoshinki(DisplayParams.VIEW.MODEM);

        // 14-NG
        isStep = processRadioWave();
        if (!isStep) {
            LogUtil.v(TAG, "Check[14 NG] processRadioWave");
            setIconStat(DisplayParams.VIEW.AP, DisplayParams.MARK.NG);

            return isStep;
        }
        LogUtil.v(TAG, "Check[14 OK] processRadioWave");
        setIconStat(DisplayParams.VIEW.AP, DisplayParams.MARK.OK);

        // 15-NG
        isStep = processSmartphone();
        if (!isStep) {
            LogUtil.v(TAG, "Check[15 NG] processSmartphone");
            setIconStat(DisplayParams.VIEW.SP, DisplayParams.MARK.NG);
            return isStep;
        }
        LogUtil.v(TAG, "Check[15 OK] processSmartphone");
        setIconStat(DisplayParams.VIEW.SP, DisplayParams.MARK.OK);

        // 16
        String id = "34";
        writeLastError(id);
        return false;
    }

    protected void publishWifiProgress(int progress) {
        mProgressListener.onProgressUpdate(progress);
    }

    /**
     * An interrupt only logs and cuts the wait short. The caller carries on, and cancellation is
     * left to isContinue.
     */
    protected void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException ex) {
            LogUtil.d(TAG, "sleep failed");
            // ignore
        }
    }

    /**
     * Messages go through the listener; this class never shows them itself.
     */
    protected void toast(String str) {
        mProgressListener.toast(str);
    }

    /**
     * Passes a string resource id and its format arguments to the listener, which does the
     * formatting.
     */
    protected void toast(int resId, Object... formatArgs){
        mProgressListener.toast(resId, formatArgs);
    }

}
