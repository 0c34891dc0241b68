/*
 * Stand-in for the ads SDK's AdError: an error code and a message.
 * Part of the plain ads stand-in: no ads are served.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error code. */
    public int getCode() {
        return code;
    }

    /** The error message. */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "{ Code: " + code + ", Message: " + message + " }";
    }
}
