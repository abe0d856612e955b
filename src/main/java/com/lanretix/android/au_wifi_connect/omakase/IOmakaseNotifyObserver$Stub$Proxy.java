/*
 * Client-side binder proxy for the observer callbacks. Each call writes the interface token and
 * its int argument into a pooled Parcel and sends it to the remote binder under a fixed code. It
 * then rethrows any exception the far side reported. The codes come from
 * IOmakaseNotifyObserver$Stub, whose onTransact reads the token and int in the same order, so both
 * sides must change together. Calls use flag 0, so each one blocks until the remote handler has
 * returned.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IOmakaseNotifyObserver$Stub$Proxy implements IOmakaseNotifyObserver
{
    /**
     * The remote binder that every call is sent through; asBinder hands it back unchanged.
     */
    private IBinder mRemote;

    IOmakaseNotifyObserver$Stub$Proxy(IBinder remote)
    {
        mRemote = remote;
    }

    public IBinder asBinder()
    {
        return mRemote;
    }

    public String getInterfaceDescriptor()
    {
        return "com.lanretix.android.au_wifi_connect.omakase.IOmakaseNotifyObserver";
    }

    public void notifyWiFiApStateChange(int state) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // This token must equal the stub's DESCRIPTOR, or enforceInterface on the receiving
            // side rejects the call.
            _data.writeInterfaceToken("com.lanretix.android.au_wifi_connect.omakase.IOmakaseNotifyObserver");
            _data.writeInt(state);
            mRemote.transact(IOmakaseNotifyObserver$Stub.TRANSACTION_notifyWiFiApStateChange, _data, _reply, 0);
            // readException rethrows an exception written by the remote handler, so it has to run
            // before the parcels are recycled.
            _reply.readException();
        }
        finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws.
            _reply.recycle();
            _data.recycle();
        }
    }

    public void notifyWiFiDirectStateChange(int state) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.lanretix.android.au_wifi_connect.omakase.IOmakaseNotifyObserver");
            _data.writeInt(state);
            mRemote.transact(IOmakaseNotifyObserver$Stub.TRANSACTION_notifyWiFiDirectStateChange, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void completeEnableOmakase(int state) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.lanretix.android.au_wifi_connect.omakase.IOmakaseNotifyObserver");
            _data.writeInt(state);
            mRemote.transact(IOmakaseNotifyObserver$Stub.TRANSACTION_completeEnableOmakase, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void completeDisableOmakase(int state) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.lanretix.android.au_wifi_connect.omakase.IOmakaseNotifyObserver");
            _data.writeInt(state);
            mRemote.transact(IOmakaseNotifyObserver$Stub.TRANSACTION_completeDisableOmakase, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
