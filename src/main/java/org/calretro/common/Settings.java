/*
 * The app's key/value store, on the app's default SharedPreferences. Values registered with
 * setDefaultValue are what the getters return for a key never set; any other missing key reads
 * false or 0. Observers hear the key of every change made through any instance, on the main
 * thread, because all instances share the one SharedPreferences and its listeners.
 */
package org.calretro.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class Settings {

	public interface Observer {
		void onPreferenceChanged(String key);
	}

	private static final Map<String, Object> defaults = new HashMap<String, Object>();

	private Context context;
	private SharedPreferences preferences;
	/**
	 * SharedPreferences holds its listeners weakly, so each one is kept here while its observer is
	 * added.
	 */
	private Map<Observer, SharedPreferences.OnSharedPreferenceChangeListener> listeners =
			new HashMap<Observer, SharedPreferences.OnSharedPreferenceChangeListener>();

	public Settings(Context context) {
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void setDefaultValue(String key, boolean value) {
		defaults.put(key, value);
	}

	public static void setDefaultValue(String key, int value) {
		defaults.put(key, value);
	}

	public Context getContext() {
		return context;
	}

	public boolean getBoolean(String key) {
		Object value = defaults.get(key);
		return preferences.getBoolean(key, value instanceof Boolean ? (Boolean) value : false);
	}

	public int getInt(String key) {
		Object value = defaults.get(key);
		return preferences.getInt(key, value instanceof Integer ? (Integer) value : 0);
	}

	public long getLong(String key) {
		return preferences.getLong(key, 0);
	}

	public void setBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public void setInt(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	public void setLong(String key, long value) {
		preferences.edit().putLong(key, value).apply();
	}

	/**
	 * Returns size values, stored as one comma-separated string; positions with nothing stored
	 * read 0.
	 */
	public float[] getArray(String key, int size) {
		float[] values = new float[size];
		String stored = preferences.getString(key, "");
		if (stored.length() > 0) {
			String[] parts = stored.split(",");
			for (int i = 0; i < size && i < parts.length; i++) {
				values[i] = Float.parseFloat(parts[i]);
			}
		}
		return values;
	}

	public void setArray(String key, float[] values) {
		StringBuilder stored = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			stored.append(i > 0 ? "," : "").append(values[i]);
		}
		preferences.edit().putString(key, stored.toString()).apply();
	}

	public void addObserver(final Observer observer) {
		SharedPreferences.OnSharedPreferenceChangeListener listener =
				new SharedPreferences.OnSharedPreferenceChangeListener() {
					@Override
					public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
						observer.onPreferenceChanged(key);
					}
				};
		listeners.put(observer, listener);
		preferences.registerOnSharedPreferenceChangeListener(listener);
	}

	public void removeObserver(Observer observer) {
		SharedPreferences.OnSharedPreferenceChangeListener listener = listeners.remove(observer);
		if (listener != null) {
			preferences.unregisterOnSharedPreferenceChangeListener(listener);
		}
	}
}
