/*
 * Fetches a notification settings XML from a server, parses it into an enable flag, an interval in
 * hours and a list of Article objects, and stores the settings in the "notify_setting"
 * preferences. exceGetXML is the entry point: on a background thread it calls getNotifyXml, which
 * skips the request during a phone call, posts to a URL built from string resources, parses the
 * response and ends with saveNotify. Its boolean result and getEnable then decide whether
 * NottyService gets new alarms and the articles, is stopped, or is rescheduled after the
 * connection-error interval. mEnable, mInterval and mArticles are filled by the parse and read
 * afterwards, so getNotifyXml must run before they are used.
 */
package com.lanretix.android.notty;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Xml;

import com.lanretix.android.nepital.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetNotifyXml{
	
	final static String TAG = "GetNotifyXml";
	/**
	 * Milliseconds, applied in getNotifyXml to both connection setup and socket reads, so a
	 * stalled server fails after about 20 seconds per phase.
	 */
	static final int CONNECTION_TIMEOUT = 20000;	//タイムアウト

	/**
	 * Raw text of the enable element; it stays null if the response lacks it, and saveNotify then
	 * saves nothing.
	 */
	private String mEnable = null;
	/**
	 * Interval in hours as sent by the server; 0 means it was not received, and saveNotify then
	 * saves nothing.
	 */
	private int mInterval = 0;
	/**
	 * Articles collected by getNotifyXml, one per closed article element, and handed as a whole to
	 * NottyService.setNotificationAM.
	 */
	ArrayList mArticles = new ArrayList();
	
	Context mContext = null;

	/**
	 * Keys inside one article's own preferences file, written by Article.saveSP.
	 */
	public static final String PREF_KEY_ARTICLE_TYPE					= "type";
	public static final String PREF_KEY_ARTICLE_ID						= "id";
	public static final String PREF_KEY_ARTICLE_DISPLAY_IMAGE			= "display_image";
	public static final String PREF_KEY_ARTICLE_DISPLAY_TIME			= "display_time";
	public static final String PREF_KEY_ARTICLE_DISPLAY_STRING			= "display_string";
	public static final String PREF_KEY_ARTICLE_DISPLAY_D_BIG			= "display_d_big";
	public static final String PREF_KEY_ARTICLE_DISPLAY_D_SMALL			= "display_d_small";
	public static final String PREF_KEY_ARTICLE_DISPLAY_URL				= "display_url";

	/**
	 * Element names matched while parsing; TAG_ENABLE and TAG_INTERVAL also serve as keys in the
	 * "notify_setting" preferences.
	 */
	static final String TAG_ID					= "id";
	static final String TAG_ENABLE 				= "enable";
	static final String TAG_INTERVAL 			= "interval";
	static final String TAG_ARTICLE 			= "article";
	static final String TAG_TYPE 				= "type"; 
	static final String TAG_DISPLAY_IMAGE 		= "display_image";
	static final String TAG_DISPLAY_TIME		= "display_time";
	static final String TAG_DISPLAY_STRING 		= "display_string";
	static final String TAG_DISPLAY_D_BIG 		= "display_d_big";
	static final String TAG_DISPLAY_D_SMALL 	= "display_d_small";
	static final String TAG_DISPLAY_URL			= "display_url";

	
	public GetNotifyXml(Context context) {
		LogUtil.d(TAG, "GetNotifyXml");
		mContext = context;
	}

	
	/**
	 * Holds the child values of one article element; fields stay null, or 0 for the id, when that
	 * child is absent.
	 */
	public static class Article{
		
		final static String TAG = "Article";

		private String mType = null;
		private int mId = 0;
		private String mDisplayImage = null;
		private String mDisplayTime = null;
		private String mDisplayString = null;
		private String mDisplayDBig = null;
		private String mDisplayDSmall = null;
		private String mDisplayUrl = null;
		
		@SneakyThrows
		public static void saveSP(Context context, Article article){
			
			LogUtil.d(TAG, "saveSP");
			SharedPreferences sp = null;
			SharedPreferences.Editor editor = null;
			
			try{
				sp = context.getSharedPreferences(article.getId().toString(), Context.MODE_PRIVATE);
				editor = sp.edit();
	            // プリファレンスに保存
				editor.putString(PREF_KEY_ARTICLE_TYPE, article.getType());
				editor.putInt(PREF_KEY_ARTICLE_ID, article.getId());
				editor.putString(PREF_KEY_ARTICLE_DISPLAY_IMAGE, article.getDisplayImage());
				editor.putString(PREF_KEY_ARTICLE_DISPLAY_TIME, article.getDisplayTime());
				editor.putString(PREF_KEY_ARTICLE_DISPLAY_STRING, article.getDisplayString());
				editor.putString(PREF_KEY_ARTICLE_DISPLAY_D_BIG, article.getDisplayDBig());
				editor.putString(PREF_KEY_ARTICLE_DISPLAY_D_SMALL, article.getDisplayDSmall());
				editor.putString(PREF_KEY_ARTICLE_DISPLAY_URL, article.getDisplayUrl());
	            
	            editor.commit();
			}catch (Exception e) {
				e.printStackTrace();
				throw new Exception("Article#saveSP()");
			}
		 }
		
		public String getDisplayDBig() {
			return mDisplayDBig;
		}

		public String getDisplayDSmall() {
			return mDisplayDSmall;
		}

		public String getDisplayImage() {
			return mDisplayImage;
		}

		public String getDisplayString() {
			return mDisplayString;
		}

		public String getDisplayTime() {
			return mDisplayTime;
		}

		public String getDisplayUrl() {
			return mDisplayUrl;
		}

		/**
		 * Boxes the int field, which lets saveSP call toString on it for the file name.
		 */
		public Integer getId() {
			return mId;
		}

		public String getType() {
			return mType;
		}

		public void setDisplayDBig(String displayDBig) {
			mDisplayDBig = displayDBig;
		}

		public void setDisplayDSmall(String displayDSmall) {
			mDisplayDSmall = displayDSmall;
		}

		public void setDisplayImage(String displayImage) {
			mDisplayImage = displayImage;
		}

		public void setDisplayString(String displayString) {
			mDisplayString = displayString;
		}

		public void setDisplayTime(String displayTime) {
			mDisplayTime = displayTime;
		}

		public void setDisplayUrl(String displayUrl) {
			mDisplayUrl = displayUrl;
		}

		/**
		 * Unboxes the argument, so passing null throws NullPointerException.
		 */
		public void setId(Integer id) {
			mId = id;
		}

		public void setType(String type) {
			mType = type;
		}

	}

	/**
	 * リクエストを呼ぶメソッド	
	 */
	public void exceGetXML() {
		LogUtil.d(TAG, "exceGetXML");
		// The download runs on its own thread because Android rejects network calls on the main
		// thread. An exception thrown inside retries after interval_connection_error.
		Thread thread = new Thread() {
			public void run() {
				try {
					// Three outcomes: fetched and enabled gives setGetNotifyAM with 0 plus the
					// parsed articles; fetched but disabled stops the service; not fetched,
					// including during a call, reschedules with the error interval.
					if (getNotifyXml() == true) {
						// getEnable reads the value saveNotify has just committed, so it reflects
						// this response's enable element.
						if (getEnable() == true) {
							NottyService.setGetNotifyAM(mContext,0);
							NottyService.setNotificationAM(mContext, mArticles);
							
						} else {
							// noticeオフ→通知停止
							Intent intent = new Intent(mContext, NottyService.class);
							if (mContext.stopService(intent) == false) LogUtil.d(TAG, "NottyServiceの停止失敗");
						} 
					} else {
						
						int _interval = mContext.getResources().getInteger(R.integer.interval_connection_error);
						NottyService.setGetNotifyAM(mContext, _interval);
					}
				} catch (Exception e) {
					e.toString();
					int _interval = mContext.getResources().getInteger(R.integer.interval_connection_error);
					NottyService.setGetNotifyAM(mContext, _interval);
				}
			}
		};
		thread.start();
	}

	/**
	 * Only the exact string "true" enables; a missing key defaults to "true", while "TRUE" or "1"
	 * count as disabled.
	 */
	Boolean getEnable(){
		LogUtil.d(TAG, "getEnable");
		SharedPreferences sp = mContext.getSharedPreferences("notify_setting", Context.MODE_PRIVATE);
		
		LogUtil.d(TAG, "enable:"+sp.getString(TAG_ENABLE, "true"));
		boolean enable = false;
		if("true".equals(sp.getString(TAG_ENABLE, "true"))){
			LogUtil.d(TAG, "ノッティー動作可能");
			enable = true;
		}else{
			LogUtil.d(TAG, "ノッティー動作不可");
		}
		
		return enable;
	}
	
	/**
	 * Ringing and off-hook both count as a call; idle and any other state give false.
	 */
	private boolean isUnderCalling() {
		LogUtil.d(TAG, "isUnderCalling");
		TelephonyManager telManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		boolean isCalling = false;
		switch(telManager.getCallState()){
		case TelephonyManager.CALL_STATE_IDLE:
			isCalling = false;
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			isCalling = true;
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			isCalling = true;
			break;
		}
		return isCalling;
	}
	
	/**
	 * Returns false without any network access during a call, on a bad URI, or on XML and IO
	 * errors, and otherwise returns saveNotify's result. NumberFormatException from
	 * Integer.valueOf is not caught here and reaches the caller's catch.
	 */
	public boolean getNotifyXml() {
		
		URI apiServiceURI;
		DefaultHttpClient httpClient = null;
		
		LogUtil.d(TAG, "getNotifyXml");
		if (isUnderCalling()) {
			LogUtil.d(TAG, "通話中のため、取得延期");
			return false;
		}	

		boolean result = false;

		try {
			LogUtil.d(TAG, "[ノッティー通知情報XML]取得 通信開始");
			XmlPullParser xmlPullParser = Xml.newPullParser();
			// The endpoint is the plain concatenation of four string resources, so each must carry
			// its own separators.
			StringBuffer strBuf = new StringBuffer()
			.append(mContext.getString(R.string.notty_server))
			.append(mContext.getString(R.string.notty_contents))
			.append(mContext.getString(R.string.notty_api))
			.append(mContext.getString(R.string.notty_notify));

			try {
				apiServiceURI = new URI(strBuf.toString());
			} catch (URISyntaxException e) {
				e.printStackTrace();
				return false;
			}
			

			httpClient = new DefaultHttpClient();
			// A POST with no body; the response entity stream is fed straight to the parser as
			// UTF-8.
			HttpPost httpPost = new HttpPost(apiServiceURI);
			httpClient.getParams().setParameter("http.connection.timeout",
					CONNECTION_TIMEOUT);
			httpClient.getParams().setParameter("http.socket.timeout",
					CONNECTION_TIMEOUT);
			
			HttpResponse hr = httpClient.execute(httpPost);
			InputStream is = hr.getEntity().getContent();
			xmlPullParser.setInput(is, "UTF-8");

			int eventType = 0;
			String nowTag = "";
			Article article = null;

			// Single pass: START_TAG records the current element name, TEXT assigns by it, END_TAG
			// clears it. Clearing matters because whitespace between tags arrives as TEXT after an
			// end tag and would otherwise overwrite the value just read.
			while (true) {
				eventType = xmlPullParser.next();
				if (eventType == XmlPullParser.END_DOCUMENT) {
					break;
				}
				switch (eventType) {
				case XmlPullParser.START_TAG:
					nowTag = xmlPullParser.getName();
					// A new article element replaces any unfinished one; article fields seen
					// outside an article are ignored because article is null.
					if (nowTag.equals(TAG_ARTICLE)) {
						article = new Article();
					}

					break;
				case XmlPullParser.END_TAG:
					String endTagStr = xmlPullParser.getName();
					if (endTagStr.equals(TAG_ARTICLE)) {
						// Example: <article><id>7</id><type>a</type></article> yields an Article
						// with id 7 and type "a", appended here.
						mArticles.add(article);
						article = null;
					}
					nowTag = "";
					break;
				case XmlPullParser.TEXT:
					String text = xmlPullParser.getText();
					// enable and interval are taken wherever they appear, even inside an article,
					// while the other names apply only inside one; an id outside any article is
					// dropped.
					if (nowTag.equals(TAG_ENABLE)) {
						mEnable = String.valueOf(text);

					}
					if (nowTag.equals(TAG_INTERVAL)) {
						// Hours; a value of "3" is later saved as 10800 seconds.
						mInterval = Integer.valueOf(text);

					}

					if (article != null && nowTag.equals(TAG_TYPE)) {
						article.setType(String.valueOf(text));
					}
					if (article != null && nowTag.equals(TAG_ID)) {
						article.setId(Integer.valueOf(text));
					}
					if (article != null && nowTag.equals(TAG_DISPLAY_IMAGE)) {
						article.setDisplayImage(String.valueOf(text));
					}
					if (article != null && nowTag.equals(TAG_DISPLAY_TIME)) {
						article.setDisplayTime(String.valueOf(text));
					}
					if (article != null && nowTag.equals(TAG_DISPLAY_STRING)) {
						article.setDisplayString(String.valueOf(text));
					}
					if (article != null && nowTag.equals(TAG_DISPLAY_D_BIG)) {
						article.setDisplayDBig(String.valueOf(text));
					}
					if (article != null && nowTag.equals(TAG_DISPLAY_D_SMALL)) {
						article.setDisplayDSmall(String.valueOf(text));
					}
					if (article != null && nowTag.equals(TAG_DISPLAY_URL)) {
						article.setDisplayUrl(String.valueOf(text));
					}


					break;
				}
			}
			LogUtil.d(TAG, "[ノッティー通知情報XML] パース終了 ");

			LogUtil.i(TAG, "[ノッティー通知情報XML] 取得完了");
			result = saveNotify();

		} catch (XmlPullParserException e) {
			e.printStackTrace();

			LogUtil.d(TAG, "[ノッティー通知情報XML] 取得失敗：" + e.toString());
			result = false;

		} catch (MalformedURLException e) {
			e.printStackTrace();

			LogUtil.d(TAG, "[ノッティー通知情報XML] 取得失敗：" + e.toString());
			result = false;

		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.d(TAG, "[ノッティー通知情報XML] 取得失敗：" + e.toString());
			result = false;
		} finally {
			// httpClient is still null when the URI fails or anything before its construction
			// throws, hence the check before shutdown.
			if (httpClient != null) httpClient.getConnectionManager().shutdown();
		}

		return result;
	}
	
	/**
	 * Example: 3 gives 10800; inputs above 596523 exceed the int range and wrap around.
	 */
	private int hourToSecond(int hour){
		LogUtil.d(TAG, "hourToSecond");
		return hour * 60 * 60;
	}
	
	
		/**
		 * Saves only when both enable and interval were parsed, returning true then even if the
		 * write threw; otherwise returns false and leaves earlier settings as they were.
		 */
		private boolean saveNotify(){
					
			LogUtil.d(TAG, "saveNotify");
			boolean result = false;
			SharedPreferences sp = null;
			SharedPreferences.Editor editor = null;
			
			if(mEnable != null && mInterval != 0){
				try {
					sp = mContext.getSharedPreferences("notify_setting", Context.MODE_PRIVATE);
					editor = sp.edit();
					editor.putString(TAG_ENABLE, mEnable);
					// 「時」を「秒」に変換して保存
					editor.putInt(TAG_INTERVAL, hourToSecond(mInterval));
		            editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				result = true;
			}
			return result;
		}

}
