/*
 * Robolectric tests check that device settings are both shown and changed. The device tab lists
 * one switch per setting, reads the real system state into it and writes the state back when it is
 * toggled. DeviceSettings reports screen timeout and brightness as on or off and, after turning
 * them off and on again, puts back the values it saved. Each test first writes system values
 * through the content resolver, then calls the code and reads the values back.
 */
package org.melmemex.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings.System;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.calretro.common.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melmemex.battery.core.DeviceSettings;
import org.melmemex.battery.core.SettingsContants.SettingsType;
import org.melmemex.battery.ui.Switch;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	@Test
	public void oneSwitchPerSettingShowsAndChangesTheDevice() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Rotation is set on and Wi-Fi off before the activity starts, so the switches built at
		// start-up must show these two opposite states; a switch that ignored the device would
		// fail one of the checks below.
		System.putInt(context.getContentResolver(), System.ACCELEROMETER_ROTATION, 1);
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		Activity activity = App.start().get();
		LinearLayout rows = (LinearLayout) App.tab(activity, 2).findViewById(R.id.settingsContainer);
		// Ten rows, one per setting; row 0 is taken as Wi-Fi and row 4 as auto-rotate, so
		// reordering the settings list breaks this test.
		assertEquals(10, rows.getChildCount());

		View wifiRow = rows.getChildAt(0);
		View rotateRow = rows.getChildAt(4);
		assertEquals(activity.getString(R.string.settings_autorotate),
				((TextView) rotateRow.findViewById(R.id.itemTitle)).getText().toString());
		assertTrue(((Switch) rotateRow.findViewById(R.id.itemCheck)).isChecked());
		assertFalse(((Switch) wifiRow.findViewById(R.id.itemCheck)).isChecked());

		// A click on the whole row, not on the switch itself, must toggle the setting: rotation
		// goes from 1 to 0.
		rotateRow.performClick();
		assertEquals(0, System.getInt(context.getContentResolver(), System.ACCELEROMETER_ROTATION));
		((Switch) wifiRow.findViewById(R.id.itemCheck)).setChecked(true);
		// Checking the switch directly must reach the WifiManager as well, turning Wi-Fi on.
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void screenTimeoutKeepsTheLongTimeoutToRestore() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ContentResolver resolver = context.getContentResolver();
		DeviceSettings device = new DeviceSettings(context);

		// A timeout equal to MINIMUM_TIMEOUT reads as off; another value, here -1, reads as on.
		System.putInt(resolver, System.SCREEN_OFF_TIMEOUT, DeviceSettings.MINIMUM_TIMEOUT);
		assertFalse(device.getSettings(SettingsType.ScreenTimeout));
		System.putInt(resolver, System.SCREEN_OFF_TIMEOUT, -1);
		assertTrue(device.getSettings(SettingsType.ScreenTimeout));

		System.putInt(resolver, System.SCREEN_OFF_TIMEOUT, 60000);
		device.setSettings(SettingsType.ScreenTimeout, false);
		// The second off call must not save the minimum over the stored 60000, or the restore
		// below would bring back MINIMUM_TIMEOUT instead of 60000.
		device.setSettings(SettingsType.ScreenTimeout, false);
		assertEquals(DeviceSettings.MINIMUM_TIMEOUT, System.getInt(resolver, System.SCREEN_OFF_TIMEOUT));
		device.setSettings(SettingsType.ScreenTimeout, true);
		assertEquals(60000, System.getInt(resolver, System.SCREEN_OFF_TIMEOUT));

		// A timeout of 40000000 is not kept as its value: turning off stores -1 under
		// previous.screen.timeout instead.
		System.putInt(resolver, System.SCREEN_OFF_TIMEOUT, 40000000);
		device.setSettings(SettingsType.ScreenTimeout, false);
		assertEquals(-1, new Settings(context).getInt("previous.screen.timeout"));
	}

	@Test
	public void brightnessDimsToTheMinimumAndRestoresModeAndLevel() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ContentResolver resolver = context.getContentResolver();
		DeviceSettings device = new DeviceSettings(context);
		int manual = System.SCREEN_BRIGHTNESS_MODE_MANUAL;
		int automatic = System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;

		System.putInt(resolver, System.SCREEN_BRIGHTNESS_MODE, manual);
		// Off means manual mode at MINIMUM_BACKLIGHT; switching only the mode to automatic is
		// enough for it to read as on.
		System.putInt(resolver, System.SCREEN_BRIGHTNESS, DeviceSettings.MINIMUM_BACKLIGHT);
		assertFalse(device.getSettings(SettingsType.ScreenLight));
		System.putInt(resolver, System.SCREEN_BRIGHTNESS_MODE, automatic);
		assertTrue(device.getSettings(SettingsType.ScreenLight));

		System.putInt(resolver, System.SCREEN_BRIGHTNESS, 200);
		device.setSettings(SettingsType.ScreenLight, false);
		// As with the timeout, a repeated off must keep the saved mode and level, so turning it on
		// restores automatic mode and level 200.
		device.setSettings(SettingsType.ScreenLight, false);
		assertEquals(manual, System.getInt(resolver, System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(DeviceSettings.MINIMUM_BACKLIGHT, System.getInt(resolver, System.SCREEN_BRIGHTNESS));
		device.setSettings(SettingsType.ScreenLight, true);
		assertEquals(automatic, System.getInt(resolver, System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(200, System.getInt(resolver, System.SCREEN_BRIGHTNESS));
	}
}
