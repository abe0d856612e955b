package com.ixtetor.wifi.wispr;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a hotspot's reply: the WISPr data inside <WISPAccessGatewayParam> (found as
 * CustomizeBase.getWISPrData finds it) and, outside WISPr, the redirect the reply points to.
 * Relative addresses are taken against the page that was asked for.
 */
public class ACNHttpResponseParser {
    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;

    private URI mUri;
    private String mLocation;
    private String mWispr;

    public ACNHttpResponseParser(URI uri, String location, String body) {
        mUri = uri;
        mLocation = location;
        Matcher m = Pattern.compile("<WISPAccessGatewayParam.*?>(.*)</WISPAccessGatewayParam", FLAGS).matcher(body == null ? "" : body);
        mWispr = m.find() ? m.group(1) : null;
    }

    /** Text of the first element named tag in the WISPr data, CDATA or XML escapes undone; null if absent. */
    private String getValue(String tag) {
        if (mWispr == null) {
            return null;
        }
        Matcher m = Pattern.compile("<" + tag + "(\\s[^>]*)?>(.*?)</" + tag + "\\s*>", FLAGS).matcher(mWispr);
        if (!m.find()) {
            return null;
        }
        String value = m.group(2).trim();
        if (value.startsWith("<![CDATA[") && value.endsWith("]]>")) {
            return value.substring(9, value.length() - 3).trim();
        }
        return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private int getNumber(String tag, int defaultValue) {
        try {
            return Integer.parseInt(getValue(tag));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private URI getUri(String value) throws URISyntaxException {
        return value == null || value.length() == 0 ? null : mUri.resolve(new URI(value));
    }

    public boolean hasWispr() {
        return mWispr != null;
    }

    public URI getLoginUri() throws URISyntaxException {
        return getUri(getValue("LoginURL"));
    }

    public URI geAbortUri() throws URISyntaxException {
        return getUri(getValue("AbortLoginURL"));
    }

    public URI getLogoffUri() throws URISyntaxException {
        return getUri(getValue("LogoffURL"));
    }

    public URI getLoginResultsUri() throws URISyntaxException {
        return getUri(getValue("LoginResultsURL"));
    }

    public URI getNextUriInWISPr() throws URISyntaxException {
        return getUri(getValue("NextURL"));
    }

    /** The HTTP redirect (Location) of a reply. */
    public URI getNextUriOutOfWISPr() throws URISyntaxException {
        return getUri(mLocation);
    }

    public int getDelaySec() {
        return getNumber("Delay", 0);
    }

    public String getLocationName() {
        return getValue("LocationName");
    }

    public int getMessageType() {
        return getNumber("MessageType", -1);
    }

    public int getResponseCode() {
        return getNumber("ResponseCode", -1);
    }
}
