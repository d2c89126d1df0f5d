/*
 * Starts BatteryService for every broadcast it receives, without looking at the intent's action.
 */
package org.melmemex.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.melmemex.battery.core.BatteryService;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		BatteryService.start(context);
	}
}
