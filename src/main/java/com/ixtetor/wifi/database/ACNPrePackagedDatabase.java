/*
 * Provides a SQLite database that ships inside the app as raw resources. init stores the Context
 * in the inherited mContext, then copies the database into the app's database directory if no file
 * is there yet. The resource is found from the database name cut at its first dot. It is either a
 * single raw resource or a run of numbered parts, _part_0, _part_1 and so on, joined in order. On
 * a failed copy, init deletes the partial file and returns ERR_FAILED. openReadWriteDb reads
 * mContext, so init must run first.
 */
package com.ixtetor.wifi.database;

import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;
import com.ixtetor.wifi.utility.FileHelper;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ACNPrePackagedDatabase extends ACNDatabase {
	private static final String TAG = "ACNPrePackagedDatabase";
	
	public ACNPrePackagedDatabase(String dbName) {
		super(dbName);
	}
	
	protected void copyFromPackageBundle() throws IOException {
		File file = mContext.getDatabasePath(mDbName);
		// Creates the parent directory if missing, because FileOutputStream cannot create a file
		// in a directory that does not exist.
		if (!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		
		String fileName = mDbName;
		String theResourceName = fileName;
		
		// Raw resource names carry no extension. For example, "roamingdb.dat" becomes "roamingdb",
		// and "a.b.db" becomes "a". A name such as ".db" gives an empty string and is rejected
		// below.
		int pos = fileName.indexOf(".");
		if (pos != -1) {
			theResourceName = fileName.substring(0, pos);
		}
		if (ACNUtility.isStringEmptyOrNull(theResourceName)) {
			ACNLog.d(TAG, "Can't get resource name for file name: " + fileName);
			throw new FileNotFoundException("Can't get resource name for file name: " + fileName);
		}
		
		String packageName = mContext.getPackageName();
		
		// try to see whether there is only one file
		int rawId = mContext.getResources().getIdentifier(theResourceName, "raw", packageName);		
		if (rawId == 0) {
			// try to see whether there are parts
			int rawId0 = mContext.getResources().getIdentifier(theResourceName + "_part_0", "raw", packageName);
			if (rawId0 == 0) {
				throw new FileNotFoundException("Can't get resource name for file name: " + fileName);
			} else {
				// The false flag truncates any existing file, so the parts are written from the
				// start.
				FileOutputStream out = new FileOutputStream(mContext.getDatabasePath(mDbName), false);
				
				int partNum = 0;
				int rawIdPart = rawId0;
				// Parts are appended in index order until the first index with no resource. For
				// example, if _part_0 to _part_2 exist, three parts are copied and partNum ends at
				// 3. Any part after a gap is never read.
				while (rawIdPart != 0) {
					InputStream in = mContext.getResources().openRawResource(rawIdPart);
					FileHelper.copy(in, out);
					IOUtils.closeQuietly(in);
					
					partNum++;
					rawIdPart = mContext.getResources().getIdentifier(theResourceName + "_part_" + partNum,
							                                          "raw",
							                                          packageName);
				}
				
				IOUtils.closeQuietly(out);
			}
		} else {
			InputStream in = mContext.getResources().openRawResource(rawId);
		    FileOutputStream out = new FileOutputStream(mContext.getDatabasePath(mDbName), false);
		    
		    FileHelper.copy(in, out);
		    
		    IOUtils.closeQuietly(in);
		    IOUtils.closeQuietly(out);
		}
	}
	
	/**
	 * Returns 0 if the file already existed or the copy succeeded, and
	 * IxtetorWifiRoaming.ERR_FAILED if the copy threw IOException.
	 */
	public int init(Context context) {
		mContext = context;
		
		if (needCopy()) {
			// if copying is needed, just handle IOException
			ACNLog.d(TAG, "Need copy");
			try {
				copyFromPackageBundle();
			} catch (IOException ex) {
				ACNLog.d(TAG, "Failed to copy with error: " + ex.toString());
				ACNLog.d(TAG, ex);
				// Removes the partial file so that needCopy is true again and the next init
				// retries the copy.
				mContext.getDatabasePath(mDbName).delete();
				return IxtetorWifiRoaming.ERR_FAILED;
			}
		}
		
		return 0;
	}
	
	protected boolean needCopy() {
		File dbFile = mContext.getDatabasePath(mDbName);
		ACNLog.d(TAG, "db file path: " + dbFile.getAbsolutePath());
		// Checks only that the file exists. An existing file, even an outdated one, is never
		// replaced here.
		return (!dbFile.exists());
	}
	
	/**
	 * Passing only NO_LOCALIZED_COLLATORS opens the file read-write, because OPEN_READWRITE is the
	 * zero flag. If opening fails, the error is logged and null is returned, so callers must check
	 * for null.
	 */
	protected SQLiteDatabase openReadWriteDb() {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(
						mContext.getDatabasePath(mDbName).getAbsolutePath(),
						null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException ex) {
			ACNLog.e(TAG, ex);
		}
		
		return db;
	}
}
