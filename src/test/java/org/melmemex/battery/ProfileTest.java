/*
 * Robolectric tests cover the profile tab and the night airplane schedule. Checkbox rows store
 * their choices in Settings and keep them through a pause and resume. The low-battery and night
 * options open dialogs whose OK stores the level or hours and turns the option on, while Cancel
 * unchecks it. AirplaneAlarm schedules its next alarm at the coming start or end hour and sets
 * airplane mode on or off from the stored hours. Preference keys are written and read by string
 * name, so they must match the names the app uses.
 */
package org.melmemex.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings.Global;
import android.provider.Settings.System;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import org.calretro.common.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melmemex.battery.core.AirplaneAlarm;
import org.melmemex.battery.ui.SmartProgress;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void oneKeptCheckboxPerSettingThroughPauseAndResume() throws Exception {
		ActivityController<Activity> app = App.start();
		View page = App.tab(app.get(), 1);
		LinearLayout rows = (LinearLayout) page.findViewById(R.id.settingsContainer);
		// Ten rows with one checkbox per setting; row 0 stores under battery.profileWireless, and
		// a click on the row clears it.
		assertEquals(10, rows.getChildCount());

		rows.getChildAt(0).performClick();
		assertFalse(new Settings(app.get()).getBoolean("battery.profileWireless"));

		// After pause and resume the list must still have ten rows rather than a second set built
		// on top. Each checkbox must show its stored value: row 0 cleared, and row 1, left
		// untouched, still checked.
		app.pause().resume();
		assertEquals(10, rows.getChildCount());
		assertFalse(((CheckBox) rows.getChildAt(0).findViewById(R.id.itemCheck)).isChecked());
		assertTrue(((CheckBox) rows.getChildAt(1).findViewById(R.id.itemCheck)).isChecked());
	}

	@Test
	public void lowBatteryOptionAsksForTheLevel() throws Exception {
		Activity activity = App.start().get();
		View page = App.tab(activity, 1);
		Settings settings = new Settings(activity);
		CheckBox check = (CheckBox) page.findViewById(R.id.checkBatteryLow);
		// The low-battery option starts checked; a click on its container turns it off and stores
		// false.
		assertTrue(check.isChecked());

		page.findViewById(R.id.containerBatteryLow).performClick();
		assertFalse(settings.getBoolean("battery.low.automatic"));

		// Checking the box opens the level dialog instead of turning the option on at once; the
		// option is stored only on OK.
		check.setChecked(true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((SmartProgress) dialog.findViewById(R.id.autoSaverLevelSeek)).setProgress(1);
		// Seek position 1 maps to 20 percent, which the dialog shows and OK stores as
		// battery.low.level.
		assertEquals("Turn the saver on at 20%",
				((TextView) dialog.findViewById(R.id.selectedValue)).getText().toString());
		dialog.findViewById(R.id.levelOK).performClick();
		assertEquals(20, settings.getInt("battery.low.level"));
		assertTrue(settings.getBoolean("battery.low.automatic"));
		assertEquals(activity.getString(R.string.saver_settings_battery_low_option, 20),
				((TextView) page.findViewById(R.id.textBatteryLow)).getText().toString());

		// Unchecking and checking again reopens the dialog; Cancel must undo the check, so both
		// the box and the stored flag stay false.
		check.setChecked(false);
		check.setChecked(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.levelCancel).performClick();
		assertFalse(check.isChecked());
		assertFalse(settings.getBoolean("battery.low.automatic"));
	}

	/**
	 * Fills the latest dialog with start and end hour text and presses OK. The dialog is returned
	 * so callers can tell a refused interval (still showing) from an accepted one (closed).
	 */
	private static Dialog enterHours(String start, String end) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.startHour)).setText(start);
		((EditText) dialog.findViewById(R.id.endHour)).setText(end);
		dialog.findViewById(R.id.intervalOK).performClick();
		return dialog;
	}

	@Test
	public void nightAirplaneModeTakesAValidIntervalAndSchedulesTheAlarm() throws Exception {
		Activity activity = App.start().get();
		View page = App.tab(activity, 1);
		Settings settings = new Settings(activity);

		page.findViewById(R.id.containerAirplaneNight).performClick();
		// Each pair must be refused, with the dialog left open and the invalid-interval toast
		// shown: empty or non-numeric start, equal hours, end before start, a negative start, and
		// 3 to 13.
		String[][] rejected = { { "", "6" }, { "x", "6" }, { "5", "5" }, { "6", "2" }, { "-1", "4" }, { "3", "13" } };
		for (String[] pair : rejected) {
			// Resetting the toasts ensures the toast checked belongs to this pair, not to an
			// earlier one.
			ShadowToast.reset();
			assertTrue(enterHours(pair[0], pair[1]).isShowing());
			assertEquals(activity.getString(R.string.interval_time_invalid), ShadowToast.getTextOfLatestToast());
		}
		// None of the refused pairs may turn the option on.
		assertFalse(settings.getBoolean("battery.airplane.automatic"));

		// 1 to 5 is accepted: the dialog closes, both hours and the flag are stored, the row text
		// shows them and an alarm is scheduled.
		assertFalse(enterHours("1", "5").isShowing());
		assertEquals(1, settings.getInt("battery.airplane.start"));
		assertEquals(5, settings.getInt("battery.airplane.end"));
		assertTrue(settings.getBoolean("battery.airplane.automatic"));
		assertEquals(activity.getString(R.string.saver_settings_airplane_night_option, 1, 5),
				((TextView) page.findViewById(R.id.textAirplaneNight)).getText().toString());
		assertTrue(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm() != null);

		// Unchecking and checking again reopens the interval dialog; Cancel must leave both the
		// box and the flag off.
		CheckBox check = (CheckBox) page.findViewById(R.id.checkAirplaneNight);
		check.setChecked(false);
		check.setChecked(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.intervalCancel).performClick();
		assertFalse(check.isChecked());
		assertFalse(settings.getBoolean("battery.airplane.automatic"));
	}

	/** Schedules with the hours given and returns the hours from today's midnight to the alarm. */
	private static long nextAlarmHours(int start, int end) {
		Context context = RuntimeEnvironment.getApplication();
		Settings settings = new Settings(context);
		// resetAlarm reads the schedule from Settings, so the schedule must be written before the
		// next trigger is computed.
		settings.setBoolean("battery.airplane.automatic", true);
		settings.setInt("battery.airplane.start", start);
		settings.setInt("battery.airplane.end", end);
		AirplaneAlarm.resetAlarm(context);
		// The trigger time is measured from today's midnight, so the result is an hour of the day,
		// plus 24 when the alarm falls tomorrow.
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		long at = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().triggerAtTime;
		// Integer division gives whole hours: an alarm at 11:00 today gives 11, and one at 10:00
		// tomorrow gives 34.
		return (at - midnight.getTimeInMillis()) / 3600000L;
	}

	@Test
	public void alarmIsSetForTheNextStartOrEndHour() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Say the current hour is 10. For 10 to 11 the start hour is passed over, so the alarm is
		// at the end, 11. For 11 to 12 it is at the start, 11. For 10 to 10 it falls to the same
		// hour tomorrow, 34.
		assertEquals(hour + 1, nextAlarmHours(hour, hour + 1));
		assertEquals(hour + 1, nextAlarmHours(hour + 1, hour + 2));
		assertEquals(hour + 24, nextAlarmHours(hour, hour));
	}

	@Test
	public void alarmSetsAirplaneModeByTheHour() {
		Context context = RuntimeEnvironment.getApplication();
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		Settings settings = new Settings(context);
		settings.setBoolean("battery.airplane.automatic", true);
		settings.setInt("battery.airplane.start", hour);
		settings.setInt("battery.airplane.end", hour + 1);

		// The current hour is the start of the stored window, so the broadcast must turn airplane
		// mode on.
		context.sendBroadcast(new Intent(context, AirplaneAlarm.class));
		App.idle();
		// The default is the opposite of the expected 1, so an unset value cannot pass.
		assertEquals(1, System.getInt(context.getContentResolver(), System.AIRPLANE_MODE_ON, 0));

		settings.setInt("battery.airplane.start", hour + 1);
		settings.setInt("battery.airplane.end", hour + 2);
		// Now the window starts next hour, so the same broadcast must turn airplane mode off.
		context.sendBroadcast(new Intent(context, AirplaneAlarm.class));
		App.idle();
		// Again the default is the opposite of the expected 0, so only a written value passes.
		assertEquals(0, System.getInt(context.getContentResolver(), System.AIRPLANE_MODE_ON, 1));
		// Handling the broadcast also schedules the next alarm, whose pending intent targets
		// AirplaneAlarm again.
		assertEquals(AirplaneAlarm.class.getName(), shadowOf(shadowOf((AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation)
				.getSavedIntent().getComponent().getClassName());
	}
}
