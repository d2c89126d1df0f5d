/*
 * Lists the running apps from the ActivityManager's running processes, one Task per package,
 * labelled through the PackageManager, and ends an app's background processes.
 */
package org.melmemex.battery.core;

import android.app.ActivityManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaskManager {

	private ActivityManager activityManager;
	private PackageManager packageManager;

	public TaskManager(ActivityManager activityManager, PackageManager packageManager) {
		this.activityManager = activityManager;
		this.packageManager = packageManager;
	}

	public List<Task> getRunningTasks() {
		// A LinkedHashMap drops packages that several processes share and keeps first-seen order.
		// For example, processes listing [a, b] and then [b] give the tasks a, then b.
		Map<String, Task> tasks = new LinkedHashMap<String, Task>();
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		// A null process list from getRunningAppProcesses gives an empty result rather than an
		// exception.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				for (String packageName : process.pkgList) {
					if (!tasks.containsKey(packageName)) {
						tasks.put(packageName, new Task(packageName, getLabel(packageName)));
					}
				}
			}
		}
		// A fresh list is returned on each call, so the caller may keep or change it without
		// touching the map.
		return new ArrayList<Task>(tasks.values());
	}

	private String getLabel(String packageName) {
		try {
			return packageManager.getApplicationLabel(
					packageManager.getApplicationInfo(packageName, 0)).toString();
		} catch (PackageManager.NameNotFoundException ex) {
			// A package that the PackageManager cannot find is labelled with its package name.
			return packageName;
		}
	}

	/**
	 * killBackgroundProcesses ends only processes of that package that are in the background, so a
	 * foreground app keeps running.
	 */
	public void endApp(String packageName) {
		activityManager.killBackgroundProcesses(packageName);
	}
}
