package com.CaltaTo.TaskUI;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Test helper: the device's state that the tests set through Robolectric, and the app's start.
 */
class Device {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static ShadowPackageManager packages() {
		return shadowOf(app().getPackageManager());
	}

	/** An app with a bitmap icon and one activity that answers the given categories. */
	static ComponentName installApp(String packageName, String label, String... categories) {
		ComponentName component = new ComponentName(packageName, packageName + ".Main");
		packages().addActivityIfNotPresent(component).nonLocalizedLabel = label;
		packages().getInternalMutablePackageInfo(packageName).applicationInfo.icon = 1;
		BitmapDrawable icon = new BitmapDrawable(app().getResources(), Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		packages().addDrawableResolution(packageName, 1, icon);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		for (String category : categories.length > 0 ? categories : new String[] {Intent.CATEGORY_LAUNCHER}) {
			filter.addCategory(category);
		}
		packages().addIntentFilterForActivity(component, filter);
		return component;
	}

	/** Gives an installed app a 100 px icon that is no bitmap, as an adaptive or vector icon is. */
	static void giveShapeIcon(String packageName) {
		GradientDrawable icon = new GradientDrawable();
		icon.setSize(100, 100);
		packages().addDrawableResolution(packageName, 1, icon);
	}

	/** The key package, signed like this app: only tests that call this leave the free version. */
	static void installPlusKey() {
		Signature signature = new Signature("cafe");
		packages().getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[] {signature};
		PackageInfo key = new PackageInfo();
		key.packageName = "com.CaltaTo.TaskUIPlusKey";
		key.signatures = new Signature[] {signature};
		packages().installPackage(key);
	}

	/** Launches the settings screen as the launcher does. */
	static Main launch() {
		return Robolectric.buildActivity(Main.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup().get();
	}
}
