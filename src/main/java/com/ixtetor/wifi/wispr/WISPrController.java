/*
 * Runs a WISPr captive-portal session over HTTP: login, polling, logoff and login abort for a
 * Wi-Fi roaming client. login probes for internet access and follows redirects until a page names
 * a login URI. Where the probe page itself has no login address, doActivate does this redirect
 * walk. login then posts credentials built by buildLoginMsgBody and BuildLoginUrlFilter, and
 * follows or polls further pages until a final WISPr response code arrives. The abort, originating
 * and logoff URI fields are filled during login and read later by buildLoginMsgBody, logoff and
 * loginAbort, so those rely on an earlier login on the same instance. logoff can also use the
 * logoff URL saved in a cookie after a successful login.
 */
package com.ixtetor.wifi.wispr;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.roaming.ACNLoginConnectedInfo;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNTimeoutChecker;
import com.ixtetor.wifi.wispr.net.ACNInternetChecker;
import com.ixtetor.wifi.wispr.net.URLSplit;
import com.ixtetor.wifi.wispr.net.VisitPage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Hashtable;

public class WISPrController {
    public static final int PARSE_XML_DATA_ERROR = 0x90000000;// error happen when parse xml data
    public static final int PARSE_XML_DATA_EMPTY = 0x90000001;// has no error happen when parse xml data but the
                                                               // data is empty
    public static final int PARSE_XML_DATA_OK = 0;// has no error happen when parse xml data

    /**
     * Abort address from the latest page that gave one. It is kept across calls and used by
     * loginAbort.
     */
    private URI mLoginAbortUri = null;
    /**
     * Address of the probe page the portal answered. It becomes the third format argument of the
     * login body, so login sets it before buildLoginMsgBody runs.
     */
    private URI mOriginatingUri = null;
    /**
     * Latest logoff address seen on any page during activation or login. logoff prefers it over
     * the cookie, and a successful login writes it into the cookie.
     */
    private URI mLogoffUri = null;

    private String TAG = "WISPrController";
    /**
     * Redirect budget. In doActivate it allows at most ten page fetches, and logoff adds one to it
     * for its own loop.
     */
    private int MAX_REDIRECT_NUM = 10;

    public static final int WISPR_ACTIVATE_RESPONSE_REDIRECT = 100;
    public static final int WISPR_ACTIVATE_RESPONSE_PROXY = 110;
    public static final int WISPR_AUTH_RESPONSE_REPLY = 120;
    public static final int WISPR_LOGOFF_RESPONSE = 130;
    public static final int WISPR_AUTH_RESPONSE_POLLING = 140;

    // login response code for 'login' and 'auth'
    public static final int RESPONSE_CODE_LOGIN_OK = 50;
    public static final int RESPONSE_CODE_LOGIN_REJECTED = 100;
    public static final int RESPONSE_CODE_RADIUS_NOT_ENABLED = 105;
    public static final int RESPONSE_CODE_LOGIN_RADIUS_ERROR_OR_TIMEOUT = 102;
    public static final int RESPONSE_CODE_LOGIN_AUTH_PENDING = 201; // user agent must poll the acLoginResultsUrl
    public static final int RESPONSE_CODE_LOGIN_ABORT = 151;
    public static final int RESPONSE_CODE_LOGIN_GW_NTERNAL_ERROR = 255;
    public static final int RESPONSE_CODE_LOGOFF_GW_NTERNAL_ERROR = 255;

    public static final int RESPONSE_CODE_LOGOFF_OK = 150;
    public static final int RESPONSE_CODE_GW_INTERNAL_ERROR = 255;
    public static final int RESPONSE_CODE_PROXY_DETECTION = 200; // need detect proxy reply

    public static final int RESPONSE_CODE_REPEAT_OPERATION = 200;
    public static final int RESPONSE_CODE_NO_ERROR = 0;

