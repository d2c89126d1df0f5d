/*
 * Maps each SettingsContants.SettingsType to a read and a write of one device setting. Wi-Fi and
 * Bluetooth go through their platform managers, mobile data goes through reflection on the
 * connectivity service, master sync goes through ContentResolver, and the rest go through
 * Settings.System values. getSettings and setSettings dispatch on the type to the matching
 * protected getter and setter pair. Screen timeout and screen light are treated as on/off by
 * comparing them with the MINIMUM_* floors. Switching either off saves the current value in the
 * shared Settings store under a Strings.PREVIOUS_* key, and switching it back on writes that saved
 * value back, so a restore only has data after an earlier off call.
 */
package org.melmemex.battery.core;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.calretro.common.Settings;

public class DeviceSettings {
	
	/**
	 * Screen-off timeout in milliseconds that counts as "off"; a system timeout above this value,
	 * or -1, reads as enabled.
	 */
	public static final int MINIMUM_TIMEOUT = 15000;
	/**
	 * Brightness level used as the dimmed state; manual mode at or below this level reads as
	 * screen light off.
	 */
	public static final int MINIMUM_BACKLIGHT = 30;
	
	private Context	 context;
	/**
	 * Persistent store that the screen timeout and screen light methods use to keep the values
	 * they replace, under the Strings.PREVIOUS_* keys.
	 */
	private Settings settings;
	
	public DeviceSettings(Context context) {
		this.context = context;
		this.settings = new Settings(context);
	}
	
	/**
	 * Returns whether the given setting is on; any exception from a getter is swallowed here and
	 * the result stays false, and a type with no case also yields false.
	 */
	public boolean getSettings(SettingsContants.SettingsType stType) {
		boolean enabled = false;
		try {
			switch(stType) {
			case Wireless:			enabled = this.getWireless();		break;
			case DataNetworks:		enabled = this.getDataNetwork();    break;
			case AutoSync:			enabled = this.getAutosync();		break;
			case Bluetooth:			enabled = this.getBluetooth();		break;
			case AutoRotate:		enabled = this.getAutoRotate();		break;
			case ScreenTimeout:		enabled = this.getScreenTimeout();	break;
			case ScreenLight:		enabled = this.getScreenLight();	break;
			case AudioTouchTone:	enabled = this.getAudioTouchTone();	break;
			case AudioSelection:	enabled = this.getAudioSelection();	break;
			case HapticFeedback:	enabled = this.getHapticFeedback();	break;	
			default:										            break;
			}
		}catch(Exception ex){}
		return enabled;
	}
	
	/**
	 * Routes a requested on/off state to the matching setter; unlike getSettings there is no
	 * surrounding catch, so each setter handles its own failures.
	 */
	public void setSettings(SettingsContants.SettingsType stType, boolean enabled) {
		switch(stType) {
		case Wireless:			this.setWireless(enabled);          break;
		case DataNetworks:		this.setDataNetwork(enabled);       break;
		case Bluetooth:			this.setBluetooth(enabled);         break;
		case AutoSync:			this.setAutoSync(enabled);          break;
		case AutoRotate:		this.setAutoRotate(enabled);        break;
		case ScreenTimeout:		this.setScreenTimeout(enabled);     break;
		case ScreenLight:		this.setScreenLight(enabled);       break;
		case AudioTouchTone:	this.setAudioTouchTone(enabled);    break;
		case AudioSelection:	this.setAudioSelection(enabled);    break;
		case HapticFeedback:	this.setHapticFeedback(enabled);	break;
		default:								                    break;
		}
	}
	
	/**
	 * Reports Wi-Fi as enabled only when the WifiManager is available and says so; a missing
	 * service or an exception gives false.
	 */
	protected boolean getWireless() {
		boolean bEnabled = false;
		try {
			WifiManager wifiMgr = (WifiManager)this.context.getSystemService(android.content.Context.WIFI_SERVICE);
			if(wifiMgr != null)
				bEnabled = wifiMgr.isWifiEnabled();
		}catch(Exception ex){ logException(ex); }
		log("getWireless: %b",bEnabled);
		return bEnabled;
	}
	
	protected void setWireless(boolean enabled) {
		log("setWireless enabled = %b", enabled);
		try {
			WifiManager wifiMgr = (WifiManager) this.context.getSystemService(android.content.Context.WIFI_SERVICE);
			if(wifiMgr != null)
				wifiMgr.setWifiEnabled(enabled);
		}catch(Exception ex){ logException(ex); }
	}
	
