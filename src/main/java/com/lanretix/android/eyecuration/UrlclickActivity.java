/*
 * Turns an incoming link into the next screen and then closes. The query, the text after the first
 * "?", picks the path: with the wifitool-open marker MainActivity starts directly; with the
 * wifitool-start marker, or any other query, a VIEW intent carries a web URL built on the SSL or
 * plain base, chosen by the encryption marker in the query. The bookmark marker, searched in the
 * whole URI, adds an extra parameter. launch_from from the query, or a default id, is stored on
 * BaseActivity before starting, and once the intent is built the activity finishes whether or not
 * the start succeeds.
 */
package com.lanretix.android.eyecuration;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.BaseActivity;
import com.lanretix.android.nepital.R;

//Wifiウィジェットのアプリ内リンク処理用Activity
public class UrlclickActivity extends Activity{
	private final static String TAG = "UrlclickActivity";
	
	//呼び出し先URL
	private String content_url_str = "";
	//ブックマーク呼出フラグ
	private Boolean is_bookmark = false;
	
	//-----------------------------------------------------------
	//　起動時処理
	//-----------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Uri uriData = getIntent().getData();
        // The intent must carry data containing a "?"; a null URI or one without "?" throws here
        // or at the split below, outside the try.
        String uri_str = uriData.toString();
        
        LogUtil.v(TAG,"uriToString:"+uri_str);
        //ブックマークアクセス時
        if (uri_str.contains(getString( R.string.eyecuration_wifi_tool_activity_bookmark))){
        	is_bookmark = true;
        }
        
	   	//IntentFilter設定
	   	Intent intent = new Intent();
	   	
	   	//初期画面アクセス
	   	if (uriData.toString().split("\\?")[1].contains(getString( R.string.eyecuration_family_interrogation_wifitool_open))){
        	//そのまま画面遷移
        	intent.setClass(this,MainActivity.class);
        	
	   	//wifiツール一覧画面アクセス
	   	}else if (uriData.toString().split("\\?")[1].contains(getString( R.string.eyecuration_family_interrogation_wifitool_start))){
	        
	   		//二重起動回避
		   	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		   	
	   		// The intent names no class, so the system picks the activity that views the URL.
	   		intent.setAction(Intent.ACTION_VIEW);
	        //暗号設定が有効時
	        if (uriData.toString().split("\\?")[1].contains(getString( R.string.eyecuration_wifi_tool_activity_encryption_true))){
	        	
	        	// Built from the SSL base, the setting part and the wifitool-open marker only;
	        	// nothing from the incoming query is carried over.
	        	content_url_str	= 
	        		getString( R.string.eyecuration_web_url_ssl) + 
	        		getString( R.string.eyecuration_family_interrogation_setting) + 
	        		getString( R.string.eyecuration_family_interrogation_wifitool_open);
	        	//ブック割アクセス時
	        	if (is_bookmark){
	        		content_url_str	+= "&" + getString( R.string.eyecuration_wifi_tool_activity_bookmark);
	        	}
	            Uri content_url	= Uri.parse(content_url_str);
	            
	            LogUtil.v(TAG,"content_url_str:"+content_url_str);
	
	            intent.setData(content_url);
	           	
	        }else{
	        	
	        	content_url_str	= 
		        		getString( R.string.eyecuration_web_url) + 
		        		getString( R.string.eyecuration_family_interrogation_setting) + 
		        		getString( R.string.eyecuration_family_interrogation_wifitool_open);
	        	//ブック割アクセス時
	        	if (is_bookmark){
	        		content_url_str	+= "&" + getString( R.string.eyecuration_wifi_tool_activity_bookmark);
	        	}
	            Uri content_url	= Uri.parse(content_url_str);
	            
	            LogUtil.v(TAG,"content_url_str:"+content_url_str);

	            intent.setData(content_url);
	        }
	        
        //一覧へのアクセス以外の場合
	   	}else{
	   		
	   		//二重起動回避
		   	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	   		
	   		intent.setAction(Intent.ACTION_VIEW);
	        //暗号設定が有効時
	        if (uriData.toString().split("\\?")[1].contains(getString( R.string.eyecuration_wifi_tool_activity_encryption_true))){
	        	
	        	// For an incoming link ending in "?a=1" the URL becomes SSL base + setting +
	        	// "a=1&" + the app-check marker, plus "&" and the bookmark marker when set.
	        	content_url_str	=
	        		getString( R.string.eyecuration_web_url_ssl) + 
	        		getString( R.string.eyecuration_family_interrogation_setting) + 
	        		uriData.toString().split("\\?")[1] + "&" + 
	    			getString( R.string.eyecuration_family_interrogation_app_check);
	        	//ブック割アクセス時
	        	if (is_bookmark){
	        		content_url_str	+= "&" + getString( R.string.eyecuration_wifi_tool_activity_bookmark);
	        	}
	            Uri content_url	= Uri.parse(content_url_str);

	            LogUtil.v(TAG,"content_url_str:"+content_url_str);
	
	            intent.setData(content_url);
	        //暗号設定が無効時
	        }else{
	        	content_url_str	=  
		        		getString( R.string.eyecuration_web_url) + 
		        		getString( R.string.eyecuration_family_interrogation_setting) + 
		        		uriData.toString().split("\\?")[1] + "&" + 
		    			getString( R.string.eyecuration_family_interrogation_app_check);
	        	//ブック割アクセス時
	        	if (is_bookmark){
	        		content_url_str	+= "&" + getString( R.string.eyecuration_wifi_tool_activity_bookmark);
	        	}
	            Uri content_url	= Uri.parse(content_url_str);
	            
	            LogUtil.v(TAG,"content_url_str:"+content_url_str);

	            intent.setData(content_url);
	        }
	   	}
	   	// Only the launch_from step and startActivity are guarded; a failure such as no activity
	   	// for the URL is dropped and finish still runs.
	   	try {
        	//起動元の設定
        	final String launch_from = uriData.getQueryParameter("launch_from");
        	if (launch_from != null){
        		BaseActivity.launchFrom = launch_from;
        	}else{
        		// Without launch_from the default family id is stored, so a value from an earlier
        		// link does not stay.
        		BaseActivity.launchFrom = getString(R.string.nepital_launch_from_family_unknownid);
        	}
        	startActivity(intent);
        	is_bookmark = false;
        } catch (Exception e) {
        	
        }
	   	finish();
	}
	
}
