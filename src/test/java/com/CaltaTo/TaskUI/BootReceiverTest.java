package com.CaltaTo.TaskUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Device.app());

	private Intent boot() {
		Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(Device.app()).getNextStartedService();
	}

	@Test
	public void bootStartsTheServiceOnlyWhenBootAndServiceAreOn() {
		prefs.edit().putBoolean("Boot", false).putBoolean("MainEnabled", true).commit();
		assertNull(boot());
		prefs.edit().putBoolean("Boot", true).commit();
		assertEquals(AService.class.getName(), boot().getComponent().getClassName());
	}
}
