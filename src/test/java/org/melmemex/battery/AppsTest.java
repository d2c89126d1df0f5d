/*
 * Fakes running processes and installed packages, then drives the Apps tab at index 3. It checks
 * the first list, a refresh that shows up only after a full 3000 ms, and that End kills the chosen
 * package in the background, after which the list shows the new process set with recycled rows
 * relabelled.
 */
package org.melmemex.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melmemex.battery.core.Task;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {

	/**
	 * Each package gets one process that lists only itself, plus an installed package labelled
	 * "App" and the name's last character, so "com.example.b" shows as "App b". Each call replaces
	 * the whole process list.
	 */
	private static void run(String... packages) {
		Context context = RuntimeEnvironment.getApplication();
		List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
		for (String name : packages) {
			RunningAppProcessInfo process = new RunningAppProcessInfo(name, 1, new String[] { name });
			processes.add(process);
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			info.applicationInfo.nonLocalizedLabel = "App " + name.substring(name.length() - 1);
			shadowOf(context.getPackageManager()).installPackage(info);
		}
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
	}

	/**
	 * This reads the adapter's items rather than row views, so it works before the list is laid
	 * out.
	 */
	private static String shown(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.append(i > 0 ? "," : "").append(((Task) list.getAdapter().getItem(i)).getName());
		}
		return names.toString();
	}

	@Test
	public void listsRunningAppsEveryThreeSecondsAndEndsOne() throws Exception {
		run("com.example.a", "com.example.b");
		Activity activity = App.start().get();
		ListView list = (ListView) App.tab(activity, 3).findViewById(R.id.listApps);
		assertEquals("App a,App b", shown(list));

		run("com.example.a", "com.example.b", "com.example.c");
		// 2999 ms leaves the new app c unlisted; one more millisecond reaches 3000 and the refresh
		// picks it up.
		ShadowLooper.idleMainLooper(2999, TimeUnit.MILLISECONDS);
		assertEquals("App a,App b", shown(list));
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals("App a,App b,App c", shown(list));

		// The ListView creates child rows only after measure and layout, and the End button is
		// clicked on one of those rows.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		// b is dropped from the faked processes before End is clicked, so the refresh that follows
		// shows a and c.
		run("com.example.a", "com.example.c");
		list.getChildAt(1).findViewById(R.id.appEnd).performClick();
		App.idle();
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Robolectric records the package passed to killBackgroundProcesses, which shows that row
		// 1's End targeted b.
		assertEquals("com.example.b", shadowOf(manager).getBackgroundPackage());
		assertEquals("App a,App c", shown(list));
		// Row 1 is reused and rebound to c, so its label changes with the new list.
		assertEquals("App c", ((TextView) list.getChildAt(1).findViewById(R.id.appName)).getText().toString());
	}
}
