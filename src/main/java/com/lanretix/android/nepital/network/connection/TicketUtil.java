/*
 * Saves a ticket id, its error code and the save time together in the Stored preferences, reads
 * them back, and checks their age.
 */
package com.lanretix.android.nepital.network.connection;

import android.content.Context;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.network.data.Stored;

public class TicketUtil {
    private static final String TAG = TicketUtil.class.getSimpleName();

    public static String getErrorCode(Context con){
        return Stored.get(con).getString("TicketErrorCode", null);
    }

    public static Long getErrorTimestamp(Context con){
        return Stored.get(con).getLong("TicketTimestamp", 0L);
    }

    /**
     * Prefixes "X-" and turns every underscore into 0, or appends "00" when there is none: "AB_1"
     * gives "X-AB01" and "AB1" gives "X-AB100".
     */
    public static String getOfflineTicketId(String ticketid){
        StringBuffer result = new StringBuffer();
        result.append("X-"); // flag
        if(ticketid.contains("_")){
            result.append(ticketid.replace("_", "0"));
        }else{
            result.append(ticketid);
            result.append("00");
        }
        return new String(result);
    }

    public static String getTicketId(Context con){
        return Stored.get(con).getString("TicketId", null);
    }

    /**
     * Seven days is 604,800,000 ms, which still fits in an int. time must be non-null, and the 0L
     * that getErrorTimestamp returns when nothing is saved counts as expired.
     */
    public static boolean isTicketInTime(Context con, Long time){
        return (System.currentTimeMillis() - time )< 7 *24 *60 *60 * 1000;
    }

    public static void saveTicketId(Context con, String ticketid, String err_code){
        LogUtil.d(TAG, "ticketId: " + ticketid + " errorCode: " + err_code);
        Stored.get(con).edit()
            .putString("TicketId", ticketid)
            .putString("TicketErrorCode", err_code)
            .putLong("TicketTimestamp", System.currentTimeMillis())
        .commit();
    }

}
