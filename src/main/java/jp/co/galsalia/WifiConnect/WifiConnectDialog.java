/*
 * Shows a full-screen warning screen whose title, message and button label come from intent
 * extras. doDialog resolves the message text in the caller, with one optional format argument, and
 * stores it with the title and button resource ids under the TAG, MSG and BUTTON keys. onCreate
 * reads those keys back and treats -1 ids and an empty message as absent, so the layout's own text
 * stays. Pressing the OK button sets RESULT_OK and closes the screen.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

//-----------------------------------------------------------------
/**
 * 警告ダイアログクラス
 * 【機能】
 *  全画面をセットし、警告メッセージを表示する。
 *
 *
 */
//-----------------------------------------------------------------

public class WifiConnectDialog extends Activity {

	// --------------------------------------------------------------------------------
	/**
	 * コールバックハンドラ
	 */
	// --------------------------------------------------------------------------------
	public interface CallbackHandler {
		/**
		 * コールバックハンドラ
		 */
		public void callbackHandler(WLANControl.WLANControlParam wlanControlParam);
	}

	/**
	 * Extra keys shared by doDialog and onCreate; both sides must use the same names.
	 */
	static final String TAG = "tag";
	static final String MSG = "msg";
	static final String BUTTON = "btn";

	/**
	 * tag and btn are string resource ids, or -1 to keep the layout's text. msg is always a
	 * resource id and is formatted with arg when arg is not null.
	 */
	public static void doDialog(Activity parent, int resultCode, int tag, int msg, String arg, int btn) {
		Intent intent = new Intent(parent, WifiConnectDialog.class);
		intent.putExtra(TAG, tag);
		intent.putExtra(BUTTON, btn);
		if (arg == null) {
			intent.putExtra(MSG, parent.getString(msg));
		} else {
			intent.putExtra(MSG, parent.getString(msg, arg));
		}
		// -1 の場合は結果を受け取らずに起動する
		if (resultCode == -1) {
			parent.startActivity(intent);
		} else {
			parent.startActivityForResult(intent, resultCode);
		}
	}

	//-----------------------------------------------------------------
    /**
	 * 初期化メソッド(警告ダイアログクラス)
     *
	 *【説明】
	 *  インテントに紐付けられたリソースからデータを読みだし、各Viewに反映する。
     */
	//-----------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// インテントからデータを読み込む
		Intent intent = getIntent();

		// インテントがあるか
		int tag = -1;
		// These defaults mean "nothing supplied", so a missing intent or missing extras leaves
		// every view as the layout defines it.
		String msg = "";
		int btn = -1;
		if (intent != null) {
			// タイトル
			tag = intent.getIntExtra(TAG, -1);
			// ボタン
			btn = intent.getIntExtra(BUTTON, -1);
			// 内容
			msg = intent.getStringExtra(MSG);
			if (msg == null) {
				msg = "";
			}
		}

		// 画面をセットする
		setContentView(R.layout.wificonnect_dialog);

		// tag holds a resource id, so setText(int) looks up the string rather than showing the
		// number.
		if (tag != -1) {
			// タイトルをセットする
			TextView tv_tag = (TextView)findViewById(R.id.Tag);
			if (tv_tag != null) {
				tv_tag.setText(tag);
			}
		}

		if (msg.length() > 0) {
			// 内容をセットする
			TextView tv_msg = (TextView)findViewById(R.id.Msg);
			if (tv_msg != null) {
				tv_msg.setText(msg);
			}
		}

		// ボタンをセットする
		Button btn_ok = (Button)findViewById(R.id.BtnOK);
		if (btn_ok != null) {
			// ボタンをセットする
			if (btn != -1) {
				// btn is also a string resource id and is resolved here before being set on the
				// button.
				String text = getString(btn);
				if (text != null) {
					btn_ok.setText(text);
				}
			}

			// OKボタンが押下された場合の処理
			btn_ok.setOnClickListener(new View.OnClickListener() {
				//-----------------------------------------------------------------
			    /**
			     * OK　ボタン押下処理
			     *
			     * 処理内容
			     *   OKボタン押下が行われた場合に呼び出される。
			     *
			     * @param v
			     */
			    //-----------------------------------------------------------------
				public void onClick(View v) {
					// Dialogの処理を終了する。
					setResult(RESULT_OK);
					// Only OK sets a result; leaving by other means gives the caller the default
					// RESULT_CANCELED.
					finish();
				}
			});
		}
	}
}
