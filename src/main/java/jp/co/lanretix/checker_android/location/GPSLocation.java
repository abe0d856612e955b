/*
 * Runs one-shot location acquisition on a background thread, trying the GPS and network providers
 * for up to a set number of attempts, and posts the outcome to a GPSLocationListener on a
 * caller-supplied Looper. init must run first: it stores the context, listener, looper and retry
 * settings, and registers a GPS status listener whose satellite counts are attached to a
 * successful result. getLocation then records the log data and daily GPS counts and starts the
 * worker thread. Between attempts the worker sleeps while an RTC_WAKEUP alarm is armed; the
 * alarm's broadcast comes back to this receiver class and interrupts the sleeping thread through
 * the static s_retryThread reference. Release cancels the alarm, signals the thread to stop,
 * removes pending provider updates and the status listener, and clears the context.
 */
package jp.co.lanretix.checker_android.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.co.lanretix.checker_android.debug.DebugLog;
import jp.co.lanretix.checker_android.log.CMLogData;
import jp.co.lanretix.checker_android.system.SystemServices;

/**
 * Acts both as owner of the location worker and as receiver of the retry alarm. The alarm intent
 * names this class, so onReceive may run on an instance other than the one that armed it, which is
 * why the waiting thread is shared through a static field.
 */
public class GPSLocation extends BroadcastReceiver {
	
	private static final String TAG = "GPSLocation";

	// 測位モード
	private static final String GPS_MODE = "GPS";
	/**
	 * GPS_MODE and NETWORK_MODE become GpsData.locationMode on success; failure results pass an
	 * empty mode and a null location instead.
	 */
	private static final String NETWORK_MODE = "Network";

	//Context
	Context m_context = null;

	// リトライタイマーのインテント
	private static final String ACTION_RETRY_TIMER = "jp.co.lanretix.checker_android.GPSLocation.action_retry_timer";	

	//リクエストリスト
	LocationRequest m_locationRequest;
	
	//スレッドの生存チェック用変数
	private boolean m_killThread;
	
    //Thread
	Looper m_serviceLooper;

    //測位リトライ設定
	private int m_gpsMaxCount1Day;
	/**
	 * Daily GPS limit and count as passed to getLocation. The worker copies them to locals, so
	 * increments made during a run are reported through onCallGpsCount and are not stored back
	 * here.
	 */
	private int m_gpsCount1Day;
	/**
	 * m_gpsTimeout and m_gpsRetryInterval are in seconds and are multiplied by 1000 before use.
	 * m_gpsRetryCount is the number of extra attempts after the first, so 2 means up to three
	 * attempts.
	 */
	private int m_gpsTimeout;
	private int m_gpsRetryInterval;
	private int m_gpsRetryCount;

	/** リクエスト有無フラグ **/
	private boolean m_GpsRequest = false;
	/**
	 * True while the matching listener is registered with the location manager, so removeUpdates
	 * is called only for requests that were actually made, both after each attempt and in Release.
	 */
	private boolean m_NetworkRequest = false;
	
	// 測位関連クラス
	Location m_gpsLocation;
	/**
	 * Latest fix from each provider, written by the listeners and polled by the worker thread, and
	 * cleared at the start of every attempt; the end dates record when each fix arrived.
	 */
	Location m_netLocation;
	Calendar m_gpsEndDate;
	Calendar m_netEndDate;
	//コールバックリスナー
	private GPSLocationListener m_listener;
	
	// 捕捉衛星情報
	int m_maxStellites = 0;
	/**
	 * Satellite data is refreshed on the service looper by the status listener and copied into
	 * GpsData on that same looper just before a result is delivered.
	 */
	int m_gpsSatellitesCount = 0;
	// GPSのSNR取得用
    List m_gpsSatellitesList = null;

    //リスナー登録
	private LocationListener m_GpsLocationListener;
	private LocationListener m_NetworkLocationListener;
	/**
	 * Created once by init and kept until Release, so calling init again does not register a
	 * second status listener.
	 */
	private GpsStatus.Listener mStatelistener = null;

	/**
	 * Worker thread running _getLocation; it is also published in s_retryThread so an alarm
	 * broadcast can interrupt its retry sleep.
	 */
	private Thread m_thread;

	// 現在の測位スレッド（アラーム受信用）
	private static volatile Thread s_retryThread;

