/*
 * Plugs the roaming database into the shared update flow: module name HOTSPOT, file roamingdb.dat
 * in the database directory, and its version kept through ACNModuleVersions. Backup, update and
 * revert all come from ACNUpdateableWrapper.
 */
package com.ixtetor.wifi.update;

import com.ixtetor.wifi.config.ACNModuleVersions;
import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;

import java.io.File;

public class ACNRoamingDbUpdateWrapper extends ACNUpdateableWrapper
{
    private static final String TAG = ACNRoamingDbUpdateWrapper.class.getSimpleName();

    @Override
    public ACNModuleInfo getModuleInfo()
    {
        Version version = new ACNModuleVersions(IxtetorWifiRoaming.sharedInstance().getContext()).getRoamingDbVersion();
        String roamingDbPath = IxtetorWifiRoaming.sharedInstance().getDatabaseDir() + File.separator + "roamingdb.dat";
        ACNModuleInfo moduleInfo = new ACNModuleInfo("HOTSPOT", roamingDbPath, version.toString());
        return moduleInfo;
    }

    @Override
    protected boolean saveVersion(String newVersion)
    {
        ACNModuleVersions versions = new ACNModuleVersions(IxtetorWifiRoaming.sharedInstance().getContext());
        // Returns true whenever parsing and storing return normally, so update and revert succeed
        // once the file move succeeds.
        versions.setRoamingDbVersion(Version.parseVersion(newVersion));
        return true;
    }

}
