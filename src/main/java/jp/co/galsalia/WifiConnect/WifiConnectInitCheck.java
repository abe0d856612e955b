/*
 * Asks whether to reset the app. The layout depends on whether a SIM is present, and extras supply
 * the widget id to pass on and an error flag that shows an error message. The reset button starts
 * WifiConnectInit with RESET_FLAG and the widget id, adding ACTION "1" when a SIM is present and
 * the checkbox is ticked. Both buttons then close this screen.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class WifiConnectInitCheck extends Activity implements OnClickListener {

	/** ウィジェットID */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	//-----------------------------------------------------------------
    /**
	 * 初期化メソッド
     *
	 *【説明】
	 * 画面とリスナーを設定する。
     */
	//-----------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // NOT_SIM selects the no-SIM layout with different wording; onClick repeats the same
        // check.
        if(Customize.getSimMode(Customize.getSubscriberId(this)) != CustomizeBase.SIM_MODE.NOT_SIM){
        	setContentView(R.layout.wificonnect_initcheck);
        } else {
        	// SIMが無い場合はメッセージの異なる画面
        	setContentView(R.layout.wificonnect_initcheck_no_sim);
        }

        // インテントパラメータの取得
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The widget id is forwarded unchanged to WifiConnectInit and stays
            // INVALID_APPWIDGET_ID when absent.
            appWidgetId = extras.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);

            // getBoolean defaults to false, so the error text appears only when the caller sets
            // error to true.
            if (extras.getBoolean("error")) {
            	// エラーの場合は最下部にエラーメッセージを出力
            	((TextView)findViewById(R.id.tMessage)).setText(getString(R.string.initcheck_err));
	        }
        }

        ((Button)findViewById(R.id.bReset)).setOnClickListener(this);
        ((Button)findViewById(R.id.bExit)).setOnClickListener(this);

    }

	//-----------------------------------------------------------------
    /**
	 * ボタン押下処理
     *
	 *【説明】
	 * <br>
	 * 処理内容<br>
	 * ボタン押下が行われた場合に呼び出される。<br>
	 * <br>
	 * "初期化実行"ボタン押下時：初期化画面起動<br>
	 * "キャンセル"ボタン押下時：当画面を終了<br>
	 * <br>
     *
     * @param v
     */
	//-----------------------------------------------------------------
	public void onClick(View v) {
        switch (v.getId()) {
	        case R.id.bReset:
	        	if(Customize.getSimMode(Customize.getSubscriberId(this)) != CustomizeBase.SIM_MODE.NOT_SIM){
		            Intent intentreset = new Intent(this, WifiConnectInit.class);
		            intentreset.putExtra("appWidgetId", appWidgetId);
			        intentreset.putExtra("RESET_FLAG", true);
			        // The checkbox is read only in the SIM branch; the no-SIM branch never sets
			        // ACTION.
			        if (((CheckBox) findViewById(R.id.ShowFlagCheckBox)).isChecked()) {
			        	intentreset.putExtra("ACTION", "1");
			        }
		            startActivity(intentreset);
	        	} else{
	        		Intent intentreset = new Intent(this, WifiConnectInit.class);
	        		intentreset.putExtra("appWidgetId", appWidgetId);
			        intentreset.putExtra("RESET_FLAG", true);
			        startActivity(intentreset);
	        	}
	            // Closes this screen after starting the reset screen, so back does not return
	            // here.
	            finish();
	            break;
	        case R.id.bExit:
	        	finish();
	        	break;
        }
	}

}
