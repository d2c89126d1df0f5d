/*
 * Applies and reverts a battery-saver profile made of several device settings. setEnabled(true)
 * records the current state of every setting type under "battery.profile.prev" keys, then turns
 * off only the types the user selected. isEnabled reports whether the stored flag is on and every
 * selected type is still off, and it also fills differences with the selected types that are on.
 * setEnabled(false) restores the recorded states, except for types found in the latest
 * differences.
 */
package org.melmemex.battery.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.calretro.common.Settings;

/**
 * Contain of list settings for battry saver.
 */
public class BatterySaverProfile {
	
	private Settings settings;
    private DeviceSettings deviceSettings;

    /**
     * Filled only by isEnabled and cleared by each isEnabled and setEnabled call. Disabling
     * therefore skips exactly the types that the previous isEnabled call found turned back on.
     */
    public List<SettingsContants.SettingsType> differences = new ArrayList<SettingsContants.SettingsType>();
	
	public BatterySaverProfile(Context context) {
        this.settings = new Settings(context);
        this.deviceSettings = new DeviceSettings(context);	
	}

    /**
     * Reads only the stored flag and does not check the device.
     */
    public boolean isEnabledFast() {
        return settings.getBoolean( "battery.profile.enabled" );
    }
	
	public boolean isEnabled() {
		boolean bEnabled = true;
        differences.clear();

		for(SettingsContants.SettingsType type : SettingsContants.SettingsTypes){
			boolean bUse = settings.getBoolean( "battery.profile" + type);			
			if (bUse) {
				boolean bCurrent = deviceSettings.getSettings(type);
				// Example: with two types selected and one of them currently on, bEnabled becomes
				// false and differences holds that one type.
				bEnabled &= !bCurrent;
                if (bCurrent)
                    differences.add(type);
			}
		}
		
		return (settings.getBoolean("battery.profile.enabled") & bEnabled);
	}

    public List<SettingsContants.SettingsType> getDifferences() {
        return differences;
    }

	public void setEnabled(boolean isEnabled) {
		if (isEnabled) {
            //save prev state
            for(SettingsContants.SettingsType type : SettingsContants.SettingsTypes){
                // Every type is recorded, selected or not, so disabling can restore all of them.
                settings.setBoolean( "battery.profile.prev" + type,
                        deviceSettings.getSettings(type));
            }

            //update states
			for(SettingsContants.SettingsType type : SettingsContants.SettingsTypes){
				boolean bUse = settings.getBoolean( "battery.profile" + type);			
				if (bUse) {
					deviceSettings.setSettings(type, false);
				}
			}
		} else {
			for(SettingsContants.SettingsType type : SettingsContants.SettingsTypes){
                // A type found on by the last isEnabled call is left as it is, not restored.
                if (differences.contains(type))
                    continue;

				boolean bPrev = settings.getBoolean( "battery.profile.prev" + type);
                deviceSettings.setSettings(type, bPrev);
			}
		}

        differences.clear();
	    settings.setBoolean("battery.profile.enabled", isEnabled);
	}
}
