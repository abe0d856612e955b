/*
 * Groups the BSSIDInfo entries seen in one cell and records, as they are added, whether any public
 * and any non-public Wi-Fi is among them. BSSIDStore creates one per cell key, adds to it and
 * reads the flags; it is Serializable because the whole cellTable is written to cell.obj.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import java.io.Serializable;
import java.util.Vector;

/**
 * OmakaseCellInfoに紐づくBSSIDInfoを取りまとめるクラス<BR>
 *
 *
 */
class CellBSSIDInfo implements Serializable {
    private OmakaseCellInfo cellInfo;
    private Vector bssidVector = new Vector();
    /**
     * Both flags are set only in add and are not cleared when entries leave bssidVector().
     */
    private boolean isIncludePublicWifi = false;
    private boolean isIncludeHomeWifi = false;

    public CellBSSIDInfo(OmakaseCellInfo cellInfo) {
        this.cellInfo = cellInfo;
    }

    public OmakaseCellInfo getOmakaseCellInfo() {
        return cellInfo;
    }

    public void add(BSSIDInfo bssidInfo) {
        OmakaseDebugLog.methodHeaderLog("CellBSSIDInfo#add()");
        bssidVector.add(bssidInfo);

        if (bssidInfo.isPublicWifi()) {
            OmakaseDebugLog.debugLog("CellBSSIDInfo#add() PublicWifi");
            isIncludePublicWifi = true;
        } else {
            OmakaseDebugLog.debugLog("CellBSSIDInfo#add() HomecWifi");
            isIncludeHomeWifi = true;
        }

        OmakaseDebugLog.methodFooterLog("CellBSSIDInfo#add()");
    }

    /**
     * Returns the live Vector rather than a copy; BSSIDStore.removeBSSIDInfo removes entries
     * through its iterator.
     */
    public Vector bssidVector() {
        return bssidVector;
    }

    public boolean isInclude(BSSIDInfo info) {
        boolean ret = false;

        for (int i = 0; i < bssidVector.size(); i++) {
            // The match rule is whatever BSSIDInfo.equals defines.
            if (info.equals((BSSIDInfo) bssidVector.get(i))) {
                ret = true;
                break;
            }
        }
        return ret;

    }

    public boolean isIncludePublicWifi() {
        return isIncludePublicWifi;
    }

    public boolean isIncludeHomeWifi() {
        return isIncludeHomeWifi;
    }

}