    /**
     * Returns 0 on a confirmed login and 100, 102, 151 or 255 for the matching WISPr failures. It
     * returns IXTETOR_INTERNET_AVAILABLE when no login was needed, or otherwise an
     * IxtetorWifiRoaming error constant. One timer spans the whole call, and each network step
     * gets only the time that remains.
     */
    public int login(ACNPhoneBookDbRecord customerInfo, String username, String password, int timeoutSec,
            ACNLoginConnectedInfo statics) throws IOException, URISyntaxException {
        ACNTimeoutChecker waitTimer = new ACNTimeoutChecker(new Date(), timeoutSec);
        // A result code of 0 is taken to mean the internet is already reachable, so no portal
        // login is attempted.
        ACNInternetChecker.Result checkRest = ACNInternetChecker.checkInternet(customerInfo.getSSID(), false,
                waitTimer.getRemainTime());
        if (checkRest.getCheckInetResultCode() == 0)
            return IxtetorWifiRoaming.IXTETOR_INTERNET_AVAILABLE;
        PageResult pageResult = checkRest.getPageResult();
        if (pageResult == null)
            return IxtetorWifiRoaming.ERR_LOGIN_URL_NOT_FOUND;
        ActivationResponse parseRet;
        if (waitTimer.isExpiredNow())
            return IxtetorWifiRoaming.ERR_LOGIN_TIMEOUT;

        // Recorded before either branch, so the login body can cite the page the portal
        // intercepted.
        mOriginatingUri = pageResult.getUri();
        ACNHttpResponseParser parser = pageResult.getParser();
        if (parser.getLoginUri() != null) {
            // means the checkURLResult itself has login url, so need change to ActivationResponse
            URI abortUri = parser.geAbortUri();
            if (abortUri != null)
                mLoginAbortUri = abortUri;
            URI logoffUri = parser.getLogoffUri();
            if (logoffUri != null)
                mLogoffUri = logoffUri;

            // Built locally with no further request. Unlike the response from doActivate, it also
            // carries the page's delay, location name and next URI.
            parseRet = new ActivationResponse();
            // Uses the field rather than the local value, so an abort address from an earlier page
            // on this instance is kept when this page has none.
            parseRet.setAbortLoginUri(mLoginAbortUri);
            parseRet.setDelay(parser.getDelaySec());
            String locationName = parser.getLocationName();
            parseRet.setLocaitonName(locationName);
            statics.setWisprLocationName(locationName);
            parseRet.setLoginUrl(parser.getLoginUri());
            parseRet.setMessageType(parser.getMessageType());
            parseRet.setNextUri(parser.getNextUriInWISPr());
            parseRet.setResponseCode(parser.getResponseCode());
        } else {
            // login url missing, get next uri to go
            URI nexUri = parser.getNextUriInWISPr();
            // Prefers the WISPr-declared next address and falls back to an ordinary redirect
            // outside the WISPr block. With neither, there is no path to a login page.
            if (nexUri == null)
                nexUri = parser.getNextUriOutOfWISPr();
            if (nexUri == null)
                return IxtetorWifiRoaming.ERR_LOGIN_URL_NOT_FOUND;
            parseRet = doActivate(customerInfo.getSSID(), nexUri, waitTimer.getRemainTime(), statics,
                    MAX_REDIRECT_NUM);
        }
        if (parseRet == null)
            return IxtetorWifiRoaming.ERR_LOGIN_URL_NOT_FOUND;

        URI loginUri = parseRet.getLoginUri();
        // Without a login URI the portal gave a final answer or nothing usable. A parser code of
        // -1 maps to ERR_FAILED, and any other code is returned as is.
        if (loginUri == null) {
            if (-1 == parseRet.getResponseCode())
                return IxtetorWifiRoaming.ERR_FAILED;
            return parseRet.getResponseCode();
        }
        // the password goes only to a secure login address
        if (!"https".equalsIgnoreCase(loginUri.getScheme()))
            return IxtetorWifiRoaming.ERR_INVALID_URL;
        // visit login url start ///////////
        String msgBody = buildLoginMsgBody(customerInfo, loginUri, username, password);
        // prepare and make post request
        //add timeout to connect and read

        VisitPage vp = new VisitPage(loginUri, customerInfo.getUserAgent());
        pageResult = vp.post(msgBody, waitTimer.getRemainTime(), false);
        // Expiry is tested after the post returns, so a late reply still yields ERR_LOGIN_TIMEOUT
        // even when a page came back.
        if (waitTimer.isExpiredNow())
            return IxtetorWifiRoaming.ERR_LOGIN_TIMEOUT;
        if (pageResult == null) {
            return IxtetorWifiRoaming.ERR_INTERNET_ERROR;
        }
        parser = pageResult.getParser();

        // Limits the post-login walk to six fetches. If all six are used, the code of the last
        // parsed page decides the result.
        int maxRedirectNum = 6;
        int responseCode = RESPONSE_CODE_NO_ERROR;

        while (maxRedirectNum > 0) {
            maxRedirectNum--;
            URI logoffUri = parser.getLogoffUri();
            if (logoffUri != null)
                mLogoffUri = logoffUri;
            responseCode = parser.getResponseCode();

            // A WISPr page with any code other than 201 is final. 201 means authentication is
            // pending and the results address must be polled.
            if (parser.hasWispr() && responseCode != RESPONSE_CODE_LOGIN_AUTH_PENDING) {
                break;
            }
            // delay before next request
            int delaySec = parser.getDelaySec();
            // Only delays of 1 to 19 seconds are honoured. A delay of 5 sleeps 5000 ms, while 0, a
            // negative value or 30 fetches the next page at once.
            if (delaySec > 0 && delaySec < 20) {
                try {
                    Thread.sleep(delaySec * 1000);
                } catch (InterruptedException e) {
                    // An interrupt only shortens the wait; polling continues with the next fetch.
                    ACNLog.d(TAG, "Delay sleep interrupted: " + e);
                }
            }

            // get next uri to go
            URI nextToGo = parser.getLoginResultsUri();
            if (nextToGo == null)
                nextToGo = parser.getNextUriInWISPr();
            if (nextToGo == null)
                nextToGo = parser.getNextUriOutOfWISPr();
            if (nextToGo == null) {
                break;
            }
            vp = new VisitPage(nextToGo, customerInfo.getUserAgent());
            pageResult = vp.get(waitTimer.getRemainTime(), false);
            if (waitTimer.isExpiredNow())
                return IxtetorWifiRoaming.ERR_LOGIN_TIMEOUT;
            if (pageResult == null) {
                ACNLog.d(TAG, "Cannot get login response, not redirect url to proceed");
                return IxtetorWifiRoaming.ERR_FAILED;
            }
            parser = pageResult.getParser();
        }

        // Re-read after the loop, so every exit (a final page, a spent budget or no next address)
        // is judged by the last parsed page.
        responseCode = parser.getResponseCode();
        ACNLog.d(TAG, "Login response code: " + responseCode);
        switch (responseCode) {
            case RESPONSE_CODE_LOGIN_OK: {
                // The cookie keeps the logoff address, SSID, user name and connect time, so logoff
                // can work from a fresh instance. The abort address is stored empty.
                ACNWISPrCookie wispCookie = new ACNWISPrCookie();
                wispCookie.setAbortURL("");
                if (mLogoffUri != null)
                    wispCookie.setLogoffURL(mLogoffUri.toString());
                wispCookie.setSSID(customerInfo.getSSID());
                wispCookie.setUsername(username);
                wispCookie.setConnectedTime(new Date().getTime());
                ACNWISPrCookieManager cookieManager = new ACNWISPrCookieManager(IxtetorWifiRoaming.sharedInstance()
                        .getContext());
                // A failed save is only logged and login still reports success. A later logoff
                // then depends on the in-memory logoff field.
                if (-1 == cookieManager.saveWISPrCookie(wispCookie)) {
                    ACNLog.e(TAG, "Failed to save cookie info, this may lead to logoff error");
                }
                return 0;
            }

            // These codes pass through with the same numbers. 105, a still-pending 201 and any
            // other value fall to ERR_FAILED.
            case RESPONSE_CODE_LOGIN_REJECTED:
                return 100;
            case RESPONSE_CODE_LOGIN_RADIUS_ERROR_OR_TIMEOUT:
                return 102;
            case RESPONSE_CODE_LOGIN_ABORT:
                return 151;
            case RESPONSE_CODE_LOGIN_GW_NTERNAL_ERROR:
                return 255;
            default:
                return IxtetorWifiRoaming.ERR_FAILED;
        }
    }

