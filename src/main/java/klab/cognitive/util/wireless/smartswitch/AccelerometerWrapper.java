/*
 * Hides two walk-detection paths behind start, check and stop calls, dispatching on mode: the
 * shaka mode drives an EstimateLibManager and the org mode drives an AccelerometerAdapter. Each
 * start method creates its backend only when none exists. Each stop method tears the backend down
 * and drops the reference, and each check returns false until its backend is started. The
 * constructor sets the mode to shaka.
 */
package klab.cognitive.util.wireless.smartswitch;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class AccelerometerWrapper {
	private static final String mode_org = "auwifi_org.txt";
	
	private static final String TAG = "AccelerometerWrapper";

	private static final boolean DBG = false;
	
    private Context mContext;
    
    private AccelerometerMode mode = AccelerometerMode.shaka;
    			
	private EstimateLibManager accelerometerManager = null;

	AccelerometerAdapter accelerometerAdapter ;
	
	public AccelerometerWrapper(Context context){
		logD(TAG, "AccelerometerWrapper" );
		mContext = context;
		mode = AccelerometerMode.shaka;
		
		logD(TAG, "mode: " + mode );
	}

	/**
	 * Returns org only when a file with the mode_org name exists in the external storage root, and
	 * shaka otherwise.
	 */
	private AccelerometerMode checkMode(){
		AccelerometerMode ret = AccelerometerMode.shaka; 
		
		String path = Environment.getExternalStorageDirectory().getPath();
        File file = new File(path + "/" + mode_org);
        if(file.exists()){
        	ret = AccelerometerMode.org;
        }
        
        logD(TAG, "checkMode: " + ret );

        return ret;
	}
	   
    private boolean checkAccelerometerAdapter()
    {
		boolean bRet = false;
		
		if(accelerometerAdapter != null)
		{	
			bRet = accelerometerAdapter.isWalk();
		}
		return bRet;
    }
    
    private boolean checkEstimateLib()
    {
		boolean bRet = false;
		
		if(accelerometerManager != null)
		{
			bRet = accelerometerManager.isEstimateActive();
		}
		return bRet;
    }
    
    private void startAccelerometerAdapter()
    {
    	SensorManager mManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		
		if(accelerometerAdapter == null)
		{
			accelerometerAdapter =new AccelerometerAdapter(mContext, mManager);
			accelerometerAdapter.startSensor();
		}
    }
    
    private void startEstimateLib()
    {
    	// The estimate library is started only on API level 7 or higher; below that nothing is
    	// created and checkEstimateLib returns false.
    	if(Build.VERSION.SDK_INT >= 7)
        {
	    	if(accelerometerManager == null)
	    	{
	    		accelerometerManager = new EstimateLibManager(mContext);
	    		accelerometerManager.startEstimateService();
	    	}
        }
    }
    
    private void stopAccelerometerAdapter()
    {
    	if(accelerometerAdapter != null)
    	{
    		accelerometerAdapter.stopSensor();
    		// Clearing the reference lets a later start create a fresh adapter, since the start
    		// method does nothing while one exists.
    		accelerometerAdapter = null;
    	}
    }
    
    private void stopEstimateLib()
    {
    	if(accelerometerManager != null)
    	{
    		accelerometerManager.stopEstimateService();
    		accelerometerManager = null;
    	}
    }
    
    
    public boolean checkAccelerometer()
    {
    	boolean bRet = false;
    	
    	if(mode == AccelerometerMode.shaka)
    	{
    		bRet = checkEstimateLib();
    	}
    	else if(mode == AccelerometerMode.org)
    	{
    		bRet = checkAccelerometerAdapter();
    	}
    	
    	return bRet;
    }
    
    public void startAccelerometer()
    {
		if(mode == AccelerometerMode.shaka)
		{
			startEstimateLib();
		}
		else if(mode == AccelerometerMode.org)
		{
			startAccelerometerAdapter();
		}
    }
    
    public void stopAccelerometer()
    {
		if(mode == AccelerometerMode.shaka)
		{
			stopEstimateLib();
		}
		else if(mode == AccelerometerMode.org)
		{
			stopAccelerometerAdapter();
		}
    }
    
    public static void logD(String tag, String msg){
    	// DBG is a compile-time false constant, so these helpers, used by both classes here,
    	// produce no log output.
    	if(DBG){
			Log.d(tag, msg);		
		}
    }
    
    public static void logE(String tag, String msg){
    	if(DBG){
			Log.e(tag, msg);		
		}
    }
}
