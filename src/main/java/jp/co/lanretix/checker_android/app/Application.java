/*
 * Application subclass whose onCreate only wraps the framework's onCreate in two DebugLog calls,
 * which DebugLog drops while its flags are false.
 */
package jp.co.lanretix.checker_android.app;

import jp.co.lanretix.checker_android.debug.DebugLog;

public class Application extends android.app.Application {
    private static final String TAG = "Application";
    @Override
    public void onCreate() {
        DebugLog.LOGD(TAG, "start - onCreate()");
        super.onCreate();
        
        DebugLog.LOGD(TAG, "end1 - onCreate()");
    }

}
