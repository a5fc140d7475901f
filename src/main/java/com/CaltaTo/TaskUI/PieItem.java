package com.CaltaTo.TaskUI;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One slot of the pie. A null view is a filler: it takes a slot, shows nothing and can't be
 * chosen. The pie lays out items by where they were added, not by level: added to the menu they
 * sit on the main ring, added to an item they show on the next ring out while it is selected.
 */
public class PieItem {
	private View mView;
	private boolean mRunning;
	private List<PieItem> mItems = new ArrayList<PieItem>();

	public PieItem(View view, int level, boolean running) {
		mView = view;
		mRunning = running;
	}

	public View getView() {
		return mView;
	}

	public boolean isRunning() {
		return mRunning;
	}

	public void addItem(PieItem item) {
		mItems.add(item);
	}

	public List<PieItem> getItems() {
		return mItems;
	}
}
