/*
 * Describes one hotspot: country, operator names, rate, priority, SSID, signal strength and WEP
 * key. Identity uses only priority and SSID, so two entries with different RSSI or operator data
 * are equal and hash alike. All fields are mutable through plain setters with no validation.
 */
package com.ixtetor.wifi.roaming;

public class IxtetorHotspotInfo {
    private String CountryName;
    private String operatorFullName;
    private String operatorName;
    private float rate;
    private int priority;
    private String SSID;
    private int RSSI;
    private String WEPKey; /*for WEP*/

    /**
     * Two null SSIDs count as matching; a null and a non-null SSID never do.
     */
    @Override
    public boolean equals(Object o) {
        /* Equal when both priority and SSID match. */
        return (this == o) || ((o instanceof IxtetorHotspotInfo)
                               && (((IxtetorHotspotInfo) o).priority == this.priority)
                               && ((this.SSID == null) ? ((IxtetorHotspotInfo) o).SSID == null : this.SSID.equals(((IxtetorHotspotInfo) o).SSID))
                              );
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, e.g. priority 2 with a null SSID gives 62. Changing
        // priority or SSID while the object sits in a hash-based collection makes it unfindable
        // there.
        return 31 * priority + ((SSID == null) ? 0 : SSID.hashCode());
    }

    public String getCountryName() {
        return CountryName;
    }

    public String getOperatorFullName() {
        return operatorFullName;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public int getPriority() {
        return priority;
    }

    public int getRSSI() {
        return RSSI;
    }

    public float getRate() {
        return rate;
    }

    public String getSSID() {
        return SSID;
    }

    public String getWEPKey() {
        return WEPKey;
    }

    public void setCountryName(String countryName) {
        CountryName = countryName;
    }

    public void setOperatorFullName(String operatorFullName) {
        this.operatorFullName = operatorFullName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }


    public void setRSSI(int rSSI) {
        RSSI = rSSI;
    }


    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setSSID(String sSSID) {
        SSID = sSSID;
    }

    public void setWEPKey(String wEPKey) {
        WEPKey = wEPKey;
    }
}
