/*
 * Wraps HttpAccess for GET requests, using one WLANControlParam buffer that HttpAccess fills and
 * hands back. Each request method resets the buffer with init() before starting. Internal
 * callbacks forward the result to the caller's handlers only while context is non-null, so once
 * finish() has cleared it, late results are dropped.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;

import java.util.ArrayList;

import jp.co.galsalia.WifiConnect.WLANControl.WLANControlParam;

public class HttpGet {
	private WLANControlParam paramBuffer;

	Context context=null;
	private HttpAccess httpAccess;
	CallbackHandler parentCallback;
	ProgressHandler progressHandler;

	public HttpGet(Context owner, CallbackHandler func){
		this( owner,func, null);
	}

	public HttpGet(Context owner, CallbackHandler func, ProgressHandler progressHandler){
		context = owner;
		paramBuffer = new WLANControlParam(context);
		httpAccess = new HttpAccess(paramBuffer);
		this.parentCallback = func;
		this.progressHandler = progressHandler;
	}

	/**
	 * Cancels any running request and releases everything; the object cannot issue requests
	 * afterwards, because httpAccess and paramBuffer are null.
	 */
	public void finish(){
		httpAccess.cancel(true);
		httpAccess.finish();
		httpAccess = null;
		paramBuffer = null;
		context = null;
	}

	private HttpAccess.CallbackHandler completeGet = new HttpAccess.CallbackHandler(){

		public void callbackHandler(WLANControlParam result) {
			if(context != null)
			{
				parentCallback.callbackHandler(result);
			}
		}
	};

	private HttpAccess.ProgressHandler onProgress = new HttpAccess.ProgressHandler(){

		public void callbackHandler(Integer progress) {
			// Progress reaches the caller only for getToFile, the one request given onProgress,
			// and only when a ProgressHandler was passed.
			if(context != null && progressHandler != null)
			{
				progressHandler.callbackHandler(progress);
			}
		}
	};

	public void cancel(boolean mayInterruptIfRunning){
		httpAccess.cancel(mayInterruptIfRunning);
	}

	public void get(String url){
		paramBuffer.init();
		httpAccess.get(url, completeGet);
	}

	public void gettext(String proxy_url){
		paramBuffer.init();
		// Differs from get(url) only in setting appendCR on the buffer after init().
		paramBuffer.appendCR = true;
		httpAccess.get(proxy_url,completeGet);
	}


	public void getToFile(String url, String fineName){
		paramBuffer.init();
		httpAccess.getToFile(url, fineName, completeGet, onProgress);
	}

	public void get(String url, ArrayList<String> param){
		paramBuffer.init();
		httpAccess.get(url,param, completeGet);
	}

	public interface CallbackHandler {
		public void callbackHandler(WLANControlParam result);
	}

	public interface ProgressHandler {
		public void callbackHandler(Integer result);
	}
}
