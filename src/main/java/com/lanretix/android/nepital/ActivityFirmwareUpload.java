/*
 * Downloads a firmware image and uploads it to the cube whose address is stored in shared
 * preferences, showing progress and result pages in a WebView. onCreate checks the
 * "CubeFirmwareStatus" preference and the cube status file before showing the progress page. When
 * that page finishes loading, this activity's run() starts on a worker thread. run() does the
 * download, tries once more over mobile data when needed, then extracts and uploads the image. It
 * always ends by sending one Message to the handler, which finishFirmwareUpload turns into the
 * result page and buttons on the main thread. Back is blocked from the status check until that
 * message arrives.
 */
package com.lanretix.android.nepital;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.network.connection.CubeUtil;
import com.lanretix.android.nepital.network.connection.FirmwareUtil;
import com.lanretix.android.nepital.network.connection.InternetUtil;
import com.lanretix.android.nepital.network.connection.WifiUtil;
import com.lanretix.android.nepital.network.data.FamilyChain;
import com.lanretix.android.nepital.network.data.NepitalSetting;
import com.lanretix.android.nepital.network.data.Stored;

import java.io.IOException;
import java.util.LinkedList;

public class ActivityFirmwareUpload extends BaseActivity implements Runnable {
	private static final String TAG = ActivityFirmwareUpload.class.getSimpleName();

    /**
     * Values of Message.what sent from run(); only FIRMWARE_UPLOAD_SUCCESS selects a success page,
     * all others select the failure page.
     */
    static final int FIRMWARE_UPLOAD_SUCCESS = 1;
    static final int FIRMWARE_UPLOAD_FAILURE = 2;
    static final int FIRMWARE_UPLOAD_DLERROR = 3;
    static final int FIRMWARE_UPLOAD_LOWMEMORY = 4;

    
    private static final String WEBVIEW_FIRMWARE = "WebViewFirmware.html";
    private static final String WEBVIEW_FIRMWARE_SUCCESS_FAMILY = "WebViewFirmwareSuccessFamily.html";
	private static final String WEBVIEW_FIRMWARE_SUCCESS = "WebViewFirmwareSuccess.html";
	private static final String WEBVIEW_FIRMWARE_FAIL = "WebViewFirmwareFail.html";
	
    int cubeIpAddress;
    Thread thread;
    SharedPreferences sharedPreferences;
    /**
     * Created without a Looper on the activity's thread, so handleMessage runs there and may touch
     * views.
     */
    private Handler handler = new Handler() {

        // ハンドルメッセージ
        @Override
        public void handleMessage(Message msg) {
        	
            // Removing the status key makes a later onCreate read the default -9 and refuse to
            // start another upload.
            sharedPreferences.edit().remove("CubeFirmwareStatus").commit();
            finishFirmwareUpload(msg);
        }
    };
    
    private boolean isEnoughMemoryToDownload() {
    	ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
    	ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    	manager.getMemoryInfo(memory);

    	// 6*1024*1024 = 6,291,456 bytes; the download proceeds only when available memory is
    	// strictly above this.
    	return memory.availMem > 6*1024*1024;
    }
    /**
     * Cleared once the cube status is read in onCreate and set again in finishFirmwareUpload, so
     * back is ignored during the upload.
     */
    private boolean isBackKeyEnabled = true;
    
    /**
     * Set by the family button so that onPause does not bring ActivityMenu back over the app just
     * launched.
     */
    private boolean dontActivityClear = false;
    
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isHandled;
		
		if(event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			isHandled = super.dispatchKeyEvent(event);
			
		} else {
			// While disabled, a back event is reported as handled without reaching super, so it
			// has no effect.
			if(isBackKeyEnabled == true) {
				saveHistory("Za");
				isHandled = super.dispatchKeyEvent(event);
				
			} else {
				isHandled = true;
			}
			
		}
		
