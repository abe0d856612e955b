/*
 * Open helper that forwards schema creation and upgrade to the ACNDynamicCreatedDatabase that owns
 * it, so each subclass keeps its schema steps in its own hooks.
 */
package com.ixtetor.wifi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ACNDynamicDatabaseHelper extends SQLiteOpenHelper 
{
    /**
     * Set once in the constructor; it reaches the owner's protected hooks because both classes
     * share the package.
     */
    final ACNDynamicCreatedDatabase owner;

    ACNDynamicDatabaseHelper(ACNDynamicCreatedDatabase parent, Context context, String dbname, SQLiteDatabase.CursorFactory cursorFactory, int version) 
    {
        super(context, dbname, cursorFactory, version);
        owner = parent;
    }

    @Override
    public void onCreate(SQLiteDatabase db) 
    {   
        owner.onCreateDatabase(db);        
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
        owner.onUpgradeDatabase(db, oldVersion, newVersion);        
    }  
}
