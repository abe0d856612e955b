/*
 * Reads and writes a key/value configuration store kept in a SQLite file, plus a realm lookup
 * table, and turns selected entries into typed results such as versions, dates, a checking page,
 * network rules and an IMSI check. A single shared instance is created by init and fetched through
 * getInstance; every accessor then goes through getValueForKey, which caches each looked-up value
 * in memory. Each raw lookup opens the readable database, runs one query and closes it again. The
 * customer ID is stored encrypted and is decrypted with a key derived from the stored customer
 * name.
 */
package com.ixtetor.wifi.database;

import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.ixtetor.wifi.config.ACNModuleVersions;
import com.ixtetor.wifi.config.Version;
import org.apache.commons.codec.binary.Base64;
import com.ixtetor.wifi.roaming.IxtetorUninitializedException;
import com.ixtetor.wifi.roaming.data.ACNCheckingPage;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

/**
 * Config access layer over the built-in database; the "Config" table holds one row per Key with a
 * text Value, and "OwnerRealmInfo" maps realm brief names to realms.
 */
public class ACNConfigDb extends ACNBuiltinDb
{
    private static final String TAG = ACNConfigDb.class.getSimpleName();

    private static final String DEFAULT_TABLE = "Config";

    /**
     * Each CONFIG_KEY_* constant is the literal Key column value of one row in the Config table;
     * pass these to getValueForKey or setValueForKey.
     */
    public static final String CONFIG_KEY_APP_AUTH_METHOD = "AppAuthMethod";
    public static final String CONFIG_KEY_APP_RELEASE_DATE = "AppReleaseDate";
    public static final String CONFIG_KEY_APP_TYPE = "AppType";
    public static final String CONFIG_KEY_APP_UPDATE_TIME = "AppLastUpdateTime";
    public static final String CONFIG_KEY_APP_VER = "AppVersion";
    public static final String CONFIG_KEY_IS_AUTO_START = "IsAutoStart";
    public static final String CONFIG_KEY_IS_AUTO_LOGIN = "IsAutoLogin";
    public static final String CONFIG_KEY_RATE_UNIT = "BillRateUnit";                // the rate unit for billing
    public static final String CONFIG_KEY_CHECK_IMSI = "CheckImsi";
    public static final String CONFIG_KEY_CHECK_INTERNET_TIMEOUT = "CheckInternetTimeout";
    public static final String CONFIG_KEY_CUSTOMER_ID = "CustomerID";
    public static final String CONFIG_KEY_CUSTOMER_NAME = "CustomerName";
    public static final String CONFIG_KEY_COUNTRY_NAME = "CountryName";
    public static final String CONFIG_KEY_CONFIRM_ONLY_WHEN_ROAMING = "ConfirmOnlyWhenRoaming";
    public static final String CONFIG_KEY_CONTACT_INFO = "ContactInfo";
    public static final String CONFIG_KEY_CUSTOMER_WEB_SITE = "CustomerWebSite";
    public static final String CONFIG_KEY_DEFAULT_CHEKCING_PAGE_URL = "DefaultCheckingPage";
    public static final String CONFIG_KEY_DEFAULT_CHEKCING_PAGE_CONTENT = "DefaultCheckingPageContent";
    public static final String CONFIG_KEY_DEFAULT_MAP_VIEW = "DefaultMapView";
    public static final String CONFIG_KEY_DEF_SIM_SERVER = "DefaultSIMWebServer";
    public static final String CONFIG_KEY_FLAT_MODE_END_DATE = "FlatModeEndDate";
    public static final String CONFIG_KEY_FLAT_MODE_START_DATE = "FlatModeStartDate";
    public static final String CONFIG_KEY_HTTP_EXCEPTION_RETRY_TIMES = "HTTPExceptionRetryTimes";
    public static final String CONFIG_KEY_IMSI_FILTER = "ImsiFilter";
    public static final String CONFIG_KEY_IS_HIDE_ABOUT = "IsHideAbout";
    public static final String CONFIG_KEY_IS_HIDE_COPY_RIGHT = "IsHideCopyright";
    public static final String CONFIG_KEY_IS_HIDE_EULA = "IsHideEULA";
    public static final String CONFIG_KEY_IS_HIDE_HOTLINE = "IsHideHotline";
    public static final String CONFIG_KEY_IS_HIDE_MOBILE_NETWORK = "IsHideMobileNetwork";
    public static final String CONFIG_KEY_IS_HIDE_ONLINE_DURATION_ALERT = "IsHideOnlineDurationAlert";
    public static final String CONFIG_KEY_IS_HIDE_OTHER_NETWORK = "IsHideOtherNetowork";
    public static final String CONFIG_KEY_IS_HIDE_QUERY_SUPPORT_NETWORKS = "IsHideQuerySupportedNetworks";
    public static final String CONFIG_KEY_IS_HIDE_RECOMMOND = "IsHideRecommend";
    public static final String CONFIG_KEY_IS_HIDE_REALM = "IsHideRealmInAccountEditor";
    public static final String CONFIG_KEY_IS_HIDE_UPGRADE = "IsHideUpgrade";
    public static final String CONFIG_KEY_IS_HIDE_UPGRADE_DURATION = "IsHideUpgradeDuration";
    public static final String CONFIG_KEY_IS_HIDE_UPGRADE_RESTORE = "IsHideUpgradeRestore";
    public static final String CONFIG_KEY_IS_HIDE_INSTALL_PROFILE = "IsHideInstallProfile";
    public static final String CONFIG_KEY_IS_HIDE_ONLINE_DURATION_ALERT_PROFILE = "IsHideOnlineDurationAlertProfile";
    public static final String CONFIG_KEY_IS_HIDE_UPLOAD_LOG = "IsHideUploadLog";
    public static final String CONFIG_KEY_IS_HIDE_WEB_SITE = "IsHideWebSite";
    public static final String CONFIG_KEY_IS_HIDE_WIFI_ROAMING = "IsHideWiFiRoaming";
    public static final String CONFIG_KEY_LOGIN_TIMEOUT = "LoginTimeout";
    public static final String CONFIG_KEY_LOG_LEVEL = "LogLevel";
    public static final String CONFIG_KEY_LOG_PATH = "LogPath";
    public static final String CONFIG_KEY_LOG_RECEIVE_EMAIL = "LogReceiveEmail";
    public static final String CONFIG_KEY_MAP_DOUBLE_CONFIRM = "MapDoubleConfirm";
    public static final String CONFIG_KEY_MAX_HISTORY_RECORDS = "MaxHistoryRecords";
    public static final String CONFIG_KEY_MAX_HOTSPOTS_ON_SCREEN = "MaxHotspotsNumberOnMapView";
    public static final String CONFIG_KEY_MAX_SURROUND_HOTSPOTS_NUM = "MaxSurroundingHotspotNumber";
    public static final String CONFIG_KEY_PB_UPDATE_TIME = "PhonebookLastUpdateTime";
    public static final String CONFIG_KEY_PB_VER = "PhonebookVersion";
    public static final String CONFIG_KEY_QOS_LOGIN_URL = "QoSLoginURL";
    public static final String CONFIG_KEY_QOS_LOGOFF_URL = "QoSLogoffURL";
    public static final String CONFIG_KEY_QOS_PROTO_VER = "QoSProtocolVersion";
    public static final String CONFIG_KEY_ROAMING_DB_VERSION = "RoamingDbVersion";
    public static final String CONFIG_KEY_RUN_SIM_FOR_DEMO = "RunSimForDemo";
    public static final String CONFIG_KEY_SDK_RELEASE_DATE = "SDKReleaseDate";
    public static final String CONFIG_KEY_SDK_VER = "SDKVersion";
    public static final String CONFIG_KEY_SIM_AUTH_FIRST_WISPR_REALM = "SIMRealm1";
    public static final String CONFIG_KEY_SIM_AUTH_SECOND_WISPR_REALM = "SIMRealm2";
    public static final String CONFIG_KEY_SIM_PROTO_VER = "SIMProtocolVersion";
    public static final String CONFIG_KEY_SIMILAR_APP = "SimilarApp";
    public static final String CONFIG_KEY_TEMP_ACCOUNT_VALID_PERIOD = "TempAccountValidityPeriod";
    public static final String CONFIG_KEY_TEST_FLAG = "TestFlag";
    public static final String CONFIG_KEY_UNLIMITED_MODE_END_DATE = "UnlimitedModeEndDate";
    public static final String CONFIG_KEY_UNLIMITED_MODE_START_DATE = "UnlimitedModeStartDate";
    public static final String CONFIG_KEY_UPDATE_ALLOW_NETWORK = "AllowUpdateNetwork";
    public static final String CONFIG_KEY_UPDATE_CHECK_DURATION = "UpdateCheckDuration";
    public static final String CONFIG_KEY_UPDATE_DOWNLOAD_URL_PREFIX = "UpdateDownloadURLPrefix";
    public static final String CONFIG_KEY_UPDATE_LAST_CHECK_TIME = "UpdateLastCheckTime";
    public static final String CONFIG_KEY_UPDATE_REQUIRE_NETWORK = "UpdateRequireNetwork";
    public static final String CONFIG_KEY_UPDATE_REQUIRE_NETWORK_STATE = "UpdateRequireNetworkState";
    public static final String CONFIG_KEY_UPGRADE_URL = "UpgradeURL";

