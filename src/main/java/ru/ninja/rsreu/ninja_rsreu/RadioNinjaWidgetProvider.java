/*
 * Redraws widgets when the system asks: onUpdate hands each id to WidgetUpdater.update, so every
 * widget gets its own RemoteViews push.
 */
package ru.ninja.rsreu.ninja_rsreu;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import unnamed.WidgetUpdater;

// The home-screen widget: each placed widget the system updates is drawn from the stored fields.
public class RadioNinjaWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // An empty id array redraws nothing.
        for (int id : appWidgetIds) {
            WidgetUpdater.update(context, appWidgetManager, id);
        }
    }
}
