/*
 * Arms and disarms exact wall-clock alarms that deliver a broadcast to the given receiver class,
 * carrying the AlarmItem as JSON under the "obj" extra. Each alarm's PendingIntent uses the item
 * id as its request code, which is what lets cancelAlarm find it again.
 */
package com.pelrano.grateful.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.pelrano.grateful.data.AlarmItem;
import com.pelrano.grateful.util.TimeUtil;

public class AlarmService {

    private final static String TAG = "[GRTF]AlarmService";
    private final Context context;
    private final Class<?> receiver;

    public AlarmService(Context context, Class<?> receiver){
        this.context = context;
        this.receiver = receiver;
    }

    void scheduleAlarm(AlarmItem item) {
        Intent intent = new Intent(context, receiver);
        intent.putExtra("obj", new Gson().toJson(item));
        // With FLAG_UPDATE_CURRENT, scheduling the same id again reuses the PendingIntent with the
        // new extras, so the new time replaces the old alarm rather than adding a second one.
        PendingIntent pendingIntent =  PendingIntent.getBroadcast(context, item.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setExact(AlarmManager.RTC_WAKEUP, item.getTimeMillis(), pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M, the idle-allowing variant lets the alarm fire during Doze.
            // RTC_WAKEUP uses wall-clock time and wakes the device.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, item.getTimeMillis(), pendingIntent);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, item.getTimeMillis(), pendingIntent);
        }
        Log.w(TAG, "schedule alarm id : " + item.getId() + " time : " + TimeUtil.asLongString(item.getTimeMillis()) +  " intent : " + pendingIntent);
    }

    void cancelAlarm(AlarmItem item) {
        Intent intent = new Intent(context, receiver);
        // No extras are set here. PendingIntent matching ignores extras, so the same receiver
        // class and item id are enough to locate the scheduled intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, item.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        pendingIntent.cancel();
        Log.w(TAG, "cancel scheduled alarm : " + TimeUtil.asLongString(item.getTimeMillis()) + " intent : " + pendingIntent);
    }
}
