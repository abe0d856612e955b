/*
 * Shows PPPoE hint pages in a WebView, loading the server's api/messages page and falling back to
 * a bundled offline HTML page on any error. If Wi-Fi is enabled, onCreate shows a progress dialog
 * and a background thread forces a 3G connection. It then polls until Wi-Fi goes off or the wait
 * time runs out, and afterwards calls setWebViewRead on the UI thread. WebViewClient callbacks
 * record the current URL and switch one button between "next" (return RESULT_OK and finish) and
 * "back" (WebView history); the back key mirrors the button. Flags shared by the callbacks track
 * offline mode, the one-time reachability probe and the one-time history record.
 */
package com.lanretix.android.nepital;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.network.connection.InternetUtil;
import com.lanretix.android.nepital.network.connection.NepitalUtil;
import com.lanretix.android.nepital.network.connection.WifiUtil;
import com.lanretix.android.nepital.network.data.NepitalSetting;
import com.lanretix.android.nepital.network.data.Stored;

/**
 * アプリ: PPPoEのヒント説明（詳細ページ読み取り）
 * ＨＴＭＬデータをAPI接続 or Local接続で読み取る
 */
public class ActivityPPPoEHintDetail extends BaseActivity {
    /**
     * Assigned in setWebViewRead; the button and back-key paths that use it only run once
     * mCurrentPageUrl is set, and that happens after this assignment.
     */
    WebView mWebView;

    /** トップページURL */
    static final String HINT_API = "api/messages";

    /** 詳細ページURL */
    static final String HINT_API_SHOW = "api/message/show";

    /** ダイアログ識別子 */
    private static final int PROGRESS_DIALOG = 0;

    /**
     * The last URL seen by onPageStarted; a URL containing api/message/show marks a detail page.
     */
    String mCurrentPageUrl = null;
    /**
     * Set in onCreate before any load can fail, so onReceivedError always has a target.
     */
    String localFileUrl;
    /**
     * Set once the remote page fails and never cleared, so after that the button and back key act
     * as "skip".
     */
    boolean isLocal = false;
    /**
     * One-shot guard so the reachability probe runs only for the first page started.
     */
    boolean isWebViewClientLocalRead = false;
    /**
     * Makes sure only the first of onPageFinished or onReceivedError records history ("v2" or
     * "v3").
     */
    boolean isWebViewRead = false;