	//システム設定
	public void init(Context context, GPSLocationListener listener, Looper looper, int gpsRetryCount, int gpsRetryInterval, int gpsTimeout){
		
		// Must run before getLocation, which relies on the LocationRequest created here, and
		// before Release, which needs m_context. The request object and the status listener are
		// reused across repeated init calls.
		DebugLog.LOGD(TAG, "start - init(GPSLocationListener, Looper, int, int, int)");

		m_context = context;

		if ( m_locationRequest == null ){
			m_locationRequest = new LocationRequest();
		}
		
		m_listener = listener;
    	m_serviceLooper = looper;

    	// 測位リトライ設定
		m_gpsRetryCount = gpsRetryCount;
		m_gpsRetryInterval = gpsRetryInterval;
		m_gpsTimeout = gpsTimeout;

		//衛星取得 リスナ登録
		if ( mStatelistener == null ){
			mStatelistener = new GpsStatus.Listener() {
				@Override
				public void onGpsStatusChanged(int event) {
					DebugLog.LOGD(TAG, "start - onGpsStatusChanged(int)");
					
					// The status callback only posts work to the service looper, so the satellite
					// fields are written on the same thread that later reads them in the result
					// callback.
					new Handler(m_serviceLooper).post(new Runnable(){
						@Override
						public void run() {
								
							GpsStatus gpsStatus = SystemServices.getGpsStatus(m_context, null);
							// When no status is available, all three satellite fields are reset,
							// so a result never carries counts from an earlier status.
							if ( gpsStatus != null ){

								//取得
								m_maxStellites = gpsStatus.getMaxSatellites();

								//全衛星取得
								m_gpsSatellitesCount = 0;
								m_gpsSatellitesList = SystemServices.getSatellites(m_context);
								m_gpsSatellitesCount = m_gpsSatellitesList.size();
							}else{
								
								// 初期値設定
								m_maxStellites = 0;
								m_gpsSatellitesCount = 0;
								m_gpsSatellitesList = null;
							}
						}
					});					    		
					
			        DebugLog.LOGD(TAG, "end1 - onGpsStatusChanged(int)");
				}
			};

			SystemServices.addGpsStatusListener(m_context, mStatelistener);			
		}
		
		DebugLog.LOGD(TAG, "end1 - init(GPSLocationListener, Looper, int, int, int)");
	}

	//Instance リリース
	public void Release(){

		// Order matters here. The alarm is cancelled and m_killThread is raised first so the
		// worker stops looping; then a worker in a timed wait is interrupted so it does not sit
		// out a full timeout or retry sleep.
		DebugLog.LOGD(TAG, "start - Release()");
		//リトライタイマーの解除
		cancelRetryTimer(m_context);
		
		//Thread の Update 終了
		m_killThread = true;

		if ( m_thread != null ){
		
			// Only threads in TIMED_WAITING are interrupted, which covers both the 500 ms polling
			// sleep and the retry sleep.
			if ( (m_thread.getState() == Thread.State.TIMED_WAITING) ){
				// リトライ待ち interrupt() 
				m_thread.interrupt();
			}
			
			// スレッド終了待ち
			try {
				// join(1) returns after at most one millisecond, whether or not the worker has
				// finished.
				m_thread.join(1);
			} catch (InterruptedException e) {
				DebugLog.LOGW(TAG, "InterruptedException1", e);
			}

			//リクエストの削除
			if(m_GpsRequest){
				// removeUpdates
				SystemServices.removeUpdates(m_context, m_GpsLocationListener);
				m_GpsRequest = false;
			}

			if(m_NetworkRequest){
				// removeUpdates
				SystemServices.removeUpdates(m_context, m_NetworkLocationListener);
				m_NetworkRequest = false;
			}

		}

		// 衛星取得 リスナ・解除
		if ( mStatelistener != null ){
			SystemServices.removeGpsStatusListener(m_context, mStatelistener);	
			mStatelistener = null;
		}
		
		//インスタンスリリース
		if ( s_retryThread == m_thread ){
			// s_retryThread is cleared only while it still points at this instance's worker, so
			// releasing one instance does not detach the alarm from a thread started elsewhere.
			s_retryThread = null;
		}
		m_thread = null;
		// Once m_context is null, cancelRetryTimer returns early; init has to run again before
		// another getLocation, since _getLocation queries providers through m_context.
		m_context = null;

		DebugLog.LOGD(TAG, "end1 - Release()");

		return;
	}

	@Override
	public void onReceive(Context receiveContext, Intent intent) {
		
		DebugLog.LOGD(TAG, "start - onReceive(Context, Intent)");

		// Reached when the retry alarm fires. Only ACTION_RETRY_TIMER is acted on, and it ends the
		// retry sleep early so the next attempt starts without waiting out the full interval.
		String action = intent.getAction();

		DebugLog.LOGI(TAG, "Alarm\u5230\u9054\u5951\u6a5f - \u4f4d\u7f6e\u6e2c\u4f4dretry\u5f85\u3061\u30bf\u30a4\u30de action=" + action);

		if (action.equals(ACTION_RETRY_TIMER)) {
			// Read once into a local, because Release may null the volatile field between the
			// state check and the interrupt.
			Thread retryThread = s_retryThread;
			if ( retryThread != null && (retryThread.getState() == Thread.State.TIMED_WAITING) ){
				// リトライ待ち・解除
				retryThread.interrupt();
			}
		}
		
		DebugLog.LOGD(TAG, "end1 - onReceive(Context, Intent)");
		
		return;
	}
	
