/*
 * Draws the home-screen battery widget from runtime values stored in Settings. Both the system
 * update callback and the ACTION_WIDGET_RECEIVER broadcast lead to updateView. It fills the shared
 * RemoteViews with the level text, a 0 to 100 progress bar and a charging or battery icon, makes a
 * tap open MainActivity, and pushes the layout to every instance of this provider. onUpdate also
 * starts BatteryService.
 */
package org.melmemex.battery;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import org.melmemex.battery.core.BatteryService;
import org.calretro.common.Settings;

public class BatteryWidget extends AppWidgetProvider {

	public static final String ACTION_WIDGET_RECEIVER = "org.melmemex.ActionBatteryChanged";
	private RemoteViews m_views = new RemoteViews("org.melmemex.battery", R.layout.widget_battery);

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		BatteryService.start(context);

		updateView(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(ACTION_WIDGET_RECEIVER)) {
			updateView(context);
		}

		// Passed on to the superclass in every case, so standard widget broadcasts still reach
		// onUpdate.
		super.onReceive(context, intent);
	}

	private void updateView(Context context) {
		Settings settings = new Settings(context);

		int level = settings.getInt("runtime.battery.level");
		boolean charging = settings.getBoolean("runtime.battery.charging");

		String format = context.getString(R.string.widget_battery_percent);
		String text = String.format(format, level);

		m_views.setTextViewText(R.id.batteryLevel, text);
		m_views.setProgressBar(R.id.batteryProgress, 100, level, false);

		if (charging) {
			m_views.setImageViewResource(R.id.batteryStatus, R.drawable.oncharge);
		} else {
			m_views.setImageViewResource(R.id.batteryStatus, R.drawable.onbattery);
		}

		Intent intent = new Intent(context, MainActivity.class);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

		m_views.setOnClickPendingIntent(R.id.widgetContainer, pendingIntent);

		// Targeting the provider component rather than the given ids updates every placed widget
		// at once.
		ComponentName thisWidget = new ComponentName(context, BatteryWidget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(thisWidget, m_views);
	}
}
