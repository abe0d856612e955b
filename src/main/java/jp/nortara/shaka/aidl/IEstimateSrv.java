/*
 * Defines a binder interface for starting and stopping an estimation, querying whether it is
 * active, registering result listeners and stopping the service, together with the matching Stub
 * and Proxy marshalling code. A service extends Stub and implements the six methods; a client
 * turns the IBinder it receives into an IEstimateSrv with Stub.asInterface. Each Proxy call writes
 * the interface token and its arguments into a parcel and sends it with a transaction code. The
 * Stub's onTransact then checks the token, unpacks the arguments, calls the local implementation
 * and writes the reply. Both sides depend on the DESCRIPTOR string and the TRANSACTION_ codes
 * being identical.
 */
package jp.nortara.shaka.aidl;

public interface IEstimateSrv extends android.os.IInterface {
	public void startEstiamte(float value) throws android.os.RemoteException;

	public void stopEstimate() throws android.os.RemoteException;
	
	public boolean isActive() throws android.os.RemoteException;

	public void addListener(IResultListener listener) throws android.os.RemoteException;
	
	public void removeListener(IResultListener listener) throws android.os.RemoteException;
	
	public void stopService() throws android.os.RemoteException;

	public static abstract class Stub extends android.os.Binder implements
			IEstimateSrv {
		/**
		 * Interface token written by every Proxy call and checked by enforceInterface in
		 * onTransact; it also keys the local-interface lookup in asInterface.
		 */
		private static final java.lang.String DESCRIPTOR = "jp.nortara.shaka.aidl.IEstimateSrv";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registers this object under DESCRIPTOR so queryLocalInterface can return it directly
			// when the caller runs in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an jp.nortara.shaka.aidl.IEstimateSrv
		 * interface, generating a proxy if needed.
		 */
		public static jp.nortara.shaka.aidl.IEstimateSrv asInterface(
				android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// In the same process the binder is the Stub itself and is returned without
			// marshalling; otherwise queryLocalInterface gives null and calls go through a Proxy.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof jp.nortara.shaka.aidl.IEstimateSrv))) {
				return ((jp.nortara.shaka.aidl.IEstimateSrv) iin);
			}
			return new jp.nortara.shaka.aidl.IEstimateSrv.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			// Answers the framework's descriptor query so a remote caller can identify the
			// interface behind the binder.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_startEstiamte: {
				// Throws SecurityException if the parcel does not start with this interface's
				// token, rejecting data meant for another interface.
				data.enforceInterface(DESCRIPTOR);
				float _arg0;
				_arg0 = data.readFloat();
				this.startEstiamte(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stopEstimate: {
				data.enforceInterface(DESCRIPTOR);
				this.stopEstimate();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isActive: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isActive();
				reply.writeNoException();
				// Booleans travel as an int, 1 for true and 0 for false; Proxy.isActive reads any
				// non-zero value as true.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_addListener: {
				data.enforceInterface(DESCRIPTOR);
				jp.nortara.shaka.aidl.IResultListener _arg0;
				// Wraps the received binder through IResultListener's asInterface so the
				// implementation can call the listener back.
				_arg0 = jp.nortara.shaka.aidl.IResultListener.Stub
						.asInterface(data.readStrongBinder());
				this.addListener(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_removeListener: {
				data.enforceInterface(DESCRIPTOR);
				jp.nortara.shaka.aidl.IResultListener _arg0;
				_arg0 = jp.nortara.shaka.aidl.IResultListener.Stub
						.asInterface(data.readStrongBinder());
				this.removeListener(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stopService: {
				data.enforceInterface(DESCRIPTOR);
				this.stopService();
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled above go to Binder.onTransact, which handles the framework's own
			// codes and returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side implementation used when the service lives in another process; every method
		 * marshals into a parcel and blocks in transact until the reply arrives.
		 */
		static class Proxy implements IEstimateSrv {
			
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}
			
			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return Stub.DESCRIPTOR;
			}

			@Override
			public void startEstiamte(float value) throws android.os.RemoteException {
				// Both parcels come from a shared pool, so they are recycled in finally even when
				// transact or readException throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeFloat(value);
					// Flag 0 makes this a two-way call, so a reply parcel comes back and
					// readException can rethrow an exception the service reported.
					mRemote.transact(Stub.TRANSACTION_startEstiamte, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void stopEstimate() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_stopEstimate, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isActive() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result = false;
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isActive, _data,
							_reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void addListener(IResultListener listener) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					// A null listener is sent as a null binder instead of failing on the client
					// side.
					_data.writeStrongBinder((listener != null ? listener.asBinder()
							: null));
					mRemote.transact(Stub.TRANSACTION_addListener, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void removeListener(IResultListener listener) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeStrongBinder((listener != null ? listener.asBinder()
							: null));
					mRemote.transact(Stub.TRANSACTION_removeListener, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void stopService() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_stopService, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION; their values, not their order here,
		 * matter, and no two may be equal because onTransact dispatches on the number alone.
		 */
		static final int TRANSACTION_startEstiamte = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

		static final int TRANSACTION_stopEstimate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);

		static final int TRANSACTION_isActive = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

		static final int TRANSACTION_addListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

		static final int TRANSACTION_removeListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

		static final int TRANSACTION_stopService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
	}

}
