/*
 * Reads the widget preferences and fills one RemoteViews from the widget layout, pairing FIELDS[i]
 * with VIEWS[i] by position. It then pushes the views to one widget id.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import ru.ninja.rsreu.ninja_rsreu.R;

// Draws the fields that updateWidgetData stored into a placed widget.
public final class WidgetUpdater {
    /**
     * Kept in the same order as VIEWS, and the visibility rule below depends on these positions.
     * Index 0 is the badge, 1 is status, 2 to 8 are the lesson fields, and 9 is next_lesson.
     */
    private static final String[] FIELDS = {"group_badge", "status", "subject", "type", "time", "remaining", "room", "teacher", "subgroup", "next_lesson"};
    private static final int[] VIEWS = {R.id.group_badge, R.id.status, R.id.subject, R.id.type, R.id.time, R.id.remaining, R.id.room, R.id.teacher, R.id.subgroup, R.id.next_lesson};

    public static void update(Context context, AppWidgetManager appWidgetManager, int id) {
        SharedPreferences prefs = context.getSharedPreferences("ru.ninja.rsreu.widget_prefs", Context.MODE_PRIVATE);
        boolean hasLesson = prefs.getBoolean("has_lesson", false);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        for (int i = 0; i < FIELDS.length; i++) {
            // A field that was never stored shows as empty text.
            views.setTextViewText(VIEWS[i], prefs.getString(FIELDS[i], ""));
            // The lesson's own fields show only with a lesson; status and next_lesson only without.
            boolean lessonField = i >= 2 && i <= 8;
            // The group badge at index 0 is never hidden. With has_lesson true, subject is VISIBLE
            // and status is GONE; with false, the reverse.
            if (i > 0) {
                views.setViewVisibility(VIEWS[i], lessonField == hasLesson ? View.VISIBLE : View.GONE);
            }
        }
        appWidgetManager.updateAppWidget(id, views);
    }
}
