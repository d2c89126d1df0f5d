/*
 * Lists the toggleable settings and their display titles as two parallel arrays.
 */
package org.melmemex.battery.core;

import org.melmemex.battery.R;

public class SettingsContants {

	public static enum SettingsType {
		Wireless,
		DataNetworks,
		Bluetooth,
		AutoSync,
		AutoRotate,
		ScreenTimeout,
		ScreenLight,
		AudioTouchTone,
		AudioSelection,
		HapticFeedback
	}
	
	/**
	 * Same order as SettingsTitles; index i of each array refers to the same setting, so both
	 * arrays must be edited together.
	 */
	public static SettingsType[] SettingsTypes = new SettingsType[]{
		SettingsType.Wireless,
		SettingsType.DataNetworks,
		SettingsType.Bluetooth,
		SettingsType.AutoSync,
		SettingsType.AutoRotate,
		SettingsType.ScreenTimeout,
		SettingsType.ScreenLight,
		SettingsType.AudioTouchTone,
		SettingsType.AudioSelection,
		SettingsType.HapticFeedback
	};
	
	/**
	 * String resource ids, one for each entry in SettingsTypes at the same index.
	 */
	public static int[] SettingsTitles = new int[]{
		R.string.settings_wireless,
		R.string.settings_datanetwork,
		R.string.settings_bluetooth,
		R.string.settings_autosync,
		R.string.settings_autorotate,
		R.string.settings_screentimeout,
		R.string.settings_screenlight,
		R.string.settings_audiotouchtones,
		R.string.settings_audioselection,
		R.string.settings_hapticfeedback
	};
}
