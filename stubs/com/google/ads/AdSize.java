// Stand-in for the old AdMob banner size: only the banner size that AppList asks for.
package com.google.ads;

public class AdSize {
	/**
	 * Unlike the SDK's 320 by 50 banner, this size has no dimensions.
	 */
	public static final AdSize BANNER = new AdSize();
}
