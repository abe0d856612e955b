/*
 * Keeps an app database file in step with a copy bundled as a raw resource. On construction, init
 * copies the bundled file in when none exists, then compares the version the subclass reports with
 * the one passed in: an older stored database is overwritten by the bundled copy, and a newer one
 * is kept with a warning. Subclasses supply getVersion and setVersion to read and record that
 * version. The public getters open a new SQLite handle on the file with every call.
 */
package com.ixtetor.wifi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.FileHelper;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

abstract public class ACNBuiltinDb {
	private static final String TAG = ACNBuiltinDb.class.getSimpleName();
	protected final Context mContext;
	protected final String mName;
	protected final SQLiteDatabase.CursorFactory mFactory;
	/**
	 * Version of the bundled database; any stored version below it causes the file to be replaced.
	 */
	protected final Version mNewVersion;

	private SQLiteDatabase mDatabase = null;
	/**
	 * Set while init runs, so a re-entrant call fails with IllegalStateException instead of
	 * copying the file a second time; close also refuses to run while it is set.
	 */
	private boolean mIsInitializing = false;

	public ACNBuiltinDb(Context context, String name,
			SQLiteDatabase.CursorFactory factory, Version version) {
		if (version == null) {
			throw new IllegalArgumentException("Version is null");
		}

		mContext = context;
		mName = name;
		mFactory = factory;
		mNewVersion = version;
		// init runs from this constructor, so the subclass's getVersion, setVersion and
		// onInstalled execute before the subclass's own field initializers and constructor body,
		// and must not rely on them.
		init();
	}

	private void copyDbFromAPK() {
		Log.d(TAG, "copyDbFromAPK");
		File dbFile = mContext.getDatabasePath(mName);

		// Deleting first means any data held in the stored database is discarded and replaced by
		// the bundled contents.
		dbFile.delete();
		File dirFile = dbFile.getParentFile();
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		final String packageName = mContext.getPackageName();
		// The raw resource is found by the database name without its extension, e.g. mName
		// "phonebook.db" resolves to the raw resource "phonebook" in this package.
		final int resId = mContext.getResources().getIdentifier(
				FilenameUtils.getBaseName(mName), "raw", packageName);
		InputStream from = mContext.getResources().openRawResource(resId);
		try {
			FileHelper.copy(from, dbFile);
		} catch (IOException e) {
			Log.e(TAG, "error:" + e);
			dbFile.delete();
		}
		// A failed copy is logged and its partial file removed, so the next open copies it again.
		// The stream is closed either way.
		IOUtils.closeQuietly(from);
	}

	private synchronized SQLiteDatabase getReadableDatabase2() {
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}

		if (mIsInitializing) {
			throw new IllegalStateException("getReadableDatabase called recursively");
		}

		try {
			return getWritableDatabase();
		} catch (SQLiteException e) {
			if (mName == null)
				throw e;

			Log.e(TAG, "Couldn't open " + mName + " for writing (will try read-only):", e);
		}

		SQLiteDatabase db = null;
		try {
			mIsInitializing = true;
			String path = mContext.getDatabasePath(mName).getPath();
			db = SQLiteDatabase.openDatabase(path, mFactory, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (!getVersion().equals(mNewVersion)) {
			    ACNLog.w(TAG, "Ixtetor assumes db has back compatibility:" + getVersion() + " to " + mNewVersion + ": " + path);
			}
			onOpen(db);
			Log.w(TAG, "Opened " + mName + " in read-only mode");
			mDatabase = db;
			return mDatabase;
		} finally {
			mIsInitializing = false;
			if (db != null && db != mDatabase)
				db.close();
		}
	}

	private synchronized SQLiteDatabase getWritableDatabase2() {
		if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
			return mDatabase; // The database is already open for business
		}

		if (mIsInitializing) {
			throw new IllegalStateException("getWritableDatabase called recursively");
		}