    /**
     * Returns RESULT_OK with an empty intent, which makes ActivityPPPoEHint save "v9" and finish
     * too.
     */
    private void returnDisplayError() {
        // 終了データの成形と呼び元への返送、終了
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * スキップボタンを「次へ」、「前に戻る」にセットする
     */
    final void setBackButton(String url) {
        // オブジェクト設定
        View layout = this.findViewById(R.id.hint_detail_button);
        ImageButton button = (ImageButton) layout;

        // Snapshot of the mode at the time of the call; the button is rebuilt on every
        // onPageStarted.
        final boolean localRead = isLocal;
        // ローカルオフラインページ表示の場合
        if (localRead) {
            button.setBackgroundResource(R.drawable.nepital_btn_next);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 終了データの成形と呼び元への返送、終了
                    Intent resultIntent = new Intent();
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            });
        } else {
            // Next/Backセット
            boolean isDetail = (mCurrentPageUrl != null && mCurrentPageUrl.contains(HINT_API_SHOW));
            if (isDetail) {
                button.setBackgroundResource(R.drawable.nepital_btn_back);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no WebView history, the screen finishes without setting a result,
                        // so the intro screen stays open.
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                        } else {
                            finish();
                        }
                    }
                });
            } else {
                button.setBackgroundResource(R.drawable.nepital_btn_next);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 終了データの成形と呼び元への返送、終了
                        Intent resultIntent = new Intent();
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Only ACTION_DOWN is examined; every other event goes to the default dispatch.
        if (e.getAction() == KeyEvent.ACTION_DOWN) {
            switch (e.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // オフライン読み取りは、スキップ動作（次画面へ）、詳細ページは「戻る」
                if (isLocal) {
                    returnDisplayError();
                    return true;
                }
                boolean isDetail = (mCurrentPageUrl != null && mCurrentPageUrl.contains(HINT_API_SHOW));

                // WebViewの場合、前に戻る
                if (isDetail) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                    // On a detail page with no history, the break falls through to the default
                    // back handling instead of returning RESULT_OK.
                    break;
                }
                // On the list page, back acts like "next".
                returnDisplayError();
                return true;
            default:
                break;
            }
        }
        return super.dispatchKeyEvent(e);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window 設定
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.nepital_activity_pppoe_hint_detail);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.nepital_header_cube);

        // 初期化
        localFileUrl = getString(R.string.nepital_assets_dir) + "offlinePPPoEhintDetail.html";

        // WiFi有効の場合、3G接続に切り替えてからWebViewを読む
        if (WifiUtil.isEnabled(getApplicationContext())) {
            // Dismissed in the finally block of setWebViewRead once the page load has been
            // started.
            showDialog(PROGRESS_DIALOG);
            final Context ctx = getApplicationContext();
            new Thread() {
                @Override
                public void run() {
                    // Checked again on the worker thread because Wi-Fi may have been turned off
                    // after onCreate's check.
                    if (WifiUtil.isEnabled(ctx)) {
                        // WiFi切断、設定取得、なければデフォルト値設定
                        SharedPreferences store = Stored.get(ctx);
                        // The stored "PermTimeWifiOff" value wins; the config default applies only
                        // when it is absent.
                        int waitTime = store.getInt("PermTimeWifiOff", NepitalSetting.CONFIG.t_wifi_off.get());

                        // WiFi切断
                        InternetUtil.force3GConnection(ctx, waitTime);

                        // チェック処理（100ミリ秒間隔、最大で待ち時間まで）
                        int sleepTime = 100;
                        int sleepCount = 0;
                        // For example, a wait time of 3000 gives 30 polls of 100 ms, at most about
                        // 3 seconds; below 100 this is 0, but the do-while still polls once.
                        int maxCount = waitTime / sleepTime;
                        do {
                            if (!WifiUtil.isEnabled(ctx)) {
                                // WiFi切断済み
                                break;
                            }
                            sleepCount++;

                            // インターバル待機
                            try {
                                // An interrupt is swallowed and the loop just keeps polling.
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                            }
                        } while (sleepCount < maxCount);
                    }
                    // WebView設定 (on the main thread, where the WebView and the dialog live)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs whether Wi-Fi went off or the wait simply ran out.
                            setWebViewRead();
                        }
                    });
                }
            }.start();

        } else {
            // WebView設定
            setWebViewRead();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
        case PROGRESS_DIALOG:
            // 読み込み中ダイアログ
            ProgressDialog loadingHelpDialog = new ProgressDialog(this);
            loadingHelpDialog.setTitle(R.string.nepital_help_loading_title);
            loadingHelpDialog.setMessage(getString(R.string.nepital_help_loading_message));
            // Not cancelable, so the user waits until setWebViewRead dismisses it.
            loadingHelpDialog.setCancelable(false);
            dialog = loadingHelpDialog;
            break;
        default:
            break;
        }
        return dialog;
    }

    /**
     * Must run on the UI thread: it installs the client, then starts loading the remote list page,
     * or the local page if building the URL or starting the load throws.
     */
    public void setWebViewRead() {
        mWebView = (WebView) findViewById(R.id.hint_webview);
        try {
            // URL取得
            String url = NepitalUtil.getNepitalServer(getApplicationContext()) + HINT_API;
            // WebViewクライアント（ブラウザ）が設定されていない場合、ブラウザにURLパスが送信される
            mWebView.setWebViewClient(new WebViewClient() {
                // Runs for every page, the local fallback included, so the button always matches
                // the page now loading.
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    // スキップボタンの設定
                    mCurrentPageUrl = url;
                    setBackButton(url);

                    // 初回のみ、APIの内容が取得できるか確認
                    if (!isWebViewClientLocalRead && !isLocal) {
                        isWebViewClientLocalRead = true;
                        final WebView page = view;
                        final String pageUrl = url;
                        // The probe goes over the network, so it runs off the main thread.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // Any exception is treated like a 404: the local page is
                                    // loaded.
                                    NepitalUtil.fleGetContents(getApplicationContext(), HINT_API);
                                } catch (Exception e) {
                                    // 取得できない場合は、データがないと同じ、そのままエラー表示
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Reuses this client's own error path, so a failed
                                            // probe loads the local page just like a load error
                                            // does.
                                            onReceivedError(page, 404, "", pageUrl);
                                        }
                                    });
                                }
                            }
                        }.start();
                    }

                    // 初期スケールを設定
                    mWebView.setInitialScale(0);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    LogUtil.d("ActivityPPPoEHintDetail", "WebView read failed errorCode: " + errorCode);

                    // 接続エラーの場合はローカルファイルを表示
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // onPageStarted for the local page arrives after this callback returns, so it
                    // already sees isLocal true and shows the next button.
                    view.loadUrl(localFileUrl);
                    isLocal = true;   // ローカルファイル表示フラグをON

                    // 履歴保存
                    if (!isWebViewRead) {
                        // 詳細ページ読み込み結果の履歴保存
                        saveHistory("v3");
                        isWebViewRead = true;
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // 履歴保存
                    if (!isWebViewRead) {
                        // "v2" is saved only for the first finished page; later pages and an
                        // earlier error leave history untouched.
                        saveHistory("v2");
                        isWebViewRead = true;
                    }
                }
            });
            // WebViewを読み込む
            mWebView.loadUrl(url);
        } catch (Exception e) {
            // If the server lookup throws, the client is not yet installed, so no client callbacks
            // run for this local page.
            isLocal = true;
            mWebView.loadUrl(localFileUrl);
        } finally {
            try {
                // dismissDialog throws IllegalArgumentException when the dialog was never shown,
                // as on the path where Wi-Fi was off.
                dismissDialog(PROGRESS_DIALOG);
            } catch (IllegalArgumentException e) {
                // 例外を出力しない。
            }
        }
    }
}
