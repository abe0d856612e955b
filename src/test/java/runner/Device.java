/*
 * Puts the emulated phone into the state a run starts from, by setting values on Robolectric's
 * shadows of the system services. setUp handles SIM, Wi-Fi, free memory and default preferences,
 * and calls connectWifi for the Wi-Fi part; AppRunner also calls connectWifi directly for a later
 * wifi step. scan separately sets the list a Wi-Fi scan returns. An empty string leaves that part
 * as Robolectric has it.
 */
package runner;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

/** Sets the device state a run starts from, through Robolectric's shadows. */
public final class Device {
    private Device() {
    }

    public static void setUp(Context ctx, String imsi, String ssid, String prefs) {
        // Boot is marked complete first, whether or not a boot broadcast is sent later.
        ShadowSystemProperties.override("sys.boot_completed", "1");
        if (!imsi.isEmpty()) {
            TelephonyManager tm = ctx.getSystemService(TelephonyManager.class);
            Shadows.shadowOf(tm).setSubscriberId(imsi);
            Shadows.shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
            // The network operator is the IMSI's first five characters, so the IMSI must have at
            // least five.
            Shadows.shadowOf(tm).setNetworkOperator(imsi.substring(0, 5)); // at home
            Shadows.shadowOf(tm).setCellLocation(new GsmCellLocation());
        }
        if (!ssid.isEmpty()) {
            connectWifi(ctx, ssid);
        }
        // the phone has free memory (Robolectric reports none)
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        // 512 shifted left by 20 bits is 512 MiB.
        memory.availMem = 512L << 20;
        Shadows.shadowOf(ctx.getSystemService(android.app.ActivityManager.class)).setMemoryInfo(memory);
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        // Values are typed: true or false is stored with putBoolean, a whole number with putInt
        // (e.g. count=7), anything else with putString; pairs without '=' are skipped.
        for (String kv : prefs.split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                String k = kv.substring(0, eq);
                String v = kv.substring(eq + 1);
                if (v.equals("true") || v.equals("false")) {
                    e.putBoolean(k, Boolean.parseBoolean(v));
                } else if (v.matches("-?\\d+")) {
                    e.putInt(k, Integer.parseInt(v));
                } else {
                    e.putString(k, v);
                }
            }
        }
        // commit writes at once, so the values are there when the app starts.
        e.commit();
    }

    /**
     * Wi-Fi on and connected to ssid, as the system reports it: "ssid/bssid/ip" also gives the access point and the
     * phone's address; "ssid|bssid|ip" also its /24 network, mobile data off, and the connection is announced.
     */
    public static void connectWifi(Context ctx, String ssid) {
        WifiManager wm = ctx.getSystemService(WifiManager.class);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Both '|' and '/' split, so "net|b|ip" gives SSID net, BSSID b and address ip; with only
        // an SSID, a fixed BSSID is used.
        String[] ap = ssid.split("[|/]");
        Shadows.shadowOf(info).setSSID(ap[0]);
        Shadows.shadowOf(info).setBSSID(ap.length > 1 ? ap[1] : "00:11:22:33:44:55");
        if (ap.length > 2) {
            try {
                // The third part goes through InetAddress.getByName; a value it cannot resolve
                // becomes an IllegalArgumentException.
                Shadows.shadowOf(info).setInetAddress(java.net.InetAddress.getByName(ap[2]));
            } catch (java.net.UnknownHostException e) {
                throw new IllegalArgumentException(e);
            }
        }
        boolean announced = ssid.contains("|");
        // The extra state needs both the '|' form and an address; '|' with fewer than three parts
        // adds nothing extra.
        if (announced && ap.length > 2) {
            Shadows.shadowOf(info).setRssi(-50);
            android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
            dhcp.ipAddress = info.getIpAddress();
            dhcp.netmask = 0x00ffffff;
            Shadows.shadowOf(wm).setDhcpInfo(dhcp);
            Shadows.shadowOf(ctx.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // A completed supplicant state together with CONNECTED network info makes Wi-Fi both
        // associated and the active network.
        Shadows.shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        Shadows.shadowOf(info).setMacAddress("02:00:00:12:34:56");
        Shadows.shadowOf(wm).setConnectionInfo(info);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Shadows.shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ni);
        Shadows.shadowOf(ctx.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
        // The broadcast goes out last, after every value a receiver might read has been set.
        if (announced && ap.length > 2) {
            ctx.sendBroadcast(new android.content.Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
        }
    }

    /** The access points a Wi-Fi scan finds: SSID/MHz,... */
    public static void scan(Context ctx, String found) {
        java.util.List<android.net.wifi.ScanResult> results = new java.util.ArrayList<>();
        // Entries without '/' are skipped; a frequency that is not an integer throws
        // NumberFormatException, and each call replaces the previous scan list.
        for (String ap : found.split(",")) {
            if (ap.contains("/")) {
                android.net.wifi.ScanResult r = new android.net.wifi.ScanResult();
                r.SSID = ap.split("/")[0];
                r.frequency = Integer.parseInt(ap.split("/")[1]);
                results.add(r);
            }
        }
        Shadows.shadowOf(ctx.getSystemService(WifiManager.class)).setScanResults(results);
    }
}