    /**
     * Fetches uri and follows next addresses recursively until a page names a login URI. It
     * returns that URI with the abort URI, message type and code, or null on missing input,
     * unknown SSID, timeout, failed fetch, dead end or spent budget. redirectTime drops by one per
     * level, so a start of 10 allows ten fetches and the next level returns null.
     */
    private ActivationResponse doActivate(String ssid, URI uri, int timeout, ACNLoginConnectedInfo statics,
            int redirectTime) throws IOException, URISyntaxException {
        if (TextUtils.isEmpty(ssid))
            return null;
        if (uri == null)
            return null;
        if (statics == null)
            return null;
        if (redirectTime <= 0) {
            ACNLog.d(TAG, "Reaches max redirection time, activate failed, can not find login url");
            return null;
        }
        ACNPhoneBookDb db = ACNPhoneBookDb.getInstance();
        // The phone book record only supplies the user agent for the request. An SSID missing from
        // the phone book stops activation.
        ACNPhoneBookDbRecord customerInfo = db.getRecord("SSID", ssid);
        if (customerInfo == null)
            return null;
        // build http request
        //add timeout to connect and read
        ACNTimeoutChecker checker = new ACNTimeoutChecker(new Date(), timeout);
        VisitPage vp = new VisitPage(uri, customerInfo.getUserAgent());
        PageResult result = vp.get(timeout, false);

        if (checker.isExpiredNow()) {
            ACNLog.d(TAG, "Do activiate timeout");
            return null;
        }
        if (result == null) {
            return null;
        }
        ACNHttpResponseParser parser = result.getParser();
        // The location name is taken only from pages that carry WISPr data.
        if (parser.hasWispr()) {
            String locationName = parser.getLocationName();
            statics.setWisprLocationName(locationName);
        }
        URI logoffUri = parser.getLogoffUri();
        if (logoffUri != null)
            mLogoffUri = logoffUri;
        URI loginUri = parser.getLoginUri();
        if (loginUri != null) {
            statics.setLoginURL(loginUri.toString());
            // all necessary parameter has been collected, build a response back
            int msgType = parser.getMessageType();
            int responseCode = parser.getResponseCode();

            ActivationResponse response = new ActivationResponse();

            response.setLoginUrl(loginUri);
            URI abortLoginUri = parser.geAbortUri();
            if (abortLoginUri != null)
                mLoginAbortUri = abortLoginUri;
            // The response gets this page's abort URI, which may be null, while the field keeps
            // any earlier one.
            response.setAbortLoginUri(abortLoginUri);
            response.setMessageType(msgType);
            response.setResponseCode(responseCode);
            return response;
        } else {
            URI nextUri = parser.getNextUriInWISPr();
            ACNLog.d(TAG, "Next URL: " + nextUri);
            if (nextUri == null)
                nextUri = parser.getNextUriOutOfWISPr();
            if (nextUri == null)
                return null;
            return doActivate(ssid, nextUri, checker.getRemainTime(), statics, redirectTime - 1);
        }

    }