	public void getLocation(CMLogData logData, int gpsMaxCount1Day, int gpsCount1Day) {

		// Each call starts a new worker thread and overwrites m_thread and s_retryThread. The log
		// data goes onto the single shared LocationRequest, which the worker hands back with the
		// result.
		DebugLog.LOGD(TAG, "start - getLocation(CMLogData, int, int)");

		// 位置情報取得開始をログ出力
		DebugLog.LOGI(TAG, "\u4f4d\u7f6e\u60c5\u5831\u53d6\u5f97\u958b\u59cb");

		// 引継ぎパラメータの引き渡し
		m_locationRequest.log			= logData;
		m_gpsMaxCount1Day 	= gpsMaxCount1Day;
		m_gpsCount1Day		= gpsCount1Day;

		//Thread 開始
		startThread();

		DebugLog.LOGD(TAG, "end1 - getLocation(CMLogData, int, int)");

	}

	/**
	 * Runs on the worker thread. Unless stopped through Release, it ends with one onGetLocation
	 * callback carrying either a fix or null for failure. Each attempt registers the GPS listener
	 * when GPS is on and under the daily limit, and the network listener when that provider is on
	 * and not roaming. It then polls every 500 ms until the timeout, removes both requests, and
	 * prefers the GPS fix over the network one.
	 */
	final void _getLocation(GPSLocation instance, List<LocationRequest> requests){

		DebugLog.LOGD(TAG, "start - _getLocation(GPSLocation, List<LocationRequest>)");

		// Final alias so the anonymous listeners can store their fixes on the instance.
		final GPSLocation instanceConst = instance;
		
		//////////////////////////////////////////////////////////
		// GPS・Networkともに無効時 / 制限時 : 通知して終了		//
		//////////////////////////////////////////////////////////
		boolean gpsMode = SystemServices.isProviderEnabled(m_context, LocationManager.GPS_PROVIDER);
		boolean networkMode = SystemServices.isProviderEnabled(m_context, LocationManager.NETWORK_PROVIDER);

		// Snapshot of the daily counters. gpsCount1Day is incremented locally for each GPS attempt
		// and reported via onCallGpsCount.
		int gpsMaxCount1Day = instance.m_gpsMaxCount1Day;
		int gpsCount1Day = instance.m_gpsCount1Day;
		
		if ( gpsMode || networkMode ){
			// Given at least one provider is on, this reduces to: network on, or GPS under its
			// daily limit. Example: limit 3, count 3, network off makes this false, so failure is
			// reported without any request.
			if ( networkMode || !gpsMode || gpsCount1Day < gpsMaxCount1Day){
				// どちらか、もしくは両方の位置測位方式が有効。
				//ロケーションリスナを作成（GPS）
				instance.m_GpsLocationListener = new LocationListener() {
					// 位置情報更新
					@Override
					public void onLocationChanged(Location loc) {
						
						DebugLog.LOGD(TAG, "start - GpsLocationListener::onLocationChanged(Location)");

						// ロケーションをインスタンスに保持させる
						instanceConst.m_gpsLocation = loc;
						instanceConst.m_gpsEndDate = Calendar.getInstance();
						
						DebugLog.LOGD(TAG, "end1 - GpsLocationListener::onLocationChanged(Location)");

						return;
					}

					// プロバイダ無効（GPSOFF・電源OFF等）
					@Override
					public void onProviderDisabled(String arg0) {

						// Provider changes are only logged; the loop re-reads provider state at
						// the start of each attempt instead.
						DebugLog.LOGD(TAG, "start - GpsLocationListener::onProviderDisabled(String)");

						// continue
						DebugLog.LOGD(TAG, "end1 - GpsLocationListener::onProviderDisabled(String)");

						return;
					}

					// プロバイダ有効（GPSON・電源ON等）
					@Override
					public void onProviderEnabled(String arg0) {

						DebugLog.LOGD(TAG, "start - GpsLocationListener::onProviderEnabled(String)");

						// continue
						DebugLog.LOGD(TAG, "end1 - GpsLocationListener::onProviderEnabled(String)");

						return;
					}

					// 位置測位状態変化（GPSアンテナオフ・測位蘇生直前のx状態等）※まだ未定
					@Override
					public void onStatusChanged(String arg0, int arg1,
												Bundle arg2) {

						DebugLog.LOGD(TAG, "start - GpsLocationListener::onStatusChanged(String)");

						// continue
						DebugLog.LOGD(TAG, "end1 - GpsLocationListener::onStatusChanged(String)");

						return;

					}
				};

				//ロケーションリスナを作成（Network）
				instance.m_NetworkLocationListener = new LocationListener() {
					// 位置情報更新
					@Override
					public void onLocationChanged(Location location) {
						
						DebugLog.LOGD(TAG, "start - NetworkLocationListener::onLocationChanged(String)");

						// ロケーションをインスタンスに保持させる
						instanceConst.m_netLocation = location;
						instanceConst.m_netEndDate = Calendar.getInstance();

						DebugLog.LOGD(TAG, "end1 - NetworkLocationListener::onLocationChanged(String)");

					}

					// プロバイダ無効（GPSOFF・電源OFF等）
					@Override
					public void onProviderDisabled(String provider) {

						DebugLog.LOGD(TAG, "start - NetworkLocationListener::onProviderDisabled(String)");

						// continue
						DebugLog.LOGD(TAG, "end1 - NetworkLocationListener::onProviderDisabled(String)");

						return;

					}

					// プロバイダ有効（GPSON・電源ON等）
					@Override
					public void onProviderEnabled(String provider) {

						DebugLog.LOGD(TAG, "start - NetworkLocationListener::onProviderEnabled(String)");

						// continue
						DebugLog.LOGD(TAG, "end1 - NetworkLocationListener::onProviderEnabled(String)");

						return;

					}

					// 位置測位状態変化（GPSアンテナオフ・測位蘇生直前のx状態等）※まだ未定
					@Override
					public void onStatusChanged(String provider,
							int status, Bundle extras) {

						DebugLog.LOGD(TAG, "start - NetworkLocationListener::onStatusChanged(String)");

						// continue
						DebugLog.LOGD(TAG, "end1 - NetworkLocationListener::onStatusChanged(String)");

						return;

					}
				};

				// Overall deadline covering every attempt plus the waits between them. Example:
				// retry count 2, timeout 30 s and interval 60 s give 3 × 90 000 ms = 270 000 ms
				// from now.
				long endTime = System.currentTimeMillis() + 
							  ((instance.m_gpsRetryCount + 1) * ((instance.m_gpsTimeout + instance.m_gpsRetryInterval) * 1000));

				// GPSもしくはNetworkが有効の場合のみ、測位方式を動的に切り替えて測位を実施
				// 再計測
				for ( int retryCnt = 0; retryCnt <= instance.m_gpsRetryCount; retryCnt++ ){
					

					// retryCnt runs from 0 to m_gpsRetryCount inclusive, so the first try plus the
					// configured retries.
					int nowGpsTimeout 		= instance.m_gpsTimeout;
					int nowGpsRetryInterval = instance.m_gpsRetryInterval;

					//現在のモードを再取得
					gpsMode = SystemServices.isProviderEnabled(m_context, LocationManager.GPS_PROVIDER);
					// Provider state is re-read for every attempt, so turning a provider on or off
					// between attempts changes which listeners are registered next.
					networkMode = SystemServices.isProviderEnabled(m_context, LocationManager.NETWORK_PROVIDER);
					
					if ( DebugLog.isDebug() ) {
						// デバッグ画面
						instance.dbgGpsStatus( retryCnt, 0, 0 );
					}

					// Exit-loop:
					// 　指定した動作測位数だった場合（Network無効時）
					// 　Thread Kill要求 
					if ( instanceConst.m_killThread ||                          // スレッド無効
						 ( !networkMode && 	                                    // Networkが無効 ＋
						   gpsMode && 	                                        // GPSが有効 ＋
						   gpsCount1Day >= gpsMaxCount1Day) ){					// 動作測位の上限数
						// Stops when Release asked to, or when only GPS is usable and this run's
						// GPS attempts reached the daily limit. Example: limit 5, starting count
						// 4, network off: the first attempt uses GPS and raises the count to 5,
						// and the second attempt exits here.
						break;
					}

					long startTime = System.currentTimeMillis();
					// Once past the overall deadline, no further attempt starts even if retries
					// remain.
					if ( startTime > endTime ){
						// リトライ監視時間を超えたら終了。
						break;
					}

					//前回の測位結果をクリアする
					instanceConst.m_gpsLocation = null;
					// Fixes from the previous attempt are discarded, so the polling below ends
					// only on a location that arrived during this attempt.
					instanceConst.m_netLocation = null;

					// 測位開始時間
					Calendar startDate = Calendar.getInstance();
					//////////////////////////////////////////////
					// GPSがONの場合のみ、GPSの測位を実施			//
					//////////////////////////////////////////////
					if ( gpsMode && gpsCount1Day < gpsMaxCount1Day ){
						
						// Every GPS registration counts toward the daily limit, and the new count
						// is posted to the listener at once, before any fix arrives.
						DebugLog.LOGI(TAG, "\u4f4d\u7f6e\u60c5\u5831\u53d6\u5f97 GPS\u6709\u52b9 - \u60c5\u5831\u53d6\u5f97\u958b\u59cb");

						// Location Update要求
						SystemServices.requestLocationUpdates(m_context, LocationManager.GPS_PROVIDER, 0, 0, instanceConst.m_GpsLocationListener, instanceConst.m_serviceLooper );
						instanceConst.m_GpsRequest = true;

						//GPSの稼動回数をリスナーに通知する
						gpsCount1Day++;
						callbackListener(instanceConst, gpsCount1Day);	
					}

					///////////////////////////////////////////////
					// Networkが有効だったら動的にNetwork測位		//
					///////////////////////////////////////////////
					if ( networkMode ){

						// Network updates are requested only when not roaming; if roaming and GPS
						// is off, the attempt waits out its timeout with no request.
						if ( SystemServices.isNetowrkRoming(m_context) == false ){
							
							DebugLog.LOGI(TAG, "\u4f4d\u7f6e\u60c5\u5831\u53d6\u5f97 NW\u6709\u52b9 - \u60c5\u5831\u53d6\u5f97\u958b\u59cb");

							// Location Update要求
							SystemServices.requestLocationUpdates(m_context, LocationManager.NETWORK_PROVIDER, 0, 0, instanceConst.m_NetworkLocationListener, instanceConst.m_serviceLooper );
							instanceConst.m_NetworkRequest = true;
						}

					}

					//コールバックにて結果取得or終了通知待機
					try {
						// Polls in 500 ms steps, bounded both by timeout × 2 iterations and by the
						// wall-clock end; a 30 s timeout allows at most 60 sleeps. With the GPS
						// provider on, only a GPS fix ends the wait early, and the wait uses
						// provider state rather than whether GPS was requested. With GPS off, a
						// network fix ends the wait early.
						startTime = System.currentTimeMillis();			// 起動時間
						long end = startTime + ( nowGpsTimeout * 1000 );		// 終着点時間
						for ( int i=0; (i<(nowGpsTimeout * 2)) && ( System.currentTimeMillis() < end); i++  ){
							if ( DebugLog.isDebug() ) {
								// デバッグ画面
								instance.dbgGpsStatus( retryCnt, ( i * 500 ), 0 );
							}
							// 0.5秒ずつ待機
							Thread.sleep( 500 );
							if ( instanceConst.m_killThread ){
								// スレッド無効・抜け
								break;
							}

							if ( gpsMode && (instanceConst.m_gpsLocation != null) ){
								// GPS　測位完了
								break;
							}
							if ( !gpsMode && (instanceConst.m_netLocation != null) ) {
								// NW 測位完了
								break;
							}
						}
					} catch (InterruptedException e) {
						// リトライ優先起動・スレッド interrupt
						DebugLog.LOGW(TAG, "InterruptedException1", e);
					}

				    // Reached after a fix, the timeout, a stop request, or an interrupt from
				    // Release or onReceive; the elapsed time is logged.
				    long gpsMaxTime = System.currentTimeMillis() - startTime;
				    DebugLog.LOGI(TAG, "\u4f4d\u7f6e\u60c5\u5831\u53d6\u5f97 \u671f\u9593\u7d42\u4e86 total=" + gpsMaxTime);

					// 1回分のリクエストを無効にする
					if(instanceConst.m_GpsRequest){

						// Both requests are removed after every attempt, successful or not, so no
						// listener stays registered during the retry wait or after returning.
						DebugLog.LOGI(TAG, "\u4f4d\u7f6e\u60c5\u5831\u53d6\u5f97 GPS\u6709\u52b9 - \u60c5\u5831\u53d6\u5f97\u7d42\u4e86");

						// removeUpdates
						SystemServices.removeUpdates(m_context, instanceConst.m_GpsLocationListener);
						instanceConst.m_GpsRequest = false;
					}

					// 1回分のリクエストを無効にする
					if(instanceConst.m_NetworkRequest){

						DebugLog.LOGI(TAG, "\u4f4d\u7f6e\u60c5\u5831\u53d6\u5f97 NW\u6709\u52b9 - \u60c5\u5831\u53d6\u5f97\u7d42\u4e86");

						// removeUpdates
						SystemServices.removeUpdates(m_context, instanceConst.m_NetworkLocationListener);
						instanceConst.m_NetworkRequest = false;
					}

					//スレッド死亡チェック。  Exit-loop
					if ( instanceConst.m_killThread ){
						// Checked after cleanup, so a stopped run leaves no registered updates and
						// posts no result.
						break;
					}

					if(instanceConst.m_gpsLocation != null){
						// GPS wins when both providers produced a fix. startDate is the attempt
						// start and the end date is the fix arrival time.
						DebugLog.LOGI(TAG, "\u4f4d\u7f6e\u60c5\u5831\u53d6\u5f97 GPS\u6e2c\u4f4d\u6210\u529f");
						
						// リスナーに通知
						callbackListener( instanceConst, requests, instanceConst.m_gpsLocation, startDate, instanceConst.m_gpsEndDate, GPS_MODE );

						DebugLog.LOGD(TAG, "end3 - _getLocation(GPSLocation, List<LocationRequest>)");
						return;
					}

					if( instanceConst.m_netLocation != null ){
						DebugLog.LOGI(TAG, "\u4f4d\u7f6e\u60c5\u5831\u53d6\u5f97 NW\u6e2c\u4f4d\u6210\u529f");
						
						// リスナーに通知
						callbackListener( instanceConst, requests, instanceConst.m_netLocation, startDate, instanceConst.m_netEndDate, NETWORK_MODE );

						DebugLog.LOGD(TAG, "end4 - _getLocation(GPSLocation, List<LocationRequest>)");
						return;
					}

					//1回分の測位の終了条件を満たしていないので、リトライ
					// リトライ判定
					if ( retryCnt >= instance.m_gpsRetryCount ) {
						// 最大リトライ回数終了・抜け
						break;
					}

					/* このリトライでは測位されていないので、インターバルを反映する*/
					/**位置測位retry待ちタイマのセット*/
					setRetryTimer(m_context, (nowGpsRetryInterval*1000));	
					
					/**Threadの待ち時間を設定する**/
					long threadSleep_StartTime = System.currentTimeMillis();
					// The wait is bounded twice: by this sleep and by the RTC_WAKEUP alarm set
					// just before, whose broadcast interrupts the sleep via onReceive. Whichever
					// ends first moves on, and the alarm is cancelled afterwards either way.
					long sleepTime = nowGpsRetryInterval*1000;
					
					/** 設定した時間分スリープ **/
					try {
						Thread.sleep( sleepTime );
					} catch (InterruptedException e) {
						// 位置測位retry待ちタイマ起動・スレッド interrupt
						DebugLog.LOGW(TAG, "InterruptedException2", e);
					}
					
					/**位置測位retry待ちタイマのキャンセル**/
					cancelRetryTimer(m_context);
					
				    // The logged wait is shorter than the interval when the alarm or Release
				    // interrupted the sleep.
				    long actualSleepTime = System.currentTimeMillis() - threadSleep_StartTime;
				    DebugLog.LOGI(TAG, "\u4f4d\u7f6e\u60c5\u5831\u53d6\u5f97 retry\u5f85\u3061\u671f\u9593\u7d42\u4e86 total=" + actualSleepTime);

					//スレッド死亡チェック。 Exit-loop
					if ( instanceConst.m_killThread ){
						break;
					}

				} // For-retryCnt:

				// 現時点でまだスレッドが生きていたら、失敗を通知
				if ( !instanceConst.m_killThread ){
					// 失敗
					DebugLog.LOGI(TAG, "\u4f4d\u7f6e\u60c5\u5831\u53d6\u5f97 \u5931\u6557");

					// リスナーに通知
					callbackListener( instanceConst, requests, null, null, null, "" );
				}

				// The loop's break paths all lead here. A failure result was posted above unless
				// Release stopped the run, in which case nothing is posted.
				DebugLog.LOGD(TAG, "end5 - _getLocation(GPSLocation, List<LocationRequest>)");
				return;
				
			}else{

				// GPS制限時
				callbackListener( instanceConst, requests, null, null, null, "" );
				
				// GPS-only with the daily limit reached: failure is reported and no provider
				// request is made.
				DebugLog.LOGD(TAG, "end2 - _getLocation(GPSLocation, List<LocationRequest>)");
				return;
			}
		}else{
			
			// GPS・Network無効時
			callbackListener( instanceConst, requests, null, null, null, "" );

			// Neither provider enabled: failure is reported at once.
			DebugLog.LOGD(TAG, "end1 - _getLocation(GPSLocation, List<LocationRequest>)");
			return;
		}		
	}

