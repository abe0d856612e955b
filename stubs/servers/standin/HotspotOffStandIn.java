package standin;

import android.net.wifi.WifiManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Stands in for the device's Wi-Fi hotspot state: off, as Android reports it when no tethering runs
 * (Robolectric's WifiManager has no hotspot and answers 0). Registered in robolectric.properties.
 */
@Implements(WifiManager.class)
public class HotspotOffStandIn extends ShadowWifiManager {
    @Implementation
    protected int getWifiApState() {
        return 11; // WifiManager.WIFI_AP_STATE_DISABLED
    }
}
