/*
 * Server-side base for the observer callbacks: a subclass supplies the four methods, and
 * onTransact decodes incoming binder calls into them. asInterface turns an IBinder into a usable
 * observer. It returns the local object itself when the binder was attached in this process under
 * DESCRIPTOR, and otherwise wraps it in IOmakaseNotifyObserver$Stub$Proxy. The transaction codes
 * here are shared with that proxy.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IOmakaseNotifyObserver$Stub extends Binder implements IOmakaseNotifyObserver
{
    private static final String DESCRIPTOR = "com.lanretix.android.au_wifi_connect.omakase.IOmakaseNotifyObserver";
    /**
     * Codes count up from FIRST_CALL_TRANSACTION, so completeDisableOmakase is
     * FIRST_CALL_TRANSACTION + 3; reordering them breaks callers that use the old numbering.
     */
    static final int TRANSACTION_notifyWiFiApStateChange = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_notifyWiFiDirectStateChange = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_completeEnableOmakase = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_completeDisableOmakase = IBinder.FIRST_CALL_TRANSACTION + 3;

    public IOmakaseNotifyObserver$Stub()
    {
        // Attaching under DESCRIPTOR is what lets queryLocalInterface in asInterface find this
        // object for callers in the same process.
        attachInterface(this, DESCRIPTOR);
    }

    public static IOmakaseNotifyObserver asInterface(IBinder obj)
    {
        IOmakaseNotifyObserver result = null;
        // A null binder yields a null observer rather than a proxy.
        if(obj == null) {
            result = null;
        }
        else {
            IInterface iobj = obj.queryLocalInterface(DESCRIPTOR);
            if (iobj!=null && iobj instanceof IOmakaseNotifyObserver) {
                result = (IOmakaseNotifyObserver) iobj;
            }
            else {
                result = new IOmakaseNotifyObserver$Stub$Proxy(obj);
            }
        }
        return result;
    }

    public IBinder asBinder()
    {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        switch (code)
        {
        // INTERFACE_TRANSACTION is the framework's descriptor query and is answered without an
        // interface-token check.
        case INTERFACE_TRANSACTION:
        {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        case TRANSACTION_notifyWiFiApStateChange:{
            // The token is checked before the int is read, matching the order in which the proxy
            // wrote them.
            data.enforceInterface(DESCRIPTOR);
            int state = data.readInt();
            notifyWiFiApStateChange(state);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_notifyWiFiDirectStateChange:{
            data.enforceInterface(DESCRIPTOR);
            int state = data.readInt();
            notifyWiFiDirectStateChange(state);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_completeEnableOmakase:{
            data.enforceInterface(DESCRIPTOR);
            int result = data.readInt();
            completeEnableOmakase(result);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_completeDisableOmakase:{
            data.enforceInterface(DESCRIPTOR);
            int result = data.readInt();
            completeDisableOmakase(result);
            reply.writeNoException();
            return true;
        }
        }
        // Codes not handled above fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
