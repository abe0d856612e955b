/*
 * Loads a String array for the device at the given int IP address through CubeUtilTcpipwan on a
 * background thread. The delivered array is cached, so a restarted loader reports it without
 * another fetch. A new load runs only when nothing is cached or content changed, and stopping or
 * resetting cancels the running load.
 */
package com.lanretix.android.nepital.network.task;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.lanretix.android.nepital.network.connection.CubeUtilTcpipwan;

public class FetchPppoeIdAndPasswordTask extends AsyncTaskLoader<String[]>{

	private static final String TAG = FetchPppoeIdAndPasswordTask.class.getSimpleName();

	Context mContext;
	String[] result = null;
	
	int mCubeIpAddress;
	
	public FetchPppoeIdAndPasswordTask(Context context, int cubeIpAddress){
		super(context);
		mContext = context;
		mCubeIpAddress = cubeIpAddress;
	}
	
	@Override
	public void deliverResult(String[] data){
		if(isReset()){
			if(result!=null){
				result = null;
			}
		}else{
			result = data;
			if(isStarted()){
				super.deliverResult(data);
			}
		}
	}
	
	@Override
	public String[] loadInBackground(){
		//裏で処理する内容を記述
		String[] cubeId = CubeUtilTcpipwan.getCubePpppoeIdAndPassword(mContext, mCubeIpAddress);
		if(cubeId==null){
			cubeId = CubeUtilTcpipwan.getCubePpppoeIdAndPassword(mContext, mCubeIpAddress);
			if(cubeId==null){
				cubeId = CubeUtilTcpipwan.getCubePpppoeIdAndPassword(mContext, mCubeIpAddress);
			}
		}
		return cubeId;
	}
	
	@Override
	protected void onReset(){
		
		super.onReset();
		// ロードを停止
	    onStopLoading();
	}
	
	@Override
	protected void onStartLoading(){
		
		if(result != null){
	        // 保持している直前の結果を即座に通知する
	        deliverResult(result);
	    }
		
		// プロパティが更新された場合、あるいは結果を保持していない場合はロードを開始
		if(takeContentChanged() || result == null){
			forceLoad();
		}
		super.onStartLoading();
		
	}
	
	@Override
	protected void onStopLoading(){
		super.onStopLoading();
	    cancelLoad();
	}

}