    /**
     * Builds the form body for the login post. The provider's template gets the decorated user
     * name, the encoded password and the originating URI as its first three format arguments. Any
     * query already in the login URI goes in front. If both format attempts fail, the body is
     * empty, or just the query followed by '&'.
     */
    private String buildLoginMsgBody(ACNPhoneBookDbRecord customerInfo, URI loginUri, String userName,
            String password) {
        String login_url = loginUri.toString();
        // Both credentials are form-encoded in UTF-8, so user 'john doe' becomes 'john+doe'. The
        // phone book prefix and suffix are added afterwards without encoding.
        String s = formEncode(userName);
        password = formEncode(password);
        String UserName_format_string = customerInfo.getUserNameFormat();
        String wispr_login_formatted_string = customerInfo.getWisprLoginParameters();
        // filter for the formatted string
        int customizedProtocol = customerInfo.getCustomizedProtocol();
        // In custom protocol mode this fills the template slots after the second from the login
        // URL and leaves the first two as %s. Other modes return the template unchanged.
        wispr_login_formatted_string = BuildLoginUrlFilter(wispr_login_formatted_string, login_url, customizedProtocol);

        String full_User_Name = new String("");

        // Case-insensitive choice of decoration. Prefix 'ab/' with user 'x' under PREFIX gives
        // 'ab/x'. Any value other than the three named forms uses the bare encoded user name.
        if (UserName_format_string.compareToIgnoreCase("PREFIX") == 0) // use prefix
        {
            full_User_Name = full_User_Name + customerInfo.getUserNamePrefix();
            full_User_Name = full_User_Name + s;
        } else if (UserName_format_string.compareToIgnoreCase("SUFFIX") == 0) // use suffix
        {
            full_User_Name = full_User_Name + s;
            full_User_Name = full_User_Name + customerInfo.getUserNameSuffix();
        } else if (UserName_format_string.compareToIgnoreCase("BOTH") == 0) // use both prefix and suffix
        {
            full_User_Name = full_User_Name + customerInfo.getUserNamePrefix();
            full_User_Name = full_User_Name + s;
            full_User_Name = full_User_Name + customerInfo.getUserNameSuffix();
        } else // NONE: use username directly without prefix and suffix
        {
            full_User_Name = full_User_Name + s;
        }

        String temp = "";
        try {
            // String.format ignores surplus arguments, so a template with two slots simply drops
            // the originating URI.
            temp = String.format(wispr_login_formatted_string, full_User_Name, password,
                    mOriginatingUri.toString());
        } catch (Exception e) {
            ACNLog.e(TAG, "Failed to build post body with format error: " + e);
            ACNLog.e(TAG, "Format string: " + wispr_login_formatted_string);
            // On a format error the unfiltered template from the phone book is tried. A filtered
            // template that no longer formats then does not block the login.
            try {
                temp = String.format(customerInfo.getWisprLoginParameters(), full_User_Name,
                        password, mOriginatingUri.toString());
            } catch (Exception e2) {
                ACNLog.e(TAG, "Failed to build post body with format error: " + e);
                ACNLog.e(TAG, "Format string: " + customerInfo.getWisprLoginParameters());
            }
        }

        // add rawQuery in the final result
        String queryStringInLoginUrl = loginUri.getRawQuery();
        // Query parameters already in the login URI are resent in the body. A query 'a=1' and body
        // 'u=x' give 'a=1&u=x'.
        if (!TextUtils.isEmpty(queryStringInLoginUrl)) {
            temp = queryStringInLoginUrl + "&" + temp;
        }

        return temp;
    }