		boolean success = false;
		SQLiteDatabase db = null;
		try {
			mIsInitializing = true;
			File dbFile = mContext.getDatabasePath(mName);

			if (!dbFile.exists()) {
				copyDbFromAPK();
				onInstalled();
				setVersion(mNewVersion);
			}

			Version version = getVersion();
			if (!version.equals(mNewVersion)) {
				if (version.compareTo(mNewVersion) > 0) {
				    ACNLog.w(TAG, "Ixtetor assumes db has back compatibility:" + version + " to " + mNewVersion + ": " + mName);
				} else {
					// older db: replace it with the bundled copy first, then run the upgrade hook
					copyDbFromAPK();
					setVersion(mNewVersion);
					onUpgrade(null, version, mNewVersion);
				}
			}

			db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), mFactory, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			onOpen(db);
			success = true;
			return db;
		} finally {
			mIsInitializing = false;
			if (success) {
				if (mDatabase != null) {
					try {
						mDatabase.close();
					} catch (Exception e) {
					}
				}
				mDatabase = db;
			} else {
				if (db != null)
					db.close();
			}
		}
	}

	private void init() {
		if (mIsInitializing) {
			throw new IllegalStateException("ACNBuiltinDb init called recursively");
		}

		try {
			mIsInitializing = true;
			File dbFile = mContext.getDatabasePath(mName);
			// A missing file means a first install: copy the bundled database, let the subclass
			// react, then record the bundled version so the comparison below finds the versions
			// equal.
			if (!dbFile.exists()) {
				copyDbFromAPK();
				onInstalled();
				setVersion(mNewVersion);
			}
			// an older db is replaced by the bundled copy; a newer one is kept
			final Version version = getVersion();
			if (!version.equals(mNewVersion)) {
				// A positive compareTo means the stored database is newer than the bundled one, so
				// the file is left untouched and only a warning is logged.
				if (version.compareTo(mNewVersion) > 0)
					ACNLog.w(TAG, "Ixtetor assumes db has back compatibility:" + version + " to " + mNewVersion + ": " + mName);
				else {
					// Unlike a first install, onInstalled is not called here; only the version
					// written by setVersion changes.
					copyDbFromAPK();
					setVersion(mNewVersion);
				}
			}
		} finally {
			mIsInitializing = false;
		}
	}

	/**
	 * Only the cached mDatabase is released; handles returned by getReadableDatabase and
	 * getWritableDatabase are never stored there, so their callers must close them.
	 */
	public synchronized void close() {
		if (mIsInitializing)
			throw new IllegalStateException("Closed during initialization");

		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	abstract public Version getVersion();

	/**
	 * Each call opens a separate read-only handle; on any open failure the error is logged and
	 * null is returned, so callers must check for null.
	 */
	public synchronized SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase sqLiteDB = null;
		String dbPath = mContext.getDatabasePath(mName).getAbsolutePath();
		try {
			sqLiteDB = SQLiteDatabase.openDatabase(dbPath, mFactory, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (Exception e) {
			ACNLog.e(TAG, "Unable to open db with error:" + e);
		}
		return sqLiteDB;
	}

	/**
	 * Same as the read-only getter but opens read-write; synchronized serializes only the opening,
	 * not later use of the returned handle.
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase sqLiteDB = null;
		String dbPath = mContext.getDatabasePath(mName).getAbsolutePath();
		try {
			sqLiteDB = SQLiteDatabase.openDatabase(dbPath, mFactory, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (Exception e) {
			ACNLog.e(TAG, "Unable to open db with error:" + e);
		}
		return sqLiteDB;
	}

	/**
	 * Hook called by init right after a first-time copy and before setVersion; by default it does
	 * nothing.
	 */
	public void onInstalled() {
	}

	public void onOpen(SQLiteDatabase db) {
	}

	public void onUpgrade(SQLiteDatabase db, Version oldVersion, Version newVersion) {
	}

	/**
	 * Must persist the version so a later getVersion returns it; otherwise init would find the
	 * versions unequal and copy the bundled file again on every construction.
	 */
	abstract public void setVersion(Version version);
}
