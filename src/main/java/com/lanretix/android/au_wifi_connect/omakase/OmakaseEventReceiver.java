/*
 * Receives system broadcasts about Wi-Fi scans, connectivity, Wi-Fi state, power and screen, plus
 * the access-point and P2P actions named in OmakaseParams. It writes each event to the output log
 * through Util.appendOutputLine and forwards it to the OmakaseService given at construction.
 * Actions are compared in an if-else chain, so at most one branch handles an intent. Most branches
 * first ask mService.isDisabling(). While that holds, scan and connection events are dropped, and
 * a Wi-Fi state of ENABLED is reported through completeEnableWifiOfDisabling instead of requesting
 * a cell-info update. Screen on/off sets the service's screen flag and restarts or pauses its
 * cell-info listener.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Omakase機能のイベント受信用クラス
 *
 *
 */
public class OmakaseEventReceiver extends BroadcastReceiver {
    /* サービス */
    OmakaseService mService;

    /**
     * コンストラクタ
     */
    public OmakaseEventReceiver() {
    }

    /**
     * コンストラクタ
     *
     * @param serv
     *            Omakaseサービス
     */
    public OmakaseEventReceiver(OmakaseService serv) {
        // Every branch of onReceive calls into this service; the no-argument constructor does not
        // set it.
        mService = serv;
    }

