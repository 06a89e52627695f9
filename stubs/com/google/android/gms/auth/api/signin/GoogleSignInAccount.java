// Stand-in for Google sign-in's account, read from the Bundle that a sign-in result carries.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

public class GoogleSignInAccount {
    private final Bundle account;

    GoogleSignInAccount(Bundle account) {
        this.account = account;
    }

    public String c() {
        return account.getString("email");
    }

    public String e() {
        return account.getString("displayName");
    }

    public Uri h() {
        String photoUrl = account.getString("photoUrl");
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public String i() {
        return account.getString("idToken");
    }
}