    // Table Config
    private static final String FIELD_KEY = "Key";
    /**
     * Column names used in every Config query; getRawValueForKey selects FIELD_VALUE filtered on
     * FIELD_KEY with a bound parameter.
     */
    private static final String FIELD_VALUE = "Value";

    // Table OwnerRealmInfo
    private static final String FIELD_REALM = "Realm";
    /**
     * Columns of the realm table, read by getRealms as brief name (map key) then realm (map
     * value).
     */
    private static final String FIELD_REALM_BRIEF_NAME = "RealmBriefName";

    private static final String REALM_TABLE_NAME = "OwnerRealmInfo";

	/**
	 * Set only by init; getInstance throws while it is still null, so init must run before any
	 * caller uses the shared instance.
	 */
	private static ACNConfigDb instance;

	// instance variables
    private HashMap mKeyValueCache;

    /**
     * The cache starts empty per instance; entries are filled lazily by getValueForKey and dropped
     * only by clearCache.
     */
    public ACNConfigDb(Context context, String name, SQLiteDatabase.CursorFactory factory,
            Version dbVersion) 
    {
        super(context, name, factory, dbVersion);
        mKeyValueCache = new HashMap();
    }

    /**
     * Rebuilds the 3DES key and IV from the stored customer name, then decrypts the stored value
     * for key. The name bytes are Base64-encoded, line breaks are stripped, and a fixed suffix is
     * appended so the string is at least 24 characters. For example, an 8-character Base64 salt
     * yields a key made of those 8 characters plus the first 16 suffix characters, and an IV of
     * just the 8 salt characters. The customer name must therefore stay unchanged, or previously
     * stored encrypted values no longer decrypt.
     */
    private String decryptRawValuleForKey(String key)
    {
        String value = null;
        
        if (ACNUtility.isStringEmptyOrNull(key))
        {
            return null;
        }

        // Get salt, desKey and desIv
        String salt       = getRawValueForKey(CONFIG_KEY_CUSTOMER_NAME);
        String saltBase64 = new Base64().encodeToString(salt.getBytes());
        // Base64 encoders may wrap output with line breaks; removing them keeps the substring
        // offsets below counting only encoded characters.
        saltBase64 = saltBase64.replace("\n", "");
        saltBase64 = saltBase64.replace("\r", "");
        String saltBase64Appended = saltBase64 + "0123456789ABCDEF12345678";

        String desKey = saltBase64Appended.substring(0, 24);
        String desIv  = saltBase64Appended.substring(0, 8);

        String rawValue = getRawValueForKey(key);

        // Decryption
        value = ACNUtility.decrypteUseBase643DES(rawValue, desKey, desIv);

        return value;
    }