	/**
	 * Reads the mobile data flag by reflection: it takes the private mService field of the
	 * ConnectivityManager instance and calls getMobileDataEnabled on the object it holds. Any
	 * failure along the way, such as a missing field or method, leaves the result false.
	 */
	protected boolean getDataNetwork() {
		boolean bEnabled = false;
		try {
			ConnectivityManager conman = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class<?> conmanClass = Class.forName(conman.getClass().getName());
			// getDeclaredField only sees fields declared on the runtime class itself, not
			// inherited ones; setAccessible lifts the private access check.
			Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			Object iConnectivityManager = iConnectivityManagerField.get(conman);
			Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
			// Looked up on the runtime class of the service object, so that class must itself
			// declare a no-argument method of this name.
			Method getMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("getMobileDataEnabled");
			getMobileDataEnabledMethod.setAccessible(true);
			bEnabled = ((Boolean)getMobileDataEnabledMethod.invoke(iConnectivityManager)).booleanValue();
		}catch(Exception ex){ logException(ex); }
		return (bEnabled);
	}
	
	/**
	 * Mirrors getDataNetwork, calling setMobileDataEnabled(boolean) on the same service object;
	 * failures are logged and the state is left unchanged.
	 */
	protected void setDataNetwork(boolean enabled) {
		try {
			ConnectivityManager conman = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class<?> conmanClass = Class.forName(conman.getClass().getName());
			Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			Object iConnectivityManager = iConnectivityManagerField.get(conman);
			Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
			Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled",boolean.class);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(iConnectivityManager,enabled);
		}catch(Exception ex){ logException(ex); }
	}
	
	/**
	 * getDefaultAdapter returns null on devices without Bluetooth, in which case this reports
	 * false.
	 */
	protected boolean getBluetooth() {
		boolean bEnabled = false;
		try {
			BluetoothAdapter bluetoothMgr = BluetoothAdapter.getDefaultAdapter();
			if(bluetoothMgr != null)
				bEnabled = bluetoothMgr.isEnabled();
		}catch(Exception ex){ logException(ex); }
		log("getBluetooth: %b",bEnabled);
		return bEnabled;
	}
	
	/**
	 * enable and disable only start the change; the adapter reaches its new state after this
	 * returns.
	 */
	protected void setBluetooth(boolean enabled) {
		log("setBluetooth enabled = %b", enabled);
		try {
			BluetoothAdapter bluetoothMgr = BluetoothAdapter.getDefaultAdapter();
			if(bluetoothMgr != null) {
				if(enabled)
					bluetoothMgr.enable();
				else
					bluetoothMgr.disable();
			}
		}catch(Exception ex){ logException(ex); }
	}
	
	/**
	 * Reads the global master auto-sync switch, not a per-account setting.
	 */
	protected boolean getAutosync() {
		boolean bEnabled = false;
		try {
			bEnabled = ContentResolver.getMasterSyncAutomatically();
		}catch(Exception ex){ logException(ex); }
		log("getAutosync: %b",bEnabled);
		return bEnabled;
	}
	
	protected void setAutoSync(boolean enabled) {
		log("setAutosync enabled = %b", enabled);
		try {
			ContentResolver.setMasterSyncAutomatically(enabled);
		}catch(Exception ex){ logException(ex); }
	}
	
	//--------- MANAGED BY SETTINGS APK
	
	protected boolean getAutoRotate() {
		// Settings.System stores these flags as integers; only 1 counts as enabled, and a missing
		// setting or any exception leaves 0, so false.
		int nEnabled = 0;
		try {
			nEnabled = android.provider.Settings.System.getInt(this.context.getContentResolver(),android.provider.Settings.System.ACCELEROMETER_ROTATION);
		}catch(Exception ex){logException(ex);}
		log("getAutoRotate: %b",(nEnabled == 1));
		return (nEnabled == 1);
	}
	
	protected void setAutoRotate(boolean enabled) {
		log("setAutoRotate enabled = %b", enabled);
		try {
			android.provider.Settings.System.putInt(this.context.getContentResolver(),android.provider.Settings.System.ACCELEROMETER_ROTATION,(enabled ? 1 : 0));
		}catch(Exception ex){logException(ex);}
	}
	
