/*
 * Wraps HttpAccess for POST requests, sharing one WLANControlParam buffer with it. Each post
 * method resets the buffer, stores the content type on it and starts the request. The result
 * reaches the caller's CallbackHandler only while context is non-null, so results arriving after
 * finish() are dropped.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;

import java.util.ArrayList;

import jp.co.galsalia.WifiConnect.WLANControl.WLANControlParam;

public class HttpPost {
	private WLANControlParam paramBuffer;

	Context context=null;
	private HttpAccess httpAccess;
	CallbackHandler parentCallback;

	public HttpPost(Context owner, CallbackHandler onComplete){
		context = owner;
		paramBuffer = new WLANControlParam(context);
		httpAccess = new HttpAccess(paramBuffer);
		this.parentCallback = onComplete;
	}

	/**
	 * Cancels the request, releases HttpAccess and nulls the fields; no post or cancel call may
	 * follow.
	 */
	public void finish(){
		httpAccess.cancel(true);
		httpAccess.finish();
		httpAccess = null;
		paramBuffer = null;
		context = null;
	}

	private HttpAccess.CallbackHandler completePost = new HttpAccess.CallbackHandler(){

		@Override
		public void callbackHandler(WLANControlParam result) {
			if(context != null)
			{
				parentCallback.callbackHandler(result);
			}
		}
	};

	public void cancel(boolean mayInterruptIfRunning){
		httpAccess.cancel(mayInterruptIfRunning);
	}

	/**
	 * HTTPヘッダ付
	 * @param url
	 * @param body
	 * @param content_type
	 */
	public void post(String url, String body, String content_type){
		paramBuffer.init();
		// The content type is not passed to HttpAccess directly; it travels on the buffer that
		// HttpAccess was built with, and is set after init().
		paramBuffer.content_type = content_type;
		httpAccess.post(url, body,completePost);
	}


	public void post(String url, String body, ArrayList<String> head
			, String content_type){
		paramBuffer.init();
		paramBuffer.content_type = content_type;
		httpAccess.post(url, body, head, completePost);
	}

	public void postRedirect(String url, String body, ArrayList<String> head
			, String content_type){
		paramBuffer.init();
		paramBuffer.content_type = content_type;
		httpAccess.postRedirect(url, body, head, completePost);
	}

	public interface CallbackHandler {
		public void callbackHandler(WLANControlParam result);
	}
}
