package com.ixtetor.wifi.wispr;

/**
 * The WISPr session kept after a login, so that a later logoff finds its logoff URL.
 */
public class ACNWISPrCookie {
    String mSSID;
    String mUsername;
    String mLogoffURL;
    String mAbortURL;
    long mConnectedTime;

    public String getLogoffURL() {
        return mLogoffURL;
    }

    public String getSSID() {
        return mSSID;
    }

    public void setAbortURL(String abortURL) {
        mAbortURL = abortURL;
    }

    public void setConnectedTime(long connectedTime) {
        mConnectedTime = connectedTime;
    }

    public void setLogoffURL(String logoffURL) {
        mLogoffURL = logoffURL;
    }

    public void setSSID(String ssid) {
        mSSID = ssid;
    }

    public void setUsername(String username) {
        mUsername = username;
    }
}
