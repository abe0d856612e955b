/*
 * Shows an error page from bundled HTML in a WebView and builds a button footer chosen from the
 * error code and how many times the error has occurred. onCreate maps the code to a ButtonType,
 * promotes it to a close-and-send or retry-time footer once the count reaches two, and then shows
 * that type's buttons. Each button handler records a history tag and either opens a system or
 * external screen, moves to another activity, or starts loader 0 to post a log and exit. The back
 * key and onPause use the same ButtonType and the isCallNextActivity and isLoadFinished flags to
 * decide which stored flags to clear before a restart broadcast.
 */
package com.lanretix.android.nepital;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanretix.android.nepital.network.connection.InternetUtil;
import com.lanretix.android.nepital.network.connection.PostParameter;
import com.lanretix.android.nepital.network.connection.WifiUtil;
import com.lanretix.android.nepital.network.data.Stored;
import com.lanretix.android.nepital.network.task.SendResultTask;

import java.util.HashMap;
import java.util.Map;

public class ActivityDisplayError extends BaseActivity implements LoaderManager.LoaderCallbacks<Boolean> {
    private static final String TAG = ActivityDisplayError.class.getSimpleName();

    private static final int PROGRESS_DIALOG = 1;
    /**
     * Once errorCount reaches this value, onCreate may replace the footer chosen from the error
     * code.
     */
    private static final int TICKET_DISPLAY_MINIMUN_INT = 2;

    /**
     * Set by handlers that move on to another screen of the flow, so that onPause skips its
     * cleanup and the restart broadcast.
     */
    private boolean isCallNextActivity = false;
    /**
     * Set by onLoadFinished, which has already cleared the close preferences, so that onPause does
     * not clear them again.
     */
    private boolean isLoadFinished = false;
    /**
     * Static, so its value is shared with other code. onCreate resets it and the back key sets it.
     */
    public static boolean isBackPressed = false;

    private ButtonType mButtonType;

    /**
     * ボタン区分
     */
    enum ButtonType {
        /**
         * Fallback from getButtonType for codes in no array, including a null code. It shows only
         * the recheck button.
         */
        RECHECK_ONLY,
        CLOSE_AND_SEND,
        RECHECK_INTERRUPT,
        TICKET,
        WIFI_SETTING,
        AU_WIFI_START,
        TIME_SETTING,
        RECHEK_AND_TICKET,
        RE_WIFI_SETTING,
        RE_TIME_SETTING,
        CUBE_SETTING,
    }

