/*
 * Stores the reminder settings in the PREFS preferences and turns each upcoming lesson into an
 * exact wake-up alarm whose broadcast reaches SmartReminderReceiver. saveAndSchedule always
 * cancels the earlier alarms through cancelAlarms before setting new ones. It records alarm_count
 * so the next cancel knows which request codes to probe. Every alarm goes through setAlarm, which
 * ties a request code to one PendingIntent.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ninja.rsreu.ninja_rsreu.R;
import ru.ninja.rsreu.ninja_rsreu.SmartReminderReceiver;

// Sets an exact alarm for each lesson reminder; SmartReminderReceiver shows it when the alarm fires.
// Lesson alarms use request codes 0..alarm_count-1, the test reminder TEST_REQUEST_CODE.
public final class LessonAlarmScheduler {
    public static final String PREFS = "ru.ninja.rsreu.smart_reminders";
    public static final int TEST_REQUEST_CODE = -1;

    public static int saveAndSchedule(Context context, List alarms, String group, int subgroup, int reminderMinutes, boolean vibrate, String deviceId, Map weekSnapshots) {
        // Runs first, while alarm_count still describes the old alarms. It removes that count, and
        // the new count is written only at the end.
        cancelAlarms(context, false);
        // A null weekSnapshots passes null to putString, which removes any stored snapshots.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("alarms", new JSONArray(alarms).toString()).putString("group", group).putInt("subgroup", subgroup)
                .putInt("reminder_minutes", reminderMinutes).putBoolean("vibrate", vibrate).putString("device_id", deviceId)
                .putString("week_snapshots", weekSnapshots == null ? null : new JSONObject(weekSnapshots).toString());
        long now = System.currentTimeMillis();
        int count = 0;
        for (Object item : alarms) {
            Map lesson = (Map) item;
            // The lead time is computed in long arithmetic. A lesson at now + 3,600,000 ms with
            // reminderMinutes 10 gives at = now + 3,000,000 ms.
            long at = ((Number) lesson.get("startMillis")).longValue() - reminderMinutes * 60_000L;
            // A reminder whose moment has passed is skipped and takes no request code, so the
            // codes stay contiguous from 0.
            if (at <= now) {
                continue;
            }
            Intent intent = new Intent(context, SmartReminderReceiver.class).putExtra("title", (String) lesson.get("title"))
                    .putExtra("content", (String) lesson.get("content")).putExtra("details", (String) lesson.get("details"))
                    .putExtra("lessonKey", (String) lesson.get("lessonKey")).putExtra("vibrate", vibrate);
            // count++ hands out 0, 1, 2 and so on. Because of the skip above, the count returned
            // is the number of alarms actually set.
            setAlarm(context, count++, at, intent);
        }
        // The count is saved with the settings in one apply after the loop, so the stored count
        // matches the codes used.
        editor.putInt("alarm_count", count).apply();
        return count;
    }

    public static int scheduleTestReminder(Context context, int delaySeconds, int reminderMinutes, boolean vibrate) {
        Intent intent = new Intent(context, SmartReminderReceiver.class).putExtra("isTest", true).putExtra("vibrate", vibrate)
                .putExtra("title", context.getString(R.string.test_reminder_title))
                .putExtra("content", context.getString(R.string.test_reminder_content, reminderMinutes));
        // The fixed code -1 means a new test reminder replaces the pending one instead of adding
        // another. For example, delaySeconds 30 fires 30,000 ms from now.
        setAlarm(context, TEST_REQUEST_CODE, System.currentTimeMillis() + delaySeconds * 1000L, intent);
        return 1;
    }

    // Cancels every reminder alarm set; forget also drops what saveAndSchedule saved.
    public static void cancelAlarms(Context context, boolean forget) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        int count = prefs.getInt("alarm_count", 0);
        // Probes from -1 so the test reminder is cancelled too. For example, alarm_count 2 probes
        // codes -1, 0 and 1.
        for (int code = TEST_REQUEST_CODE; code < count; code++) {
            // The probe intent carries no extras, and PendingIntent matching ignores extras, so it
            // still finds alarms set with them. FLAG_NO_CREATE returns null instead of creating a
            // new PendingIntent when none exists.
            PendingIntent set = PendingIntent.getBroadcast(context, code, new Intent(context, SmartReminderReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (set != null) {
                alarmManager.cancel(set);
            }
        }
        // With forget, every saved setting is cleared; otherwise only the count is removed, since
        // its alarms are gone.
        SharedPreferences.Editor editor = prefs.edit();
        (forget ? editor.clear() : editor.remove("alarm_count")).apply();
    }

    private static void setAlarm(Context context, int requestCode, long at, Intent intent) {
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same code,
        // so a reused code shows the new lesson's text.
        PendingIntent operation = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP reads at as wall-clock time and wakes the device. setExactAndAllowWhileIdle
        // fires even in idle mode.
        context.getSystemService(AlarmManager.class).setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, operation);
    }
}
