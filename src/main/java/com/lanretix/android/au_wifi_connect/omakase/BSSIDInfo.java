/*
 * Records one access point by its BSSID, together with its SSID, copies of its authentication and
 * key-management bit sets, its creation time, an enabled flag and a list of cell entries. The
 * constructor marks the record as public Wi-Fi only when the SSID is in a fixed table and the code
 * that getSecurity returns for the given bit sets equals the code listed for that SSID. equals
 * compares the BSSID alone, and clone rebuilds the record through the constructor before re-adding
 * the cells.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import android.net.wifi.WifiConfiguration;

import java.io.Serializable;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Vector;

class BSSIDInfo implements Serializable {
    private String bssid;
    private Vector<OmakaseCellInfo> cellVector;
    private boolean isEnable;
    private boolean isPublicWifi;
    private long time;
    private String ssid;

    private BitSet authAlgo;
    private BitSet keyMgnt;

    private static final int security_open = 0;
    private static final int security_wep = 1;
    private static final int security_wpa = 2;
    private static final int security_wpa2 = 3;

    /**
     * This table is rebuilt for each instance in the constructor. It maps an SSID to its expected
     * security code (0 open, 1 WEP, 2 WPA, 3 WPA2), stored as boxed Integers that are unboxed for
     * the comparison.
     */
    private HashMap PUBLIC_WIFI_TABLE = new HashMap();

    /**
     * auth and key must be non-null, because both are cloned. Example: SSID au_Wi-Fi with WPA_PSK
     * set but not WPA_EAP yields code 2, which matches the table, so isPublicWifi becomes true.
     * The same SSID with WPA_EAP set yields code 3 and stays false.
     */
    public BSSIDInfo(String ssid, String bssid, BitSet auth, BitSet key){
        OmakaseDebugLog.methodHeaderLog("BSSIDInfo#BSSIDInfo()");
        PUBLIC_WIFI_TABLE.put("au_Wi-Fi2",security_wpa2);
        PUBLIC_WIFI_TABLE.put("au_Wi-Fi",security_wpa);
        PUBLIC_WIFI_TABLE.put("Wi2_club",security_wpa);
        PUBLIC_WIFI_TABLE.put("Wi2premium_club",security_wpa);
        PUBLIC_WIFI_TABLE.put("UQ_Wi-Fi",security_wep);

        PUBLIC_WIFI_TABLE.put("Wi2premium",security_open);
        PUBLIC_WIFI_TABLE.put("wifi_square",security_open);
        PUBLIC_WIFI_TABLE.put("Wi2",security_open);
        PUBLIC_WIFI_TABLE.put("[Wi2]",security_open);
        PUBLIC_WIFI_TABLE.put("0001softbank",security_open);
        PUBLIC_WIFI_TABLE.put("SWS1day",security_open);
        PUBLIC_WIFI_TABLE.put("at_STARBUCKS_Wi2",security_open);
        PUBLIC_WIFI_TABLE.put("LAWSON_Wi-Fi",security_open);
        PUBLIC_WIFI_TABLE.put("FON_FREE_INTERNET",security_open);
        PUBLIC_WIFI_TABLE.put("FON_AP",security_open);
        PUBLIC_WIFI_TABLE.put("FON",security_open);
        PUBLIC_WIFI_TABLE.put("7SPOT",security_open);
        PUBLIC_WIFI_TABLE.put("wifine",security_open);
        PUBLIC_WIFI_TABLE.put("0yen-Internet",security_open);
        PUBLIC_WIFI_TABLE.put("FREESPOT",security_open);
        PUBLIC_WIFI_TABLE.put("Free Public WiFi",security_open);
        isPublicWifi = false;
        cellVector = new Vector<OmakaseCellInfo>();
        isEnable = true;

        this.ssid = ssid;
        this.bssid = bssid;
        time = System.currentTimeMillis();
        authAlgo = (BitSet)auth.clone();
        keyMgnt = (BitSet)key.clone();

        if(PUBLIC_WIFI_TABLE.containsKey(ssid)){
            int security = getSecurity(auth, key);
            if(security == (Integer)PUBLIC_WIFI_TABLE.get(ssid)){
                OmakaseDebugLog.debugLog("isPublicWifi true");
                isPublicWifi = true;
            }
        }
        OmakaseDebugLog.methodFooterLog("BSSIDInfo#BSSIDInfo()");
    }

    public void add(OmakaseCellInfo cellInfo){
        cellVector.add(cellInfo);
    }

    /**
     * Because the copy goes through the constructor, it gets a fresh time, isEnable reset to true
     * and a recomputed public flag. Its cell Vector is new but holds the same OmakaseCellInfo
     * objects.
     */
    public BSSIDInfo clone(){
        BSSIDInfo cloneData = new BSSIDInfo(ssid, bssid, (BitSet)authAlgo.clone(), (BitSet)keyMgnt.clone());
        Vector<OmakaseCellInfo> vector = (Vector<OmakaseCellInfo>)cellVector.clone();
        int length = vector.size();
        for(int i=0; i<length; i++){
            cloneData.add(vector.get(i));
        }

        return cloneData;
    }

    /**
     * Only the BSSID strings are compared, so the SSID, security, cells and flags are ignored.
     * This method overloads equals rather than overriding equals(Object), so lookups such as
     * Vector.contains use Object identity.
     */
    public boolean equals(BSSIDInfo bssidInfo){
        if(bssid.equals(bssidInfo.bssid)){
            return true;
        }
        return false;
    }

    /**
     * This getter and the other collection getters return the internal BitSet or Vector itself, so
     * changes made by callers alter this record.
     */
    public BitSet getAuthAlgo() {
        return authAlgo;
    }

    public String getBSSID(){
        return bssid;
    }

    public Vector<OmakaseCellInfo> getCellVector(){
        return cellVector;
    }

    public BitSet getKeyMgnt(){
        return keyMgnt;
    }

    public String getSSID(){
        return ssid;
    }

    /**
     * The checks run in a fixed order. WPA_EAP gives 3 whatever else is set. Otherwise WPA_PSK
     * gives 2. Otherwise NONE gives 1 with SHARED auth or 0 without it. Otherwise IEEE8021X gives
     * 3, and anything else gives 0. auth is read only in the NONE case.
     */
    public int getSecurity(BitSet auth, BitSet key){
        int security = security_wpa2;
        if(!key.get(WifiConfiguration.KeyMgmt.WPA_EAP)){
            // not eap
            if(key.get(WifiConfiguration.KeyMgmt.WPA_PSK)){
                // wpa
                security = security_wpa;
            }
            else if(key.get(WifiConfiguration.KeyMgmt.NONE)){
                // no key management
                if(auth.get(WifiConfiguration.AuthAlgorithm.SHARED)){
                    // shared (wep)
                    security = security_wep;
                }
                else{
                    // open
                    security = security_open;
                }
            }
            else if(key.get(WifiConfiguration.KeyMgmt.IEEE8021X)){
                // IEEE 802.1X
                security = security_wpa2;
            }
            else{
                // not supported
                security = security_open;
            }
        }
        return security;
    }

    public long getTime(){
        return time;
    }

    public boolean isEnable(){
        return isEnable;
    }

    /**
     * A linear scan using OmakaseCellInfo.equals, stopping at the first match. It returns false
     * for an empty list. add does not perform this check, so duplicate cells can be stored.
     */
    public boolean isInclude(OmakaseCellInfo cellInfo){
        boolean ret = false;

        int num = cellVector.size();
        for(int i=0; i<num; i++){
            OmakaseCellInfo tmp = cellVector.get(i);
            if(cellInfo.equals(tmp)){
                ret = true;
                break;
            }
        }
        return ret;
    }

    public boolean isPublicWifi(){
        return isPublicWifi;
    }

    public void setEnable(boolean enable){
        isEnable = enable;
    }
}
