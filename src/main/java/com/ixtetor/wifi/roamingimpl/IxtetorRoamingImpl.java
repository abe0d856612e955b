/*
 * Implements the roaming SDK calls on one lazily created instance. moduleInit must run first: it
 * stores the Context that the phone book, system service and version calls read, and adds the
 * "logcat" appender that moduleRelease removes. login, logoff and loginAbort share one WifiRoaming
 * and pass it the configured login timeout in milliseconds. login replaces mCollectedInfo, so
 * getCollectedInfo reports the latest attempt that passed its checks. Hotspot lookups match the
 * SSID column of the phone book, and notifyNetworkState runs the update check and update on a
 * background thread.
 */
package com.ixtetor.wifi.roamingimpl;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.ixtetor.wifi.config.ACNModuleVersions;
import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.roaming.ACNLoginConnectedInfo;
import com.ixtetor.wifi.roaming.IxtetorHotspotInfo;
import com.ixtetor.wifi.roaming.IxtetorLogLevel;
import com.ixtetor.wifi.roaming.IxtetorOption;
import com.ixtetor.wifi.roaming.IxtetorPhoneBookInfo;
import com.ixtetor.wifi.roaming.IxtetorRoaming;
import com.ixtetor.wifi.roaming.IxtetorSDKInfo;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.update.ACNUpdateManager;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNLogCatAppender;
import com.ixtetor.wifi.utility.FileHelper;
import com.ixtetor.wifi.wispr.net.ACNInternetChecker;
import com.ixtetor.wifi.wispr.net.VisitPage;
import com.ixtetor.wifi.wispr.roaming.WifiRoaming;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

/**
 * The roaming SDK that IxtetorWifiRoaming loads from roamingimpl.jar: WISPr login and logoff through
 * WifiRoaming with the phone book record of the hotspot, and module updates through
 * ACNUpdateManager once a network that the config allows for updates is up.
 */
public class IxtetorRoamingImpl implements IxtetorRoaming {
    private static final String TAG = "IxtetorRoamingImpl";
    /**
     * Created on the first sharedInstance call; the synchronized method keeps concurrent first
     * calls from making two instances.
     */
    private static IxtetorRoamingImpl instance;

    private Context mContext;
    /**
     * One engine object serves login, logoff and loginAbort, so the later calls go to the same
     * object that ran the login.
     */
    private WifiRoaming mWifiRoaming = new WifiRoaming();
    /**
     * Starts as empty info and is replaced only when a login passes the IMSI and partner checks.
     */
    private ACNLoginConnectedInfo mCollectedInfo = new ACNLoginConnectedInfo();

    public static synchronized IxtetorRoamingImpl sharedInstance() {
        if (instance == null) {
            instance = new IxtetorRoamingImpl();
        }
        return instance;
    }

    /** The config holds seconds; the WISPr engine's ACNTimeoutChecker counts milliseconds. */
    private int getTimeoutMs(String key) {
        // A config value of "30" gives 30000. A value that is not a whole number makes parseInt
        // throw NumberFormatException, and a null value does the same.
        return Integer.parseInt(ACNConfigDb.getInstance().getValueForKey(key)) * 1000;
    }

    public int moduleInit(Context context) {
        mContext = context;
        // Checking by name stops repeated moduleInit calls from adding a second logcat appender,
        // which would print every line twice.
        if (Logger.getRootLogger().getAppender("logcat") == null) {
            ACNLogCatAppender appender = new ACNLogCatAppender();
            appender.setName("logcat");
            Logger.getRootLogger().addAppender(appender);
        }
        // The update manager gets the upgrade URL here, and upgrade and notifyNetworkState rely on
        // that setup.
        ACNUpdateManager.getInstance().init(context,
                ACNConfigDb.getInstance().getValueForKey(ACNConfigDb.CONFIG_KEY_UPGRADE_URL));
        return IxtetorWifiRoaming.IXTETOR_OK;
    }

