/*
 * Plugs the roaming implementation jar into the shared update flow: module name SDK, file
 * roamingimpl.jar in the files directory rather than the database directory, and its version kept
 * through ACNModuleVersions.
 */
package com.ixtetor.wifi.update;

import com.ixtetor.wifi.config.ACNModuleVersions;
import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;

import java.io.File;

public class ACNRoamingJarUpdateWrapper extends ACNUpdateableWrapper
{
    private static final String TAG = ACNRoamingJarUpdateWrapper.class.getSimpleName();

    @Override
    public ACNModuleInfo getModuleInfo()
    {
        Version version = new ACNModuleVersions(IxtetorWifiRoaming.sharedInstance().getContext()).getRoamingSdkVersion();
        String roamingImplJarPath = IxtetorWifiRoaming.sharedInstance().getFilesDir() + File.separator + "roamingimpl.jar";
        ACNModuleInfo moduleInfo = new ACNModuleInfo("SDK", roamingImplJarPath, version.toString());
        return moduleInfo;
    }

    @Override
    protected boolean saveVersion(String newVersion)
    {
        ACNModuleVersions versions = new ACNModuleVersions(IxtetorWifiRoaming.sharedInstance().getContext());
        // Returns true whenever parsing and storing return normally; an exception from
        // Version.parseVersion is not caught here.
        versions.setRoamingSdkVersion(Version.parseVersion(newVersion));
        return true;
    }

}
