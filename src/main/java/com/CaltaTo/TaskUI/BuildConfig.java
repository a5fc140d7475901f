package com.CaltaTo.TaskUI;

public final class BuildConfig { 
	public static final boolean DEBUG = false; 
}
