package com.CaltaTo.TaskUI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Starts the service after the device boots, when "Boot" is on and the service was left enabled.
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (mSharedPreferences.getBoolean(Constants.BOOT, false) && mSharedPreferences.getBoolean(Constants.MAIN_ENABLED, false)) {
			context.startService(new Intent(context, AService.class));
		}
	}
}
