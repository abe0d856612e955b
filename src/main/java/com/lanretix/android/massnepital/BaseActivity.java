/*
 * Base for the app's FragmentActivity screens: while a screen is in the foreground it keeps the
 * display on and has a WiFiReceiver registered for Wi-Fi and connectivity broadcasts, and onPause
 * removes both. It also sends restart and stop broadcasts under an action read from a string
 * resource, shows centred toasts, reads the display's scaled density and appends codes to a
 * screen-transition history kept in Stored preferences. onResume and onPause must stay paired,
 * because both register and unregister the same receiver field.
 */
package com.lanretix.android.massnepital;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanretix.android.massnepital.network.data.Stored;
import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.R;

/**
 * 画面わりあて
 * 
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Extra key under which broadcastRestart and broadcastStop put the value "restart" or "stop".
     */
    public static final String BROADCAST_KEY = "mode";
    /**
     * 単独起動フラグ
     */
    public static final boolean isSingleApplication = false;
    /** テスト用フラグ */
    public static final boolean isTest = false;

    private static final String TAG = BaseActivity.class.getSimpleName();

    public static final String IS_RECHECK = "isRecheck";

    private WiFiReceiver wifiReceiver = new WiFiReceiver();

    /**
     * The first broadcastRestart call sets this and nothing here clears it, so each activity
     * instance sends at most one restart broadcast.
     */
    private boolean isBroadcastRestart = false;

    /**
     * restartフラグを立てる
     */
    public void broadcastRestart() {
        if (!isBroadcastRestart) {
            isBroadcastRestart = true;
            Intent broadcastIntent = new Intent();
            // Receivers must filter on this resource string as the action and read BROADCAST_KEY
            // to tell restart from stop.
            broadcastIntent.setAction(getString(R.string.eyecuration_nepital_package_name));
            broadcastIntent.putExtra(BROADCAST_KEY, "restart");
            sendBroadcast(broadcastIntent);

            LogUtil.d(TAG, "@@@sendBroadcast restart");
        }
    }

    /**
     * stopフラグを立てる
     */
    public void broadcastStop() {
        // Unlike broadcastRestart there is no guard, so every call sends another stop broadcast.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(getString(R.string.eyecuration_nepital_package_name));
        broadcastIntent.putExtra(BROADCAST_KEY, "stop");
        sendBroadcast(broadcastIntent);
        LogUtil.d(TAG, "@@@sendBroadcast stop");
    }

    /**
     * メッセージダイアログをDisplayする。
     * 
     * @param string 表示する文言
     */
    public void displayToast(String string) {
        displayToast(string, Toast.LENGTH_LONG);
    }

    /**
     * 指定時間中のメッセージダイアログをDisplayする。
     * 
     * @param string 表示する文言
     * @param duration 表示時間
     */
    public void displayToast(String string, int duration) {
        Toast toast = Toast.makeText(this, string, duration);
        // Centred with zero offsets, so the toast appears mid-screen instead of in the default
        // lower position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * メッセージダイアログをDisplayする。
     * 
     * @param string 表示する文言
     */
    public void displayToastShort(String string) {
        displayToast(string, Toast.LENGTH_SHORT);
    }

    /**
     * リソースIDから文字列を取得する。
     * 
     * @param id 文字列リソースID
     * @return 文字列
     */
    public String getMutateString(int id) {
        if (id != R.string.mass_nepital_domain_api) {
            int sslId = R.string.mass_nepital_domain_api_ssl;
        }
        // The result is getString(id) for every id.
        return getString(id);
    }

    public float getdp() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        // scaledDensity is the display density times the user's font scale, so a density of 2.0
        // with font scale 1.15 gives 2.3; it is not the plain dp factor.
        return outMetrics.scaledDensity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning false keeps the options menu from being shown, even though the superclass call
        // ran first.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag undoes what onResume added, so the display may sleep once the screen
        // leaves the foreground.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // unregisterReceiver throws if the receiver is not registered, so this relies on onResume
        // having registered it first.
        unregisterReceiver(wifiReceiver);
        LogUtil.d(TAG, "wifiReceiver stop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        IntentFilter intentFilter = new IntentFilter();
        // These four actions are the ones WiFiReceiver.onReceive branches on; an action added here
        // needs a matching branch there.
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiReceiver, intentFilter);
        LogUtil.d(TAG, "wifiReceiver start");
    }

    /**
     * 画面遷移履歴に追記して保存する。
     * 
     * @param string 追記する文字列
     */
    public void saveHistory(String string) {
        try {
            SharedPreferences pref = Stored.get(getApplicationContext());
            // The whole history is one string, and a missing key starts it empty.
            String src = pref.getString("ScreenTransitionHistory", "");

            // Codes are appended with no separator, so saving "Ab" and then "Zc" stores "AbZc".
            String dst = src + string;
            // commit writes synchronously on the calling thread; any exception while reading or
            // writing is caught and dropped, which leaves the stored history as it was.
            pref.edit().putString("ScreenTransitionHistory", dst).commit();
        } catch (Exception e) {
        }
    }
}