	/* コールバック */

	// GPS稼動回数
    private void callbackListener(GPSLocation instance, int gpsCount) {

    	// Posts the new daily GPS count on the service looper, so onCallGpsCount runs on the
    	// looper thread, not on the worker thread.
    	DebugLog.LOGD(TAG, "start - callbackListener(GPSLocation,int)");

		final GPSLocationListener listener = instance.m_listener;
		final int gpsCountConst = gpsCount;
		
		new Handler(instance.m_serviceLooper).post(new Runnable(){
			@Override
			public void run() {
				listener.onCallGpsCount(gpsCountConst);
			}
		});
		
		DebugLog.LOGD(TAG, "end1 - callbackListener(GPSLocation,int)");
    }

	// 位置測位結果
    private void callbackListener(GPSLocation instance, List<LocationRequest> requests, final Location location, Calendar startTime, Calendar endTime, String locationMode) {

    	// Converts the Location into GpsData on the worker thread, then posts onGetLocation to the
    	// service looper. A null location gives a null GpsData, which is how failure is signalled.
    	DebugLog.LOGD(TAG, "start - callbackListener(GPSLocation, List<LocationRequest>, Location, Calendar, Calendar, String)");

    	GpsData gpsData = null;
    	
    	//Locationのままだと使いにくいので、サービス用のGpsData型にコンバートする。
    	if(location == null){
    		gpsData = null;
    	}
    	else{
    		gpsData = new GpsData();
    		
    		// 正常終了: "GPS" / "Network"
    		gpsData.locationMode = locationMode;
    		
    		//開始 日付時刻
    		gpsData.startTime = time2String(startTime.getTime().getTime());
    		//終了 日付時刻
    		gpsData.endTime = time2String(endTime.getTime().getTime());

    		//位置情報
    		gpsData.latitude = location.getLatitude();
    		gpsData.longitude = location.getLongitude();
    		gpsData.accuracy = location.getAccuracy();
    		gpsData.altitude = location.getAltitude();
    		// The fix's own timestamp, in milliseconds since the epoch, uses the same 15-character
    		// format as the start and end times.
    		gpsData.time = time2String(location.getTime());
    		gpsData.speed = location.getSpeed();
    		gpsData.bearing = location.getBearing();
    		gpsData.provider = location.getProvider();
    	}

    	final GpsData gpsData_ = gpsData;
    	final GPSLocation instanceConst = instance;

    	final GPSLocationListener listener = instance.m_listener;

    	// The requests are copied into a new list because the worker clears its own list right
    	// after this returns, possibly before the posted runnable runs.
    	final List<LocationRequest> requestConst = new ArrayList<LocationRequest>();

    	if ( requests != null ){
    		for ( LocationRequest req : requests ){
    			requestConst.add(req);
    		}
    	}

    	final Looper looper = instance.m_serviceLooper;
    	
		new Handler(looper).post(new Runnable(){
			@Override
			public void run() {
				// Satellite fields are read on the looper when the result is delivered, so they
				// reflect the latest status update handled before this runnable, not necessarily
				// the moment of the fix.
				if ( gpsData_ != null ){
					// 衛星情報をセット
					gpsData_.maxStellites = instanceConst.m_maxStellites;
					gpsData_.satelliteCount = instanceConst.m_gpsSatellitesCount;
					gpsData_.gpsSatelliteList = instanceConst.m_gpsSatellitesList;
				}
				listener.onGetLocation(gpsData_, requestConst);
			}
		});

		DebugLog.LOGD(TAG, "end1 - callbackListener(GPSLocation, List<LocationRequest>, Location, Calendar, Calendar, String)");
		return;
    }

