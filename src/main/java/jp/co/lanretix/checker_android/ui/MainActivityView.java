/*
 * Builds the main screen's view tree in code and keeps the widgets that other code later reads or
 * updates. getMainLayout is the entry point. It creates the debug panel and hides it, then stacks
 * the title, the check row, the button and the debug panel in a black vertical LinearLayout. Every
 * other create method runs only during that build. The getters return the fields filled by the
 * most recent build, so they return null before getMainLayout has run. printDebugInfo copies
 * intent extras into the nine numbered lines of the debug panel.
 */
package jp.co.lanretix.checker_android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import jp.co.lanretix.checker_android.debug.DebugLog;
import jp.co.lanretix.checker_android.util.LayoutUtils;

/**
 * メイン画面の情報を保持します。
 */
class MainActivityView {

	/** クラス名 */
	private static final String TAG = MainActivityView.class.getSimpleName();

	/** コンテクスト */
	private Context mContext;
	/** ボタン */
	private Button mButton;
	/** チェックボックス */
	private CheckBox mCheckBox;
	/** 確認メッセージ表示部分のビュー */
	private LinearLayout mCheckView;
	/** デバッグ用ビュー */
	private View mDebugView;
	/** テキストビュー1 */
	private TextView mTextView1;
	/** テキストビュー2 */
	private TextView mTextView2;
	/** テキストビュー3 */
	private TextView mTextView3;
	/** テキストビュー4 */
	private TextView mTextView4;
	/** テキストビュー5 */
	private TextView mTextView5;
	/** テキストビュー6 */
	private TextView mTextView6;
	/** テキストビュー7 */
	private TextView mTextView7;
	/** テキストビュー8 */
	private TextView mTextView8;
	/** テキストビュー9 */
	private TextView mTextView9;
	/**ログカウンター */
    private TextView mTvLogCounter;

	/** カタログバージョン */
	private TextView mTvCatalogueVersion;

	/** サービスステータス */
	private TextView mTvServiceStatus;

	/**
	 * コンストラクタです。
	 * @param context  コンテクスト
	 */
	MainActivityView(Context context) {
	    DebugLog.LOGD(TAG, "start - MainActivityView(Context)");
		// Only the context is stored here; no view is created until getMainLayout runs.
		mContext = context;
		DebugLog.LOGD(TAG, "end1 - MainActivityView(Context)");
	}

	/**
	 * ボタンを生成します。
	 * @return  ボタンのビュー
	 */
	private Button createButton() {
	    DebugLog.LOGD(TAG, "start - createButton()");
		// Kept in a field so getButton returns the same instance that is added to the main layout.
		mButton = new Button(mContext);

		// ビューの設定
		LayoutParams params;
		// WRAP_CONTENT width lets the CENTER_HORIZONTAL layout gravity center the button in the
		// vertical parent; with MATCH_PARENT the button would fill the width and the gravity would
		// show no effect.
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = LayoutUtils.dp2px(mContext, 30);
		mButton.setLayoutParams(params);

		// ボタンにテキストを設定
		mButton.setText(CheckerResource.getString(57));
        DebugLog.LOGD(TAG, "end1 - createButton()");
		return mButton;
	}

	/**
	 * チェックボックス下のメッセージを生成します。
	 * @return  チェックボックス下のメッセージを表示するビュー
	 */
	private TextView createCheckBoxDescription() {
	    DebugLog.LOGD(TAG, "start - createCheckBoxDescription()");
		// ビューの生成
		TextView textView = new TextView(mContext);

		// 表示するメッセージの設定
        textView.setText(CheckerResource.getString(56));

        // ビューの設定
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        DebugLog.LOGD(TAG, "end1 - createCheckBoxDescription()");
		return textView;
	}

	/**
	 * チェックボックス上のメッセージを生成します。
	 * @return  チェックボックス上のメッセージを表示するビュー
	 */
	private TextView createCheckBoxMessage() {
	    DebugLog.LOGD(TAG, "start - createCheckBoxMessage()");
		// ビューの生成
		TextView textView = new TextView(mContext);

		// 表示するメッセージの設定
		textView.setText(CheckerResource.getString(55));

		// ビューの設定
		textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Sizing in sp follows the user's font scale; 18sp makes this message stand out above the
		// default-sized description added below it.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		DebugLog.LOGD(TAG, "end1 - createCheckBoxMessage()");
		return textView;
	}

