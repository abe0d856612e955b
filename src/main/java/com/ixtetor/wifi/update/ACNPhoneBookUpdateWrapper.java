/*
 * Plugs the phone book file into the shared update flow: it names the module PHONEBOOK, points it
 * at roamingpb.dat in the database directory and stores versions through ACNModuleVersions. Backup
 * and revert come unchanged from ACNUpdateableWrapper.
 */
package com.ixtetor.wifi.update;

import com.ixtetor.wifi.config.ACNModuleVersions;
import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;

import java.io.File;

public class ACNPhoneBookUpdateWrapper extends ACNUpdateableWrapper
{

    @Override
    public ACNModuleInfo getModuleInfo()
    {
        Version version = new ACNModuleVersions(IxtetorWifiRoaming.sharedInstance().getContext()).getPhoneBookVersion();
        String phoneBookPath = IxtetorWifiRoaming.sharedInstance().getDatabaseDir() + File.separator + "roamingpb.dat";
        ACNModuleInfo moduleInfo = new ACNModuleInfo("PHONEBOOK", phoneBookPath, version.toString());
        return moduleInfo;
    }

    @Override
    protected boolean saveVersion(String newVersion)
    {
        ACNModuleVersions versions = new ACNModuleVersions(IxtetorWifiRoaming.sharedInstance().getContext());
        // Returns true whenever parsing and storing return normally.
        versions.setPhoneBookVersion(Version.parseVersion(newVersion));
        return true;
    }

    @Override
    public boolean update(ACNModuleUpdateInfo updateInfo)
    {
        boolean flag = super.update(updateInfo);
        // The cache is cleared even when the base update returns false, and the base result is
        // returned unchanged.
        ACNPhoneBookDb.getInstance().clearCache();
        return flag;
    }

}
