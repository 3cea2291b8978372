/*
 * Routes broadcasts to GratefulService. A boot completion re-arms pending alarms, and an alarm
 * fired for this app's own component is decoded back into an AlarmItem and handed on.
 */
package com.pelrano.grateful.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.pelrano.grateful.data.AlarmItem;
import com.pelrano.grateful.di.Dependencies;
import com.pelrano.grateful.service.GratefulService;

public class AlarmReceiver extends BroadcastReceiver {

    String TAG = "[GRTF]AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent){
        GratefulService gratefulService = Dependencies.getGratefulService(context);
        Log.v(TAG, "onReceive : " + intent.toString());
        // Matching is done on the intent's string form, and the boot action is tested first; any
        // other intent throws IllegalStateException out of onReceive.
        if(intent.toString().contains("android.intent.action.BOOT_COMPLETED")) {
            gratefulService.onBootCompleted();
        }else if(intent.toString().contains("com.pelrano.grateful/")) {
            // The "obj" extra holds the JSON that AlarmService.scheduleAlarm wrote for this item.
            gratefulService.onAlarmReceived(new Gson().fromJson(intent.getStringExtra("obj"), AlarmItem.class));
        } else {
            throw new IllegalStateException("Unknown intent " + intent);
        }

    }
}
