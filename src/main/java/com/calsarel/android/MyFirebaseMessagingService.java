/*
 * Turns incoming data messages into notifications, but only while ForegroundTracker says no
 * activity is visible. A message needs title, body, type and notifyId. It posts a silent
 * notification keyed by type and a sounding one keyed by notifyId, both opening MainActivity with
 * the optional url extra, then wakes the screen. String keys map to int ids through a static map
 * fed by IdGenerator, so a key keeps its id for the life of the process.
 */
package com.calsarel.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.a.aa;
import android.support.v4.app.NotificationCompat;

import com.ixrerio.ForegroundTracker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Types and notifyIds share this map, so a type equal to a notifyId gets the same id.
     */
    private static final Map<String, Integer> notificationIds =
            new HashMap<String, Integer>();

    // Translate string id into integral id. If not exists, will generate a new
    // integral id.
    private Integer notificationIdFor(String stringId) {
        Integer id = notificationIds.get(stringId);
        // Example: "a" gets 1, "b" gets 2, and "a" again returns 1; entries are never removed.
        if (id == null) {
            id = IdGenerator.nextId();
            notificationIds.put(stringId, id);
        }
        return id;
    }

    /**
     * The lock is taken with a 3000 ms timeout, so it releases itself without an explicit release
     * call.
     */
    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        wl.acquire(3000);
    }

    private void showNotification(RemoteMessage message) {
        // Handle notification messages.
        Map<String, String> data = message.getData();
        // Messages missing any required key are dropped silently; url and largeIconUrl are
        // optional.
        if (!data.containsKey("title")
                || !data.containsKey("body")
                || !data.containsKey("type")) {
            return;
        }

        if (!data.containsKey("notifyId")) {
            return;
        }

        // Build an intent for an action
        Intent intent = new Intent(this, MainActivity.class);

        if (data.containsKey("url")) {
            intent.putExtra("url", data.get("url").toString());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the notifyId's id, so each notifyId gets its own PendingIntent.
        // UPDATE_CURRENT refreshes the extras of an existing one, and ONE_SHOT lets it fire once.
        PendingIntent contentIntent =
                PendingIntent.getActivity(this, notificationIdFor(data.get("notifyId").toString()), intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        String channel_id = getString(R.string.default_notification_channel_id);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String type = data.get("type").toString();

        // The two builders differ only in that this one calls c(true), while the other sets
        // soundUri and may get a large icon.
        aa.c silentNotificationBuilder = new aa.c(this, channel_id)
                .d(NotificationCompat.PRIORITY_HIGH)
                .a(R.drawable.ic_stat_notification)
                .a((CharSequence) data.get("title").toString())
                .b((CharSequence) data.get("body").toString())
                .b(NotificationCompat.VISIBILITY_PUBLIC)
                .a(new aa.b()
                        .a(data.get("body").toString()))
                .a(type)
                .c(true)
                .a(true)
                .a(contentIntent);

        aa.c soundNotificationBuilder = new aa.c(this, channel_id)
                .d(NotificationCompat.PRIORITY_HIGH)
                .a(R.drawable.ic_stat_notification)
                .a((CharSequence) data.get("title").toString())
                .b((CharSequence) data.get("body").toString())
                .b(NotificationCompat.VISIBILITY_PUBLIC)
                .a(new aa.b()
                        .a(data.get("body").toString()))
                .a(type)
                .a(true)
                .a(soundUri)
                .a(contentIntent);

        if (data.containsKey("largeIconUrl")) {
            try {
                soundNotificationBuilder.a(BitmapUtils.getBitmapfromUrl(data.get("largeIconUrl").toString()));
            } catch (Exception e) {
            }
        }

        // Example: notifyIds n1 then n2, both of type chat, leave one silent chat entry, which the
        // second message replaces, and two sounding entries.
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        //If on Oreo then notification required a notification channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channel_id,
                    "Calsarel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Calsarel Realtime Notification");
            notificationManager.createNotificationChannel(channel);
        }

        // Cancel notifications of the same type, so we wont have duplicates. (plays only one sound)
        notificationManager.notify(
                notificationIdFor(type),
                silentNotificationBuilder.a());

        // Play notification sound and display notifications.
        notificationManager.notify(
                notificationIdFor(data.get("notifyId").toString()),
                soundNotificationBuilder.a());

        // Activate the screen for 3 seconds.
        acquireWakeLock();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        boolean foreground;

        // If init never ran, getInstance throws and the app counts as background, so the
        // notification is still shown.
        try {
            foreground = ForegroundTracker.getInstance().isForeground();
        } catch (Exception e) {
            foreground = false;
        }

        if (!foreground) {
            showNotification(message);
        }
    }

}
