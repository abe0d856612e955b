/*
 * Defines the callback calls an estimation service makes on a client over Binder: one to
 * acknowledge a listener, one for a finished flag and one carrying an estimation result. Stub
 * turns incoming transactions into calls on a local implementation, while Proxy packs each call
 * into a Parcel and sends it to the remote binder. Both sides must agree on the descriptor, the
 * transaction codes and the argument layout: a boolean as an int 1 or 0, and a result as a
 * presence flag followed by its parcel body.
 */
package jp.nortara.shaka.aidl;

/**
 * Binder interface through which the estimation service reports to its clients. Stub runs on the
 * client side and Proxy on the service side, as in IEstimateSrv.
 */
public interface IResultListener extends android.os.IInterface {
	public void onAddClientListener() throws android.os.RemoteException;

	public void onEstimateFinish(boolean bEstimate) throws android.os.RemoteException;

	public void onEstimateResult(IEstResult estResult) throws android.os.RemoteException;

	public static abstract class Stub extends android.os.Binder implements IResultListener {
		private static final java.lang.String DESCRIPTOR = "jp.nortara.shaka.aidl.IResultListener";

		public Stub() {
			// Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface hand
			// back this object itself when caller and implementation share a process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder found locally is returned as is, and any other binder
		 * is wrapped in a new Proxy.
		 */
		public static IResultListener asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IResultListener))) {
				return ((IResultListener) iin);
			}
			return new IResultListener.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onAddClientListener:
				// Rejects a Parcel whose leading token differs from the one call writes with
				// writeInterfaceToken.
				data.enforceInterface(DESCRIPTOR);
				this.onAddClientListener();
				reply.writeNoException();
				return true;
			case TRANSACTION_onEstimateFinish:
				data.enforceInterface(DESCRIPTOR);
				this.onEstimateFinish(0 != data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_onEstimateResult:
				data.enforceInterface(DESCRIPTOR);
				// A flag of 0 delivers null; otherwise the remaining data must match the layout
				// IEstResult.writeToParcel produced.
				this.onEstimateResult(0 != data.readInt() ? new IEstResult(data) : null);
				reply.writeNoException();
				return true;
			}
			// Unknown codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		static class Proxy implements IResultListener {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			/**
			 * onAddClientListener passes null and writes only the token. Flags 0 makes transact
			 * wait for the reply, so readException rethrows what the remote side reported. The
			 * finally block recycles both Parcels even when transact throws.
			 */
			private void call(int code, Object arg) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					if (arg instanceof Boolean) {
						_data.writeInt(((Boolean) arg) ? 1 : 0);
					} else if (code == TRANSACTION_onEstimateResult) {
						_data.writeInt(arg != null ? 1 : 0);
						if (arg != null) ((IEstResult) arg).writeToParcel(_data, 0);
					}
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onAddClientListener() throws android.os.RemoteException {
				call(TRANSACTION_onAddClientListener, null);
			}

			@Override
			public void onEstimateFinish(boolean bEstimate) throws android.os.RemoteException {
				call(TRANSACTION_onEstimateFinish, bEstimate);
			}

			@Override
			public void onEstimateResult(IEstResult estResult) throws android.os.RemoteException {
				call(TRANSACTION_onEstimateResult, estResult);
			}
		}

		/**
		 * The numbering offsets from FIRST_CALL_TRANSACTION; reordering these codes changes which
		 * method a remote peer invokes.
		 */
		static final int TRANSACTION_onAddClientListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

		static final int TRANSACTION_onEstimateFinish = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

		static final int TRANSACTION_onEstimateResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
	}
}
