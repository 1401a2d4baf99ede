/*
 * Checks the alarm path end to end. Scheduling calls go through DartSide, the shadow alarm manager
 * lists and fires what was set, and the fired broadcast is followed to the reminder notification
 * it posts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import ru.ninja.rsreu.ninja_rsreu.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LessonAlarmSchedulerTest {
    private MainActivity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
    }

    /**
     * Builds the map shape saveAndSchedule reads. content carries the key, so a fired alarm shows
     * which lesson it came from.
     */
    private static Map<String, Object> lesson(long startMillis, String key) {
        return Map.of("startMillis", startMillis, "title", "Скоро пара", "content", "Физика " + key, "details", "ауд. 101", "lessonKey", key);
    }

    private String firedText(ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        // Idling the main looper delivers the broadcast to SmartReminderReceiver before the
        // notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 55501 is the id NotificationHelper posts reminders under.
        Notification shown = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(55501);
        return shown.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void lessonsAheadGetAnAlarmThatShowsTheirReminder() {
        long now = System.currentTimeMillis();
        long first = now + 3_600_000L;
        // The lesson a minute in the past gets no alarm, so the count is 2.
        List<Map<String, Object>> lessons = List.of(lesson(first, "a"), lesson(now - 60_000L, "past"), lesson(first + 7_200_000L, "b"));
        assertEquals(2, DartSide.call("scheduleSmartReminders", "alarms", lessons, "reminderMinutes", 10));
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(2, set.size());
        // The earliest alarm lands ten minutes, 600,000 ms, before lesson a.
        assertEquals(first - 600_000L, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals("Физика a", firedText(alarms.peekNextScheduledAlarm()));

        // Rescheduling cancels the two earlier alarms and leaves only the new one.
        assertEquals(1, DartSide.call("scheduleSmartReminders", "alarms", List.of(lesson(first, "c"))));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // With no alarms argument, the call sets nothing and the earlier alarm is cancelled.
        assertEquals(0, DartSide.call("scheduleSmartReminders"));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void testReminderFiresAfterItsDelay() {
        long now = System.currentTimeMillis();
        assertEquals(1, DartSide.call("scheduleDelayedTestReminder", "delaySeconds", 30, "reminderMinutes", 5));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // One second of slack covers the time between reading now and the call.
        assertEquals(now + 30_000L, alarm.getTriggerAtMs(), 1_000L);
        // The text is the test reminder content formatted with reminderMinutes 5.
        assertEquals("Пара начнётся через 5 мин.", firedText(alarm));
    }

    @Test
    public void cancelAllLeavesNoReminderAlarm() {
        long start = System.currentTimeMillis() + 3_600_000L;
        DartSide.call("scheduleSmartReminders", "alarms", List.of(lesson(start, "a"), lesson(start + 1, "b")));
        // The test reminder uses code -1 alongside codes 0 and 1, making three alarms.
        DartSide.call("scheduleDelayedTestReminder");
        assertEquals(3, alarms.getScheduledAlarms().size());
        assertEquals(true, DartSide.call("cancelAllSmartReminders"));
        assertEquals(0, alarms.getScheduledAlarms().size());
        // cancelAllSmartReminders also forgets the saved settings, leaving the preferences empty.
        assertEquals(0, activity.getSharedPreferences(LessonAlarmScheduler.PREFS, 0).getAll().size());
    }
}
