/*
 * Turns the extras of a fired alarm intent into a reminder notification through
 * NotificationHelper.showReminder.
 */
package ru.ninja.rsreu.ninja_rsreu;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.NotificationHelper;

// Shows the reminder of the lesson whose alarm LessonAlarmScheduler set.
public class SmartReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras fall back: vibrate to true, isTest to false, and strings to null.
        // FLAG_HIGH_PRIORITY is ORed into the notification's flags.
        NotificationHelper.showReminder(context, intent.getStringExtra("title"), intent.getStringExtra("content"),
                intent.getStringExtra("details"), intent.getBooleanExtra("vibrate", true),
                intent.getBooleanExtra("isTest", false), intent.getStringExtra("lessonKey"), Notification.FLAG_HIGH_PRIORITY);
    }
}
