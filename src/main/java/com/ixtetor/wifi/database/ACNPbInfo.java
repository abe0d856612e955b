/*
 * Plain holder for a version string, a release date and a default ACNCheckingPage; setters fill it
 * and dump writes each field to the debug log.
 */
package com.ixtetor.wifi.database;

import com.ixtetor.wifi.roaming.data.ACNCheckingPage;
import com.ixtetor.wifi.utility.ACNLog;

public class ACNPbInfo
{
    private static final String TAG = ACNPbInfo.class.getSimpleName();

    private ACNCheckingPage mDefaultCheckingPage;
    private String mPbVersion;
    private String mReleaseDate;

    /**
     * The default checking page must be set before dump is called, since its URI and content key
     * are read from it with no null check, so a missing page throws NullPointerException.
     */
    public void dump()
    {
        ACNLog.d(TAG, "Version: " + getPbVersion());
        ACNLog.d(TAG, "Release Date: " + getReleaseDate());
        ACNLog.d(TAG, "Checking Page: " + getDefaultCheckingPage().getCheckingPageURI());
        ACNLog.d(TAG, "Checking Page content: " + getDefaultCheckingPage().getCheckingPageContentKey());
    }

    public ACNCheckingPage getDefaultCheckingPage()
    {
        return mDefaultCheckingPage;
    }

    public String getPbVersion()
    {
        return mPbVersion;
    }

    public String getReleaseDate()
    {
        return mReleaseDate;
    }

    public void setDefaultCheckingPage(ACNCheckingPage cp)
    {
        mDefaultCheckingPage = cp;
    }

    public void setPbVersion(String pbVersion)
    {
        mPbVersion = pbVersion;
    }

    public void setReleaseDate(String value)
    {
        mReleaseDate = value;
    }
}
