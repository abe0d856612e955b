package com.ixtetor.wifi.update;

/**
 * An update operation that failed with one of the ACNUpdateManager error codes.
 */
public class ACNOperationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final int mErrorCode;

    public ACNOperationException(int errorCode, String msg) {
        super(msg);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
