/*
 * Runs cell-related work that the service posts as messages. OMAKASE_CELL_CHANGE_EVENT reads all
 * cell info by reflection and passes it to the service's onDeviceStateChanged.
 * NETWORK_CHANGE_TO_LTE re-registers the cell-info listener with the reflected mask.
 * NETWORK_CHANGE_TO_3G re-registers the cell-location listener. changeNetworkType removes the
 * other listener before posting, so after each switch one listener is active; unknown codes are
 * ignored.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
 * creates it in initReceiver.
 */
class OmakaseEventHandler extends Handler
{
    private OmakaseService mService = null;

    /**
     * コンストラクタ
     *
     * @param service OmakaseService
     */
    OmakaseEventHandler(OmakaseService service) {
        mService = service;
    }

    @Override
    public void handleMessage(Message msg) {
        OmakaseDebugLog.methodHeaderLog("OmakaseEventHandler#handleMessage()");
        if (mService != null) {
            TelephonyManager tm = (TelephonyManager) mService.getSystemService(Context.TELEPHONY_SERVICE);
            switch (msg.what) {
                // CellInfoの更新要求
                case OmakaseParams.OMAKASE_CELL_CHANGE_EVENT:
                    doCellInfoChanged(tm);
                    break;
                // LTEへの切り替え
                case OmakaseParams.NETWORK_CHANGE_TO_LTE:
                    // CellInfoの対応してるか
                    if (OmakaseParams.LISTEN_CELL_INFO != Integer.MAX_VALUE) {
                        // LISTEN_CELL_INFO equal to Integer.MAX_VALUE means reflection could not
                        // resolve it, and then this message registers nothing.
                        if (mService.mCellInfoListener != null) {
                            // 基地局アクセス変化の検知を再開する
                            tm.listen(mService.mCellInfoListener, OmakaseParams.LISTEN_CELL_INFO);
                        }
                    }
                    break;
                // LTE以外への切り替え
                case OmakaseParams.NETWORK_CHANGE_TO_3G:
                    if (mService.mLocationListener != null) {
                        // 基地局アクセス変化の検知を再開する
                        tm.listen(mService.mLocationListener, PhoneStateListener.LISTEN_CELL_LOCATION);
                    }
                    break;
                default:
                    break;
            }
        }
        OmakaseDebugLog.methodFooterLog("OmakaseEventHandler#handleMessage()");
    }

    public void doCellInfoChanged(TelephonyManager tm) {
        OmakaseDebugLog.methodHeaderLog("OmakaseEventHandler#doCellInfoChanged()");

        // getMethod throws NoSuchMethodException when getAllCellInfo is absent; that exception,
        // and any failure of the invoked method, ends in the empty catch without action.
        try {
            // CellInfo取得
            Method getAllCellInfo = tm.getClass().getMethod("getAllCellInfo");
            if (getAllCellInfo != null) {
                List<?> infos = (List<?>) getAllCellInfo.invoke(tm);
                // Every public method named onDeviceStateChanged on the service's runtime class is
                // invoked with the list; getMethods lists only public methods.
                Method[] onCellInfoChanged = mService.getClass().getMethods();
                for (Method m : onCellInfoChanged) {
                    if (m != null) {
                        if (m.getName().equals("onDeviceStateChanged")) {
                            m.invoke(mService, infos);
                        }
                    }
                }
            }
        } catch(Exception e) {
            // NOP
        }

        OmakaseDebugLog.methodFooterLog("OmakaseEventHandler#doCellInfoChanged()");
    }
}
