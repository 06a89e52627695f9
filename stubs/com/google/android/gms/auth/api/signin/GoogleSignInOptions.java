// Stand-in for Google sign-in's options. The stand-in's sign-in screen takes no options: the builder only chains.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions f = new GoogleSignInOptions();

    public static class a {
        public a(GoogleSignInOptions base) {
        }

        public a b(String serverClientId) {
            return this;
        }

        public a a(String serverClientId) {
            return this;
        }

        public a b() {
            return this;
        }

        public GoogleSignInOptions d() {
            return new GoogleSignInOptions();
        }
    }
}
