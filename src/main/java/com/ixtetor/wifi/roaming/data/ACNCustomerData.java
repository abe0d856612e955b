package com.ixtetor.wifi.roaming.data;

public class ACNCustomerData
{
    private String  _strCustomerName;                   // customer name
    private String  _strSSID;                           // SSID for the customer hotspots.
    private String  _strID;                             // customer ID.
    private String  _strPrefix;                         // Prefix of username and password.
    private String  _strSuffix;                         // Suffix of username and password.
    private String  _strWISPrLoginParamsString;         // the auto-login parameters string for customer hotspots.
    private String  _strUserAgent;                      // User agent which should be same with the customer's account database.
    private int     _nPriority;                         // authentication priority.
    private String  _strActivateURL;                    // activation URL for trial account.
    private String  _strBuildWay;                       // The way to create user name and password: such as mac, imsi, etc.
    private boolean _isPCCW;
    private boolean _isWhiteListed;                     // If apply the white list checking(whether SSID existed in supplicant).

    public ACNCustomerData()
    {
        _strCustomerName                = "";
        _strSSID                        = "";
        _strID                          = "";
        _strPrefix                      = "";
        _strSuffix                      = "";
        _strWISPrLoginParamsString      = "";
        _strUserAgent                   = "ixtetor";
        _nPriority                      = -1;
        _strActivateURL                 = "";
        _strBuildWay                    = "";
        _isPCCW                         = false;
        _isWhiteListed                  = false;
    }

    /**
     * Constructor.
     * 
     * @param strCustomerName
     *            : name of the customer.
     * @param strSSID
     *            : SSID of the customer hotspots.
     * @param strID
     *            : unique ID of the customer.
     * @param strPrefix
     *            : account prefix to add to the account.
     * @param strSuffix
     *            : account suffix to add to the account.
     * @param strWISPrLoginParamsString
     *            : WISPr login parameters string.
     * @param strUserAgent
     *            : User agent if required by the authentication server accounts database.
     * @param nPriority
     *            : authentication priority.
     * @param strActivateURL
     *            : Activation URL.
     * @param strBuildWay
     *            : buildway
     */
    public ACNCustomerData(String strCustomerName, String strSSID, String strID, String strPrefix, String strSuffix, String strWISPrLoginParamsString,
            String strUserAgent, int nPriority, String strActivateURL,String strBuildWay)
    {
        _strCustomerName            = strCustomerName;
        _strSSID                    = strSSID;
        _strID                      = strID;
        _strPrefix                  = strPrefix;
        _strSuffix                  = strSuffix;
        _strWISPrLoginParamsString  = strWISPrLoginParamsString;
        _strUserAgent               = strUserAgent;
        _nPriority                  = nPriority;
        _strActivateURL             = strActivateURL;
        _strBuildWay                = strBuildWay;
    }

    public String getActivateURL()
    {
        return _strActivateURL;
    }
    
    public String getBuildWay()
    {
    	return _strBuildWay;
    }

    public String getCustomerName()
    {
        return _strCustomerName;
    }

    public String getID()
    {
        return _strID;
    }

    public String getPrefix()
    {
        return _strPrefix;
    }

    public int getPriority()
    {
        return _nPriority;
    }

    public String getSSID()
    {
        return _strSSID;
    }

    public String getSuffix()
    {
        return _strSuffix;
    }

    public String getUserAgent()
    {
        if (_strUserAgent.length() == 0)
            _strUserAgent = "ixtetor";
        return _strUserAgent;
    }

    public String getWISPrLoginParamsString()
    {
        return _strWISPrLoginParamsString;
    }
    
    public boolean isPCCW()
    {
        return _isPCCW;
    }

    public boolean isWhiteListed()
    {
        return _isWhiteListed;
    }

    public void setActivateURL(String strActivateURL)
    {
        _strActivateURL = strActivateURL;
    }
    
    public void setBuildWay(String strBuildWay)
    {
    	_strBuildWay = strBuildWay;
    }
    
    public void setCustomerName(String strCustomerName)
    {
        _strCustomerName = strCustomerName;
    }

    public void setID(String strID)
    {
        _strID = strID;
    }

    public void setPCCW(boolean isPCCW)
    {
        _isPCCW = isPCCW;
    }

    public void setPrefix(String strPrefix)
    {
        _strPrefix = strPrefix;
    }

    public void setPriority(int nPriority)
    {
        _nPriority = nPriority;
    }

    public void setSSID(String strSSID)
    {
        _strSSID = strSSID;
    }

    public void setSuffix(String strSuffix)
    {
        _strSuffix = strSuffix;
    }

    public void setUserAgent(String strUserAgent)
    {
        _strUserAgent = strUserAgent;
    }

    public void setWISPrLoginParamsString(String strWISPrLoginParamsString)
    {
        _strWISPrLoginParamsString = strWISPrLoginParamsString;
    }

    public void setWhiteListed(boolean whiteListed)
    {
        _isWhiteListed = whiteListed;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("SSID = ").append(_strSSID).append("\r\n");
        sb.append("Name = ").append(_strCustomerName).append("\r\n");
        sb.append("ID = ").append(_strID).append("\r\n");
        sb.append("Prefix = ").append(_strPrefix).append("\r\n");
        sb.append("Suffix = ").append(_strSuffix).append("\r\n");
        sb.append("Buils way = ").append(_strBuildWay).append("\r\n");
        sb.append("User Agent = ").append(_strUserAgent).append("\r\n");
        sb.append("WISPR parameters login string = ").append(_strWISPrLoginParamsString).append("\r\n");
        sb.append("Activate URL = ").append(_strActivateURL).append("\r\n");
        return sb.toString();
    }
}
