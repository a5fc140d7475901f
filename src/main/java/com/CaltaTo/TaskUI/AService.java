/*
 * Runs in the background and places system-alert windows over other apps: a full-screen overlay
 * that cannot take touches and holds the pie menu, plus a thin invisible strip on the right and/or
 * left edge that does take touches. Each strip's listener records which edge was touched in
 * PieMenu.mTouch, rescales the event when the strip covers only the lower half, and passes it to
 * the menu, which draws inside the overlay. Settings come from the default shared preferences. A
 * change to a layout setting tears every window down and rebuilds it. addOverlay must run before
 * the strips, since their listeners read mOverlay and mPie.
 */
package com.CaltaTo.TaskUI;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class AService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Corner switches from preferences: a side gets a strip if either of its corners is on, full
	 * height if both are, half height otherwise.
	 */
	private boolean mTopRight;
	private boolean mBottomRight;
	private boolean mTopLeft;
	private boolean mBottomLeft;
	/**
	 * Idle strip width in pixels, 25 by default.
	 */
	private int mTriggerWidth;
	private FrameLayout mOverlay;
	private FrameLayout mSensorRight;
	private FrameLayout mSensorLeft;
	private WindowManager mWindowManager;
	private SharedPreferences mSharedPreferences;
	private PieMenu mPie;

	@Override
	public void onCreate() {
	    super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Setup runs on every start command; the null checks in addOverlay and the sensor adders
		// stop a repeated start from adding second windows.
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
		loadData();
		addOverlay();
		startSensor();

		// With the foreground option on, a notification that opens Main keeps the service in the
		// foreground; either way START_STICKY asks the system to recreate the service if it is
		// killed.
		if (mSharedPreferences.getBoolean(Constants.FOREGROUND_SERVICE, false)) {
			Notification notification = new Notification(R.drawable.ic_launcher, "TaskUI Service Started", System.currentTimeMillis());
	        Intent notificationIntent = new Intent(this, Main.class);
	        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
	        notification.setLatestEventInfo(this, "TaskUI", "TaskUI Service Is Running", pendingIntent);
	        startForeground(2, notification);
		}
	    return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
	    return null;
	}
	
	@Override
	public void onDestroy() {
		mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
		// Both removal helpers swallow errors, so teardown still completes when a window was never
		// added.
		removeOverlay();
		removeSensor();
	}
		
	private void loadData() {
		mTopRight = mSharedPreferences.getBoolean(Constants.TOP_RIGHT, true);
		mBottomRight = mSharedPreferences.getBoolean(Constants.BOTTOM_RIGHT, true);
		mTopLeft = mSharedPreferences.getBoolean(Constants.TOP_LEFT, true);
		mBottomLeft = mSharedPreferences.getBoolean(Constants.BOTTOM_LEFT, true);
		mTriggerWidth = mSharedPreferences.getInt(Constants.TRIGGER_WIDTH, 25);
	}
	
	private void startSensor() {
		if (mTopRight || mBottomRight) {
			addSensorRight();
		}
		if (mTopLeft || mBottomLeft) {
			addSensorLeft();
		}
	}
	
	private void addOverlay() {
		if (mOverlay == null) {			
	    	// Container
			mOverlay = new FrameLayout(this);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			// NOT_TOUCHABLE lets every touch fall through the overlay to whatever lies below; the
			// pie only gets the events the strips forward to it.
			lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			lp.format = PixelFormat.TRANSPARENT;
	        mWindowManager.addView(mOverlay, lp);
	        
			// Pie controls
			PieControl mPieControl = new PieControl(this);
			mPieControl.attachToContainer(mOverlay);
			// Kept so the strip listeners can forward their events to this menu.
			mPie = mPieControl.getPieMenu();
		}
	}
	
	private void removeOverlay() {
        try {
        	// Setting the field to null afterwards lets addOverlay build a new overlay on the next
        	// rebuild.
        	mWindowManager.removeView(mOverlay);
        } catch (Exception e) { }
        mOverlay = null;
	}
	
	private void addSensorRight() {
		if (mSensorRight == null) {
			mSensorRight = new FrameLayout(this);
			final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;			
			// Half-height example: a display 1920 px tall gives a 960 px strip pinned to the top
			// or bottom of the right edge.
			if (mTopRight && mBottomRight) {
				lp.gravity = Gravity.TOP | Gravity.RIGHT;
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			} else {
				int mHeight = mWindowManager.getDefaultDisplay().getHeight();
				if (mTopRight) {
					lp.gravity = Gravity.TOP | Gravity.RIGHT;
				} else {
					lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				}
				lp.height = mHeight / 2;
			}
			lp.width = mTriggerWidth;
			lp.format = PixelFormat.TRANSPARENT;

			mWindowManager.addView(mSensorRight, lp);
			mSensorRight.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On down the strip widens to full width so the drag keeps reaching this
					// window away from the edge; ACTION_UP or ACTION_CANCEL shrinks it back.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						mWindowManager.updateViewLayout(mSensorRight, lp);
						PieMenu.mTouch = Constants.TOUCH_RIGHT;
					} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
						lp.width = mTriggerWidth;
						mWindowManager.updateViewLayout(mSensorRight, lp);
						PieMenu.mTouch = Constants.TOUCH_NONE;
					}
					// A bottom-only strip reports y from its own top, so y is mapped into the
					// lower half of the overlay. With an overlay 1920 tall and a strip 960 tall,
					// y=480 gives offset 0.5 and 960+960*0.5=1440. A top-only strip starts at the
					// overlay's top and needs no change.
					if (mBottomRight && !mTopRight) {
						int mHalfOverlay = mOverlay.getHeight()/2;
						float mOffset = event.getY() / v.getHeight();
						float mRawY =  mHalfOverlay + mHalfOverlay * mOffset;
						event.setLocation(event.getX(), mRawY);
					}
					mPie.onTouchEvent(event);
					return false;
				}
			});
		}
	}
	
	private void addSensorLeft() {
		if (mSensorLeft == null) {
			mSensorLeft = new FrameLayout(this);
			final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			// Same placement rules as the right strip, mirrored onto the left edge.
			if (mTopLeft && mBottomLeft) {
				lp.gravity = Gravity.TOP | Gravity.LEFT;
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			} else {
				int mHeight = mWindowManager.getDefaultDisplay().getHeight();
				if (mTopLeft) {
					lp.gravity = Gravity.TOP | Gravity.LEFT;
				} else {
					lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
				}
				lp.height = mHeight / 2;
			}
			lp.width = mTriggerWidth;
			lp.format = PixelFormat.TRANSPARENT;

			mWindowManager.addView(mSensorLeft, lp);
			mSensorLeft.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Same as the right listener, except that it marks TOUCH_LEFT.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						mWindowManager.updateViewLayout(mSensorLeft, lp);
						PieMenu.mTouch = Constants.TOUCH_LEFT;
					} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
						lp.width = mTriggerWidth;
						mWindowManager.updateViewLayout(mSensorLeft, lp);
						PieMenu.mTouch = Constants.TOUCH_NONE;
					}
					if (mBottomLeft && !mTopLeft) {
						int mHalfOverlay = mOverlay.getHeight()/2;
						float mOffset = event.getY() / v.getHeight();
						float mRawY =  mHalfOverlay + mHalfOverlay * mOffset;
						event.setLocation(event.getX(), mRawY);
					}
					mPie.onTouchEvent(event);
					return false;
				}
			});
		}
	}
	
	private void removeSensor() {
		try {
			// Each side is removed in its own try, so a side that was never added does not stop
			// removal of the other.
			mWindowManager.removeView(mSensorRight);
		} catch (Exception e) { }
		try {
			mWindowManager.removeView(mSensorLeft);
		} catch (Exception e) { }
		mSensorRight = null;
		mSensorLeft = null;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Layout keys rebuild everything in this order: teardown, reread, overlay, strips.
		// TILE_SIZE is not read here, but the rebuild makes a new PieControl and menu.
		if (key.equals(Constants.TOP_RIGHT) || key.equals(Constants.BOTTOM_RIGHT) || key.equals(Constants.TOP_LEFT) || key.equals(Constants.BOTTOM_LEFT) || key.equals(Constants.TRIGGER_WIDTH) || key.equals(Constants.TILE_SIZE)) {
			removeOverlay();
			removeSensor();
			loadData();
			addOverlay();
			startSensor();
		} else if (key.equals(Constants.FOREGROUND_SERVICE)) {
			// Restarting goes back through onStartCommand, which reads FOREGROUND_SERVICE again
			// and either starts or skips the foreground notification.
			stopSelf();
			Intent serviceIntent = new Intent(this, AService.class);
			startService(serviceIntent);
		}
	}
}
