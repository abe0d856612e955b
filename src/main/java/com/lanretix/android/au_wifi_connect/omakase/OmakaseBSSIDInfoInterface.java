/*
 * Gives index-based read access to a snapshot of stored BSSID entries, and saves, deletes or
 * toggles entries through BSSIDStore. The constructor initializes Util with the context and then
 * takes the sorted list from BSSIDStore. Every getter indexes into that snapshot, so an index
 * means a position in its sorted order. Only removeBSSIDInfo reloads the snapshot; saveBSSIDInfo
 * and setBSSIDEnable write to the store without touching it. With a null list the getters return
 * fallbacks of 0, an empty string, null or true.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import android.content.Context;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Vector;

public class OmakaseBSSIDInfoInterface
{
    /**
     * Raw list whose elements each getter casts to BSSIDInfo; it is null only when BSSIDStore
     * returned null.
     */
    ArrayList mBSSIDInfoList;

    public OmakaseBSSIDInfoInterface(Context context)
    {
        // Util.initialize runs first, before BSSIDStore is queried.
        Util.initialize(context);
        mBSSIDInfoList = BSSIDStore.getSortedBssidList();
    }

    /**
     * Returns the snapshot size, or 0 with no list; the getters accept indexes from 0 to this
     * count minus one.
     */
    public int countBSSIDInfo()
    {
        if(mBSSIDInfoList != null) {
            int count = mBSSIDInfoList.size();
            return count;
        }
        else {
            return 0;
        }
    }

    public void dumpLog()
    {
        OmakaseDebugLog.dumpBSSIDTable();
        OmakaseDebugLog.dumpCellTable();
    }

    public BitSet getAuthAlgo(int index)
    {
        if(mBSSIDInfoList != null) {
            // Only a null list is guarded, so an index outside the snapshot throws from
            // ArrayList.get.
            BSSIDInfo bssidInfo = (BSSIDInfo) mBSSIDInfoList.get(index);

            BitSet authAlgo = bssidInfo.getAuthAlgo();
            return authAlgo;
        }
        else {
            return null;
        }
    }

    public String getBSSID(int index)
    {
        if(mBSSIDInfoList != null) {
            BSSIDInfo bssidInfo = (BSSIDInfo) mBSSIDInfoList.get(index);
            String bssid = bssidInfo.getBSSID();
            return bssid;
        }
        else {
            return "";
        }
    }

    public Vector getCellVector(int index)
    {
        if(mBSSIDInfoList != null) {
            BSSIDInfo bssidInfo = (BSSIDInfo) mBSSIDInfoList.get(index);
            Vector cellVector = bssidInfo.getCellVector();
            return cellVector;
        }
        else {
            return null;
        }
    }

    public BitSet getKeyMgnt(int index)
    {
        if(mBSSIDInfoList != null) {
            BSSIDInfo bssidInfo = (BSSIDInfo) mBSSIDInfoList.get(index);
            BitSet keyMgnt = bssidInfo.getKeyMgnt();
            return keyMgnt;
        }
        else {
            return null;
        }
    }

    public String getSSID(int index)
    {
        if(mBSSIDInfoList != null) {
            BSSIDInfo bssidInfo = (BSSIDInfo) mBSSIDInfoList.get(index);
            String ssid = bssidInfo.getSSID();
            return ssid;
        }
        else {
            return "";
        }
    }

    public String getSecurity(Context context, int index)
    {
        if(mBSSIDInfoList != null) {
            BSSIDInfo bssidInfo = (BSSIDInfo) mBSSIDInfoList.get(index);

            BitSet authAlgo = bssidInfo.getAuthAlgo();
            BitSet keyMgnt = bssidInfo.getKeyMgnt();

            // The type picks a string resource: 0 to 2 map directly, 3 splits on keyMgnt bit 3,
            // and any other value gives an empty string. For example, type 3 with bit 3 set
            // returns omakase_802, and with it clear returns omakase_wpa2.
            int secType = bssidInfo.getSecurity(authAlgo, keyMgnt);
            switch (secType)
            {
            case 0:
                return context.getString(R.string.omakase_open);
            case 1:
                return context.getString(R.string.omakase_wep);
            case 2:
                return context.getString(R.string.omakase_wpa);
            case 3:
                //802.1x EAPの場合は別文字列
                if (keyMgnt.get(3) == true) {
                    return context.getString(R.string.omakase_802);
                }
                else {
                    return context.getString(R.string.omakase_wpa2);
                }
            default:
                return "";
            }
        }
        else {
            return "";
        }
    }

    public long getTime(int index)
    {
        if(mBSSIDInfoList != null) {
            BSSIDInfo bssidInfo = (BSSIDInfo) mBSSIDInfoList.get(index);
            long lastSeen = bssidInfo.getTime();
            return lastSeen;
        }
        else {
            return 0;
        }
    }

    public boolean isEnable(int index)
    {
        if(mBSSIDInfoList != null) {
            BSSIDInfo bssidInfo = (BSSIDInfo) mBSSIDInfoList.get(index);
            boolean enable = bssidInfo.isEnable();
            return enable;
        }
        else {
            // With no list, isEnable reports true, unlike the empty fallbacks of the other
            // getters.
            return true;
        }
    }

    public boolean removeBSSIDInfo(String bssid, Vector cellVector)
    {
        // The snapshot is reloaded only when the store reports a removal; on false, existing
        // indexes keep their meaning.
        boolean removed = BSSIDStore.removeBSSIDInfo(bssid, cellVector);

        if (removed) {
            OmakaseDebugLog.debugLog("delete BSSID");
            dumpLog();

            // ソート済みリストを更新
            mBSSIDInfoList = BSSIDStore.getSortedBssidList();
        }

        return removed;
    }

    public void saveBSSIDInfo(String ssid, String bssid, OmakaseCellInfo cellInfo, BitSet authAlgo, BitSet keyMgnt)
    {
        // This writes straight to the store without reloading mBSSIDInfoList, so countBSSIDInfo
        // and the getters still show the old snapshot until a new instance is built.
        BSSIDStore.saveBSSIDInfo(ssid, bssid, cellInfo, authAlgo, keyMgnt);
    }

    public void setBSSIDEnable(String bssid, boolean onOff, boolean active)
    {
        // Like saving, this changes only the store, so isEnable keeps returning the value held in
        // the current snapshot.
        BSSIDStore.setBSSIDEnable(bssid, onOff, active);
    }

}