		return isHandled;
	}
    
    /**
     * Firmwareアップロード終了
     * @param msg
     */
    public void finishFirmwareUpload(Message msg) {
    	isBackKeyEnabled = true;
    	
        //一応クリアしておく
        sharedPreferences.edit().remove("CubeFirmwareStatus").commit();

    	String file = null;
        if(msg.what == FIRMWARE_UPLOAD_SUCCESS) {
            
            // ボタンを表示
            FamilyChain fc = new FamilyChain(getApplicationContext());
            // On success, a stored family URL decides between the next button with the family page
            // and the close button with the plain success page.
            if(fc.issetUrl() == true) {
                View view = (View)findViewById(R.id.firmware_button_next);
                view.setVisibility(View.VISIBLE);

                file = WEBVIEW_FIRMWARE_SUCCESS_FAMILY;
                
            } else {
                View view = (View)findViewById(R.id.firmware_button_close);
                view.setVisibility(View.VISIBLE);

            	file = WEBVIEW_FIRMWARE_SUCCESS;
            }
            
        } else {
            View view = (View)findViewById(R.id.firmware_button_close);
            view.setVisibility(View.VISIBLE);

        	file = WEBVIEW_FIRMWARE_FAIL;
        }
        
        WebView webView = (WebView) findViewById(R.id.webViewFirmwareUpload);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.nepital_assets_dir) + file);
        LogUtil.d(TAG, "firmware upload finished");
    }

    public void onClickCloseButton(View view) {
        
        saveHistory("Zc");
        
        Intent intent = new Intent(this, ActivityMenu.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_EXIT_APPLICATION", true);
        startActivity(intent);
        finish();
        return;
    }
    
    public void onClickFamilyNextButton(View view) {
        
        // Must be set before startActivity, because the resulting onPause reads it.
        dontActivityClear = true;
        saveHistory("Zc");

        FamilyChain fc = new FamilyChain(getApplicationContext());
        
        String url = fc.getUrl();
        
        Intent intent = new Intent();
        intent.setClassName("com.lanretix.android.au_wifi_connect", "com.lanretix.android.eyecuration.MainActivity");
        intent.putExtra("mode", "StartFromNepital");
        intent.putExtra("nepitalFromUrl", url);

        try {
        	LogUtil.d(TAG, "family start: " + url);

            startActivity(intent);
            
        } catch (Exception e) {
        	LogUtil.d(TAG, "family start failed: " + e);
        	return;

        } finally {
            // The finally block finishes this screen even when the launch fails and the catch
            // returns.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
           
           setContentView(R.layout.nepital_activity_firmware_upload);
           
           setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.nepital_header_cube);
           
           //持ち越しデータ取得
           sharedPreferences = Stored.get(getApplicationContext());

           // -9 stands for an absent status key; any negative value, or an address of 0, aborts
           // with a toast.
           int needUpdate = sharedPreferences.getInt("CubeFirmwareStatus", -9);
           cubeIpAddress = sharedPreferences.getInt("CubeWebIpAddress", 0);
           LogUtil.d(TAG, "need update: " + needUpdate + ", ip: " + cubeIpAddress);
           
           if (needUpdate < 0 || cubeIpAddress == 0) {
        	   displayToast(getString(R.string.nepital_info_firmware_access));
        	   finish();
        	   return;
           }
           
           // Android refuses network calls on the main thread, so the fetch runs on its own
           // thread; the screen waits for it (at most the CUBE's 3 s timeout).
           final LinkedList[] fetched = new LinkedList[1];
           // The one-element array carries the result out of the anonymous thread, whose captured
           // locals must be final; an empty or null status, including one left unset by an
           // interrupted join, aborts below.
           Thread fetch = new Thread() {
               @Override
               public void run() {
                   fetched[0] = CubeUtil.getStatusFile(cubeIpAddress);
               }
           };
           fetch.start();
           try {
               fetch.join();
           } catch (InterruptedException e) {
           }
           LinkedList status = fetched[0];
           if(status == null || status.size() <= 0) {
        	   displayToast(getString(R.string.nepital_firmware_error_cube));
        	   finish();
        	   return;
           }

           isBackKeyEnabled = false;
           
           // ウェブビュー
           WebView webView = (WebView) findViewById(R.id.webViewFirmwareUpload);
           webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
           webView.setWebViewClient(new WebViewClient() {
           	boolean isLoaded = false;
           	
                   @Override
                   public void onPageFinished(WebView view, String url) {

                       // The flag ensures only the first onPageFinished call starts the upload
                       // thread.
                       if(!isLoaded) {
                       	isLoaded = true;
                       	
                   		thread = new Thread(ActivityFirmwareUpload.this);
                   		thread.start();
                       }
                   }
               });
           webView.loadUrl(getString(R.string.nepital_assets_dir) + WEBVIEW_FIRMWARE);
    }

    // 一時停止
    @Override
    public void onPause() {
         super.onPause();
         // Every pause restarts and finishes this screen, so leaving during an upload ends it.
         broadcastRestart();
         if(dontActivityClear == false) {
	         Intent intent = new Intent(this, ActivityMenu.class);
	         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	         intent.putExtra("EXTRA_EXIT_APPLICATION", true);
	         startActivity(intent);
         
         }
         finish();
    }
    
	@Override
	public void run() {
		
		Message msg = new Message();
		msg.what = 0;
		
		try {
			saveHistory("u0");

			// Low memory sends FIRMWARE_UPLOAD_LOWMEMORY and returns before any download.
			if(isEnoughMemoryToDownload() == false) {
				saveHistory("uA");

				LogUtil.d(TAG, "memory check ng low memory");
				msg.what = FIRMWARE_UPLOAD_LOWMEMORY;
				
				handler.sendMessage(msg);
				return;
			}

			LogUtil.d(TAG, "memory check ok");
			
			byte[] data = FirmwareUtil.getFirmware(getApplicationContext());
			
			// 小さすぎるファームは失敗扱いにする
			int SIZE_MM = 1000000;
			// A missing image or one under 1,000,000 bytes counts as failed; a 999,999-byte
			// download, for example, triggers the mobile-data retry.
			if(data == null || data.length < SIZE_MM){
				LogUtil.d(TAG, "firmware download failed on Wifi");
				
				WifiInfo wifiInfo = WifiUtil.getWifiInfo(getApplicationContext());
				String ssid = WifiUtil.trimDoubleQuotation(wifiInfo.getSSID());
				
				// Time budget for the switch to mobile data, from "PermTimeWifiOff" or else the
				// configured t_wifi_off value.
				int timeWifoff = sharedPreferences.getInt("PermTimeWifiOff", NepitalSetting.CONFIG.t_wifi_off.get());

				if(InternetUtil.force3GConnection(getApplicationContext(), timeWifoff) == false) {
					saveHistory("uB");

					LogUtil.d(TAG, "firmware download failed to change 3G");
					throw new IOException();
				}
				
				data = FirmwareUtil.getFirmware(getApplicationContext());
				
				if(data == null || data.length < SIZE_MM){
					saveHistory("uB");

					LogUtil.d(TAG, "firmware download failed on 3G");
					WifiUtil.setEnabled(getApplicationContext(), true, timeWifoff);
					throw new IOException();
				}
				
				LogUtil.d(TAG, "firmware download succeed on 3G. Return to wifi");
				// Wi-Fi is turned back on after the mobile download, as when it fails above.
				WifiUtil.setEnabled(getApplicationContext(), true, timeWifoff);
				
				// Reconnects to the network in use before the switch when an SSID was read then.
				if(ssid != null && wifiInfo.getSSID() != null && WifiUtil.trimDoubleQuotation(wifiInfo.getSSID()).equals(ssid)) {
					WifiUtil.enableNetwork(getApplicationContext(), ssid, timeWifoff);
				}
			}
			
			LogUtil.d(TAG, "firmware download ok");
	
			// The extracted image must also reach 1,000,000 bytes, or the run ends as
			// FIRMWARE_UPLOAD_DLERROR.
			data = FirmwareUtil.extractZip(getApplicationContext(), data);
			
			if(data == null || data.length < SIZE_MM){
				saveHistory("uC");

				LogUtil.d(TAG, "firmware extract failed");
				throw new IOException();
			}
			
			LogUtil.d(TAG, "firmware extract ok");
	
			//ファイル準備
			CubeUtil.getCubeIfconfigFile(cubeIpAddress);
			
			boolean uploadResult = FirmwareUtil.uploadFirmware(cubeIpAddress, data);
			
			if(uploadResult == false){
				saveHistory("uD");

				msg.what = FIRMWARE_UPLOAD_FAILURE;
				LogUtil.d(TAG, "firmware upload failed");
				
			} else {
				saveHistory("u9");

				msg.what = FIRMWARE_UPLOAD_SUCCESS;
				LogUtil.d(TAG, "firmware upload ok");
				
				// The success message is held back for 165 seconds before it is sent.
				Thread.sleep(165000L);
			}
			
		} catch (Exception e) {
			saveHistory("uB");

			msg.what = FIRMWARE_UPLOAD_DLERROR;				
			LogUtil.d(TAG, "firmware upload failed: " + e.getMessage());
		}
		
		// Sent exactly once on every path that reaches here; the low-memory path sends its own
		// message and returns.
		handler.sendMessage(msg);
	}

}
