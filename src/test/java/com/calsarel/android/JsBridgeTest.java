/*
 * Drives the JsBridge that MainActivity exposes to its page as "Android", much as the page would.
 * Each test launches the activity, calls bridge methods and passes sign-in results back through
 * the activity. It then reads the javascript: URL the bridge loaded last to see what the page was
 * told.
 */
package com.calsarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.a;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private MainActivity activity;
    private JsBridge bridge;

    @Before
    public void launch() {
        activity = MainActivityTest.create(null).start().resume().get();
        // The bridge is taken from the web view by its interface name, so it is the same object
        // the page would call.
        bridge = (JsBridge) shadowOf(MainActivityTest.webView(activity)).getJavascriptInterface("Android");
    }

    private String lastPageCall() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(MainActivityTest.webView(activity)).getLastLoadedUrl();
    }

    /**
     * Clicks the provider's button through the bridge, takes the screen it started for a result
     * and hands that screen's result back to the activity. Returns the started intent for checks.
     */
    private Intent signIn(String provider, int resultCode, Intent result) {
        bridge.onAuthClick(provider);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, result);
        return started.intent;
    }

    private Intent signInWithFacebook() {
        return signIn("FACEBOOK", Activity.RESULT_OK, new Intent().putExtra("token", "fb-token")
                .putExtra("profile", "{\"id\":\"42\",\"name\":\"Ann\",\"email\":\"ann@example.org\",\"birthday\":\"01/01\"}"));
    }

    private void signInWithGoogle(Bundle account) {
        signIn("GOOGLE", Activity.RESULT_OK, new Intent().putExtra("account", account));
    }

    @Test
    public void bridgeReadsLocaleAndInstanceToken() {
        assertEquals(Locale.getDefault().getLanguage(), bridge.getLocale());
        assertEquals(FirebaseInstanceId.a().d(), bridge.getFirebaseInstanceToken());
    }

    @Test
    public void facebookSignInHandsTheTokenAndProfileToThePage() {
        Intent started = signInWithFacebook();

        assertEquals(Arrays.asList("public_profile", "email"), started.getStringArrayListExtra("permissions"));
        assertEquals("fb-token", bridge.getFacebookAccessToken());
        assertEquals("javascript:Android.handleFacebookAccessToken && Android.handleFacebookAccessToken(\"fb-token\", "
                + "\"{\\\"id\\\":\\\"42\\\",\\\"email\\\":\\\"ann@example.org\\\",\\\"name\\\":\\\"Ann\\\"}\")", lastPageCall());
    }

    @Test
    public void facebookAuthorizationErrorSignsOut() {
        signInWithFacebook();
        signIn("FACEBOOK", Activity.RESULT_FIRST_USER, new Intent());
        assertNull(com.facebook.a.a());
    }

    @Test
    public void googleSignInHandsTheIdTokenAndProfileToThePageOnlyOnSuccess() {
        String before = lastPageCall();
        // A result with no account must leave the page untold, so the last loaded URL stays what
        // it was.
        signInWithGoogle(null);
        assertEquals(before, lastPageCall());

        Bundle account = new Bundle();
        account.putString("idToken", "google-id-token");
        account.putString("displayName", "Ann");
        account.putString("email", "ann@example.org");
        account.putString("photoUrl", "https://example.org/ann.png");
        signInWithGoogle(account);
        // Each slash of the photo URL comes out escaped in the JSON, and that escape is escaped
        // again inside the JavaScript string.
        assertEquals("javascript:Android.handleGoogleSignin && Android.handleGoogleSignin(\"google-id-token\", "
                + "\"{\\\"displayName\\\":\\\"Ann\\\",\\\"email\\\":\\\"ann@example.org\\\","
                + "\\\"photoUrl\\\":\\\"https:\\\\\\/\\\\\\/example.org\\\\\\/ann.png\\\"}\")", lastPageCall());
    }

    @Test
    public void logoutSignsOutOfBoth() {
        signInWithFacebook();
        signInWithGoogle(new Bundle());
        assertNotNull(a.a(activity));

        bridge.onLogoutClick();
        assertNull(com.facebook.a.a());
        assertNull(a.a(activity));
    }
}