    /**
     * 位置測位リトライを実施するための、リトライタイマーの設定を行う。
     * @param aContext
     * @param interval 待ち時間[ms]
     * @return なし。
     *         本APIは、同期がとられる。
     */
    private synchronized void setRetryTimer(Context aContext, int interval){
    	
    	// With FLAG_CANCEL_CURRENT, the fixed request code 0 and the same action, building this
    	// PendingIntent replaces any existing one for the retry alarm before the new alarm is set.
    	DebugLog.LOGD(TAG, "start - setRetryTimer(Context, int)");
    	
    	long 					curTime   = System.currentTimeMillis();
    	PendingIntent 			pending   = null;
    	Intent 					intent    = new Intent(aContext, GPSLocation.class);
    	
    	// タイマー設定
    	intent.setAction( ACTION_RETRY_TIMER );

    	// 同じIDの物は解除して再設定可能
    	int requestCode = 0;
    	int flags = PendingIntent.FLAG_CANCEL_CURRENT;

    	pending = PendingIntent.getBroadcast(aContext, requestCode, intent, flags);
    	
    	// タイマーセット
    	SystemServices.setAlarm(aContext, AlarmManager.RTC_WAKEUP, curTime + interval, pending);
    	DebugLog.LOGI(TAG,"set alarm: action=" + intent.getAction() + " time=" + new Date(curTime + interval).toString() );

    	DebugLog.LOGI(TAG, "Alarm\u8a2d\u5b9a\u5951\u6a5f - \u4f4d\u7f6e\u6e2c\u4f4dretry\u5f85\u3061\u30bf\u30a4\u30de");

    	DebugLog.LOGD(TAG, "end1 - setRetryTimer(Context, int)");
    	
    	return;
    }