	/**
	 * チェックボックス下のメッセージを保持するレイアウトを生成します。
	 * @return  チェックボックス下のメッセージを保持するレイアウト
	 */
	private LinearLayout createCheckLayout() {
	    DebugLog.LOGD(TAG, "start - createCheckLayout()");
		// レイアウトの生成
		LinearLayout layout = new LinearLayout(mContext);

		// レイアウトの設定
		layout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Horizontal, so the text column and the checkbox sit side by side; the column's zero
		// width and weight of 1 give it all the width the checkbox leaves.
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// getCheckView returns this whole row, with the messages and the checkbox, so the row can
		// be handled as one view.
		mCheckView = layout;

		// ビューの生成
		LinearLayout innerLayout = createTextLayout();
		TextView checkBoxMessage = createCheckBoxMessage();
		TextView checkBoxDescription = createCheckBoxDescription();
		// The checkbox is reachable only through getCheckBox and setCheckBox.
		mCheckBox = new CheckBox(mContext);

		// ビューの関連付け
		innerLayout.addView(checkBoxMessage);
		innerLayout.addView(checkBoxDescription);
		// The order of addView calls fixes the layout: message above description inside the
		// column, and the column to the left of the checkbox.
		mCheckView.addView(innerLayout);
		mCheckView.addView(mCheckBox);
		DebugLog.LOGD(TAG, "end1 - printDebugInfo(Intent)");
		return mCheckView;
	}

	/**
	 * デバッグ用のレイアウトを生成します。
	 * @return  デバッグ用のレイアウト
	 */
	private LinearLayout createDebugLayout() {
        DebugLog.LOGD(TAG, "start - createDebugLayout()");
		LinearLayout layout;

		// レイアウトの生成
		layout = new LinearLayout(mContext);

		// レイアウトの設定
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 is set on no other child of the main layout, so this panel takes all height
        // left over below the title, the check row and the button.
        params.weight = 1;
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Alpha 40 of 255 gives a faint green tint over the black main background, marking the
		// debug area.
		layout.setBackgroundColor(Color.argb(40, 0, 255, 0));
		// Top padding of 40 dp separates the first debug line from the button above.
		layout.setPadding(0, LayoutUtils.dp2px(mContext, 40), 0, 0);

        // 各テキストの設定
		mTvServiceStatus = createTextView(mContext);
		mTvCatalogueVersion = createTextView(mContext);
		mTvLogCounter = createTextView(mContext);
		mTextView1 = createTextView(mContext);
		mTextView2 = createTextView(mContext);
		mTextView3 = createTextView(mContext);
		mTextView4 = createTextView(mContext);
		mTextView5 = createTextView(mContext);
		mTextView6 = createTextView(mContext);
		mTextView7 = createTextView(mContext);
		mTextView8 = createTextView(mContext);
		mTextView9 = createTextView(mContext);

		// 設定したテキストをレイアウトに関連する
		layout.addView(mTvServiceStatus);
		layout.addView(mTvCatalogueVersion);
		layout.addView(mTvLogCounter);
		layout.addView(mTextView1);
		layout.addView(mTextView2);
		layout.addView(mTextView3);
		layout.addView(mTextView4);
		layout.addView(mTextView5);
		layout.addView(mTextView6);
		layout.addView(mTextView7);
		layout.addView(mTextView8);
		layout.addView(mTextView9);
        DebugLog.LOGD(TAG, "end1 - createDebugLayout()");
		return layout;
	}

	/**
	 * テキストを表示して置くためのレイアウトを生成します。
	 * @return  テキストを表示して置くためのレイアウト
	 */
	private LinearLayout createTextLayout() {
        DebugLog.LOGD(TAG, "start - createTextLayout()");
		// レイアウトの生成
		LinearLayout layout = new LinearLayout(mContext);

		// レイアウトの設定
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        // A width of 0 with weight 1 is the LinearLayout way to size a child by weight alone, so
        // the column's width depends only on the space the checkbox leaves.
        params.weight = 1;
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
        DebugLog.LOGD(TAG, "end1 - createTextLayout()");
		return layout;
	}

	/**
	 * テキストを表示するためのビューを生成します。
	 * @param context  コンテクスト
	 * @return  テキストを表示するためのビュー
	 */
	private TextView createTextView(Context context) {
        // Full width with wrapped height, so long debug text wraps onto more lines instead of
        // widening the panel.
        DebugLog.LOGD(TAG, "start - createTextView(Context)");
		// ビューの生成
		TextView textView = new TextView(context);

		// ビューの設定
		textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        DebugLog.LOGD(TAG, "end1 - createTextView(Context)");
		return textView;
	}

	/**
	 * タイトルに表示するメッセージを生成します。
	 * @return  タイトルに表示するメッセージのビュー
	 */
	private TextView createTitleLine() {
	    DebugLog.LOGD(TAG, "start - createTitleLine()");
		// ビューの生成
		TextView textView = new TextView(mContext);

		// 表示するメッセージの設定
		textView.setText(CheckerResource.getString(37));

		// ビューの設定
		textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Gravity centers the text inside the full-width view; white background and black text
		// contrast with the black main layout.
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setBackgroundColor(Color.WHITE);
		textView.setTextColor(Color.BLACK);
		// At 20sp this title is the largest text on the screen.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		DebugLog.LOGD(TAG, "end1 - createTitleLine()");
		return textView;
	}

