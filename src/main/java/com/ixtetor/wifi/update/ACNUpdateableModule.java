/*
 * Contract for a module that can describe itself and back up, update and revert its file.
 */
package com.ixtetor.wifi.update;

public interface ACNUpdateableModule
{
    public ACNModuleInfo getModuleInfo();
    
    public boolean backup(ACNModuleUpdateInfo moduleInfo);
    public boolean update(ACNModuleUpdateInfo moduleInfo);
    public boolean revert(ACNModuleUpdateInfo moduleInfo);
}
