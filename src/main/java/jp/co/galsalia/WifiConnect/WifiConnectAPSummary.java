/*
 * Shows the details of one access point chosen by the "itemID" extra. If the cached record is
 * already complete, the layout is filled at once. Otherwise a cancelable spinner is shown and the
 * downloader fetches the full record, after which the result handler dismisses the spinner,
 * inflates the layout and calls setInfo. PDialog and Downloader are package-visible so that
 * handler can reach them, and onDestroy releases both.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class WifiConnectAPSummary extends Activity {

    ProgressDialog PDialog;

    APDataDownloader Downloader = null;
    /**
     * Built at field initialisation with this activity, so download callbacks can reach PDialog,
     * setContentView and setInfo.
     */
    private APDataDownloader.ResultCallBackHandler ResultHand = new WifiConnectAPSummaryResultHandler(this);

    /**
     * Must run after setContentView(R.layout.apsummary), as both callers do, because every view
     * here is looked up in that layout. The back button opens the map screen with the point's id
     * as "locate_index".
     */
    final void setInfo(final APDataDownloader.AP ap) {
        TextView aname = (TextView) findViewById(R.id.TextViewApName);
        TextView address = (TextView) findViewById(R.id.TextViewApAddress);

        aname.setText(trim_data(ap.aname));

        // Joins the non-empty parts pref, city, adr, bld and uloc with single spaces. For example,
        // an empty pref and city "X" give " X", and trim_data removes the leading space.
        String addr = "";
        if (ap.pref != null && ap.pref.length() > 0) {
            addr = ap.pref;
        }
        if (ap.city != null && ap.city.length() > 0) {
            addr = addr + " " + ap.city;
        }
        if (ap.adr != null && ap.adr.length() > 0) {
            addr = addr + " " + ap.adr;
        }
        if (ap.bld != null && ap.bld.length() > 0) {
            addr = addr + " " + ap.bld;
        }
        if (ap.uloc != null && ap.uloc.length() > 0) {
            addr = addr + " " + ap.uloc;
        }
        address.setText(trim_data(addr));

        set_view(R.id.TextViewApLocationLabelRow, R.id.TextViewApLocationValue, null);
        set_view(R.id.TextViewApTypeLabelRow, R.id.TextViewApTypeValue, ap.ktype);
        set_view(R.id.TextViewApOfficeLabelRow, R.id.TextViewApOfficeValue, ap.station);
        set_view(R.id.TextViewApLocationLabelRow, R.id.TextViewApLocationValue, ap.uloc);
        set_view(R.id.TextViewApURLLabelRow, R.id.TextViewApURLValue, ap.url);

        Button back = (Button) findViewById(R.id.ButtonApSummaryBack);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(WifiConnectAPSummary.this, WifiConnectMap.class);
                intent.putExtra("locate_index", ap.id);
                startActivity(intent);
            }
        });
    }

    /**
     * Hides or shows the whole row (label) rather than just the value. GONE leaves no blank space
     * where an empty item would be.
     */
    private void set_view(int label, int value, String data) {
        if (data != null && data.length() > 0) {
            findViewById(label).setVisibility(View.VISIBLE);
            TextView tv = (TextView) findViewById(value);
            tv.setText(trim_data(data));
        } else {
            //項目ごと見せないようにする。
            findViewById(label).setVisibility(View.GONE);
        }
    }

    /**
     * Turns "<br>" tags and literal backslash-N sequences into newlines, then trims. For example,
     * "A<br>B\N " becomes "A\nB". Null becomes "", so setText never receives null.
     */
    private String trim_data(String text) {
        if (text != null) {
            return text.replaceAll("<br>", "\n").replaceAll("\\\\N","\n").trim();
        }
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //アクティビティに渡すデータを受け取る。
        Intent intent = getIntent();
        // -1 is the default for a missing extra, so any negative id closes the screen before
        // anything is shown.
        int itemId = intent.getIntExtra("itemID", -1);
        if (itemId < 0) {
            DebugLog.err(this, "onCreate(),itemId=-1");
            finish();
            return;
        }

        APDataDownloader.AP ap = APDataDownloader.getAP(itemId);
        if (ap == null) {
            DebugLog.err(this, "onCreate(),ap=null");
            finish();
        } else {
            // A complete record can be shown straight away; an incomplete one needs a download
            // first.
            if (ap.CompleteInfo) {
                setContentView(R.layout.apsummary);
                setInfo(ap);
            } else {
                PDialog = new ProgressDialog(this);
                PDialog.setMessage(getString(R.string.AP_DOWNLOADING));
                PDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Back cancels the wait and closes the screen, while touches outside the spinner
                // are ignored.
                PDialog.setCancelable(true);
                PDialog.setCanceledOnTouchOutside(false);
                PDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                PDialog.show();

                Downloader = new APDataDownloader(this);
                // ResultHand is called back when this download ends.
                Downloader.downloadApInfo(ResultHand, itemId, false, -1);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Nulling PDialog here means a callback that arrives later skips the dismiss and the
        // toast.
        if (PDialog != null) {
            PDialog.dismiss();
            PDialog = null;
        }
        if (Downloader != null) {
            Downloader.finish();
            Downloader = null;
        }
        super.onDestroy();
    }
}
