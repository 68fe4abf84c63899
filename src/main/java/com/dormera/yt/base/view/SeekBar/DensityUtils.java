/*
 * Converts a pixel value to density-independent units, returning -1 when no context is given.
 */
package com.dormera.yt.base.view.SeekBar;

import android.content.Context;

public class DensityUtils {

	public static float pxToDp(Context context, float px) {
		if(context == null){
			return -1;
		}
		return px / context.getResources().getDisplayMetrics().density;
	}
}
