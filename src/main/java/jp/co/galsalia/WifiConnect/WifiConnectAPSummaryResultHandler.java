/*
 * Receives the download result for the access point summary screen. A null downloader means
 * failure: the spinner is dismissed, a toast is shown only if a spinner was still open, and the
 * screen closes. An AP_INFO result dismisses the spinner, inflates the layout and fills it from
 * the cached record for the downloaded id. Other result types are ignored.
 */
package jp.co.galsalia.WifiConnect;

import android.widget.Toast;

class WifiConnectAPSummaryResultHandler implements APDataDownloader.ResultCallBackHandler {

    final WifiConnectAPSummary activity;

    WifiConnectAPSummaryResultHandler(WifiConnectAPSummary activity) {
        this.activity = activity;
    }

    public void callbackHandler(final APDataDownloader downloader) {
        if (downloader == null) {
            // Download failed: show an error and close the screen.
            if (activity.PDialog != null) {
                activity.PDialog.dismiss();
                activity.PDialog = null;
                Toast.makeText(activity, R.string.AP_DOWNLOAD_ERROR, Toast.LENGTH_SHORT).show();
            }
            activity.finish();
        } else {
            switch (downloader.getType()) {
                case AP_INFO: {
                    if (activity.PDialog != null) {
                        activity.PDialog.dismiss();
                        activity.PDialog = null;
                    }
                    activity.setContentView(R.layout.apsummary);
                    activity.setInfo(APDataDownloader.getAP(downloader.getApId()));
                }
                break;
                default:
                    break;
            }
        }
    }
}