    /**
     * ボタン区分ごとのエラーコード一覧
     */
    private static final Map<ButtonType, String[]> sButtonTypeSettings = new HashMap<ButtonType, String[]>() {
        // The map is an anonymous HashMap subclass, so it is Serializable and carries its own
        // serial id.
        private static final long serialVersionUID = 1L;

        {
            // No code appears under two keys, so getButtonType gives the same answer whatever
            // order the HashMap yields its keys.
            put(ButtonType.CLOSE_AND_SEND,
                new String[] {
                    "43", "13", "8_2", "8_1", "8_1", "50", "54_2", "55_2", "54", "55"
                });

            put(ButtonType.RECHECK_INTERRUPT,
                new String[] {
                    "15", 
                    "19", 
                    "31", 
                    "6_1", 
                    "6_2", 
                    "7_1", 
                    "7_2", 
                    "10_3", 
                    "10_3", 
                    "7_1", 
                    "7_2", 
                    "10_3", 
                });

            put(ButtonType.TICKET,
                new String[] {
                    "32", "27", "30", "47", "48", "49"
                });

            put(ButtonType.WIFI_SETTING,
                new String[] {
                    "36"
                });

            put(ButtonType.AU_WIFI_START,
                new String[] {
                    "18"
                });

            put(ButtonType.TIME_SETTING,
                new String[] {
                    "39"
                });

            put(ButtonType.RECHEK_AND_TICKET,
                new String[] {
                    "16", "22", "45_2"
                });
            
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.nepital_header_cube);
        setContentView(R.layout.nepital_activity_dipslay_error);
        isBackPressed = false;
        // ボタンの表示更新を行う
        Intent intent = getIntent();
        // A missing extra gives null here. getUrl then loads the generic page and getButtonType
        // returns RECHECK_ONLY.
        final String errorCode = intent.getStringExtra("errorCode");
        final int errorCount = intent.getIntExtra("errorCount", 0);
        // When opened from the menu, the footer is hidden, but the button type is still computed
        // for the back key and onPause.
        if (intent.getBooleanExtra("fromActivityMenu", false)) {
            findViewById(R.id.buttonLayout).setVisibility(View.GONE);
        }

        // WebViewの設定を行う
        setWebView(getUrl(errorCode), errorCode);

        mButtonType = getButtonType(errorCode);
        // 回数カウント処理により一部条件の場合はフッタを変化させます。
        if (errorCount >= TICKET_DISPLAY_MINIMUN_INT) {
            if (mButtonType != ButtonType.WIFI_SETTING
                    && !(mButtonType == ButtonType.TICKET && errorCode.equals("32"))) {
                if (mButtonType == ButtonType.TIME_SETTING) {
                    mButtonType = ButtonType.RE_TIME_SETTING;
                } else if (!(mButtonType == ButtonType.AU_WIFI_START
                        || ((mButtonType == ButtonType.RECHECK_ONLY) && "9".equals(errorCode)))) {
                    if (mButtonType == ButtonType.RECHEK_AND_TICKET
                            && errorCode.equals("16")) {

                    } else if ("22".equals(errorCode)
                            || "11".equals(errorCode)
                            || "6_1".equals(errorCode)) {

                    } else {
                        mButtonType = ButtonType.CLOSE_AND_SEND;

                    }

                }
            }
        }
        // This must run after the count check so that the shown buttons match the final
        // mButtonType, which later handlers also read.
        setButton(findViewById(R.id.buttonLayout), mButtonType);
        // For these codes, the list image is shown and the bottom area gets padding of 10, 10, 100
        // and 10 pixels (left, top, right, bottom).
        if ("47".equals(errorCode) || "48".equals(errorCode) || "49".equals(errorCode)|| "55".equals(errorCode) || "55_2".equals(errorCode)) {
            ((ImageView) findViewById(R.id.ilst)).setImageResource(R.drawable.nepital_list);
            LinearLayout r_button = (LinearLayout) findViewById(R.id.box_bottom_area);
            int left= 10;
            int top = 10;
            int right = 100;
            int bottom = 10;
            r_button.setPadding(left, top, right, bottom);
            
            
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The base class returns null for ids it does not know, so any id other than
        // PROGRESS_DIALOG yields null.
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
            case PROGRESS_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setTitle(R.string.nepital_close_title);
                progressDialog.setMessage(getString(R.string.nepital_close_message));
                // The dialog cannot be cancelled, so it stays up until onLoadFinished dismisses
                // it.
                progressDialog.setCancelable(false);
                break;
        }

        return dialog;
    }

    /**
     * 戻るボタンが押下された際の処理を行います。
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                	// The history tag is saved and the flag set before any branch, so every back
                	// press is recorded.
                	saveHistory("Za");
                	isBackPressed = true;
                    try {
                	    // フッターがないときは異常終了できない
                        if (mButtonType == null) {
                            // Even on this early return, the finally block still sends the restart
                            // broadcast.
                            return super.dispatchKeyEvent(event);
                        }
                	    // 異常終了ボタンの場合は送信を開始
                        if (mButtonType == ButtonType.CLOSE_AND_SEND) {
                            // With ERROR_SELECT set, back only closes the screen and no log is
                            // sent.
                            if(!getIntent().getBooleanExtra("ERROR_SELECT", false)){
                                getSupportLoaderManager().initLoader(0, null, this);
                            }
                            return super.dispatchKeyEvent(event);
                	    // 中断付き再接続ボタンの場合は表示フラグを消去しない
                        } else if (mButtonType == ButtonType.RECHECK_INTERRUPT) {
                            // The break leaves the switch and falls through to the default
                            // dispatch at the end, keeping the display flag that the other types
                            // clear.
                            break;
                        }else{
                            Stored.clearDisplayFlg(this);
                            return super.dispatchKeyEvent(event);
                        }
                    } finally {
                        // Runs on each back-key path above, after the return value has been
                        // computed.
                        broadcastRestart();
                    }
                default:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * au Wi-Fi接続ボタンが押下された際に呼び出されます。
     */
    public void onClickAuWifi(View target) {
		saveHistory("Zf");
        try {
            // Wi-Fi接続アプリの起動を試みる
            Intent intentMenu = new Intent(this, ActivityMenu.class);
            intentMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentMenu.putExtra("EXTRA_EXIT_APPLICATION", true);

            startActivity(intentMenu);

            Intent intent = new Intent();
            // The target package and activity come from string resources. If they cannot be
            // resolved, the catch shows a toast and the screen stays open.
            intent.setClassName(getString(R.string.nepital_wifi_connect_package),
                getString(R.string.nepital_wifi_connect_activity));
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            this.displayToast(this.getString(R.string.nepital_wifi_tool_notfound));
        }
    }

