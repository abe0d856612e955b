/*
 * Reports mobile data connection changes to the service as a network type, which changeNetworkType
 * uses to swap between cell-info and cell-location listening. Nothing happens while the service's
 * mIsDisabling flag is set, so no listener is swapped during shutdown. A connected event passes
 * the type on. A disconnected event does so only while Wi-Fi is connected. Any other state, such
 * as connecting or suspended, is ignored.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * データ通信状態リスナ
 */
class DataConnectionStateListener extends PhoneStateListener
{
    /** コンテキスト */
    final OmakaseService service;

    /**
     * コンストラクタ
     * @param service コンテキスト
     */
    DataConnectionStateListener(OmakaseService service)
    {
        this.service = service;
    }

    /**
     * データ通信状態変化イベント
     * @param data_connection_state データ通信状態
     */
    @Override
    public void onDataConnectionStateChanged(int data_connection_state)
    {
    }

    /**
     * データ通信状態変化イベント
     * @param data_connection_state データ通信状態
     * @param network_type ネットワーク種別
     */
    @Override
    public void onDataConnectionStateChanged(int data_connection_state, int network_type)
    {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#onDataConnectionStateChanged()", Integer.toString(data_connection_state), Integer.toString(network_type));
        // Omakase無効化処理中は処理しない
        if (!service.mIsDisabling) {
            // 通信接続イベントの場合
            if (data_connection_state == TelephonyManager.DATA_CONNECTED) {
                // ネットワークモードの変更処理
                service.changeNetworkType(network_type);
            }
            // 通信切断イベントの場合、Wi-Fi接続確認
            else if (data_connection_state == TelephonyManager.DATA_DISCONNECTED) {
                // If getNetworkInfo returns null, or Wi-Fi is in any state other than CONNECTED,
                // the disconnect leaves the recorded network type unchanged.
                ConnectivityManager conMan  = (ConnectivityManager)service.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiInfo != null) {
                    NetworkInfo.State wifiState = wifiInfo.getState();
                    if (wifiState == NetworkInfo.State.CONNECTED) {
                        // ネットワークモードの変更処理
                        service.changeNetworkType(network_type);
                    }
                }
            }
        }
        OmakaseDebugLog.methodFooterLog("OmakaseService#onDataConnectionStateChanged()");
    }
}
