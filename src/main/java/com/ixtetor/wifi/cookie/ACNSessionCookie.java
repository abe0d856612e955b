/*
 * Holds one connection session's data: a session ID, SSID, user name and three timestamps. The
 * last timestamp is measured on the uptime clock, so isExpired can compare it with
 * SystemClock.elapsedRealtime.
 */
package com.ixtetor.wifi.cookie;

import android.os.SystemClock;

import java.util.UUID;

public class ACNSessionCookie {
    private long attemptTime;
    private long connectedTime;
    /**
     * Must be taken from SystemClock.elapsedRealtime, not wall time, because isExpired compares it
     * with that clock.
     */
    private long connectedTimeSinceBoot;
    private String mSessionID;
    private String ssid;
    private String userName;

    /**
     * Starts with a fresh random ID: a UUID with its dashes removed, giving 32 hex characters.
     */
    public ACNSessionCookie() {
        super();
        UUID uuid = UUID.randomUUID();
        mSessionID = uuid.toString().replace("-", "");
    }

    public long getAttemptTime() {
        return this.attemptTime;
    }

    public long getConnectedTime() {
        return this.connectedTime;
    }

    public long getConnectedTimeSinceBoot() {
        return this.connectedTimeSinceBoot;
    }

    public String getSSID() {
        return ssid;
    }

    public String getSessionID() {
        return this.mSessionID;
    }

    public String getUsername() {
        return this.userName;
    }

    /**
     * A connection time of zero means none was set and never counts as expired. Example: a cookie
     * connected at uptime 1,000,000 ms expires once uptime passes 15,400,000 ms.
     */
    public boolean isExpired() {
        // check connected time since boot
        long lastSSIDConnectedTime = connectedTimeSinceBoot;

        if (lastSSIDConnectedTime == 0) {
            return false;
        }
        // a time later than the current uptime was recorded before a reboot
        if (lastSSIDConnectedTime > SystemClock.elapsedRealtime()) {
            return true;
        }
        // cookie expires four hours after the connection
        return (lastSSIDConnectedTime + 14400000L) < SystemClock.elapsedRealtime();
    }

    public void setAttemptTime(long time) {
        this.attemptTime = time;
    }

    public void setConnectedTime(long time) {
        this.connectedTime = time;
    }

    public void setConnectedTimeSinceBoot(long time) {
        this.connectedTimeSinceBoot = time;
    }

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public void setSessionID(String sessionID) {
        this.mSessionID = sessionID;
    }

    public void setUsername(String username) {
        this.userName = username;
    }
}
