// Stand-in for the Facebook SDK's access token: the signed-in user's token and the profile that came with it.
package com.facebook;

public class a {
    private static a current;

    private final String token;
    /**
     * The SDK's access token carries no profile, but this stub's token does.
     */
    final String profile;

    public a(String token, String profile) {
        this.token = token;
        this.profile = profile;
    }

    /** The current token, null when signed out. */
    public static a a() {
        return current;
    }

    public static void a(a token) {
        current = token;
    }

    public String b() {
        return token;
    }
}