    /**
     * Visits the logoff address and follows plain redirects until a WISPr page answers. A code of
     * 150 clears the saved cookie and returns 0, and any other WISPr code is returned as is. A
     * failed fetch, a dead end or a spent budget gives ERR_FAILED.
     */
    public int logoff(int timeOutSec) throws IOException, URISyntaxException {
        ACNLog.d(TAG, "===>logoff");
        ACNTimeoutChecker checker = new ACNTimeoutChecker(new Date(), timeOutSec);
        // send to logoff url
        URI nextToGo = null;
        String ssid = "";
        // A logoff address seen on this instance wins over the cookie. The SSID then comes from
        // the live Wi-Fi connection and is used only to choose the user agent.
        if (mLogoffUri != null) {
            nextToGo = mLogoffUri;
            WifiManager wm = (WifiManager) IxtetorWifiRoaming.sharedInstance().getContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            ssid = info != null ? info.getSSID() : "";
            // Android may report SSIDs wrapped in double quotes. The length test stops a lone
            // quote character from being cut to an invalid range.
            if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 1) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        } else {
            // logoff using saved cookie
            ACNWISPrCookieManager cookieManager = new ACNWISPrCookieManager(IxtetorWifiRoaming.sharedInstance()
                    .getContext());
            ACNWISPrCookie cookie = cookieManager.getWISPrCookie();
            if (cookie == null || TextUtils.isEmpty(cookie.getLogoffURL())) {
                ACNLog.d(TAG, "No wispr cookie found, can not obtain logoff url");
                return IxtetorWifiRoaming.ERR_LOGOFF_URL_NOT_FOUND;
            }
            // The stored string is parsed here, so a malformed saved address throws
            // URISyntaxException to the caller.
            nextToGo = new URI(cookie.getLogoffURL());
            ssid = cookie.getSSID();
        }

