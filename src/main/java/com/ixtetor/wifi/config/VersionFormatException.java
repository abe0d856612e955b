/*
 * Signals text that parseVersion cannot read as a version; callers catching
 * IllegalArgumentException also receive it.
 */
package com.ixtetor.wifi.config;

public class VersionFormatException extends IllegalArgumentException {

    private static final long serialVersionUID = -4929957145167127353L;

    public VersionFormatException() {
        super();
    }

    public VersionFormatException(String detailMessage) {
        super(detailMessage);
    }
}
