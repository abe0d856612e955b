package com.lanretix.android.nepital.network.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.BaseActivity;
import com.lanretix.android.nepital.network.data.EyecurationSession;
import com.lanretix.android.nepital.network.data.Stored;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public class PostParameter {
    /**
     * These strings are the parameter names placed in each pair; the preference keys read further
     * down are separate names.
     */
    private static final String TYPE = "type";
    private static final String MODEL = "model";
    private static final String OS_VERSION = "os_version";
    private static final String LOCALE = "locale";
    private static final String CURRENT_TIME = "current_time";
    private static final String IP_ADDRESS = "ip_address";
    private static final String LOCAL_IP_ADDRESS = "local_ip_address";

    private static final String CUBE_FIRMWARE_VERSION = "cube_firmware_version";
    private static final String CUBE_SWITCH = "cube_switch";
    private static final String CUBE_MODE = "cube_mode";
    private static final String CUBE_CURRENT_TIME = "cube_current_time";
    private static final String CUBE_SSID1_CHANNEL = "cube_ssid1_channel";
    private static final String CUBE_SSID2_CHANNEL = "cube_ssid2_channel";
    private static final String CUBE_LAN_IP_ADDRESS = "cube_lan_ip_address";
    private static final String CUBE_WAN_IP_ADDRESS_TYPE = "cube_wan_ip_address_type";
    private static final String CUBE_WAN_IP_ADDRESS = "cube_wan_ip_address";
    private static final String CUBE_WAN_SUBNETMASK = "cube_wan_subnetmask";
    private static final String CUBE_WAN_DEFAULT_GATEWAY = "cube_wan_default_gateway";

    private static final String APP_NAME = "app_name";
    private static final String APP_VERSION = "app_version";
    private static final String LAUNCH_TIMES = "launch_times";
    private static final String DIAGNOSIS_TIME = "diagnosis_time";
    private static final String DIAGNOSIS_RESULT = "diagnosis_result";

    private static final String LINE = "line";

    private static final String EYECURATION_SESSION_ID = "eyecuration_session_id";
    private static final String TAG = PostParameter.class.getSimpleName();

    /**
     * Uses the literal string "null" as the line value, the same text getEnvironmentInfo
     * substitutes for a Java null.
     */
    public static ArrayList create(Context context) {
        return create(context, "null");
    }
    @SuppressWarnings("unchecked")
    public static ArrayList create(Context context, String line) {
        SharedPreferences pref = Stored.get(context);
        ArrayList params = new ArrayList();
        params.addAll(getPhoneInfo(context, pref));
        params.addAll(getCubeInfo(pref));
        params.addAll(getAppInfo(context, pref));
        params.addAll(getEnvironmentInfo(line));
        params.addAll(getLaunchFrom(pref));
        params.addAll(getEtcInfo(context));
        LogUtil.d(TAG, "SendParam:" + params);
        return params;
    }
    private static ArrayList getAppInfo(Context context, SharedPreferences pref){
        ArrayList phoneInfo = new ArrayList();
        String packageName = "null";
        String versionName = "null";
        // If the package lookup fails, the exception is swallowed and both fields stay the string
        // "null" rather than Java null, so two pairs are always added.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            packageName = pi.packageName;
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        phoneInfo.add(new BasicNameValuePair(APP_NAME, packageName));
        phoneInfo.add(new BasicNameValuePair(APP_VERSION, versionName));

        /* launch times of this app */
        int launchedTimes = pref.getInt("PermCountStarted", 1);
        // The count defaults to 1 when the PermCountStarted key was never written.
        phoneInfo.add(new BasicNameValuePair(LAUNCH_TIMES, String.valueOf(launchedTimes)));

        /* time of the recently diagnosis */
        long diagnosisTime = pref.getLong("DisplayErrorDate", System.currentTimeMillis());
        // With no stored DisplayErrorDate the current time is sent, so an absent value cannot be
        // told apart from a diagnosis made now.
        phoneInfo.add(new BasicNameValuePair(DIAGNOSIS_TIME, String.valueOf(diagnosisTime)));

        /* Screen Transition History */
        String diagnosisResult = pref.getString("ScreenTransitionHistory", "Z0");
        phoneInfo.add(new BasicNameValuePair(DIAGNOSIS_RESULT, diagnosisResult));
        return phoneInfo;
    }

    private static ArrayList getCubeInfo(SharedPreferences pref) {
        ArrayList cubeInfo = new ArrayList();

        String cubeFirmwareVersion = pref.getString("CubeFirmwareVersion", "");
        cubeInfo.add(new BasicNameValuePair(CUBE_FIRMWARE_VERSION, cubeFirmwareVersion));

        int cubeSwitchId = pref.getInt("CubeSwitch", 0);
        // The default 0 matches no case in getCubeSwitch, so a missing switch value is sent as
        // "null".
        cubeInfo.add(new BasicNameValuePair(CUBE_SWITCH, getCubeSwitch(cubeSwitchId)));

        int cubeModeId = pref.getInt("CubeMode", -1);
        cubeInfo.add(new BasicNameValuePair(CUBE_MODE, getCubeMode(cubeModeId)));

        String currentTime = pref.getString("CubeCurrentTime", "null");
        cubeInfo.add(new BasicNameValuePair(CUBE_CURRENT_TIME, currentTime));

        int ssid1Channel = pref.getInt("CubeStatusSSID1Channel", 0);
        cubeInfo.add(new BasicNameValuePair(CUBE_SSID1_CHANNEL, String.valueOf(ssid1Channel)));

        int ssid2Channel = pref.getInt("CubeStatusSSID2Channel", 0);
        cubeInfo.add(new BasicNameValuePair(CUBE_SSID2_CHANNEL, String.valueOf(ssid2Channel)));

        int nAT_GLOBAL_LAN_ADDRESS = pref.getInt("CubeLanIpAddress", 0);
        // The LAN address is kept as an int and turned into text by WifiUtil, while the subnet
        // mask and gateway further down are already stored as strings.
        cubeInfo.add(new BasicNameValuePair(CUBE_LAN_IP_ADDRESS, WifiUtil.intToStrIpAddress(nAT_GLOBAL_LAN_ADDRESS)));

        int wanIpType = pref.getInt("CubeWanIpAddressType", -1);
        cubeInfo.add(new BasicNameValuePair(CUBE_WAN_IP_ADDRESS_TYPE, getWanIpType(wanIpType)));

        int nAT_GLOBAL_WAN_IPADDRESS = pref.getInt("CubeWanIpAddress", 0);
        cubeInfo.add(new BasicNameValuePair(CUBE_WAN_IP_ADDRESS, WifiUtil.intToStrIpAddress(nAT_GLOBAL_WAN_IPADDRESS)));

        String nAT_GLOBAL_WAN_SUBNETMASK = pref.getString("CubeWanSubnetmask", "0.0.0.0");
        cubeInfo.add(new BasicNameValuePair(CUBE_WAN_SUBNETMASK, nAT_GLOBAL_WAN_SUBNETMASK));

        String nAT_GLOBAL_WAN_DEFAULT_GATEWAY = pref.getString("CubeStatusWanDefaultGateway", "0.0.0.0");
        cubeInfo.add(new BasicNameValuePair(CUBE_WAN_DEFAULT_GATEWAY, nAT_GLOBAL_WAN_DEFAULT_GATEWAY));

        return cubeInfo;
    }
    /**
     * Maps 1, 2 and 3 to ROUTER, AP and AUTO; any other code, e.g. the stored default 0, yields
     * the string "null".
     */
    private static String getCubeSwitch(int cubeSwitchId) {
        String result = "null";
        switch(cubeSwitchId){
        case 1:
            result = "ROUTER";
            break;
        case 2:
            result = "AP";
            break;
        case 3:
            result = "AUTO";
            break;
        }
        return result;
    }
    /**
     * Maps 1 to ROUTER and 2 to BRIDGE; the stored default -1, or any other code, yields "null".
     */
    private static String getCubeMode(int cubeModeId) {
        String result = "null";
        switch(cubeModeId){
        case 1:
            result = "ROUTER";
            break;
        case 2:
            result = "BRIDGE";
            break;
        }
        return result;
    }
    /**
     * 0 gives "fixed"; 1, 3 and 31 all give "auto"; anything else, including the stored default
     * -1, gives "null".
     */
    private static String getWanIpType(int wanIpType) {
        String result = "null";
        switch(wanIpType){
            case 0:
                result = "fixed";
                break;
            case 1:
            case 3:
            case 31:
                result = "auto";
                break;
        }
        return result;
    }
    private static ArrayList getEnvironmentInfo(String line) {
        ArrayList environmentInfo = new ArrayList();
        // Java null is replaced by the text "null", so the pair always has a value.
        String lineData =(line == null) ? "null" : line;
        environmentInfo.add(new BasicNameValuePair(LINE, lineData));
        return environmentInfo;
    }

    /**
     * The session id pair is only added when EyecurationSession returns a non-null id, so this
     * list holds zero or one pair.
     */
    private static Collection getEtcInfo(Context context) {
        ArrayList result = new ArrayList();
        String sid = new EyecurationSession(context).getId();
        if(sid != null){
            result.add(new BasicNameValuePair(EYECURATION_SESSION_ID, sid));
        }
        return result;
    }

    private static ArrayList getLaunchFrom(SharedPreferences pref) {
        ArrayList steps = new ArrayList();
        String step = "unknown"; // default step
        // BaseActivity.launchFrom is shared static state; when it has never been set, the value
        // "unknown" is sent.
        if(BaseActivity.launchFrom != null){
            step = BaseActivity.launchFrom;
        }
        steps.add(new BasicNameValuePair("launch_from", step));
        return steps;
    }

    /**
     * Adds seven pairs: language, product, model, OS release, current time in milliseconds, the
     * stored mobile IP and the stored local IP.
     */
    private static ArrayList getPhoneInfo(Context context, SharedPreferences pref) {
        ArrayList phoneInfo = new ArrayList();

        // locale
        phoneInfo.add(new BasicNameValuePair(LOCALE, Locale.getDefault().getLanguage()));
        // 機種類
        phoneInfo.add(new BasicNameValuePair(TYPE, android.os.Build.PRODUCT));
        // 機種情報
        phoneInfo.add(new BasicNameValuePair(MODEL, android.os.Build.MODEL));
        // OS Version
        phoneInfo.add(new BasicNameValuePair(OS_VERSION, android.os.Build.VERSION.RELEASE));
        //現在日時
        String currentTime = String.valueOf(System.currentTimeMillis());
        phoneInfo.add(new BasicNameValuePair(CURRENT_TIME, currentTime));

        //現在のスマートフォンIP (3G)
        String nConn = pref.getString("Smartphone3gIpAddress", "0.0.0.0");
        String nAT_GLOBAL_IPADDRESS = "0.0.0.0";
        if(nConn == null || nConn.equals("")){
            nAT_GLOBAL_IPADDRESS = "0.0.0.0";
        }else{
            nAT_GLOBAL_IPADDRESS = nConn;
        }
        phoneInfo.add(new BasicNameValuePair(IP_ADDRESS, nAT_GLOBAL_IPADDRESS));

        int globalNetStatus = pref.getInt("SmartphoneIpAddress", 0);
        // The local address is stored as an int, unlike the string mobile address, and is
        // converted by WifiUtil; 0 is used when no value is stored.
        String strIpAddress = WifiUtil.intToStrIpAddress(globalNetStatus);
        phoneInfo.add(new BasicNameValuePair(LOCAL_IP_ADDRESS, strIpAddress));


        return phoneInfo;
    }
}
