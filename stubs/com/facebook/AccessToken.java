// Stand-in for the Facebook SDK's sign-in (com.facebook, com.facebook.login), which Maven Central
// does not serve. The sign-in screen and the Graph server are not rebuilt.
package com.facebook;

public class AccessToken {

    private static AccessToken current;
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // The token is kept only in memory, while the SDK also persists it.
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    // The stand-in's tokens carry no expiry date.
    public boolean isExpired() {
        return false;
    }
}
