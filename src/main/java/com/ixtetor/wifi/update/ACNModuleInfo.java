/*
 * Describes one installed module by name, file path and version string, and serializes itself as
 * exactly those three strings in a fixed order. dump logs the same three values at debug level.
 */
package com.ixtetor.wifi.update;

import com.ixtetor.wifi.utility.ACNLog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ACNModuleInfo implements Serializable
{
    private static final String TAG = "ACNModuleInfo";

    private static final long serialVersionUID = 4844073818170082589L;

    private String version; // Module version
    private String path; // The file full path name
    private String name; // The name of the module

    public ACNModuleInfo(String name, String path, String version)
    {
        this.version = version;
        this.path = path;
        this.name = name;
    }

    /**
     * Reads the fields in the order writeObject writes them (name, path, version); changing one
     * order without the other swaps the values on load.
     */
    private void readObject(ObjectInputStream s) throws IOException
    {
        this.name = s.readUTF();
        this.path = s.readUTF();
        this.version = s.readUTF();
    }

    /**
     * writeUTF throws NullPointerException for a null string, so all three fields must be non-null
     * before the object is serialized.
     */
    private void writeObject(ObjectOutputStream s) throws IOException
    {
        s.writeUTF(this.name);
        s.writeUTF(this.path);
        s.writeUTF(this.version);
    }

    public void dump()
    {
        ACNLog.d(TAG, "name = " + this.name);
        ACNLog.d(TAG, "path = " + this.path);
        ACNLog.d(TAG, "version = " + this.version);
    }

    public String getName()
    {
        return name;
    }

    public String getPath()
    {
        return path;
    }

    public String getVersion()
    {
        return version;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

}
