/*
 * Android bound service that hands every binding client the same IEstimateSrv binder, through
 * which clients register IResultListener callbacks and start or stop estimation. When the base
 * class reports a finished estimate as a float, finishEstimate turns it into a boolean by
 * comparing it with ACTIVE_THRESHOLD and sends that boolean to each registered listener. The
 * threshold is a static field written by startEstiamte and read by finishEstimate, so it is shared
 * by every instance.
 */
package klab.cognitive.util.wireless.smartswitch;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import jp.nortara.lib.android.common.LogCat;
import jp.nortara.lib.android.shaka.ResultBean;
import jp.nortara.lib.android.shaka.service.AbstractServiceEstimate;
import jp.nortara.lib.text.DefineString;
import jp.nortara.shaka.aidl.IEstimateSrv;
import jp.nortara.shaka.aidl.IResultListener;

public class ServiceEstimateWithBind extends AbstractServiceEstimate implements DefineString {

	private static final String TAG = "ServiceEstimateWithBind";

	/**
	 * Holds 0.6 until a client calls startEstiamte, which overwrites it for all instances.
	 */
	static float ACTIVE_THRESHOLD = 0.6f;
	private static final int ACTIVE_CHECK_INTERVAL = 5;

	/**
	 * Registered result listeners.
	 */
	RemoteCallbackList clientListeners = new RemoteCallbackList();

	@Override
	protected void finishEstimate(float accel) {
		AccelerometerWrapper.logD(TAG , "finishEstimate result : "+accel);

		// The comparison is inclusive: with a threshold of 0.6, an estimate of 0.6 gives true and
		// 0.59 gives false.
		boolean isActive = accel >= ACTIVE_THRESHOLD;

		// beginBroadcast must be paired with the finishBroadcast below; RemoteCallbackList refuses
		// a second beginBroadcast while one is still open.
		int n = clientListeners.beginBroadcast();

		for(int i = 0 ; i < n ; i++){
			// A RemoteException from one client is caught per item, so the remaining listeners are
			// still called.
			try {
				LogCat.i(clientListeners.getBroadcastItem(i));
				((IResultListener) clientListeners.getBroadcastItem(i)).onEstimateFinish(isActive);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		clientListeners.finishBroadcast();

	}

	@Override
	protected void onResult(ResultBean result) {

	}

	private final IEstimateSrv.Stub stub = new IEstimateSrv.Stub() {

		@Override
		public void startEstiamte(float threshold) {
			AccelerometerWrapper.logD(TAG , "startEstiamte");
			ACTIVE_THRESHOLD = threshold;
			start(2, ACTIVE_CHECK_INTERVAL);
		}

		@Override
		public void stopEstimate() {
			AccelerometerWrapper.logD(TAG , "stopEstimate");
			stop();
		}

		@Override
		public void addListener(IResultListener listener) {
			AccelerometerWrapper.logD(TAG , "addListener");
			clientListeners.register(listener);
		}

		@Override
		public void removeListener(IResultListener listener) {
			AccelerometerWrapper.logD(TAG , "removeListener");
			clientListeners.unregister(listener);
		}

		@Override
		public boolean isActive() {
			AccelerometerWrapper.logD(TAG , "isActive");
			return isActiveDriver();

		}

		@Override
		public void stopService() {
			AccelerometerWrapper.logD(TAG , "stopService");
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		AccelerometerWrapper.logD(TAG , "onBind");
		// Each bind receives the same stub, so every client shares one threshold and one listener
		// list.
		return stub;
	}

}