    /**
     * Fallback for a key with no stored row; it only logs and yields null, so callers see missing
     * entries as null.
     */
    private String getDefaultValue(String key)
	{
        ACNLog.w(TAG, "Use default value for configuration item: " + key);

		ACNLog.w(TAG, "Configration database may contain invalid value!");

		return null;
	}
    
    /**
     * Returns the instance published by init; throws the uninitialized exception naming the
     * database file if init has not run yet.
     */
    public static ACNConfigDb getInstance()
    {
        if (instance == null)
        {
            throw new IxtetorUninitializedException("roamingcfg.dat");
        }

        return instance;
	}

    /**
     * Runs one parameterized query on the Config table and returns the first row's value, or null
     * when the database, cursor or row is missing. The database handle is closed before returning,
     * so each call opens it afresh.
     */
    private String getRawValueForKey(String key)
	{		
		String value = null;

		SQLiteDatabase db = getReadableDatabase();

		if (db != null)
		{
			// Query db
            Cursor cursor = db.query(DEFAULT_TABLE, new String[] { FIELD_VALUE }, 
                                                    FIELD_KEY + " = ?", 
                                                    new String[] { key }, 
                                                    null,
                                                    null, 
                                                    null); 

            if (cursor == null)
            {
                ACNLog.d(TAG, "Query configdb failed.");
            }
            else
            {                
                // Only the first matching row is read; if several rows share a key, the rest are
                // ignored.
                if (cursor.moveToNext())
                {
                    value = cursor.getString(0);
                }
                else
                {
                    ACNLog.d(TAG, "No record match (Key = " + key + ")");
                }

                cursor.close();
            }

			db.close();
		}

		return value;
	}

