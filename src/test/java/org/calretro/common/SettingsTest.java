/*
 * Checks Settings against Robolectric's SharedPreferences. It expects defaults already registered
 * for the battery.low keys, false or 0 for unknown keys, and values written by one instance to be
 * read by another. It also checks that comma-stored float arrays come back trimmed or zero-padded
 * to the asked size, and that an observer hears changes from other instances and other threads on
 * the main thread until it is removed.
 */
package org.calretro.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void defaultsAnswerUntilAValueIsSetAndMissingKeysReadFalseOrZero() {
		Settings settings = new Settings(context);
		// These hold only if setDefaultValue ran earlier for these keys, because a new Settings
		// never writes defaults itself.
		assertEquals(30, settings.getInt("battery.low.level"));
		assertTrue(settings.getBoolean("battery.low.automatic"));
		assertFalse(settings.getBoolean("never.set"));
		assertEquals(0, settings.getInt("never.set"));
		assertEquals(0, settings.getLong("never.set"));

		settings.setInt("battery.low.level", 50);
		settings.setBoolean("battery.low.automatic", false);
		// 1L << 40 lies outside the int range, so reading it back checks that the full long is
		// kept.
		settings.setLong("runtime.battery.maxtime", 1L << 40);
		Settings other = new Settings(context);
		assertEquals(50, other.getInt("battery.low.level"));
		assertFalse(other.getBoolean("battery.low.automatic"));
		assertEquals(1L << 40, other.getLong("runtime.battery.maxtime"));
	}

	@Test
	public void arraysHaveTheAskedSizeWithZerosWhereNothingIsStored() {
		Settings settings = new Settings(context);
		// An unset key reads as an empty string, which gives zeros of the asked length.
		assertArrayEquals(new float[3], settings.getArray("chart.value.cpu", 3), 0);

		settings.setArray("chart.value.cpu", new float[] { 1.5f, 2, 3 });
		assertArrayEquals(new float[] { 1.5f, 2, 3 }, settings.getArray("chart.value.cpu", 3), 0);
		// Asking for more values than were stored pads the end with 0, and asking for fewer drops
		// the rest.
		assertArrayEquals(new float[] { 1.5f, 2, 3, 0 }, settings.getArray("chart.value.cpu", 4), 0);
		assertArrayEquals(new float[] { 1.5f }, settings.getArray("chart.value.cpu", 1), 0);
	}

	@Test
	public void observersHearChangesFromAnyInstanceOnTheMainThread() throws Exception {
		final List<String> heard = new ArrayList<String>();
		final List<Thread> threads = new ArrayList<Thread>();
		Settings.Observer observer = new Settings.Observer() {
			@Override
			public void onPreferenceChanged(String key) {
				heard.add(key);
				threads.add(Thread.currentThread());
			}
		};
		Settings settings = new Settings(context);
		settings.addObserver(observer);

		// A separate instance does the write; the observer still hears it because every instance
		// registers on the same default SharedPreferences.
		new Settings(context).setInt("runtime.battery.level", 42);
		Thread writer = new Thread(new Runnable() {
			@Override
			public void run() {
				new Settings(context).setBoolean("battery.profile.enabled", true);
			}
		});
		writer.start();
		writer.join();
		// A write made off the main thread has its listener call posted to the main looper, so it
		// runs only when the looper idles, and on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[runtime.battery.level, battery.profile.enabled]", heard.toString());
		assertEquals(Looper.getMainLooper().getThread(), threads.get(1));

		settings.removeObserver(observer);
		// apply on the main thread notifies listeners right away, so checking the size with no
		// idle still shows that the removed observer heard nothing.
		new Settings(context).setInt("runtime.battery.level", 43);
		assertEquals(2, heard.size());
	}
}
