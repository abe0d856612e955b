/*
 * Runs a login page in a WebView and hands the final URL and its cookies back to the caller as the
 * activity result. onCreate loads the URL from the "auoneURL" extra, and each finished page is
 * scanned for a targeturl query parameter, stored decoded in TargetUrl. When a later navigation
 * that has cookies starts with TargetUrl, returnResult reports success with that URL and cookie
 * string. Every outcome, including parse errors, a missing start URL and back-key cancel, goes
 * through returnResult, which delivers only the first result and then clears all WebView cookies.
 * Cookie syncing is started in onCreate and onResume and flushed in onPause.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

//-----------------------------------------------------------------
/**
 * 決済ログイン クラス
 * 【機能】
 *  WebViewでログインページを表示し、
 *  結果URLとCookieを呼び出し元へ返す。
 *
 *
 */
//-----------------------------------------------------------------
public class WifiConnectDtktWebview extends Activity {

	// 結果コード・成功
	public static final int RESULT_CODE_SUCCESS = 0;
	// 結果コード・キャンセル
	public static final int RESULT_CODE_CANCEL = -1;
	// 結果コード・URL取得エラー
	public static final int RESULT_CODE_GET_URL_ERROR = -2;
	// 結果コード・URL・パーサ・エラー
	public static final int RESULT_CODE_URL_PARSER_ERROR = -3;

    private WebView Webview;
    private WebViewClient Webviewclient;
    /**
     * Started in onCreate and onResume and flushed in onPause, so cookies written by the login
     * pages are synced while the screen is in the background.
     */
    private CookieSyncManager CSManager = null;
    /**
     * Cookie string for the most recently checked URL; each page start or override check
     * overwrites it.
     */
    String mDtktResultCookie;
    /**
     * Decoded value of the last targeturl parameter seen. It stays null until a finished page
     * carries one, so no success can be reported before that.
     */
    String TargetUrl;
    /**
     * Set by the first returnResult call; later calls are ignored, so only one result and one
     * finish happen.
     */
    private boolean isReturn;

    //-----------------------------------------------------------------
    /**
	 * 起動時処理
     *
	 *【説明】
	 * 各種データを初期化後、ログイン処理を開始する。
     */
	//-----------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // WebViewインスタンスを作成する
        Webview = new WebView(this);

        // CookieSyncManagerインスタンスを取得する
        // Webviewの非同期操作のため
        CSManager = CookieSyncManager.getInstance();
        // Cookie同期の同期処理を開始する
        CSManager.startSync();

