/*
 * Holds the attributes of one access point as plain mutable fields: an integer encryption code,
 * operator name, SSID, BSSID, an ID and two signal values. Nothing is validated or derived, and
 * each getter returns exactly what its setter last stored, with null strings and zero ints until
 * set.
 */
package com.ixtetor.wifi.roaming.data;

public class ACNAPInfoData
{
    private int APEncryption;
    private String APOperator;
    private String APSSID;
    /**
     * The two signal fields are set independently, so neither is computed from the other.
     */
    private int APSignal;
    private int APSignalDB;
    private int ApInfoID;
    private String BSSID;

    public int getAPEncryption()
    {
        return APEncryption;
    }

    public String getAPOperator()
    {
        return APOperator;
    }

    public String getAPSSID()
    {
        return APSSID;
    }

    public int getAPSignal()
    {
        return APSignal;
    }

    public int getAPSignalDB()
    {
        return APSignalDB;
    }

    public int getApInfoID()
    {
        return ApInfoID;
    }

    public String getBSSID()
    {
        return BSSID;
    }

    public void setAPEncryption(int APEncryption)
    {
        this.APEncryption = APEncryption;
    }

    public void setAPOperator(String APOperator)
    {
        this.APOperator = APOperator;
    }

    public void setAPSSID(String aPSSID)
    {
        APSSID = aPSSID;
    }

    public void setAPSignal(int APSignal)
    {
        this.APSignal = APSignal;
    }

    public void setAPSignalDB(int aPSignalDB)
    {
        APSignalDB = aPSignalDB;
    }

    public void setApInfoID(int apInfoID)
    {
        ApInfoID = apInfoID;
    }

    public void setBSSID(String BSSID)
    {
        this.BSSID = BSSID;
    }
}
