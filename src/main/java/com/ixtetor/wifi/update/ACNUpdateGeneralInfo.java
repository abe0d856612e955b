/*
 * Holds the general fields of an update request: CID, DID, OS, OS version, service and a
 * last-update time kept as a plain string. All fields are mutable and unvalidated, except that
 * setDID never stores null.
 */
package com.ixtetor.wifi.update;

public class ACNUpdateGeneralInfo
{
    private String CID;
    private String DID;
    private String OS;
    private String OSVersion;
    private String Service;
    private String lastUpdateDatetime;

    public String getCID()
    {
        return CID;
    }

    public String getDID()
    {
        return DID;
    }

    public String getLastUpdateTime()
    {
        return lastUpdateDatetime;
    }

    public String getOS()
    {
        return OS;
    }

    public String getOSVersion()
    {
        return OSVersion;
    }

    public String getService()
    {
        return Service;
    }

    public void setCID(String cID)
    {
        CID = cID;
    }

    public void setDID(String dID)
    {
        // A null argument is stored as an empty string, so getDID returns null only if setDID was
        // never called.
        if(dID == null)
        {
            DID = "";
        }else
        {
            DID = dID;
        }
    }

    public void setLastUpdateTime(String lastUpdateDatetime)
    {
        this.lastUpdateDatetime = lastUpdateDatetime;
    }

    public void setOS(String oS)
    {
        OS = oS;
    }

    public void setOSVersion(String oSVersion)
    {
        OSVersion = oSVersion;
    }

    public void setService(String service)
    {
        Service = service;
    }
    
}
