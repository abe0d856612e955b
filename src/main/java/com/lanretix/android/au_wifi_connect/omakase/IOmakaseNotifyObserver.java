/*
 * Callback contract of four one-int methods, dispatched to by the observer stub and implemented by
 * its proxy, each able to fail with RemoteException.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import android.os.IInterface;
import android.os.RemoteException;

public interface IOmakaseNotifyObserver extends IInterface
{
    void notifyWiFiApStateChange(int state) throws RemoteException;
    void notifyWiFiDirectStateChange(int state) throws RemoteException;
    void completeEnableOmakase(int state) throws RemoteException;
    void completeDisableOmakase(int state) throws RemoteException;
}
