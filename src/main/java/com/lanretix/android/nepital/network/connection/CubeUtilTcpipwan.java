/*
 * Reads and changes a device's WAN setup over HTTP. getWanSetting scrapes assignments from the
 * tcpipwan.asp page between a start marker and a stop marker into a map, and the getters and
 * setters build on that map. Each setter builds a form body that re-sends the PPPoE id and
 * password, posts it to formWanTcpipSetup, and on success asks the device to reboot through
 * formRebootCheck. setCubeWanModeToPppoe saves the device's config.dat locally and sets a static
 * flag, and setCubeWanModeToDhcp runs only after that: it uploads the saved file back and clears
 * both. Errors are logged and turned into false, -1, nulls or an empty map instead of being
 * thrown.
 */
package com.lanretix.android.nepital.network.connection;

import android.content.Context;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.api.Crypto;
import com.lanretix.android.nepital.api.FileUtils;
import com.lanretix.android.nepital.network.data.CubeSwSetting.WAN;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class CubeUtilTcpipwan extends CubeUtil
{
    // Local file name of the saved config
    private static final String API_CONFIGFILE_LOCAL_NAME = "cubeConfigFile";

    // Keys read from tcpipwan.asp
    public static final String WAN_TYPE = "wanType_val";
    /**
     * The value is a single character, and isDnsFixed treats "1" as a fixed DNS.
     */
    public static final String WAN_DNS_VAL = "wanDNS_val";
    public static final String WAN_DNS_VAL1 = "wan_dns1_val";
    public static final String WAN_DNS_VAL2 = "wan_dns2_val";

    /**
     * The setters re-post the values stored under these two keys alongside whatever they change.
     */
    public static final String PPPOE_USERNAME = "pppUserName_val";
    public static final String PPPOE_USERPASS = "pppPassword_val";

    private static final String TAG = CubeUtilTcpipwan.class.getSimpleName();
    /**
     * Parsing starts after the line that contains this marker, and the marker line itself is
     * skipped too.
     */
    private static final String API_WAN_DATA_START = "// \u767b\u9332\u60c5\u5831\u53d6\u5f97";
    /**
     * Parsing stops at the first line that contains this text.
     */
    private static final String API_WAN_DATA_LAST = "function disableDNSinput()";
    /**
     * Captures the quoted text non-greedily, so for the line pppUserName_val = "abc"; group 1 is
     * abc.
     */
    private static final Pattern API_WAN_DATA_ID_REGEX = Pattern.compile(PPPOE_USERNAME +" = \"(.*?)\"");
    private static final Pattern API_WAN_DATA_PW_REGEX = Pattern.compile(PPPOE_USERPASS +" = \"(.*?)\"");
    /**
     * Captures exactly one character before the semicolon, so a two-character WAN type does not
     * match at all.
     */
    private static final Pattern API_WAN_DATA_TYPE_REGEX = Pattern.compile(WAN_TYPE +" = (.);");
    /**
     * Captures one character and needs no semicolon, so wanDNS_val = 1; yields "1".
     */
    private static final Pattern API_WAN_DATA_DNS_REGEX = Pattern.compile(WAN_DNS_VAL +" = (.)");
    private static final Pattern API_WAN_DATA_DNS1_REGEX = Pattern.compile(WAN_DNS_VAL1 +" = \"(.*?)\"");
    private static final Pattern API_WAN_DATA_DNS2_REGEX = Pattern.compile(WAN_DNS_VAL2 +" = \"(.*?)\"");

    // Set when the config was downloaded before switching the WAN to PPPoE
    private static boolean isApiConfigfileDownloaded = false;

    /**
     * Downloads the config file from the CUBE
     * @param context
     * @param ipAddress
     * @return
     */
    static boolean downloadConfigFile(Context context, int ipAddress)
    {
        boolean result = true;
        // The whole config.dat is fetched from the device at the given address.
        String urlWanSetting = "http://" + WifiUtil.intToStrIpAddress(ipAddress) + "/config.dat";

        try
        {
            // try-with-resources closes the stream even if writing fails. A null stream makes
            // readAllBytes throw, and the catch turns that into false.
            try (InputStream is = fileGetStream(urlWanSetting, true))
            {
                // The whole response is read into memory and stored under
                // API_CONFIGFILE_LOCAL_NAME, which uploadConfigFile reads back later.
                FileUtils.writeBinaryFile(context, is.readAllBytes(), API_CONFIGFILE_LOCAL_NAME);
            }
        }
        catch(Exception e)
        {
            LogUtil.d(TAG, "downloadConfigFile failed");
            result = false;
        }
        return result;
    }

    /**
     * Returns the PPPoE id and password
     * @param context
     * @param ipAddress
     * @return
     */
    public static String[] getCubePpppoeIdAndPassword(Context context, int ipAddress)
    {
        // Each call fetches the page again. If the fetch fails, both array entries are null, but
        // the array itself is never null.
        HashMap<String, String> map = getWanSetting(context, ipAddress);
        String[] pppoe = {map.get(PPPOE_USERNAME), map.get(PPPOE_USERPASS)};
        return pppoe;
    }

    /**
     * Returns the DNS addresses set on the CUBE
     * @param context
     * @param ipAddress
     * @return
     */
    public static String[] getDnsAddress(Context context, int ipAddress)
    {
        String[] dns = new String[2];
        HashMap<String, String> map = getWanSetting(context, ipAddress);
        dns[0] = map.get(WAN_DNS_VAL1);
        dns[1] = map.get(WAN_DNS_VAL2);

        // Missing or too short values become 0.0.0.0
        if(dns[0] == null || dns[0].length() < 2)
            dns[0] = "0.0.0.0";

        if(dns[1] == null || dns[1].length() < 2)
            dns[1] = "0.0.0.0";

        return dns;
    }

    /**
     * Returns the WAN settings read from tcpipwan.asp
     * @param context
     * @param ipAddress
     * @return
     */
    public static HashMap<String, String> getWanSetting(Context context, int ipAddress)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        // The page is fetched with a 6000 timeout and no body (null), whereas the posting helpers
        // pass a form string.
        String url = "http://" + WifiUtil.intToStrIpAddress(ipAddress) + "/tcpipwan.asp";

        try
        {

            // If fleGetContents returns null, iterator() throws, and the catch returns the map as
            // built so far, which is empty.
            Iterator<String> it = fleGetContents(url, true, null, 6000).iterator();
            boolean isSetVal = false;

            while(it.hasNext())
            {
                String text = (String) it.next();
                // Skip lines until the start marker
                if(isSetVal == false)
                {
                    if(text.contains(API_WAN_DATA_START))
                        isSetVal = true;
                    continue;
                }

                // The stop marker is checked before any matching, so assignments on or after that
                // line are ignored.
                if( text.contains(API_WAN_DATA_LAST) ) break;

                // ID
                Matcher m = API_WAN_DATA_ID_REGEX.matcher(text);
                if(m.find())
                {
                    map.put(PPPOE_USERNAME, m.group(1).trim());
                    continue;
                }
                // PASS
                m = API_WAN_DATA_PW_REGEX.matcher(text);
                if(m.find())
                {
                    map.put(PPPOE_USERPASS, m.group(1).trim());
                    continue;
                }
                // WAN_TYPE
                m = API_WAN_DATA_TYPE_REGEX.matcher(text);
                if(m.find())
                {
                    map.put(WAN_TYPE, m.group(1).trim());
                    continue;
                }
                // WAN_DNS
                m = API_WAN_DATA_DNS_REGEX.matcher(text);
                if(m.find())
                {
                    map.put(WAN_DNS_VAL, m.group(1).trim());
                    continue;
                }
                // WAN_DNS1
                m = API_WAN_DATA_DNS1_REGEX.matcher(text);
                if(m.find())
                {
                    map.put(WAN_DNS_VAL1, m.group(1).trim());
                    continue;
                }
                // WAN_DNS2
                m = API_WAN_DATA_DNS2_REGEX.matcher(text);
                if(m.find())
                {
                    map.put(WAN_DNS_VAL2, m.group(1).trim());
                }
            }
        }
        catch(Exception e)
        {
            // Partial results survive: any keys stored before the exception are still returned.
            LogUtil.d(TAG, "getWanSetting failed: " +e.getMessage());
        }
        return map;
    }

    /**
     * Returns the WAN type of the CUBE
     * @param context
     * @param ipAddress
     * @return
     */
    public static int getWanType(Context context, int ipAddress)
    {
        HashMap<String, String> map = getWanSetting(context, ipAddress);
        int wantype = -1;
        try
        {
            // Returns -1 when the page could not be read, when the key is absent (parseInt(null)
            // throws), or when the value is not a number.
            wantype = Integer.parseInt(map.get(WAN_TYPE));
        }
        catch(Exception e)
        {

        }
        return wantype;
    }

    /**
     * Returns whether the DNS is fixed
     * @param context
     * @param ipAddress
     * @return
     */
    public static boolean isDnsFixed(Context context, int ipAddress)
    {
        boolean isDnsFixed = false;
        try
        {
            HashMap<String, String> map = getWanSetting(context, ipAddress);
            // Only the value "1" counts as fixed. A missing key or a non-number falls into the
            // empty catch and gives false.
            int wantype = Integer.parseInt(map.get(WAN_DNS_VAL));
            isDnsFixed = (wantype == 1);
        }
        catch(Exception e)
        {
        }
        return isDnsFixed;
    }

    /**
     * Restarts the CUBE
     * @param context
     * @param ipAddress
     * @return
     */
    @SuppressWarnings("nls")
    private static boolean restartTcpipCube(Context context, int ipAddress)
        {
        boolean result = false;
        String url = "http://" + WifiUtil.intToStrIpAddress(ipAddress) + "/goform/formRebootCheck";
        try
        {
            // The form body is sent with a 30000 timeout. Success only means a non-null reply, not
            // that the device has come back up.
            if(fleGetContents(url, true, "submit-url=%2Fstatus.asp", 30000) == null)
            {
                LogUtil.d(TAG, "restartTcpipCube failed");
                    return false;
                }
        }
        catch (Exception e)
        {
            LogUtil.d(TAG, "restartTcpipCube failed: " +e.getMessage());
            return false;
        }
        LogUtil.d(TAG, "restartTcpipCube success");
        return true;
    }

    /**
     * POSTs the WAN settings to the CUBE
     * @param context
     * @param ipAddress
     * @param postVar
     * @return
     */
    @SuppressWarnings("nls")
    private static boolean sendTcpipCube(Context context, int ipAddress, String postVar)
    {
        boolean send = false;
        String url = "http://" + WifiUtil.intToStrIpAddress(ipAddress) + "/goform/formWanTcpipSetup";
        try
        {
            // The result is true only when fleGetContents returns non-null. postVar is sent
            // exactly as given, so it must already be form-encoded.
            if(fleGetContents(url, true, postVar, 30000) != null)
            {
                send =true;
            }
        }
        catch(Exception e)
        {
            LogUtil.d(TAG, "tcpip send CUBE failed: " + e.getMessage());
        }
        return send;
    }

    /**
     * Sets the DNS addresses of the CUBE
     * @param context
     * @param ipAddress
     * @param dns1
     * @param dns2
     * @return
     */
    @SuppressWarnings("nls")
    public static boolean setCubeDnsAddress(Context context, int ipAddress, String dns1, String dns2)
    {
        boolean bRet = false;
        boolean send = false;
        HashMap<String, String> map = getWanSetting(context, ipAddress);
        // An empty map means the page could not be read, so there are no credentials to re-send
        // and nothing is posted.
        if(map.isEmpty())
        {
            LogUtil.d(TAG, "setCubeDnsAddress failed");
            return false;
        }
        String prmSet = "";
        // The current PPPoE id and password are re-posted unchanged. A missing key becomes the
        // literal text "null" through encodeFormValue.
        String prmID = "pppUserName=" + encodeFormValue(map.get(PPPOE_USERNAME));
        String prmPASS = "pppPassword=" + encodeFormValue(map.get(PPPOE_USERPASS));
        prmSet = "pppConnect=0&pppDisconnect=0&pppoe_type=0&submit-url=%2Fstatus.asp&back-url=%2Ftcpipwan.asp&"
                    + prmID + "&" + prmPASS;

        // Falls back to the first WANTYPE entry when the stored type is missing or not a number.
        // An index outside the array also throws and keeps that default. For example, the stored
        // type "2" selects WAN.WANTYPE[2].
        String nowType = WAN.WANTYPE[0];
        try
        {
            int t = Integer.parseInt(map.get(WAN_TYPE));
            nowType = WAN.WANTYPE[t];
        }
        catch(Exception e)
        {

        }
        // dns1 and dns2 are appended without URL encoding, so callers must pass form-safe text
        // such as dotted addresses. dnsMode is always forced to manual.
        prmSet = prmSet + "&dns1=" + dns1 + "&dns2=" + dns2 + "&wanType=" + nowType + "&dnsMode=dnsManual";
        String addPrm = prmSet;
        // Retry once on failure
        send = sendTcpipCube(context, ipAddress, addPrm);
        if((send == false))
        {
            send = sendTcpipCube(context, ipAddress, addPrm);
            if((send == false))
            {
                LogUtil.d(TAG, "setCubeDnsAddress failed");
                return false;
            }
        }

        LogUtil.d(TAG, "setCubeDnsAddress success");
        // The reboot runs only after a successful post, and its result becomes the return value.
        bRet = restartTcpipCube(context, ipAddress);
        return bRet;
    }

    /**
     * Registers the PPPoE id and password
     * @param context
     * @param ipAddress
     * @param pppoeId
     * @param pppoePass
     * @return
     */
    @SuppressWarnings("nls")
    public static boolean setCubePppoeIdAndPassword(Context context, int ipAddress, String pppoeId, String pppoePass)
    {
        boolean bRet = false;
        boolean send = false;

        String prmSet = "";
        // The caller's new credentials are URL-encoded, so "a b&c" becomes "a+b%26c". wanType is
        // fixed to ppp in this form.
        String prmID = "pppUserName=" + encodeFormValue(pppoeId);
        String prmPASS = "pppPassword=" + encodeFormValue(pppoePass);
        prmSet = "pppConnect=0&pppDisconnect=0&pppoe_type=0&submit-url=%2Fstatus.asp&back-url=%2Ftcpipwan.asp&wanType=ppp&"
                    + prmID + "&" + prmPASS;
        // Unlike the other setters, this one does not retry and does not read the current settings
        // first.
        send = sendTcpipCube(context, ipAddress, prmSet);
        if((send == false))
        {
            LogUtil.d(TAG, "setCubePppoeIdAndPassword failed");
            return false;
        }
        LogUtil.d(TAG, "setCubePppoeIdAndPassword success");
        bRet = restartTcpipCube(context, ipAddress);

        return bRet;
    }

    /**
     * Form-encodes a value as UTF-8, turning null into the text "null" first. The fallback branch
     * is not reached in practice, because Java always supports UTF-8.
     */
    private static String encodeFormValue(String value)
    {
        try
        {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            return String.valueOf(value);
        }
    }

    /**
     * Restores the saved config to bring the WAN back to DHCP
     * @param context
     * @param ipAddress
     * @return
     */
    static boolean setCubeWanModeToDhcp(Context context, int ipAddress)
    {
        // With no config saved by setCubeWanModeToPppoe in this process there is nothing to
        // restore, so it returns false without contacting the device.
        if(isApiConfigfileDownloaded == false)
        {
            return false;
        }

        // Upload the config, retrying once on failure
        boolean rtn = false;
        rtn = uploadConfigFile(context, ipAddress);
        if(rtn == false)
        {
            rtn = uploadConfigFile(context, ipAddress);
        }
        if(rtn == false)
        {
            return false;
        }
        // Clear the saved config
        FileUtils.writeBinaryFile(context, null, API_CONFIGFILE_LOCAL_NAME);

        // Resetting the flag makes a second call return false until another switch to PPPoE saves
        // a new copy.
        isApiConfigfileDownloaded = false;

        return true;
    }

    /**
     * Saves the config and switches the WAN to PPPoE
     * @param context
     * @param ipAddress
     * @return
     */
    static boolean setCubeWanModeToPppoe(Context context, int ipAddress)
    {
        boolean rtn = false;
        // Clear the saved config before downloading
        FileUtils.writeBinaryFile(context, null, API_CONFIGFILE_LOCAL_NAME);
        // The download is the first step, so if both attempts fail the WAN type is never changed.
        rtn = downloadConfigFile(context, ipAddress);
        // Retry once on failure
        if(rtn == false)
        {
            rtn = downloadConfigFile(context, ipAddress);
            if(rtn == false)
            {
                return false;
            }
        }

        // Index 3 is passed to setWanType, which looks it up in WAN.WANTYPE, posts it, and reboots
        // the device.
        if(setWanType(context, ipAddress, 3) == false)
        {
            LogUtil.d(TAG, "setCubeWanModeToPppoe failed");
            return false;
        }

        // The flag is set only after both steps succeed. If setWanType fails, the downloaded file
        // stays on disk but the flag stays false, so setCubeWanModeToDhcp will not upload it.
        isApiConfigfileDownloaded = true;

        LogUtil.d(TAG, "setCubeWanModeToPppoe success");

        return true;
    }

    /**
     * Sets the WAN type of the CUBE
     * @param context
     * @param ipAddress
     * @param wantype_int
     * @return
     */
    public static boolean setWanType(Context context, int ipAddress,int wantype_int)
    {
        boolean bRet = false;
        boolean send = false;
        HashMap<String, String> map = getWanSetting(context, ipAddress);
        // The current settings are read first so the PPPoE id and password can be re-sent. If they
        // cannot be read, the method stops before any post.
        if(map.isEmpty())
        {
            return false;
        }
        String prmSet = "";
        String prmID = "pppUserName=" + encodeFormValue(map.get(PPPOE_USERNAME));
        String prmPASS = "pppPassword=" + encodeFormValue(map.get(PPPOE_USERPASS));
        prmSet = "pppConnect=0&pppDisconnect=0&pppoe_type=0&submit-url=%2Fstatus.asp&back-url=%2Ftcpipwan.asp&"
                    + prmID + "&" + prmPASS;

        String nowType ="";
        try
        {
            // An index outside WAN.WANTYPE throws inside the try and returns false without
            // posting. Unlike setCubeDnsAddress, this form sends no DNS fields.
            nowType = WAN.WANTYPE[wantype_int];
            prmSet = prmSet + "&wanType=" + nowType;
            String addPrm = prmSet;
            send = sendTcpipCube(context, ipAddress, addPrm);
            if((send == false))
            {
                send = sendTcpipCube(context, ipAddress, addPrm);
                if((send == false))
                {
                    return false;
                }
            }
        }
        catch(Exception e)
        {
            return false;
        }
        // The reboot is reached only after one of the two posts succeeds.
        bRet = restartTcpipCube(context, ipAddress);
        return bRet;
    }

    /**
     * Uploads the saved config file to the CUBE
     * @param context
     * @param ipAddress
     * @return
     */
    @SuppressWarnings({ "nls", "resource" })
    static boolean uploadConfigFile(Context context, int ipAddress)
    {
        boolean ret = false;
        String url = "http://" + WifiUtil.intToStrIpAddress(ipAddress) + "/goform/formSaveConfig";
        // A new client is created for each call, and the finally block shuts down its connection
        // manager whether the upload succeeds or not.
        DefaultHttpClient dhClient = new DefaultHttpClient();
        try
        {
            HttpPost httppost = new HttpPost(url);
            BasicResponseHandler brHandler = new BasicResponseHandler();
            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            String cryptedText = ")hKz@z8I?(il|lB8Etv?U/!Vyg'dk]oB";
            String key1 = "40E15ED1390CF1629022BCE6C545D4AF";
            String key2 = "CBE385B0009470ADF8E4CF802F766C4E";
            // The same ciphertext is passed to Crypto.decrypt with two different keys, giving the
            // username and the password.
            String username = Crypto.decrypt(cryptedText, key1);
            String password = Crypto.decrypt(cryptedText, key2);

            UsernamePasswordCredentials upc = new UsernamePasswordCredentials(username, password);
            String hostName = httppost.getURI().getHost();
            // URI.getPort() returns -1 when the URL has no explicit port, and AuthScope treats -1
            // as any port on that host.
            int hostPort = httppost.getURI().getPort();
            AuthScope as = new AuthScope(hostName, hostPort);
            dhClient.getCredentialsProvider().setCredentials(as, upc);
            // Sets a 20000 socket read timeout only; no connection timeout is set here.
            HttpConnectionParams.setSoTimeout(dhClient.getParams(), 20000);
            byte[] data = FileUtils.readBinaryFile(context, API_CONFIGFILE_LOCAL_NAME);
            ByteArrayBody body = new ByteArrayBody(data, "config.dat");
            multipartEntity.addPart("binary", body);
            multipartEntity.addPart("WifiHomeSpot", new StringBody("load"));
            multipartEntity.addPart("submit-url", new StringBody("/spot_save.asp"));
            httppost.setEntity(multipartEntity);
            // BasicResponseHandler throws for status codes of 300 and above, so ret becomes true
            // only on a 2xx reply.
            dhClient.execute(httppost, brHandler);
            ret = true;
            LogUtil.d(TAG, "uploadConfigFile success");
        }
        catch (IOException e)
        {
            LogUtil.d(TAG, "uploadConfigFile failed IOException");
        }
        catch (Exception e)
        {
            LogUtil.d(TAG, "uploadConfigFile failed Exception");
        }
        finally
        {
            dhClient.getConnectionManager().shutdown();
        }
        return ret;
    }
}
