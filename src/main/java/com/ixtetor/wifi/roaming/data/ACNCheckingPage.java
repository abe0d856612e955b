/*
 * Pairs a checking-page URI with a content key string, both given at construction and replaceable
 * through setters, with no check that either is non-null.
 */
package com.ixtetor.wifi.roaming.data;

import java.net.URI;

public class ACNCheckingPage
{
    private URI     mCheckingPageURI;
    private String  mCheckingPageContentKey;

    /**
     * Both arguments are stored as given.
     */
    public ACNCheckingPage(URI uri, String key)
    {
        mCheckingPageURI = uri;
        mCheckingPageContentKey = key;
    }

    public String getCheckingPageContentKey()
    {
        return mCheckingPageContentKey;
    }

    public URI getCheckingPageURI()
    {
        return mCheckingPageURI;
    }

    public void setCheckingPageContentKey(String key)
    {
        mCheckingPageContentKey = key;
    }

    public void setCheckingPageURI(URI uri)
    {
        mCheckingPageURI = uri;
    }
}
