/*
 * Posts result parameters to a URL through NepitalUtil on a loader background thread and delivers
 * whether the send succeeded. If the first send fails, use3g allows it and is3gEnabled reports
 * false, it forces a mobile connection and sends once more. It then re-enables Wi-Fi and
 * reconnects to the SSID saved in preferences. The Boolean is cached and redelivered on restart,
 * and onStopLoading and onReset cancel the running load.
 */
package com.lanretix.android.nepital.network.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.AsyncTaskLoader;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.network.connection.InternetUtil;
import com.lanretix.android.nepital.network.connection.NepitalUtil;
import com.lanretix.android.nepital.network.connection.WifiUtil;
import com.lanretix.android.nepital.network.data.NepitalSetting.CONFIG;
import com.lanretix.android.nepital.network.data.Stored;

import java.util.ArrayList;

public class SendResultTask extends AsyncTaskLoader<Boolean>{

	private static final String TAG = SendResultTask.class.getSimpleName();

	private Boolean result = null;

	private Context mContext;
	private SharedPreferences mSharedPreferences;
	
	private String mUrl;
	private ArrayList mParams;
	/**
	 * True unless the four-argument constructor passes false; false skips the mobile-data retry,
	 * so one failed send returns false.
	 */
	private boolean use3g = true;
	
	public SendResultTask(Context context, String url, ArrayList params){
		super(context);
		mContext = context;
		mUrl = url;
		mParams = params;
		
		mSharedPreferences = Stored.get(mContext);
		
	}
	
	public SendResultTask(Context context, String url, ArrayList params, boolean use3g){
		this(context,url,params);
		this.use3g = use3g;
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
		
		//裏で処理する内容を記述
		boolean check = false;
		try{
			
			//send result
			check = NepitalUtil.sendResult(mContext,mUrl,mParams);

			// The retry path is taken only when the first send failed and use3g is true; otherwise
			// check is returned as is.
			if(check || !use3g){
				//sent result, or no 3G fallback allowed
			}else{
				//failed to send result
				if(!InternetUtil.is3gEnabled(mContext)){
					
					// The finally block restores Wi-Fi even if forcing the connection or the
					// second send throws; the exception then reaches the outer catch with check
					// still false.
					try{
					InternetUtil.force3GConnection(mContext);
					LogUtil.d(TAG, "3G connection at send result task");
					
					//send result
					check = NepitalUtil.sendResult(mContext, mUrl, mParams);
					
					}finally{
					//recover network
					WifiUtil.setEnabled(mContext, true);
					// The saved SSID is null when the preference is absent, and the wait falls
					// back to CONFIG.t_wifi_cube when PermTimeWifiCube is unset.
					String ssid = mSharedPreferences.getString("ExistingNetworkSsid", null);
					int t_wait = mSharedPreferences.getInt("PermTimeWifiCube", CONFIG.t_wifi_cube.get());
					WifiUtil.enableNetwork(mContext, ssid, t_wait);
					}
					
					if(check){
						//sent result over 3G network
					}else{
						return false;
					}
				}else{
					// When is3gEnabled already reports true, no retry is made and the failed first
					// send stands.
					return false;
				}
			}
		}catch(Exception e){
			// Exceptions are logged and swallowed, and check keeps its last assigned value, so a
			// failure before any successful send yields false.
			LogUtil.d(TAG, "Failed to send result");
		}
		
		return check;
		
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
