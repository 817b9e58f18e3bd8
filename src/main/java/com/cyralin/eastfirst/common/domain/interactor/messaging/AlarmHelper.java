/*
 * Schedules and cancels a repeating alarm that starts a given service with a given action. Both
 * methods build the same PendingIntent from request code 0, the same class and the same action, so
 * cancelAlarm matches and removes the alarm that startRepeatingAlarm registered.
 */
package com.cyralin.eastfirst.common.domain.interactor.messaging;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmHelper {

    public static void startRepeatingAlarm(Context ctx,
                                           int interval, Class<?> clz, String action) {

        AlarmManager alarmManager = (AlarmManager) ctx
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx, clz);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // ELAPSED_REALTIME counts from boot and does not wake the device. The trigger time is now,
        // so the first run is immediate. interval is in seconds and is multiplied in int
        // arithmetic, so it must stay at or below 2,147,483.
        alarmManager
                .setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock
                                .elapsedRealtime(), interval * 1000,
                        pendingIntent);
    }

    public static void cancelAlarm(Context ctx, Class<?> clz,
                                   String action) {
        AlarmManager alarmManager = (AlarmManager) ctx
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx, clz);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(pendingIntent);
    }
}
