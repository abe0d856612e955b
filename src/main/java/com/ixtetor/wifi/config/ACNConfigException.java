/*
 * Unchecked exception for configuration errors, carrying an optional detail message and nothing
 * more.
 */
package com.ixtetor.wifi.config;

public class ACNConfigException extends RuntimeException {

    private static final long serialVersionUID = 8994655708857498833L;

    public ACNConfigException() {
    }

    public ACNConfigException(String detailMessage) {
        super(detailMessage);
    }
}
