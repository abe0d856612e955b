/*
 * Makes one HTTP request per call to the page set at construction: a GET when the body is null,
 * otherwise a form POST. It returns the status, the Location header and the body as a PageResult.
 * The timeout is applied to connect and to read separately, so a call can take about twice as
 * long. Bodies of error replies are read too.
 */
package com.ixtetor.wifi.wispr.net;

import android.text.TextUtils;

import com.ixtetor.wifi.wispr.PageResult;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;

/**
 * One GET or form POST to a hotspot page within the time left. Redirects are followed only when
 * asked; otherwise the parser of the result reads them.
 */
public class VisitPage {
    private URI mUri;
    private String mUserAgent;

    public VisitPage(URI uri, String userAgent) {
        mUri = uri;
        mUserAgent = userAgent;
    }

    /** Returns null when no time is left. */
    public PageResult get(int timeoutMs, boolean followRedirects) throws IOException {
        return visit(null, timeoutMs, followRedirects);
    }

    /** Returns null when no time is left. */
    public PageResult post(String body, int timeoutMs, boolean followRedirects) throws IOException {
        return visit(body, timeoutMs, followRedirects);
    }

    private PageResult visit(String body, int timeoutMs, boolean followRedirects) throws IOException {
        // A budget of zero or less returns null before any connection opens, so callers must
        // handle null.
        if (timeoutMs <= 0) {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) mUri.toURL().openConnection();
        // When false, a 3xx reply comes back as is, with its Location header, for the parser to
        // read.
        connection.setInstanceFollowRedirects(followRedirects);
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        if (!TextUtils.isEmpty(mUserAgent)) {
            connection.setRequestProperty("User-Agent", mUserAgent);
        }
        try {
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                try {
                    // The body is sent as UTF-8 bytes as given, so the caller must already have
                    // form-encoded it.
                    out.write(body.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            // getInputStream throws for codes of 400 and above, so the error stream is read
            // instead. It can be null, and then the body is "".
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text;
            try {
                text = in == null ? "" : IOUtils.toString(in, "UTF-8");
            } finally {
                if (in != null) {
                    in.close();
                }
            }
            // The Location header is null when the reply has none.
            return new PageResult(mUri, code, connection.getHeaderField("Location"), text);
        } finally {
            // Runs on success and on any exception, so the connection is always released.
            connection.disconnect();
        }
    }
}
