/*
 * Draws a vertical bar chart: onDraw gives each Bar an equal horizontal slot, scales its height
 * against the largest value, and writes its name along the bottom edge and its formatted value
 * above the bar. setBars swaps in a new list and schedules a redraw.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Vertical bar chart: one bar a value, scaled to the highest value, with the name under the bar
 * and the value above it (the Alpha Strike role dialog).
 */
public class BarGraph extends View {
	private ArrayList<Bar> bars = new ArrayList<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarGraph(Context context) {
		super(context);
	}

	public BarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBars(ArrayList<Bar> bars) {
		this.bars = bars;
		postInvalidate();
	}

	public ArrayList<Bar> getBars() {
		return bars;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bars == null || bars.isEmpty()) return;
		float textsize = 12 * getResources().getDisplayMetrics().density;
		paint.setTextSize(textsize);
		paint.setTextAlign(Paint.Align.CENTER);
		float max = 0;
		for (Bar b : bars) max = Math.max(max, b.getValue());
		// When every value is zero or negative, max becomes 1 so the height division stays finite.
		if (max <= 0) max = 1;
		float slot = (float) getWidth() / bars.size();
		float top = textsize * 1.5f;
		float bottom = getHeight() - textsize * 1.5f;
		for (int i = 0; i < bars.size(); i++) {
			Bar b = bars.get(i);
			// Each bar leaves 15% of its slot free on both sides: a width of 300 with three bars
			// gives slots of 100, and the first bar spans 15 to 85.
			float left = i * slot + slot * 0.15f;
			float right = (i + 1) * slot - slot * 0.15f;
			float height = (bottom - top) * b.getValue() / max;
			paint.setColor(b.getColor());
			canvas.drawRect(left, bottom - height, right, bottom, paint);
			paint.setColor(Color.DKGRAY);
			canvas.drawText(b.getName(), (left + right) / 2, getHeight() - textsize * 0.3f, paint);
			canvas.drawText(MechCommon.dc.format(b.getValue()), (left + right) / 2, bottom - height - textsize * 0.3f, paint);
		}
	}
}
