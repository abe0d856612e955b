/*
 * Short-lived activity that routes an icon tap by the connected access point. When
 * Customize.isCube accepts the connected BSSID, it asks WifiConnectService to cancel the error
 * notification and opens an external check-connection activity from the package that Customize
 * supplies. Otherwise it opens the class named in the launching intent's extras, or the preference
 * screen when there are no extras. It calls finish right after either branch, so it never stays on
 * screen.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

/**
 * 未接続状態でのアイコンタップ時の処理
 *<br>
 */
public class NepitalCheck extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		// WifiControlの生成
		WifiControl wc = new WifiControl(this , null);
     	
		//キューブのみ有効
        if (Customize.isCube(wc.connectedBSSID())) {
		// Nepitalモードチェック

			// AutoLogin中断要求
			// ERROR発行
			Intent intent = new Intent(this, WifiConnectService.class);
			intent.setAction("jp.co.galsalia.WifiConnect.WifiConnectService.ACTION_CANCEL_ERROR_NOTYFY");
			intent.putExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
			startService(intent);

            String strPackageName = Customize.getNepitalPackageName();

            //Nepitalのクラス指定
            String strClassName = "com.lanretix.android.nepital.ActivityStart";

            Intent i = new Intent();
            i.setClassName(strPackageName, strClassName);
            i.putExtra("mode", "CheckConnection");
            i.putExtra("FROM_TOOL", "auwifitool06");
            startActivity(i);
        } else {
    		//接続しているのがキューブでないとき
			Bundle bundle = getIntent().getExtras();
			if(bundle != null){
				//指定されたクラスの起動
				Intent i = new Intent();
				// The ClassName extra is resolved inside this app's own package, and url_id is
				// passed on unchanged.
				i.setClassName(this,bundle.getString("ClassName"));
				i.putExtra("url_id", bundle.getString("url_id"));
				startActivity(i);
			}else{
			//設定画面の起動
				Intent i = new Intent(this, WifiConnectPref.class);
				// Only this branch asks for a new task when the preference screen is started.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setAction("jp.co.galsalia.WifiConnect.WifiConnectPref.CONFIG");
				startActivity(i);
			}
        }

        finish();
    }
}
