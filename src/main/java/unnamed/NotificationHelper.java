/*
 * Both public methods funnel into show. show picks a channel, builds a high-priority notification
 * with expandable text and posts it under a fixed id, so a new one replaces the previous one. The
 * last key posted for each id is kept in a private preferences file under last_ plus the id. A
 * null key skips both the check and the record.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import ru.ninja.rsreu.ninja_rsreu.R;

// Posts the lesson reminder and the schedule-change notification. A key that equals the one last
// posted is held back, so the same lesson or change is not announced twice.
public final class NotificationHelper {
    public static final int REMINDER_ID = 55501;
    public static final int SCHEDULE_CHANGE_ID = 55502;

    public static boolean showReminder(Context context, String title, String content, String details, boolean vibrate, boolean isTest, String lessonKey, int flags) {
        // Test reminders pass a null key. They are never held back and never overwrite the key of
        // the last real lesson.
        return show(context, "lesson_reminders", R.string.channel_reminders, REMINDER_ID, title, content, details, vibrate, isTest ? null : lessonKey, flags);
    }

    public static boolean showScheduleChange(Context context, String title, String content, String details, boolean vibrate, String changeHash) {
        // flags 0 leaves the notification's flags as the builder set them.
        return show(context, "schedule_changes", R.string.channel_schedule_changes, SCHEDULE_CHANGE_ID, title, content, details, vibrate, changeHash, 0);
    }

    private static boolean show(Context context, String channelId, int channelName, int id, String title, String content, String details, boolean vibrate, String key, int flags) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        SharedPreferences prefs = context.getSharedPreferences("ru.ninja.rsreu.notification_prefs", Context.MODE_PRIVATE);
        String lastKey = "last_" + id;
        // Returns false without posting when the user has turned notifications off, or when the
        // key matches the stored one, for example lessonKey mon-1 arriving twice.
        if (!manager.areNotificationsEnabled() || (key != null && key.equals(prefs.getString(lastKey, null)))) {
            return false;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel's vibration cannot change once it exists, so the silent one is another channel.
            String name = context.getString(channelName);
            if (!vibrate) {
                // For example, lesson_reminders becomes lesson_reminders_silent, and the
                // silent-name string is formatted around the base name.
                channelId += "_silent";
                name = context.getString(R.string.channel_silent, name);
            }
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(vibrate);
            // Called on every post; a channel that already exists with this id keeps its original
            // settings.
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId);
        } else {
            // Before channels existed, priority and vibration are set on each notification
            // instead.
            builder = new Notification.Builder(context).setPriority(Notification.PRIORITY_HIGH).setDefaults(vibrate ? Notification.DEFAULT_VIBRATE : 0);
        }
        Notification notification = builder.setSmallIcon(android.R.drawable.ic_popup_reminder).setContentTitle(title).setContentText(content)
                .setStyle(new Notification.BigTextStyle().bigText(details)).setAutoCancel(true).build();
        // Extra flags, such as FLAG_HIGH_PRIORITY from the receiver, are ORed into those the
        // builder set, for example auto-cancel.
        notification.flags |= flags;
        manager.notify(id, notification);
        // The key is recorded only after notify, so a post that was held back above never changes
        // it.
        if (key != null) {
            prefs.edit().putString(lastKey, key).apply();
        }
        return true;
    }
}
