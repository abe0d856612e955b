/*
 * Exposes one process-wide object that forwards calls to a roaming implementation loaded at run
 * time from a jar in the app's files directory. moduleInit sets up the config and phone book
 * databases and records the database and files directories. It then loads the implementation class
 * through a DexClassLoader, gets its object from that class's sharedInstance method, and replays
 * options recorded earlier. Almost every other public method forwards to that object and throws
 * while it is null, so moduleInit must first run and load it. setOption is the exception, since it
 * records each value so options can be set before or after initialisation.
 */
package com.ixtetor.wifi.roaming;

import android.content.Context;
import android.util.Log;

import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.utility.ACNLog;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class IxtetorWifiRoaming {
    /**
     * Volatile so the unsynchronised first check in sharedInstance cannot see a reference to an
     * object whose construction other threads have not yet finished.
     */
    private static volatile IxtetorWifiRoaming instance;
    private static final String TAG = IxtetorWifiRoaming.class.getSimpleName();

    /**
     * Plain int result codes passed back by the forwarding methods; 0 means success, and the only
     * failure this class produces itself is ERR_FAILED from moduleInit.
     */
    public static final int IXTETOR_OK = 0;
    // error codes
    public static final int ERR_FAILED = 1000;
    public static final int ERR_PB_NOT_FOUND = 1001;
    public static final int ERR_CFG_NOT_FOUND = 1002;
    public static final int ERR_READ_PB_ERR = 1003;
    public static final int ERR_READ_CFG_ERR = 1004;
    public static final int ERR_INVALID_UPDATE_MODULE = 1011;
    public static final int ERR_INVALID_OPTION_FLAG = 1012;
    public static final int ERR_INVALID_OPTION_VALUE = 1013;
    public static final int IXTETOR_INTERNET_AVAILABLE = 1040;
    public static final int ERR_INTERNET_ERROR = 1009;
    public static final int ERR_PROXY_OPERATION = 200;
    public static final int ERR_GATEWAY_TIMEOUT = 21;
    public static final int ERR_GATEWAY_ERROR = 255;

    public static final int ERR_HTTP_TIMEOUT = 8000;

    public static final int ERR_LOGIN_REJECT = 100;
    public static final int ERR_LOGIN_RADIUS_ERROR = 102;
    public static final int ERR_LOGIN_SUCCEEDED = 50;
    public static final int ERR_ACCOUNT_REJECTED = 30;
    public static final int ERR_AUTH_PENDING = 201;
    public static final int ERR_LOGIN_NETWORK_ERROR = 105;
    public static final int ERR_LOGIN_ABORTED = 151;
    public static final int ERR_INVALID_ACCOUNT = 1021;
    public static final int ERR_INVALID_URL = 1022;
    public static final int ERR_LOGIN_URL_NOT_FOUND = 1023;
    public static final int ERR_LOGOFF_URL_NOT_FOUND = 1024;
    public static final int ERR_INVALID_WISPR_RESPONSE = 1025;
    public static final int ERR_INVALID_RESOURCE = 1026;
    public static final int ERR_INVALID_PARAM = 1028;
    public static final int ERR_PARTNER_NOT_FOUND = 1029;
    public static final int ERR_FILE_NOT_FOUND = 1030;
    public static final int ERR_WISPR_LOGIN_URL_NOT_FOUND = 1031;

    public static final int ERR_SESSION_NOT_FOUND = 1032;
    public static final int ERR_LIB_UNINITIALIZED = 1033;
    public static final int ERR_INTERFACE_BIND_ERROR = 1034;
    public static final int ERR_LOGIN_TIMEOUT = 1035;
    public static final int ERR_INVALID_IMSI = 1036;

    public static final int ERR_ABORT_UNSUPPORTED = 1027;

    // network availability
    public static final int NETWORK_AVAILABLE_LOCAL = 0;
    public static final int NETWORK_AVAILABLE_ROAMING = 1;
    public static final int NETWORK_UNAVAILABLE = 2;

    // network types
    public static final int NETWORK_TYPE_WIFI = 0;
    public static final int NETWORK_TYPE_MOBILE = 1;
    public static final int NETWORK_TYPE_WIMAX = 2;
    public static final int NETWORK_TYPE_ETHERNET = 3;
    public static final int NETWORK_TYPE_UNKNOWN = 4;

    private String mDatabaseDir;
    private String mFilesDir;
    private Context mContext;
    /**
     * Holds the last value given for each option, keyed by IxtetorOption, so a repeated option
     * overwrites the earlier one. Primitives are stored boxed as Integer or Boolean, which lets
     * moduleInit pick the matching overload when replaying.
     */
    private HashMap optionsMap = new HashMap();
    /**
     * Stays null until moduleInit gets an object back from getSingletonInstance, and stays set
     * even when the implementation's own moduleInit then reports failure.
     */
    private IxtetorRoaming ixtetorIntance;

    /**
     * Loads clsName from the jar at jarPath with a DexClassLoader whose parent is the app's class
     * loader and whose optimised-output directory is the files directory. It then calls the
     * class's no-argument sharedInstance method. Each caught reflection exception is logged and
     * yields null, which moduleInit treats as a failed load; other exceptions propagate.
     */
    private Object getSingletonInstance(Context ctx, String jarPath, String clsName) {
        Object rObj = null;
        try {
            // load class
            Class<?> clazz = Class.forName(clsName, true, new DexClassLoader(jarPath, ctx.getFilesDir()
                    .getAbsolutePath(), null, ctx.getClassLoader()));
            if (clazz != null) {
                // get method
                Method method;
                try {
                    // getDeclaredMethod looks only at methods declared on this class, not
                    // inherited ones, but finds non-public ones too; calling an inaccessible one
                    // ends in the IllegalAccessException handler below.
                    method = clazz.getDeclaredMethod("sharedInstance");
                    try {
                        // invoke method, get object
                        rObj = method.invoke(clazz);
                    } catch (IllegalArgumentException e) {
                        ACNLog.e(TAG, e);
                    } catch (InvocationTargetException e) {
                        // InvocationTargetException wraps anything thrown inside sharedInstance
                        // itself.
                        ACNLog.e(TAG, e);
                    }
                } catch (SecurityException e) {
                    ACNLog.e(TAG, e);
                } catch (NoSuchMethodException e) {
                    ACNLog.e(TAG, e);
                }
            }
        } catch (ClassNotFoundException e) {
            ACNLog.e(TAG, e);
        } catch (IllegalAccessException e) {
            ACNLog.e(TAG, e);
        }
        return rObj;
    }

    /**
     * The outer check skips the lock once the object exists. The inner check stops two threads
     * that both saw null from each creating an object.
     */
    public static IxtetorWifiRoaming sharedInstance() {
        if (instance == null) {
            synchronized (IxtetorWifiRoaming.class) {
                if (instance == null) {
                    instance = new IxtetorWifiRoaming();
                }
            }
        }
        return instance;
    }

    public ACNLoginConnectedInfo getCollectedInfo() {
        // Same guard as in every forwarding method below; the methods declare no throws clause, so
        // IxtetorUninitializedException is unchecked and reaches callers that do not catch it.
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getCollectedInfo();
    }

    public Context getContext() {
        return this.mContext;
    }

    public String getDatabaseDir() {
        return this.mDatabaseDir;
    }

    public String getFilesDir() {
        return mFilesDir;
    }

    public IxtetorHotspotInfo getHotspotInfo(String ssid) {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getHotspotInfo(ssid);
    }

    public String getLogFile() {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getLogFile();
    }

    public IxtetorPhoneBookInfo getPhoneBookInfo() {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getPhoneBookInfo();
    }

    public IxtetorSDKInfo getSDKInfo() {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getSDKInfo();
    }

    public InputStream getSDKLog() {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.getSDKLog();
    }

    public boolean isInternetConnect(String host, String user, String password, int type) {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.isInternetConnect(host, user, password, type);
    }

    public boolean isInternetConnectedViaWiFi() {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.isInternetConnectedViaWiFi();
    }

    public int login(String userName, String password, String imsi) {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.login(userName, password, imsi);
    }

    public int loginAbort() {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.loginAbort();
    }

    public int logoff() {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.logoff();
    }

    // loads the implementation jar and applies options set before this call
    public int moduleInit(Context context) {
        Log.d(TAG, "Initialize module ...");
        int rc = ERR_FAILED;

        // Stored before the database checks, so getContext returns this context even when
        // initialisation fails right after.
        mContext = context;
        // Both databases must report 0 before anything is loaded; otherwise ERR_FAILED comes back
        // and ixtetorIntance keeps whatever value it had.
        if (ACNConfigDb.init(mContext) != 0) {
            ACNLog.d(TAG, "Failed to init config db");
            return rc;
        }
        if (ACNPhoneBookDb.init(mContext) != 0) {
            ACNLog.d(TAG, "Failed to init phonebook db");
            return rc;
        }
        // getDatabasePath only builds a File inside the app's database directory without creating
        // it, so its parent is that directory; the name tempdb just supplies a child to take the
        // parent of.
        mDatabaseDir = mContext.getDatabasePath("tempdb").getParent();
        mFilesDir = mContext.getFilesDir().getAbsolutePath();
        // For a files directory F this yields F, then the platform separator, then
        // roamingimpl.jar; the same path is used for the init call and for class loading.
        final String jarPath = new StringBuilder(mFilesDir).append(File.separator).append("roamingimpl.jar")
                .toString();
        Log.d(TAG, "db dir:" + mDatabaseDir);
        Log.d(TAG, "jar path:" + jarPath);
        // Called with the jar path before the class is loaded; its outcome is not checked, so a
        // failed load surfaces only as null from getSingletonInstance.
        new ACNRoamingImplJar().init(context, jarPath);
        // The cast throws ClassCastException rather than yielding null if the loaded object does
        // not implement IxtetorRoaming.
        ixtetorIntance = (IxtetorRoaming) getSingletonInstance(context, jarPath,
                "com.ixtetor.wifi.roamingimpl.IxtetorRoamingImpl");
        if (ixtetorIntance != null) {
            // set option values
            Set entries = optionsMap.keySet();
            for (Object op : entries) {
                Object val = optionsMap.get(op);
                // The instanceof chain matches how setOption stored the value: a String or
                // IxtetorLogLevel is passed as is, and an Integer or Boolean is unboxed back to
                // the primitive overload.
                if (val instanceof String) {
                    ixtetorIntance.setOption((IxtetorOption) op, (String) val);
                } else if (val instanceof IxtetorLogLevel) {
                    ixtetorIntance.setOption((IxtetorOption) op, (IxtetorLogLevel) val);
                } else if (val instanceof Boolean) {
                    ixtetorIntance.setOption((IxtetorOption) op, ((Boolean) val).booleanValue());
                } else if (val instanceof Integer) {
                    ixtetorIntance.setOption((IxtetorOption) op, ((Integer) val).intValue());
                }
            }
            // The implementation's own init result becomes this method's return value, for example
            // 0 on success.
            rc = ixtetorIntance.moduleInit(context);
        }
        return rc;
    }

    /**
     * Only forwards; ixtetorIntance is not cleared, so forwarding methods still reach the
     * implementation after release instead of throwing.
     */
    public int moduleRelease() {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.moduleRelease();
    }

    public void notifyNetworkState(int networkType, int networkState, boolean login) {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        ixtetorIntance.notifyNetworkState(networkType, networkState, login);
    }

    public IxtetorHotspotInfo selectHotspotInfo(List strList) {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.selectHotspotInfo(strList);
    }

    /**
     * Records the value even when also forwarding it, so a later moduleInit replays it. Before
     * initialisation nothing is checked, so setOption(opt, 5) stores Integer 5 and returns 0;
     * afterwards the implementation's code is returned.
     */
    public int setOption(IxtetorOption option, int value) {
        optionsMap.put(option, value);
        return ixtetorIntance != null ? ixtetorIntance.setOption(option, value) : IXTETOR_OK;
    }

    public int setOption(IxtetorOption option, IxtetorLogLevel value) {
        optionsMap.put(option, value);
        return ixtetorIntance != null ? ixtetorIntance.setOption(option, value) : IXTETOR_OK;
    }

    public int setOption(IxtetorOption option, String value) {
        optionsMap.put(option, value);
        return ixtetorIntance != null ? ixtetorIntance.setOption(option, value) : IXTETOR_OK;
    }

    /**
     * The boolean is boxed to Boolean in the map, which is the case moduleInit unboxes with
     * booleanValue.
     */
    public int setOption(IxtetorOption option, boolean value) {
        optionsMap.put(option, value);
        return ixtetorIntance != null ? ixtetorIntance.setOption(option, value) : IXTETOR_OK;
    }

    /**
     * Unlike options, phone book info is not recorded here, so it can only be set after moduleInit
     * has loaded the implementation.
     */
    public int setPhoneBookInfo(IxtetorPhoneBookInfo phoneBookInfo) {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.setPhoneBookInfo(phoneBookInfo);
    }

    public int upgrade() {
        if (ixtetorIntance == null) {
            throw new IxtetorUninitializedException("Ixtetor Lib Uninitialized");
        }
        return ixtetorIntance.upgrade();
    }
}
