/*
 * Filters cell-info callbacks before they reach the service's state machine. A callback is dropped
 * while the screen is off, when no identity is found, when the identity equals the service's
 * mPrevCellId, or when OmakaseCellInfo.isInvalidCellInfo says it holds default values. Otherwise
 * it goes to receiveCellEventLte.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import android.telephony.PhoneStateListener;

import java.util.List;

/**
 * 基地局情報変化リスナ
 */
class CellInfoListener extends PhoneStateListener
{
    /** コンテキスト */
    final OmakaseService service;

    /**
     * コンストラクタ
     * @param service コンテキスト
     */
    CellInfoListener(OmakaseService service)
    {
        this.service = service;
    }

    /**
     * 基地局情報変化イベント
     * @param highchCellInfoList 基地局情報
     */
    @Override
    @SuppressWarnings("rawtypes")
    public void onCellInfoChanged(List highchCellInfoList)
    {
        OmakaseDebugLog.methodHeaderLog("OmakaseService#onCellInfoChanged()");
        if (service.isScreenOn()) {
            // getCellIdentity returns the identity of the last LTE or CDMA entry in the list, and
            // null for a null list or when there is no such entry.
            Object cellIdentityLte = service.getCellIdentity(highchCellInfoList);
            // null以外の場合
            if (cellIdentityLte != null) {
                // 前回イベント時のCellInfoと異なる場合
                if (!OmakaseCellInfo.isEqualsCellInfoLte(service.mPrevCellId, cellIdentityLte)) {
                    // The stored identity is replaced before the default-value check, so a default
                    // identity also becomes the comparison base and an identical repeat of it is
                    // dropped as equal.
                    service.mPrevCellId = cellIdentityLte;

                    // 変化後の基地局情報のログを出力
                    OmakaseDebugLog.cellInfoLog(cellIdentityLte);

                    // デフォルト値でない場合
                    if (!OmakaseCellInfo.isInvalidCellInfo(cellIdentityLte)) {
                        service.receiveCellEventLte(cellIdentityLte);
                    } else {
                        OmakaseDebugLog.debugLog("CellIdentity is parameter of default");
                    }
                } else {
                    OmakaseDebugLog.debugLog("CellIdentity is equal data");
                }
            } else {
                OmakaseDebugLog.debugLog("CellIdentity is null");
            }
        } else {
            OmakaseDebugLog.debugLog("Screen off");
        }
        OmakaseDebugLog.methodFooterLog("OmakaseService#onCellInfoChanged()");
    }
}
