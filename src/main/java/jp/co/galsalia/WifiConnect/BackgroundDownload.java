/*
 * Runnable that loads the SSID list on its own thread by calling downloadSsids without the
 * auto-update check.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;

class BackgroundDownload implements Runnable {
    private final Context context;

    BackgroundDownload(final Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        WifiConnectLoadInternationalSsids.downloadSsids(context, false);
    }
}
