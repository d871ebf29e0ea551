// Stand-in for Amazon publisher ads (not served): bids succeed only after AdRegistration registered an app.
package com.amazon.device.ads;

public class AdError {
    /**
     * The SDK's enum also has NO_FILL and NETWORK_ERROR.
     */
    public enum ErrorCode {
        NO_ERROR_REGISTERED
    }

    private final ErrorCode code;
    private final String message;

    public AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError(" + code + ": " + message + ")";
    }
}
