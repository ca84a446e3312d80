package org.apache.cordova.sina.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sina.cw.plugins.R;

import org.json.JSONObject;

public class NotificationPlugin {

    /** Shows the notification that the JSON describes: "id", "title" and "message". */
    public static void showNotification(Context context, JSONObject json) {
        String title = json.optString("title");
        Notification notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Intent intent = new Intent();
        intent.setClassName(context, "com.sina.cwd.DroidGapWrapper");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, title, json.optString("message"), pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(json.optInt("id"), notification);
    }
}