        TargetUrl = null;
        isReturn = false;
        Webviewclient = new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					// The marker "?targeturl=" is 11 characters, hence the +11, and the value runs
					// to the next '&' or the end. For a URL ending in ?targeturl=a%2Fb&x=1 this
					// gives a%2Fb, decoded to a/b. The '&' branch covers the parameter appearing
					// after other parameters. Pages with neither marker leave TargetUrl unchanged.
					if (0 <= url.indexOf("?targeturl=")) {
						TargetUrl = url.substring(url.indexOf("?targeturl=") + 11);
						if (0 <= TargetUrl.indexOf("&")) {
							TargetUrl = TargetUrl.substring(0, TargetUrl.indexOf("&"));
						}
						TargetUrl = URLDecoder.decode(TargetUrl, "UTF-8");
					} else if (0 <= url.indexOf("&targeturl=")) {
						TargetUrl = url.substring(url.indexOf("&targeturl=") + 11);
						if (0 <= TargetUrl.indexOf("&")) {
							TargetUrl = TargetUrl.substring(0, TargetUrl.indexOf("&"));
						}
						TargetUrl = URLDecoder.decode(TargetUrl, "UTF-8");
					}
				} catch (Exception e) {
					// URLのパースに失敗時、呼出し元へ結果を返す
					returnResult(RESULT_CODE_URL_PARSER_ERROR, null, null);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The same check as shouldOverrideUrlLoading, applied at the start of every page
				// load.
				CookieManager cookieMgr = CookieManager.getInstance();
				mDtktResultCookie = cookieMgr.getCookie(url);
				// Only URLs that already have cookies are considered. The decoded URL is compared,
				// so an encoded address still matches the decoded TargetUrl by prefix.
				if (null != mDtktResultCookie) {
					String urlDecode = null;
					try {
						urlDecode = URLDecoder.decode(url,"UTF-8");
					} catch (Exception e) {

						// URLのパースに失敗時、呼出し元へ結果を返す
						returnResult(RESULT_CODE_URL_PARSER_ERROR, null, null);
						return;
					}
					if ((null != TargetUrl)
					&&	(urlDecode.startsWith(TargetUrl))) {

						// TargetUrlで始まる場合、呼出し元へ結果を返す
						returnResult(RESULT_CODE_SUCCESS, url, mDtktResultCookie);
					}
				}
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CookieManager cookieMgr = CookieManager.getInstance();
				mDtktResultCookie = cookieMgr.getCookie(url);
				if (null != mDtktResultCookie) {
					String urlDecode = null;
					try {
						urlDecode = URLDecoder.decode(url,"UTF-8");
					} catch (Exception e) {

						// URLのパースに失敗時、呼出し元へ結果を返す
						returnResult(RESULT_CODE_URL_PARSER_ERROR, null, null);
						return true;
					}
					if ((null != TargetUrl)
					&&	(urlDecode.startsWith(TargetUrl))) {

						// TargetUrlで始まる場合、呼出し元へ結果を返す
						returnResult(RESULT_CODE_SUCCESS, url, mDtktResultCookie);
						return true;
					}
				}
				return false;
			}
		};
        // Viewに関連付けるWebViewClientを指定する
        Webview.setWebViewClient(Webviewclient);

        // JavaScriptを有効にする
        Webview.getSettings().setJavaScriptEnabled(true);

        // Viewにコンテンツを登録する
        setContentView(Webview);

        // パラメータを取得
        Bundle extras = getIntent().getExtras();
        // A missing start URL reports RESULT_CODE_GET_URL_ERROR and closes without loading
        // anything.
        String url = extras.getString("auoneURL");
        if (url != null) {
        	// ログイン開始
            Webview.loadUrl(url);
        } else {
        	// URLが設定されてなかったら失敗
        	returnResult(RESULT_CODE_GET_URL_ERROR, null, null);
        }
    }

    @Override
    protected void onDestroy() {
    	// Destroys the WebView when the activity ends; null marks it as gone.
    	if (Webview != null) {
    		Webview.destroy();
    		Webview = null;
    	}

        super.onDestroy();
    }

    @Override
    //-----------------------------------------------------------------
    /**
	 * ハードキー押下時の処理
     *
	 *【説明】
	 * 戻るキーが押下された場合、前のページへ戻る。戻れない場合はキャンセルの結果を返す。
	 *
     * @param keyCode    Android定義のキーコード
     * @param event      KeyEventクラスのインスタンス
     * @return 			 処理結果(true or false)
     */
	//-----------------------------------------------------------------
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // 戻るキーが押された場合
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// The back key walks the WebView history first; only on the first page does it cancel
        	// the login.
        	if (Webview.canGoBack()) {
        		Webview.goBack();
        	} else {
        		// キャンセルの結果を返す
        		returnResult(RESULT_CODE_CANCEL, null, null);
        	}
        } else {
        	ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onPause() {
        // Cookieを同期する
        CSManager.sync();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Cookie同期の同期処理を開始する
        CSManager.startSync();
        super.onResume();
    }

    /**
     * Puts url and cookie under DtktResultURL and DtktResultCookie (both null for errors and
     * cancel) and sets the given result code. It then removes all cookies from the shared
     * CookieManager, after the cookie string is already in the intent, and finishes. The isReturn
     * guard matters because several callbacks can reach here for the same navigation.
     */
    public void returnResult(int resultCode, String url, String cookie) {
    	if (!isReturn) {
        	isReturn = true;
        	Intent returnIntent = new Intent(WifiConnectDtktWebview.this, WifiConnectInit.class);
        	returnIntent.putExtra("DtktResultURL", url);
        	returnIntent.putExtra("DtktResultCookie", cookie);
            setResult(resultCode, returnIntent);
        	// Cookie削除処理
        	CookieManager.getInstance().removeAllCookie();
            finish();
    	}
    }

}
