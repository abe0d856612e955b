package standin;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Stands in for the device's Wi-Fi hotspot state: off, as Android reports it when no tethering runs
 * (Robolectric's WifiManager has no hotspot and answers 0); and for the device's rejoin after a
 * disconnect. Registered in robolectric.properties.
 */
@Implements(WifiManager.class)
public class HotspotOffStandIn extends ShadowWifiManager {
    @Implementation
    protected int getWifiApState() {
        return 11; // WifiManager.WIFI_AP_STATE_DISABLED
    }

    /** The phone rejoins the saved network it was on at once, and Android announces it again. */
    @Implementation
    protected boolean disconnect() {
        NetworkInfo wifi = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isConnected()) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        }
        return true;
    }
}
