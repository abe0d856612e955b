/*
 * Runnable that waits three seconds and then starts an HTTP fetch of the SSID list, but only when
 * the "International" preference is off and Wi‑Fi is on with a connected SSID that Customize does
 * not rate INVALID. The reply goes to the shared GetHandler, and the request object is kept in the
 * static Get field.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.content.SharedPreferences;

class DelayedSsidFetch implements Runnable {
    private final SharedPreferences pref;
    private final Context context;

    DelayedSsidFetch(final SharedPreferences pref, final Context context) {
        this.pref = pref;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // An interrupt only cuts the wait short; the checks below still run.
            Thread.sleep(3000);
        } catch (final InterruptedException e) {
        }
        if (!pref.getBoolean("International", false)) {
            final WifiControl wc = new WifiControl(context, null);
            if (wc.isWifiEnabled()) {
                final String SSID = wc.connectedSSID();
                if (SSID != null && Customize.getTypeFromSSID(SSID) != WLANControl.LoginType.INVALID) {
                    WifiConnectLoadInternationalSsids.Get = new HttpGet(context, WifiConnectLoadInternationalSsids.GetHandler);
                    WifiConnectLoadInternationalSsids.Get.get("https://service.hotspot-operator.example/sw/list/alist");
                }
            }
        }
    }
}