    public IxtetorPhoneBookInfo getPhoneBookInfo() {
        // This is the same path that setPhoneBookInfo copies into. If the file is absent,
        // lastModified gives 0.
        File file = mContext.getDatabasePath("roamingpb.dat");
        IxtetorPhoneBookInfo info = new IxtetorPhoneBookInfo();
        info.setVersion(new ACNModuleVersions(mContext).getPhoneBookVersion().toString());
        info.setFileName(file.getName());
        info.setFullFilePath(file.getAbsolutePath());
        info.setLastUpdateTime(file.lastModified());
        return info;
    }

    /** Puts the phone book file that info names in place of the current one. */
    public int setPhoneBookInfo(IxtetorPhoneBookInfo info) {
        try {
            // The copy comes first. Any exception returns ERR_FILE_NOT_FOUND and leaves the stored
            // version and the cache as they were.
            FileHelper.copy(new File(info.getFullFilePath()), mContext.getDatabasePath("roamingpb.dat"));
        } catch (Exception e) {
            ACNLog.e(TAG, "Failed to set phone book: " + e);
            return IxtetorWifiRoaming.ERR_FILE_NOT_FOUND;
        }
        // The version is recorded only after the copy has succeeded.
        new ACNModuleVersions(mContext).setPhoneBookVersion(Version.parseVersion(info.getVersion()));
        // The cache is dropped after the file is replaced, so later getRecord calls go back to the
        // phone book.
        ACNPhoneBookDb.getInstance().clearCache();
        return IxtetorWifiRoaming.IXTETOR_OK;
    }

