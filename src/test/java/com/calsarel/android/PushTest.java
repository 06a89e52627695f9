/*
 * Tests MyFirebaseMessagingService by starting it with an intent whose extras form the push
 * message, then reading every notification the shadowed NotificationManager holds. Whether
 * anything is shown depends on the ForegroundTracker singleton. Each test resets it so that the
 * app starts in the background, and a resumed MainActivity puts the app in front. A local HTTP
 * server stands in for the large-icon host.
 */
package com.calsarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixrerio.ForegroundTracker;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void resetTracker() {
        ReflectionHelpers.setStaticField(ForegroundTracker.class, "instance", null);
    }

    /**
     * Returns every notification shown so far, not only those from this message, so a second call
     * also sees the first call's notifications.
     */
    private List<Notification> receive(String notifyId, String url, String largeIconUrl) {
        Intent message = new Intent().putExtra("title", "New event").putExtra("body", "Dinner at eight")
                .putExtra("type", "event").putExtra("url", url)
                .putExtra("notifyId", notifyId).putExtra("largeIconUrl", largeIconUrl);
        // startCommand passes the message intent to the service's onStartCommand.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void messageInTheBackgroundShowsGroupSummaryAndSoundingNotification() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back below to build the icon URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        List<Notification> shown = receive("n-1", MainActivityTest.PAGE, "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png");
        // The server stops right after receive, yet the icon below is present, so the download
        // finishes before startCommand returns.
        server.stop(0);

        assertEquals(2, shown.size());
        // Sorting by the summary flag puts the message's own notification, whose flag value is 0,
        // ahead of the group summary.
        shown.sort(Comparator.comparingInt(notification -> notification.flags & Notification.FLAG_GROUP_SUMMARY));
        Notification sounding = shown.get(0);
        assertTrue((shown.get(1).flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals("event", sounding.getGroup());
        assertNotNull(sounding.getLargeIcon());
        Intent tap = shadowOf(sounding.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(MainActivityTest.PAGE, tap.getStringExtra("url"));
        assertNotNull(manager.getNotificationChannel("calsarel_default"));
        // The service takes a wake lock, and the test expects it to still be held afterwards.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        List<String> opened = new ArrayList<>();
        // A second message with another notifyId and no icon adds its own notification beside the
        // first rather than replacing it.
        for (Notification notification : receive("n-3", MainActivityTest.HOME, null)) {
            opened.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("url"));
        }
        assertTrue(opened.contains(MainActivityTest.PAGE) && opened.contains(MainActivityTest.HOME));
    }

    @Test
    public void messageWithAMissingFieldOrWithTheAppInFrontShowsNothing() {
        // With no notifyId, no notification is shown at all.
        assertEquals(0, receive(null, MainActivityTest.PAGE, null).size());

        // Resuming MainActivity makes the tracker report foreground, after which messages show
        // nothing.
        MainActivityTest.create(null).start().resume();
        assertEquals(0, receive("n-2", MainActivityTest.PAGE, null).size());
    }

    @Test
    public void tokenRefreshReadsTheKeptToken() {
        String token = FirebaseInstanceId.a().d();
        // The refresh service must leave this value unchanged.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertEquals(token, FirebaseInstanceId.a().d());
    }
}
