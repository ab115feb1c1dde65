/*
 * Picks the image size tag sent with pet API requests. Tablets always get the xxhdpi tag, and
 * phones get one chosen from their display density.
 */
package com.evveto.android.ui.activities.pet;

import android.content.Context;

import com.evveto.android.R;

enum SizeImage{
	MDPI, HDPI, XHDPI, XXHDPI, XXXHDPI;

	public static String sizeToString(SizeImage size){
		switch (size){
			case MDPI:
				return "mdpi_x1";
			case HDPI:
				return "hdpi_x1.5";
			case XHDPI:
				return "xhdpi_x2";
			case XXHDPI:
				return "xxhdpi_x3";
			case XXXHDPI:
				return "xxxhdpi_x4";
			// Not reached for any of the five constants, but the switch still needs a return on
			// every path.
			default:
				return "mdpi_x1";
		}
	}

	public static String getOptimizeSize(Context context){
		return context.getResources().getBoolean(R.bool.isTablet) ? sizeToString(XXHDPI) : getSizeImage(context);
	}

	public static String getSizeImage(Context context){
		double density = context.getResources().getDisplayMetrics().density;

		// densities of 4.0 and above are served the xxhdpi images as well
		if (density >= 4.0){
			return sizeToString(XXHDPI);
		}
		// Thresholds are checked from high to low. For example, density 2.625 fails 4.0 and 3.0,
		// passes 2.0 and gets xhdpi_x2. Anything under 1.5, including values below 1.0, gets
		// mdpi_x1.
		if (density >= 3.0){
			return sizeToString(XXHDPI);
		}
		if (density >= 2.0){
			return sizeToString(XHDPI);
		}
		if (density >= 1.5){
			return sizeToString(HDPI);
		}
		if (density >= 1.0){
			return sizeToString(MDPI);
		}

		return sizeToString(MDPI);
	}
}
