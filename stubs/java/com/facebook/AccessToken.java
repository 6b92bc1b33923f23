/* Stand-in for the Facebook SDK's access token (see FacebookSdk). */
package com.facebook;

public final class AccessToken {
    static AccessToken current;
    private final String token;
    private final String userId;
    private final long expires;

    public AccessToken(String token, String userId, long expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() { return current; }
    /**
     * Only sets the field; the SDK also saves the token and notifies its trackers.
     */
    public static void setCurrentAccessToken(AccessToken token) { current = token; }
    public String getToken() { return token; }
    public String getUserId() { return userId; }
    public boolean isExpired() { return System.currentTimeMillis() >= expires; }
}
