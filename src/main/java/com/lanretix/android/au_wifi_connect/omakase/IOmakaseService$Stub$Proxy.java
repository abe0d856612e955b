/*
 * Client-side proxy for the service. Each method writes the interface token and any argument into
 * a pooled Parcel and sends it synchronously under the matching code from IOmakaseService$Stub. It
 * rethrows any remote exception and then reads a result from the reply when there is one. The
 * layout of arguments and results must mirror the stub's onTransact exactly: isEnable's reply
 * holds the exception header followed by one int. Parcels are recycled in finally blocks on every
 * path.
 */
package com.lanretix.android.au_wifi_connect.omakase;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IOmakaseService$Stub$Proxy implements IOmakaseService
{

    private IBinder mRemote;

    IOmakaseService$Stub$Proxy(IBinder remote)
    {
        mRemote = remote;
    }

    public IBinder asBinder()
    {
        return mRemote;
    }

    public String getInterfaceDescriptor()
    {
        return "com.lanretix.android.au_wifi_connect.omakase.IOmakaseService";
    }

    public void registerNotifyObserver(IOmakaseNotifyObserver observer) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.lanretix.android.au_wifi_connect.omakase.IOmakaseService");
            // The observer is sent as its binder, and a null observer as a null binder, which the
            // stub's asInterface turns back into null. A Stub-based observer gives the service a
            // binder it can call back on.
            _data.writeStrongBinder((observer != null) ? observer.asBinder() : null);
            mRemote.transact(IOmakaseService$Stub.TRANSACTION_registerNotifyObserver, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void unregisterNotifyObserver(IOmakaseNotifyObserver observer) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.lanretix.android.au_wifi_connect.omakase.IOmakaseService");
            _data.writeStrongBinder((observer != null) ? observer.asBinder() : null);
            mRemote.transact(IOmakaseService$Stub.TRANSACTION_unregisterNotifyObserver, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void setEnable(boolean flag) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.lanretix.android.au_wifi_connect.omakase.IOmakaseService");
            // Booleans cross as ints, 1 for true and 0 for false.
            _data.writeInt(flag ? 1 : 0);
            mRemote.transact(IOmakaseService$Stub.TRANSACTION_setEnable, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public boolean isEnable() throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        // Declared outside the try so it can be returned after finally; the return is reached only
        // when the reply was read without throwing.
        boolean flag;
        try {
            _data.writeInterfaceToken("com.lanretix.android.au_wifi_connect.omakase.IOmakaseService");
            mRemote.transact(IOmakaseService$Stub.TRANSACTION_isEnable, _data, _reply, 0);
            _reply.readException();
            // Any nonzero int counts as true, which matches the stub writing 1 or 0.
            flag = _reply.readInt() != 0;
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
        return flag;
    }

    public int getP2pState() throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("com.lanretix.android.au_wifi_connect.omakase.IOmakaseService");
            mRemote.transact(IOmakaseService$Stub.TRANSACTION_getP2pState, _data, _reply, 0);

            // readException must come before readInt, because the stub writes the exception header
            // first and the value after it.
            _reply.readException();
            _result = _reply.readInt();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    public int getWifiApState() throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("com.lanretix.android.au_wifi_connect.omakase.IOmakaseService");
            mRemote.transact(IOmakaseService$Stub.TRANSACTION_getWifiApState, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    public void resetPref() throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.lanretix.android.au_wifi_connect.omakase.IOmakaseService");
            // resetPref sends no argument, and its reply carries only the exception header.
            mRemote.transact(IOmakaseService$Stub.TRANSACTION_resetPref, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
    }

}