    /** Logs in at the hotspot ssid; the phone's IMSI must pass the config's IMSI filter. */
    public int login(String rmUserName, String rmPassword, String ssid) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The IMSI check runs before the phone book lookup. A rejection returns without touching
        // mCollectedInfo.
        if (!ACNConfigDb.getInstance().isValidUser(tm.getSubscriberId())) {
            return IxtetorWifiRoaming.ERR_INVALID_IMSI;
        }
        // No record with this exact SSID means the hotspot is not a partner, so the method returns
        // ERR_PARTNER_NOT_FOUND.
        ACNPhoneBookDbRecord record = ACNPhoneBookDb.getInstance().getRecord("SSID", ssid);
        if (record == null) {
            return IxtetorWifiRoaming.ERR_PARTNER_NOT_FOUND;
        }
        // A fresh object is made for each attempt that reaches the engine, and the engine fills it
        // during the login.
        mCollectedInfo = new ACNLoginConnectedInfo();
        return mWifiRoaming.login(record, rmUserName, rmPassword,
                getTimeoutMs(ACNConfigDb.CONFIG_KEY_LOGIN_TIMEOUT), mCollectedInfo);
    }

    public int upgrade() {
        return ACNUpdateManager.getInstance().update();
    }

    public int logoff() {
        // Logoff and loginAbort both use the login timeout key; no separate setting is read.
        return mWifiRoaming.logoff(getTimeoutMs(ACNConfigDb.CONFIG_KEY_LOGIN_TIMEOUT));
    }

    public int loginAbort() {
        return mWifiRoaming.loginAbort(getTimeoutMs(ACNConfigDb.CONFIG_KEY_LOGIN_TIMEOUT));
    }

    /** Whether the page answers with its content key: (page, user agent, content key, timeout in ms). */
    public boolean isInternetConnect(String page, String userAgent, String contentKey, int timeoutMs) {
        try {
            // Redirects are not followed, so a portal that answers 302 fails hasContent, which
            // needs status 200. A timeoutMs of 0 or less makes get return null, and the resulting
            // exception is caught and gives false.
            return new VisitPage(new URI(page), userAgent)
                    .get(timeoutMs, false).hasContent(contentKey);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isInternetConnectedViaWiFi() {
        WifiInfo info = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        try {
            // Android reports the SSID in quotes, so "\"HomeNet\"" becomes HomeNet to match the
            // phone book. No connection info or a null SSID throws, and the method returns false.
            String ssid = info.getSSID().replace("\"", "");
            // Result code 0 means the checking page came back with its content key.
            return ACNInternetChecker.checkInternet(ssid, false,
                    getTimeoutMs(ACNConfigDb.CONFIG_KEY_CHECK_INTERNET_TIMEOUT)).getCheckInetResultCode() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Once connected on a network that AllowUpdateNetwork allows and the check is due, updates the modules. */
    public void notifyNetworkState(int networkType, int networkState, boolean isConnected) {
        final ACNUpdateManager manager = ACNUpdateManager.getInstance();
        // Only connected events are considered. The check and the update run on a new thread so
        // the caller is not blocked by network work.
        if (isConnected && manager.isAllowedUpgrade(networkType, networkState)) {
            new Thread() {
                public void run() {
                    // The update runs only when the check reports UPDATE_FIND_UPDATE. Any other
                    // result ends the thread.
                    if (manager.checkAvailableUpdate() == ACNUpdateManager.UPDATE_FIND_UPDATE) {
                        manager.update();
                    }
                }
            }.start();
        }
    }

    /** The SDK logs to logcat only and keeps no log file. */
    public InputStream getSDKLog() {
        return null;
    }

    public String getLogFile() {
        return null;
    }

    public IxtetorSDKInfo getSDKInfo() {
        // The jar is looked up in the app's private files directory.
        File file = new File(mContext.getFilesDir(), "roamingimpl.jar");
        IxtetorSDKInfo info = new IxtetorSDKInfo();
        info.setVersion(new ACNModuleVersions(mContext).getRoamingSdkVersion().toString());
        info.setFileName(file.getName());
        info.setFullFilePath(file.getAbsolutePath());
        info.setLastUpdateTime(file.lastModified());
        return info;
    }

    /** The phone book's facts about the hotspot ssid, or null if it is not a roaming partner. */
    public IxtetorHotspotInfo getHotspotInfo(String ssid) {
        // Exact match on the SSID column, as login does.
        ACNPhoneBookDbRecord record = ACNPhoneBookDb.getInstance().getRecord("SSID", ssid);
        if (record == null) {
            return null;
        }
        IxtetorHotspotInfo info = new IxtetorHotspotInfo();
        info.setSSID(ssid);
        info.setCountryName(record.getCountryName());
        info.setOperatorName(record.getOperatorName());
        info.setOperatorFullName(record.getFullName());
        info.setPriority(record.getRoamingPriority());
        info.setRate(record.getRetailRate());
        info.setWEPKey(record.getWepKey());
        return info;
    }

    /** Of the SSIDs in the list, the partner hotspot with the highest roaming priority. */
    public IxtetorHotspotInfo selectHotspotInfo(List scanResultFilterList) {
        IxtetorHotspotInfo best = null;
        // String.valueOf accepts any element type, and a null element becomes "null". The strict >
        // keeps the first of equal priorities, and an empty list or a list with no partners
        // returns null.
        for (Object ssid : scanResultFilterList) {
            IxtetorHotspotInfo info = getHotspotInfo(String.valueOf(ssid));
            if (info != null && (best == null || info.getPriority() > best.getPriority())) {
                best = info;
            }
        }
        return best;
    }

    public int moduleRelease() {
        // Removes by name the appender that moduleInit added.
        Logger.getRootLogger().removeAppender("logcat");
        return IxtetorWifiRoaming.IXTETOR_OK;
    }

    public int setOption(IxtetorOption option, boolean optionValue) {
        return IxtetorWifiRoaming.ERR_INVALID_OPTION_FLAG;
    }

    public int setOption(IxtetorOption option, String optionValue) {
        return IxtetorWifiRoaming.ERR_INVALID_OPTION_FLAG;
    }

    public int setOption(IxtetorOption option, IxtetorLogLevel level) {
        Logger.getRootLogger().setLevel(Level.ERROR);
        return IxtetorWifiRoaming.IXTETOR_OK;
    }

    public int setOption(IxtetorOption option, int optionValue) {
        return IxtetorWifiRoaming.ERR_INVALID_OPTION_FLAG;
    }

    public ACNLoginConnectedInfo getCollectedInfo() {
        return mCollectedInfo;
    }
}
