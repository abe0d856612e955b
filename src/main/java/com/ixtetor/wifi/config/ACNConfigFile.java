/*
 * Wraps one SharedPreferences file for reading and writing string and int settings by key. The
 * constructor picks the file, either the app's default preferences or a named private one. Every
 * getter and setter then goes through that single instance, and each change is written at once
 * with commit.
 */
package com.ixtetor.wifi.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ACNConfigFile {
    private Context mContext;
    private SharedPreferences mSharedPreferences;

    public ACNConfigFile(Context context) {
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public ACNConfigFile(Context context, String name) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns -1 rather than defaultValue when no preferences instance was obtained.
     */
    public int getIntValue(String key, int defaultValue) {
        if (mSharedPreferences != null) {
            return mSharedPreferences.getInt(key, defaultValue);
        } else {
            return -1;
        }
    }

    /**
     * A missing key reads as the empty string.
     */
    public String getValue(String key) {
        return getValue(key, "");
    }

    public String getValue(String key, String defaultValue) {
        if (mSharedPreferences != null) {
            return mSharedPreferences.getString(key, defaultValue);
        } else {
            return null;
        }
    }

    public void setIntValue(String key, int value) {
        if (mSharedPreferences != null) {
            // commit writes synchronously, so the value is stored by the time this returns.
            mSharedPreferences.edit().putInt(key, value).commit();
        }
    }

    public void setValue(String key, String value) {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putString(key, value).commit();
        }
    }
}
