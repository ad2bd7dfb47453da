/*
 * On any broadcast it receives, schedules a one-off configuration sync through the shared manager.
 */
package com.amazon.weather.arcus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TabletGlobalSyncReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ArcusManager.getInstance(context.getApplicationContext()).scheduleOneOffSync();
    }
}
