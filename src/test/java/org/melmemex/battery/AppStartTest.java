/*
 * Launches the app through its launcher intent and checks the first screen. It checks the tab
 * titles in order, a hidden ad view, that BatteryService was started and that the low-level
 * default is 30, then renders the screen to a PNG. A second test checks that menu item 1 starts a
 * chooser wrapping a SEND intent with the share text.
 */
package org.melmemex.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.calretro.common.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melmemex.battery.core.BatteryService;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	/** The README's start command: launches the app, prints its tabs and saves the screen. */
	@Test
	public void startsOnTheMainScreenWithItsTabsAndService() throws Exception {
		Activity activity = App.start().get();

		assertTrue(activity instanceof MainActivity);
		// The tabs view's first child holds one TextView per tab, so its children are read in tab
		// order.
		LinearLayout tabs = (LinearLayout) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			titles.append(i > 0 ? " | " : "").append(((TextView) tabs.getChildAt(i)).getText());
		}
		assertEquals("Dashboard | Saver profile | Device | Apps", titles.toString());
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
		assertEquals(BatteryService.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(30, new Settings(activity).getInt("battery.low.level"));

		View screen = activity.getWindow().getDecorView();
		// The decor view has a size because setup() laid it out; createBitmap rejects a zero width
		// or height.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + activity.getLocalClassName() + ", tabs: " + titles
				+ "; screen saved to target/main-screen.png");
	}

	@Test
	public void shareSendsAChooserWithTheShareText() throws Exception {
		Activity activity = App.start().get();

		// RoboMenuItem(1) stands in for a selected menu item whose id is 1.
		activity.onOptionsItemSelected(new RoboMenuItem(1));

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A chooser carries the intent it offers in EXTRA_INTENT, so the SEND intent is read from
		// there.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(activity.getString(R.string.app_share), send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
