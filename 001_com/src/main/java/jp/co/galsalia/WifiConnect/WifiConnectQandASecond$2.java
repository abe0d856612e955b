package jp.co.galsalia.WifiConnect;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** WebViewClientの定義 */
class WifiConnectQandASecond$2 extends WebViewClient
{
	final WifiConnectQandASecond second;

	WifiConnectQandASecond$2(WifiConnectQandASecond second)
	{
		this.second=second;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		/** 本ページの通信完了後にタスク実行 */
		second.VisibleHandler.postDelayed(second.VisibleButtonTask, 1000);
	}
	/** URL追従を無効にする */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		boolean userUrl=false;					/** URLオーバーライド有効判定用(有効 true/無効 false) */

		/** HTMLファイル内でのURL参照を禁止 */
		if (!url.startsWith("file:///"))
		{
			/** 有効URLをブラウザで表示する */
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			second.startActivity(intent);
			userUrl=true;
		}
		return userUrl;
	}
};
