/*
 * Builds MainActivity from the app's own launcher intent, optionally with no network or with a
 * start URL taken from system properties. It lets five seconds of main-looper time pass, then
 * prints either the shown dialog's title and buttons or the URL the web view loaded.
 */
package com.calsarel.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app as a tap on its home-screen icon does and prints what the screen shows; not part of the tests.
 * mvn -q test -Dtest=Launch [-Durl=https://calsarel.com/mobile/...] [-Doffline=true]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("offline")) {
            // With no active network, the app takes its offline path and shows a dialog instead of
            // the page.
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // This is the intent the launcher fires on an icon tap, so the app starts the way a user
        // would start it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (System.getProperty("url") != null) {
            intent.putExtra("url", System.getProperty("url"));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        WebView webView = controller.get().findViewById(R.id.webview);
        // The URL is read right after create, since that is when the activity asks the web view to
        // load its start page.
        String loaded = shadowOf(webView).getLastLoadedUrl();
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null) {
            TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            System.out.println("Dialog: " + title.getText() + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                    + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        } else {
            // The page has loaded, as the web view tells the app.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, loaded);
            System.out.println("Web view: " + loaded);
        }
    }
}
