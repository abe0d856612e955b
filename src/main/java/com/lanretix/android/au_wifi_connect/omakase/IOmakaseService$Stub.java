/*
 * Server-side base for the service: a subclass implements the seven operations. onTransact decodes
 * each incoming call, invokes the matching method, and writes a no-exception header followed by
 * any result. asInterface hands same-process callers the local object and wraps other binders in
 * IOmakaseService$Stub$Proxy. Observer arguments arrive as binders and pass through
 * IOmakaseNotifyObserver$Stub.asInterface, so the service receives either a local observer or a
 * proxy it can call back.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IOmakaseService$Stub extends Binder implements IOmakaseService
{
    private static final String DESCRIPTOR = "com.lanretix.android.au_wifi_connect.omakase.IOmakaseService";
    /**
     * Seven codes run from FIRST_CALL_TRANSACTION to FIRST_CALL_TRANSACTION + 6; the proxy reads
     * these same constants, so their order is defined here alone.
     */
    static final int TRANSACTION_registerNotifyObserver = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_unregisterNotifyObserver = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_setEnable = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_isEnable = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_getP2pState = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_getWifiApState = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_resetPref = IBinder.FIRST_CALL_TRANSACTION + 6;

    public IOmakaseService$Stub()
    {
        // This lets queryLocalInterface in asInterface return this object inside the same process.
        attachInterface(this, DESCRIPTOR);
    }

    public static IOmakaseService asInterface(IBinder obj)
    {
        IOmakaseService result = null;
        if(obj == null) {
            result = null;
        }
        else {
            IInterface iobj = obj.queryLocalInterface(DESCRIPTOR);
            if (iobj!=null && iobj instanceof IOmakaseService) {
                result = (IOmakaseService) iobj;
            }
            else {
                result = new IOmakaseService$Stub$Proxy(obj);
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
        case INTERFACE_TRANSACTION:
        {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        case TRANSACTION_registerNotifyObserver:{
            data.enforceInterface(DESCRIPTOR);
            // A null binder from the client becomes a null observer, and that null is passed
            // straight to registerNotifyObserver.
            IOmakaseNotifyObserver observer = IOmakaseNotifyObserver$Stub.asInterface(data.readStrongBinder());
            registerNotifyObserver(observer);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_unregisterNotifyObserver:{
            data.enforceInterface(DESCRIPTOR);
            // For a binder from another process, asInterface builds a new proxy object on each
            // call, so the observer given here is not the object that was passed at registration.
            IOmakaseNotifyObserver observer = IOmakaseNotifyObserver$Stub.asInterface(data.readStrongBinder());
            unregisterNotifyObserver(observer);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setEnable:{
            data.enforceInterface(DESCRIPTOR);
            // Any nonzero int is taken as true.
            boolean flag = data.readInt() != 0;
            setEnable(flag);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_isEnable:{
            data.enforceInterface(DESCRIPTOR);
            boolean result = isEnable();
            // The no-exception header goes before the result because the proxy reads them in that
            // order.
            reply.writeNoException();
            reply.writeInt(result?1:0);
            return true;
        }
        case TRANSACTION_getP2pState:{
            data.enforceInterface(DESCRIPTOR);
            int state = getP2pState();
            reply.writeNoException();
            reply.writeInt(state);
            return true;
        }
        case TRANSACTION_getWifiApState:{
            data.enforceInterface(DESCRIPTOR);
            int state = getWifiApState();
            reply.writeNoException();
            reply.writeInt(state);
            return true;
        }
        case TRANSACTION_resetPref:{
            data.enforceInterface(DESCRIPTOR);
            resetPref();
            reply.writeNoException();
            return true;
        }
        }
        // Codes not handled above go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

}