    public void onClickClose(View target) {
        /* 「このままこの画面を閉じる、アプリ終了」が押されたとき呼び出されます。 */
        saveHistory("Ze");

        // Stores the pause flag before closing. The same flag is set by the interrupt variant of
        // the recheck button.
        setPauseFlag();

        closeAndCleanUpApp();
    }
    
    private void setPauseFlag() {
        SharedPreferences.Editor editor = Stored.get(this).edit();
        editor.putBoolean("IsEndWithPause", true);
        // commit writes synchronously, so the flag is stored before the caller goes on to close
        // the app.
        editor.commit();
    }

    public void onClickCloseAndSend(View target) {
		saveHistory("Zc");

        // The result is set before the loader starts. The activity closes only when onLoadFinished
        // calls closeAndCleanUpApp.
        setResult(RESULT_OK);

        // With id 0 the LoaderManager reuses an existing loader, so repeated presses do not start
        // a second send. onCreateLoader runs only the first time.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    public void onClickRecheck(View target) {
		saveHistory("Zb");

        // 中断付き再接続の場合は中断フラグを立てる
        if (mButtonType == ButtonType.RECHECK_INTERRUPT) {
            setPauseFlag();
        }

        // Keeps onPause from clearing flags, because the flow continues in ActivityProcessIn with
        // isRecheck set.
        isCallNextActivity = true;

        setResult(RESULT_OK);
        Intent intent = new Intent(this, ActivityProcessIn.class);
        intent.putExtra("isRecheck", true);
        startActivity(intent);
        finish();
    }

    public void onClickTicket(View target) {
		saveHistory("Zd");

        isCallNextActivity = true;

        boolean isWifiEnabled = WifiUtil.isEnabled(this);
        boolean isMobileEnabled = InternetUtil.is3gEnabled(this);

        // When neither Wi-Fi nor mobile data is enabled, the disabled-network issue screen is
        // opened. Otherwise the normal ticket screen is opened.
        if (!isWifiEnabled
            && !isMobileEnabled) {
            Intent intentIssueTicket = new Intent(this, Activity3gDisabledTicketIssue.class);
            startActivity(intentIssueTicket);
            finish();
        } else { // 引き続き画面遷移処理
            Intent intentIssueTicket = new Intent(this, ActivityTicketIssue.class);
            intentIssueTicket.setAction(android.content.Intent.ACTION_VIEW);
            startActivity(intentIssueTicket);
            finish();
        }
    }

    public void onClickTimeSetting(View target) {
		saveHistory("Zh");

        // Opens the system date settings without finishing, so the error screen stays underneath.
        Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
        startActivity(intent);
    }

    public void onClickWifiSetting(View target) {
		saveHistory("Zg");

        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_IP_SETTINGS);
            this.startActivity(intent);
        } catch (Exception e) {
            // Any failure to open the Wi-Fi IP settings screen falls back to the general Wi-Fi
            // settings screen.
            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
            this.startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only an exit that does not go to another screen of the flow clears stored flags and
        // sends the restart broadcast.
        if (!isCallNextActivity) {
            setResult(RESULT_OK);
            if (mButtonType != null) {
                if (mButtonType == ButtonType.CLOSE_AND_SEND) {

                    // While a send is still in progress, or when ERROR_SELECT is set, the close
                    // preferences are left for the loader path to handle.
                    if(!isLoadFinished && !getIntent().getBooleanExtra("ERROR_SELECT", false)){

                        Stored.clearClosePreferences(getApplicationContext());

                    }
                } else if(mButtonType != ButtonType.RECHECK_INTERRUPT){

                    Stored.clearDisplayFlg(this);

                }
            }
            broadcastRestart();
        }

        // finish is called on every pause, so the screen never stays in the back stack behind
        // another activity.
        finish();
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // The non-cancelable progress dialog opens as the send begins and stays until
        // onLoadFinished.
        showDialog(PROGRESS_DIALOG);

        // The start counter is increased once for each loader created.
        Stored.countStartPlus(getApplicationContext());

        // The loader posts the parameters built by PostParameter to the "api/logging" path and
        // delivers a Boolean success result.
        return new SendResultTask(this, "api/logging", PostParameter.create(this));
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        // The tag records whether the send succeeded. In both cases, the code then clears the
        // close preferences and exits.
        if(data){
            saveHistory("wB");
        }else{
            saveHistory("wb");
        }
        Stored.clearClosePreferences(getApplicationContext());

        // Set before closing, so that the onPause caused by closeAndCleanUpApp does not clear the
        // preferences a second time.
        isLoadFinished = true;

        dismissDialog(PROGRESS_DIALOG);

        closeAndCleanUpApp();
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        // Clears the close preferences if the loader is reset before delivering a result.
        Stored.clearClosePreferences(getApplicationContext());
    }

    private void closeAndCleanUpApp() {
        Intent intentMenu = new Intent(this, ActivityMenu.class);
        // CLEAR_TOP brings the existing menu to the top, and the exit extra passes on the request
        // to end the app.
        intentMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentMenu.putExtra("EXTRA_EXIT_APPLICATION", true);

        startActivity(intentMenu);

        finish();
    }

    /**
     * エラーコードに対応するボタン区分を取得します。
     */
