// Stand-in for GoogleSignIn. No Google service is reached: a sign-in result carries the account
// as a Bundle under "account"; one that carries none is a cancelled sign-in (status 12501).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.b;
import com.google.android.gms.e.e;

public class a {
    static GoogleSignInAccount signedIn;

    /**
     * Activity and options are ignored, unlike the real client, which they configure.
     */
    public static c a(Activity activity, GoogleSignInOptions options) {
        return new c();
    }

    public static e<GoogleSignInAccount> a(Intent data) {
        Bundle account = data == null ? null : data.getBundleExtra("account");
        if (account == null) {
            return new e<>(null, new b(12501));
        }
        signedIn = new GoogleSignInAccount(account);
        return new e<>(signedIn, null);
    }

    /** The signed-in account, null when signed out. */
    public static GoogleSignInAccount a(Context context) {
        // Kept in memory only, unlike the real stored account.
        return signedIn;
    }
}
