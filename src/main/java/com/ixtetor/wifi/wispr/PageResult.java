package com.ixtetor.wifi.wispr;

import java.net.URI;

/**
 * One HTTP reply: the address that was asked for, the status code, the redirect target (Location)
 * and the body.
 */
public class PageResult {
    private URI mUri;
    private int mStatusCode;
    private String mLocation;
    private String mBody;

    public PageResult(URI uri, int statusCode, String location, String body) {
        mUri = uri;
        mStatusCode = statusCode;
        mLocation = location;
        mBody = body;
    }

    public URI getUri() {
        return mUri;
    }

    public ACNHttpResponseParser getParser() {
        return new ACNHttpResponseParser(mUri, mLocation, mBody);
    }

    /**
     * A checking page is reached when it answers 200 and its body holds the page's content key.
     */
    public boolean hasContent(String contentKey) {
        return mStatusCode == 200 && mBody.contains(contentKey == null ? "" : contentKey);
    }
}
