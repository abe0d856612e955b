package com.ixtetor.wifi.update;

import android.text.TextUtils;

import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.FileHelper;

import java.io.File;
import java.io.IOException;

/**
 * Implements backup, update and revert for single-file modules, leaving subclasses to supply
 * getModuleInfo and saveVersion. backup copies the target to the backup path; update moves the
 * update file onto the target and then records the new version; revert moves the backup onto the
 * target and then records the old version. Versions are saved only after the file move succeeds.
 */
public abstract class ACNUpdateableWrapper implements ACNUpdateableModule
{
	private static final String TAG = ACNUpdateableWrapper.class.getSimpleName();

	@Override
	public boolean backup(ACNModuleUpdateInfo moduleInfo)
	{
		boolean result = false;
		if (moduleInfo == null) {
			throw new IllegalArgumentException("backup moduleInfo");
		}

		// The backup file is created first if missing, and created remembers this so it can be
		// removed again when there is nothing to copy.
		File backupWorkFile = new File(moduleInfo.getBackupFilePath());
		boolean created = false;
		if (!backupWorkFile.exists()) {
			try {
				created = backupWorkFile.createNewFile();
			} catch (IOException e) {
				ACNLog.e(TAG, "create new backup file:" + e);
				return result;
			}
		}
		File targetFile = new File(moduleInfo.getTargetFilePath());
		// With no target there is nothing to back up; the result stays false and a pre-existing
		// backup file is left alone.
		if (!targetFile.exists()) {
			ACNLog.w(TAG, "Can not find targetFile:"
					+ targetFile.getAbsolutePath());
			if (created) {
				backupWorkFile.delete();
			}
		} else {
			try {
				long isbackup = FileHelper.copy(targetFile, backupWorkFile);
				if (isbackup > 0) {
					result = true;
				}
			} catch (IOException e) {
				ACNLog.e(TAG, "copy file error:" + e);
			}
		}
		return result;
	}

	@Override
	public boolean revert(ACNModuleUpdateInfo moduleInfo)
	{
	    boolean result = false;
	    moduleInfo.dump();
        // The update way is required here even though revert does not otherwise use it.
        if (TextUtils.isEmpty(moduleInfo.getUpdateWay())) {
			throw new IllegalArgumentException("update way");
		}

		String backupFilePath = moduleInfo.getBackupFilePath();
        if (TextUtils.isEmpty(backupFilePath)) {
			throw new IllegalArgumentException("backupFilePath");
		}

        File backupFile = new File(backupFilePath);
		if (!backupFile.exists()) {
			ACNLog.d(TAG, "No backup file found");
        } else {
            String targetFilePath = moduleInfo.getTargetFilePath();
            if (TextUtils.isEmpty(targetFilePath)) {  
                throw new IllegalArgumentException("targetFilePath");
            }

            File targetFile = new File(targetFilePath);
            // replaceFile moves the backup rather than copying it, so after a successful revert
            // the backup file no longer exists.
            if(!replaceFile(backupFile, targetFile)) {
                ACNLog.e(TAG, "Can not copy backup file back");
            } else {
                if (saveVersion(moduleInfo.getOldVersion())) {
                    result = true;
                }
            }
		}
		
		return result;
	}
	
	protected abstract boolean saveVersion(String newVersion);

	/**
	 * Example: target roamingdb.dat is renamed to roamingdb.dat.old, source is renamed to
	 * roamingdb.dat and the .old file is deleted; if that second rename fails, the .old file is
	 * renamed back so the target is kept.
	 */
	private static boolean replaceFile(File source, File target)
	{
		File saved = new File(target.getPath() + ".old");
		boolean hadTarget = target.exists();
		if (hadTarget && !target.renameTo(saved)) {
			return false;
		}
		if (source.renameTo(target)) {
			if (hadTarget) {
				saved.delete();
			}
			return true;
		}
		if (hadTarget) {
			saved.renameTo(target);
		}
		return false;
	}
	
	@Override
	public boolean update(ACNModuleUpdateInfo moduleInfo)
	{
	    boolean result = false;

        if (moduleInfo == null) {
            throw new IllegalArgumentException("updateInfo");
        }

        moduleInfo.dump();
        String updateWay = moduleInfo.getUpdateWay();
        String updateFilePath = moduleInfo.getUpdateFilePath();
        File updateFile = new File(updateFilePath);
        if (!updateFile.exists()) {
            ACNLog.d(TAG, "Update package dosn't exist");
        } else if ( updateWay.equalsIgnoreCase("REPLACE") ) {
		    File targetFile = new File(moduleInfo.getTargetFilePath());
		    if(!replaceFile(updateFile, targetFile)) {
		        ACNLog.e(TAG, "rename file failed:" + targetFile);
		    } else {
		        if (saveVersion(moduleInfo.getNewVersion())) {
		            result = true;
		        }
		    }
		} else {
            throw new UnsupportedOperationException("updateWay:" + updateWay);
        }
		
		return result;
	}

}
