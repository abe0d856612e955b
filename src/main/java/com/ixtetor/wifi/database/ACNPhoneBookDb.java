/*
 * Reads a bundled SQLite phonebook file named "roamingpb.dat" that maps Wi-Fi SSIDs to operator
 * records, plus a key/value Config table holding phonebook metadata. A single instance is created
 * by init and returned by getInstance. SSID lookups first resolve the queried name against the
 * stored SSIDs, which may be exact names or regular expressions, and then fetch the row for the
 * matched entry. Record fetches decrypt the Options and Tokens columns with a key derived from the
 * row's SSID and parse them into an ACNPhoneBookDbRecord. Each query method opens the database
 * itself and closes it before returning.
 */
package com.ixtetor.wifi.database;

import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ACNPhoneBookDb extends ACNBuiltinDb
{
	/**
	 * Assigned only by init; getInstance throws until init has run.
	 */
	private static ACNPhoneBookDb instance;
	/**
	 * Maps SSID strings to records for getRecord; a null value records a lookup that found no
	 * phonebook entry, so that result is not searched again. Emptied only by clearCache.
	 */
	private HashMap mSsidRecordCache;
	private static final String TAG= ACNPhoneBookDb.class.getSimpleName();
	private static final String CONFIG_TABLE= "Config";
	private static final String FIELD_KEY= "Key";
	private static final String FIELD_VALUE= "Value";
	private static final String CONFIG_PB_VERSION= "PBVersion";
	private static final String CONFIG_PB_RELEASE_NOTE= "ReleaseNote";
	private static final String CONFIG_PB_RELEASE_DATE= "ReleaseDate";
	private static final String CONFIG_PB_DEFAULT_CHECKING_PAGE= "DefaultCheckingPage";
	private static final String CONFIG_PB_DEFAULT_CHECKING_PAGE_CONTENT= "DefaultCheckingContent";
	
	private static final String DEFAULT_TABLE= "Customer";
	public static final String PB_FIELD_ID= "_id";
	public static final String PB_FIELD_SSID= "SSID";
	public static final String PB_FIELD_OP_NAME= "CustomerName";
	public static final String PB_FIELD_COUNTRY_NAME= "CountryName";
	public static final String PB_FIELD_RATE= "RetailRate";
	public static final String PB_FIELD_COMMERCIAL_TIME= "CommercialTime";
	public static final String PB_FIELD_EXPIRED_TIME= "ExpiredTIme";
	public static final String PB_FIELD_CHECK_PAGE= "CheckingPage";
	public static final String PB_FIELD_CHECK_PAGE_KEY= "CheckingPageContent";
	public static final String PB_FIELD_FULL_NAME= "FullName";
	public static final String PB_FIELD_SIM_WEB_SERVER= "SIMWebServer";
	public static final String PB_FIELD_TOKENS= "Tokens";
	public static final String PB_FIELD_OPTINOS= "OPTIONS";
	public static final String PB_FIELD_PRIORITY= "RoamingPriority";
	
	public static final String PB_FIELD_CUS_ID= "CustomerID";
	public static final String PB_FIELD_CUS_PROTO= "CustomizedProtocol";
	public static final String PB_FIELD_USER_NAME_FORMAT= "UserNameFormat";
	public static final String PB_FIELD_USER_NAME_PREFIX= "UserNamePrefix";
	public static final String PB_FIELD_USER_NAME_SUFFIX= "UserNameSuffix";
	public static final String PB_FIELD_WEP_KEY= "WEPKey";
	public static final String PB_FIELD_LOGIN_PARAM= "WISPrLoginParameters";
	public static final String PB_FIELD_USER_AGENT= "UserAgent";
	public static final String PB_FIELD_WHITELISTED= "WhiteListed";

	/**
	 * Holds the same column name as PB_FIELD_CUS_ID, and PB_FIELD_OPTION_CHECK_PAGE repeats
	 * PB_FIELD_CHECK_PAGE, so either name of each pair selects the same key.
	 */
	public static final String PB_FIELD_CCBSSID= "CustomerID";
	public static final String PB_FIELD_LOGIN_URL_KEY= "loginURLSubstr";
	public static final String PB_FIELD_OPTION_CHECK_PAGE= "CheckingPage";

	public ACNPhoneBookDb(Context context, String dbName, SQLiteDatabase.CursorFactory factory, Version builtinVersion)
	{
		super(context, dbName, factory, builtinVersion);
		mSsidRecordCache= new HashMap();
	}
	
	public static ACNPhoneBookDb getInstance()
	{
		if (instance== null)
		{
			throw new IxtetorUninitializedException("roamingpb.dat");
		}
		return instance;
	}
	
	/**
	 * Returns the Value of the first Config row whose Key equals the argument, or null when there
	 * is no row, the query fails or no database is available.
	 */
	private String getRawValueForKey(String key)
	{
		String value= null;
		String selection= FIELD_KEY + " = ?";
		Cursor cursor= null;
	
		SQLiteDatabase db= getReadableDatabase();
		if (db != null)
		{
			cursor= db.query(CONFIG_TABLE, new String[] { FIELD_VALUE }, selection, new String[] { key }, null, null, null);
			if (cursor == null)
			{
				ACNLog.d(TAG, "Query configdb failed.");
			}
			else
			{
				if (cursor.moveToNext())
				{
					value= cursor.getString(0);
				}
				else
				{
					ACNLog.d(TAG, "No record match (" + FIELD_KEY + " = " + key + ")");
				}
				cursor.close();
			}
			db.close();
		}
		return value;
	}
	/**
	 * Lists every table name in sqlite_master and compares each one case-sensitively with
	 * "Config", stopping at the first hit.
	 */
	private boolean hasConfigTable()
	{
		boolean result = false;
		SQLiteDatabase db = getReadableDatabase();
		if (db != null)
		{ 
			Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name", null); 
			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					if (cursor.getString(0).equals(CONFIG_TABLE))
					{
						result = true;
						break;
					}
				}
				cursor.close();
				db.close();
			}
			else
			{
				db.close();
			}
		}
		return result;
	}
	/**
	 * Replaces any earlier instance, passing the built-in phonebook version from ACNModuleVersions
	 * to the base class, then opens and closes the database once so the first open happens here
	 * rather than on the first lookup.
	 */
	public static int init(Context context)
	{
		Log.d(TAG, "Init");
		ACNModuleVersions configManager= new ACNModuleVersions(context);
		instance= new ACNPhoneBookDb(context, "roamingpb.dat", null, configManager.getBuiltinPhonebookVersion());
		if (instance == null)
		{
			return IxtetorWifiRoaming.ERR_FAILED;
		}
		else
		{
			SQLiteDatabase db= instance.getReadableDatabase();
			db.close();
			return 0;
		}
	}

	/**
	 * Parses a comma-separated list of key=value options into the record. Keys match
	 * case-insensitively, and unknown keys are ignored. Returns -1 only for empty input or a null
	 * record; bad items are logged and skipped, so 0 does not mean every item was used.
	 */
	private int parseOptions(String optionStr, ACNPhoneBookDbRecord record)
	{
		if (ACNUtility.isStringEmptyOrNull(optionStr))
		{
			ACNLog.d(TAG, "Invoke parseOptions with empty or null options.");
			return -1;
		}
		if (record == null)
		{
			ACNLog.d(TAG, "Invoke parseOptions with null record, can't store the parsed value.");
			return -1;
		}
		String[] optionArray= optionStr.split(",");
		for (String option: optionArray)
		{
			// The split happens at the first "=", so a value may contain "=" but never a comma,
			// because the whole string was already split on commas. An item with an empty key or
			// an empty value is rejected.
			int index= option.indexOf("=");
			if ((index == -1) || (index == 0) || (index == option.length() - 1))
			{
				ACNLog.d(TAG, "Bad option item: " + option);
			}
			else
			{
				String key= option.substring(0, index);
				String value= option.substring(index + 1, option.length());
				if (key.equalsIgnoreCase(PB_FIELD_CUS_PROTO))
				{
					ACNLog.d(TAG, "CustomizedProtocol = "+value);
					try
					{
						// Only the two accepted spellings, compared case-insensitively, give 1;
						// every other value gives 0.
						record.setCustomizedProtocol(value.equalsIgnoreCase("PCCW") || value.equalsIgnoreCase("1") ? 1 : 0);
					}
					catch (NumberFormatException e)
					{
						ACNLog.e(TAG, "Parse CustomizedProtocol failed: " + e.toString());
						ACNLog.e(TAG, e);
					}
				}
				else if (key.equalsIgnoreCase(PB_FIELD_WHITELISTED))
				{
					ACNLog.d(TAG, "WhiteListed = "+value);
					try
					{
						// A non-numeric value is logged and leaves the record's WhiteListed
						// setting untouched.
						record.setWhiteListed(Integer.valueOf(value));
					}
					catch (NumberFormatException e)
					{
						ACNLog.e(TAG, "Parse WhiteListed failed: " + e.toString());
						ACNLog.e(TAG, e);
					}
				}
				else if (key.equalsIgnoreCase(PB_FIELD_WEP_KEY))
				{
					record.setWepKey(value);
				}
				else if (key.equalsIgnoreCase(PB_FIELD_SIM_WEB_SERVER))
				{
					record.setSimWebServer(value);
				}
				else if (key.equalsIgnoreCase(PB_FIELD_FULL_NAME))
				{
					record.setFullName(value);
				}
				else if (key.equalsIgnoreCase(PB_FIELD_OPTION_CHECK_PAGE))
				{
					String[] items= value.split(";");
					if (items != null)
					{
						for (String item: items)
						{
							if (!ACNUtility.isStringEmptyOrNull(item))
							{
								// The split happens at the last "^", so the URL part may itself
								// contain "^" while the content key cannot.
								index= item.lastIndexOf("^");
								if ((index == -1) || (index == 0) || (index == item.length() - 1))
								{
									ACNLog.e(TAG, "Bad configuration in optional checking page:" + item);
								}
								else
								{
									String url= item.substring(0, index);
									String contentKey= item.substring(index + 1);
									try
									{
										URI uri= new URI(url);
										ACNCheckingPage page= new ACNCheckingPage(uri, contentKey);
										record.addOptionalCheckingPage(page);
									}
									catch (URISyntaxException e)
									{
										ACNLog.e(TAG, "checking page URL in phonebook options is invalid! " + url);
									}
								}
							}
							else
							{
								ACNLog.e(TAG, "Bad configuration in optional checking page:" + item);
							}
						}
					}
				}
			}
		}

		return 0;
	}
	
	/**
	 * Parses semicolon-separated key=value tokens, splitting at the first "=" and matching keys
	 * case-insensitively. Each token is tested against every key, so later tests run even after an
	 * earlier one matched.
	 */
	private int parseTokens(String tokens, ACNPhoneBookDbRecord record)
	{
		if (ACNUtility.isStringEmptyOrNull(tokens))
		{
			ACNLog.d(TAG, "Invoke parseTokens with a empty or null tokens");
			return -1;
		}
		if (record == null)
		{
			ACNLog.d(TAG, "Invoke parseTokens, but the record is null, can't store the parsed value.");
			return -1;
		}
		String[] tokenArray= tokens.split(";");
		for (String token: tokenArray)
		{
			int index= token.indexOf("=");
			if ((index == -1) || (index == 0) || (index == token.length() - 1))
			{
				ACNLog.d(TAG, "Bad option item: " + token);
			}
			else
			{
				String key= token.substring(0, index);
				String value= token.substring(index + 1, token.length());
				if (key.compareToIgnoreCase(PB_FIELD_CUS_ID) == 0)
				{
					// Integer.parseInt throws on a non-numeric CustomerID. Nothing catches it
					// here, so it reaches doGetRecord, which then returns null for the whole
					// record.
					record.setCcbSSID(Integer.parseInt(value));
				}
				if (key.compareToIgnoreCase(PB_FIELD_USER_NAME_PREFIX)==0)
				{
					if(ACNUtility.isStringEmptyOrNull(value))
					{
						record.setUserNamePrefix("");
					}
					else
					{
						record.setUserNamePrefix(value);
					}
				}
				if (key.compareToIgnoreCase(PB_FIELD_USER_NAME_SUFFIX)==0)
				{
					if(ACNUtility.isStringEmptyOrNull(value))
					{
						record.setUserNameSuffix("");
					}
					else
					{
						record.setUserNameSuffix(value);
					}
				}
				if (key.compareToIgnoreCase(PB_FIELD_USER_NAME_FORMAT)==0)
				{
					if(ACNUtility.isStringEmptyOrNull(value))
					{
						record.setUserNameFormat("");
					}
					else
					{
						record.setUserNameFormat(value);
					}
				}
				if (key.compareToIgnoreCase(PB_FIELD_LOGIN_PARAM)==0)
				{
					if(ACNUtility.isStringEmptyOrNull(value))
					{
						record.setWisprLoginParameters("");
					}
					else
					{
						record.setWisprLoginParameters(value);
					}
				}
				if (key.compareToIgnoreCase(PB_FIELD_USER_AGENT)==0)
				{
					if(ACNUtility.isStringEmptyOrNull(value))
					{
						record.setUserAgent("");
					}
					else
					{
						record.setUserAgent(value);
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * Returns the stored SSID entry that the given SSID resolves to, or null. The candidates are
	 * the distinct SSIDs in ascending order, so when several entries qualify, the first in sort
	 * order wins.
	 */
	private String ssidFuzzyMatch(String ssid)
	{
		if (ACNUtility.isStringEmptyOrNull(ssid))
		{
			return null;
		}
		Matcher matchResult;
		List values= getAllValuesOfField(PB_FIELD_SSID);
		// The exact case-insensitive pass runs first, so a literal entry equal to the SSID is
		// preferred even if an earlier entry would match it as a pattern.
		for (int i= 0; i < values.size(); i++)
		{
			if (ssid.equalsIgnoreCase((String) values.get(i)))
			{
				ACNLog.d(TAG, ssid + " exactly matches: " + (String) values.get(i));
				return (String) values.get(i);
			}
		}
		// Phonebook SSIDs may be regular expressions
		for (int i= 0; i < values.size(); i++)
		{
			// matches() requires the whole SSID to match. For example, the entry "Cafe.*" matches
			// "cafeGuest" but not "MyCafe". An entry that is not valid regex syntax makes
			// Pattern.compile throw, and nothing catches that here.
			Pattern pattern= Pattern.compile((String) values.get(i), Pattern.CASE_INSENSITIVE);
			matchResult= pattern.matcher(ssid);
			if (matchResult.matches())
			{
				ACNLog.d(TAG, ssid + " fuzzy matches: " + (String) values.get(i));
				return (String) values.get(i);
			}
		}
		return null;
	}
	
	public void clearCache()
	{
		mSsidRecordCache.clear();
	}
	
	/**
	 * Returns the given column from the first Customer row where condField equals condValue
	 * exactly, with no SSID pattern resolution. The column names are concatenated into the query,
	 * and only condValue is bound as an argument.
	 */
	public String doGetFieldValue(String field, String condField, String condValue)
	{
		String value= null;
		if (ACNUtility.isStringEmptyOrNull(field))
		{
			ACNLog.d(TAG, "Invoke doGetFieldValue, but field name is empty or null");
			return null;
		}
		if (ACNUtility.isStringEmptyOrNull(condField))
		{
			ACNLog.d(TAG, "Invoke doGetFieldValue, but keyField is empty or null");
			return null;
		}
		if (ACNUtility.isStringEmptyOrNull(condValue))
		{
			ACNLog.d(TAG, "Invoke doGetFieldValue, but keyValue is mepty or null");
			return null;
		}
		String selection= condField + " = ?";
		Cursor cursor= null;
		SQLiteDatabase db= getReadableDatabase();
		if (db != null)
		{
			cursor= db.query(DEFAULT_TABLE, new String[] { field }, selection, new String[] { condValue }, null, null, null);
			if (cursor == null)
			{
				ACNLog.d(TAG, "Query phonebook failed.");
			}
			else
			{
				if (cursor.moveToNext())
				{
					try
					{
						value= cursor.getString(0);
					}
					catch (Exception e)
					{
						ACNLog.d(TAG, e);
					}
				}
				else
				{
					ACNLog.d(TAG, "No record match (Field = " + condField + ", Value = " + condValue +  ")");
				}
				cursor.close();
			}
			db.close();
		}
		return value;
	}
	
	/**
	 * Opens the database file directly by its path instead of through the helper, runs one
	 * statement, and logs and swallows any SQLException so callers are never told it failed.
	 */
	public void execSQL(String sql)
	{
		SQLiteDatabase db= SQLiteDatabase.openDatabase(mContext.getDatabasePath(mName).getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		try
		{
			db.execSQL(sql);
		}
		catch (SQLException e)
		{
			ACNLog.d(TAG, "Failed to execute sql: " + sql);
			ACNLog.d(TAG, "Error is: " + e.toString());
		}
		db.close();
	}
	
	/**
	 * Returns the distinct values of a Customer column in ascending order. It returns null for an
	 * empty field name or when no database is available, and an empty list when the query cursor
	 * is null.
	 */
	public List getAllValuesOfField(String field)
	{
		if (ACNUtility.isStringEmptyOrNull(field))
		{
			ACNLog.d(TAG, "Invoke getAllValuesOfField, but the field name is empty or null");
			return null;
		}
		Cursor cursor= null;
		List result= null;
		SQLiteDatabase db= getReadableDatabase();
		if (db != null)
		{
			result= new ArrayList();
			// Putting DISTINCT into the column string makes the generated statement SELECT
			// DISTINCT field, because query() places the column list right after SELECT.
			cursor = db.query(DEFAULT_TABLE, new String[]{ " DISTINCT " + field }, null, null, null, null, field);
			if (cursor!=null)
			{
				String item;
				while (cursor.moveToNext())
				{
					try
					{
						item= cursor.getString(0);
						result.add(item);
					}
					catch (Exception e)
					{
						ACNLog.d(TAG, e);
					}
				}
				cursor.close();
			}
			else
			{
				ACNLog.d(TAG, "Query phonebook failed.");
			}
			db.close();
		}
		return result;
	}
	
	/**
	 * Like doGetFieldValue, except that an SSID condition is first resolved with ssidFuzzyMatch.
	 * The row is then looked up by the matched entry text: for example "cafeGuest" resolves to
	 * "Cafe.*", and the query uses SSID = 'Cafe.*'.
	 */
	public String getFieldValue(String field, String condField, String condValue)
	{
		if (ACNUtility.isStringEmptyOrNull(field))
		{
			ACNLog.d(TAG, "Invoke getFieldValue, but field name is empty or null");
			return null;
		}
		if (ACNUtility.isStringEmptyOrNull(condField))
		{
			ACNLog.d(TAG, "Invoke getFieldValue, but value is empty or null");
			return null;
		}
		if (ACNUtility.isStringEmptyOrNull(condValue))
		{
			ACNLog.d(TAG, "Invoke getFieldValue, but value is empty null");
			return null;
		}
		String value= null, match;
		if (condField.equals(PB_FIELD_SSID))
		{
			match= ssidFuzzyMatch(condValue);
			if (ACNUtility.isStringEmptyOrNull(match))
			{
				return null;
			}
			else
			{
				value= doGetFieldValue(field, condField, match);
			}
		}
		else
		{
			value= doGetFieldValue(field, condField, condValue);
		}
		return value;
	}
	
	/**
	 * Returns null when the file has no Config table. Otherwise it fills version and release date,
	 * and sets a default checking page only when its URL is present and parses. Each
	 * getRawValueForKey call opens and closes the database separately.
	 */
	public ACNPbInfo getPhoneBookInfo()
	{
		if (hasConfigTable())
		{
			ACNPbInfo info= new ACNPbInfo();
			String raw;
			raw= getRawValueForKey(CONFIG_PB_VERSION);
			info.setPbVersion(raw);
			raw= getRawValueForKey(CONFIG_PB_RELEASE_DATE);
			info.setReleaseDate(raw);
			raw= getRawValueForKey(CONFIG_PB_DEFAULT_CHECKING_PAGE);
			String content= getRawValueForKey(CONFIG_PB_DEFAULT_CHECKING_PAGE_CONTENT);
			if (raw != null)
			try
			{
				URI uri= new URI(raw);
				// The content key may be null here when the Config table has no
				// DefaultCheckingContent row.
				ACNCheckingPage page= new ACNCheckingPage(uri, content);
				info.setDefaultCheckingPage(page);
			}
			catch (URISyntaxException e)
			{
				ACNLog.e(TAG, "Error when parsing default checking page in config table in pb:" + raw);
			}
			return info;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * 
	 * @param field column to match
	 * @param value value the column must equal
	 * @return matches a ACNPhoneBookDbRecord or null
	 */
	private ACNPhoneBookDbRecord doGetRecord(String field, String value)
	{
		ACNPhoneBookDbRecord record= null;
		if (ACNUtility.isStringEmptyOrNull(field))
		{
			ACNLog.d(TAG, "Invoke doGetRecord, but field name is empty or null");
			return null;
		}
		if (ACNUtility.isStringEmptyOrNull(value))
		{
			ACNLog.d(TAG, "Invoke doGetRecord, value is empty or null");
			return null;
		}
		Cursor cursor= null;
		SQLiteDatabase db= getReadableDatabase();
		if (db != null)
		{
			// The column order of this projection fixes the indexes 0 to 12 read below, so both
			// must change together.
			cursor= db.query(DEFAULT_TABLE, new String[]{ PB_FIELD_ID, PB_FIELD_SSID, PB_FIELD_OP_NAME, PB_FIELD_COUNTRY_NAME, PB_FIELD_TOKENS, 
					PB_FIELD_CHECK_PAGE, PB_FIELD_CHECK_PAGE_KEY, PB_FIELD_LOGIN_URL_KEY, PB_FIELD_OPTINOS, 
					PB_FIELD_RATE, PB_FIELD_COMMERCIAL_TIME, PB_FIELD_EXPIRED_TIME, PB_FIELD_PRIORITY }, field + " = ?", new String[] { value }, null, null, null);
			if (cursor == null)
			{
				ACNLog.d(TAG, "Query phonebook failed.");
			}
			else
			{
				int id;
				String ssid, opName, country;
				String checkingPage, checkingPageContentKey, loginURLSubstr;
				String tokens, options;
				String hashedSsid;
				String content;
				float rate;
				long commercialTime;
				long expiredTime;
				int priority;
				// Only the first matching row is used. Any exception while reading, decrypting or
				// parsing sets the result to null rather than returning a partial record.
				if (cursor.moveToNext())
				{
					try
					{
						id= cursor.getInt(0);
						ssid= cursor.getString(1);
						opName= cursor.getString(2);
						country= cursor.getString(3);
						tokens= cursor.getString(4);
						checkingPage= cursor.getString(5);
						checkingPageContentKey= cursor.getString(6);
						loginURLSubstr= cursor.getString(7);
						options= cursor.getString(8);
						rate = cursor.getFloat(9);
						commercialTime= cursor.getLong(10);
						expiredTime= cursor.getLong(11);
						priority= cursor.getInt(12);
						// 3DES key and IV are derived from the Base64 form of the SSID
						Base64 base64= new Base64();
						// getBytes uses the platform default charset. For the SSID "ab" the Base64
						// form is "YWI=". The key is then "YWI=" followed by the first 20
						// characters of the constant, and the IV is "YWI=" followed by its first
						// 4.
						hashedSsid= base64.encodeToString(ssid.getBytes());
						// Line breaks are removed so any that the encoder inserts never become
						// part of the key or IV.
						hashedSsid= hashedSsid.replace("\n", "");
						hashedSsid= hashedSsid.replace("\r", "");
						// Appending the 24-character constant guarantees at least 24 characters,
						// so both substring calls succeed even for an empty SSID.
						content= hashedSsid + "0123456789ABCDEF12345678";
						String key= content.substring(0, 24);
						String iv= content.substring(0, 8);
						options= ACNUtility.decrypteUseBase643DES(options, key, iv);
						tokens= ACNUtility.decrypteUseBase643DES(tokens, key, iv);
						record= new ACNPhoneBookDbRecord();
						// Options and tokens are parsed before the column values are set, and
						// their -1 results for empty input are ignored, so a row without options
						// still yields a record.
						parseOptions(options, record);
						parseTokens(tokens, record);
						record.setId(id);
						record.setSSID(ssid);
						record.setOperatorName(opName);
						record.setCountryName(country);
						record.setCheckingPage(checkingPage);
						record.setCheckingPageContent(checkingPageContentKey);
						record.setLoginURLSubstr(loginURLSubstr);
						record.setRetailRate(rate);
						record.setCommercialTime(commercialTime);
						record.setExpiredTime(expiredTime);
						record.setRoamingPriority(priority);
					}
					catch (Exception e)
					{
						ACNLog.d(TAG, e);
						record= null;
					}
				}
				cursor.close();
			}
			db.close();
		}
		return record;
	}

	/**
	 * For SSID lookups, the cache is checked before pattern resolution. A failed resolution is
	 * cached under the queried string, and a found record is cached under the matched phonebook
	 * entry, so a query hits the cache only when it equals one of those keys. Lookups on other
	 * fields are never cached.
	 */
	public ACNPhoneBookDbRecord getRecord(String field, String value)
	{
		if (ACNUtility.isStringEmptyOrNull(field))
		{
			ACNLog.d(TAG, "field name is empty or null");
			return null;
		}
		if (ACNUtility.isStringEmptyOrNull(value))
		{
			ACNLog.d(TAG, "value is empty or null");
			return null;
		}
		ACNPhoneBookDbRecord record= null;

		if (field.equals(PB_FIELD_SSID))
		{
			if (mSsidRecordCache.containsKey(value))
			{
				record= (ACNPhoneBookDbRecord) mSsidRecordCache.get(value);
				return record;
			}
			String match= ssidFuzzyMatch(value);
			if (ACNUtility.isStringEmptyOrNull(match))
			{
				mSsidRecordCache.put(value, null);
				return null;
			}
			else
			{
				value= match;
			}
		}
		record= doGetRecord(field, value);
		if (field.equals(PB_FIELD_SSID))
		{
			mSsidRecordCache.put(value, record);
		}
		return record;
	}
	
	/**
	 * Unlike getAllValuesOfField, this returns null rather than an empty list when no row matches.
	 * String.valueOf turns a null condValue into the text "null", which is then matched literally.
	 */
	public List getValues(String table, String field, String condField, String condValue)
	{
		List vector= null;
		Cursor cursor= null;
		SQLiteDatabase db= getReadableDatabase();
		if (db != null)
		{
			cursor= db.query(table, new String[] { "DISTINCT " + field }, condField + " = ?", new String[] { String.valueOf(condValue) }, null, null, field);
			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					if (vector == null)
					{
						vector= new ArrayList();
					}
					vector.add(cursor.getString(0));
				}
				cursor.close();
			}
			else
			{
				ACNLog.d(TAG, "Query database failed.");
			}
			db.close();
		}
		return vector;
	}

	/**
	 * Stores the version through ACNModuleVersions, not in the phonebook file, using a fresh
	 * ACNModuleVersions on every call.
	 */
	@Override
	public void setVersion(Version version)
	{
		ACNModuleVersions configManager= new ACNModuleVersions(mContext);
		configManager.setPhoneBookVersion(version);
	}

	@Override
	public Version getVersion()
	{
		ACNModuleVersions configManager= new ACNModuleVersions(mContext);
		return configManager.getPhoneBookVersion();
	}
}
