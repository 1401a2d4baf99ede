/*
 * Wraps the one manager call that asks the launcher to pin a widget, with no configuration extras
 * and no success callback.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

public final class AppWidgetPinner {
    // Asks the launcher, through the manager, to place the provider's widget; true when asked.
    public static boolean requestPin(AppWidgetManager appWidgetManager, ComponentName provider) {
        return appWidgetManager.requestPinAppWidget(provider, null, null);
    }
}
