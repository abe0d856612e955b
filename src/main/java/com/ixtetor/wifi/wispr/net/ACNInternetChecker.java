package com.ixtetor.wifi.wispr.net;

import android.text.TextUtils;

import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.database.ACNPhoneBookDb;
import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.roaming.data.ACNCheckingPage;
import com.ixtetor.wifi.wispr.PageResult;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Fetches the checking page of a hotspot (its phone book record's, else the configured default):
 * the internet is reached when the page itself comes back with its content key.
 */
public class ACNInternetChecker {
    public static Result checkInternet(String ssid, boolean followRedirects, int timeoutMs)
            throws IOException, URISyntaxException {
        ACNPhoneBookDbRecord record = ACNPhoneBookDb.getInstance().getRecord("SSID", ssid);
        ACNCheckingPage page = ACNConfigDb.getInstance().getDefaultCheckingPage();
        String userAgent = "ixtetor";
        if (record != null && !TextUtils.isEmpty(record.getCheckingPage())) {
            page = new ACNCheckingPage(new URI(record.getCheckingPage()), record.getCheckingPageContent());
        }
        if (record != null && !TextUtils.isEmpty(record.getUserAgent())) {
            userAgent = record.getUserAgent();
        }
        PageResult result = new VisitPage(page.getCheckingPageURI(), userAgent).get(timeoutMs, followRedirects);
        boolean online = result != null && result.hasContent(page.getCheckingPageContentKey());
        return new Result(online ? 0 : 1, result);
    }

    /** Code 0 when the internet is reached, 1 when not; the page that came back, or null. */
    public static class Result {
        private int mCode;
        private PageResult mPageResult;

        Result(int code, PageResult pageResult) {
            mCode = code;
            mPageResult = pageResult;
        }

        public int getCheckInetResultCode() {
            return mCode;
        }

        public PageResult getPageResult() {
            return mPageResult;
        }
    }
}
