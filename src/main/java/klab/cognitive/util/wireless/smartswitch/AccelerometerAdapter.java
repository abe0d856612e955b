/*
 * Detects walking from the accelerometer alone. After startSensor registers this listener, each
 * accelerometer event goes through onSensorChanged to walkCheckLogic. That method smooths the sum
 * of the three axes with a low-pass filter and appends the result to diffList, a window of up to
 * 40 recent values. isWalk counts how many consecutive values in that window jump by more than a
 * threshold and reports walking when that count reaches a set share of the full window. The first
 * time the window fills after startSensor, the result is broadcast once as an intent; stopSensor
 * unregisters the listener and empties the window.
 */
package klab.cognitive.util.wireless.smartswitch;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class AccelerometerAdapter implements SensorEventListener {
	private String TAG = "AccelerometerAdapter";

	/**
	 * Window length in samples; it is also the divisor in isWalk, so a partly filled window needs
	 * proportionally more jumps to count as walking.
	 */
	public static int DIFF_LIST_MAX = 40;

	/**
	 * Minimum change between consecutive smoothed values for a sample to count as a jump.
	 */
	public static float WALK_COUNT_THRESHOLD = (float) 0.2;

	public static int WALK_DETECTED_PERCENT = 70;
	

	public static final String ACTION_ACCELEROMETER_AVAILABLE = "com.lanretix.android.action.ACCELEROMETER_AVAILABLE";

	/**
	 * Intent extra carrying the walk detection result.
	 */
	public static final String EXTRA_RESULT = "isWalk";
	
	static int senserDelay = SensorManager.SENSOR_DELAY_NORMAL;

	public List diffList;

	public int eventCount = 0;

	/**
	 * Filter state carried between events and kept across stopSensor, so a restart continues from
	 * the last smoothed value.
	 */
	public float oldTotalVec = 10;

	/**
	 * Weight kept from the previous smoothed value; the new reading gets 1 minus this weight.
	 */
	float lowpassThreshold = (float) 0.8;

	private boolean firstCheckFlag = false;


	Context context;

	private SensorManager mManager;


	public AccelerometerAdapter(Context context, SensorManager manager) {

		AccelerometerWrapper.logD(TAG, "AccelerometerAdapter" );
		this.context = context;
		this.mManager = manager;
	}

	/** 
	 * Broadcasts the walk detection result.
	 */
	private void sendAccelerometorAvailableIntent(boolean isOneStep) {

		AccelerometerWrapper.logD(TAG, "sendAccelerometorAvailableIntent start" );
		
		Intent intent = new Intent();

		intent.setAction(ACTION_ACCELEROMETER_AVAILABLE);
		intent.putExtra(EXTRA_RESULT, isOneStep);

		context.sendBroadcast(intent);
		
		AccelerometerWrapper.logD(TAG, "sendAccelerometorAvailableIntent end" );
	}

	private void startDebugWindow() {

	}

	private void stopDebugWindow() {

	}

	private void updateDebugWindow(int type, String tag) {

	}

	public boolean isWalk(){
		boolean isWalk = false; 

		AccelerometerWrapper.logD(TAG, "isWalk start" );
		
		if (diffList != null) {

			// number of consecutive samples that changed by more than the threshold
			int walkCount = 0;
			float oldValue = 0;

			for (int i = 0; i < diffList.size(); i++) {
				// The first entry is compared against 0, so it counts as a jump whenever its
				// magnitude exceeds the threshold.
				float diff = Math.abs((Float) diffList.get(i) - oldValue);
				if (diff > WALK_COUNT_THRESHOLD) {
					walkCount++;
				}
				oldValue = (Float) diffList.get(i);
			}

			// Integer percentage of the full window: with DIFF_LIST_MAX 40 and
			// WALK_DETECTED_PERCENT 70, 28 jumps give 2800/40 = 70 and report walking, while 27
			// give 2700/40 = 67 and do not.
			isWalk = ((walkCount * 100 / DIFF_LIST_MAX) >= WALK_DETECTED_PERCENT) ? true
					: false;

			AccelerometerWrapper.logD(TAG, "isWalk end : " + isWalk );
		}
		return isWalk;
	}


	/**
	 * android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor,
	 * int)
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		AccelerometerWrapper.logD(TAG, "onAccuracyChanged");
	}

	/*
	 * @see
	 * android.hardware.SensorEventListener#onSensorChanged(android.hardware
	 * .SensorEvent)
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		AccelerometerWrapper.logD(TAG, "onSensorChanged start" );
		
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER: {
			AccelerometerWrapper.logD(TAG, "onSensorChanged TYPE_ACCELEROMETER");
			walkCheckLogic(event);
			break;
		}

		}

		AccelerometerWrapper.logD(TAG, "onSensorChanged end" );
	}

	public void startSensor() {

		List sensorList = mManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

		AccelerometerWrapper.logD(TAG, "startSensor start" );
		
		// With no accelerometer nothing is registered and diffList is not created here, so isWalk
		// returns false while diffList is null.
		if (sensorList.size() > 0) {
			AccelerometerWrapper.logD(TAG, "AccelerometerAdapter registerListener");
			AccelerometerWrapper.logD(TAG, "-------------------------------" );
			AccelerometerWrapper.logD(TAG, "DIFF_LIST_MAX:" + DIFF_LIST_MAX );
			AccelerometerWrapper.logD(TAG, "WALK_COUNT_THRESHOLD:" + WALK_COUNT_THRESHOLD );
			AccelerometerWrapper.logD(TAG, "WALK_DETECTED_PERCENT:" + WALK_DETECTED_PERCENT );
			AccelerometerWrapper.logD(TAG, "lowpassThreshold:" + lowpassThreshold );
			AccelerometerWrapper.logD(TAG, "-------------------------------" );

			Sensor oSensor = (Sensor) sensorList.get(0);
			if (diffList == null) {
				diffList = new ArrayList();
			}

			// broadcast the first result once enough samples are collected
			firstCheckFlag = true;

			mManager.registerListener(this, oSensor, senserDelay);
		}

		

		AccelerometerWrapper.logD(TAG, "startSensor end" );
	}

	public void stopSensor() {
		

		AccelerometerWrapper.logD(TAG, "stopSensor start" );
		
		if (mManager != null) {
			AccelerometerWrapper.logD(TAG, "stopSensor unregisterListener");

			mManager.unregisterListener(this);
			if (diffList != null) {
				diffList.clear();
			}
		}
		

		AccelerometerWrapper.logD(TAG, "stopSensor end" );
	}

	public void walkCheckLogic(SensorEvent event) {

		AccelerometerWrapper.logD(TAG, "walkCheckLogic start" );
		
		// Sums the raw axis values rather than taking the vector magnitude. For example, with
		// oldTotalVec 10, factor 0.8 and a sum of 9.8, the smoothed value is 10*0.8 + 9.8*0.2 =
		// 9.96.
		float mAccVal = event.values[0] + event.values[1] + event.values[2];
		// low-pass filter over the summed axis values
		float totalVec = oldTotalVec * lowpassThreshold
				+ mAccVal * (1 - lowpassThreshold);

		oldTotalVec = totalVec;
		// Requires diffList to have been created by startSensor; otherwise this add throws
		// NullPointerException.
		diffList.add(totalVec);
		
		boolean isOneStep=isWalk();
		
		AccelerometerWrapper.logD(TAG, event.values[0] + " ," +event.values[1]  + " ," + event.values[2] + " ," + totalVec+" ,"+isOneStep);

		
		// Each event adds one value before this check, and the oldest entry is removed after it.
		// This keeps the window at 39 entries between events and at 40 entries when isWalk runs.
		if (diffList.size() >= DIFF_LIST_MAX) {
			
			if(firstCheckFlag){
				AccelerometerWrapper.logD(TAG, "send intent");
				sendAccelerometorAvailableIntent(isOneStep);
				firstCheckFlag = false;
			}
			
			
			diffList.remove(0);
		}

		AccelerometerWrapper.logD(TAG, "walkCheckLogic end" );

	}

}