	/**
	 * ボタンのビューを取得します。
	 * @return  ボタンのビュー
	 */
	Button getButton() {
	    DebugLog.LOGD(TAG, "start - getButton()");
        DebugLog.LOGD(TAG, "end1 - getButton()");
		// Each call to getMainLayout replaces this field with a new button, so only the latest
		// instance is returned here.
		return mButton;
	}

	/**
	 * チェックボックスのビューを取得します。
	 * @return  チェックボックスのビュー
	 */
	CheckBox getCheckBox() {
	    DebugLog.LOGD(TAG, "start - getCheckBox()");
        DebugLog.LOGD(TAG, "end1 - getCheckBox()");
		return mCheckBox;
	}

	/**
	 * チェックボックス下のメッセージを保持するレイアウトを取得します。
	 * @return  チェックボックス下のメッセージを保持するレイアウト
	 */
	View getCheckView() {
        DebugLog.LOGD(TAG, "start - getCheckView()");
        DebugLog.LOGD(TAG, "end1 - getCheckView()");
		return mCheckView;
	}

	/**
	 * デバッグ用ビューを取得します。
	 * @return  デバッグ用ビュー
	 */
	View getDebugView() {
        DebugLog.LOGD(TAG, "start - getDebugView()");
        DebugLog.LOGD(TAG, "end1 - getDebugView()");
		return mDebugView;
	}

	/**
	 * メイン画面のレイアウトを取得します。
	 * @return  メイン画面のレイアウト
	 */
	View getMainLayout() {
	    DebugLog.LOGD(TAG, "start - getMainLayout()");
		// レイアウトの生成
		LinearLayout layout = new LinearLayout(mContext);

		// レイアウトの設定
		layout.setOrientation(LinearLayout.VERTICAL);
		// The black background shows through around the weight-sized debug panel and the
		// wrap-sized rows.
		layout.setBackgroundColor(Color.BLACK);

		// 各ビューの関連付け
		mDebugView = createDebugLayout();
        // INVISIBLE rather than GONE: the hidden panel still takes its weighted space, so showing
        // it later does not move the widgets above.
        mDebugView.setVisibility(View.INVISIBLE);
		layout.addView(createTitleLine());
		layout.addView(createCheckLayout());
		layout.addView(createButton());
		layout.addView(mDebugView);
        DebugLog.LOGD(TAG, "end1 - getMainLayout()");
		return layout;
	}

	/**
	 * カタログバージョンの表示部分を取得します。
	 * @return  カタログバージョンの表示部分
	 */
	TextView getTvCatalogueVersion() {
        DebugLog.LOGD(TAG, "start - getTvCatalogueVersion()");
        DebugLog.LOGD(TAG, "end1 - getTvCatalogueVersion()");
		return mTvCatalogueVersion;
	}

	/** ログカウンターの表示部分を取得します。
	 * @return           ログカウンター
	 */
	TextView getTvLogCounter() {
	    DebugLog.LOGD(TAG, "start - getTvLogCounter()");
        DebugLog.LOGD(TAG, "end1 - getTvLogCounter()");
	    return mTvLogCounter;
	}

	/**
	 * サービスステータスの表示部分を取得します。
	 * @return  サービスステータスの表示部分
	 */
	TextView getTvServiceStatus() {
        DebugLog.LOGD(TAG, "start - getTvServiceStatus()");
        DebugLog.LOGD(TAG, "end1 - getTvServiceStatus()");
		return mTvServiceStatus;
	}

	/**
	 * デバッグ用の情報を表示します。
	 * @param intent  デバッグ情報を含むインテント
	 */
	void printDebugInfo(Intent intent) {
	    DebugLog.LOGD(TAG, "start - printDebugInfo(Intent)");
		// The two arrays are matched by index, so extra "TEXT3" goes to mTextView3; both must keep
		// nine entries because the loop runs over views.length.
		TextView views[] = {mTextView1, mTextView2, mTextView3, mTextView4, mTextView5,
				mTextView6, mTextView7, mTextView8, mTextView9};
		String labels[] = {"TEXT1", "TEXT2", "TEXT3", "TEXT4", "TEXT5",
				"TEXT6", "TEXT7", "TEXT8", "TEXT9"};

		for (int i = 0; i < views.length; i++) {
			String data = intent.getStringExtra(labels[i]);
			if (data != null) {
				views[i].setText(data);
			}
		}
		DebugLog.LOGD(TAG, "end1 - printDebugInfo(Intent)");
	}

	/**
	 * チェックボックスの状態を変更します。
	 * @param isChecked  変更後の状態
	 */
	void setCheckBox(boolean isChecked) {
	    DebugLog.LOGD(TAG, "start - setCheckBox(boolean)");
		// Before getMainLayout has built the checkbox, this call changes nothing.
		if (mCheckBox != null) {
			mCheckBox.setChecked(isChecked);
			DebugLog.LOGD(TAG, "end1 - setCheckBox(boolean)");
		}
		DebugLog.LOGD(TAG, "end2 - setCheckBox(boolean)");
	}
}
