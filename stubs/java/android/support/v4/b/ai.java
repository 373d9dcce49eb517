// Stand-in for the shrunk support-library class android.support.v4.b.ai: its notification builder
// d_2 hands on to android.app.Notification.Builder.
package android.support.v4.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class ai {
    public static class d_2 {
        private final Notification.Builder builder;

        public d_2(Context context) {
            builder = new Notification.Builder(context);
        }

        public d_2 a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public d_2 b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public d_2 c(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public d_2 a(int smallIcon) {
            builder.setSmallIcon(smallIcon);
            return this;
        }

        public d_2 a(Bitmap largeIcon) {
            builder.setLargeIcon(largeIcon);
            return this;
        }

        public d_2 a(PendingIntent contentIntent) {
            builder.setContentIntent(contentIntent);
            return this;
        }

        public d_2 a(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public d_2 a(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(icon, title, intent);
            return this;
        }

        public d_2 a(int max, int progress, boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}
