/*
 * Fetches text files from a device's web interface at a given IPv4 address and answers questions
 * about it by looking up key=value lines in the status file. Addresses are turned into http URLs,
 * requested through open (which can add a Basic Authorization header) and read as lists of lines
 * by fleGetContents. Any failure yields null, and the status helpers then return null, -1 or
 * false. Helpers that take an address fetch the status file afresh on each call, so passing an
 * already fetched list avoids repeated requests.
 */
package com.lanretix.android.nepital.network.connection;

import android.net.wifi.WifiInfo;
import android.util.Base64;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.api.Crypto;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;

/**
 * Reads the CUBE's status, mode and ifconfig files and runs its system commands over the CUBE's
 * web interface. Addresses are ints in WifiInfo order (first octet in the low byte).
 */
public class CubeUtil
{
    private static final String TAG = CubeUtil.class.getSimpleName();
    /**
     * Used as both the connect and the read timeout, so a request can take up to about 6 s before
     * failing.
     */
    private static final int TIMEOUT = 3000;

    /** Status file lines, or null when the address holds no CUBE. */
    public static LinkedList<String> getStatusFile(int ipAddress)
    {
        return getStatusFile(ipAddress, TIMEOUT);
    }

    public static LinkedList<String> getStatusFile(int ipAddress, int timeout)
    {
        LinkedList<String> lines = fleGetContents(url(ipAddress, "/status.txt"), false, null, timeout);
        // An address whose body does not start with the line APInformation, such as some other web
        // server, is treated the same as a failed request and gives null.
        return (lines != null && !lines.isEmpty() && lines.getFirst().equals("APInformation")) ? lines : null;
    }

    /** Mode switch: 1 router, 2 AP, 3 auto, -1 when unreadable. */
    public static int getCubeModeFile(int ipAddress)
    {
        LinkedList<String> lines = fleGetContents(url(ipAddress, "/mode.txt"), true, null, TIMEOUT);
        try
        {
            // A null list (NullPointerException), an empty list or a non-numeric first line all
            // land in the catch and give -1.
            return Integer.parseInt(lines.getFirst().trim());
        }
        catch(Exception e)
        {
            return -1;
        }
    }

    public static LinkedList<String> getCubeIfconfigFile(int ipAddress)
    {
        return fleGetContents(url(ipAddress, "/ifconfig.txt"), true, null, TIMEOUT);
    }

    /** Mode the CUBE runs in: 1 router, 2 bridge, -1 unknown. */
    public static int getActualMode(LinkedList status)
    {
        String mode = value(status, "OperationMode");
        return "router".equals(mode) ? 1 : "bridge".equals(mode) ? 2 : -1;
    }

    public static int getStatusSSID1Channel(int ipAddress)
    {
        return toInt(value(getStatusFile(ipAddress), "SSID1_Channel"));
    }

    public static int getStatusSSID2Channel(int ipAddress)
    {
        return toInt(value(getStatusFile(ipAddress), "SSID2_Channel"));
    }

    public static String getStatusWanDefaultGateway(int ipAddress)
    {
        return value(getStatusFile(ipAddress), "WANDefaultGateway");
    }

    public static boolean isPppoeEnvironmentYes(LinkedList status)
    {
        return "yes".equals(value(status, "PPPoE_Environment"));
    }

    public static boolean isPppoe1ResultSuccess(LinkedList status)
    {
        // A null status or a missing key gives false.
        return "000".equals(value(status, "PPPoE1_Result"));
    }

    /** No PPPoE session has been tried yet. */
    public static boolean isPppoe1ResultNotAdministered(LinkedList status)
    {
        String result = value(status, "PPPoE1_Result");
        // A null status gives false, while a status without the key, or with it set to nothing,
        // gives true.
        return status != null && (result == null || result.length() == 0);
    }

    public static boolean isWanIPaddressGetSuccess(LinkedList status)
    {
        return "success".equals(value(status, "WANIPaddressGet"));
    }

    public static boolean isUsernameAndPasswordSettingYes(LinkedList status)
    {
        return "yes".equals(value(status, "PPPoE1_UsernameSetting")) && "yes".equals(value(status, "PPPoE1_PasswordSetting"));
    }

    public static boolean isWanLinkUp(int ipAddress, LinkedList status)
    {
        // Only a null status triggers a new fetch; an empty list is searched as it is and gives
        // false.
        return "up".equals(value(status != null ? status : getStatusFile(ipAddress), "WANLinkUp"));
    }

    public static boolean isLanLinkUp(int ipAddress, LinkedList status)
    {
        return "up".equals(value(status != null ? status : getStatusFile(ipAddress), "LANLinkUp"));
    }

    public static int getWanIpAddress(int ipAddress, int mode) throws CubeNotFoundException
    {
        return address(ipAddress, "WANIPaddress");
    }

    public static int getWanSubnetMask(int ipAddress, int mode) throws CubeNotFoundException
    {
        return address(ipAddress, "WANSubnetMask");
    }

    /** In router mode the LAN side is the web interface itself; a bridge takes its address from the WAN. */
    public static int getLanIpAddress(int ipAddress, int wanIpAddress, int mode)
    {
        return mode == 2 ? wanIpAddress : ipAddress;
    }

    public static String intToStrIpAddress(int ipAddress)
    {
        return WifiUtil.intToStrIpAddress(ipAddress);
    }

    public static int strToIntIpAddress(String ipAddress)
    {
        String[] octets = ipAddress.split("\\.");
        int result = 0;
        for(int i = 3; i >= 0; i--)
        {
            result = (result << 8) | Integer.parseInt(octets[i]);
        }
        return result;
    }

