/*
 * Runs under Robolectric: it starts MainActivity and places widgets of RadioNinjaWidgetProvider
 * through the shadow of AppWidgetManager. It then sends updateWidgetData through DartSide.call and
 * reads the text and visibility of the views inflated for each widget. It also checks that
 * pinWidget adds a widget only when the shadow reports pinning as supported.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import ru.ninja.rsreu.ninja_rsreu.MainActivity;
import ru.ninja.rsreu.ninja_rsreu.R;
import ru.ninja.rsreu.ninja_rsreu.RadioNinjaWidgetProvider;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private AppWidgetManager manager;
    private ShadowAppWidgetManager widgets;
    /**
     * Names the provider so that getAppWidgetIds can count only this app's widgets.
     */
    private ComponentName provider;

    @Before
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        manager = AppWidgetManager.getInstance(activity);
        widgets = shadowOf(manager);
        provider = new ComponentName(activity, RadioNinjaWidgetProvider.class);
    }

    private TextView view(int widgetId, int viewId) {
        // Reads a view from the layout the shadow holds for that widget id, which reflects the
        // most recent update.
        return widgets.getViewFor(widgetId).findViewById(viewId);
    }

    @Test
    public void placedWidgetsShowTheSentData() {
        // Places one widget with the widget layout and returns its id; it exists before any data
        // is sent.
        int placed = widgets.createWidget(RadioNinjaWidgetProvider.class, R.layout.widget);
        assertEquals(true, DartSide.call("updateWidgetData", "hasLesson", true, "subject", "Физика", "room", "305", "status", "Идёт пара"));
        assertEquals("Физика", view(placed, R.id.subject).getText().toString());
        assertEquals("305", view(placed, R.id.room).getText().toString());
        // No group was sent in this call, yet the badge shows "• Гр. 610", so its text comes from
        // outside this call.
        assertEquals("• Гр. 610", view(placed, R.id.group_badge).getText().toString());
        // No nextLesson was sent, so that line stays hidden.
        assertEquals(View.GONE, view(placed, R.id.next_lesson).getVisibility());
        // A widget placed after the update still shows the subject, so the sent data is kept and
        // applied to later widgets as well.
        int later = widgets.createWidget(RadioNinjaWidgetProvider.class, R.layout.widget);
        assertEquals("Физика", view(later, R.id.subject).getText().toString());
        assertEquals(View.VISIBLE, view(later, R.id.subject).getVisibility());
    }

    @Test
    public void withoutLessonStatusAndNextLessonShow() {
        int placed = widgets.createWidget(RadioNinjaWidgetProvider.class, R.layout.widget);
        DartSide.call("updateWidgetData", "hasLesson", false, "subject", "Физика", "status", "Пар нет", "nextLesson", "Завтра 8:10");
        // With hasLesson false, the subject is hidden even though one was sent.
        assertEquals(View.GONE, view(placed, R.id.subject).getVisibility());
        assertEquals(View.VISIBLE, view(placed, R.id.status).getVisibility());
        assertEquals("Пар нет", view(placed, R.id.status).getText().toString());
        // When there is no lesson, nextLesson is shown along with the status.
        assertEquals("Завтра 8:10", view(placed, R.id.next_lesson).getText().toString());
        assertEquals(View.VISIBLE, view(placed, R.id.next_lesson).getVisibility());
    }

    @Test
    public void pinWidgetOnlyWhereSupported() {
        widgets.setRequestPinAppWidgetSupported(false);
        assertEquals(false, DartSide.call("isPinWidgetSupported"));
        // When pinning is not supported, pinWidget returns false and the next line confirms that
        // no widget was added.
        assertEquals(false, DartSide.call("pinWidget"));
        assertEquals(0, manager.getAppWidgetIds(provider).length);
        widgets.setRequestPinAppWidgetSupported(true);
        assertEquals(true, DartSide.call("isPinWidgetSupported"));
        assertEquals(true, DartSide.call("pinWidget"));
        // Once pinning is supported, the shadow grants the request at once, so one widget of this
        // provider now exists.
        assertEquals(1, manager.getAppWidgetIds(provider).length);
    }
}
