/*
 * Fetches a ticket string by reporting a failure with the error id and parameter list through
 * NepitalUtil, retrying once over a forced mobile connection. The delivered string is cached and
 * redelivered on restart. A null result from two failed attempts or an exception leaves the cache
 * empty, so the next start loads again.
 */
package com.lanretix.android.nepital.network.task;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.network.connection.InternetUtil;
import com.lanretix.android.nepital.network.connection.NepitalUtil;

import java.util.ArrayList;

public class FetchTicketTask extends AsyncTaskLoader<String>{

	private static final String TAG = FetchTicketTask.class.getSimpleName();

	Context mContext;
	String result = null;
	
	String mErrorId;
	ArrayList mParams;
	
	public FetchTicketTask(Context context, String errorId, ArrayList params){
		super(context);
		mContext = context;
		mErrorId = errorId;
		mParams = params;
	}
	
	@Override
	public void deliverResult(String data){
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
	public String loadInBackground(){
		
		//ticketの取得
		String ticket = null;
		try{
			ticket = NepitalUtil.sendResultFailure(mContext, mErrorId, mParams);
			
			if(ticket==null){
				InternetUtil.force3GConnection(mContext);
				// Reached only after the first attempt returned null: force3GConnection runs
				// first, and this second attempt also gets 10000 as an extra argument.
				ticket = NepitalUtil.sendResultFailure(mContext, mErrorId, mParams, 10000);
				if(ticket==null){
					ticket = null;
				}
			}
		}catch(Exception e){
			// Exceptions are logged and swallowed; a ticket is only assigned when a call returns
			// normally, so this path always delivers null.
			LogUtil.d(TAG, "Failed to fetch ticket");
		}
		return ticket;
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
		if( takeContentChanged() || result == null ){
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
