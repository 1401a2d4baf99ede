/*
 * Runs under Robolectric: it starts MainActivity, sends notification method calls through
 * DartSide.call as the Dart side would, and reads what was posted through the shadow of
 * NotificationManager. The tests check a reminder's title, text, expanded text, high-priority flag
 * and the vibration setting of its channel. They check the fixed title of a schedule-change
 * notice. They also check that a repeated lessonKey or changeHash is held back, and that nothing
 * is posted once notifications are turned off.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import ru.ninja.rsreu.ninja_rsreu.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void start() {
        // setup() takes the activity through its start-up lifecycle, so whatever it registers is
        // in place before the calls are sent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        manager = activity.getSystemService(NotificationManager.class);
        // The shadow keeps posted notifications in memory, so the tests can read them by id or
        // list them.
        notifications = shadowOf(manager);
    }

    @Test
    public void smartReminderIsPosted() {
        assertEquals(true, DartSide.call("sendSmartReminder", "title", "Скоро пара", "content", "Матанализ, 305", "details", "Иванов И. И.", "vibrate", false, "lessonKey", "mon-1"));
        Notification posted = notifications.getNotification(55501);
        assertEquals("Скоро пара", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Матанализ, 305", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Иванов И. И.", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Masking the flags leaves only the high-priority bit; a result equal to the flag means
        // the bit is set.
        assertEquals(Notification.FLAG_HIGH_PRIORITY, posted.flags & Notification.FLAG_HIGH_PRIORITY);
        // The call passed vibrate false, so the reminder's channel is checked to be one that does
        // not vibrate.
        assertEquals(false, manager.getNotificationChannel(posted.getChannelId()).shouldVibrate());
    }

    @Test
    public void scheduleChangeIsPosted() {
        assertEquals(true, DartSide.call("sendScheduleChangeNotification", "content", "Пара перенесена", "changeHash", "h1"));
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("⚡ Изменения в расписании", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Пара перенесена", posted.extras.getString(Notification.EXTRA_TEXT));
        // No vibrate argument was sent here, and the channel used for schedule changes does
        // vibrate.
        assertEquals(true, manager.getNotificationChannel(posted.getChannelId()).shouldVibrate());
    }

    @Test
    public void sameKeyIsHeldBackAndNothingIsPostedWhenNotificationsAreOff() {
        assertEquals(true, DartSide.call("sendScheduleChangeNotification", "changeHash", "h1"));
        // The same changeHash is refused even though the content differs.
        assertEquals(false, DartSide.call("sendScheduleChangeNotification", "changeHash", "h1", "content", "new"));
        assertEquals(true, DartSide.call("sendSmartReminder", "lessonKey", "mon-1"));
        assertEquals(false, DartSide.call("sendSmartReminder", "lessonKey", "mon-1"));
        // isTest set to true lets a repeated lessonKey through.
        assertEquals(true, DartSide.call("sendSmartReminder", "lessonKey", "mon-1", "isTest", true));
        // Reminders without a lessonKey are never held back, so both calls succeed.
        assertEquals(true, DartSide.call("sendSmartReminder"));
        assertEquals(true, DartSide.call("sendSmartReminder"));
        // The first call sent no content, so its text is empty, and the refused call with "new"
        // did not replace it.
        assertEquals("", notifications.getNotification(NotificationHelper.SCHEDULE_CHANGE_ID).extras.getString(Notification.EXTRA_TEXT));
        notifications.setNotificationsEnabled(false);
        assertEquals(false, DartSide.call("sendSmartReminder", "lessonKey", "tue-1"));
        assertEquals(false, DartSide.call("sendScheduleChangeNotification", "changeHash", "h2"));
        // After all the accepted reminders, only one reminder notification remains alongside the
        // schedule change, so reminders replace one another and the count is 2.
        assertEquals(2, notifications.size());
    }
}
