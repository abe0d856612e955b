/*
 * Shows the bundled manual page from the app assets in a transparent WebView with zoom enabled and
 * no horizontal scrolling. Script in the page can call js.close() to finish the activity through
 * the Js bridge.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class WifiConnectFirstManual extends Activity {

	private WebView webview;

	/** webviewインタフェースcomponent(js.close) */
	public class Js {
		@JavascriptInterface
		public void close() {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reporting a zero horizontal range keeps the view from scrolling sideways.
		webview = new WebView(this) {
			@Override
            protected int computeHorizontalScrollRange() {
				// 水平スクロールバーを使わないためにwebviewの範囲を0に
				return 0;
			}
		};
		// スクロールバーのスタイル
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
		webview.setVerticalScrollbarOverlay(false);

		//横スクロールバーを使わない
		webview.setHorizontalScrollBarEnabled(false);

		// webview背景を透過に
		webview.setBackgroundColor(android.graphics.Color.TRANSPARENT);

		setContentView(webview);

		webview.setHorizontalScrollBarEnabled(false);

		webview.getSettings().setJavaScriptEnabled(true);

		webview.getSettings().setBuiltInZoomControls(true);	// 拡大縮小を有効に

		webview.loadUrl("file:///android_asset/manual/manual.html");

		// Registered under the name "js", which page scripts use to reach close().
		webview.addJavascriptInterface(new Js(), "js");
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView when the screen ends.
		webview.destroy();
		super.onDestroy();
	}

}
