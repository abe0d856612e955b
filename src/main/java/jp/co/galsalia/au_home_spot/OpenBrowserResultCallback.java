/*
 * Handles the parameter-load result for an OpenBrowser. On success it opens a page at ap.Ip in the
 * browser, on failure it shows a toast, and in both cases it finishes the activity.
 */
package jp.co.galsalia.au_home_spot;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import jp.co.galsalia.net.NetvNetworkConnection.WLANControlParam;

class OpenBrowserResultCallback implements ApParameter.LoadParameterResult {

	final OpenBrowser activity;

	OpenBrowserResultCallback(OpenBrowser activity) {
		this.activity = activity;
	}

	// OpenBrowser内の処理
	@Override
	public void loadParameterResult(boolean result, WLANControlParam param, ApParameter ap) {
		if(result) {
			Uri url_home, url;

			url =  Uri.parse( "http://"+ap.Ip+"/"+ap.HomeAPSmartPhoneURL );
			url_home =  Uri.parse( "http://"+ap.Ip+"/"+ap.HomeAPPPPoEURL );
			// Null, or any value other than "PPPoE", keeps the smartphone page URL.
			if( activity.OpenUrlId != null ) {
				if( activity.OpenUrlId.equals("PPPoE") ) {
					url = url_home;
				}
			}
			Intent service = new Intent(Intent.ACTION_VIEW, url  );
			activity.startActivity( service );

			activity.finish();
			return;
		}
		else
		{
			Toast.makeText(activity, "本体の設定を見つけることが出来ませんでした。", Toast.LENGTH_LONG).show();
			activity.finish();
		}
	}
}
