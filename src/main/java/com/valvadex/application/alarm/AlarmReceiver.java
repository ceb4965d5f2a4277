package com.valvadex.application.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the scheduled alarm broadcasts (and boot and the other system broadcasts MainActivity
 * registers it for) and starts AlarmService, which checks the price.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, AlarmService.class);
        // From O a background app may only start a foreground service; AlarmService calls
        // startForeground in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
