/*
 * Builds the log screen in code: a full-screen vertical layout holding a full-width text view
 * above a full-width start button. Both widgets are kept in fields for the getters. getView must
 * run before getStartButton or getTextView, which otherwise return null. Each getView call creates
 * new widgets and replaces the fields.
 */
package jp.co.lanretix.checker_android.ui.logcat;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import jp.co.lanretix.checker_android.debug.DebugLog;

/**
 * LogcatSampleActivityの画面表示格納クラス
 *
 *
 */
public class LogcatSampleActivityView {

		private final static String TAG = "LogcatSampleActivity";
	    Context mContext;
	    TextView mTextView;
	    Button mStartButton;

	    /**
	     * Only the context is stored; widgets are created in getView.
	     */
	    LogcatSampleActivityView(Context context) {
	    	mContext = context;
		}

		/**
		 * 画面生成
		 * @return　生成した画面情報
		 */
		View getView() {
			DebugLog.LOGD(TAG, "start - getView()");

			// 最上部レイアウト生成
			LinearLayout layout = new LinearLayout(mContext);
			layout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			layout.setOrientation(LinearLayout.VERTICAL);

			//テキスト表示部分設定
			mTextView = new TextView(mContext);
			mTextView.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


			//スタートボタン設定
			mStartButton = new Button(mContext);
			//テキスト名設定
			mStartButton.setText("ログ取得スタート");

			//幅と高さを設定(幅は画面いっぱい)
			mStartButton.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


			//最上部レイアウトの子View登録
			layout.addView(mTextView);
			// Added after the text view, so the button sits below it.
			layout.addView(mStartButton);

			DebugLog.LOGD(TAG, "end1 - getView()");
			return layout;
		}

		/**
		 * スタートボタン取得
		 * @return mStartButton スタートボタン
		 */
		Button getStartButton(){
			DebugLog.LOGD(TAG, "start - getStartButton()");
			DebugLog.LOGD(TAG, "end1 - getStartButton()");
			// The activity replaces the default label set in getView according to whether the
			// service is running.
			return mStartButton;
		}

		/**
		 * テキスト表示部である、TextViewオブジェクトを取得します。
		 * @return mTextView TextView
		 */
		TextView getTextView(){
			DebugLog.LOGD(TAG, "start - getTextView()");
			DebugLog.LOGD(TAG, "end1 - getTextView()");
			return mTextView;
		}

}