        ACNPhoneBookDb db = ACNPhoneBookDb.getInstance();
        ACNPhoneBookDbRecord phoneBookRecord = db.getRecord("SSID", ssid);
        // Default agent when the SSID has no phone book record.
        String userAgent = "ixtetor";
        if (phoneBookRecord != null) {
            userAgent = phoneBookRecord.getUserAgent();
        }
        // Allows eleven fetches: the logoff address plus up to ten redirects.
        int maxRedirectNum = MAX_REDIRECT_NUM + 1;
        while (maxRedirectNum > 0 && nextToGo != null) {
            maxRedirectNum--;

            VisitPage vp = new VisitPage(nextToGo, userAgent);
            // The timer only bounds each fetch through its remaining time; expiry itself is never
            // tested in this loop.
            PageResult pgResult = vp.get(checker.getRemainTime(), false);
            if (pgResult == null) {
                ACNLog.d(TAG, "Cannot get page result from: " + nextToGo);
                return IxtetorWifiRoaming.ERR_FAILED;
            }
            ACNHttpResponseParser parser = pgResult.getParser();
            // follow redirects until a page with WISPr data is reached
            if (parser.hasWispr()) {
                int code = parser.getResponseCode();
                if (code == RESPONSE_CODE_LOGOFF_OK) {
                    ACNWISPrCookieManager cookieManager = new ACNWISPrCookieManager(IxtetorWifiRoaming.sharedInstance()
                            .getContext());
                    // A failure to clear the cookie is only logged; the logoff is still reported
                    // as done.
                    if (cookieManager.clearCookie() == -1) {
                        ACNLog.e(TAG, "Failed to clear WISPr cookie");
                    } else {
                        ACNLog.d(TAG, "WISPr cookie cleared");
                    }
                    return 0;
                } else
                    return code;
            } else {
                // Only redirects outside WISPr are followed. A null next address ends the loop at
                // the while condition.
                nextToGo = parser.getNextUriOutOfWISPr();
                if (nextToGo == null) {
                    ACNLog.d(TAG, "Cannot get next to go");
                }
            }
        }
        return IxtetorWifiRoaming.ERR_FAILED;
    }

    /**
     * Sends a GET to the abort address recorded during login, using the fixed 'ixtetor' user
     * agent. A WISPr reply of 151 becomes 0, 50 and 255 are returned unchanged, and any other code
     * becomes 1000. No abort address gives ERR_ABORT_UNSUPPORTED; a failed fetch or a non-WISPr
     * page gives ERR_FAILED.
     */
    public int loginAbort(int timeout) throws IOException {

        if (mLoginAbortUri == null)
            return IxtetorWifiRoaming.ERR_ABORT_UNSUPPORTED;

        VisitPage vp = new VisitPage(mLoginAbortUri, "ixtetor");

        // send Login Abort
        PageResult pgResult = vp.get(timeout, false);

        if (pgResult == null)
            return IxtetorWifiRoaming.ERR_FAILED;

        ACNHttpResponseParser parser = pgResult.getParser();
        if (parser.hasWispr()) {
            int code = parser.getResponseCode();

            int r = code;
            switch (code) {
                case RESPONSE_CODE_LOGIN_OK:
                case RESPONSE_CODE_LOGIN_GW_NTERNAL_ERROR: {
                    break;
                }

                case RESPONSE_CODE_LOGIN_ABORT: {
                    r = 0;
                    break;
                }

                default:
                    r = 1000;
                    break;
            }
            return r;
        } else {

            return IxtetorWifiRoaming.ERR_FAILED;
        }
    }

    /**
     * Form-encodes in UTF-8 and passes null through. Every Java platform must support UTF-8, so
     * the fallback that returns the raw value is not expected to run.
     */
    private static String formEncode(String value) {
        if (value == null)
            return null;
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * In mode 1 this reads UURL, OS and SC from the login URL's parameters, URL-decoded. It builds
     * a session id from the current time in milliseconds, followed by the decoded MA, UI and RN
     * values when present. These four values fill template slots three to six, while '%s' passed
     * for slots one and two keeps those for buildLoginMsgBody.
     */
    private String BuildLoginUrlFilter(String login_format_string, String wispr_url, int mode) {
        if (mode == 1) { // custom mode
            URLSplit urlObj = new URLSplit(wispr_url);
            Hashtable table = urlObj.getParameters();
            try {

                String uurl = "";
                Object obj = table.get("UURL");
                if (null != obj)
                    uurl = URLDecoder.decode(obj.toString(), "UTF-8");

                String os = "";
                obj = table.get("OS");
                if (null != obj)
                    os = URLDecoder.decode(obj.toString(), "UTF-8");

                String scode = "";
                obj = table.get("SC");
                if (null != obj)
                    scode = URLDecoder.decode(obj.toString(), "UTF-8");

                long t = System.currentTimeMillis();
                String sid = Long.valueOf(t).toString();

                obj = table.get("MA");
                if (null != obj) {
                    String s = URLDecoder.decode(obj.toString(), "UTF-8");
                    sid += s;
                }
                obj = table.get("UI");
                if (null != obj) {
                    String s = URLDecoder.decode(obj.toString(), "UTF-8");
                    sid += s;
                }
                obj = table.get("RN");
                if (null != obj) {
                    String s = URLDecoder.decode(obj.toString(), "UTF-8");
                    sid += s;
                }

                // Template 'u=%s&p=%s&r=%s&o=%s&c=%s&i=%s' with UURL 'x', OS 'y', SC 'z', time
                // 1000 and no MA, UI or RN gives 'u=%s&p=%s&r=x&o=y&c=z&i=1000'.
                String result = String.format(login_format_string, "%s", "%s", uurl, os, scode, sid);
                return result;
            } catch (Exception e) {
                // Any decoding or format error drops all four derived values and formats with
                // empty strings. An error in this second format reaches buildLoginMsgBody, which
                // then retries with the raw template.
                return String.format(login_format_string, "%s", "%s", "", "", "", "");
            }
        }
        return login_format_string;
    }
}
