package org.melmemex.battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android does and reaches into its tabs. */
final class App {

	private App() {
	}

	/** Launches the manifest's launcher activity for this package. */
	@SuppressWarnings("unchecked")
	static ActivityController<Activity> start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("org.melmemex.battery");
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
				launch.getComponent().getClassName());
		ActivityController<Activity> controller = (ActivityController<Activity>) Robolectric
				.buildActivity(type, launch).setup();
		idle();
		return controller;
	}

	/** Selects tab index and returns that page's view. */
	static View tab(Activity activity, int index) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(index, false);
		idle();
		return ((MainActivity) activity).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + index).getView();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for JobRunner's background threads, then runs what they posted. */
	static void finishJobs() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Thread-")) {
				thread.join(10000);
			}
		}
		idle();
	}
}
