/*
 * Draws a filled pie chart whose slices are proportional to the values passed to the constructor,
 * each slice colored from the array c. draw adds up the values, turns each one into a sweep angle,
 * and draws the arcs one after another from a shared start angle.
 */
package com.prirara.student;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.evderex.R;
import com.prirara.launchpad.utilities.LaunchPadUtilities;

public class PieChartView extends View
{
	Paint paint = new Paint();
	int c[] = { this.getResources().getColor(R.color.piechartcolor1),
			this.getResources().getColor(R.color.piechartcolor2) };
	private float[] values;
	Canvas mCanvas = new Canvas();
	Context context;

	public PieChartView(Context context, float[] values)
	{
		super(context);
		this.context = context;
		paint = new Paint();
		this.values = values;
		super.draw(mCanvas);
	}

	@Override
	public void draw(Canvas canvas)
	{
		int x = getWidth();
		int y = getHeight();
		float total_value = getTotal();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		int n = values.length;
		// The first slice starts at the negated pixel conversion of 90 dp, and each later slice
		// starts where the previous one ended.
		float cuurPos = -(LaunchPadUtilities.convertDpToPixel(90f, context));
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		// The pie is inset 20 dp from every edge of the view.
		RectF rect = new RectF(
				LaunchPadUtilities.convertDpToPixel(20f, context),
				LaunchPadUtilities.convertDpToPixel(20f, context), x
						- LaunchPadUtilities.convertDpToPixel(20f, context), y
						- LaunchPadUtilities.convertDpToPixel(20f, context));
		for (int i = 0; i < n; i++)
		{
			paint.setColor(c[i]);
			float curVal = 0.0f;
			// A zero total gives every slice a zero sweep, which avoids dividing by zero.
			// Otherwise, values of 1 and 3 give sweeps of 90 and 270 degrees.
			if (total_value == 0)
			{
				curVal = (float) 0.0;
			}
			else
			{
				curVal = (values[i] * 360) / total_value;
			}

			canvas.drawArc(rect, cuurPos, curVal, /* useCenter */true, paint);
			cuurPos += curVal;
		}
	}

	private float getTotal()
	{
		float total = 0.0f;
		for (int i = 0; i < values.length; ++i)
		{
			total += values[i];
		}
		return total;
	}
}
