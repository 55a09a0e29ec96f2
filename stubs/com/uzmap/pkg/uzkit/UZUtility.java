package com.uzmap.pkg.uzkit;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.ViewGroup;

/**
 * Stand-in for the host engine's SDK (not to be had here): the unit, CSS value and user agent
 * helpers the modules call.
 */
public class UZUtility {

	/** dp to px with the system display density. */
	public static int dipToPix(int dip) {
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/** #RGB, #RRGGBB, #AARRGGBB, rgb(r,g,b) or rgba(r,g,b,a) with a from 0 to 1, as ARGB. */
	public static int parseCssColor(String css) {
		String c = css.trim().toLowerCase();
		if (c.startsWith("rgb")) {
			String[] parts = c.substring(c.indexOf('(') + 1, c.indexOf(')')).split(",");
			float alpha = parts.length > 3 ? Float.parseFloat(parts[3].trim()) : 1f;
			return Color.argb(Math.round(alpha * 255), Integer.parseInt(parts[0].trim()),
					Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
		}
		if (c.length() == 4) {
			c = new String(new char[] {'#', c.charAt(1), c.charAt(1), c.charAt(2), c.charAt(2),
					c.charAt(3), c.charAt(3)});
		}
		return Color.parseColor(c);
	}

	/** null or empty: 0; auto: MATCH_PARENT; a number, with or without px: that many dp in px. */
	public static int parseCssPixel(String css) {
		if (css == null || css.isEmpty()) {
			return 0;
		}
		if ("auto".equals(css)) {
			return ViewGroup.LayoutParams.MATCH_PARENT;
		}
		return dipToPix((int) Float.parseFloat(css.replace("px", "").trim()));
	}

	/** The system's default HTTP user agent. */
	public static String getDefaultUseragent() {
		return System.getProperty("http.agent");
	}
}
