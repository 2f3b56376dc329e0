// Stand-in for Facebook's login SDK (sign-in service, not rebuilt here): what a successful login
// hands to FacebookCallback.onSuccess — the new access token.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
