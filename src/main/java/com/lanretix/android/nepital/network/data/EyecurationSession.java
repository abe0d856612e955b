/*
 * Keeps one string id in a private SharedPreferences file and lets callers read, test, set and
 * clear it, with each write committed at once.
 */
package com.lanretix.android.nepital.network.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanretix.android.massnepital.util.LogUtil;

public class EyecurationSession {
    
    /**
     * The preference key under which the id is stored.
     */
    public static final String extraIdName = "EyecurationSessionId";
    
    private static final String TAG = "EyecurationSession";
    private static final String preferenceName = "EyecurationSession";
    
    private SharedPreferences preference;
    
    public EyecurationSession(Context context) {
        preference = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }
    
    public String getId() {
        String result = null;
        try {
            // getString throws ClassCastException if the key holds a non-string value. The entry
            // is then removed and null is returned, so the next read starts clean.
            result = preference.getString(extraIdName, null);
            LogUtil.d(TAG, "getId："+result);
        } catch (ClassCastException e) {
            resetId();
        }
        return result;
    }
    
    public boolean issetId() {
        // Goes through getId, so it logs and also clears a wrongly typed entry.
        return getId() != null;
    }
    
    public void resetId() {
        // commit writes to storage before returning.
        preference.edit().remove(extraIdName).commit();
    }
    
    public void setId(String id) {
        // A null id removes the key instead of storing a value, so issetId then returns false.
        if(id == null) {
            resetId();
        } else {
            LogUtil.d(TAG, "setId："+id);
            preference.edit().putString(extraIdName, id).commit();
        }
    }
}
