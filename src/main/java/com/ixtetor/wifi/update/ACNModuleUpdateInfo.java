/*
 * Carries what is needed to apply or roll back one module update: module name, old and new
 * versions, the update, backup and target file paths, the update way, checksum, download URL and a
 * restart flag. It is a mutable bean whose custom serialization writes each field as a primitive
 * in a fixed order, turning null strings into empty strings and a null date into 0.
 * ACNUpdateableWrapper reads the paths, update way and versions from it when backing up, updating
 * and reverting.
 */
package com.ixtetor.wifi.update;

import com.ixtetor.wifi.utility.ACNLog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public class ACNModuleUpdateInfo implements Serializable
{
    private static final String TAG = "ACNModuleUpdateInfo";

    private String moduleName;
    private String updateFilePath;
    private String backupFilePath;
    private String targetFilePath;
    private String updateWay;
    private String updateChecksum;
    private String oldVersion;
    /**
     * Only the millisecond value of this date is serialized, and 0 stands for no date.
     */
    private Date oldVersionUpdateDate;
    private String newVersion;
    private String downloadURL;
    private boolean restart;

    /**
     * Every string and the date start as null and restart as false until the setters run.
     */
    public ACNModuleUpdateInfo()
    {
        super();
    }
    
    /**
     * Field order must match writeObject exactly: name, old version, date as long, new version,
     * the three paths, update way, checksum, URL, restart.
     */
    private void readObject(ObjectInputStream s) throws IOException
    {
        this.moduleName = s.readUTF();
        this.oldVersion = s.readUTF();
        long tempDate = s.readLong();
        // A stored 0 is the marker writeObject uses for a null date, so it is turned back into
        // null rather than into a Date at 0 milliseconds.
        if(tempDate == 0)
        {
            this.oldVersionUpdateDate = null;
        }else
        {
            this.oldVersionUpdateDate = new Date(tempDate);
        }
        this.newVersion = s.readUTF();
        this.updateFilePath = s.readUTF();
        this.backupFilePath = s.readUTF();
        this.targetFilePath = s.readUTF();
        this.updateWay = s.readUTF();
        this.updateChecksum = s.readUTF();
        this.downloadURL = s.readUTF();
        this.restart = s.readBoolean();
    }

    /**
     * Strings pass through nonNull because writeUTF rejects null, so a field that was null here is
     * read back as an empty string, not null.
     */
    private void writeObject(ObjectOutputStream s) throws IOException
    {
        s.writeUTF(nonNull(this.moduleName));
        s.writeUTF(nonNull(this.oldVersion));
        // Writes 0 as the no-date marker that readObject turns back into null.
        if(this.oldVersionUpdateDate != null)
        {
            s.writeLong(this.oldVersionUpdateDate.getTime());
        }else
        {
            s.writeLong(0);
        }
        s.writeUTF(nonNull(this.newVersion));
        s.writeUTF(nonNull(this.updateFilePath));
        s.writeUTF(nonNull(this.backupFilePath));
        s.writeUTF(nonNull(this.targetFilePath));
        s.writeUTF(nonNull(this.updateWay));
        s.writeUTF(nonNull(this.updateChecksum));
        s.writeUTF(nonNull(this.downloadURL));
        // restart is written last as a single boolean, matching the last read in readObject.
        s.writeBoolean(this.restart);
    }

    private static String nonNull(String value)
    {
        return value == null ? "" : value;
    }

    /**
     * Logs every field at info level, one line each; update and revert in ACNUpdateableWrapper
     * call this first, so each attempt records its inputs.
     */
    public void dump()
    {
        ACNLog.i(TAG, "moduleName: " + moduleName);
        ACNLog.i(TAG, "oldVersion: " + oldVersion);
        ACNLog.i(TAG, "oldVersionUpdateDate: " + oldVersionUpdateDate);
        ACNLog.i(TAG, "newVersion: " + newVersion);
        ACNLog.i(TAG, "updateFilePath: " + updateFilePath);
        ACNLog.i(TAG, "backupFilePath: " + backupFilePath);
        ACNLog.i(TAG, "targetFilePath: " + targetFilePath);
        ACNLog.i(TAG, "updateWay: " + updateWay);
        ACNLog.i(TAG, "updateChecksum: " + updateChecksum);
        ACNLog.i(TAG, "downloadURL: " + downloadURL);
        ACNLog.i(TAG, "restart: " + restart);
    }

    public String getBackupFilePath()
    {
        return backupFilePath;
    }

    public String getDownloadURL()
    {
        return downloadURL;
    }

    public String getModuleName()
    {
        return moduleName;
    }

    public String getNewVersion()
    {
        return newVersion;
    }

    public String getOldVersion()
    {
        return oldVersion;
    }

    public Date getOldVersionUpdateDate()
    {
        return oldVersionUpdateDate;
    }

    public String getTargetFilePath()
    {
        return targetFilePath;
    }

    public String getUpdateChecksum()
    {
        return updateChecksum;
    }

    public String getUpdateFilePath()
    {
        return updateFilePath;
    }

    public String getUpdateWay()
    {
        return updateWay;
    }

    public boolean isRestart()
    {
        return restart;
    }

    public void setBackupFilePath(String backupFilePath)
    {
        this.backupFilePath = backupFilePath;
    }

    public void setDownloadURL(String downloadURL)
    {
        this.downloadURL = downloadURL;
    }

    public void setModuleName(String moduleName)
    {
        this.moduleName = moduleName;
    }

    public void setNewVersion(String newVersion)
    {
        this.newVersion = newVersion;
    }

    public void setOldVersion(String oldVersion)
    {
        this.oldVersion = oldVersion;
    }

    public void setOldVersionUpdateDate(Date oldVersionUpdateDate)
    {
        this.oldVersionUpdateDate = oldVersionUpdateDate;
    }

    public void setRestart(boolean restart)
    {
        this.restart = restart;
    }

    public void setTargetFilePath(String targetFilePath)
    {
        this.targetFilePath = targetFilePath;
    }

    public void setUpdateChecksum(String updateChecksum)
    {
        this.updateChecksum = updateChecksum;
    }

    public void setUpdateFilePath(String updateFilePath)
    {
        this.updateFilePath = updateFilePath;
    }

    public void setUpdateWay(String updateWay)
    {
        this.updateWay = updateWay;
    }

}
