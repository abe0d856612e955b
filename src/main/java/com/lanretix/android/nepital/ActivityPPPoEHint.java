/*
 * Shows the PPPoE hint intro and records a history marker for each step: "v0" on create, "v1" on
 * next, and "v9" on back. The next button opens the detail screen for a result. When that screen
 * returns RESULT_OK, "v9" is saved and this screen finishes as well.
 */
package com.lanretix.android.nepital;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * アプリ: PPPoEのヒント説明（初期化）
 * 次へボタンで、詳細画面へ遷移する
 */
public class ActivityPPPoEHint extends BaseActivity {
    public static final String SERVICE_NAME = "serviceName";

    /**
     * The request code matched in onActivityResult, so only a RESULT_OK from the detail screen
     * started here closes this screen.
     */
    private static final int RESULT_CODE = 1024;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 終了コードの判定
        if (requestCode == RESULT_CODE && resultCode == RESULT_OK) {
            // 履歴保存、終了
            saveHistory("v9");
            finish();
        }
    }

    public void onClickBack(View v) {
        // 履歴保存
        saveHistory("v9");
        finish();
    }

    public void onClickNext(View v) {
        // 履歴保存
        saveHistory("v1");

        // 詳細画面へ
        Intent i = new Intent(this, ActivityPPPoEHintDetail.class);
        startActivityForResult(i, RESULT_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window 設定
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.nepital_activity_pppoe_hint);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.nepital_header_cube);

        // 履歴保存
        saveHistory("v0");
    }
}
