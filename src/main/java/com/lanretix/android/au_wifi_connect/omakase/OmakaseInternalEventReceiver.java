/*
 * Receives the app's own broadcasts, whose action and extra names are defined in OmakaseParams,
 * and turns them into calls on the OmakaseService supplied at construction. A setting-changed
 * intent carrying END calls setEnable(false), FORCE_END calls forceDisable(), and a log-clear
 * intent resets the service's preferences. Each call is skipped when no service was supplied.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Omakase機能のイベント受信用クラス
 *
 * @see android.content.BroadcastReceiver
 */
public class OmakaseInternalEventReceiver extends BroadcastReceiver {
    /* サービス */
    OmakaseService mService;

    /**
     * コンストラクタ
     */
    public OmakaseInternalEventReceiver() {
    }

    /**
     * コンストラクタ
     *
     * @param serv
     *            Omakaseサービス
     */
    public OmakaseInternalEventReceiver(OmakaseService serv) {
        this.mService = serv;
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
        OmakaseDebugLog.methodHeaderLog("OmakaseInternalEventReceiver#onReceive()");

        if (intent.getAction().equals(OmakaseParams.ACTION_OMAKASE_SETTING_CHANGED)) {
            // The default of 1 equals EXTRA_OMAKSE_PARAM_END, so an intent without the extra is
            // treated as a normal end. Values other than 1 and 2 are ignored.
            int param = intent.getIntExtra(OmakaseParams.EXTRA_OMAKASE_SETTING_CHANGED, 1);
            if (param == OmakaseParams.EXTRA_OMAKSE_PARAM_END) {
                if (mService != null) {
                    mService.setEnable(false);
                }
            } else if (param == OmakaseParams.EXTRA_OMAKSE_PARAM_FORCE_END) {
                if (mService != null) {
                    mService.forceDisable();
                }
            }
        } else if (intent.getAction().equals(OmakaseParams.ACTION_OMAKASE_LOG_CLEAR)) {
            //ログクリア時にプリファレンスをリセットする
            if (mService != null) {
                mService.resetPref();
            }
        }
        OmakaseDebugLog.methodFooterLog("OmakaseInternalEventReceiver#onReceive()");
    }
}
