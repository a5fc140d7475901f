/*
 * Shared keys and codes: the touch-side values the service writes into PieMenu.mTouch, and the
 * names of the default shared preference entries that the service, the adapter and other screens
 * read and write.
 */
package com.CaltaTo.TaskUI;

public class Constants {
	
	/**
	 * Which edge strip is being touched; NONE after the finger lifts or the gesture is cancelled.
	 */
	public static final int TOUCH_NONE = 0;
	public static final int TOUCH_LEFT = 1;
	public static final int TOUCH_RIGHT = 2;
	
	//SharedPreferences
	public static final String PINNED = "Pinned";	
	/**
	 * Strip width in pixels, which the service reads as an int with a default of 25.
	 */
	public static final String TRIGGER_WIDTH = "TriggerWidth";
	public static final String TILE_SIZE = "TileSize";
	public static final String MEMORY_DISPLAY = "MemoryDisplay";
	public static final String KILL_ITEM = "KillItem";
	public static final String TOP_RIGHT = "RightTop";
	public static final String BOTTOM_RIGHT = "RightBottom";
	public static final String TOP_LEFT = "LeftTop";
	public static final String BOTTOM_LEFT = "LeftBottom";
	public static final String MAIN_START = "StartService";
	public static final String MAIN_STOP = "StopService";
	public static final String MAIN_ENABLED = "MainEnabled";
	public static final String FOREGROUND_SERVICE = "ForegroundService";
	public static final String BOOT = "Boot";
	public static final String IGNORE_UPDATE_VERSION = "IgnoreUpdateVersion";
}
