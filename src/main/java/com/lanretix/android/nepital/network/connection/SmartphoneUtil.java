package com.lanretix.android.nepital.network.connection;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.network.data.Stored;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.List;

public class SmartphoneUtil {
    private static final String TAG = "SmartphoneUtil";
    private static final String wifiEnable12ChDefault = "|ISW11K|IS04|IS02|IS12T|S007|E31T|";

    static Build getBuild() {
        return new Build();
    }

    public static String getModel() {
        return Build.MODEL;
    }
    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static boolean is3gEnabled(Context con){
        return InternetUtil.is3gEnabled(con);
    }

    /**
     * get static IP Address flag
     * #wifi_use_static_ip
     *  0：dhcp
     *  1：固定
     */
    public static boolean isSmartphoneUseStaticIp(Context con){

        // Legacy setting; 0 when absent, which also triggers the configuration check below.
        int flag = Settings.System.getInt(con.getContentResolver(), Settings.System.WIFI_USE_STATIC_IP, 0);
        // If the value found by the original technique is not usable,
        // (and running on a high enough Android version)
        // try again with the new API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && flag == 0) {
            WifiManager wm = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
            WifiInfo currentConnection = wm.getConnectionInfo();

            List<WifiConfiguration> configs = wm.getConfiguredNetworks();
            if (configs == null) {
                return flag == 1;
            }
            for (WifiConfiguration conf : configs) {
                if (conf.networkId == currentConnection.getNetworkId()) {
                    // The assignment mode is read from the configuration's text form; one line
                    // must contain both "IP assignment" and "STATIC" to count.
                    String configString = conf.toString();
                    BufferedReader br = new BufferedReader(new StringReader(configString));
                    String line;
                    try {
                        for (line = br.readLine(); line != null; line = br.readLine()) {
                            if ((line.contains("IP assignment")) && (line.contains("STATIC"))) {
                                flag = 1;
                                break;
                            }
                        }
                        br.close();
                    } catch (IOException e) {
                    }
                    LogUtil.v(TAG, configString);
                    // only the first configuration of the current network is checked
                    break;
                }
            }
        }
        return flag == 1;
    }

    /**
     *
     * isTimeDiffExceeded
     * -2 ... automatic time setting unknown and the device clock is before the reference date
     * -1 ... manual time setting and the diff to the server time exceeds the threshold
     *  1 ... automatic time setting
     *  2 ... manual time setting and the diff is within the threshold
     *  3 ... automatic time setting unknown, assumed to be correct
     */
    public static final int INTERNET_TIME_FIXED_FAILURE = -1; // time diff exceeds the threshold
    public static final int INTERNET_TIME_UNKNOWN_FAILURE = -2; // unknown, device clock is clearly wrong
    public static final int INTERNET_TIME_AUTO = 1;   // auto = true
    public static final int INTERNET_TIME_FIXED_SUCCESS = 2;   // auto = false
    public static final int INTERNET_TIME_UNKNOWN_SUCCESS = 3;   // unknown, assume true
    /**
     * thresholdMinute is converted to milliseconds, e.g. 5 becomes 300000.
     */
    public static int isTimeDiffExceeded(Context con, int thresholdMinute){
        int ret = INTERNET_TIME_AUTO;
        long nowTime = System.currentTimeMillis();

        try{
            // This overload throws when AUTO_TIME is missing, which sends control to the catch
            // block.
            int isAutoTime = Settings.System.getInt(
                    con.getContentResolver(),
                    Settings.System.AUTO_TIME);

            if(isAutoTime <= 0){
                // Server time is consulted only when automatic time is off; any failure here also
                // lands in the catch block and gives an "unknown" result.
                Long serverMillis = NepitalUtil.serverTimeMillis(con);
                long diff = Math.abs(nowTime - serverMillis.longValue());
                if( diff > (thresholdMinute * 60 * 1000)){
                    ret = INTERNET_TIME_FIXED_FAILURE; // fixed
                }else{
                    ret = INTERNET_TIME_FIXED_SUCCESS; // fixed
                }
            }
        }catch(Exception e){
            ret = INTERNET_TIME_UNKNOWN_SUCCESS;
            Calendar cal = Calendar.getInstance();
            // clear() drops the current time fields so the reference is midnight local time on
            // that day.
            cal.clear();
            cal.set(2013, Calendar.OCTOBER, 7, 0, 0);
            long originetTime = cal.getTimeInMillis();
            if( nowTime <originetTime){
                ret = INTERNET_TIME_UNKNOWN_FAILURE; // device clock is before the reference date
            }
        }
        return ret;
    }

    /**
     * Returns 2 if the model is one of the listed models, otherwise 1.
     * @return
     */
    public static int isDefaultWifiDisable12chModel(){
        // Pipes on both sides force a whole-entry match, so "IS0" cannot match "|IS04|".
        String model = "|" + getModel() + "|";
        return wifiEnable12ChDefault.contains(model) ? 2 : 1;
    }
    public static boolean isWifiEnable12Ch(Context con){
        // Only a stored 2, the value returned for listed models, disables 12 channels; unset (-1)
        // counts as enabled.
        return Stored.get(con).getInt("PermWifiDisable12chModel", -1) != 2;
    }
}
