/*
 * Runs as a started service that follows battery broadcasts. It stores level, charging state,
 * temperature range, peak voltage and the longest time spent unplugged in runtime settings. A
 * widget broadcast goes out only when level or charging state changes. Through checkBatteryLow it
 * enables the saver profile once when the level drops to the threshold while unplugged, and
 * disables it once on recovery or charging. It also starts the ProfileMonitor and the airplane
 * alarm, and it re-runs the low check when the automatic-low setting changes.
 */
package org.melmemex.battery.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.widget.Toast;

import org.melmemex.battery.R;
import org.calretro.common.Logger;
import org.calretro.common.Settings;

/**
 * Service for display battery state information
 * and update widget.
 */
public class BatteryService extends Service 
                            implements Settings.Observer,
                                       ProfileMonitor.Handler{

	private Settings settings;
	/**
	 * Wall-clock time of the last charging broadcast, or of service creation. Unplugged time is
	 * measured from here.
	 */
	private long lastCharge;
    private Logger logger;
    private ProfileMonitor monitor;
    private BatterySaverProfile saverProfile;
	
	/**
	 * Kept in runtime.battery.lowentered too, so a restarted service still knows. Ensures
	 * checkBatteryLow enables the profile once on dropping low and disables it once on recovering.
	 */
	private boolean lowBatteryEntered  = false;
	
    public static void start(Context context) {
        // Starts the service from the application context, so the caller can pass any Context.
        Context appContext = context.getApplicationContext();
        appContext.startService(new Intent(appContext, BatteryService.class));
    }
    
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service only runs through start.
		return null;
	}
	
    private BroadcastReceiver m_batteryReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	boolean bCharging = false;
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            
            int percent = -1;
            if (level >= 0 && scale > 0) {
            	// Integer percent: for example level 45 on scale 50 gives 90. It stays -1 when
            	// either extra is missing or the scale is zero.
            	percent = (level * 100) / scale;
            }                

            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);            
            // Only AC or USB counts as charging. Any other plugged value, including -1 when the
            // extra is absent, counts as not charging.
            if ( (plugged == BatteryManager.BATTERY_PLUGGED_AC) 
                 || (plugged == BatteryManager.BATTERY_PLUGGED_USB)){
            	bCharging = true;
            }

            // updating widget only when need
            if (settings.getBoolean("runtime.battery.charging") != bCharging
               || settings.getInt("runtime.battery.level") != percent) {
                // Runs before the new values are stored and takes the fresh level and charging
                // state as arguments.
                checkBatteryLow(percent, bCharging);
                settings.setBoolean("runtime.battery.charging", bCharging);
                settings.setInt("runtime.battery.level", percent);
                updateWidgets();
            }
            
            // While charging, the start point keeps moving forward. Once unplugged, each broadcast
            // compares the time since the last charge with the stored maximum.
            if (bCharging)
            	setLastChargeNow();
            else
            	computeMaxBatteryTime();
            
            int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
            
            int totalcap = settings.getInt("runtime.battery.totalcap");
            int mintemp = settings.getInt("runtime.battery.mintemp");
            int maxtemp = settings.getInt("runtime.battery.maxtemp");
            
            // mintemp starts at Integer.MAX_VALUE (set in onCreate), so the first real reading
            // replaces it. A value of -1 means the extra was missing and is skipped.
            if ((temp != -1) && (mintemp > temp)) settings.setInt("runtime.battery.mintemp", temp);
            if ((temp != -1) && (maxtemp < temp)) settings.setInt("runtime.battery.maxtemp", temp);
            
            // totalcap keeps the highest voltage reported so far.
            if (totalcap < voltage) settings.setInt("runtime.battery.totalcap", voltage);
        }
    };

    // ProfileMonitor.Handler
    @Override
    public void onProfileChanged(int profile) {
        Toast.makeText(getApplicationContext(),
                profile == ProfileMonitor.CUSTOM_MODE
                    ? R.string.service_battery_saver_disabled
                    : R.string.service_battery_saver_enabled,
                Toast.LENGTH_LONG).show();
        logger.log("change", profile + "_" + System.currentTimeMillis());
    }

    @Override
    public void onInternetConnected() {
		logger.log("net", "" + System.currentTimeMillis());
    }

    @Override
    public void onInternetDisconnected() {
    }

    @Override
    public void onDeviceSettingsChanged() {
        logger.log("configured", "" + System.currentTimeMillis());
    }

    @Override
    public void onCreate() {
    	super.onCreate();

        initSettings();
        // The low state is restored from settings, so a restarted service does not enable or
        // disable the profile again.
        lowBatteryEntered = settings.getBoolean("runtime.battery.lowentered");

        logger = new Logger("bls", settings);
        logger.start();
    	
        setLastChargeNow();
        // A stored maximum above 5 days, which is 432,000,000 ms, is dropped back to 0.
        if ( settings.getLong("runtime.battery.maxtime") > 5L*24L*60L*60L*1000L) { //5 days
        	settings.setLong("runtime.battery.maxtime", 0);
        }
        if (settings.getInt("runtime.battery.mintemp") == 0) 
        	settings.setInt("runtime.battery.mintemp", Integer.MAX_VALUE);
        
        initBatteryReceiver();

        monitor = new ProfileMonitor(this);
        monitor.init();
        monitor.setHandler(this);
        
        saverProfile = new BatterySaverProfile(this);

        // Reschedules airplane switching whenever the service starts.
        AirplaneAlarm.resetAlarm(this);
    }
    
    private void setLastChargeNow() {
    	lastCharge = now();
    }
    
    private long now() {
    	return System.currentTimeMillis();
    }
    
    private void computeMaxBatteryTime() { 	
    	long time = now() - lastCharge;
    	if (time > settings.getLong("runtime.battery.maxtime")){
    		settings.setLong("runtime.battery.maxtime", time);
    	}
    }

    @Override
    public void onDestroy() {
        // Tears down in reverse order: the monitor first, then the battery receiver, then the
        // settings observer, then the logger.
        monitor.uninit();
        uninitBatteryReceiver();

        uninitSettings();

        logger.stop();

        super.onDestroy();
    }

    @Override
    public void onPreferenceChanged(String strKey) {
        if (strKey.equals("battery.low.automatic")) {
            // Clearing the flag when the option is switched on lets the check below enable the
            // profile at once if the level is already low. Example: threshold 20, stored level 15
            // and not charging turns the profile on.
            if (settings.getBoolean("battery.low.automatic")) {
            	lowBatteryEntered = false;
            	settings.setBoolean("runtime.battery.lowentered", lowBatteryEntered);
            } 
           
            // When the option has been switched off, neither branch of checkBatteryLow acts,
            // because both require the option to be on.
            checkBatteryLow(settings.getInt("runtime.battery.level"), settings.getBoolean("runtime.battery.charging"));
            
        } else if (strKey.equals("battery.airplane.automatic")) {
        }
    }

    private void initSettings() {
        settings = new Settings(this);
        settings.addObserver(this);
	}
	
	private void uninitSettings() {
        settings.removeObserver(this);
	}
    
	private void initBatteryReceiver() {
		registerReceiver( 
                m_batteryReceiver,                
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
     
    private void uninitBatteryReceiver() {
		unregisterReceiver(m_batteryReceiver);
	}
    
    private void updateWidgets() {
    	Intent u = new Intent();
		// Sent only after the new runtime level and charging state are stored.
		u.setAction("org.melmemex.ActionBatteryChanged");
		sendBroadcast(u);
    }
    
    private void checkBatteryLow(int level, boolean bCharging) {
    	int lowLevel = settings.getInt("battery.low.level");
        // At or below the threshold while not charging counts as low, so level 20 with threshold
        // 20 qualifies, and so does an unknown level of -1.
        if (level <= lowLevel 
            && !bCharging) {
        	
        	// lowBatteryEntered makes this a single transition: later low readings do nothing
        	// until the level recovers or charging starts.
        	if (settings.getBoolean("battery.low.automatic")
        		&& !lowBatteryEntered ) {
        		lowBatteryEntered = true;
        		settings.setBoolean("runtime.battery.lowentered", lowBatteryEntered);
        		saverProfile.setEnabled(true);
        	}
        	
        } else {
        	// Recovery means the level is above the threshold or the device is charging. The
        	// profile is disabled only if this service had entered the low state.
        	if (settings.getBoolean("battery.low.automatic")
        		&& lowBatteryEntered) {
        		lowBatteryEntered = false;
        		settings.setBoolean("runtime.battery.lowentered", lowBatteryEntered);
        		saverProfile.setEnabled(false);
        	}
        }
    }
        
}
