/*
 * Immutable pair of a display title and the ComponentName of an app's activity; other classes
 * compare and store the component.
 */
package com.CaltaTo.TaskUI;

import android.content.ComponentName;

public class AppObject {
	private String mTitle;
	private ComponentName mComponent;
	
	public AppObject(String mTitle, ComponentName mComponent) {
		this.mTitle = mTitle;
		this.mComponent = mComponent;
	}	
	
	public String getTitle() {
		return this.mTitle;
	}
	
	public ComponentName getComponent() {
		return this.mComponent;
	}	
}
