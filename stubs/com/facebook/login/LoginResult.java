// Stand-in for the Facebook SDK's sign-in (com.facebook, com.facebook.login), which Maven Central
// does not serve. The sign-in screen and the Graph server are not rebuilt.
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
