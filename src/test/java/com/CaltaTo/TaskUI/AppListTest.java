package com.CaltaTo.TaskUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Device.app());

	/** Opens the picker from its entry on the settings screen. */
	private AppList openPicker() {
		Main main = Device.launch();
		shadowOf(Device.app()).clearNextStartedActivities();
		PreferenceScreen screen = main.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference entry = screen.getPreference(i);
			if (entry.getIntent() != null) {
				entry.performClick(screen);
			}
		}
		Intent picker = shadowOf(Device.app()).getNextStartedActivity();
		assertEquals(AppList.class.getName(), picker.getComponent().getClassName());
		return Robolectric.buildActivity(AppList.class, picker).setup().get();
	}

	private LinearLayout banner(AppList list) {
		return (LinearLayout) list.findViewById(R.id.ad_layout);
	}

	private ListView rows(AppList list) {
		return (ListView) list.findViewById(R.id.appListView);
	}

	private CheckBox tick(ListView rows, int position) {
		View row = rows.getAdapter().getView(position, null, rows);
		CheckBox box = (CheckBox) row.findViewById(R.id.select);
		box.performClick();
		return box;
	}

	@Test
	public void listsLauncherAppsByLabelAndPinsOneInTheFreeVersion() {
		ComponentName apple = Device.installApp("com.example.apple", "apple");
		Device.installApp("com.example.zebra", "Zebra");
		Device.giveShapeIcon("com.example.zebra");
		AppList list = openPicker();
		assertEquals(1, banner(list).getChildCount());
		ListView rows = rows(list);
		String[] titles = new String[rows.getAdapter().getCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.title)).getText().toString();
		}
		assertEquals("[apple, TaskUI, Zebra]", Arrays.toString(titles));

		assertTrue(tick(rows, 0).isChecked());
		assertEquals(Collections.singleton(apple.flattenToString()), prefs.getStringSet("Pinned", null));
		assertFalse(tick(rows, 2).isChecked());
		assertEquals("Item Limit Is 1 In Free Version. Unlock With The Plus Key", ShadowToast.getTextOfLatestToast());
		assertEquals(1, prefs.getStringSet("Pinned", null).size());
		assertFalse(tick(rows, 0).isChecked());
		assertTrue(prefs.getStringSet("Pinned", null).isEmpty());
	}

	@Test
	public void plusKeyAllowsFivePinnedAppsAsTheToastSays() {
		Device.installPlusKey();
		for (int i = 0; i < 5; i++) {
			Device.installApp("com.example.app" + i, "App " + i);
		}
		AppList list = openPicker();
		assertEquals(0, banner(list).getChildCount());
		ListView rows = rows(list);
		for (int i = 0; i < 5; i++) {
			assertTrue(tick(rows, i).isChecked());
		}
		assertFalse(tick(rows, 5).isChecked());
		assertEquals("Maximum Number Of Items Allowed Is 5", ShadowToast.getTextOfLatestToast());
		assertEquals(5, prefs.getStringSet("Pinned", null).size());
	}
}
