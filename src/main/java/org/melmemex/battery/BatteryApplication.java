/*
 * Registers default values for settings when the process starts, before any activity, service or
 * widget reads them.
 */
package org.melmemex.battery;

import android.app.Application;

import org.melmemex.battery.core.SettingsContants;
import org.calretro.common.Settings;

public class BatteryApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		loadDefaultSettings();
	}

	private void loadDefaultSettings() {
		for (int i = 0; i < SettingsContants.SettingsTypes.length; i++) {
			SettingsContants.SettingsType type = SettingsContants.SettingsTypes[i];
			// One key per SettingsType, enabled by default and named "battery.profile" followed by
			// the type's string form.
			Settings.setDefaultValue("battery.profile"+type, true);
		}
		
		// 0 selects the 5000 ms chart interval in DashboardFragment.
		Settings.setDefaultValue("chart.query.speed", 0);
		Settings.setDefaultValue("battery.low.level", 30);
		Settings.setDefaultValue("battery.low.automatic", true);
		Settings.setDefaultValue("battery.airplane.start", 0);
		Settings.setDefaultValue("battery.airplane.end", 6);
		
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
