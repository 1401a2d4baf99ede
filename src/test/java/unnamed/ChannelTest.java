/*
 * Checks each channel method's answer and its effect on the Android services. Robolectric shadows
 * control what resolves, which permissions hold and what is posted. Each test builds a fresh
 * MainActivity in start(), and its onCreate registers the handler that DartSide's calls reach. app
 * is the shadow application: it records started activities and can make starts that do not resolve
 * throw.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;

import ru.ninja.rsreu.ninja_rsreu.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private MainActivity activity;
    private ShadowApplication app;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    // Lets intents like this one resolve; with checkActivities on, others throw on start.
    private void installFor(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "settings";
        info.activityInfo.name = "Screen";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertEquals("notImplemented", DartSide.call("noSuchMethod"));
    }

    @Test
    public void deviceModel() {
        ShadowBuild.setManufacturer("xiaomi");
        ShadowBuild.setModel("Redmi 9");
        // A lower-case manufacturer is capitalised and put before the model.
        assertEquals("Xiaomi Redmi 9", DartSide.call("getDeviceModel"));
        ShadowBuild.setModel("XIAOMI 12");
        // A model that already starts with the manufacturer, in any letter case, is returned
        // alone.
        assertEquals("XIAOMI 12", DartSide.call("getDeviceModel"));
        ShadowBuild.setManufacturer("");
        ShadowBuild.setModel("Pixel");
        // An empty manufacturer leaves just the model.
        assertEquals("Pixel", DartSide.call("getDeviceModel"));
    }

    @Test
    public void openUrl() {
        assertEquals(true, DartSide.call("openUrl", "url", "https://rsreu.ru"));
        Intent opened = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://rsreu.ru", opened.getDataString());
        // With no url argument, the handler opens its default address.
        DartSide.call("openUrl");
        assertEquals("https://schedule-app.example", app.getNextStartedActivity().getDataString());
        app.checkActivities(true);
        // Once starts that do not resolve throw, the failure comes back as an error answer rather
        // than an exception.
        assertTrue(String.valueOf(DartSide.call("openUrl", "url", "https://rsreu.ru")).startsWith("ERROR"));
    }

    @Test
    public void settingsScreensFallBackInOrder() {
        app.checkActivities(true);
        // With nothing resolvable, every candidate screen fails and the answer is false.
        assertEquals(false, DartSide.call("openBatteryAndAutoStartSettings", "target", "autostart"));
        Intent huawei = new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
        installFor(huawei);
        // Once the vendor autostart screen resolves, it is the one started for the autostart
        // target.
        assertEquals(true, DartSide.call("openBatteryAndAutoStartSettings", "target", "autostart"));
        assertEquals("com.huawei.systemmanager", app.getNextStartedActivity().getComponent().getPackageName());
        installFor(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.parse("package:" + activity.getPackageName())));
        // With no target, the app's own details settings screen opens once it resolves.
        assertEquals(true, DartSide.call("openBatteryAndAutoStartSettings"));
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", app.getNextStartedActivity().getAction());
    }

    @Test
    public void batteryOptimizations() {
        app.checkActivities(true);
        // No settings screen resolves, so the call answers with an error.
        assertTrue(String.valueOf(DartSide.call("requestIgnoreBatteryOptimizations")).startsWith("ERROR"));
        installFor(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
        // The general optimisation list opens when it alone resolves.
        assertEquals(true, DartSide.call("requestIgnoreBatteryOptimizations"));
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", app.getNextStartedActivity().getAction());
        installFor(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS").setData(Uri.parse("package:" + activity.getPackageName())));
        // Once the per-package request screen also resolves, it is the one started.
        assertEquals(true, DartSide.call("requestIgnoreBatteryOptimizations"));
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", app.getNextStartedActivity().getAction());

        // The answer follows the power manager's setting for this package.
        assertEquals(false, DartSide.call("isIgnoringBatteryOptimizations"));
        shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        assertEquals(true, DartSide.call("isIgnoringBatteryOptimizations"));
    }

    @Test
    public void notificationPermissionIsAnsweredWhenTheResultComesBack() {
        String permission = "android.permission.POST_NOTIFICATIONS";
        // With the permission denied, the check gives false and the request has to go to the
        // system.
        app.denyPermissions(permission);
        assertEquals(false, DartSide.call("isNotificationPermissionGranted"));
        DartSide parked = DartSide.send("requestNotificationPermission");
        // No answer yet: the call stays parked until the permission result arrives.
        assertEquals(0, parked.answers);
        // Uses the request code the handler actually sent, so the result passes MainActivity's
        // code check.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        // The duplicate callback finds pendingPermissionResult already null, so answers stays at
        // 1.
        activity.onRequestPermissionsResult(code, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, parked.answers);
        assertEquals(false, parked.answer);
        assertNull(activity.pendingPermissionResult);

        // A second request is answered by the next activity: this one's request stays in flight.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        parked = DartSide.send("requestNotificationPermission");
        // The earlier code is reused on the new activity, and the granted result answers its
        // parked call with true.
        activity.onRequestPermissionsResult(code, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(true, parked.answer);
        app.grantPermissions(permission);
        assertEquals(true, DartSide.call("isNotificationPermissionGranted"));
        // With the permission already granted, the request answers at once without parking.
        assertEquals(true, DartSide.call("requestNotificationPermission"));
    }

    @Test
    public void cancelCalls() {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        Notification notification = new Notification.Builder(activity, "c").setSmallIcon(android.R.drawable.ic_popup_reminder).build();
        // 44401 and 55501 are the ids the cancel calls remove. 7 is an unrelated notification that
        // must survive.
        manager.notify(44401, notification);
        manager.notify(55501, notification);
        manager.notify(7, notification);
        // Updating the lockscreen notification here removes 44401, as the next assertion shows.
        assertEquals(true, DartSide.call("updateLockscreenNotification"));
        assertNull(shadowOf(manager).getNotification(44401));
        manager.notify(44401, notification);
        assertEquals(true, DartSide.call("cancelLockscreenNotification"));
        assertNull(shadowOf(manager).getNotification(44401));
        assertEquals(true, DartSide.call("cancelSmartReminder"));
        assertNull(shadowOf(manager).getNotification(55501));
        // Only id 7 remains.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void keyEventReplyCallsOnHandledOnce() throws Exception {
        List<Boolean> handled = new ArrayList<>();
        NinjaMethodChannelHandler reply = new NinjaMethodChannelHandler(new NinjaMethodChannelHandler((KeyEventReceiver) handled::add));
        reply.reply(new JSONObject("{\"handled\": true}"));
        reply.reply(new JSONObject("{\"handled\": false}"));
        // Each reply reports exactly once: handled true gives true, while handled false, a null
        // reply and a missing key all give false.
        reply.reply(null);
        reply.reply(new JSONObject("{\"other\": 1}"));
        assertEquals(List.of(true, false, false, false), handled);
    }
}