    /**
     * 位置測位リトライ実施のための、リトライタイマーのキャンセルを行う。
     * @param aContext
     */
    private synchronized void cancelRetryTimer(Context aContext){
    	
    	// Builds a PendingIntent matching the one setRetryTimer uses (same component, action and
    	// request code 0) so the alarm can be cancelled. It returns early when no context is set,
    	// as after Release.
    	DebugLog.LOGD(TAG, "start - cancelRetryTimer(Context)");

    	if ( aContext == null ){
    		return;
    	}
    	
    	Intent 			intent    = new Intent(aContext, GPSLocation.class);
    	PendingIntent 	pending   = null;

    	// タイマー設定
    	intent.setAction( ACTION_RETRY_TIMER );

    	int requestCode = 0;
    	int operation = PendingIntent.FLAG_CANCEL_CURRENT;

    	
    	pending = PendingIntent.getBroadcast(aContext, requestCode, intent, operation);
    	SystemServices.cancelAlarm(aContext, pending);

    	DebugLog.LOGI(TAG, "Alarm\u89e3\u9664\u5951\u6a5f - \u4f4d\u7f6e\u6e2c\u4f4dretry\u5f85\u3061\u30bf\u30a4\u30de");

    	DebugLog.LOGD(TAG, "end1 - cancelRetryTimer(Context)");
    	
    	return;
    }