	/**
	 * Treats the timeout as enabled when it is longer than MINIMUM_TIMEOUT or is -1. If the read
	 * fails, the default MINIMUM_TIMEOUT is kept, which reads as disabled.
	 */
	protected boolean getScreenTimeout() {
		int nTimeout = MINIMUM_TIMEOUT;
		try {
			nTimeout = android.provider.Settings.System.getInt(this.context.getContentResolver(),android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
		}catch(Exception ex){logException(ex);}
		// Example: 60000 gives true, while 15000 gives false because the comparison is strict.
		boolean enabled = (nTimeout > MINIMUM_TIMEOUT || nTimeout == -1);
		log("getScreenTimeout: %b", enabled);
		return enabled;
	}
	
	/**
	 * Acts only when the requested state differs from the current one. Turning off saves the
	 * current timeout under PREVIOUS_SCREEN_TIMEOUT and writes MINIMUM_TIMEOUT; turning on writes
	 * back the saved value. Example: 60000 is saved and 15000 written, and a later enable writes
	 * 60000 again.
	 */
	protected void setScreenTimeout(boolean enabled) {
		log("setScreenTimeout enabled = %b", enabled);
		int nTimeout   = MINIMUM_TIMEOUT;
		boolean bTimeoutEnabled = getScreenTimeout();
		if(bTimeoutEnabled != enabled) {
			if(enabled){
				// Restores the timeout saved by an earlier off call.
				nTimeout = this.settings.getInt(Strings.PREVIOUS_SCREEN_TIMEOUT);
			}else {
				try {
					int nTempTimeout = android.provider.Settings.System.getInt(this.context.getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
					// Timeouts above 36000000 ms (ten hours) are saved as -1, so the restore
					// writes -1 rather than the large value.
					if(nTempTimeout > 36000000) nTempTimeout = -1;
					// Only a value that itself reads as enabled is saved, so an already-minimal
					// timeout never overwrites an earlier saved one.
					if(nTempTimeout > MINIMUM_TIMEOUT || nTempTimeout == -1) 
						this.settings.setInt(Strings.PREVIOUS_SCREEN_TIMEOUT,nTempTimeout);
				}catch(Exception ex){ System.err.println(ex); }
			}
			try {
				// Shared by both branches; when turning off, nTimeout is still MINIMUM_TIMEOUT.
				android.provider.Settings.System.putInt(this.context.getContentResolver(),android.provider.Settings.System.SCREEN_OFF_TIMEOUT,nTimeout);
			} catch(Exception ex) { logException(ex); }
		}
	}	
	
	/**
	 * Screen light is off only in manual mode with a level at or below MINIMUM_BACKLIGHT.
	 * Automatic mode at any level, or manual mode above 30, counts as on, and a failed read
	 * returns false.
	 */
	protected boolean getScreenLight() {
		boolean bEnabled = false;
		try {
			int brightnessMode  = android.provider.Settings.System.getInt(this.context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
			int brightnessLevel = android.provider.Settings.System.getInt(this.context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
			log("getScreenLight [mode = %d, level = %d]", brightnessMode, brightnessLevel);
			bEnabled = !((brightnessMode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) && (brightnessLevel <= MINIMUM_BACKLIGHT));
		}catch(Exception ex) { logException(ex); }
		log("getScreenLight: %b",bEnabled);
		return bEnabled;
	}
	
	/**
	 * Like setScreenTimeout, does nothing when the current state already matches. Turning off
	 * saves mode and level under PREVIOUS_BRIGHTNESS_TYPE and PREVIOUS_BRIGHTNESS_VALUE, then
	 * forces manual mode at MINIMUM_BACKLIGHT; turning on writes the saved pair back.
	 */
	protected void setScreenLight(boolean enabled) {
		log("setScreenLight enabled = %b", enabled);
		boolean bCurrEnabled = getScreenLight();
		if(bCurrEnabled != enabled) {
			try {
				if(enabled) {
					
					int brightnessMode  = this.settings.getInt(Strings.PREVIOUS_BRIGHTNESS_TYPE);
					int brightnessValue = this.settings.getInt(Strings.PREVIOUS_BRIGHTNESS_VALUE);
					log("setScreenLight [oldmode = %d, oldvalue = %d]", brightnessMode, brightnessValue);
					// A saved value of -1 skips the restore, leaving mode and level as they are.
					if(brightnessValue != -1) {
						android.provider.Settings.System.putInt(this.context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
						android.provider.Settings.System.putInt(this.context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, brightnessValue);
					}
					
				}else {
					
					int originalBrightnessMode  = android.provider.Settings.System.getInt(this.context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
					int originalBrightnessValue = android.provider.Settings.System.getInt(this.context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
					log("setScreenLight saving [currmode = %d, currvalue = %d]", originalBrightnessMode, originalBrightnessValue);
					// Same dim test as getScreenLight: a screen that is already dimmed is not
					// saved, so the brightness saved earlier survives repeated off calls.
					if(!((originalBrightnessMode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) && (originalBrightnessValue <= MINIMUM_BACKLIGHT))) {
						this.settings.setInt(Strings.PREVIOUS_BRIGHTNESS_VALUE, originalBrightnessValue);
						this.settings.setInt(Strings.PREVIOUS_BRIGHTNESS_TYPE,  originalBrightnessMode);
					}
					
					// Manual mode is needed for the fixed level to read as dimmed in
					// getScreenLight.
					int newBrightnessMode  = android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
					int newBrightnessValue = MINIMUM_BACKLIGHT;
					log("setScreenLight setting [mode = %d, value = %d]", newBrightnessMode, newBrightnessValue);
					android.provider.Settings.System.putInt(this.context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, newBrightnessMode);
					android.provider.Settings.System.putInt(this.context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, newBrightnessValue);
				}
			}catch(Exception ex){ logException(ex); }
		}
	}	
	
	/**
	 * Uses the dial-pad tone setting; 1 means on, and any other value or a failed read means off.
	 */
	protected boolean getAudioTouchTone() {
		int nEnabled = 0;
		try {
			nEnabled = android.provider.Settings.System.getInt(this.context.getContentResolver(),android.provider.Settings.System.DTMF_TONE_WHEN_DIALING);
		}catch(Exception ex){logException(ex);}
		log("getAudibleTouchTones: %b",(nEnabled == 1));
		return (nEnabled == 1);
	}
	
	protected void setAudioTouchTone(boolean enabled) {
		log("setAudibleTouchTones enabled = %b", enabled);
		try{
			android.provider.Settings.System.putInt(this.context.getContentResolver(),android.provider.Settings.System.DTMF_TONE_WHEN_DIALING,(enabled ? 1 : 0));
		}catch(Exception ex){logException(ex);}
	}
	
	/**
	 * Uses the system sound effects flag with the same rule that only 1 means on.
	 */
	protected boolean getAudioSelection() {
		int nEnabled = 0;
		try {
			nEnabled = android.provider.Settings.System.getInt(this.context.getContentResolver(),android.provider.Settings.System.SOUND_EFFECTS_ENABLED);
		}catch(Exception ex){logException(ex);}
		log("getAudibleSelection: %b",(nEnabled == 1));
		return (nEnabled == 1);
	}
	
	protected void setAudioSelection(boolean enabled) {
		log("setAudibleSelection enabled = %b", enabled);
		try{
			android.provider.Settings.System.putInt(this.context.getContentResolver(),android.provider.Settings.System.SOUND_EFFECTS_ENABLED,(enabled ? 1 : 0));
		}catch(Exception ex){logException(ex);}
	}
	
	/**
	 * Uses the haptic feedback flag with the same rule that only 1 means on.
	 */
	protected boolean getHapticFeedback() {
		int nEnabled = 0;
		try {
			nEnabled = android.provider.Settings.System.getInt(this.context.getContentResolver(),android.provider.Settings.System.HAPTIC_FEEDBACK_ENABLED);
		}catch(Exception ex){logException(ex);}
		log("getHapticFeedback: %b",(nEnabled == 1));
		return (nEnabled == 1);
	}
	
	protected void setHapticFeedback(boolean enabled) {
		log("setHapticFeedback enabled = %b", enabled);
		try {
			android.provider.Settings.System.putInt(this.context.getContentResolver(),android.provider.Settings.System.HAPTIC_FEEDBACK_ENABLED,(enabled ? 1 : 0));
		}catch(Exception ex){logException(ex);}
	}
	
	private void logException(Throwable t) {
	}
	
	private void log(String format, Object... args) {
	}
}
