/*
 * Drives the dashboard at tab index 0. It checks that the battery level, bar and icon follow
 * Settings, including changes made while another tab is shown. It checks that the saver switch
 * runs a progress-dialog job that turns Wi-Fi off and back on while leaving auto-rotate alone, and
 * that the usage chart samples on a timer, is seeded from stored history, saves its history on
 * pause and restores it on resume. It also checks that CPU queries do not pile up open files and
 * that the battery row opens power usage only when something resolves it.
 */
package org.melmemex.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings.System;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.calretro.common.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melmemex.battery.core.DeviceStats;
import org.melmemex.battery.ui.Switch;
import org.melmemex.battery.ui.UsageChart;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Test
	public void showsTheBatteryAndFollowsTheService() throws Exception {
		Activity activity = App.start().get();
		View page = App.tab(activity, 0);

		// No idle follows these writes, so the page must update from the settings change directly
		// on the main thread.
		new Settings(activity).setInt("runtime.battery.level", 45);
		new Settings(activity).setBoolean("runtime.battery.charging", true);

		assertEquals("45%", ((TextView) page.findViewById(R.id.batteryLevel)).getText().toString());
		assertEquals(45, ((ProgressBar) page.findViewById(R.id.batteryProgress)).getProgress());
		assertEquals(R.drawable.oncharge, shadowOf(((ImageView) page.findViewById(R.id.batteryStatus))
				.getDrawable()).getCreatedFromResId());

		// A change made while tab 3 is shown must still appear on returning to tab 0.
		App.tab(activity, 3);
		new Settings(activity).setInt("runtime.battery.level", 50);
		page = App.tab(activity, 0);
		assertEquals("50%", ((TextView) page.findViewById(R.id.batteryLevel)).getText().toString());
	}

	@Test
	public void saverTurnsTheSelectedSettingsOffAndRestoresThem() throws Exception {
		Activity activity = App.start().get();
		View page = App.tab(activity, 0);
		WifiManager wifi = (WifiManager) activity.getSystemService(Activity.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		// Auto-rotate starts on and is excluded from the profile, so it must still be 1 after the
		// saver runs, while Wi-Fi is expected to go off.
		System.putInt(activity.getContentResolver(), System.ACCELEROMETER_ROTATION, 1);
		new Settings(activity).setBoolean("battery.profileAutoRotate", false);

		page.findViewById(R.id.saverStatusContainer).performClick();
		// JobRunner.run shows a ProgressDialog with this message; finishJobs waits for the job's
		// thread, then runs the posted dismiss and UI update.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.dashboard_entering_battery_saver_mode),
				shadowOf(dialog).getMessage().toString());
		App.finishJobs();

		assertFalse(dialog.isShowing());
		assertTrue(new Settings(activity).getBoolean("battery.profile.enabled"));
		assertFalse(wifi.isWifiEnabled());
		assertEquals(1, System.getInt(activity.getContentResolver(), System.ACCELEROMETER_ROTATION));
		assertEquals(activity.getString(R.string.dashboard_battery_saver_enabled),
				((TextView) page.findViewById(R.id.saverStatusText)).getText().toString());
		assertTrue(((Switch) page.findViewById(R.id.saverStatus)).isChecked());

		((Switch) page.findViewById(R.id.saverStatus)).setChecked(false);
		assertEquals(activity.getString(R.string.dashboard_leaving_battery_saver_mode),
				shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		App.finishJobs();

		assertFalse(new Settings(activity).getBoolean("battery.profile.enabled"));
		assertTrue(wifi.isWifiEnabled());
		assertEquals(activity.getString(R.string.dashboard_battery_saver_disabled),
				((TextView) page.findViewById(R.id.saverStatusText)).getText().toString());
	}

	@Test
	public void chartSamplesAtTheChosenSpeedAndKeepsItsHistory() throws Exception {
		Settings settings = new Settings(RuntimeEnvironment.getApplication());
		// With speed 1, the assertions below expect a new sample every 2000 ms.
		settings.setInt("chart.query.speed", 1);
		// The stored CPU history ends in 42. Starting adds one fresh sample, which moves 42 to
		// index 28 and puts the first RAM sample at 29.
		float[] history = new float[30];
		history[29] = 42;
		settings.setArray("chart.value.cpu", history);
		ActivityController<Activity> app = App.start();
		UsageChart chart = (UsageChart) App.tab(app.get(), 0).findViewById(R.id.usageChart);

		assertEquals(42, chart.getCPU()[28], 0);
		assertEquals(0, chart.getRAM()[28], 0);
		assertTrue(chart.getRAM()[29] > 0);

		Thread.sleep(50); // lets /proc/stat move on, as the real interval would
		// 1999 ms adds no sample. One more millisecond adds one, shifting 42 from 28 to 27.
		ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
		assertEquals(42, chart.getCPU()[28], 0);
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(42, chart.getCPU()[27], 0);

		// Pausing saves the RAM history under chart.value.ram. The addValues call then changes the
		// chart, so resume must reload the saved history and add one fresh sample, leaving the
		// kept value at 28.
		app.pause();
		float kept = chart.getRAM()[29];
		assertEquals(kept, settings.getArray("chart.value.ram", 30)[29], 0);
		chart.addValues(0, 0);
		app.resume();
		App.idle();
		assertEquals(kept, chart.getRAM()[28], 0);

		// The count of open descriptors is taken before 100 CPU queries; staying under 10 more
		// shows the queries do not leave their files open.
		int open = new File("/proc/self/fd").list().length;
		DeviceStats stats = new DeviceStats(app.get());
		for (int i = 0; i < 100; i++) {
			stats.beginCPUQuery();
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}

	@Test
	public void batteryRowOpensPowerUsageOnlyWhenOneResolves() throws Exception {
		Activity activity = App.start().get();
		View row = App.tab(activity, 0).findViewById(R.id.batterySubContainer);

		// Nothing resolves ACTION_POWER_USAGE_SUMMARY yet, so the click starts nothing. After a
		// ResolveInfo is registered, the same click starts it.
		row.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.settings";
		info.activityInfo.name = "PowerUsageSummary";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_POWER_USAGE_SUMMARY), info);
		row.performClick();
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
