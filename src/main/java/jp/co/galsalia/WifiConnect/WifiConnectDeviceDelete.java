/*
 * Shows a confirmation screen for deleting registered devices, built from a JSON device list
 * passed in the launching intent, and returns the chosen MAC addresses to the caller. onCreate
 * reads the extras, and makeLayout builds the views in code: a message, then the list from
 * makeDeviceListLayout (radio buttons in single mode, check boxes otherwise), then the buttons.
 * View IDs link the steps: 0 and 1 are the buttons and the list entries start at 2, and
 * getDeleteList reads the checked entries back by those IDs in the same order as MacAddresList.
 * The confirmation dialog returns RESULT_CODE_SUCCESS with DELETE_LIST; cancel and the back key
 * return RESULT_CODE_CANCEL; bad or missing extras return RESULT_CODE_ERROR.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller receives one of the RESULT_CODE values below, with the selection under DELETE_LIST
 * only on success.
 */
public class WifiConnectDeviceDelete extends Activity {

    /** デバイスリスト項目数を入れるKey */
    public static final String EXTRA_DEVICE_MAX = "EXTRA_DEVICE_MAX";
    /** 削除可能なリストのKey */
    public static final String LIST = "LIST";
    /** 自身のMacAddressのKey */
    public static final String MAC_ADDRESS = "MAC_ADDRESS";

    /** 単一デバイス削除指示のKey、このフラグが無ければ複数削除モード */
    public static final String DELETE_TYPE_SINGLE = "DELETE_TYPE_SINGLE";
    /** 選択したリストを渡すためのKey、複数選択でもこのKeyを使う */
    public static final String DELETE_LIST = "DELETE_LIST";

    // DeviceDelete画面からの結果用
    /** 正常終了 */
    public static final int RESULT_CODE_SUCCESS = 0;
    /** キャンセル */
    public static final int RESULT_CODE_CANCEL = -1;
    /** エラー */
    public static final int RESULT_CODE_ERROR = -2;

    /**
     * 日付文字列取得。
     */
    private static final int DATE_PART_LENGTH = 10;

    /**
     * 単一デバイス選択削除
     */
    boolean SingleDeleteFlag;

    // 消去ボタンのID
    private static final int LAYOUT_ID_DELETE_BUTTON = 0;
    // キャンセルボタンのID
    private static final int LAYOUT_ID_CANCEL_BUTTON = 1;

    // リスト番号は2つボタン以降
    private static final int LIST_START_LAYOUT_ID = LAYOUT_ID_CANCEL_BUTTON + 1;

    /**
     * Set in onCreate before any layout is built, because makeButtonLayout scales the button sizes
     * by scaledDensity.
     */
    private DisplayMetrics Metrics;

    /**
     * Built once in onCreate and shown again each time a delete tap passes the selection check.
     */
    AlertDialog DeviceDeleteDialog;

    /**
     * Filled by makeDeviceListLayout in list order, so index i belongs to the view with ID
     * LIST_START_LAYOUT_ID + i.
     */
    String[] MacAddresList;
    /** 自身のMac address */
    private String MacAddress;