private ButtonType getButtonType(String errorCode) {
        
        // Example: "7_2" is found only in the RECHECK_INTERRUPT array, so that type is returned.
        // "9" matches nothing and falls to RECHECK_ONLY.
        for(ButtonType buttonType : sButtonTypeSettings.keySet()) {
            
            String[] settings = sButtonTypeSettings.get(buttonType);
            
            for(String errorId : settings) {
                
                if(errorId.equals(errorCode)) {
                    return buttonType;
                }
            }
        }

        return ButtonType.RECHECK_ONLY;
    }

    /**
     * ボタン区分を設定します。
     * @param view
     * @param type
     */
    private void setButton(View view, ButtonType type) {
        // The default case covers RECHECK_ONLY and shows only the recheck button. The other types
        // show two or three buttons each.
        switch(type) {
            case CLOSE_AND_SEND:
                showButton(R.id.button_close_and_send);
                break;
            case RECHECK_INTERRUPT:
                showButton(R.id.button_recheck);
                showButton(R.id.button_interrupt);
                break;
            case TICKET:
                showButton(R.id.button_ticket);
                break;
            case WIFI_SETTING:
                showButton(R.id.button_wifi_setting);
                showButton(R.id.button_recheck);
                showButton(R.id.button_ticket);
                break;
            case AU_WIFI_START:
                showButton(R.id.button_au_wifi);
                break;
            case TIME_SETTING:
                showButton(R.id.button_time_setting);
                showButton(R.id.button_recheck);
                break;
            case RECHEK_AND_TICKET:
                showButton(R.id.button_recheck);
                showButton(R.id.button_ticket);
                break;
            case RE_WIFI_SETTING:
                showButton(R.id.button_wifi_setting);
                showButton(R.id.button_recheck);
                showButton(R.id.button_close_and_send);
                break;
            case RE_TIME_SETTING:
                showButton(R.id.button_time_setting);
                showButton(R.id.button_close_and_send);
                break;
            case CUBE_SETTING:
                showButton(R.id.button_cube_setting);
                showButton(R.id.button_close_and_send);
                break;
            default:
                showButton(R.id.button_recheck);
                break;
        }
    }

    /**
     * ボタンを表示します。
     * @param buttonResourceId
     */
    private void showButton(final int buttonResourceId) {
        // Only turns buttons visible, so the layout must start with every footer button hidden.
        findViewById(buttonResourceId).setVisibility(View.VISIBLE);
    }

    /**
     * 画面表示URLの設定
     * @param errorCode
     * @return
     */
private String getUrl(String errorCode) {
        // Example: "36" gives the assets directory plus "Error36.html", while null or "error"
        // gives "Error.html".
        if (errorCode == null || errorCode.equals("error")) {
            return getString(R.string.nepital_assets_dir) + "Error" + ".html";
        } else {
            return getString(R.string.nepital_assets_dir) + "Error" + errorCode + ".html";
        }
    }

    /**
     * WebViewの設定
     * @param url
     * @param errorCode
     */
    private void setWebView(String url, String errorCode) {
        final WebView wv = (WebView) this.findViewById(R.id.webViewActivityDisplayError);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        wv.setWebViewClient(new WebViewClient());

        wv.loadUrl(url);
    }
}
