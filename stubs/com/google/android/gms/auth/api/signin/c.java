// Stand-in for Google sign-in's client: the sign-in screen's Intent, and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.e.e;

public class c {
    public static final String ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent a() {
        return new Intent(ACTION);
    }

    public e<Void> b() {
        a.signedIn = null;
        // Finishes at once, unlike the real asynchronous sign-out.
        return new e<>(null, null);
    }
}