    /** Output lines of a shell command run on the CUBE, or null. */
    public static LinkedList<String> getCubeSysCommand(int ipAddress, String command)
    {
        try
        {
            // URLEncoder turns a space into a plus sign, so the command date becomes the body
            // sysCmd=date. The catch covers errors from the encoding step, since fleGetContents
            // already returns null on its own failures.
            return fleGetContents(url(ipAddress, "/goform/formSysCmd"), true, "sysCmd=" + URLEncoder.encode(command, "UTF-8"), TIMEOUT);
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /** Whether the status belongs to the access point the phone is connected to. */
    public static boolean isCubeEqualWifi(LinkedList status, WifiInfo info)
    {
        String bssid = info == null ? null : info.getBSSID();
        // The comparison ignores case. A null status makes value return null, so the result is
        // false.
        return bssid != null && (bssid.equalsIgnoreCase(value(status, "SSID1_BSSID")) || bssid.equalsIgnoreCase(value(status, "SSID2_BSSID")));
    }

    public static String getCubeCurrentTime(int ipAddress)
    {
        LinkedList<String> lines = getCubeSysCommand(ipAddress, "date");
        // Only the first output line is kept; null or empty output gives null.
        return (lines == null || lines.isEmpty()) ? null : lines.getFirst();
    }

    /** WAN address type (CubeSwSetting.STATUS_WAN), -1 when unreadable. */
    public static int getWanIpAddressType(int ipAddress)
    {
        return toInt(value(getStatusFile(ipAddress), "WANIPaddressType"));
    }

    public static String getFirmwareVersion(int ipAddress)
    {
        return value(getStatusFile(ipAddress), "FirmwareVersion");
    }

    public static boolean uploadFirmware(int ipAddress, byte[] firmware)
    {
        try
        {
            // Uses a 60 s timeout instead of the usual 3 s. The whole image is sent as one raw
            // body, and only a 200 response counts as success.
            HttpURLConnection con = open(url(ipAddress, "/goform/formUpload"), true, 60000);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream os = con.getOutputStream();
            os.write(firmware);
            os.close();
            return con.getResponseCode() == HttpURLConnection.HTTP_OK;
        }
        catch(Exception e)
        {
            LogUtil.d(TAG, "uploadFirmware failed: " + e.getMessage());
            return false;
        }
    }

    /** Body of a GET, with the CUBE's administrator login when auth is set. */
    static InputStream fileGetStream(String url, boolean auth) throws Exception
    {
        // Unlike fleGetContents this throws instead of returning null, and the caller must close
        // the returned stream.
        HttpURLConnection con = open(url, auth, 20000);
        if(con.getResponseCode() != HttpURLConnection.HTTP_OK)
        {
            throw new Exception("HTTP " + con.getResponseCode());
        }
        return con.getInputStream();
    }

    /** Lines of a GET (body null) or form POST, or null on any failure. */
    static LinkedList<String> fleGetContents(String url, boolean auth, String body, int timeout)
    {
        try
        {
            HttpURLConnection con = open(url, auth, timeout);
            if(body != null)
            {
                // Turning output on makes HttpURLConnection send a POST, so a non-null body turns
                // the request into a form POST.
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = con.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            if(con.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                // Any status other than 200 is reported as null, just like a timeout, so callers
                // cannot tell the two cases apart.
                return null;
            }
            LinkedList<String> lines = new LinkedList<String>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            // A 200 response with an empty body gives an empty list, not null.
            for(String line = reader.readLine(); line != null; line = reader.readLine())
            {
                lines.add(line);
            }
            reader.close();
            return lines;
        }
        catch(Exception e)
        {
            return null;
        }
    }

    private static HttpURLConnection open(String url, boolean auth, int timeout) throws Exception
    {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(timeout);
        con.setReadTimeout(timeout);
        if(auth)
        {
            // the administrator login, derived as uploadConfigFile does
            String cryptedText = ")hKz@z8I?(il|lB8Etv?U/!Vyg'dk]oB";
            String login = Crypto.decrypt(cryptedText, "40E15ED1390CF1629022BCE6C545D4AF") + ":" + Crypto.decrypt(cryptedText, "CBE385B0009470ADF8E4CF802F766C4E");
            // The login is Base64-encoded without line breaks, since a wrapped value would break
            // the header.
            con.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(login.getBytes("UTF-8"), Base64.NO_WRAP));
        }
        return con;
    }

    private static String url(int ipAddress, String path)
    {
        return "http://" + intToStrIpAddress(ipAddress) + path;
    }

    private static int address(int ipAddress, String key) throws CubeNotFoundException
    {
        String value = value(getStatusFile(ipAddress), key);
        if(value == null || value.length() == 0 || value.equals("0.0.0.0"))
        {
            throw new CubeNotFoundException();
        }
        return strToIntIpAddress(value);
    }

    private static String value(LinkedList status, String key)
    {
        if(status != null)
        {
            for(Object line : status)
            {
                // Matching on the key followed by = keeps WANIPaddress from matching the
                // WANIPaddressType line. The first matching line wins, and each element must be a
                // String, otherwise a ClassCastException is thrown.
                if(((String) line).startsWith(key + "="))
                {
                    return ((String) line).substring(key.length() + 1).trim();
                }
            }
        }
        return null;
    }

    private static int toInt(String value)
    {
        try
        {
            // A null value or a non-numeric value gives -1, which callers cannot tell apart from a
            // stored value of -1.
            return Integer.parseInt(value);
        }
        catch(Exception e)
        {
            return -1;
        }
    }
}
