package com.ixtetor.wifi.roaming;

/**
 * Indicate Ixtetor roaming SDK is uninitialized.
 */
public class IxtetorUninitializedException extends RuntimeException {
    /**
     * A fixed serialVersionUID keeps the serialized form stable while the class is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public IxtetorUninitializedException(String msg) {
        super(msg);
    }
}
