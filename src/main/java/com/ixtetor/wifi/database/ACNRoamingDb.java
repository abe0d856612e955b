/*
 * Keeps one shared ACNRoamingDb for the file "roamingdb.dat". init builds it with the built-in
 * version from ACNModuleVersions, then opens the database once and closes it at once, so any
 * first-open work happens during init. getInstance throws until init has run.
 */
package com.ixtetor.wifi.database;

import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixtetor.wifi.config.ACNModuleVersions;
import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.roaming.IxtetorUninitializedException;

public class ACNRoamingDb extends ACNBuiltinDb {
	private static final String DEFAULT_TABLE = "HotspotDBList";
	private static final String tag = ACNRoamingDb.class.getSimpleName();
	/**
	 * Replaced on every call to init. It is not synchronized.
	 */
	private static ACNRoamingDb instance = null;
	
	public ACNRoamingDb(Context context, String name, SQLiteDatabase.CursorFactory factory, Version ver) {
		super(context, name, factory, ver);
	}
	
	public static ACNRoamingDb getInstance() {
		if (instance == null) {
			throw new IxtetorUninitializedException("roamingdb.dat");
		}
		
		return instance;
	}
	
	public static int init(Context context) {
		Log.d(tag, "Init");
		instance = new ACNRoamingDb(context, "roamingdb.dat", null,
			new ACNModuleVersions(context).getBuiltinRoamingDbVersion());
		if (instance == null)
			return IxtetorWifiRoaming.ERR_FAILED;
		else {
			instance.getReadableDatabase().close();
			return 0;
		}
	}
	
	public Version getVersion() {
		// Reads the stored roaming-database version, which is separate from the built-in version
		// that init passes to the constructor.
		return new ACNModuleVersions(mContext).getRoamingDbVersion();
	}
	
	public void setVersion(Version version) {
		// Saves the version through ACNModuleVersions, so getVersion returns it on later calls.
		new ACNModuleVersions(mContext).setRoamingDbVersion(version);
	}
}
