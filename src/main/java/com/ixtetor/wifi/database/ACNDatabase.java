/*
 * Base for SQLite-backed stores that run statements and read rows or single columns by equality
 * match. Subclasses supply init and openReadWriteDb. Each read opens a connection through
 * openReadWriteDb and runs one query. It copies the results out of the cursor into strings or
 * ACNDatabaseRecord maps, then closes the cursor and the connection, so returned data stays usable
 * after the call. Read methods return null rather than an empty result when nothing matches or the
 * database cannot be opened.
 */
package com.ixtetor.wifi.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixtetor.wifi.utility.ACNLog;

import java.util.ArrayList;
import java.util.List;

public abstract class ACNDatabase {
    private static final String TAG = ACNDatabase.class.getName();
    /**
     * Database file name given to the constructor, read by subclasses when they build their open
     * helper.
     */
    String mDbName;
    Context mContext;
    
    public ACNDatabase(String dbname)
    {
        mDbName = dbname;
    }
    
    /**
     * Subclass set-up hook returning an int status code whose meaning each subclass defines.
     */
    public abstract int init(Context ctx);
    /**
     * Must return an open writable connection or null when none can be opened; every caller here
     * closes what it gets.
     */
    protected abstract SQLiteDatabase openReadWriteDb();
        
    public void execSQL(String sql)
    {
        SQLiteDatabase db = openReadWriteDb();
        
        // Unlike the read methods, a failed open here is raised as an exception rather than passed
        // back as null.
        if(db == null)
            throw new SQLiteException("Can't open database");
        
        try {
            db.execSQL(sql);
        } finally {
            // Closed in finally so the connection is released even when the statement throws.
            db.close();
        }
    }
    
    /**
     * Returns the first row whose field equals value, with each column copied as a string keyed by
     * column name, or null if no row matches, the open fails or the cursor is null.
     */
    public ACNDatabaseRecord getRecord(String tableName, String field, String value)
    {
        ACNDatabaseRecord record   = null;
        SQLiteDatabase    database = openReadWriteDb();

        if (database != null)
        {
            // Only value is bound as a parameter; tableName and field go into the SQL text as
            // given, so they must be valid SQL identifiers.
            Cursor cursor = database.rawQuery("select * from " + tableName
                    + " where " + field + " = ?" + " limit 1", new String[] {String.valueOf(value)});
            if (cursor != null)
            {
                String fieldNames[] = cursor.getColumnNames();
                // With limit 1 this loop runs at most once; it builds a fresh record for each row,
                // so only the last row read is kept.
                while (cursor.moveToNext())
                {
                    record = new ACNDatabaseRecord();
                    for (String fieldname : fieldNames)
                    {
                        // Every column is read with getString, so numeric columns come back in
                        // text form.
                        String fieldvalue = cursor.getString(cursor.getColumnIndex(fieldname));
                        record.setValue(fieldname, fieldvalue);
                    }
                }
                cursor.close();
            }
            else
                ACNLog.d(TAG, "Query database failed.");

            database.close();
        }
        return record;
    }

    /**
     * Same query as getRecord without the limit: returns every matching row in cursor order, or
     * null, not an empty list, when none match.
     */
    public List getRecords(String tableName, String field, String value)
    {
        List records = null;
        SQLiteDatabase db = openReadWriteDb();

        if (db != null)
        {
            Cursor cursor = db.rawQuery("select * from " + tableName
                    + " where " + field + " = ?", new String[] {String.valueOf(value)});
            if (cursor != null)
            {
                String fieldnames[] = cursor.getColumnNames();
                while (cursor.moveToNext())
                {
                    // The list is created on the first row, which is why a query with no matches
                    // returns null.
                    if (records == null)
                        records = new ArrayList(); // create one
                    ACNDatabaseRecord record = new ACNDatabaseRecord();
                    for (String fieldname : fieldnames)
                    {
                        String fieldvalue = cursor.getString(cursor.getColumnIndex(fieldname));
                        record.setValue(fieldname, fieldvalue);
                    }
                    records.add(record);
                }
                cursor.close();
            }
            else
                ACNLog.d(TAG, "Query database failed.");

            db.close();
        }
        return records;
    }
    
    /**
     * Reads one column from the first row where whereField equals whereValue; null when nothing
     * matches or the database cannot be opened.
     */
    public String getValue(String table, String field, String whereField, String whereValue)
    {
        String          value = null;
        SQLiteDatabase db    = openReadWriteDb();
        
        if(db != null)
        {   
            // the limit clause is appended to the selection
            String where = whereField + " = ?" + " limit 1";
            
            // For whereField ssid the selection is ssid = ? limit 1, which query places after
            // WHERE, so at most one row comes back and the loop below keeps it.
            Cursor cursor = db.query(table, new String[] {field}, 
                    where, new String[] {String.valueOf(whereValue)}, null, null, null);
            
            if(cursor != null)
            {
                while(cursor.moveToNext())
                {
                    value = cursor.getString(0);
                }
                cursor.close();
            }
            else
                ACNLog.d(TAG, "Query database failed.");
            
            db.close();
        }
        
        return value;
    }
    
    /**
     * Package-private: lists the distinct values of one column across the whole table, sorted by
     * that column, or null when the table has no rows.
     */
    List getValues(String table, String field)
    {
        List            values = null;
        
        SQLiteDatabase db = openReadWriteDb();
        
        if(db != null)
        {   
            // DISTINCT travels inside the column name, giving SELECT DISTINCT field FROM table
            // ORDER BY field.
            Cursor cursor = db.query(table, new String[]{"DISTINCT " + field}, 
                    null, null, null, null, field);
            
            if(cursor != null)
            {
                while(cursor.moveToNext())
                {
                    if(values == null)
                        values = new ArrayList();
                    
                    values.add(cursor.getString(0));
                }
                cursor.close();
            }
            else
                ACNLog.d(TAG, "Query database failed.");
            
            db.close();
        }
        
        return values;
    }
    
    /**
     * Same as the two-argument form, but limited to rows where whereField equals the bound
     * whereValue.
     */
    public List getValues(String table, String field, String whereField, String whereValue)
    {
        List            values = null;
        
        SQLiteDatabase db = openReadWriteDb();
        
        if(db != null)
        {   
            String where = whereField + " = ?";
            
            Cursor cursor = db.query(table, new String[]{"DISTINCT " + field}, 
                    where, new String[] {String.valueOf(whereValue)}, null, null, field);
            
            if(cursor != null)
            {
                while(cursor.moveToNext())
                {
                    if(values == null)
                        values = new ArrayList();
                    
                    values.add(cursor.getString(0));
                }
                cursor.close();
            }
            else
                ACNLog.d(TAG, "Query database failed.");
            
            db.close();
        }
        
        return values;
    }
}
