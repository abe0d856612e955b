/*
 * Runs the motion-estimation service ServiceEstimateWithBind by starting and binding it, registers
 * an AIDL listener, and keeps the latest boolean result in mEstimateFlag for isEstimateActive.
 * startEstimateService starts and binds the service. onServiceConnected then adds the listener and
 * starts estimation with estimateParam. The first onEstimateFinish after each connection also
 * broadcasts ACTION_ACCELEROMETER_LIB_AVAILABLE. stopEstimateService stops estimation, unbinds and
 * stops the service. Every change to bindInterface happens between lockBindInterface and
 * unlockBindInterface, a non-reentrant flag lock on this object.
 */
package klab.cognitive.util.wireless.smartswitch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.IBinder;
import android.os.RemoteException;

import jp.nortara.shaka.aidl.IEstResult;
import jp.nortara.shaka.aidl.IEstimateSrv;
import jp.nortara.shaka.aidl.IResultListener;

public class EstimateLibManager {

	public static final String ACTION_ACCELEROMETER_LIB_AVAILABLE = "com.lanretix.android.action.ACCELEROMETER_LIB_AVAILABLE";
	public static final String EXTRA_ESTIMATE = "extra_estimate";
	private static final String TAG = "EstimateLibManager";

	private Context mContext;
	/**
	 * Last value received in onEstimateFinish; false until the first result arrives.
	 */
	boolean mEstimateFlag = false;

	/**
	 * Passed to startEstiamte each time a connection is made.
	 */
	float estimateParam = 0.6F;

	IEstimateSrv bindInterface = null;
	/**
	 * Flag behind the hand-made lock: true from a lockBindInterface call until its matching
	 * unlockBindInterface.
	 */
	private boolean isLockedBindInterface = false;
	/**
	 * Set only when bindService reported success, so unbindService unbinds from the context only
	 * for a live binding.
	 */
	private boolean mBound = false;
	/**
	 * Set on each connection and cleared after the first result, so the availability broadcast
	 * goes out once per connection.
	 */
	boolean firstCheckFlag = false;

	public EstimateLibManager(Context context) {
		AccelerometerWrapper.logD(TAG, "constructor");
		mContext = context;
	}

	IResultListener listener = new IResultListener.Stub() {

		@Override
		public void onAddClientListener() throws RemoteException {
			AccelerometerWrapper.logD(TAG, "listener.onAddClientListener-S");
			AccelerometerWrapper.logD(TAG, "listener.onAddClientListener-E");
		}

		@Override
		public void onEstimateFinish(boolean bEstimate)
				throws RemoteException {
			AccelerometerWrapper.logD(TAG, "listener.onEstimateFinish-S");
			AccelerometerWrapper.logD(TAG, "onEstimateFinish :" + bEstimate);

			if (bEstimate == true) {
				updateDebugWindow(Color.RED, "[WALK]");
			} else {
				updateDebugWindow(Color.BLUE, "[STOP]");
			}

			mEstimateFlag = bEstimate;
			if (firstCheckFlag) {
				sendAccelerometorAvailableIntent(bEstimate);
				firstCheckFlag = false;
			}

			AccelerometerWrapper.logD(TAG, "listener.onEstimateFinish-E");
		}

		@Override
		public void onEstimateResult(final IEstResult estResult)
				throws RemoteException {
			AccelerometerWrapper.logD(TAG, "listener.onEstimateResult-S");
			AccelerometerWrapper.logD(TAG, "listener.onEstimateResult-E");
		}
	};

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AccelerometerWrapper.logD(TAG, "connection.onServiceConnected-S");

			// The binder is stored and the listener registered under the lock, so unbindService
			// cannot run partway through this setup.
			lockBindInterface();
			bindInterface = IEstimateSrv.Stub.asInterface(service);

			firstCheckFlag = true;

			try {
				AccelerometerWrapper.logD(TAG, "estimateParam: " + estimateParam);
				// A RemoteException here is only logged; bindInterface stays set and
				// firstCheckFlag stays true.
				bindInterface.addListener(listener);
				bindInterface.startEstiamte(estimateParam);
			} catch (RemoteException e) {
				AccelerometerWrapper.logE(TAG, "onServiceConnected err");
			}

			unlockBindInterface();

			AccelerometerWrapper.logD(TAG, "connection.onServiceConnected-E");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			AccelerometerWrapper.logD(TAG, "connection.onServiceDisconnected-S");

