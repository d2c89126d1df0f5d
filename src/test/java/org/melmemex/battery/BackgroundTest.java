/*
 * Tests BatteryService and the app's receivers by sending broadcasts. Battery broadcasts are
 * checked for the percent, charging, temperature, voltage and plugged-time values stored in
 * Settings, and for the widget update. Also checked: the saver profile turning on once at the low
 * level and restoring Wi-Fi once on charge, even across a service restart; the low-battery option
 * taking effect while already low; toasts on profile changes; start on boot and on widget update;
 * and the widget's level display and click.
 */
package org.melmemex.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.calretro.common.Settings;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melmemex.battery.core.BatterySaverProfile;
import org.melmemex.battery.core.BatteryService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	private Application app;
	private Settings settings;
	private WifiManager wifi;

	@Before
	public void setUp() {
		// Robolectric gives each test a fresh application, so stored settings and the faked Wi-Fi
		// state do not carry over between tests.
		app = RuntimeEnvironment.getApplication();
		settings = new Settings(app);
		wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
	}

	/**
	 * Temperature and voltage are offset by the level, so every reading carries distinct values
	 * for the min, max and capacity checks. Idling the looper delivers the broadcast to the
	 * registered receivers.
	 */
	private void battery(int level, int scale, int plugged) {
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 250 + level).putExtra(BatteryManager.EXTRA_VOLTAGE, 3000 + level));
		App.idle();
	}

	@Test
	public void serviceStoresBatteryStateAndTellsTheWidget() throws Exception {
		Robolectric.buildService(BatteryService.class).create();

		// 45 on a scale of 50 is stored as 45 * 100 / 50 = 90.
		battery(45, 50, BatteryManager.BATTERY_PLUGGED_AC);
		assertEquals(90, settings.getInt("runtime.battery.level"));
		assertTrue(settings.getBoolean("runtime.battery.charging"));
		// Index 0 is the battery broadcast this test sent, so index 1 is the first broadcast the
		// service sent after it.
		assertEquals(BatteryWidget.ACTION_WIDGET_RECEIVER,
				shadowOf(app).getBroadcastIntents().get(1).getAction());

		battery(30, 50, BatteryManager.BATTERY_PLUGGED_AC);
		battery(40, 50, BatteryManager.BATTERY_PLUGGED_AC);
		// Levels 45, 30 and 40 send temperatures 295, 280 and 290, giving a min of 280 and a max
		// of 295. 3045 is the voltage sent with level 45, the highest of the three.
		assertEquals(280, settings.getInt("runtime.battery.mintemp"));
		assertEquals(295, settings.getInt("runtime.battery.maxtemp"));
		assertEquals(3045, settings.getInt("runtime.battery.totalcap"));

		// The 30 ms sleep makes the span on the charger last at least that long before the unplug.
		// The next span on the charger is shorter, so the stored maximum stays the same.
		Thread.sleep(30);
		battery(40, 50, 0);
		long longest = settings.getLong("runtime.battery.maxtime");
		assertTrue(longest >= 30);
		battery(40, 50, BatteryManager.BATTERY_PLUGGED_AC);
		battery(40, 50, 0);
		assertEquals(longest, settings.getLong("runtime.battery.maxtime"));
	}

	@Test
	public void percentAndChargingRules() {
		Robolectric.buildService(BatteryService.class).create();

		// USB counts as charging and wireless does not; a scale of -1 stores a level of -1.
		battery(50, 100, BatteryManager.BATTERY_PLUGGED_USB);
		assertEquals(50, settings.getInt("runtime.battery.level"));
		assertTrue(settings.getBoolean("runtime.battery.charging"));
		battery(50, 100, BatteryManager.BATTERY_PLUGGED_WIRELESS);
		assertFalse(settings.getBoolean("runtime.battery.charging"));
		battery(50, -1, 0);
		assertEquals(-1, settings.getInt("runtime.battery.level"));
	}

	@Test
	public void lowBatteryTurnsTheSaverOnOnceAndOffOnce() {
		// profileWireless makes Wi-Fi one of the settings the saver turns off.
		settings.setBoolean("battery.profileWireless", true);
		wifi.setWifiEnabled(true);
		Robolectric.buildService(BatteryService.class).create();

		// 31 is above the default level of 30, so the saver stays off; 30 itself turns it on.
		battery(31, 100, 0);
		assertFalse(settings.getBoolean("battery.profile.enabled"));
		battery(30, 100, 0);
		assertTrue(settings.getBoolean("battery.profile.enabled"));
		assertFalse(wifi.isWifiEnabled());

		// Once the saver is on, another low reading does not apply it again, so Wi-Fi turned on by
		// the user stays on.
		wifi.setWifiEnabled(true);
		battery(29, 100, 0);
		assertTrue(wifi.isWifiEnabled());

		// Plugging in turns the saver off and sets Wi-Fi back to the on state it had before the
		// saver, even though it was off at that moment.
		wifi.setWifiEnabled(false);
		battery(29, 100, BatteryManager.BATTERY_PLUGGED_AC);
		assertFalse(settings.getBoolean("battery.profile.enabled"));
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void aRestartedServiceKeepsTheStateToRestore() {
		settings.setBoolean("battery.profileWireless", true);
		wifi.setWifiEnabled(true);
		// The first service turns Wi-Fi off at 30 and is then destroyed. Wi-Fi still comes back on
		// charge under the new service, so the state to restore outlives the service.
		ServiceController<BatteryService> service = Robolectric.buildService(BatteryService.class).create();
		battery(30, 100, 0);
		service.destroy();
		Robolectric.buildService(BatteryService.class).create();

		battery(29, 100, 0);
		battery(29, 100, BatteryManager.BATTERY_PLUGGED_AC);
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void turningTheLowBatteryOptionOnWhileLowTurnsTheSaverOn() {
		// With the option off, a level of 20 leaves the saver off. Turning the option on enables
		// the saver with no new battery broadcast and no idle in between, so the setting change
		// alone triggers it.
		settings.setBoolean("battery.low.automatic", false);
		Robolectric.buildService(BatteryService.class).create();
		battery(20, 100, 0);
		assertFalse(settings.getBoolean("battery.profile.enabled"));

		settings.setBoolean("battery.low.automatic", true);
		assertTrue(settings.getBoolean("battery.profile.enabled"));
	}

	@Test
	public void profileChangeShowsAToast() {
		Robolectric.buildService(BatteryService.class).create();

		// Enabling the profile and then sending a Wi-Fi state change shows the enabled toast;
		// turning Wi-Fi on and sending another change shows the disabled one.
		new BatterySaverProfile(app).setEnabled(true);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		App.idle();
		assertEquals(app.getString(R.string.service_battery_saver_enabled), ShadowToast.getTextOfLatestToast());

		wifi.setWifiEnabled(true);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		App.idle();
		assertEquals(app.getString(R.string.service_battery_saver_disabled), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bootStartsTheService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		App.idle();

		assertEquals(BatteryService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** The home screen's copy of the widget, as the manifest's BatteryWidget last pushed it. */
	private View widget() throws Exception {
		// Reads the private m_views field of the BatteryWidget instance registered for
		// ACTION_WIDGET_RECEIVER, then applies it to inflate a real View.
		Field views = BatteryWidget.class.getDeclaredField("m_views");
		views.setAccessible(true);
		return ((RemoteViews) views.get(shadowOf(app).getReceiversForIntent(
				new Intent(BatteryWidget.ACTION_WIDGET_RECEIVER)).get(0))).apply(app, null);
	}

	@Test
	public void widgetShowsTheLevelAndOpensTheApp() throws Exception {
		// A widget update for widget id 1 is expected to start BatteryService as well.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 1 }));
		App.idle();
		assertEquals(BatteryService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Charging is never set here, so it reads false, which gives the on-battery icon next to
		// 70% and a bar at 70.
		settings.setInt("runtime.battery.level", 70);
		app.sendBroadcast(new Intent(BatteryWidget.ACTION_WIDGET_RECEIVER));
		App.idle();

		View view = widget();
		assertEquals("70%", ((TextView) view.findViewById(R.id.batteryLevel)).getText().toString());
		assertEquals(70, ((ProgressBar) view.findViewById(R.id.batteryProgress)).getProgress());
		assertEquals(R.drawable.onbattery, shadowOf(((ImageView) view.findViewById(R.id.batteryStatus))
				.getDrawable()).getCreatedFromResId());
		// Clicking the widget's root view is expected to open MainActivity.
		view.performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
