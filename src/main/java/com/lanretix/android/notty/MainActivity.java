/*
 * Launcher activity that only starts NottyService and closes itself at once, so nothing is shown
 * and the work continues in the service.
 */
package com.lanretix.android.notty;

import android.content.Intent;
import android.os.Bundle;

import com.lanretix.android.nepital.BaseActivity;

public class MainActivity extends BaseActivity{

	
	private static final String TAG = "MainActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "onCreate");

		// サービス起動
		Intent intent = new Intent(getApplicationContext(), NottyService.class);
		startService(intent);
		// 自アプリケーション終了
		finish();
		
	}

	@Override
	protected void onDestroy() {
		LogUtil.d(TAG,"onDestroy");
		super.onDestroy();
	}
}
