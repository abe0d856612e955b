package klab.cognitive.util.wireless.smartswitch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads system properties by running the getprop command.
 */
class ProcUtils {
    private static final String ANDROID_VERSION = "ro.build.version.release";
    private static final String DEFAULT_INTERFACE = "net.interfaces.defaultroute";
    private static final String WIFI_INTERFACE = "wifi.interface";

    /**
     * Get the version of the Android operating system.
     * @return the android system version
     */
    public static String getAndroidVersion() {
        return getProp(ANDROID_VERSION);
    }

    /**
     * Get the ppp interface name of the default route.
     * @return the name of the default network interface
     */
    public static String getDefaultNetworkInterface() {
        // Two lookups. If the default route is "ppp0", the second key is "net.ppp0.ppp.interface".
        // An empty first value gives "net..ppp.interface".
        return getProp("net." + getProp(DEFAULT_INTERFACE) + ".ppp.interface");
    }

    /**
     * Get a system property via the getprop command line.
     * @param key the name of the property
     * @return the value of the property, or an empty string if an error occurred.
     */
    private static String getProp(String key) {
        // Stays empty if exec fails or the wait is interrupted.
        String value = "";
        InputStream in = null;
        String command = "getprop " + key;
        Runtime runtime = Runtime.getRuntime();
        BufferedReader br = null;

        try {
            Process process = runtime.exec(command);
            // Waits for the process to exit before reading its output.
            process.waitFor();
            in = process.getInputStream();
            br = new BufferedReader(new InputStreamReader(in));

            // If getprop prints nothing, readLine returns null, so the result can be null as well
            // as empty.
            value = br.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e ) {
                    e.printStackTrace();
                }
            }
            if (br!=null) {
                try {
                    br.close();
                }
                catch (IOException e ) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
    
    /**
     * Get the name of the wifi interface.
     * @return the name of the wifi network interface
     */
    public static String getWifiNetworkInterface() {
        return getProp(WIFI_INTERFACE);
    }
}
