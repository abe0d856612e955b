/*
 * Runs a connectivity check on a loader background thread by building a CheckConnection from the
 * stored context, progress listener and handler, and caches the Boolean it returns. onStartLoading
 * delivers a cached value at once and starts a load only when nothing is cached or content
 * changed. onStopLoading and onReset cancel the running load, and deliverResult drops the cache
 * once the loader is reset.
 */
package com.lanretix.android.nepital.network.task;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;

import com.lanretix.android.nepital.network.connection.CheckConnection;
import com.lanretix.android.nepital.network.connection.CheckConnection.OnProgressListener;

public class CheckTask extends AsyncTaskLoader<Boolean>{
	
	private static final String TAG = CheckTask.class.getSimpleName();

	Context mContext;
	/**
	 * Last delivered result; null means nothing is cached, which makes onStartLoading force a new
	 * load.
	 */
	Boolean result = null;
	
	OnProgressListener mProgressListener;
	Handler mHandler;
	
	public CheckTask(Context context, OnProgressListener progressListener){
		super(context);
		mContext = context;
		mProgressListener = progressListener;
	}
	
	public CheckTask(Context context, OnProgressListener progressListener, Handler handler){
		this(context,progressListener);
		// Stays null when the two-argument constructor is used; either way it is handed as is to
		// CheckConnection.
		mHandler = handler;
	}
	
	@Override
	public void deliverResult(Boolean data){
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
	public Boolean loadInBackground(){
		return new CheckConnection(mContext, mProgressListener, mHandler).execute();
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
