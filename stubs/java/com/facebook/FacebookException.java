// Stand-in for Facebook's login SDK (sign-in service, not rebuilt here): the SDK's error type,
// handed to FacebookCallback.onError.
package com.facebook;

public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