    /**
     * イベント受信時の処理を行う
     *
     * @param context
     *            コンテキスト
     * @param intent
     *            受信した Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        OmakaseDebugLog.methodHeaderLog("OmakaseEventReceiver#onReceive()");

        // Checks are tried top to bottom, and an action that matches none of them is only logged
        // by the header and footer calls.
        if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            OmakaseDebugLog.debugLog("Recedive [SCAN_RESULTS_AVAILABLE_ACTION]");
            if (!mService.isDisabling()) {
                mService.notifyScanResultsAvalable();
            }
        } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            OmakaseDebugLog.debugLog("Recedive [CONNECTIVITY_ACTION]");
            if (!mService.isDisabling()) {
                // CONNECTIVITY_ACTION covers all network types, so only changes whose NetworkInfo
                // type is Wi-Fi are reported; a mobile-network change falls through without
                // output.
                NetworkInfo netInfo = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    NetworkInfo.State state = netInfo.getState();
                    OmakaseDebugLog.debugLog(state.name());
                    // Only CONNECTED counts as connected; CONNECTING, DISCONNECTING and the other
                    // states are all written as a disconnect.
                    if (state == NetworkInfo.State.CONNECTED) {
                        Util.appendOutputLine("[wifi conntected] : " + mService.getConnectionInfo().getSSID());
                    } else {
                        Util.appendOutputLine("[wifi disconntected]");
                    }
                    // The cell-info update is requested after every Wi-Fi connectivity change,
                    // whether it connected or disconnected.
                    mService.requestCellInfoUpdate(); // セル情報更新要求
                }
            }
        } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            OmakaseDebugLog.debugLog("Recedive [NETWORK_STATE_CHANGED_ACTION]");
            // Unlike the connectivity branch, the state is logged before the disabling check, and
            // connected-or-not is taken from mService.isWifiConnected() rather than from this
            // intent's state.
            NetworkInfo netInfo = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            OmakaseDebugLog.debugLog(netInfo.getState().name());
            if (!mService.isDisabling()) {
                if (mService.isWifiConnected()) {
                    Util.appendOutputLine("[wifi conntected] : " + mService.getConnectionInfo().getSSID());
                } else {
                    Util.appendOutputLine("[wifi disconntected]");
                }
                mService.requestCellInfoUpdate(); // セル情報更新要求
            }
        } else if (intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
            OmakaseDebugLog.debugLog("Recedive [SUPPLICANT_CONNECTION_CHANGE_ACTION]");
            if (!mService.isDisabling()) {
                // A supplicant change only ever reports a lost connection; when the service still
                // reports a connection, nothing is written.
                if (!mService.isWifiConnected()) {
                    Util.appendOutputLine("[wifi disconntected]");
                }
            }
        } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            String msg;
            // A missing extra yields WIFI_STATE_UNKNOWN, which lands in the default label below.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                                                WifiManager.WIFI_STATE_UNKNOWN);
            switch (state) {
            case WifiManager.WIFI_STATE_DISABLING:
                msg = "[WIFI_STATE_DISABLING]";
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                msg = "[WIFI_STATE_DISABLED]";
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                msg = "[WIFI_STATE_ENABLING]";
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                msg = "[WIFI_STATE_ENABLED]";
                break;
            default:
                msg = "[WIFI_STATE_UNKNOWN]";
                break;
            }

            OmakaseDebugLog.debugLog("Recedive [WIFI_STATE_CHANGED_ACTION] - " + msg);

            // During disabling, only ENABLED matters: it tells the service that its re-enable step
            // finished. Every other state is ignored, and nothing goes to the output log.
            if (mService.isDisabling()) {
                if (state == WifiManager.WIFI_STATE_ENABLED) {
                    mService.completeEnableWifiOfDisabling();
                }
            } else {
                Util.appendOutputLine("[wifi setting changed] wifi enabled? = " + mService.isWifiEnabled());
                // ENABLING and DISABLING are transient, so only the two settled states request a
                // cell-info update.
                if ((state == WifiManager.WIFI_STATE_DISABLED) || (state == WifiManager.WIFI_STATE_ENABLED)) {
                    mService.requestCellInfoUpdate(); // セル情報更新要求
                }
            }

        } else if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            OmakaseDebugLog.debugLog("Recedive [ACTION_POWER_CONNECTED]");
            Util.appendOutputLine("[power conntected]");

            // Power connection is not gated by isDisabling, so it requests an update even while
            // the service is disabling.
            mService.requestCellInfoUpdate(); // セル情報更新要求
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            OmakaseDebugLog.debugLog("Recedive [ACTION_SCREEN_ON]");
            Util.appendOutputLine("[screen] on");
            mService.setScreenOn(true);
            // Screen on resumes cell-info listening, pairing with the pause done on screen off
            // below.
            mService.restartCellInfoListener();
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            OmakaseDebugLog.debugLog("Recedive [ACTION_SCREEN_OFF]");
            Util.appendOutputLine("[screen] off");
            mService.setScreenOn(false);
            mService.pauseCellInfoListener();
        } else if ((!OmakaseParams.WIFI_AP_STATE_CHANGE_ACTION.equals(""))
                && intent.getAction().equals(OmakaseParams.WIFI_AP_STATE_CHANGE_ACTION)) {
            // Reached only when WIFI_AP_STATE_CHANGE_ACTION holds a non-empty name; the
            // empty-string test keeps an unassigned name from being compared against the action.
            Util.appendOutputLine("[ap state change]");
            // A missing extra gives -1, which is passed to the service unchanged.
            int apState = intent.getIntExtra(OmakaseParams.EXTRA_WIFI_AP_STATE, -1);
            mService.notifyApSateChanged(apState);
        } else if ((!OmakaseParams.WIFI_P2P_STATE_CHANGED_ACTION.equals(""))
                && intent.getAction().equals(OmakaseParams.WIFI_P2P_STATE_CHANGED_ACTION)) {
            Util.appendOutputLine("Recedive [WIFI_P2P_STATE_CHANGED]");
            // A missing extra gives -1. Any value other than the two configured constants is
            // logged but leaves the service's P2P state untouched.
            int p2pState = intent.getIntExtra(OmakaseParams.EXTRA_WIFI_P2P_STATE, -1);
            if (p2pState == OmakaseParams.WIFI_P2P_STATE_ENABLE) {
                Util.appendOutputLine("[p2p enable]");
                mService.setP2pState(OmakaseParams.WIFI_P2P_STATE_ENABLE);
            } else if (p2pState == OmakaseParams.WIFI_P2P_STATE_DISABLE) {
                Util.appendOutputLine("[p2p disable]");
                mService.setP2pState(OmakaseParams.WIFI_P2P_STATE_DISABLE);
            }
        }
        OmakaseDebugLog.methodFooterLog("OmakaseEventReceiver#onReceive()");
    }
}