    /**
     * 削除確認ダイアログ生成
     * 
     * @return 削除確認ダイアログ
     */
    private AlertDialog createDeleteDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.deviceDeleteMessage);
        // Finishing from the dialog returns the current selection, so the caller decides what to
        // delete.
        alert.setPositiveButton("はい", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 選択しているリストを判定し、IDを返す
                Intent intent = new Intent();
                intent.putExtra(DELETE_LIST, getDeleteList());

                setResult(RESULT_CODE_SUCCESS, intent);
                finish();
            }
        });

        // "No" only dismisses the dialog. Because setCancelable(false) is set, touching outside or
        // pressing back does not close it.
        alert.setNegativeButton("いいえ", null);
        alert.setCancelable(false);

        return alert.create();
    }

    /**
     * 選択リストの取得
     * 
     * @return 選択したMacアドレスの配列
     */
    final String[] getDeleteList() {

        String result[];
        if (SingleDeleteFlag) {
            // 単一消去の場合
            result = new String[1];
            // At most one radio button is checked inside the RadioGroup; if none is, result[0]
            // stays null, which the delete button checks for.
            for (int i = 0; i < MacAddresList.length; i++) {
                if (((RadioButton) findViewById(LIST_START_LAYOUT_ID + i)).isChecked()) {
                    result[0] = MacAddresList[i];
                }
            }

        } else {
            // 複数選択の場合
            ArrayList<String> tmp = new ArrayList<String>();
            // Each check box is read by its index-based ID and cast to CheckBox, so this relies on
            // the multi-select layout. The array is empty when nothing is checked.
            for (int i = 0; i < MacAddresList.length; i++) {
                if (((CheckBox) findViewById(LIST_START_LAYOUT_ID + i)).isChecked()) {
                    tmp.add(MacAddresList[i]);
                }
            }
            result = tmp.toArray(new String[0]);
        }

        return result;
    }

    /**
     * ボタンの設定
     * 
     * @return ボタン配置レイアウト
     */
    private LinearLayout makeButtonLayout() {

        LinearLayout ButtonLayout = new LinearLayout(this);
        ButtonLayout.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        ButtonLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        // The buttons are 120 and the top margin 20, both multiplied by scaledDensity; for
        // example, at a density of 2.0 the buttons are 240 px wide with a 40 px margin.
        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams((int) (120 * Metrics.scaledDensity),
                LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int) (20 * Metrics.scaledDensity);

        Button Button1 = new Button(this);
        // These IDs are the case labels that ClickListener switches on.
        Button1.setId(LAYOUT_ID_DELETE_BUTTON);
        Button1.setOnClickListener(ClickListener);
        Button1.setLayoutParams(layoutParams);
        Button1.setText(R.string.deviceDeleteButton);

        Button Button2 = new Button(this);
        Button2.setId(LAYOUT_ID_CANCEL_BUTTON);
        Button2.setOnClickListener(ClickListener);
        Button2.setLayoutParams(layoutParams);
        Button2.setText(R.string.cancel);

        ButtonLayout.addView(Button1);
        ButtonLayout.addView(Button2);

        return ButtonLayout;

    }

    /**
     * リストの設定
     * 
     * @param deviceList リスト(JSON)
     * @return リスト配置レイアウト
     * @throws JSONException JSONの不正
     */
    private LinearLayout makeDeviceListLayout(JSONArray deviceList) throws JSONException {

        String[] listItem = new String[deviceList.length()];
        MacAddresList = new String[deviceList.length()];

        for (int i = 0; i < listItem.length; i++) {
            JSONObject deviceListObj = deviceList.getJSONObject(i);

            // 日付は先頭の日付部分のみ表示用に整形しておく
            String date = deviceListObj.getString("reg_time").replace("/", ".");
            StringBuffer buffer = new StringBuffer(date);
            buffer.delete(DATE_PART_LENGTH, date.length());

            // Each label reads manufacturer / model / shortened date; getString throws
            // JSONException if any key is missing.
            listItem[i] =
                deviceListObj.getString("manufacturer") + " / " + deviceListObj.getString("model")
                    + " / " + buffer;
            MacAddresList[i] = deviceListObj.getString("mac_addr");
        }

        // 可変要素の設定
        LinearLayout ListLayout = new LinearLayout(this);
        ListLayout.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        ListLayout.setOrientation(LinearLayout.VERTICAL);

        if (SingleDeleteFlag) {
            RadioGroup RG = new RadioGroup(this);
            for (int i = 0; i < listItem.length; i++) {
                // 自身のMacアドレスの場合、選択不可にして、それ以外を初期選択とする
                RadioButton rb = new RadioButton(this);
                rb.setId(LIST_START_LAYOUT_ID + i);
                rb.setText(listItem[i]);
                // This device's own entry is shown but cannot be selected, so the result never
                // includes this device's MAC address.
                if (MacAddress.equals(MacAddresList[i])) {
                    rb.setClickable(false);
                    rb.setEnabled(false);
                }
                // Only index 0 is checked in advance, and only when it is not this device. If the
                // first entry is this device, nothing starts selected and the delete button shows
                // a toast until the user picks one.
                if (i == 0 && !MacAddress.equals(MacAddresList[i])) {
                    rb.setChecked(true);
                }
                RG.addView(rb);
            }

            ListLayout.addView(RG);
        } else {
            for (int i = 0; i < listItem.length; i++) {
                // 自身のMacアドレスの場合、選択不可にする
                CheckBox cb = new CheckBox(this);
                cb.setId(LIST_START_LAYOUT_ID + i);
                cb.setText(listItem[i]);
                if (MacAddress.equals(MacAddresList[i])) {
                    cb.setClickable(false);
                    cb.setEnabled(false);
                }

                ListLayout.addView(cb);
            }
        }
        return ListLayout;
    }

    /**
     * 画面に配置する項目を設定
     * 
     * @param deviceList リスト(JSON)
     * @param maxDevice 最大デバイス数
     * @return 画面の内容(レイアウト)
     * @throws JSONException JSON例外
     */
    private LinearLayout makeLayout(JSONArray deviceList, int maxDevice) throws JSONException {

        LinearLayout MainLayout = new LinearLayout(this);
        MainLayout.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
            android.view.ViewGroup.LayoutParams.FILL_PARENT));
        MainLayout.setOrientation(LinearLayout.VERTICAL);

        // スクロールバーの設定
        ScrollView Scroll = new ScrollView(this);
        Scroll.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
            android.view.ViewGroup.LayoutParams.FILL_PARENT));

        MainLayout.addView(Scroll);

        // スクロール部分を提供するレイアウト
        LinearLayout ContentLayout = new LinearLayout(this);
        ContentLayout.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
            android.view.ViewGroup.LayoutParams.FILL_PARENT));
        ContentLayout.setOrientation(LinearLayout.VERTICAL);

        // Single mode shows the maximum device count; multi mode also shows how many devices are
        // registered. A max of -1 appears when the extra was missing.
        if (SingleDeleteFlag) {
            // 単一選択モード

            // 項目数には最大数も挿入
            TextView TextView = new TextView(this);
            TextView.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView.setText(getString(R.string.singleDeviceDeleteMessage, maxDevice));
            ContentLayout.addView(TextView);

        } else {
            // 複数選択モード

            // 項目数には最大数も挿入
            TextView TextView = new TextView(this);
            TextView.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView.setText(getString(R.string.deviceDeleteMessage1, deviceList.length())
                + getString(R.string.deviceDeleteMessage2, maxDevice));
            ContentLayout.addView(TextView);
        }

        // リストの設定
        ContentLayout.addView(makeDeviceListLayout(deviceList));

        // Order inside the scroll view: message, list, legend (multi mode only), then the buttons,
        // so the buttons scroll with a long list.
        if (!SingleDeleteFlag) {
            // 複数選択モードのみ、凡例を追加

            // 凡例の設定
            TextView TextLine = new TextView(this);
            TextLine.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            TextLine.setText(R.string.deviceDeleteGuide);
            ContentLayout.addView(TextLine);
        }

        // ボタンの追加
        ContentLayout.addView(makeButtonLayout());

        // スクロールビューに追加
        Scroll.addView(ContentLayout);

        return MainLayout;
    }

    /**
     * OnClickListener
     */
    private View.OnClickListener ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 削除ボタン
                case LAYOUT_ID_DELETE_BUTTON:
                    // Single mode checks result[0] from getDeleteList, because a radio selection
                    // may be missing when the first entry was this device.
                    if (SingleDeleteFlag) {
                        // 単一削除の場合は選択があればダイアログ表示
                        if (getDeleteList()[0] != null) {
                            DeviceDeleteDialog.show();
                        } else {
                            Toast.makeText(WifiConnectDeviceDelete.this, getString(R.string.deviceDeleteGuide),
                                Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // リストからチェックを調べて処理する
                        boolean set_flag = false;

                        // Stops at the first checked box; the dialog only needs to know whether at
                        // least one is checked.
                        for (int i = 0; i < MacAddresList.length; i++) {
                            if (((CheckBox) findViewById(LIST_START_LAYOUT_ID + i)).isChecked()) {
                                // チェックが1つでも有る場合はTrue
                                set_flag = true;
                                break;
                            }
                        }
                        // チェックが入っている場合はダイアログ表示
                        if (set_flag) {
                            DeviceDeleteDialog.show();
                        } else {
                            // １つもチェックが入っていない場合はToastでメッセージ
                            Toast.makeText(WifiConnectDeviceDelete.this, getString(R.string.deviceDeleteGuide2),
                                Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // キャンセルボタン
                case LAYOUT_ID_CANCEL_BUTTON:
                    // Cancelling returns no intent, so the caller gets RESULT_CODE_CANCEL with no
                    // data.
                    setResult(RESULT_CODE_CANCEL, null);
                    finish();
                    break;
            }
        }

    };

    /**
     * バックキーを押した時の設定
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // キーコードがバックキーの場合
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Backキーをクリックした場合、キャンセルの動作を行う
            setResult(RESULT_CODE_CANCEL, null);
            finish();
            // Back is consumed here so that it returns a cancel result. Any other key returns
            // false, which reports it as not handled here.
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // 画面密度を最初に取得しておく
        Metrics = new DisplayMetrics();
        // Metrics must be filled before makeLayout, since the button sizes depend on it.
        getWindowManager().getDefaultDisplay().getMetrics(Metrics);

        // 削除ダイアログの生成
        DeviceDeleteDialog = createDeleteDialog();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            // A missing flag means multi-select mode with check boxes.
            SingleDeleteFlag = bundle.getBoolean(DELETE_TYPE_SINGLE, false);

            // The optional "title" extra replaces the default title.
            String title = bundle.getString("title");
            if (title != null) {
                setTitle(title);
            } else {
                setTitle(R.string.deviceDeleteTitle);
            }
            String str = bundle.getString(LIST);
            int max = bundle.getInt(EXTRA_DEVICE_MAX, -1);
            MacAddress = bundle.getString(MAC_ADDRESS);
            // Both the list and this device's MAC address are needed, since the list layout
            // compares every entry with MacAddress. A missing one ends the screen with
            // RESULT_CODE_ERROR.
            if (str != null && MacAddress != null) {
                try {
                    setContentView(makeLayout(new JSONArray(str), max));
                } catch (Exception e) {
                    // A malformed JSON list or a bad entry ends the screen with RESULT_CODE_ERROR
                    // instead of showing a partial list.
                    DebugLog.err(this, "onCreate(),e=" + e.toString());
                    setResult(RESULT_CODE_ERROR, null);
                    finish();
                }
            } else {
                DebugLog.err(this, "onCreate(),str=null");
                setResult(RESULT_CODE_ERROR, null);
                finish();
            }
        } else {
            DebugLog.err(this, "onCreate(),extras=null");
            setResult(RESULT_CODE_ERROR, null);
            finish();
        }
    }
}
