/*
 * Answers method-channel calls for the main activity and also serves as a key-event reply
 * callback. onMethodCall casts owner to MainActivity, matches the method name through its string
 * hash and then equals, reads each optional argument with a default, and does the Android work:
 * cancelling notifications, opening settings screens, saving widget data to shared preferences and
 * refreshing widgets, checking or requesting notification permission, pinning widgets, and handing
 * reminders to LessonAlarmScheduler and NotificationHelper. Recognised methods answer through
 * result before returning, except a launched permission request, whose result is parked on the
 * activity. Names with no branch, or that fail the equals check, end in notImplemented. reply
 * reads "handled" from a JSON reply and passes it to the KeyEventReceiver reached through two
 * owner links.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ninja.rsreu.ninja_rsreu.MainActivity;
import ru.ninja.rsreu.ninja_rsreu.RadioNinjaWidgetProvider;

public final class NinjaMethodChannelHandler implements MethodChannel.MethodCallHandler, BasicMessageChannel.Reply {
    /**
     * Each entry point casts this to a different type (MainActivity in onMethodCall, this class in
     * reply), so an instance can only serve the role that matches the object it was built with;
     * the other path throws ClassCastException.
     */
    public final Object owner;

    public NinjaMethodChannelHandler(Object owner) {
        this.owner = owner;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        MainActivity activity = (MainActivity) this.owner;
        String method = call.method;
        // The case labels are the String.hashCode values of the method names, and each branch
        // confirms with equals because different strings can share a hash. A hash match that fails
        // equals breaks out to notImplemented.
        switch (method.hashCode()) {
            case -2078505973:
                // Both the update and cancel lockscreen branches cancel the same notification id
                // 44401. Any failure from the notification service is swallowed, so the caller
                // still gets true.
                if (method.equals("updateLockscreenNotification")) {
                    try {
                        ((NotificationManager) activity.getSystemService("notification")).cancel(44401);
                    } catch (Exception ignored) {
                    }
                    result.success(Boolean.TRUE);
                    return;
                }
                break;
            case -2011121407:
                if (method.equals("cancelSmartReminder")) {
                    try {
                        // The inner catch swallows a failed cancel; the outer catch is reached
                        // only if result.success itself throws, and reports the message as an
                        // error.
                        try {
                            ((NotificationManager) activity.getSystemService("notification")).cancel(NotificationHelper.REMINDER_ID);
                        } catch (Exception ignored) {
                        }
                        result.success(Boolean.TRUE);
                        return;
                    } catch (Exception e) {
                        result.error("ERROR", e.getMessage(), null);
                        return;
                    }
                }
                break;
            case -1821182686:
                if (method.equals("openBatteryAndAutoStartSettings")) {
                    // A missing target means "battery". A value other than "autostart" or
                    // "battery" adds no vendor screens, leaving only the app details screen in the
                    // list.
                    String targetType = (String) call.argument("target");
                    if (targetType == null) {
                        targetType = "battery";
                    }
                    List<Intent> intentsList = new ArrayList<>();
                    if (targetType.equals("autostart")) {
                        // Vendor autostart screens are named by explicit component. On a device
                        // that lacks one, startActivity throws and the loop below moves on to the
                        // next.
                        Intent miuiAutostart = new Intent();
                        miuiAutostart.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        intentsList.add(miuiAutostart);
                        Intent huaweiStartup = new Intent();
                        huaweiStartup.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
                        intentsList.add(huaweiStartup);
                        Intent colorosStartup = new Intent();
                        colorosStartup.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                        intentsList.add(colorosStartup);
                    } else if (targetType.equals("battery")) {
                        Intent miuiBattery = new Intent();
                        miuiBattery.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
                        // The vendor battery screen gets this app's package name and a fixed label
                        // as extras.
                        miuiBattery.putExtra("package_name", activity.getPackageName());
                        miuiBattery.putExtra("package_label", "Расписание");
                        intentsList.add(miuiBattery);
                    }
                    // The app details screen is always appended last, so it is tried only after
                    // every vendor screen has failed.
                    Intent appDetails = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    appDetails.setData(Uri.parse("package:" + activity.getPackageName()));
                    intentsList.add(appDetails);
                    // try each screen in order until one of them opens
                    boolean opened = false;
                    // Candidates are tried in list order, and the first that starts without
                    // throwing ends the loop. opened stays false only when every one throws.
                    // Example: target "autostart" on a device with only the second vendor screen
                    // fails on the first, opens the second and reports true.
                    for (Intent candidate : intentsList) {
                        try {
                            candidate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(candidate);
                            opened = true;
                            break;
                        } catch (Exception ignored) {
                        }
                    }
                    result.success(Boolean.valueOf(opened));
                    return;
                }
                break;
            case -1748259076:
                if (method.equals("cancelLockscreenNotification")) {
                    try {
                        ((NotificationManager) activity.getSystemService("notification")).cancel(44401);
                    } catch (Exception ignored) {
                    }
                    result.success(Boolean.TRUE);
                    return;
                }
                break;
            case -1591383625:
                if (method.equals("updateWidgetData")) {
                    try {
                        Object hasLessonArg = call.argument("hasLesson");
                        boolean hasLesson = false;
                        // hasLesson is true only when the argument is present and true. An
                        // argument of another type throws ClassCastException, which the outer
                        // catch reports as an error.
                        if (hasLessonArg != null && ((Boolean) hasLessonArg).booleanValue()) {
                            hasLesson = true;
                        }
                        Object groupBadgeArg = call.argument("groupBadge");
                        String groupBadge;
                        if (groupBadgeArg != null) {
                            groupBadge = (String) groupBadgeArg;
                        } else {
                            // A fixed badge is used when none is given; every other text field
                            // defaults to an empty string.
                            groupBadge = "• Гр. 610";
                        }
                        Object statusArg = call.argument("status");
                        String status = "";
                        if (statusArg != null) {
                            status = (String) statusArg;
                        }
                        Object subjectArg = call.argument("subject");
                        String subject = "";
                        if (subjectArg != null) {
                            subject = (String) subjectArg;
                        }
                        Object typeArg = call.argument("type");
                        String type = "";
                        if (typeArg != null) {
                            type = (String) typeArg;
                        }
                        Object timeArg = call.argument("time");
                        String time = "";
                        if (timeArg != null) {
                            time = (String) timeArg;
                        }
                        Object remainingArg = call.argument("remaining");
                        String remaining = "";
                        if (remainingArg != null) {
                            remaining = (String) remainingArg;
                        }
                        Object roomArg = call.argument("room");
                        String room = "";
                        if (roomArg != null) {
                            room = (String) roomArg;
                        }
                        Object teacherArg = call.argument("teacher");
                        String teacher = "";
                        if (teacherArg != null) {
                            teacher = (String) teacherArg;
                        }
                        Object subgroupArg = call.argument("subgroup");
                        String subgroup = "";
                        if (subgroupArg != null) {
                            subgroup = (String) subgroupArg;
                        }
                        Object nextLessonArg = call.argument("nextLesson");
                        String nextLesson = "";
                        if (nextLessonArg != null) {
                            nextLesson = (String) nextLessonArg;
                        }
                        // All eleven values go into one editor, so they are saved as a single
                        // batch. apply() updates the in-memory preferences at once and writes to
                        // disk in the background, so the widget refresh that follows already sees
                        // the new values.
                        activity.getSharedPreferences("ru.ninja.rsreu.widget_prefs", Context.MODE_PRIVATE).edit().putBoolean("has_lesson", hasLesson).putString("group_badge", groupBadge).putString("status", status).putString("subject", subject).putString("type", type).putString("time", time).putString("remaining", remaining).putString("room", room).putString("teacher", teacher).putString("subgroup", subgroup).putString("next_lesson", nextLesson).apply();
                        try {
                            // Failures while refreshing widgets are swallowed, so saved data still
                            // reports true. Each widget id of the provider is updated in turn;
                            // with no widgets placed the array is empty and nothing runs.
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(activity, RadioNinjaWidgetProvider.class));
                            for (int id : ids) {
                                WidgetUpdater.update(activity, appWidgetManager, id);
                            }
                        } catch (Exception ignored) {
                        }
                        result.success(Boolean.TRUE);
                        return;
                    } catch (Exception e) {
                        result.error("ERROR", e.getMessage(), null);
                        return;
                    }
                }
                break;
            case -1317193953:
                if (method.equals("cancelAllSmartReminders")) {
                    try {
                        // Any exception from the scheduler becomes an error result instead of
                        // true.
                        LessonAlarmScheduler.cancelAlarms(activity, true);
                        result.success(Boolean.TRUE);
                        return;
                    } catch (Exception e) {
                        result.error("ERROR", e.getMessage(), null);
                        return;
                    }
                }
                break;
            case -1263203643:
                if (method.equals("openUrl")) {
                    try {
                        String url = (String) call.argument("url");
                        if (url == null) {
                            // A fixed default address is opened when no url argument is given. A
                            // URL that no app can open makes startActivity throw, which is
                            // reported as an error.
                            url = "https://schedule-app.example";
                        }
                        Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(browserIntent);
                        result.success(Boolean.TRUE);
                        return;
                    } catch (Exception e) {
                        result.error("ERROR", e.getMessage(), null);
                        return;
                    }
                }
                break;
            case -915970249:
                if (method.equals("isNotificationPermissionGranted")) {
                    // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that no
                    // grant is needed, so true is reported without checking.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // On API 33 and above the grant is checked at run time and reported as
                        // true or false.
                        if (activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                            result.success(Boolean.TRUE);
                            return;
                        } else {
                            result.success(Boolean.FALSE);
                            return;
                        }
                    } else {
                        result.success(Boolean.TRUE);
                        return;
                    }
                }
                break;
            case -830276983:
                if (method.equals("requestNotificationPermission")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                            result.success(Boolean.TRUE);
                            return;
                        } else {
                            // No answer is sent here: the result is stored on the activity and the
                            // system dialog is started with the activity's request code, so
                            // replying is left to the activity once the dialog ends.
                            activity.pendingPermissionResult = result;
                            activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, activity.notificationPermissionRequestCode);
                            return;
                        }
                    } else {
                        result.success(Boolean.TRUE);
                        return;
                    }
                }
                break;
            case -828001223:
                if (method.equals("pinWidget")) {
                    // Pin requests exist only from API 26 and also need a launcher that supports
                    // them; false is reported in every other case.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        AppWidgetManager appWidgetManager = activity.getSystemService(AppWidgetManager.class);
                        if (appWidgetManager != null && appWidgetManager.isRequestPinAppWidgetSupported()) {
                            // True here means the pin request was handed to the system, not that a
                            // widget was placed.
                            AppWidgetPinner.requestPin(appWidgetManager, new ComponentName(activity, RadioNinjaWidgetProvider.class));
                            result.success(Boolean.TRUE);
                            return;
                        } else {
                            result.success(Boolean.FALSE);
                            return;
                        }
                    } else {
                        result.success(Boolean.FALSE);
                        return;
                    }
                }
                break;
            case -197935437:
                if (method.equals("sendSmartReminder")) {
                    try {
                        Object titleArg = call.argument("title");
                        String title = "Скоро пара";
                        if (titleArg != null) {
                            title = (String) titleArg;
                        }
                        Object contentArg = call.argument("content");
                        String content = "";
                        if (contentArg != null) {
                            content = (String) contentArg;
                        }
                        Object detailsArg = call.argument("details");
                        String details = "";
                        if (detailsArg != null) {
                            details = (String) detailsArg;
                        }
                        Object vibrateArg = call.argument("vibrate");
                        // vibrate defaults to true and isTest to false. lessonKey has no default
                        // and may be passed on as null.
                        boolean vibrate = true;
                        if (vibrateArg != null) {
                            vibrate = ((Boolean) vibrateArg).booleanValue();
                        }
                        Object isTestArg = call.argument("isTest");
                        boolean isTest = false;
                        if (isTestArg != null) {
                            isTest = ((Boolean) isTestArg).booleanValue();
                        }
                        String lessonKey = (String) call.argument("lessonKey");
                        boolean posted = NotificationHelper.showReminder(activity, title, content, details, vibrate, isTest, lessonKey, Notification.FLAG_HIGH_PRIORITY);
                        // The reply carries whatever showReminder reports, so the caller learns
                        // whether a reminder was shown.
                        result.success(Boolean.valueOf(posted));
                        return;
                    } catch (Exception e) {
                        result.error("ERROR", e.getMessage(), null);
                        return;
                    }
                }
                break;
            case 353475194:
                if (method.equals("requestIgnoreBatteryOptimizations")) {
                    try {
                        // First tries the per-app exemption prompt for this package. If starting
                        // it throws, the general battery optimisation list is opened instead, and
                        // an error is reported only when both fail.
                        Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        result.success(Boolean.TRUE);
                        return;
                    } catch (Exception e) {
                        try {
                            Intent fallbackIntent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                            fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(fallbackIntent);
                            result.success(Boolean.TRUE);
                            return;
                        } catch (Exception ex) {
                            result.error("ERROR", ex.getMessage(), null);
                            return;
                        }
                    }
                }
                break;
            case 735150911:
                if (method.equals("isPinWidgetSupported")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        AppWidgetManager appWidgetManager = activity.getSystemService(AppWidgetManager.class);
                        boolean isPinSupported = false;
                        // Performs the same two checks as pinWidget but only reports the answer,
                        // without asking for a pin.
                        if (appWidgetManager != null && appWidgetManager.isRequestPinAppWidgetSupported()) {
                            isPinSupported = true;
                        }
                        result.success(Boolean.valueOf(isPinSupported));
                        return;
                    } else {
                        result.success(Boolean.FALSE);
                        return;
                    }
                }
                break;
            case 977196271:
                if (method.equals("scheduleSmartReminders")) {
                    try {
                        Object alarmsArg = call.argument("alarms");
                        // A missing alarms list becomes an empty list. Numeric arguments are cast
                        // to Integer, so a value that arrives as another number type throws and is
                        // reported as an error.
                        List alarms = alarmsArg != null ? (List) alarmsArg : EmptyList.INSTANCE;
                        Object groupArg = call.argument("group");
                        String group = "610";
                        if (groupArg != null) {
                            group = (String) groupArg;
                        }
                        Object subgroupArg = call.argument("subgroup");
                        int subgroup = 0;
                        if (subgroupArg != null) {
                            subgroup = ((Integer) subgroupArg).intValue();
                        }
                        Object reminderMinutesArg = call.argument("reminderMinutes");
                        int reminderMinutes = 15;
                        if (reminderMinutesArg != null) {
                            reminderMinutes = ((Integer) reminderMinutesArg).intValue();
                        }
                        Object vibrateArg = call.argument("vibrate");
                        boolean vibrate = true;
                        if (vibrateArg != null) {
                            vibrate = ((Boolean) vibrateArg).booleanValue();
                        }
                        Object deviceIdArg = call.argument("deviceId");
                        String deviceId = "ninja_android";
                        if (deviceIdArg != null) {
                            deviceId = (String) deviceIdArg;
                        }
                        // weekSnapshots has no default and may reach the scheduler as null.
                        Map weekSnapshots = (Map) call.argument("weekSnapshots");
                        int count = LessonAlarmScheduler.saveAndSchedule(activity, alarms, group, subgroup, reminderMinutes, vibrate, deviceId, weekSnapshots);
                        // The reply is the count that saveAndSchedule returns.
                        result.success(Integer.valueOf(count));
                        return;
                    } catch (Exception e) {
                        result.error("ERROR", e.getMessage(), null);
                        return;
                    }
                }
                break;
            case 1160438159:
                if (method.equals("scheduleDelayedTestReminder")) {
                    try {
                        Object delaySecondsArg = call.argument("delaySeconds");
                        // Defaults are a 5-second delay, 15 reminder minutes and vibration on.
                        int delaySeconds = 5;
                        if (delaySecondsArg != null) {
                            delaySeconds = ((Integer) delaySecondsArg).intValue();
                        }
                        Object reminderMinutesArg = call.argument("reminderMinutes");
                        int reminderMinutes = 15;
                        if (reminderMinutesArg != null) {
                            reminderMinutes = ((Integer) reminderMinutesArg).intValue();
                        }
                        Object vibrateArg = call.argument("vibrate");
                        boolean vibrate = true;
                        if (vibrateArg != null) {
                            vibrate = ((Boolean) vibrateArg).booleanValue();
                        }
                        int count = LessonAlarmScheduler.scheduleTestReminder(activity, delaySeconds, reminderMinutes, vibrate);
                        result.success(Integer.valueOf(count));
                        return;
                    } catch (Exception e) {
                        result.error("ERROR", e.getMessage(), null);
                        return;
                    }
                }
                break;
            case 1937633626:
                if (method.equals("sendScheduleChangeNotification")) {
                    try {
                        Object titleArg = call.argument("title");
                        // A fixed title is used when none is given; content and details default to
                        // empty strings.
                        String title = "⚡ Изменения в расписании";
                        if (titleArg != null) {
                            title = (String) titleArg;
                        }
                        Object contentArg = call.argument("content");
                        String content = "";
                        if (contentArg != null) {
                            content = (String) contentArg;
                        }
                        Object detailsArg = call.argument("details");
                        String details = "";
                        if (detailsArg != null) {
                            details = (String) detailsArg;
                        }
                        Object vibrateArg = call.argument("vibrate");
                        boolean vibrate = true;
                        if (vibrateArg != null) {
                            vibrate = ((Boolean) vibrateArg).booleanValue();
                        }
                        // changeHash has no default and may be passed on as null.
                        String changeHash = (String) call.argument("changeHash");
                        boolean posted = NotificationHelper.showScheduleChange(activity, title, content, details, vibrate, changeHash);
                        result.success(Boolean.valueOf(posted));
                        return;
                    } catch (Exception e) {
                        result.error("ERROR", e.getMessage(), null);
                        return;
                    }
                }
                break;
            case 2079768210:
                if (method.equals("isIgnoringBatteryOptimizations")) {
                    Object systemService = activity.getSystemService("power");
                    // A missing or unexpected power service counts as not ignoring optimisations,
                    // so false is reported.
                    PowerManager pm = systemService instanceof PowerManager ? (PowerManager) systemService : null;
                    boolean isIgnoring = false;
                    if (pm != null && pm.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                        isIgnoring = true;
                    }
                    result.success(Boolean.valueOf(isIgnoring));
                    return;
                }
                break;
            case 2095036733:
                if (method.equals("getDeviceModel")) {
                    String manufacturer = Build.MANUFACTURER;
                    if (manufacturer != null) {
                        if (manufacturer.length() > 0) {
                            // Only the first character is upper-cased, with Locale.ROOT so the
                            // device language's case rules do not change it. Example: "xyz"
                            // becomes "Xyz"; an empty manufacturer is left as is.
                            manufacturer = String.valueOf(manufacturer.charAt(0)).toUpperCase(Locale.ROOT) + manufacturer.substring(1);
                        }
                    } else {
                        manufacturer = "";
                    }
                    String model = Build.MODEL;
                    if (model == null) {
                        model = "";
                    }
                    // With an empty manufacturer the zero-length region always matches, so the
                    // bare model is returned.
                    // skip the manufacturer prefix when the model name already starts with it
                    String fullModel = model.regionMatches(true, 0, manufacturer, 0, manufacturer.length()) ? model : manufacturer + " " + model;
                    // trim strips the space left when the model is empty. Example: manufacturer
                    // "Xyz" with an empty model fails regionMatches, because the region is longer
                    // than the model, and gives "Xyz " and then "Xyz". With model "XYZ Phone" the
                    // case-insensitive prefix matches, so the bare model is returned.
                    result.success(StringsKt.trim(fullModel).toString());
                    return;
                }
                break;
        }

        // Reached by any name without a case and by a hash match whose equals check failed.
        result.notImplemented();
    }

    @Override
    public void reply(Object message) {
        // Two casts are needed: owner must be a handler of this class, and that handler's own
        // owner must be the KeyEventReceiver.
        NinjaMethodChannelHandler handler = (NinjaMethodChannelHandler) this.owner;
        boolean handled = false;
        // A null message, a missing "handled" key or a non-boolean value all leave handled false;
        // a JSON failure is logged first. onHandled is called once in every one of these cases.
        if (message != null) {
            try {
                handled = ((JSONObject) message).getBoolean("handled");
            } catch (JSONException ex) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + ex);
            }
        }
        ((KeyEventReceiver) handler.owner).onHandled(handled);
    }
}
