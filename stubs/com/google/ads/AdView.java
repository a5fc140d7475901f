// Stand-in for the old AdMob banner view: an ad service can't be had here, so this view only
// shows the word "Ad" where the banner would be; loading a request shows nothing more.
package com.google.ads;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	/**
	 * The size and unit id are ignored here, whereas the SDK view uses them to request a banner of
	 * that size for that unit.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setText("Ad");
		setGravity(Gravity.CENTER);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
