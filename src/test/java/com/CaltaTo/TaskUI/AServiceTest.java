package com.CaltaTo.TaskUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The edge service and its pie, started as the app starts them, on a 320 x 470 px screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AServiceTest {
	private static final int WIDTH = 320;
	private static final int HEIGHT = 470;
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Device.app());
	private ActivityManager activityManager = (ActivityManager) Device.app().getSystemService(Context.ACTIVITY_SERVICE);
	private List<ActivityManager.RecentTaskInfo> recentTasks = new ArrayList<ActivityManager.RecentTaskInfo>();
	private ServiceController<AService> service;
	private Main main;
	private ComponentName current;
	private ComponentName home;
	private ComponentName mail;

	/** The device: the current app, the home app and a running mail app among the recent tasks. */
	@Before
	public void device() {
		current = Device.installApp("com.example.current", "Current");
		home = Device.installApp("com.example.home", "Home", Intent.CATEGORY_HOME, Intent.CATEGORY_DEFAULT);
		mail = Device.installApp("com.example.mail", "Mail");
		for (ComponentName task : Arrays.asList(current, home, mail)) {
			ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
			info.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(task);
			recentTasks.add(info);
		}
		shadowOf(activityManager).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo("com.example.mail", 1, null)));
	}

	/** The settings screen starts the service on the first run; the host then runs it. */
	private void startFromApp() {
		main = Device.launch();
		service = Robolectric.buildService(AService.class, shadowOf(Device.app()).getNextStartedService()).create().startCommand(0, 1);
		shadowOf(Device.app()).clearNextStartedActivities();
	}

	private static void layout(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	/** The service's windows, overlay first, each laid out as the screen would lay it out. */
	private List<View> windows() {
		List<View> windows = new ArrayList<View>();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(Device.app().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
			if (lp.type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
				layout(view, lp.width < 0 ? WIDTH : lp.width, lp.height < 0 ? HEIGHT : lp.height);
				windows.add(view);
			}
		}
		return windows;
	}

	private static WindowManager.LayoutParams params(View window) {
		return (WindowManager.LayoutParams) window.getLayoutParams();
	}

	private static void touch(View strip, int action, float x, float y) {
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** The pie's view whose tag is the given one, a task's being its component. */
	private View pieView(Object tag) {
		PieMenu pie = (PieMenu) ((FrameLayout) windows().get(0)).getChildAt(0);
		for (int i = 0; i < pie.getChildCount(); i++) {
			Object viewTag = pie.getChildAt(i).getTag();
			if (viewTag instanceof ActivityManager.RecentTaskInfo) {
				viewTag = ((ActivityManager.RecentTaskInfo) viewTag).baseIntent.getComponent();
			}
			if (Objects.equals(tag, viewTag)) {
				return pie.getChildAt(i);
			}
		}
		return null;
	}

	/** Opens the pie from a strip at height y, on a fresh copy of the recent tasks as a device gives. */
	private void down(View strip, float y) {
		shadowOf(activityManager).setRecentTasks(recentTasks);
		touch(strip, MotionEvent.ACTION_DOWN, 10, y);
	}

	/** Down on a strip at height y, then on to the targets. */
	private void swipe(View strip, float y, Object... targets) {
		down(strip, y);
		release(strip, y, targets);
	}

	/** From height y on an open pie onto the centre of each target's view in turn, then up. */
	private void release(View strip, float y, Object... targets) {
		float x = WIDTH - 1;
		for (Object target : targets) {
			View view = pieView(target);
			x = view.getLeft() + view.getWidth() / 2f;
			y = view.getTop() + view.getHeight() / 2f;
			touch(strip, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(strip, MotionEvent.ACTION_UP, x, y);
	}

	private Intent nextStarted() {
		return shadowOf(Device.app()).getNextStartedActivity();
	}

	@Test
	public void startAddsOverlayAndRightStripThatSettingsRebuildAndStopRemoves() {
		startFromApp();
		List<View> windows = windows();
		assertEquals(2, windows.size());
		assertTrue(((FrameLayout) windows.get(0)).getChildAt(0) instanceof PieMenu);
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params(windows.get(1)).height);
		assertEquals(25, params(windows.get(1)).width);
		assertEquals(Gravity.TOP | Gravity.RIGHT, params(windows.get(1)).gravity);
		assertNull(shadowOf(service.get()).getLastForegroundNotification());

		prefs.edit().putBoolean(Constants.FOREGROUND_SERVICE, true).commit();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(AService.class.getName(), shadowOf(Device.app()).getNextStartedService().getComponent().getClassName());
		service.startCommand(0, 2);
		assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

		service.destroy();
		assertTrue(windows().isEmpty());
		prefs.edit().putInt(Constants.TRIGGER_WIDTH, 30).commit();
		assertTrue(windows().isEmpty());
	}

	@Test
	public void swipeShowsOtherTasksAndRelaunchesKillsOrStartsPinned() {
		ComponentName pinned = Device.installApp("com.example.notes", "Notes");
		Device.giveShapeIcon("com.example.notes");
		prefs.edit().putStringSet(Constants.PINNED, Collections.singleton(pinned.flattenToString())).commit();
		startFromApp();
		swipe(windows().get(1), 235, mail);
		Intent relaunch = nextStarted();
		assertEquals(mail, relaunch.getComponent());
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		swipe(windows().get(1), 235, mail, "com.example.mail");
		assertEquals("com.example.mail", shadowOf(activityManager).getBackgroundPackage());
		assertNull(nextStarted());

		swipe(windows().get(1), 235, null, pinned);
		assertEquals(pinned, nextStarted().getComponent());

		View strip = windows().get(1);
		down(strip, 235);
		assertNotNull(pieView(mail));
		assertNull(pieView(current));
		assertNull(pieView(home));
		touch(strip, MotionEvent.ACTION_UP, WIDTH - 1, 235);
		assertNull(nextStarted());
		assertEquals(0, ((ViewGroup) ((FrameLayout) windows().get(0)).getChildAt(0)).getChildCount());

		// No recent task, as after a start at boot; then a pinned app updated, while the pie is open,
		// to one with neither that activity nor a launcher entry.
		recentTasks.clear();
		swipe(strip, 235, null, pinned);
		assertEquals(pinned, nextStarted().getComponent());
		shadowOf(Device.app()).checkActivities(true);
		down(strip, 235);
		Device.packages().removeActivity(pinned);
		release(strip, 235, null, pinned);
		assertNull(nextStarted());
	}

	@Test
	public void ramBarShowsFreeMemoryWhileThePieIsOpen() {
		Device.installPlusKey();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 300L * 1048576;
		shadowOf(activityManager).setMemoryInfo(memory);
		startFromApp();
		LinearLayout memoryView = (LinearLayout) ((FrameLayout) windows().get(0)).getChildAt(1);
		TextView freeRam = (TextView) memoryView.getChildAt(1);
		View strip = windows().get(1);
		down(strip, 235);
		assertEquals(View.VISIBLE, memoryView.getChildAt(0).getVisibility());
		assertEquals("Free RAM: 300MB", freeRam.getText().toString());
		touch(strip, MotionEvent.ACTION_UP, WIDTH - 1, 235);
		assertEquals(View.GONE, memoryView.getChildAt(0).getVisibility());
		assertEquals(View.GONE, freeRam.getVisibility());
	}

	@Test
	public void leftStripOpensThePieFacingRight() {
		Device.installPlusKey();
		startFromApp();
		View left = windows().get(2);
		assertEquals(Gravity.TOP | Gravity.LEFT, params(left).gravity);
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params(left).height);
		swipe(left, 235, mail);
		assertEquals(mail, nextStarted().getComponent());
	}

	@Test
	public void bottomOnlyStripOpensThePieInTheLowerHalf() {
		Device.installPlusKey();
		prefs.edit().putBoolean(Constants.TOP_RIGHT, false).putBoolean(Constants.TOP_LEFT, false).putBoolean(Constants.BOTTOM_LEFT, false).commit();
		startFromApp();
		View strip = windows().get(1);
		assertEquals(HEIGHT / 2, params(strip).height);
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, params(strip).gravity);
		down(strip, 200);
		View task = pieView(mail);
		float y = task.getTop() + task.getHeight() / 2f;
		assertTrue(y > HEIGHT / 2);
		// The strip's own y is mapped into the lower half, where it lies on the screen.
		touch(strip, MotionEvent.ACTION_MOVE, task.getLeft() + task.getWidth() / 2f, y - HEIGHT / 2);
		touch(strip, MotionEvent.ACTION_UP, task.getLeft() + task.getWidth() / 2f, y - HEIGHT / 2);
		assertEquals(mail, nextStarted().getComponent());
	}

	/** Moves the bar of a seek-bar entry on the settings screen to the given value. */
	private void setOnScreen(String key, int value) {
		SeekBarPreference entry = (SeekBarPreference) main.findPreference(key);
		View row = entry.getView(null, main.getListView());
		SeekBar bar = (SeekBar) ((ViewGroup) row.findViewById(R.id.seekBarPrefBarContainer)).getChildAt(0);
		bar.setProgress(bar.getProgress() + value - Integer.parseInt(((TextView) row.findViewById(R.id.seekBarPrefValue)).getText().toString()));
		assertEquals(String.valueOf(value), ((TextView) row.findViewById(R.id.seekBarPrefValue)).getText().toString());
	}

	@Test
	public void triggerWidthAndTileSizeEntriesReachTheService() {
		startFromApp();
		setOnScreen(Constants.TRIGGER_WIDTH, 40);
		assertEquals(40, prefs.getInt(Constants.TRIGGER_WIDTH, 0));
		assertEquals(40, params(windows().get(1)).width);

		setOnScreen(Constants.TILE_SIZE, 60);
		assertEquals(60, prefs.getInt(Constants.TILE_SIZE, 0));
		down(windows().get(1), 235);
		assertEquals(60, pieView(mail).getWidth());
	}
}
