/*
 * Drives a whole session against a real MainActivity under Robolectric. It prints each call's
 * answer instead of asserting, together with the counts the shadow notification and alarm managers
 * report.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.ninja.rsreu.ninja_rsreu.MainActivity;

// Starts the app under Robolectric and, as the Dart side would, sends calls on its channel.
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    private static void send(String method, Object... keysAndValues) {
        System.out.println(method + " -> " + DartSide.call(method, keysAndValues));
    }

    @Test
    public void run() {
        // setup() runs onCreate, which registers the channel handler these calls reach.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        send("getDeviceModel");
        send("openUrl", "url", "https://rsreu.ru");
        send("sendSmartReminder", "title", "Скоро пара", "content", "Физика, ауд. 305", "lessonKey", "mon-1");
        System.out.println("  notifications posted: " + shadowOf(activity.getSystemService(NotificationManager.class)).size());
        // The lesson starts one hour ahead and reminderMinutes is 10, so the alarm lands 50
        // minutes from now and is counted.
        long start = System.currentTimeMillis() + 3_600_000L;
        send("scheduleSmartReminders", "alarms", List.of(Map.of("startMillis", start, "title", "Скоро пара", "content", "Физика", "lessonKey", "mon-2")), "reminderMinutes", 10);
        System.out.println("  alarms set: " + shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        send("updateWidgetData", "hasLesson", true, "subject", "Физика");
        send("isPinWidgetSupported");
        // An unknown method name prints notImplemented.
        send("noSuchMethod");
    }
}
