/*
 * Darkens a color by scaling its HSV value (brightness) to 80 percent.
 */
package hu.cylevik.mfportable;

import android.graphics.Color;

public class Utils {
	public static int darkenColor(int color) {
	    float[] hsv = new float[3];
	    Color.colorToHSV(color, hsv);
	    hsv[2] *= 0.8f; // value component
	    return Color.HSVToColor(hsv);
	}
	
}
