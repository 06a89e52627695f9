/*
 * Exposes methods that page JavaScript calls through the name Android, which MainActivity
 * registers. They return the device language and values read from FirebaseInstanceId and
 * com.facebook.a, start the sign-in flow the page names, and run both sign-outs.
 */
package com.calsarel.android;

import android.webkit.JavascriptInterface;

import com.facebook.login.m;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;
import java.util.Locale;

public class JsBridge {
    MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String getLocale() {
        return Locale.getDefault().getLanguage();
    }

    @JavascriptInterface
    public String getFirebaseInstanceToken() {
        return FirebaseInstanceId.a().d();
    }

    @JavascriptInterface
    public String getFacebookAccessToken() {
        return com.facebook.a.a().b();
    }

    @JavascriptInterface
    public void onAuthClick(String provider) {
        // The match is case-sensitive; any other provider string does nothing.
        if (provider.equals("FACEBOOK")) {
            m.a().a(activity,
                    Arrays.asList("public_profile", "email"));
        } else if (provider.equals("GOOGLE")) {
            activity.startGoogleSignIn();
        }
    }

    @JavascriptInterface
    public void onLogoutClick() {
        // Each sign-out has its own try, so a failure in the first still lets the second run and
        // no exception reaches the page.
        try {
            m.a().b();
        } catch (Exception e) {
        }

        try {
            activity.signOutGoogle();
        } catch (Exception e) {
        }
    }
}
