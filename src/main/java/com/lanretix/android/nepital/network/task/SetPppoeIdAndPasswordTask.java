/*
 * Writes a PPPoE id and password to the device at the given IP address on a background thread,
 * trying up to three times. If Wi-Fi is off, it first turns Wi-Fi on, reconnects to the SSID
 * stored in preferences and polls for a connection. It returns early when the hosting Activity is
 * finishing. After the write it sleeps for a configured time and waits for Wi-Fi to reconnect.
 * Managed dialog 1 on that Activity is shown before the work and dismissed after it, followed by a
 * toast and a restart of ActivityProcessIn with isRecheck.
 */
package com.lanretix.android.nepital.network.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.ActivityProcessIn;
import com.lanretix.android.nepital.R;
import com.lanretix.android.nepital.network.connection.CubeUtilTcpipwan;
import com.lanretix.android.nepital.network.connection.WifiUtil;
import com.lanretix.android.nepital.network.data.NepitalSetting.CONFIG;
import com.lanretix.android.nepital.network.data.Stored;

public class SetPppoeIdAndPasswordTask extends AsyncTask<String, Void, Void>{

	private static final String TAG = SetPppoeIdAndPasswordTask.class.getSimpleName();

	private Context mContext;
	private SharedPreferences mSharedPreferences;
	
	private int mCubeIpAddress;
	
	public SetPppoeIdAndPasswordTask(Context context,int cubeIpAddress){
		mContext = context;
		mCubeIpAddress = cubeIpAddress;
		
		mSharedPreferences = Stored.get(mContext);
	}

	@Override
	protected Void doInBackground(String... params) {
		
		if(!WifiUtil.isEnabled(mContext)){
			//wifi is disabled
			int offWaitTime = mSharedPreferences.getInt("PermTimeWifiOff", CONFIG.t_wifi_off.get());
			int cubeWaitTime = mSharedPreferences.getInt("PermTimeWifiCube", CONFIG.t_wifi_cube.get());
			String originalSsid = mSharedPreferences.getString("ExistingNetworkSsid", null);
			
			//wifiのオン
			boolean check1 = WifiUtil.setEnabled(mContext, true, offWaitTime);
			LogUtil.d(TAG, "try to wifi on  wait: "+offWaitTime + check1);
			
			sleep(5000);
			
			//cube wifiにつなぐ
			boolean check2 = WifiUtil.enableNetwork(mContext, WifiUtil.trimDoubleQuotation(originalSsid), cubeWaitTime);
			LogUtil.d(TAG, "try to change wifi: "+originalSsid+" wait:" + cubeWaitTime + check2);
			
			int count = 0;
			// Polls every 100 ms for at most offWaitTime/100 rounds, so 10000 gives 100 rounds,
			// roughly the same span. A value under 100 gives 0, and the loop still sleeps once
			// before breaking if Wi-Fi is not yet connected.
			int waitLoop = offWaitTime/100;
			//check wifi connect or not
			while(!WifiUtil.isEnabledAndConnected(mContext)){
				count++;
				sleep(100); //0.1秒起きにループ確認
				if(count>=waitLoop){
					break;
				}
			}
		}
		
		// Returns before the write when the Activity is already finishing.
		if(((Activity)mContext).isFinishing()){
			((Activity)mContext).finish();
			return null;
		}

		// params must hold the id at index 0 and the password at index 1.
		String pppoeId = params[0];
		String pppoePassword = params[1];
		
		//recover wifi connection,after sleep
		sleep(5000);
		
		//set cube id and pw
		boolean check = CubeUtilTcpipwan.setCubePppoeIdAndPassword(mContext,mCubeIpAddress,pppoeId,pppoePassword);
		// Makes up to three attempts with 5000 ms pauses between them; check holds the outcome of
		// the last attempt, which is only logged, and the task continues either way.
		if(!check){
			//てきとうな時間待機後リトライ
			sleep(5000);
			check = CubeUtilTcpipwan.setCubePppoeIdAndPassword(mContext,mCubeIpAddress,pppoeId,pppoePassword);
			if(!check){
				sleep(5000);
				check = CubeUtilTcpipwan.setCubePppoeIdAndPassword(mContext,mCubeIpAddress,pppoeId,pppoePassword);
			}
		}
		LogUtil.d(TAG, "try to set id/pw for: "+WifiUtil.intToStrIpAddress(mCubeIpAddress) + check);
		
		if(((Activity)mContext).isFinishing()){
			((Activity)mContext).finish();
			return null;
		}

		try{
			// The sleep length comes from PermTimePppoeYNWanIpAddress, defaulting to
			// CONFIG.t_pppoe_y_wan_ip_address; an interrupt here skips waitForReconnect.
			Thread.sleep(Stored.get(mContext).getInt("PermTimePppoeYNWanIpAddress", CONFIG.t_pppoe_y_wan_ip_address.get()));
		    WifiUtil.waitForReconnect(mContext);
		}catch(InterruptedException e){
			LogUtil.d(TAG, "Thread Interrupted! "+e.getMessage());
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// If dismissing dialog 1 throws, for example because showDialog(1) never created it, the
		// Activity is finished without the toast or the new activity.
		try{
			((Activity)mContext).dismissDialog(1);
		}catch(Exception e){
			((Activity)mContext).finish();
			return;
		}
		
		// 処理完了を通知するToast表示
		Toast.makeText(
				mContext,
				mContext.getString(R.string.nepital_toast_pppoe_setting_finish),
				Toast.LENGTH_LONG).show();
		
		Intent intent = new Intent(mContext, ActivityProcessIn.class);
		intent.putExtra("isRecheck", true);
		mContext.startActivity(intent);
		((Activity)mContext).finish();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		((Activity)mContext).showDialog(1);
	}
	
	/**
	 * Sleeps for mtime milliseconds and ignores interruption, so callers cannot tell a shortened
	 * pause from a full one.
	 */
	static void sleep(int mtime){
		try{
		    Thread.sleep(mtime);
		}catch(InterruptedException e){
		}
	}

}
