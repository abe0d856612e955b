package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * In-flight security check: shows the captcha page (captcha_url). When the page goes on to the
 * hotspot's start page (captcha_target_url) the check is passed and the caller logs in again
 * (captcha_code 10); the results page (captcha_results_url) or a page that fails to load means it
 * failed (20); back cancels it (11).
 */
public class CaptchaScreen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.captcha_screen);
		final String target = getIntent().getStringExtra("captcha_target_url");
		final String results = getIntent().getStringExtra("captcha_results_url");
		WebView web = (WebView) findViewById(R.id.captcha_web);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (target != null && url.startsWith(target)) {
					finishWith(10);
				} else if (results != null && url.startsWith(results)) {
					finishWith(20);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				finishWith(20);
			}
		});
		web.loadUrl(getIntent().getStringExtra("captcha_url"));
	}

	@Override
	public void onBackPressed() {
		finishWith(11);
	}

	private void finishWith(int code) {
		setResult(RESULT_OK, new Intent().putExtra("captcha_code", code));
		finish();
	}
}
