/*
 * Shows the menu screen, whose buttons start the connection flow, open maker selection, open the
 * FAQ page, open the failure screen or pop up the contact number. onCreate chooses one of three
 * outcomes from the launching intent: finish at once, show an exception dialog whose close button
 * finishes, or read the saved ticket and show its number and date while TicketUtil still counts it
 * as in time. The three buttons that disable themselves against double taps are made clickable
 * again in onResume. The ticket error code read in onCreate is kept in a field for the contact
 * popup.
 */
package com.lanretix.android.nepital;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanretix.android.massnepital.ActivitySelectMaker;
import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.api.ContactDialog;
import com.lanretix.android.nepital.network.connection.InternetUtil;
import com.lanretix.android.nepital.network.connection.NepitalUtil;
import com.lanretix.android.nepital.network.connection.TicketUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * アプリ: メニュー画面
 */
public class ActivityMenu extends BaseActivity {
    private static final String TAG = ActivityMenu.class.getSimpleName();

    /** 終了時のIntentパラメータ */
    public static final String EXTRA_EXIT_APPLICATION = "EXTRA_EXIT_APPLICATION";

    /** メニュー画面からの遷移を示すIntentパラメータ */
    public static final String FROM_ACTIVITY_MENU = "fromActivityMenu";

    /** アラートダイアログID */
    private static final int ALERT_DIALOG = 0;

    /** エラーコード */
    String ticketErrorCode = null;

    /** エラー表示画面 */
    public void onClickActivityDisplayError(View v) {
        // The failure screen is opened with FROM_ACTIVITY_MENU set to true.
        Intent intent = new Intent(this, ActivityProcessResultFailure.class);
        intent.putExtra(FROM_ACTIVITY_MENU, true);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    /** ネピタル接続する */
    public void onClickActivityProcessStart(View v) {
        // 2度押し防止
        v.setClickable(false);

        // 設定処理
        Intent intent = new Intent(this, ActivityProcessIn.class);
        intent.setAction(Intent.ACTION_VIEW);
        // The tapped button stays unclickable until onResume runs again, which happens when the
        // user comes back to this screen.
        startActivity(intent);
    }

    /** ネピタル接続以外の方 */
    public void onClickActivityProcessEtc(View v) {
        // 2度押し防止
        v.setClickable(false);

        // メーカー選択画面へ
        Intent intent = new Intent(this, ActivitySelectMaker.class);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    /** ヘルプ表示 */
    public void onClickDisplayHelp(View v) {
        // 2度押し防止
        v.setClickable(false);

        // The check goes over the network, so it runs off the main thread.
        new Thread() {
            @Override
            public void run() {
                // FAQ URLへ遷移
                String faqUrl;
                // Both an unreachable redirect URL and any exception, for example from the server
                // lookup, end at the fixed FAQ URL, so faqUrl is always set before it is used.
                try {
                    // リダイレクト先URL取得
                    faqUrl = NepitalUtil.getNepitalServer(getApplicationContext()) + getString(R.string.nepital_url_menu_faq_redirect);
                    // 接続できない場合
                    if (!InternetUtil.isHttpConnected(faqUrl)) {
                        faqUrl = getString(R.string.nepital_url_menu_faq);
                    }
                } catch (Exception e) {
                    // 変数取得できない場合
                    faqUrl = getString(R.string.nepital_url_menu_faq);
                }
                // Copied into a final local so the anonymous Runnable can use it.
                final String url = faqUrl;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The URL opens through an ACTION_VIEW intent, started from the UI thread.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                });
            }
        }.start();
    }

    /** お問い合わせ番号 */
    public void onClickPopupContact(View v) {
        // エラーコード表示
        if (ticketErrorCode != null) {
            // ticketErrorCode is set only in the ticket branch of onCreate, so after an exit or
            // exception launch it stays null and the tap does nothing.
            ContactDialog.show(this, ticketErrorCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nepital_activity_menu);

        // Intent取得
        Intent intent = getIntent();
        // Only the presence of the extra is checked, not its value, and none of the ticket data is
        // read on this path.
        if (intent.hasExtra(EXTRA_EXIT_APPLICATION)) {
            // 終了判定
            finish();
        } else if (intent.getStringExtra("exception") != null) {
            // 例外表示
            showDialog(ALERT_DIALOG);
        } else {
            // チケット情報取得
            String ticketId = TicketUtil.getTicketId(getApplicationContext());
            // Kept in the field even when the ticket row stays hidden, so the contact popup can
            // still show it.
            ticketErrorCode = TicketUtil.getErrorCode(getApplicationContext());
            Long ticketTimestamp = TicketUtil.getErrorTimestamp(getApplicationContext());

            // 有効期限内の接続番号表示
            if (ticketId != null && ticketId.length() > 1 && ticketTimestamp > 1) {
                LogUtil.d(TAG, "TICKET_ID: " + ticketId + " TICKET_ERROR_CODE: " + ticketErrorCode + "TICKET_DATE: " + ticketTimestamp);
                if (TicketUtil.isTicketInTime(getApplicationContext(), ticketTimestamp)) {
                    // 有効期限内
                    View layout = ActivityMenu.this.findViewById(R.id.layout_ticket);
                    layout.setVisibility(View.VISIBLE);

                    // 設定
                    TextView ticketNumberText = (TextView) layout.findViewById(R.id.ticket_number);
                    TextView dateText = (TextView) layout.findViewById(R.id.date);
                    // The pattern comes from a resource and uses the Japanese locale; the
                    // timestamp is treated as epoch milliseconds by new Date.
                    SimpleDateFormat f = new SimpleDateFormat(getString(R.string.nepital_menu_ticket_date_format), Locale.JAPANESE);
                    ticketNumberText.setText(ticketId);
                    dateText.setText(f.format(new Date(ticketTimestamp)));
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The base Activity implementation returns null, so any id other than ALERT_DIALOG yields
        // no dialog.
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
        case ALERT_DIALOG:
            // 例外メッセージダイアログ
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.nepital_text_confirm));
            // The message is read again from the same intent extra that made onCreate choose this
            // dialog.
            String message = getIntent().getStringExtra("exception");
            builder.setMessage(message);
            // Closing the dialog also closes the menu screen.
            builder.setPositiveButton(getString(R.string.nepital_close_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 終了
                    finish();
                }
            });
            dialog = builder.create();
            break;
        default:
            break;
        }
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ボタンの制御
        findViewById(R.id.conection_button).setClickable(true);
        findViewById(R.id.maker_selection_button).setClickable(true);
        findViewById(R.id.help_button).setClickable(true);
    }
}
