/*
 * Sends primary and secondary DNS addresses to the device at the given IP address on a background
 * thread while a progress dialog is shown, then pauses and waits for Wi-Fi to reconnect. On
 * completion it hides the dialog, shows a toast, starts ActivityProcessIn with isRecheck true and
 * finishes the caller. The context passed in must therefore be an Activity.
 */
package com.lanretix.android.nepital.network.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanretix.android.nepital.ActivityProcessIn;
import com.lanretix.android.nepital.R;
import com.lanretix.android.nepital.network.connection.CubeUtilTcpipwan;
import com.lanretix.android.nepital.network.connection.WifiUtil;

public class SetDnsAddressTask extends AsyncTask<String, Void, Void>{

	private Context mContext;
	private int mCubeIpAddress;
	
	private ProgressDialog mProgressDialog;
	
	public SetDnsAddressTask(Context context,int cubeIpAddress){
		mContext = context;
		mCubeIpAddress = cubeIpAddress;
	}

	@Override
	protected Void doInBackground(String... params) {

		// Callers must pass at least two strings: params[0] is the primary and params[1] the
		// secondary address, or indexing throws.
		String primaryDnsAddress = params[0];
		String secondaryDnsAddress = params[1];
		
		CubeUtilTcpipwan.setCubeDnsAddress(mContext,mCubeIpAddress,primaryDnsAddress,secondaryDnsAddress);

		try{
		    // Thread.sleep takes milliseconds, so the background thread blocks for 100 seconds
		    // before waitForReconnect; an interrupt skips both the rest of the sleep and the
		    // reconnect wait.
		    Thread.sleep(100000);
		    WifiUtil.waitForReconnect(mContext);
		}catch(InterruptedException e){
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		hideDialog();
		
		// 処理完了を通知するToast表示
		Toast.makeText(
				mContext,
				mContext.getString(R.string.nepital_toast_dns_setting_finish),
				Toast.LENGTH_LONG).show();
		
		Intent intent = new Intent(mContext, ActivityProcessIn.class);
		intent.putExtra("isRecheck", true);
		mContext.startActivity(intent);
		((Activity)mContext).finish();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		showDialog();
	}
	
	private void hideDialog() {
		// Covers a dialog that was never created or is already dismissed.
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	private void showDialog() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle(R.string.nepital_dialog_cube_reboot_title);
		mProgressDialog.setMessage(mContext.getString(R.string.nepital_dialog_cube_reboot_message));
		mProgressDialog.show();
	}

}
