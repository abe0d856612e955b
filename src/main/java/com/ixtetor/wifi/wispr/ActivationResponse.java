/*
 * Holds the fields of the gateway's first WISPr reply. The login flow fills it through setters,
 * and only the login address and the response code can be read back.
 */
package com.ixtetor.wifi.wispr;

import java.net.URI;

/**
 * What the WISPr gateway answered when the login was started: where to log in and its codes.
 */
public class ActivationResponse {
    private URI mAbortLoginUri;
    private int mDelay;
    private String mLocationName;
    private URI mLoginUri;
    private int mMessageType;
    private URI mNextUri;
    /**
     * Stays -1 until set, matching the parser's -1 for a missing ResponseCode, so "no code"
     * differs from a real code 0.
     */
    private int mResponseCode = -1;

    public void setAbortLoginUri(URI abortLoginUri) {
        mAbortLoginUri = abortLoginUri;
    }

    public void setDelay(int delay) {
        mDelay = delay;
    }

    public void setLocaitonName(String locationName) {
        mLocationName = locationName;
    }

    public void setLoginUrl(URI loginUri) {
        mLoginUri = loginUri;
    }

    public void setMessageType(int messageType) {
        mMessageType = messageType;
    }

    public void setNextUri(URI nextUri) {
        mNextUri = nextUri;
    }

    public void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    public URI getLoginUri() {
        return mLoginUri;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
