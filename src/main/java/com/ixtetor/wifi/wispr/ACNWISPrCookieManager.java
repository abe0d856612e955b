package com.ixtetor.wifi.wispr;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps one WISPr cookie in the private "IxtetorWISPrCookie" file; each save replaces the last.
 */
public class ACNWISPrCookieManager {
    private SharedPreferences mPrefs;

    public ACNWISPrCookieManager(Context context) {
        mPrefs = context.getSharedPreferences("IxtetorWISPrCookie", Context.MODE_PRIVATE);
    }

    /** Returns 0 when saved, -1 when not. */
    public int saveWISPrCookie(ACNWISPrCookie cookie) {
        boolean saved = mPrefs.edit().putString("ssid", cookie.mSSID).putString("user_name", cookie.mUsername)
                .putString("logoff_url", cookie.mLogoffURL).putString("abort_url", cookie.mAbortURL)
                .putLong("connected_time", cookie.mConnectedTime).commit();
        return saved ? 0 : -1;
    }

    /** Returns null when no cookie is kept. */
    public ACNWISPrCookie getWISPrCookie() {
        if (!mPrefs.contains("ssid")) {
            return null;
        }
        ACNWISPrCookie cookie = new ACNWISPrCookie();
        cookie.setSSID(mPrefs.getString("ssid", ""));
        cookie.setUsername(mPrefs.getString("user_name", ""));
        cookie.setLogoffURL(mPrefs.getString("logoff_url", ""));
        cookie.setAbortURL(mPrefs.getString("abort_url", ""));
        cookie.setConnectedTime(mPrefs.getLong("connected_time", 0));
        return cookie;
    }

    /** Returns 0 when cleared, -1 when not. */
    public int clearCookie() {
        return mPrefs.edit().clear().commit() ? 0 : -1;
    }
}
