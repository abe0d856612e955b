/*
 * Shows one button that starts or stops the logcat recording service. onCreate asks the
 * ActivityManager whether LogcatSampleService is already running, so the isStarted flag and the
 * button label match the real state when the activity is recreated. Each click flips the flag and
 * the label and starts or stops the service, but only while external storage is mounted; otherwise
 * it shows a toast and changes nothing.
 */
package jp.co.lanretix.checker_android.ui.logcat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import java.util.List;

import jp.co.lanretix.checker_android.debug.DebugLog;

public class LogcatSampleActivity extends Activity{
	static final String TAG = LogcatSampleActivity.class.getSimpleName();
	boolean isStarted = false;

	/*
	 * サービスが起動中かチェック
	 */
	private boolean isServiceRunning(Context context, Class<?> serviceClass) {
		DebugLog.LOGD(TAG, "start - isServiceRunning(Context, Class<?>)");
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

		// Integer.MAX_VALUE asks for every running service, so the list limit cannot hide the
		// match.
		List<RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
		if (serviceList == null) {
			DebugLog.LOGD(TAG, "end1 - isServiceRunning(Context, Class<?>)");
			return false;
		}

		for (RunningServiceInfo runningServiceInfo : serviceList) {
			// Services are matched by fully qualified class name against the given class.
			if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
				DebugLog.LOGD(TAG, "end2 - isServiceRunning(Context, Class<?>)");
				return true;
			}
		}

		DebugLog.LOGD(TAG, "end3 - isServiceRunning(Context, Class<?>)");
		return false;
	}

	/*
	 * サービスを開始
	 */
	final void startService() {
		DebugLog.LOGD(TAG, "start - startService()");
		final Intent serviceIntent = new Intent(getApplicationContext(),
				LogcatSampleService.class);
		// This calls the Context overload startService(Intent), not this no-argument method, so
		// there is no recursion; stopService below works the same way.
		startService(serviceIntent);
		DebugLog.LOGD(TAG, "end1 - startService()");
	}

	/*
	 * サービスを停止
	 */
	final void stopService(){
		DebugLog.LOGD(TAG, "start - stopService()");
		final Intent serviceIntent = new Intent(getApplicationContext(),
				LogcatSampleService.class);
		stopService(serviceIntent);
		DebugLog.LOGD(TAG, "end1 - stopService()");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.LOGD(TAG, "start - onCreate(Bundle)");
		super.onCreate(savedInstanceState);
		LogcatSampleActivityView activityView = new LogcatSampleActivityView(this);

		setContentView(activityView.getView());

		// Taking the state from the system rather than a saved field keeps the label right even if
		// the service outlived an earlier activity instance.
		isStarted = isServiceRunning(getApplicationContext(), LogcatSampleService.class);

		//スタートボタン設定
		final Button startButton = activityView.getStartButton();

		if (isStarted == true) {
			startButton.setText("ログ取得ストップ");
		} else {
			startButton.setText("ログ取得スタート");
		}

		//スタートボタンのリスナー設定
		startButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.LOGD(TAG, "start - ButtonClickListener::onClick(Bundle)");

				//外部ストレージが利用可能か確認
				if (!Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(getApplicationContext(),"SDカードが認識できませんでした",Toast.LENGTH_SHORT).show();
				} else {
					// isStarted records the requested state and is flipped before the service
					// call, so the next click reverses it.
					if(isStarted){
						startButton.setText("ログ取得スタート");
						isStarted = false;
						stopService();
					} else {
						startButton.setText("ログ取得ストップ");
						isStarted = true;
						startService();
					}

					DebugLog.LOGD(TAG, "end1 - ButtonClickListener::onClick(Bundle)");
				}
			}
		});
		DebugLog.LOGD(TAG, "end1 - onCreate(Bundle)");
	}
}