	/**
	 * Creates the instance for the database file named here, publishes it to the static field,
	 * then opens and closes the readable database once. Returns 0 on success; the returned code is
	 * the caller's only status signal.
	 */
	public static int init(Context context)
	{
        Log.d(TAG, "Init");

		// Create ACNConfigDb instance
        ACNConfigDb instance = new ACNConfigDb(context, "roamingcfg.dat", null, 
                new ACNModuleVersions(context).getBuiltinConfigDbVersion());
        if (instance == null)
        {
            return IxtetorWifiRoaming.ERR_FAILED;
        }

        ACNConfigDb.instance = instance;
        // Opening the database here runs the open path during init rather than at the first
        // configuration lookup.
        instance.getReadableDatabase().close();

        return 0;
    }

    /**
     * Maps a network state code to the token used in the AllowUpdateNetwork rule text: 0 gives
     * LOCAL, 1 gives ROAMING, anything else gives UNKNOWN.
     */
    private String networkStateToString(int state)
    {
        String stateStr = "UNKNOWN";

        switch(state) {
        case 0:     // local
            stateStr = "LOCAL";
            break;

        case 1:     // roaming
            stateStr = "ROAMING";
            break;

        default:
            break;
		}

        return stateStr;
	}

    /**
     * Maps a network type code to its rule token: 0 WIFI, 1 MOBILE, 2 WIMAX, 3 ETHERNET, any other
     * code UNKNOWN.
     */
    private String networkTypeToString(int type)
    {
        String typeStr = "UNKNOWN";

        switch(type) {
        case 0:
            typeStr = "WIFI";
            break;

        case 1:
            typeStr = "MOBILE";
            break;

        case 2:
            typeStr = "WIMAX";
            break;

        case 3:
            typeStr = "ETHERNET";
            break;

        default:
            break;
        }

        return typeStr;
    }

    /**
     * Empties the value cache so the next getValueForKey rereads the database; setValueForKey does
     * not touch the cache, so a changed value is seen only after this runs.
     */
    public void clearCache()
    {
        mKeyValueCache.clear();
    }

