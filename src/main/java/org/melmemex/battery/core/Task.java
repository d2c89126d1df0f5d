/*
 * One running app: its package name and the label the list shows.
 */
package org.melmemex.battery.core;

public class Task {

	private String packageName;
	private String name;

	public Task(String packageName, String name) {
		this.packageName = packageName;
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getName() {
		return name;
	}
}