    /**
     * 位置測位スレッド　開始
     */
	private void startThread(){

		// m_killThread is cleared before the thread is created so a previous Release does not stop
		// the new run. The worker is published in s_retryThread before it starts, so an alarm can
		// interrupt it from its first wait.
		DebugLog.LOGD(TAG, "start - startThread()");

		//Threadの開始
		m_killThread = false;
		m_thread = new Thread() {
			@Override
			public void run() {

				List<LocationRequest> queueRequest = new ArrayList<LocationRequest>();
				queueRequest.add(m_locationRequest);

				// 位置情報取得
				_getLocation(GPSLocation.this, queueRequest);
							
		        // Safe to clear here because callbackListener posts a copy of this list.
		        queueRequest.clear();
			}
		};

		s_retryThread = m_thread;
		m_thread.start();

		DebugLog.LOGD(TAG, "end1 - startThread()");

	}
   
    /**
     * 時刻（ミリ秒）をログ用フォーマットの文字列に変換する
     * @return yyyyMMddHHmmssS 形式の時刻文字列
     */
    private static String time2String(long timeInMillis) {

    	// Formats in the default time zone and keeps the first 15 characters. yyyyMMddHHmmss takes
    	// 14, so only the first millisecond digit remains; 987 ms keeps just 9.
    	DebugLog.LOGD(TAG, "start - time2String(long)");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date date = new Date(timeInMillis);
        // 先頭15桁を切り出す
        String time = sdf.format(date).substring(0,15);
        
    	DebugLog.LOGD(TAG, "end1 - time2String(long)");

        return time;
    }