    /**
     * Builds the auth endpoint by plain concatenation with no separator added: a server value "S/"
     * and customer ID "42" give "S/42.jsp". Throws if either value is empty or missing; the
     * customer ID arrives already decrypted through getValueForKey.
     */
    public String getAuthServer()
    {
        String server = getValueForKey(ACNConfigDb.CONFIG_KEY_DEF_SIM_SERVER);
        String cic = getValueForKey(ACNConfigDb.CONFIG_KEY_CUSTOMER_ID);

        if (  TextUtils.isEmpty(server)
           || TextUtils.isEmpty(cic))
        {
            throw new RuntimeException("invalid auth server or cid config");
        }

        return server + cic + ".jsp";
    }

    /**
     * Returns the checking page from the stored URL and expected content. An empty URL, or one the
     * URI parser rejects, is replaced by a fixed fallback URL and content. Null is returned only
     * if even the fallback fails to parse. When a URL is stored but its content is not, the
     * content passed on may be null.
     */
    public ACNCheckingPage getDefaultCheckingPage()
    {
        ACNCheckingPage checkingPage = null;
        URI uri = null;

        // Reads through the static singleton rather than this object, so it throws if init has not
        // published an instance.
        String urlStr = ACNConfigDb.getInstance().getValueForKey(ACNConfigDb.CONFIG_KEY_DEFAULT_CHEKCING_PAGE_URL);
        String htmlContent = ACNConfigDb.getInstance().getValueForKey(ACNConfigDb.CONFIG_KEY_DEFAULT_CHEKCING_PAGE_CONTENT);
        if (TextUtils.isEmpty(urlStr))
        {
            ACNLog.e(TAG, "Null value for default checking page in config db!");
            urlStr      = "http://www.apple.com";
            htmlContent = "<TITLE>APPLE";
        }

        try
        {
            uri = new URI(urlStr);
            checkingPage = new ACNCheckingPage(uri, htmlContent);
        }
        catch (URISyntaxException e)
        {
            ACNLog.e(TAG, "Invalid URL in config db for default checking page: " + urlStr);            
            try
            {
                uri  = new URI("http://www.apple.com");
                htmlContent = "<TITLE>APPLE";
                checkingPage = new ACNCheckingPage(uri, htmlContent);
            }
            catch (URISyntaxException e2)
            {
                // No usable checking page, null is returned
            }
        }

        return checkingPage;
    }

    /**
     * Parses the stored flat mode end date with the pattern below, e.g. year-month-day
     * hours:minutes:seconds followed by a numeric zone offset such as +0800. A missing value or a
     * parse failure both fall back to the same fixed Date, so callers never receive null.
     */
    public Date getFlatModeEndDate()
    {
        Date endDateWhenFlatMode = null;
        
        String endDateStr = getValueForKey(CONFIG_KEY_FLAT_MODE_END_DATE);
        if (ACNUtility.isStringEmptyOrNull(endDateStr))
        {
            ACNLog.w(TAG, "Flat mode end date is null");
            endDateWhenFlatMode = new Date(2011, 9, 15, 23, 59, 59);
        }
        else
        {
            ACNLog.d(TAG, "flat mode end date str: " + endDateStr);
            // A new formatter is created on each call, so no formatter state is shared between
            // callers.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
            try 
            {
                endDateWhenFlatMode = sdf.parse(endDateStr);
            } 
            catch (ParseException e) 
            {
                ACNLog.w(TAG, "Failed to parse flat mode end date from config db, use the default value");
                endDateWhenFlatMode = new Date(2011, 9, 15, 23, 59, 59);                
            }                  
        }

        return endDateWhenFlatMode;
    }

    /**
     * Same parsing and fallback rules as getFlatModeEndDate, applied to the flat mode start date
     * with its own fixed fallback.
     */
    public Date getFlatModeStartDate()
    {
        Date startDateWhenFlatMode = null;
        
        String startDateStr = getValueForKey(CONFIG_KEY_FLAT_MODE_START_DATE);
        if (ACNUtility.isStringEmptyOrNull(startDateStr))
        {
            ACNLog.w(TAG, "Flat mode start date is null");
            startDateWhenFlatMode = new Date(2011, 9, 1, 0, 0, 0);
        }
        else
        {
            ACNLog.d(TAG, "flat mode start date str: " + startDateStr);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
            try 
            {
                startDateWhenFlatMode = sdf.parse(startDateStr);
            } 
            catch (ParseException e) 
            {
                ACNLog.w(TAG, "Failed to parse flat mode start date from config db, use the default value");
                startDateWhenFlatMode = new Date(2011, 9, 1, 0, 0, 0);                
            }                  
        }

        return startDateWhenFlatMode;
    }

