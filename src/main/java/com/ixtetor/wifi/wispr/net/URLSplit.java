/*
 * Splits everything after the first '?' into key/value pairs in a Hashtable, without decoding.
 */
package com.ixtetor.wifi.wispr.net;

import java.util.Hashtable;

/**
 * Splits the query of a URL into its parameters, values left encoded.
 */
public class URLSplit {
    private String mUrl;

    public URLSplit(String url) {
        mUrl = url;
    }

    public Hashtable getParameters() {
        Hashtable table = new Hashtable();
        int start = mUrl.indexOf('?');
        if (start >= 0) {
            for (String pair : mUrl.substring(start + 1).split("&")) {
                int eq = pair.indexOf('=');
                // eq > 0 drops pairs with no '=' or an empty key. "p?x=1&y&=2&x=3" gives only x=3,
                // because the later duplicate overwrites the earlier one.
                if (eq > 0) {
                    table.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return table;
    }
}
