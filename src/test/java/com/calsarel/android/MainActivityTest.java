/*
 * Tests MainActivity through Robolectric shadows, covering several behaviours. These are the URL
 * loaded at launch or after recreation, the offline dialog's buttons, and how page loads toggle
 * the splash, page and pull-to-refresh. They also cover which links stay in the web view, back-key
 * handling and the clearing of notifications. The static helpers create and webView are shared
 * with the other test classes, which build the activity the same way.
 */
package com.calsarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The page that is loaded when no usable start URL is given.
     */
    static final String HOME = "https://calsarel.com/mobile?utm_source=homescreen";
    static final String PAGE = "https://calsarel.com/mobile/events/7";

    /**
     * Runs only onCreate, so callers chain start, resume and the rest as each test needs. A null
     * url sends no extra at all.
     */
    static ActivityController<MainActivity> create(String url) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        return Robolectric.buildActivity(MainActivity.class, url == null ? intent : intent.putExtra("url", url)).create();
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void launchOnlineShowsTheSplashAndLoadsTheHomePage() {
        // Posted before the activity exists, so the empty count below shows that creation clears
        // notifications.
        notifications().notify(99, new Notification());
        MainActivity activity = create(null).get();
        ShadowWebView web = shadowOf(webView(activity));

        assertEquals(HOME, web.getLastLoadedUrl());
        assertTrue(webView(activity).getSettings().getJavaScriptEnabled());
        assertTrue(webView(activity).getSettings().getDomStorageEnabled());
        assertTrue(web.getJavascriptInterface("Android") instanceof JsBridge);
        // Right after create, the launch screen covers the page until a page finishes loading.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.launch_screen).getVisibility());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void opensTheGivenPageOnlyOnTheAppHost() {
        assertEquals(PAGE, shadowOf(webView(create(PAGE).get())).getLastLoadedUrl());
        // A start URL is taken only over https on the app's host. Another host, the ftp scheme and
        // plain http all fall back to the home page.
        assertEquals(HOME, shadowOf(webView(create("https://example.org/mobile").get())).getLastLoadedUrl());
        assertEquals(HOME, shadowOf(webView(create("ftp://calsarel.com/mobile").get())).getLastLoadedUrl());
        assertEquals(HOME, shadowOf(webView(create("http://calsarel.com/mobile/events/7").get())).getLastLoadedUrl());
    }

    /**
     * Removes the active network before launch, so the activity finds itself offline and shows its
     * dialog once resumed.
     */
    private static Activity launchOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        return create(null).start().resume().get();
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Dialog button clicks reach their listeners through a message on the main looper, so the
        // looper is drained before the outcome is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineDialogRetriesOrExits() {
        Activity activity = launchOffline();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No connection",
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The positive button retries: it starts MainActivity again and finishes this one.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        activity = launchOffline();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        activity = launchOffline();
        // Cancelling the dialog, as the back key does, also finishes the activity. The cancel
        // listener also runs from the main looper.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageLoadingTogglesThePageAndPullToRefresh() {
        MainActivity activity = create(null).start().resume().get();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swiperefresh);

        // While a page loads, the web view is hidden and pull-to-refresh is off.
        client.onPageStarted(webView, HOME, null);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertFalse(refresh.isEnabled());
        client.onPageFinished(webView, HOME);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.launch_screen).getVisibility());
        assertTrue(refresh.isEnabled());

        // A path that only begins with the same letters, /mobileapp, counts as outside the app's
        // pages, so refresh stays off there.
        client.onPageFinished(webView, "https://calsarel.com/mobileapp");
        assertFalse(refresh.isEnabled());
        // History updates set refresh the same way that finished loads do: on for app pages and
        // off for any other host.
        client.doUpdateVisitedHistory(webView, PAGE, false);
        assertTrue(refresh.isEnabled());
        client.doUpdateVisitedHistory(webView, "https://example.org/mobile", false);
        assertFalse(refresh.isEnabled());
    }

    @Test
    public void pullToRefreshReloadsAndShowsTheSplash() {
        MainActivity activity = create(null).start().resume().get();
        WebView webView = webView(activity);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, HOME);

        SwipeRefreshLayout refresh = activity.findViewById(R.id.swiperefresh);
        // Reads the layout's private listener by reflection and fires it, as a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();

        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.launch_screen).getVisibility());
    }

    @Test
    public void linksOnTheAppAndFacebookStayInTheAppOthersOpenOutside() {
        MainActivity activity = create(null).get();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // False lets the web view load the link itself. True means the activity took the link
        // over, here by starting an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(webView, PAGE));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://m.facebook.com/dialog/oauth"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.facebook.com/calsarel"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/page"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse("https://example.org/page"), outside.getData());
        // Plain http on the app's host is not kept in the web view either.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://calsarel.com/mobile"));

        // With activity checks on, Robolectric throws when no app resolves an intent. Mailto has
        // no handler here, so the true result shows that the activity absorbs that failure.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:someone@example.org"));
    }

    @Test
    public void backStepsBackInThePageHistoryWhenItCan() {
        MainActivity activity = create(null).get();
        ShadowWebView web = shadowOf(webView(activity));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        web.setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        web.setCanGoBack(false);
        // With no history left, the key falls through, so the go-back count stays at one.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void resumeClearsNotificationsAndTellsThePage() {
        // The notification is posted while the activity is paused, so only the second resume can
        // have cleared it.
        ActivityController<MainActivity> controller = create(null).start().resume().pause();
        notifications().notify(99, new Notification());
        controller.resume();

        assertEquals(0, shadowOf(notifications()).size());
        // The guard before && calls the page's hook only when the page defines it.
        assertEquals("javascript:Android.onResume && Android.onResume()", shadowOf(webView(controller.get())).getLastLoadedUrl());
    }

    @Test
    public void recreationReopensTheShownPage() {
        ActivityController<MainActivity> controller = create(null).start().resume();
        // Makes the inner page the current history entry, so recreation must reopen it rather than
        // the home page.
        shadowOf(webView(controller.get())).pushEntryToHistory(PAGE);
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state).destroy();

        // There is no url extra here, so the page can only come from the saved state.
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).create(state).get();
        assertEquals(PAGE, shadowOf(webView(recreated)).getLastLoadedUrl());
    }
}
