package omakase;

import android.net.wifi.WifiManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/** The device's Wi-Fi with its hotspot off (Robolectric's WifiManager reports no hotspot state). */
@Implements(WifiManager.class)
public class ShadowHotspotOff extends ShadowWifiManager {
    @Implementation
    protected int getWifiApState() {
        return 11; // WifiManager.WIFI_AP_STATE_DISABLED
    }
}