    /**
     * Parses the stored phonebook version; throws when the entry is missing or empty rather than
     * returning a default.
     */
    public Version getPhoneBookVersion()
    {
        String version = getValueForKey(ACNConfigDb.CONFIG_KEY_PB_VER);

        if ( TextUtils.isEmpty(version) )
        {
            throw new RuntimeException("invalid config.pb version");
        }

        return Version.parseVersion(version);
    }

    /**
     * Reads every realm row into an insertion-ordered map keyed by brief name, so iteration
     * follows cursor order. A later row with the same brief name replaces the earlier one. Returns
     * null only when no readable database is obtained, and an empty map when the query fails or
     * finds no rows.
     */
    public HashMap getRealms()
	{		
        HashMap map = null;

		SQLiteDatabase db = getReadableDatabase();

		if (db != null)
		{
            map = new LinkedHashMap();

			// Query db
            Cursor cursor = db.query(REALM_TABLE_NAME, new String[] { FIELD_REALM_BRIEF_NAME, FIELD_REALM }, null, null, null, null, null); 

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    map.put(cursor.getString(0), cursor.getString(1));
                }

                cursor.close();
            }
            else
            {
                ACNLog.d(TAG, "Query configdb failed.");
            }

			db.close();
		}

		return map;
	}

    /**
     * Parses the stored roaming database version; throws on a missing or empty entry.
     */
    public Version getRoamingDbVersion()
    {
        String version = getValueForKey(ACNConfigDb.CONFIG_KEY_ROAMING_DB_VERSION);

        if ( TextUtils.isEmpty(version) )
        {
            throw new RuntimeException("invalid config.roamingdb version");
        }

        return Version.parseVersion(version);
    }

    /**
     * Parses the stored SDK version; throws on a missing or empty entry.
     */
    public Version getRoamingSDKVersion()
    {
        String version = getValueForKey(ACNConfigDb.CONFIG_KEY_SDK_VER);

        if ( TextUtils.isEmpty(version) )
        {
            throw new RuntimeException("invalid config.sdk version");
        }

        return Version.parseVersion(version);
    }

    /**
     * Returns the test flag as an integer, or 0 when the entry is missing, empty or not a valid
     * int (for example "abc" or a value beyond int range).
     */
    public int getTestFlag()
    {
        int testFlag = 0;
        String str = getValueForKey(ACNConfigDb.CONFIG_KEY_TEST_FLAG);

        if ( !TextUtils.isEmpty(str) )
        {
            try
            {
                testFlag = Integer.parseInt(str);
            }
            catch (NumberFormatException e)
            {
                ACNLog.i(TAG, "test flag error");
            }
        }

        return testFlag;
    }

    /**
     * Same parsing and fallback rules as the flat mode dates, for the unlimited mode end date with
     * its own fixed fallback.
     */
    public Date getUnlimitedModeEndDate()
    {
        Date endDateWhenUnlimitedMode = null;
        
        String endDateStr = getValueForKey(CONFIG_KEY_UNLIMITED_MODE_END_DATE);
        if (ACNUtility.isStringEmptyOrNull(endDateStr))
        {
            ACNLog.w(TAG, "Unlimited mode end date is null");
            endDateWhenUnlimitedMode = new Date(2011, 9, 30, 23, 59, 59);
        }
        else
        {
            ACNLog.d(TAG, "Unlimited mode end date str: " + endDateStr);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
            try 
            {
                endDateWhenUnlimitedMode = sdf.parse(endDateStr);
            } 
            catch (ParseException e) 
            {
                ACNLog.w(TAG, "Failed to parse unlimited mode end date from config db, use the default value");
                endDateWhenUnlimitedMode = new Date(2011, 9, 30, 23, 59, 59);                
            }                  
        }

        return endDateWhenUnlimitedMode;
    }

    /**
     * Same parsing and fallback rules, for the unlimited mode start date with its own fixed
     * fallback.
     */
    public Date getUnlimitedModeStartDate()
    {
        Date startDateWhenUnlimitedMode = null;
        
        String startDateStr = getValueForKey(CONFIG_KEY_UNLIMITED_MODE_START_DATE);
        if (ACNUtility.isStringEmptyOrNull(startDateStr))
        {
            ACNLog.w(TAG, "Unlimited mode start date is null");
            startDateWhenUnlimitedMode = new Date(2011, 9, 16, 0, 0, 0);
        }
        else
        {
            ACNLog.d(TAG, "Unlimited mode start date str: " + startDateStr);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
            try 
            {
                startDateWhenUnlimitedMode = sdf.parse(startDateStr);
            } 
            catch (ParseException e) 
            {
                ACNLog.w(TAG, "Failed to parse unlimited mode start date from config db, use the default value");
                startDateWhenUnlimitedMode = new Date(2011, 9, 16, 0, 0, 0);                
            }                  
        }

        return startDateWhenUnlimitedMode;
    }

    /**
     * Central lookup used by every accessor: returns the cached value if the key was seen before,
     * otherwise reads the row and caches the result. Null results are cached too, so a key missing
     * from the database stays null until clearCache runs.
     */
    public String getValueForKey(String key)
    {
        String value = null;

        if (ACNUtility.isStringEmptyOrNull(key))
        {
            ACNLog.d(TAG, "Invoke getValueForKey with a empty or null key");
            return null;
        }

        if (mKeyValueCache.containsKey(key))
        {
            value = (String)(mKeyValueCache.get(key));
        }
        else
        {
            // Matching is case-insensitive, so any spelling of the customer ID key takes the
            // decrypting path.
            if (key.equalsIgnoreCase(ACNConfigDb.CONFIG_KEY_CUSTOMER_ID))   // CID value is stored in encrypted format
            {
                value = decryptRawValuleForKey(key);
            }
            else
            {
                value = getRawValueForKey(key);
            }
            
            if (value == null)
            {
                value = getDefaultValue(key);
            }

            mKeyValueCache.put(key, value);
        }

        return value;
    }

    /**
     * The version is kept through ACNModuleVersions, not inside this database; setVersion writes
     * the same stored value.
     */
    @Override
    public Version getVersion()
    {
        return new ACNModuleVersions(mContext).getConfigDbVersion();
    }

    /**
     * Checks the AllowUpdateNetwork rule, a "|"-separated list of "TYPE,STATE" pairs compared
     * case-insensitively, where "*" matches anything. The first matching pair returns true. A
     * missing value gives false, and so does any pair without exactly two parts, even if a later
     * pair would match. Example: rule "WIFI,*|MOBILE,LOCAL" with type 1 and state 1 skips WIFI,
     * then matches MOBILE but not LOCAL against ROAMING, so the result is false.
     */
    public boolean isAllowUpdateNetwork(int networkType, int networkState)
    {
        boolean allow = false;
        String value = getValueForKey(ACNConfigDb.CONFIG_KEY_UPDATE_ALLOW_NETWORK);
        if (ACNUtility.isStringEmptyOrNull(value))
        {
            ACNLog.e(TAG, "Value is null for AllowUpdateNetwork in configuration db");
            return allow;
        }
        else
        {
            String networkListStr[] = null;
            ACNLog.d(TAG, "Value for UPDATE_ALLOW_NETWORK: " + value);
            // The bar is escaped because split takes a regular expression, where a bare "|" means
            // alternation.
            networkListStr = value.split("\\|");
            for (int i=0; i<networkListStr.length; i++)
            {
                ACNLog.d(TAG, "Element in UPDATE_ALLOW_NETWORK: " + networkListStr[i]);
                String subStr[] = networkListStr[i].split(",");
                if (subStr.length != 2)
                {
                    ACNLog.d(TAG, "Bad format for AllowUpdateNetwork in configuration db");
                    return allow;
                }

                String typeStr = subStr[0];
                String stateStr = subStr[1];
                ACNLog.d(TAG, "In db, Type: " + typeStr + "  State: " + stateStr);

                // "*" matches any network type or state
                if (typeStr.equalsIgnoreCase("*"))
                {
                    if (stateStr.equalsIgnoreCase("*"))
                    {
                        allow = true;
                        return allow;
                    }
                    else
                    {
                        if (stateStr.equalsIgnoreCase(networkStateToString(networkState)))
                        {
                            allow = true;
                            return allow;
                        }
                    }
                }
                else
                {
                    if (typeStr.equalsIgnoreCase(networkTypeToString(networkType)))
                    {
                        if (stateStr.equalsIgnoreCase("*"))
                        {
                            allow = true;
                            return allow;
                        }
                        else
                        {
                            if (stateStr.equalsIgnoreCase(networkStateToString(networkState)))
                            {
                                allow = true;
                                return allow;
                            }
                        }
                    }
                }
            }

            return allow;
        }
    }

    /**
     * Returns true only for the text "true" in any letter case; any other non-empty text gives
     * false, and an empty or missing entry throws.
     */
    public boolean isNeedCheckImsi()
    {
        String isNeedCheckImsi = getValueForKey(ACNConfigDb.CONFIG_KEY_CHECK_IMSI);
        if ( TextUtils.isEmpty(isNeedCheckImsi) )
        {
            throw new RuntimeException("invalid config.checkImsi");
        }

        return "true".equalsIgnoreCase(isNeedCheckImsi);
    }

    /**
     * When IMSI checking is off, every user is valid, even with an empty IMSI. Otherwise an empty
     * IMSI is invalid, and a present one must fully match the stored regular expression. With
     * filter "123\\d+", "12345" passes and "0123" fails, because the whole string must match. A
     * missing filter throws.
     */
    public boolean isValidUser(String imsi)
    {
        boolean isValidUser = false;

        if (!isNeedCheckImsi())
        {
            isValidUser = true;
        }
        else
        {
            if ( TextUtils.isEmpty(imsi) )
            {
                ACNLog.e(TAG, "empty imsi");
            }
            else
            {
                String imsiFilter = getValueForKey(ACNConfigDb.CONFIG_KEY_IMSI_FILTER);
                if ( TextUtils.isEmpty(imsiFilter) )
                {
                    throw new RuntimeException("invalid imsiFilter config");
                }

                ACNLog.d(TAG, "IMSI:" + imsi);
                ACNLog.d(TAG, "imsiFilter:" + imsiFilter);
                isValidUser = Pattern.matches(imsiFilter, imsi);
            }
        }

        return isValidUser;
    }

    /**
     * Updates the value of an existing row only; no row is inserted for an unknown key. Returns 0
     * when zero or one row changed, so an absent key also reports 0, and -1 when more rows
     * changed. The cache is not updated here; call clearCache to read the new value through
     * getValueForKey.
     */
    public int setValueForKey(String key, String newValue)
    {
        // The quoted form is used only in the log line; the update itself binds the raw key as a
        // parameter.
        String keyForQuery = "'" + key + "'";

        ACNLog.d(TAG, "Set value:" + newValue + " for key:" + keyForQuery);

        int result = -1;

        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FIELD_VALUE, newValue);

        int affectedRows = db.update(DEFAULT_TABLE, values, FIELD_KEY + " = ?", new String[] { key });        
        if ( (affectedRows <= 1) && (affectedRows >= 0) )
        {
            result = 0;
        }
        else
        {
            result = -1;
        }

        db.close();

        return result;
    }

    /**
     * Stores the version through ACNModuleVersions, the same source getVersion reads from.
     */
    @Override
	public void setVersion(Version version)
    {
        new ACNModuleVersions(mContext).setConfigDbVersion(version);
    }

}
