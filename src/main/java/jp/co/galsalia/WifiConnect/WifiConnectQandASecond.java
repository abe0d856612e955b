/*
 * Shows a bundled help HTML file chosen by whether a SIM is present. When a page finishes loading,
 * its WebViewClient posts ShowButtonsTask for one second later. The task wires the two buttons to
 * this activity's onClick and makes them visible. Links that are not file URLs are sent to an
 * external viewer instead of loading in place. onDestroy destroys and clears webview, and the
 * delayed task checks that field before touching any views.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class WifiConnectQandASecond extends Activity implements View.OnClickListener
{
    /** WEBViewの定義 */
    WebView webview;

    /** Handlerの定義 */
    Handler VisibleHandler;

    /** WebViewClientの定義 */
    private WebViewClient    Webviewclient;
	/** 出現待機処理Handlerスレッドインタフェースの実装 */
	final Runnable VisibleButtonTask = new ShowButtonsTask(this);

	/** OnClickListenerの実装 */
	@Override
	public void onClick(View v)
	{
		// Only the two buttons register this listener, and they do so in ShowButtonsTask after a
		// page has loaded.
		switch ((v.getId()))
		{
			/** ヘルプ画面に戻る */
			case R.id.Button01:
			{
				finish();
				break;
			}
			/** WEBページに遷移 */
			case R.id.Button02:

			{
				// Opens the online FAQ outside the app and leaves this screen on the back stack.
				Intent intent01=new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.carrier.example/wifi_spot/faq.html"));
				startActivity(intent01);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		/** 画面レイアウトを設定 */
		setContentView(R.layout.qanda02);

		/** Handlerインスタンスの取得 */
		VisibleHandler = new Handler();

		/** WEBViewインスタンスの取得 */
		webview=(WebView)findViewById(R.id.WebView02);
		// Scrollbars are placed outside the content, the page has no horizontal scrollbar, and the
		// background is transparent so the layout shows through.
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setVerticalScrollbarOverlay(false);
		webview.setHorizontalScrollBarEnabled(false);							/** 縦スクロールは可 */
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.setHorizontalScrollBarEnabled(false);
		// JavaScript and zoom are turned off, so the help pages render as static content.
		webview.getSettings().setJavaScriptEnabled(false);						/** JavaScript無効 */
		webview.getSettings().setBuiltInZoomControls(false);					/** ズーム機能無効 */

		/** SIM状態の判定 */
		if (Customize.getSimMode(Customize.getSubscriberId(this)) != CustomizeBase.SIM_MODE.NOT_SIM)
		{
			 /** auユーザ用HTMLを表示 */
			 webview.loadUrl("file:///android_asset/manual/help_sentence.html");
	    }
		else
		{
			 /** 非auユーザ用HTMLを表示 */
			 webview.loadUrl("file:///android_asset/manual/help_sentence2.html");
		}

		/** WebViewClientインスタンスの取得 */
		Webviewclient=new HelpWebViewClient(this);

		/** WebViewClientの設定 */
		webview.setWebViewClient(Webviewclient);
	}

	@Override
	protected void onDestroy()
	{

		 // Clearing the field after destroy makes any ShowButtonsTask still pending on the Handler
		 // skip its work.
		 if (webview!=null)
		 {
			 webview.destroy();
		 }
		 webview = null;

		super.onDestroy();
    }

		/** 出現待機処理Handlerスレッドインタフェースの実装 */
	static class ShowButtonsTask implements Runnable
	{
		final WifiConnectQandASecond second;

		ShowButtonsTask(WifiConnectQandASecond second)
		{
			this.second=second;
		}

		@Override
		public void run()
		{
			 // A null webview means the activity has been destroyed, so the task does not look up
			 // or show the buttons.
			 if(second.webview!=null)
			 {
				 /** インスタンスを取得 */
				 Button button01=(Button)second.findViewById(R.id.Button01);
				 Button button02=(Button)second.findViewById(R.id.Button02);

				 /** ボタンにリスナ追加 */
				 button01.setOnClickListener(second);
				 button02.setOnClickListener(second);

				 /** ボタンの表示 */
				 button01.setVisibility(View.VISIBLE);
				 button02.setVisibility(View.VISIBLE);
			 }
		}

	};

	/** WebViewClientの定義 */
	static class HelpWebViewClient extends WebViewClient
	{
		final WifiConnectQandASecond second;

		HelpWebViewClient(WifiConnectQandASecond second)
		{
			this.second=second;
		}

		/**
		 * Every page finish posts another task; running it again reassigns the same listeners and
		 * visibility, so repeats have no further effect.
		 */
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
			// Returning true tells the WebView that this client handled the URL; false lets the
			// WebView load it itself.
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


}
