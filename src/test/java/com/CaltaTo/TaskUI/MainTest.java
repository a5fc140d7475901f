/*
 * Drives the Main preference screen under Robolectric through first launch, the service start and
 * stop entries, the limits of the free version, the plus key store link and the update dialog.
 * Each test launches Main with Device.launch() and then reads two shared records: the app's
 * default preferences, to see what Main wrote, and the application shadow, whose queues of started
 * and stopped activities and services are consumed one entry per getNext call. Robolectric resets
 * this state between tests, so each test starts with empty preferences.
 */
package com.CaltaTo.TaskUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Device.app());
	/**
	 * Each getNext call removes the entry it returns, so a null proves that nothing else was
	 * started.
	 */
	private ShadowApplication started = shadowOf(Device.app());

	/**
	 * Taps the entry with this key as the screen would, which runs its click handling; a checkbox
	 * entry can still be refused by its listener.
	 */
	private void click(Main main, String key) {
		main.findPreference(key).performClick(main.getPreferenceScreen());
	}

	@Test
	public void firstRunOpensWizardAndStartsServiceOnce() {
		Device.launch();
		assertEquals(SetupWizard.class.getName(), started.getNextStartedActivity().getComponent().getClassName());
		assertEquals(AService.class.getName(), started.getNextStartedService().getComponent().getClassName());
		assertTrue(prefs.getBoolean("MainEnabled", false));
		// A second launch must start neither the wizard nor the service, so the first run has to
		// be remembered between launches.
		Device.launch();
		assertNull(started.getNextStartedActivity());
		assertNull(started.getNextStartedService());
	}

	@Test
	public void startAndStopEntriesRunTheService() {
		Main main = Device.launch();
		// Drops the service start from the launch, so the assert after StartService sees only the
		// one that tap caused.
		started.clearStartedServices();
		click(main, "StopService");
		assertEquals(AService.class.getName(), started.getNextStoppedService().getComponent().getClassName());
		assertEquals("Service Stopped", ShadowToast.getTextOfLatestToast());
		// The default is true, so reading false proves Main wrote false.
		assertFalse(prefs.getBoolean("MainEnabled", true));
		click(main, "StartService");
		assertEquals(AService.class.getName(), started.getNextStartedService().getComponent().getClassName());
		assertEquals("Service Started", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("MainEnabled", false));
	}

	@Test
	public void freeVersionForcesValuesAndRefusesLockedEntries() {
		// Seeds values that the free version forbids; after the launch they read back forced, with
		// TileSize lowered from 60 to 45.
		prefs.edit().putBoolean("RightTop", false).putBoolean("LeftTop", true).putBoolean("MemoryDisplay", true).putInt("TileSize", 60).commit();
		Main main = Device.launch();
		assertTrue(prefs.getBoolean("RightTop", false));
		assertFalse(prefs.getBoolean("LeftTop", true));
		assertFalse(prefs.getBoolean("MemoryDisplay", true));
		assertEquals(45, prefs.getInt("TileSize", 0));
		click(main, "Boot");
		assertEquals("Feature Unlockable With Plus Key", ShadowToast.getTextOfLatestToast());
		// The refused tap must leave both the checkbox and the stored value off.
		assertFalse(((CheckBoxPreference) main.findPreference("Boot")).isChecked());
		assertFalse(prefs.getBoolean("Boot", false));
	}

	@Test
	public void plusKeyEntryOpensStoreSearchUntilTheKeyIsInstalled() {
		Main main = Device.launch();
		// Drops activities started by the launch, such as the wizard, so the next one read is the
		// store intent.
		started.clearNextStartedActivities();
		click(main, "PlusKey");
		Intent store = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=pname:com.CaltaTo.TaskUIPlusKey", store.getDataString());

		Device.installPlusKey();
		main = Device.launch();
		assertNull(main.findPreference("PlusKey"));
		click(main, "Boot");
		assertTrue(prefs.getBoolean("Boot", false));
	}

	/**
	 * Launches the screen, leaves it at once if asked, and lets its update check, whose download
	 * can't reach its server here, read the saved version only then: the file is a pipe.
	 */
	private AlertDialog launchAndCheckForUpdate(String savedVersion, boolean leave) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "TaskUIData/TaskUI-online-version.txt");
		file.getParentFile().mkdirs();
		// Removes the pipe from an earlier call, because mkfifo fails when the path already
		// exists.
		file.delete();
		// This needs a mkfifo command on the machine running the tests.
		new ProcessBuilder("mkfifo", file.getPath()).start().waitFor();
		// After the reset, getLatestAlertDialog gives null unless this launch shows a dialog.
		ShadowAlertDialog.reset();
		Main main = Device.launch();
		if (leave) {
			main.finish();
		}
		// Opening a pipe for writing blocks until Main's thread opens it for reading, so the leave
		// above has already happened when the check reads.
		FileWriter writer = new FileWriter(file);
		writer.write(savedVersion + "\n");
		writer.close();
		// Waits for every thread whose class is nested in Main, so its read and what it posts are
		// done.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getEnclosingClass() == Main.class) {
				thread.join();
			}
		}
		// Runs the work that the thread posted to the main looper, such as showing the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idling after the click runs what the button handler posted, such as starting an activity.
	 */
	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void updateDialogOffersANewerSavedVersionUntilIgnored() throws Exception {
		// A saved "1" shows no dialog, and a saved "2" shows none when the screen was already
		// left.
		assertNull(launchAndCheckForUpdate("1", false));
		assertNull(launchAndCheckForUpdate("2", true));
		AlertDialog dialog = launchAndCheckForUpdate("2", false);
		assertEquals("Update Available", shadowOf(dialog).getTitle());
		started.clearNextStartedActivities();
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.CaltaTo.TaskUI", started.getNextStartedActivity().getDataString());

		// Declining stores 2 as the ignored version, so the next check for "2" shows nothing.
		press(launchAndCheckForUpdate("2", false), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, prefs.getInt("IgnoreUpdateVersion", -1));
		assertNull(launchAndCheckForUpdate("2", false));
	}
}
