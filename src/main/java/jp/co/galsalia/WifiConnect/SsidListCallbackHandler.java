/*
 * Handles the reply to the SSID-list fetch: on success with a non-null body it parses the text
 * into a sorted SsidDatas, swaps it in as the shared list, saves the raw body as ssids.tsv and
 * records the update time in preferences. These steps run in that order, so a failure while
 * writing the file leaves the new list in memory but the timestamps unchanged. Every exception is
 * only logged, and any other result code does nothing.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

class SsidListCallbackHandler implements HttpGet.CallbackHandler {

    @Override
    public void callbackHandler(final WLANControl.WLANControlParam wlp) {
        if (wlp.code == WLANControl.ERROR_CODE.ERROR_NO_ERROR && wlp.result_data != null) {
            try {
                final WifiConnectLoadInternationalSsids.SsidDatas datas = new WifiConnectLoadInternationalSsids.SsidDatas();
                // All three line-ending styles become "\n" before splitting; empty lines are kept
                // here and each one takes a seq number, so seq follows the body's line order.
                final String[] sarray = wlp.result_data.replace("\r\n", "\n").replace("\r", "\n").split("\n");
                int seq = 0;
                for (int i = 0; i < sarray.length; i++) {
                    datas.add(new WifiConnectLoadInternationalSsids.SsidData(sarray[i], seq));
                    seq++;
                }
                datas.sort();
                if (WifiConnectLoadInternationalSsids.Ssids != null) {
                    // Clearing the old list also empties it for any code still holding that
                    // reference.
                    WifiConnectLoadInternationalSsids.Ssids.clear();
                }
                WifiConnectLoadInternationalSsids.Ssids = datas;
                final FileOutputStream out = wlp.context.openFileOutput("ssids.tsv", Context.MODE_PRIVATE);
                try {
                final InputStream in = new ByteArrayInputStream(wlp.result_data.getBytes());
                final byte[] buf = new byte[65536];
                int len;
                while(true) {
                    len = in.read(buf);
                    if (len < 0) {
                        break;
                    }
                    out.write(buf, 0, len);
                }
                in.close();
                out.flush();
                } finally {
                    out.close();
                }
                final SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(wlp.context);
                pref.edit().putLong("InternationalLastUpdate", System.currentTimeMillis()).commit();
                // This key string equals DECENTRALIZATION_TIME_KEY, so the per-device delay drops
                // to zero and the next auto-update check waits only UPDATE_INTERVAL from this
                // update.
                pref.edit().putLong("WifiConnectLoadInternationalSsids.DECENTRALIZATION_TIME_KEY", 0).commit();
            } catch (final Exception e) {
                DebugLog.err("WifiConnectLoadInternationalSsids","callbackHandler()","e="+e.toString());
            }
        }
    }
}
