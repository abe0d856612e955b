/*
 * Drives a lamp-status questionnaire whose pages load into a WebView, with onPageFinished swapping
 * native button panels to match each page. A lamp or setting choice becomes an error code,
 * first-time or repeat depending on once-shown flags in SharedPreferences, and is recorded before
 * ActivityProcessResultFailure starts with request code 2. The close and cube-offer buttons
 * instead start loader 0, which sends the log under a blocking dialog and then runs
 * closeAndCleanUpApp.
 */
package com.lanretix.android.nepital;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.network.connection.NepitalUtil;
import com.lanretix.android.nepital.network.connection.PostParameter;
import com.lanretix.android.nepital.network.connection.SmartphoneUtil;
import com.lanretix.android.nepital.network.data.Stored;
import com.lanretix.android.nepital.network.task.SendResultTask;

/**
 * Implements the raw LoaderCallbacks type, so the framework calls onLoadFinished(Loader, Object),
 * which casts and forwards to the Boolean overload.
 */
public class ActivityCubeLampSelect extends BaseActivity implements LoaderCallbacks
{

    private static final String TAG = ActivityCubeLampSelect.class.getSimpleName();
    /**
     * Dialog id shared by showDialog in onCreateLoader, dismissDialog in onLoadFinished and the
     * switch in onCreateDialog.
     */
    private static final int PROGRESS_DIALOG = 1;
    /**
     * Set true right after ActivityProcessResultFailure is started so the onPause that follows
     * keeps this activity alive; onResume clears it again.
     */
    private boolean isCallNextActivity = false;
    private String mErrorCode = null;
    private SharedPreferences mSharedPreferences;
    /**
     * Preference key of the once-shown flag for the code just chosen; it is written true after
     * each choice, moving the next identical choice to the repeat code.
     */
    private String displayFlg;

    /**
     * Grows by two-character tap codes and is never cleared here, e.g. "vA" after yes, then
     * "vAvDVc" after red, so each saveHistory call passes everything so far.
     */
    private String history = "";
    private String path;
    /**
     * Set only by the cube-offer button; closeAndCleanUpApp reads it after the send to decide
     * whether to also open the cube link.
     */
    private boolean cube_apply=false;