			lockBindInterface();

			try {
				bindInterface.stopEstimate();
				bindInterface.removeListener(listener);
			} catch (RemoteException e) {
				AccelerometerWrapper.logE(TAG, "RemoteException (bindInterface)");
			}

			bindInterface = null;
			firstCheckFlag = false;

			unlockBindInterface();

			AccelerometerWrapper.logD(TAG, "connection.onServiceDisconnected-E");
		}
	};

	private void bindService() {
		AccelerometerWrapper.logD(TAG, "bindService-S");
		Intent intent = new Intent(mContext, ServiceEstimateWithBind.class);

		// Starting before binding keeps the service running after unbinding until stopService,
		// which unbindService calls.
		mContext.startService(intent);

		mBound = mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);

		AccelerometerWrapper.logD(TAG, "bindService-E");
	}

	/**
	 * Waits until no caller holds the flag, then takes it. It is not reentrant: a caller that
	 * already holds it and calls this again waits forever. Interrupts are printed and the wait
	 * resumes.
	 */
	final synchronized void lockBindInterface() {
		while (isLockedBindInterface)
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		isLockedBindInterface = true;
		notifyAll();
	}

	final void sendAccelerometorAvailableIntent(boolean available) {
		AccelerometerWrapper.logD(TAG, "sendAccelerometorAvailableIntent-S");
		Intent i = new Intent();
		i.setAction(ACTION_ACCELEROMETER_LIB_AVAILABLE);
		i.putExtra(EXTRA_ESTIMATE, available);
		mContext.sendBroadcast(i);

		AccelerometerWrapper.logD(TAG, "sendAccelerometorAvailableIntent-E");
	}

	private void startDebugWindow() {
	}

	private void stopDebugWindow() {
	}

	private void unbindService() {
		AccelerometerWrapper.logD(TAG, "unbindService-S");
		lockBindInterface();

		// bindInterface is null before the first connection and after onServiceDisconnected; in
		// that case this path only logs.
		if (bindInterface == null) {
			AccelerometerWrapper.logD(TAG, "Already UNBIND");
		} else {
			AccelerometerWrapper.logD(TAG, "UNBIND");
			try {
				bindInterface.stopEstimate();
				bindInterface.removeListener(listener);
			} catch (RemoteException e) {
				AccelerometerWrapper.logE(TAG, "RemoteException (bindInterface)");
			}

			bindInterface = null;
		}

		if (mBound) {
			mBound = false;
			mContext.unbindService(connection);
		}

		AccelerometerWrapper.logD(TAG, "stopService");
		Intent intent = new Intent(mContext, ServiceEstimateWithBind.class);
		mContext.stopService(intent);

		unlockBindInterface();
		AccelerometerWrapper.logD(TAG, "unbindService-E");
	}

	/**
	 * Mirror of lockBindInterface: if the flag is not set, it waits until someone sets it, then
	 * clears it and wakes all waiters.
	 */
	final synchronized void unlockBindInterface() {
		while (!isLockedBindInterface)
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		isLockedBindInterface = false;
		notifyAll();
	}

	private void updateDebugWindow(int color, String hintStr) {
	}

	public boolean isEstimateActive() {
		AccelerometerWrapper.logD(TAG, "isEstimateActive-S");
		AccelerometerWrapper.logD(TAG, "isEstimateActive-E : " + mEstimateFlag);
		return mEstimateFlag;
	}

	public void startEstimateService() {
		AccelerometerWrapper.logD(TAG, "startEstimateService-S");
		lockBindInterface();

		if (bindInterface == null) {
			// The null check only logs; binding goes ahead either way, and bindInterface is filled
			// in later by onServiceConnected.
			AccelerometerWrapper.logE(TAG, "NullPointerException (bindInterface)");
		}

		bindService();

		unlockBindInterface();
		AccelerometerWrapper.logD(TAG, "startEstimateService-E");
	}

	public void stopEstimateService() {
		AccelerometerWrapper.logD(TAG, "stopEstimateService-S");
		lockBindInterface();

		if (bindInterface == null) {
			AccelerometerWrapper.logE(TAG, "NullPointerException (bindInterface)");
		}

		// Released before unbindService because that method takes the same non-reentrant lock
		// itself.
		unlockBindInterface();
		unbindService();

		AccelerometerWrapper.logD(TAG, "stopEstimateService-E");
	}
}
