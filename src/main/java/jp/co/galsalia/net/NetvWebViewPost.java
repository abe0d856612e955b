/*
 * Holds name/value pairs and a target URL, then opens the bundled asset page post.html in a
 * WebView. That page reads the pairs through a JavaScript interface named xxxxpost. Only the
 * methods marked @JavascriptInterface can be called from the page's script.
 */
package jp.co.galsalia.net;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;

/**
 * The two lists run in parallel, so index i in PostNameList pairs with index i in PostValueList.
 */
public class NetvWebViewPost {
	/**
	 * Raw lists; the getters below cast each element back to String.
	 */
	ArrayList PostNameList = new ArrayList();
	ArrayList PostValueList = new ArrayList();
	String Url;
	
	/**
	 * Duplicate names are kept as separate entries, in the order they were added.
	 */
	public void addPost(String name,String value) {
		PostNameList.add(name);
		PostValueList.add(value);
	}
	
	public void clearPost() {
		PostNameList.clear();
		PostValueList.clear();
	}
	
	/**
	 * Page script can loop over indexes 0 to count-1 and fetch each pair with getPostName and
	 * getPostValue.
	 */
	@JavascriptInterface
	public int getPostCount() {
		return PostNameList.size();
	}
	
	@JavascriptInterface
	public String getPostName(int index) {
		// An index outside 0..count-1 throws IndexOutOfBoundsException.
		return (String)PostNameList.get(index);
	}
	
	@JavascriptInterface
	public String getPostValue(int index) {
		return (String)PostValueList.get(index);
	}
	
	@JavascriptInterface
	public String getUrl(){
		return Url;
	}
	/**
	 * Stores the url for the page to read back through getUrl, and does not load it directly;
	 * JavaScript must be enabled, or the interface is useless to the page.
	 */
	public void loadUrl(WebView wv,String url) {
		Url = url;
		wv.getSettings().setJavaScriptEnabled(true);
		// The interface has to be attached before loadUrl so that it is present when the asset
		// page runs.
		wv.addJavascriptInterface(this, "xxxxpost");
		wv.loadUrl("file:///android_asset/post.html");
	}
}