	/** デバッグ情報表示 **/
    private void dbgGpsStatus(
    		int loopCnt,
    		int gpsPathElapsedTime,
    		int retryElapsedTime) {
    	/** gps測位 デバッグ情報　**/
    	/**　loop count 回目 測位時間 gpsPathElapsedTime[ms] 再測位待ち時間 retryElapsedTime[ms]**/

    	DebugLog.LOGD(TAG, "start - dbgGpsStatus(int, int, int)");

        // The status broadcast is sent only when the debug view is enabled. loopCnt is the attempt
        // index and the elapsed values are in milliseconds; the shown callers always pass 0 for
        // retryElapsedTime.
        if ( DebugLog.isDebugView() ) {      	
	        /**デバッグ表示**/	
			Intent intent = new Intent("jp.co.lanretix.checker_android.MgrService.action_update_info");
			intent.putExtra( "TEXT6", String.format("\u518d\u6e2c\u4f4d=%d\u56de, \u6e2c\u4f4d\u6642\u9593=%dms, \u518d\u6e2c\u4f4d\u5f85\u3061=%dms", loopCnt, gpsPathElapsedTime, retryElapsedTime));
			m_context.sendBroadcast(intent);
        }
        
    	DebugLog.LOGD(TAG, "end1 - dbgGpsStatus(int, int, int)");
    }

	/**
	 * Result record posted to onGetLocation. startTime, endTime and time use the 15-character
	 * format from time2String, locationMode holds GPS or Network, and the satellite fields are
	 * filled on the service looper just before delivery.
	 */
	public static class GpsData {

		//開始 日付時刻
		public String startTime;
		//終了 日付時刻
		public String endTime;

		//緯度
		public double latitude;
		//経度
		public double longitude;

		//測位精度
		public float accuracy;
		//高度
		public double altitude;
		//秒時刻
		public String time;
		//速度
		public float speed;
		//方向
		public float bearing;
		//プロバイダ
		public String provider;
		//測位モード
		public String locationMode;
		
		// 捕捉できる衛星数の最大数
		public int maxStellites;
		// 捕捉している衛星数
		public int satelliteCount;
		// GPS衛星リスト
		public Iterable gpsSatelliteList;

		//debug用・内容を文字列として出力
		@Override
		public String toString(){

			DebugLog.LOGD(TAG, "start - toString()");

			String ret = "";

			ret += "\nstartTime=" + startTime;
			ret += "\nendTime=" + endTime;
			
			ret += "\nlatitude=" + String.valueOf(latitude);
			ret += "\nlongitude=" + String.valueOf(longitude);
			ret += "\naccuracy=" + String.valueOf(accuracy);
			ret += "\naltitude=" + String.valueOf(altitude);
			ret += "\ntime=" + String.valueOf(time);
			ret += "\nspeed=" + String.valueOf(speed);
			ret += "\nbearing=" + String.valueOf(bearing);
			ret += "\nprovider=" + String.valueOf(provider);

			ret += "\nmaxStellites=" + String.valueOf(maxStellites);
			ret += "\nSatelliteCnt=" + satelliteCount;
			int cnt = 0;

			// Each element is cast to SystemServices.GpsSatellite, so the list must hold only that
			// type.
			if ( gpsSatelliteList != null ){
				Iterator it = gpsSatelliteList.iterator();
				SystemServices.GpsSatellite satellite;
				while( it.hasNext() ){
					satellite = (SystemServices.GpsSatellite)it.next();
					ret += "\nSatellite" + cnt + " PRN=" + satellite.getPrn();
					ret += "\nSatellite" + cnt + " SNR=" + satellite.getSnr();
					cnt++;
				}
			}

			DebugLog.LOGD(TAG, "end1 - toString()");
			
			return ret;
		}
		
		private static final String TAG = "GPSLocation";
	}

	/**
	 * Context handed back with each result; getLocation sets log before every run, and the worker
	 * passes this object to onGetLocation in a one-element list.
	 */
	public static class LocationRequest {

		// 測位終了後、通知するためのリスナー.
		public GPSLocationListener listener;
		public CMLogData log;
		
	}
 
}
