/*
 * Operations the service exposes over binder: adding and removing an observer, an enable flag and
 * its getter, two int state queries and a preference reset, each able to throw RemoteException.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import android.os.IInterface;
import android.os.RemoteException;

public interface IOmakaseService extends IInterface 
{
    void registerNotifyObserver(IOmakaseNotifyObserver observer) throws RemoteException;
    void unregisterNotifyObserver(IOmakaseNotifyObserver observer) throws RemoteException;
    void setEnable(boolean flag) throws RemoteException;
    boolean isEnable() throws RemoteException;
    int getP2pState() throws RemoteException;
    int getWifiApState() throws RemoteException;
    void resetPref() throws RemoteException;
}
