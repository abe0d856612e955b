/*
 * Stores and restores one ACNSessionCookie as six keyed values in a private preferences file.
 * saveCookie writes all the fields in one editor commit, getCookie rebuilds a cookie from them,
 * and deleteCookie clears the file. Each call looks the file up again through the held Context, so
 * no preferences state is kept between calls.
 */
package com.ixtetor.wifi.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

/**
 * Persists a single session cookie in the private "IxtetorCookie" file. Each save overwrites the
 * previous cookie.
 */
public class ACNCookieManager {
    /**
     * Key names within the file; saveCookie and getCookie must use the same ones for a saved
     * cookie to read back.
     */
    private static final String COOKIE_KEY_ATTEMPT_TIME = "attempt_time";
    private static final String COOKIE_KEY_CONNECTED_TIME = "connected_time";
    private static final String COOKIE_KEY_CONNECTED_TIME_SINCE_BOOT = "connected_time_since_boot";
    private static final String COOKIE_KEY_SESSION_ID = "session_id";
    private static final String COOKIE_KEY_SSID = "ssid";
    private static final String COOKIE_KEY_USER_NAME = "user_name";
    private static final String COOKIE_FILE_NAME = "IxtetorCookie";

    private static final String TAG = "ACNCookieManager";

    Context mContext;

    public ACNCookieManager(Context context) {
        mContext = context;
    }

    public boolean deleteCookie() {
        ACNLog.d(TAG, "delete cookie");
        SharedPreferences sp = mContext.getSharedPreferences(COOKIE_FILE_NAME, Context.MODE_PRIVATE);
        if (sp == null) {
            ACNLog.e(TAG, "Can not get shared preference file of stored cookie");
            return false;
        }

        // Clearing removes every key, including the session ID, so getCookie returns null
        // afterwards.
        return sp.edit().clear().commit();
    }

    public ACNSessionCookie getCookie() {

        ACNSessionCookie cookie = null;

        SharedPreferences sp = mContext.getSharedPreferences(COOKIE_FILE_NAME, Context.MODE_PRIVATE);
        if (sp == null) {
            ACNLog.e(TAG, "cookie shared preference null");
            return cookie;
        }

        // The session ID decides whether a cookie exists: an empty or missing ID gives null. The
        // other fields default to empty strings and 0.
        String sessionID = sp.getString(COOKIE_KEY_SESSION_ID, "");
        if (!ACNUtility.isStringEmptyOrNull(sessionID)) {
            // The new cookie's random session ID is replaced right away by the stored one.
            cookie = new ACNSessionCookie();
            cookie.setSessionID(sessionID);
            cookie.setSSID(sp.getString(COOKIE_KEY_SSID, ""));
            cookie.setUsername(sp.getString(COOKIE_KEY_USER_NAME, ""));
            cookie.setAttemptTime(sp.getLong(COOKIE_KEY_ATTEMPT_TIME, 0));
            cookie.setConnectedTime(sp.getLong(COOKIE_KEY_CONNECTED_TIME, 0));
            cookie.setConnectedTimeSinceBoot(sp.getLong(COOKIE_KEY_CONNECTED_TIME_SINCE_BOOT, 0));
        }
        return cookie;
    }

    /**
     * Returns true only when the commit succeeds. A null cookie or an empty session ID writes
     * nothing and returns false.
     */
    public boolean saveCookie(ACNSessionCookie cookie) {
        boolean ret = false;
        if (cookie != null) {
            SharedPreferences sp = mContext.getSharedPreferences(COOKIE_FILE_NAME, Context.MODE_PRIVATE);
            if (sp == null) {
                ACNLog.e(TAG, "Can not get shared preference file to store cookie");
                return ret;
            }

            String sessionID = cookie.getSessionID();

            if (ACNUtility.isStringEmptyOrNull(sessionID)) {
                ACNLog.e(TAG, "Try to save cookie with a null SSID");
            } else {
                // All six values go into one editor, so a single commit stores them together.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(COOKIE_KEY_SESSION_ID, sessionID);
                editor.putString(COOKIE_KEY_SSID, cookie.getSSID());
                editor.putString(COOKIE_KEY_USER_NAME, cookie.getUsername());
                editor.putLong(COOKIE_KEY_ATTEMPT_TIME, cookie.getAttemptTime());
                editor.putLong(COOKIE_KEY_CONNECTED_TIME, cookie.getConnectedTime());
                editor.putLong(COOKIE_KEY_CONNECTED_TIME_SINCE_BOOT, cookie.getConnectedTimeSinceBoot());
                ret = editor.commit();
            }
        }
        return ret;
    }
}
