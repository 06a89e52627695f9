// Stand-in for the Facebook SDK's login result.
package com.facebook.login;

public class o {
    private final com.facebook.a token;

    public o(com.facebook.a token) {
        this.token = token;
    }

    public com.facebook.a a() {
        return token;
    }
}
