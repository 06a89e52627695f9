// Stand-in for the short names of NotificationCompat: hands on to the support library's NotificationCompat.
package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

/**
 * Wraps NotificationCompat.Builder and BigTextStyle so each short-named setter passes its argument
 * to the matching support-library setter and returns this for chaining; a() calls build().
 */
public class aa {

    public static class c extends NotificationCompat.Builder {
        public c(Context context, String channelId) {
            super(context, channelId);
        }

        public c d(int priority) {
            setPriority(priority);
            return this;
        }

        public c a(int icon) {
            setSmallIcon(icon);
            return this;
        }

        public c a(CharSequence title) {
            setContentTitle(title);
            return this;
        }

        public c b(CharSequence text) {
            setContentText(text);
            return this;
        }

        public c b(int visibility) {
            setVisibility(visibility);
            return this;
        }

        public c a(b style) {
            setStyle(style);
            return this;
        }

        public c a(String groupKey) {
            setGroup(groupKey);
            return this;
        }

        public c c(boolean groupSummary) {
            setGroupSummary(groupSummary);
            return this;
        }

        public c a(boolean autoCancel) {
            setAutoCancel(autoCancel);
            return this;
        }

        public c a(Uri sound) {
            setSound(sound);
            return this;
        }

        public c a(PendingIntent intent) {
            setContentIntent(intent);
            return this;
        }

        public c a(Bitmap icon) {
            setLargeIcon(icon);
            return this;
        }

        public Notification a() {
            return build();
        }
    }

    public static class b extends NotificationCompat.BigTextStyle {
        public b a(CharSequence text) {
            bigText(text);
            return this;
        }
    }
}
