/*
 * Probes network reachability and pushes the device toward mobile data. isHttpConnected sends a
 * GET with a short timeout and counts any status below 400 as connected, and isConnectedToIpv4
 * repeats that across majer10Sites until one answers. force3GConnection records new flags in
 * Stored, turns Wi-Fi off through WifiUtil, and polls Stored until mobile reports available or a
 * deadline passes. Other helpers scan network interfaces for addresses or run the system ping.
 */
package com.lanretix.android.nepital.network.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.network.data.Stored;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class InternetUtil {
    /** タグ */
    static final String TAG = InternetUtil.class.getSimpleName();

    /** http接続確認 */
    public static boolean isHttpConnected(String url) {
        // A null user agent leaves the client's default agent header in place; the next overload
        // then applies a 1000 ms timeout.
        return isHttpConnected(url, null);
    }

    /** http接続確認 */
    public static boolean isHttpConnected(String url, String useragent) {
        return isHttpConnected(url, useragent, 1000);
    }

    /**
     * Returns true only when a response arrives with a status below 400, so 3xx counts as
     * connected. A 4xx or 5xx status, a timeout, a bad URL or any other exception gives false. For
     * example, timeout 3000 sets both the connect and read timeouts to 3000 ms and starts a
     * watchdog for 3000 ms.
     */
    public static boolean isHttpConnected(String url, String useragent, int timeout) {
        boolean ret = false;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        String urlAgent = useragent;
        HttpParams params = httpClient.getParams();

        if(useragent != null){
            params.setParameter(CoreProtocolPNames.USER_AGENT, urlAgent);
        }
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);

        try {
            // The watchdog runs on its own thread and shuts the client down after the timeout,
            // whether or not execute has returned. If it fires mid-request, the request ends in
            // the catch and the method returns false.
            timeout(httpClient, timeout);
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() < 400) {
                ret = true;
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "HTTP failed");
        } finally {
            // Runs on every path, so the connection manager is released even after an exception.
            httpClient.getConnectionManager().shutdown();
        }
        return ret;
    }

    /**
     * Any Inet6Address on any interface counts, including loopback and link-local ones. A
     * SocketException while listing interfaces gives false.
     */
    static boolean isAvailableIpv6() {
        boolean ret = false;
        Enumeration<NetworkInterface> nis;
        try {
            nis = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            return false;
        }
        for (; nis.hasMoreElements();){
            Enumeration<InetAddress> ias = nis.nextElement().getInetAddresses();
            if (ias == null){
                continue;
            }
            for (; ias.hasMoreElements();){
                if (ias.nextElement() instanceof Inet6Address){
                    ret = true;
                    // Ends only the inner loop; the outer loop keeps scanning, but ret stays true.
                    break;
                }
            }
        }
        return ret;
    }

    public static String ssl10Sites[] = {"https://cs.carrier.example/", "https://www.google.co.jp/", "https://www.youtube.com/", "https://www.facebook.com/", "https://wordpress.org/", "https://www.amazon.co.jp/", "https://evernote.com/", "https://www.wikipedia.org/", "https://twitter.com/", "https://www.apple.com/"};
    /**
     * Read once at class load from the system property nepital.ipv4Sites, falling back to the
     * default list. The value is split on commas with no trimming, so any space after a comma
     * stays inside the URL.
     */
    public static final String majer10Sites[] = System.getProperty("nepital.ipv4Sites", "http://124.83.179.227,http://173.194.38.119,http://74.125.235.131,http://31.13.77.33,http://202.72.50.10,http://72.21.215.232,http://125.6.149.67,http://208.80.152.201,http://199.59.150.39,http://17.149.160.49").split(",");

    /**
     * Tries the sites in order with 3000 ms each and stops at the first success. If all ten
     * defaults fail, the call takes roughly ten times that timeout.
     */
    static boolean isConnectedToIpv4() {
        boolean ret = false;
        for (String url : majer10Sites){
            if (isHttpConnected(url, null, 3000)){
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static boolean force3GConnection(Context context) {
        return force3GConnection(context, 10000);
    }

    /**
     * Returns true at once when mobile is already connected, and false when the system has no
     * mobile network info. Otherwise it polls every 100 ms until Stored reports Wi-Fi disabled and
     * mobile available. With 10000 ms that is about 100 polls before it gives up with false.
     */
    public static boolean force3GConnection(Context context, long timeoutMS) {
        boolean ret = true;
        if (!is3gEnabled(context)){
            if (is3GEffective(context)){
                // Because these flags are set to mobile off and Wi-Fi on before the loop, the loop
                // cannot exit on its first check. Only a change made outside this method, or the
                // deadline, ends it.
                Stored.setMobileState(context, false);
                Stored.setWifiState(context, true);
                WifiUtil.setEnabled(context, false);
                long start = System.currentTimeMillis();
                for (; Stored.isWifiEnabled(context) || !Stored.isMobileAvailable(context);){
                    if ((System.currentTimeMillis() - start) > timeoutMS){
                        LogUtil.w(TAG, "force3GConnection: 切り替わっていない");
                        ret = false;
                        break;
                    }
                    sleep(100);
                }
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * True when any mobile network info exists, connected or not; any exception yields false.
     */
    public static boolean is3GEffective(Context context) {
        boolean ret = false;
        try {
            ConnectivityManager con =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            ret = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null;
        } catch (Exception ignored) {
        }
        return ret;
    }

    public static boolean is3gEnabled(Context context) {
        boolean ret = false;
        try {
            ConnectivityManager con =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // If getNetworkInfo returns null, the resulting NullPointerException is caught and
            // false is returned.
            ret = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED;
        } catch (Exception ignored) {
        }
        return ret;
    }

    /**
     * Returns the first non-loopback address of the first interface that has one. The interface
     * type and address family are not checked. Returns null when nothing matches or listing fails.
     */
    static String getSmartphone3GIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress address = enumIpAddr.nextElement();
                    if (!address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogUtil.d(TAG, "3G address failed");
        }
        return null;
    }

    /**
     * The interrupt is swallowed without restoring the thread's interrupt flag, so callers keep
     * looping.
     */
    private static void sleep(int msec) {
        try {
            Thread.sleep(msec);
        } catch (InterruptedException e) {}
    }

    @SuppressWarnings("unused")
    public static boolean isPingAvailable(String url){
        boolean ret = false;
        for (int i = 0; i < 10; i++){
            if (sendPing(url)){
                ret = true;
                break;
            }
        }
        return ret;
    }

    private static boolean sendPing(String url){
        boolean ret = false;
        Process process = null;
        try {
            // 宛先を単一の引数として渡す
            process = Runtime.getRuntime().exec(new String[] {"ping", "-c", "4", url});
            // waitFor has no timeout of its own, so each run lasts as long as ping does.
            if (process.waitFor() == 0){
                ret = true;
            }
        } catch (Exception e) {
            LogUtil.v(TAG, "ping failed");
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return ret;
    }

    /**
     * The interrupt only ends the sleep early; the shutdown still runs afterwards, even if the
     * request has long finished.
     */
    static void timeout(final DefaultHttpClient client, final int timeoutMSec){
        new Thread(new Runnable() {
            public void run() {
                try {
                       Thread.sleep(timeoutMSec);
                } catch (InterruptedException e) {
                    LogUtil.d(TAG, "Error : " + e.getClass());
                }
                client.getConnectionManager().shutdown();
                LogUtil.d(TAG, "Connection timeout. Shutdown DefaultHttpClient");
            }
        }).start();
    }

}
