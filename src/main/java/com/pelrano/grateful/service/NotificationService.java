/*
 * Posts one alarm-category notification at a time that opens MainActivity when tapped, and on
 * Android O and later creates the high-importance channel it needs. The channel is created once
 * per process, because the initialized flag is static and shared by every instance. The channel id
 * and name both come from the notification_channel_name string.
 */
package com.pelrano.grateful.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.pelrano.grateful.R;
import com.pelrano.grateful.data.NotificationItem;
import com.pelrano.grateful.meta.Priority;
import com.pelrano.grateful.view.MainActivity;

public class NotificationService {

    private static final String TAG = "[GRTF]Notification";

    private final Context context;
    private static boolean initialized;
    private final String channelId;

    public NotificationService(Context context){
        this.context = context;
        this.channelId = context.getString(R.string.notification_channel_name);
        initialize();
    }

    private void initialize()  {
        if(initialized){return;}
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelDescription = context.getString(R.string.channel_description);
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelId, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(channelDescription);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        initialized = true;
    }

    /**
     * Maps the app's levels onto NotificationCompat priorities; a null priority falls through
     * every branch and throws IllegalStateException.
     */
    private int getPriority(Priority priority) {
        if(priority == Priority.LOW) {
            return NotificationCompat.PRIORITY_LOW;
        }else if(priority == Priority.MID) {
            return NotificationCompat.PRIORITY_DEFAULT;
        }else if(priority == Priority.HIGH) {
            return NotificationCompat.PRIORITY_HIGH;
        }
        throw new IllegalStateException("Impossible");
    }

    void postNotification(NotificationItem notificationItem) {
        Log.w(TAG, "postNotification : " + notificationItem);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and no flags mean every notification shares one PendingIntent. CLEAR_TOP
        // with SINGLE_TOP brings an existing MainActivity forward instead of stacking a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // The vibration pattern waits one second, then vibrates twice for one second, with a
        // one-second pause after each. The sort key is the item's toString, and auto-cancel
        // follows the item's own setting.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(notificationItem.getIconRes())
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setContentTitle(context.getString(R.string.sub_title))
                .setContentText(notificationItem.getText())
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(notificationItem.getText())
                        .setBigContentTitle(context.getString(R.string.sub_title)))
                .setPriority(getPriority(notificationItem.getPriority()))
                .setContentIntent(pendingIntent)
                .setSortKey(createSortKey(notificationItem))
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(notificationItem.isAutoCancel());

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Clearing first leaves only the new notification visible. Its id is the hash of the
        // item's id string.
        notificationManager.cancelAll();
        notificationManager.notify(notificationItem.getId().hashCode(), builder.build());
    }

    private String createSortKey(NotificationItem item) {
        return item.toString();
    }

    /**
     * Called through GratefulService when the app resumes, to dismiss whatever was posted.
     */
    public void cancelAll() {
        NotificationManagerCompat.from(context).cancelAll();
    }

}
