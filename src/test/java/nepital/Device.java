package nepital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import java.net.InetAddress;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWifiInfo;
import standin.NepitalStandins;

/** Test helper: the phone on the home router's Wi-Fi (127.0.0.99/24, next to the CUBE stand-in), mobile data off. */
final class Device {
    static void onWifi(String bssid) throws Exception {
        standin.Servers.startAll(); // the stand-ins as the runner has them
        // Robolectric would run and keep every move of the check screens' endlessly moving icon
        ShadowView.setUseRealViewAnimations(true);
        NepitalStandins.Cube.reset();
        Context ctx = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSSID("\"HOME-AP\"");
        shadowOf(info).setRssi(-50);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.99"));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = info.getIpAddress();
        dhcp.netmask = 0x00ffffff;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiNet);
        shadowOf(cm).setActiveNetworkInfo(wifiNet);
        ctx.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiNet));
    }

    /** Lets the main looper run until the activity starts another one (or the time is up). */
    static Intent waitForNext(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(50);
        }
        return next;
    }

    /** Puts Robolectric's view animations back for the tests of other parts. */
    static void restore() {
        ShadowView.setUseRealViewAnimations(false);
    }
}