    /**
     * Starts the menu with CLEAR_TOP and the exit extra first, then opens the cube link only after
     * a cube offer, ignoring any failure to do so, and finishes in every case.
     */
    @SuppressWarnings("unused")
    private void closeAndCleanUpApp()
    {

      //後ろの関係画面を全て閉じる

          Intent intent = new Intent(this, ActivityMenu.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.putExtra("EXTRA_EXIT_APPLICATION", true);
          startActivity(intent);

        if(cube_apply){
		try
 		{
			Uri mUrl = Uri.parse(new StringBuilder(String.valueOf(NepitalUtil.getNepitalServer(getApplicationContext()))).append(getString(R.string.nepital_link_cube)).toString());
 			Intent i = new Intent(Intent.ACTION_VIEW, mUrl);
 			startActivity(i);
 		}catch(Exception e)
            {
            //nothing TO DO
            }
       	}
        finish();
    }

    private boolean isDisplayedScreenFlg(String key)
    {
        return mSharedPreferences.getBoolean(key, false);
    }

    private void setDisplayedScreaenFlg(String key)
    {
        mSharedPreferences.edit().putBoolean(key, true).commit();
    }
    WebView mWebView;

    void addHistory(String value) {
        history += value;
    }

    /**
     * バックキー押下
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    addHistory("Za");

                // While the WebView has page history, back steps to the previous page and super is
                // skipped, so the activity stays; "Za" is appended either way.
                if(mWebView.canGoBack()){
                    mWebView.goBack();
                    return false;
                }else{
                    saveHistory(history);
                    broadcastRestart();
                 }
                break;
             }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 2 is ActivityProcessResultFailure, and RESULT_OK closes this screen. Other
        // results restart and close unless ActivityDisplayError.isBackPressed is set; in that case
        // the flag is consumed and the screen stays.
        if ((requestCode == 2) && (resultCode == RESULT_OK))
        {
            finish();
        }
        else if (!ActivityDisplayError.isBackPressed )
        {
            broadcastRestart();
            finish();
        }
        else
        {
            ActivityDisplayError.isBackPressed = false;
        }
    }

    /**
     * クローズボタン押下
     *
     * @param v
     *            ボタン
     */
    @SuppressWarnings("deprecation")
    public void onClickCloseAndSend(View v)
    {
        // Records the close tap, then initLoader with id 0 triggers onCreateLoader; a loader
        // already existing under id 0 is reused rather than created again.
        addHistory("Zc");
        saveHistory(history);
        setResult(Activity.RESULT_OK);
        getSupportLoaderManager().initLoader(0, null, this);
    }

    public void onClickError(View v) {
        String url= null;
        int id = v.getId();
       

        // Yes leads to the colour page (Lamp06_2), no to the page whose load hides the WebView and
        // shows the next panel (Lamp06_4).
        if(id== R.id.nepital_yes){
            url=new StringBuilder(path).append("Lamp06_2.html").toString();
            addHistory("vA");
        }else if(id == R.id.nepital_no){
            url=new StringBuilder(path).append("Lamp06_4.html").toString();
            addHistory("vB");
        }

        LogUtil.d(TAG, "history : " + history);
        mWebView.loadUrl(url);
    }

    public void onClickLampColor(View v) {

        int id = v.getId();

        // Orange only opens the setting page (Lamp06_3) and returns, so no error code is recorded
        // for it.
        if(id== R.id.nepital_lamp_orange){
            addHistory("vF");
            mWebView.loadUrl(new StringBuilder(path).append("Lamp06_3.html").toString());
            return;
        }else if(id== R.id.nepital_lamp_off){
            addHistory("vC");
            displayFlg = "DFLG_CUBE_NOT_FOUND26";
            if (!isDisplayedScreenFlg(displayFlg)){
                mErrorCode = "26";
                addHistory("Va");
            }else {
                mErrorCode = "27";
                displayFlg = "DFLG_CUBE_NOT_FOUND27";
                addHistory("Vb");
            }
        }else if(id==R.id.nepital_lamp_red)
        {
            // Red has no first-time branch: it always yields "30" and sets DFLG_CUBE_NOT_FOUND30.
            addHistory("vD");
            addHistory("Vc");
            mErrorCode = "30";
            displayFlg = "DFLG_CUBE_NOT_FOUND30";

        }else if(id== R.id.nepital_lamp_red_flash)
        {
            addHistory("vE");
            // Red flash escalates in three steps: first "26" (flag 26_3), then "28" (flag 28),
            // then "27" on every later tap.
            displayFlg = "DFLG_CUBE_NOT_FOUND26_3";
            if (!isDisplayedScreenFlg(displayFlg))
            {
                mErrorCode = "26";
                addHistory("Va");

            }
            else
            {
                displayFlg = "DFLG_CUBE_NOT_FOUND28";
                if (!isDisplayedScreenFlg(displayFlg))
                {
                    mErrorCode = "28";
                    addHistory("Vn");
                }
                else
                {
                    mErrorCode = "27";
                    displayFlg = "DFLG_CUBE_NOT_FOUND27";
                    addHistory("Vb");
                }
            }
        }
        else if((id == R.id.nepital_lamp_orange_flash) || (id == R.id.nepital_lamp_green))
        {
            if(id == R.id.nepital_lamp_orange_flash){
                addHistory("vG");
            }else{
                addHistory("vH");
            }
                // When SmartphoneUtil.isWifiEnable12Ch returns true, orange flash and green always
                // give "16"; otherwise "45_1" once and "45_2" after that.
                if(SmartphoneUtil.isWifiEnable12Ch(getApplicationContext())){
                displayFlg = "DFLG_CUBE_NOT_FOUND16";
                    mErrorCode = "16";
                    addHistory("Vk");
            }else{
                displayFlg = "DFLG_CUBE_NOT_FOUND45_1";
                if (!isDisplayedScreenFlg(displayFlg))
                {
                    mErrorCode = "45_1";
                    addHistory("Vl");
                }
                else
                {
                    mErrorCode = "45_2";
                    displayFlg = "DFLG_CUBE_NOT_FOUND45_2";
                    addHistory("Vm");
                }
            }
        }else if(id== R.id.nepital_lamp_green_flash)
        {
            addHistory("vI");

            // Off, red flash, green flash and other each use their own first-time flag for "26",
            // so each can show "26" once, but all share DFLG_CUBE_NOT_FOUND27 for the repeat code.
            displayFlg = "DFLG_CUBE_NOT_FOUND26_2";
            if (!isDisplayedScreenFlg(displayFlg)){
                mErrorCode = "26";
                addHistory("Va");
            }else {
                mErrorCode = "27";
                displayFlg = "DFLG_CUBE_NOT_FOUND27";
                addHistory("Vb");
            }
        }else if(id== R.id.nepital_lamp_other)
        {
            addHistory("vJ");
            displayFlg = "DFLG_CUBE_NOT_FOUND26_1";
            if (!isDisplayedScreenFlg(displayFlg)){
                mErrorCode = "26";
                addHistory("Vh");
            }else {
                mErrorCode = "27";
                displayFlg = "DFLG_CUBE_NOT_FOUND27";
                addHistory("Vi");
            }
        }

        // The code and flag are committed before ActivityProcessResultFailure starts;
        // writeLastError stores the code under DisplayErrorCode, the key
        // Activity3gDisabledTicketIssue reads.
        LogUtil.d(TAG, "history : " + history);
        saveHistory(history);
        writeLastError(mErrorCode);
        setDisplayedScreaenFlg(displayFlg);

        Intent intent = new Intent(this,ActivityProcessResultFailure.class);
        startActivityForResult(intent, 2);
        // Setting the flag after the start call still precedes this activity's onPause, which the
        // framework delivers later on the main thread.
        isCallNextActivity = true;
    }

    public void onClickLampSetting(View v) {
        int id = v.getId();


           // Setting off gives "46" first and "48" after; setting on gives "34" first and "47"
           // after; both go through the same save, write and start steps as onClickLampColor.
           if(id== R.id.nepital_lamp_setting_off)
        {
            addHistory("vK");
            displayFlg = "DFLG_CUBE_NOT_FOUND46";
            if (!isDisplayedScreenFlg(displayFlg))
            {
                mErrorCode = "46";
                addHistory("Vf");
            }
            else
            {
                mErrorCode = "48";
                displayFlg = "DFLG_CUBE_NOT_FOUND48";
                addHistory("Vg");
            }
        }else if(id == R.id.nepital_lamp_setting_on)
        {
            addHistory("vL");
            displayFlg = "DFLG_CUBE_NOT_FOUND34";
            if (!isDisplayedScreenFlg(displayFlg))
            {
                mErrorCode = "34";
                addHistory("Vd");
            }
            else
            {
                mErrorCode = "47";
                displayFlg = "DFLG_CUBE_NOT_FOUND47";
                addHistory("Ve");
            }

        }

        LogUtil.d(TAG, "history : " + history);
        saveHistory(history);
        writeLastError(mErrorCode);
        setDisplayedScreaenFlg(displayFlg);

        Intent intent = new Intent(this,ActivityProcessResultFailure.class);
        startActivityForResult(intent, 2);
        isCallNextActivity = true;


    }
    public void onClickNext(View v){
        String url=null;
        int id = v.getId();
        if (id==R.id.nepital_lamp_cube_offer)
        {
            addHistory("Zl");
            // Set before the loader starts so that closeAndCleanUpApp, run when the send finishes,
            // also opens the cube link.
            cube_apply = true;
            saveHistory(history);
			setResult(Activity.RESULT_OK);
            getSupportLoaderManager().initLoader(0, null, this);
        }else if(id  ==R.id.nepital_lamp_ok_button){
            url =new StringBuilder(path).append("Lamp06_2.html").toString();
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);

        // レイアウト設定
        setContentView(R.layout.nepital_activity_cube_lamp_select);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.nepital_header_cube);

        mSharedPreferences = Stored.get(getApplicationContext());

        // Base path of the questionnaire pages: the assets directory resource plus "lamp_select/",
        // to which page file names are appended.
        path = new StringBuilder(getString(R.string.nepital_assets_dir)).append("lamp_select/").toString();

        // WebViewの設定、assetsにあるhtmlを読み込む
        mWebView = (WebView) findViewById(R.id.webViewActivityDisplayError);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Panels follow the finished page: 06_1 yes/no, 06_2 colours, 06_3 settings, 06_4
                // next. Pages 06_1 and 06_2 show the WebView, 06_4 hides it, and 06_3 leaves it
                // unchanged.
                if(url.contains("Lamp06_1.html")){
                    setButtonVisibility(0);
                    mWebView.setVisibility(View.VISIBLE);
                }else if(url.contains("Lamp06_2.html")){
                    setButtonVisibility(1);
                    mWebView.setVisibility(View.VISIBLE);
                }else if(url.contains("Lamp06_3.html")){
                    setButtonVisibility(2);
                }else if(url.contains("Lamp06_4.html")){
                    setButtonVisibility(3);
                    mWebView.setVisibility(View.GONE);
                }
            }
        });
        mWebView.loadUrl(new StringBuilder(path).append("Lamp06_1.html").toString());
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
        case PROGRESS_DIALOG:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.nepital_close_title);
            progressDialog.setMessage(getString(R.string.nepital_close_message));
            // Not cancelable; only dismissDialog in onLoadFinished removes it.
            progressDialog.setCancelable(false);

            dialog = progressDialog;
            break;
        }
        return dialog;
    }
    /**
     * Each state changes only some panels: 0 leaves the setting panel alone and 2 leaves yes/no
     * and next alone; values outside 0 to 3 change nothing.
     */
    public void setButtonVisibility(int num ){
        LinearLayout lamp_yesno = (LinearLayout) findViewById(R.id.nepital_yes_no);
        LinearLayout lamp_color = (LinearLayout) findViewById(R.id.nepital_lamp_color);
        LinearLayout lamp_color_setting= (LinearLayout) findViewById(R.id.nepital_lamp_setting);
        LinearLayout lamp_next = (LinearLayout) findViewById(R.id.nepital_lamp_next);

        if(num ==0){
            lamp_yesno.setVisibility(View.VISIBLE);
            lamp_color.setVisibility(View.GONE);
            lamp_next.setVisibility(View.GONE);
        }else if(num ==1){
            lamp_yesno.setVisibility(View.GONE);
            lamp_color.setVisibility(View.VISIBLE);
            lamp_color_setting.setVisibility(View.GONE);
            lamp_next.setVisibility(View.GONE);

            Animation blink = AnimationUtils.loadAnimation(this, R.anim.nepital_alpha);
            TextView green_f = (TextView) findViewById(R.id.nepital_lamp_green_flash_circle);
            TextView org_f = (TextView) findViewById(R.id.nepital_lamp_orange_flash_circle);
            TextView red_f = (TextView) findViewById(R.id.nepital_lamp_red_flash_circle);
            green_f.startAnimation(blink);
            org_f.startAnimation(blink);
            red_f.startAnimation(blink);

        }else if(num ==2){
            lamp_color.setVisibility(View.GONE);
            lamp_color_setting.setVisibility(View.VISIBLE);

        }else if(num ==3){
            lamp_yesno.setVisibility(View.GONE);
            lamp_next.setVisibility(View.VISIBLE);
            lamp_color.setVisibility(View.GONE);
        }

    }

    /**********************************************************/
    /*
     * 以下 クローズ用
     */
    /**********************************************************/

    @Override
    public Loader onCreateLoader(int id, Bundle opt_args)
    {
        // ロード中ハード制御
        showDialog(PROGRESS_DIALOG);

        // カウントをプラス1する
        Stored.countStartPlus(getApplicationContext());

        // Runs after the progress dialog is shown and the start count is raised; the task posts
        // PostParameter.create(this) to "api/logging".
        return new SendResultTask(this, "api/logging", PostParameter.create(this));
    }

    public void onLoadFinished(Loader loader, Boolean result)
    {
        // "wB" is saved after a successful send and "wb" otherwise; close preferences are cleared
        // and the dialog dismissed before closeAndCleanUpApp finishes the activity.
        if (result)
        {
            saveHistory("wB");
        }
        else
        {
            saveHistory("wb");
        }
        Stored.clearClosePreferences(getApplicationContext());

        // ロード中ハード制御の解除
        dismissDialog(PROGRESS_DIALOG);

        // クローズ後の解放処理
        closeAndCleanUpApp();
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
        Stored.clearClosePreferences(getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        Stored.setContinue(this, false);

        // Leaving for any reason other than the failure screen restarts and ends the
        // questionnaire.
        if (!isCallNextActivity)
        {
            broadcastRestart();
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        isCallNextActivity = false;
    }

    void writeLastError(String errorCode)
    {
        // For code "26" with a stored count of 2, DisplayErrorCount26 becomes 3 and
        // DisplayErrorCode becomes "26", and both date keys get the current time in milliseconds,
        // all in one commit.
        SharedPreferences sharedPreferences = Stored.get(ActivityCubeLampSelect.this);
        String errorCountKey = "DisplayErrorCount" + errorCode;
        int errorCount = sharedPreferences.getInt(errorCountKey, 0);
        sharedPreferences
            .edit()
            .putString("DisplayErrorCode", errorCode)
            .putLong("DisplayErrorDate", System.currentTimeMillis())
            .putLong("PrevErrorDate", System.currentTimeMillis())
            .putInt(errorCountKey, ++errorCount)
            .commit();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        onLoadFinished (loader, (Boolean)data);

    }

}
