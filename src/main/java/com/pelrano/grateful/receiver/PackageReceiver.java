/*
 * Forwards package added, removed and replaced broadcasts to MainActivity.onUpgrade; every other
 * action is logged and ignored.
 */
package com.pelrano.grateful.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelrano.grateful.view.MainActivity;

public class PackageReceiver extends BroadcastReceiver {

    String TAG = "[GRTF]PackageReceiver";

    @Override
    public void onReceive(Context context, Intent intent){
        Log.v(TAG, "onReceive : " + intent.toString());
        String action = intent.getAction();
        // The three branches run the same call and differ only in which action matched; the action
        // comes from getAction, not from the string form that AlarmReceiver tests.
        if(Intent.ACTION_PACKAGE_ADDED.equals(action)){
            MainActivity.onUpgrade(context);
        } else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
            MainActivity.onUpgrade(context);
        } else if(Intent.ACTION_PACKAGE_REPLACED.equals(action)){
            MainActivity.onUpgrade(context);
        }
    }
}
