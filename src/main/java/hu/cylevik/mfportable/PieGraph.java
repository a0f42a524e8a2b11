package hu.cylevik.mfportable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pie chart place of the Alpha Strike role dialog; the dialog shows the BarGraph and keeps this
 * view hidden, so it has no slices to draw.
 */
public class PieGraph extends View {
	public PieGraph(Context context) {
		super(context);
	}

	public PieGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
