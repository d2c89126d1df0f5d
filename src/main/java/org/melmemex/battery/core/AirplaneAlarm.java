/*
 * Switches airplane mode on and off at the stored start and end hours. resetAlarm cancels any
 * pending alarm for this receiver. While the automatic option is on, it schedules one wake-up at
 * the next window boundary, on the hour. Each alarm delivery sets the mode for the current hour
 * and then calls resetAlarm again, so the schedule keeps running one step at a time.
 */
package org.melmemex.battery.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.calretro.common.Settings;

/**
 * Receiver for turn on/off airplane mode
 */
public class AirplaneAlarm extends BroadcastReceiver {
	
	public static void resetAlarm(Context context) {
		Calendar calendar = Calendar.getInstance();
        // Request code 0 and the same explicit intent match the PendingIntent of any earlier call,
        // so the cancel below removes the previous alarm before a new one is set.
        PendingIntent piStart = PendingIntent.getBroadcast(context, 0,
        	    new Intent(context, AirplaneAlarm.class), 0);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(piStart);

        Settings settings = new Settings(context);
        if (settings.getBoolean("battery.airplane.automatic")) {
            int curHour = calendar.get(Calendar.HOUR_OF_DAY);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // With start 1 and end 6, an hour of 3 is inside the window, so the next alarm is at
            // 6:00 today, the end of the window.
            if (curHour >= settings.getInt("battery.airplane.start")
                    && curHour <  settings.getInt("battery.airplane.end")) {
                calendar.set(Calendar.HOUR_OF_DAY, settings.getInt("battery.airplane.end"));
            } else {
                // the next start is today while its hour is still ahead
                if (curHour >= settings.getInt("battery.airplane.start")) {
                    // Example with start 1 and end 6 at 22:00: the hour is not before the end, so
                    // the next start is 1:00 tomorrow.
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                }
                calendar.set(Calendar.HOUR_OF_DAY, settings.getInt("battery.airplane.start"));
            }
            // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), piStart);
        }
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Settings settings = new Settings(context);
		// While the option is off, no mode change happens, and the resetAlarm call below only
		// cancels the alarm.
		if (settings.getBoolean("battery.airplane.automatic")) {
            int curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			if (curHour >= settings.getInt("battery.airplane.start")
                    && curHour < settings.getInt("battery.airplane.end")) {
                enableAirplaneMode(context);
            } else {
                disableAirplaneMode(context);
            }
		}	
		
		// Chains the next alarm, since each call schedules only one.
		resetAlarm(context);
	}

    private void enableAirplaneMode(Context context) {
        // Writes the system airplane flag and then broadcasts the mode-change action with a state
        // extra, so the two agree.
        android.provider.Settings.System.putInt(context.getContentResolver(),
                android.provider.Settings.System.AIRPLANE_MODE_ON, 1);
        Intent localIntent = new Intent("android.intent.action.AIRPLANE_MODE");
        localIntent.putExtra("state", true);
        context.sendBroadcast(localIntent);
    }

    private void disableAirplaneMode(Context context) {
        android.provider.Settings.System.putInt(context.getContentResolver(),
                android.provider.Settings.System.AIRPLANE_MODE_ON, 0);
        Intent localIntent = new Intent("android.intent.action.AIRPLANE_MODE");
        localIntent.putExtra("state", false);
        context.sendBroadcast(localIntent);
    }

}
