/*
 * Watches for device setting changes and reports them, along with profile switches and
 * connectivity changes, to one Handler. A BroadcastReceiver for Wi-Fi, Bluetooth and connectivity
 * broadcasts and a ContentObserver on Settings.System both lead into onSettingsChanged. That
 * method compares whether the saver profile reports itself enabled against the last known profile.
 * init registers both listeners and uninit removes them, so the two calls must be paired.
 */
package org.melmemex.battery.core;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import org.calretro.common.Settings;

public class ProfileMonitor {
	
	/**
	 * Profile ids passed to onProfileChanged: saver when m_saverProfile reports enabled, custom
	 * otherwise.
	 */
	public final static int SAVER_MODE  = 1;
	public final static int CUSTOM_MODE = 2;
	
	public interface  Handler {
		void onProfileChanged(int newProfile);
		void onDeviceSettingsChanged();
		void onInternetConnected();
		void onInternetDisconnected();
	}

	private Handler m_handler;
	private Context m_context;
	private Settings m_settings;
	private BatterySaverProfile m_saverProfile;
	private SettingsObserver   m_settingsObserver;
	private BroadcastReceiver  m_settingsReceiver;
	/**
	 * Last profile seen, so onProfileChanged fires only on an actual change.
	 */
	private int m_nCurrentProfile;
	
	public ProfileMonitor(Context context) {
		this.m_context = context;
		this.m_settings = new Settings(context);
		this.m_saverProfile = new BatterySaverProfile(context);
		// A Handler built with no arguments binds to the Looper of the constructing thread, so
		// observer callbacks run there; the constructor must run on a thread that has a Looper.
		this.m_settingsObserver = new SettingsObserver(new android.os.Handler());
		this.m_settingsReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Connectivity broadcasts also report connected or disconnected based on
				// EXTRA_NO_CONNECTIVITY; every received broadcast then goes on to the settings
				// check.
				if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					boolean bNoNetwork = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
					if(m_handler != null) {
						if(bNoNetwork)
							m_handler.onInternetDisconnected();
						else
							m_handler.onInternetConnected();
					}
				}
				onSettingsChanged();
			}
		};
		this.m_nCurrentProfile = (m_saverProfile.isEnabled() ? SAVER_MODE : CUSTOM_MODE); // initial state
	}
	
	public void init() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentfilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registration failures are ignored, which leaves only the content observer active.
		try { this.m_context.registerReceiver(this.m_settingsReceiver,intentfilter); } catch(Exception ex){}
		// Passing true reports changes under any child URI of Settings.System as well.
		this.m_context.getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, this.m_settingsObserver);
	}
	
	public void uninit() {
		this.m_context.getContentResolver().unregisterContentObserver(this.m_settingsObserver);
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is swallowed here.
		try { this.m_context.unregisterReceiver(this.m_settingsReceiver);} catch(Exception ex){}
	}
	
	public void setHandler(Handler handler) {
		this.m_handler = handler;
	}
	
	/**
	 * Called for every broadcast and settings change. The handler always gets
	 * onDeviceSettingsChanged, preceded by onProfileChanged when the saver state differs from
	 * m_nCurrentProfile.
	 */
	protected void onSettingsChanged() {
		
		int nProfile = (this.m_saverProfile.isEnabled() ? SAVER_MODE : CUSTOM_MODE);
		if(this.m_nCurrentProfile != nProfile) {
			this.m_nCurrentProfile = nProfile;
			// When BATTERY_PROFILE_ENABLED is set and the device has left saver mode, the saver
			// profile is switched off.
			if(this.m_settings.getBoolean(Strings.BATTERY_PROFILE_ENABLED)){
				if(nProfile == CUSTOM_MODE) // reset "will force profile"
					this.m_saverProfile.setEnabled(false);
			}
			if(this.m_handler != null)
				this.m_handler.onProfileChanged(nProfile);
		}
		
		if(this.m_handler != null)
			this.m_handler.onDeviceSettingsChanged();
	}
	
	private class SettingsObserver extends ContentObserver {
		
		public SettingsObserver(android.os.Handler handler) {
			super(handler);
		}
		
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}
		
		/**
		 * Any change under Settings.System, including those written through DeviceSettings,
		 * triggers the same check.
		 */
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			onSettingsChanged();
		}
	}
}
