package com.CaltaTo.TaskUI;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The app's start, not part of the suite: mvn -B test -Dtest=Launch. It launches the manifest's
 * launcher activity as Android would, the TaskUI application first, prints the settings screen and
 * what it started, then does the host's part of starting that service and prints its windows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		Main main = (Main) Robolectric.buildActivity(cls, launcher).setup().get();

		System.out.println("Settings screen (" + cls.getSimpleName() + "):");
		PreferenceScreen screen = main.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference p = screen.getPreference(i);
			String state = p instanceof CheckBoxPreference ? (((CheckBoxPreference) p).isChecked() ? " [x]" : " [ ]")
					: p instanceof SeekBarPreference ? ": " + p.getSharedPreferences().getInt(p.getKey(), 0) : "";
			System.out.println("  " + p.getTitle() + state);
		}
		ShadowApplication shadowApp = shadowOf(app);
		System.out.println("Started activity: " + shadowApp.getNextStartedActivity().getComponent().getShortClassName());
		Intent service = shadowApp.getNextStartedService();
		System.out.println("Started service: " + service.getComponent().getShortClassName());

		Robolectric.buildService(AService.class, service).create().startCommand(0, 1);
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		System.out.println("Windows the service added:");
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
			if (lp.type != WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
				continue;
			}
			System.out.println("  " + (lp.width == -1 ? "full width" : lp.width + " px wide") + ", "
					+ (lp.height == -1 ? "full height" : lp.height + " px high") + ", gravity 0x" + Integer.toHexString(lp.gravity)
					+ (lp.width == -1 ? ": the overlay holding the pie" : ": an edge strip"));
		}
	}
}
