package com.uzmap.pkg.uzcore;

import android.content.res.Resources;

/**
 * Stand-in for the host engine's SDK (not to be had here): unit conversion with the system
 * display density.
 */
public class UZCoreUtil {

	/** px to dp, the inverse of UZUtility.dipToPix. */
	public static int pixToDip(int px) {
		return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
