/*
 * Forwards cell-location callbacks to the service's state machine; the service registers this
 * listener when the network type is not LTE or LISTEN_CELL_INFO could not be resolved. A callback
 * passes only when the screen is on, the location is non-null, its runtime class is exactly
 * CdmaCellLocation and isInvalidCellLocation returns false. It is then wrapped in an
 * OmakaseCellInfo. No previous-cell comparison is made here, so repeated locations are forwarded
 * each time.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

/**
 * 基地局位置変化リスナ
 */
class CellLocationListener extends PhoneStateListener
{
    /** コンテキスト */
    final OmakaseService service;

    /**
     * コンストラクタ
     * @param service コンテキスト
     */
    CellLocationListener(OmakaseService service)
    {
        this.service = service;
    }

    /**
     * 基地局位置変化イベント
     * @param location 基地局位置
     */
    @Override
    public void onCellLocationChanged(CellLocation location)
    {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#onCellLocationChanged()");
        if (service.isScreenOn()) {
            // null以外の場合
            if (location != null) {
                // The exact class name is compared, so any other CellLocation type, such as
                // GsmCellLocation, is only logged.
                String className = location.getClass().getName();
                // CdmaCellLocationの場合
                if (className.equals("android.telephony.cdma.CdmaCellLocation")) {
                    // デフォルト値でない場合
                    if (!OmakaseCellInfo.isInvalidCellLocation(location)) {
                        service.stateMachine.receiveCellEvent(new OmakaseCellInfo(location));
                    } else {
                        OmakaseDebugLog.debugLog("CdmaCellLocation is parameter of default");
                    }
                } else {
                    OmakaseDebugLog.debugLog("CellLocation is not CdmaCellLocation");
                }
            } else {
                OmakaseDebugLog.debugLog("CellLocation is null");
            }
        } else {
            OmakaseDebugLog.debugLog("Screen off");
        }
        OmakaseDebugLog.methodFooterLog("OmakaseService#onCellLocationChanged()");
    }
}
