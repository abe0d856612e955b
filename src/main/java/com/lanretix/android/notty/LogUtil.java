/*
 * Wraps android.util.Log with per-level switches and prefixes each message with the line number of
 * the calling code, read from the current stack trace; a separate switch gates toasts.
 */
package com.lanretix.android.notty;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class LogUtil {
    /**
     * Per-level switches, all on; turning one off skips both formatting and the stack walk for
     * that level.
     */
    private static boolean isLogOutput_d  = true;
    private static boolean isLogOutput_i  = true;
    private static boolean isLogOutput_w  = true;
    private static boolean isLogOutput_v  = true;
    private static boolean isLogOutput_e  = true;
    
    //Toast表示フラグ
    private static boolean isToastDisplay = false;

    /**
     * Shows nothing while isToastDisplay is false, its starting value.
     */
    public static void Toast(Context context, String message){
    	if(isToastDisplay){
    		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    	}
    }
    
    public static void d( String tag, String message ) {
        if ( isLogOutput_d ) {
            Log.d(  tag, String.format( "[line:%d]%s", getLineNumber(), message ) );
        }
    }
    
    public static void e( String tag, String message ) {
        if ( isLogOutput_e ) {
            Log.e(  tag, String.format( "[line:%d]%s", getLineNumber(), message ) );
        }
    }
    
    public static void e( String tag, String message, Exception exception ) {
        if ( isLogOutput_e ) {
            Log.e(  tag, String.format( "[line:%d]%s", getLineNumber(), message ), exception );
        }
    }
    
    /**
     * Reads the frame at a fixed depth, which matches the caller only when reached through one of
     * the level methods; a call from another depth reports a different frame. Any failure, such as
     * a shorter stack, yields 0.
     */
    public static int getLineNumber(){
        int res = 0;
        //該当コードの行数の取得
        try {
            res = Thread.currentThread().getStackTrace()[4].getLineNumber();
        } catch (Exception e) {
        }
        return res;
    }
    
    
    public static void i( String tag, String message ) {
        if ( isLogOutput_i ) {
            Log.i(  tag, String.format( "[line:%d]%s", getLineNumber(), message ) );
        }
    }
    
    public static void v( String tag,String message ) {
        if ( isLogOutput_v ) {
            Log.v(  tag, String.format( "[line:%d]%s", getLineNumber(), message ) );
        }
    }
    
    public static void w( String tag, String message ) {
        if ( isLogOutput_w ) {
            Log.w(  tag, String.format( "[line:%d]%s", getLineNumber(), message ) );
        }
    }
}
