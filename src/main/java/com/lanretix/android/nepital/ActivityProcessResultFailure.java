/*
 * Picks the screen that follows a failed check from error codes kept in shared preferences, then
 * finishes itself. It reads the display error code and its count, swaps in the stored code when
 * opened from the menu and otherwise saves the code to history, then forwards the code, count and
 * flags to the chosen activity.
 */
package com.lanretix.android.nepital;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanretix.android.nepital.network.data.Stored;

/**
 * 結果画面のActivity
 * チケットに書き込まれたエラーパターンに合わせた
 * 画面を表示させるために各エラーコードの条件分岐を行う。
 * 
 */
public class ActivityProcessResultFailure extends BaseActivity {

    public static final String ERROR_COUNT = "errorCount";
    public static final String ERROR_CODE = "errorCode";

    private SharedPreferences mSharedPreferences;

    /**
     * Left-pads with four spaces and keeps the last four characters, so "14" becomes "Z5  14Z6",
     * "54_1" stays whole, and a longer code keeps only its last four characters.
     */
    private void saveTicketHistory(final String errorcode) {
        String tmpcode = "    " + errorcode;
        String ticket = "Z5" + tmpcode.substring(tmpcode.length() - 4) + "Z6";
        saveHistory(ticket);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 状態の回復
        super.onCreate(savedInstanceState);
        // コンテキスト
        Context context;
        // エラーコードを保持する。
        String errorCode;
        // 各Activity へ移動するための Intent を生成。
        Intent intent = new Intent();

        context = getApplicationContext();

        mSharedPreferences = Stored.get(getApplicationContext());
        errorCode = mSharedPreferences.getString("DisplayErrorCode", "error");

        // The count key is built from the display code before any menu substitution, so the count
        // always belongs to DisplayErrorCode.
        int errorCount = mSharedPreferences.getInt("DisplayErrorCount" + errorCode, 0);

        // The flag is forwarded only when the incoming intent carries it.
        if (getIntent().hasExtra("ERROR_SELECT")) {
            boolean isErrorSelectProcess = getIntent().getBooleanExtra("ERROR_SELECT", false);
            intent.putExtra("ERROR_SELECT", isErrorSelectProcess);
        }

        // メニューから遷移した場合はチケットのエラーコードを使用する。
        if (getIntent().getBooleanExtra("fromActivityMenu", false)) {
            errorCode = mSharedPreferences.getString("TicketErrorCode", "error");
            intent.putExtra("fromActivityMenu", true);
        } else {
            // チケット履歴にエラーコードを保存する
            saveTicketHistory(errorCode);
        }

        intent.putExtra(ERROR_CODE, errorCode);
        intent.putExtra(ERROR_COUNT, errorCount);

        // 各エラーコードで遷移先分岐
        if (errorCode.equals("54_1") || errorCode.equals("49_1") || errorCode.equals("51_1")) {
            // エラー選択画面表示
            intent.setClass(context, ActivityDisplayErrorSelect.class);
            startActivity(intent);
            finish();
        } else if (errorCode.equals("14")) {
            // DNS設定が失敗しました画面
            intent.setClass(context, ActivityDisplayErrorDNS.class);
            startActivity(intent);
            finish();
        } else if (errorCode.equals("10_1") ||
                errorCode.equals("10_2") ||
                errorCode.equals("10_2") ||
                errorCode.equals("10_1") ||
                errorCode.equals("10_2") ||
                errorCode.equals("12")) {
            // PPPoE設定が失敗しました画面
            intent.setClass(context, ActivityDisplayErrorPPPoE.class);
            startActivity(intent);
            finish();
        } else if (errorCode.equals("0_01")) {
            // Code "0_01" leads to the lamp selection screen and is the only branch that sets
            // ACTION_VIEW.
            intent.setClass(context, ActivityCubeLampSelect.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
            finish();
        } else {
            // エラーが発生しました！画面
            intent.setClass(context, ActivityDisplayError.class);
            startActivity(intent);
            finish();
        }
    }

}
