/*
 * Holds one database row as pairs of column name and string value, filled by the ACNDatabase read
 * methods.
 */
package com.ixtetor.wifi.database;

import java.util.HashMap;

public class ACNDatabaseRecord {
    
    private HashMap mKeyValuePairs = new HashMap();
       
    public String getValue(String fieldName)
    {
        return (String) mKeyValuePairs.get(fieldName);
    }
    
    /**
     * Returns the value previously stored under fieldName, or null; a repeated name overwrites.
     */
    public String setValue(String fieldName, String value)
    {
        return (String) mKeyValuePairs.put(fieldName, value);
    }
    
    
}
