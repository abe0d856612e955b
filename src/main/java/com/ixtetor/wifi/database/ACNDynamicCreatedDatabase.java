/*
 * Database whose schema is built on demand by an SQLiteOpenHelper. Opening the writable connection
 * lets the helper create or upgrade the file, and it hands those steps back to the subclass
 * through onCreateDatabase and onUpgradeDatabase. An open failure is logged and becomes a null
 * connection rather than an exception.
 */
package com.ixtetor.wifi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtetor.wifi.utility.ACNLog;

public abstract class ACNDynamicCreatedDatabase extends ACNDatabase {
    
    private static final String TAG = "ACNDynamicCreatedDatabase";

    
    private SQLiteOpenHelper openHelper ;
    
    ACNDynamicCreatedDatabase(String dbname)
    {
        super(dbname);
        // Version 1 is passed to the helper; raising it is what makes onUpgradeDatabase run
        // against an existing file.
        openHelper = new ACNDynamicDatabaseHelper(this, mContext, mDbName, null, 1);
    }
        
    @Override
    public int init(Context ctx)
    {
        // Returns 0 once a connection opens and is closed again, 1000 when it cannot be opened;
        // the open may run schema creation.
        int rc = 0;
        
        SQLiteDatabase database = openReadWriteDb();
        
        if(database == null)
            rc = 1000; // database could not be opened
        else
           database.close();
        
        return rc;
    }
    
    protected abstract void onCreateDatabase(SQLiteDatabase db);
    protected abstract void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion);


    @Override
    protected SQLiteDatabase openReadWriteDb()
    {
        SQLiteDatabase database = null;
        
        // getWritableDatabase may run the create or upgrade callbacks on first open; any
        // SQLiteException is logged and turned into a null return.
        try
        {
            database = openHelper.getWritableDatabase();
        }
        catch (SQLiteException e)
        {
            ACNLog.e(TAG, "Failed to open writable database with error: " + e);
            ACNLog.e(TAG, e);
        }
        
        return database;
    }
}
