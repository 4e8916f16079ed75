/*
 * Draws a filled wedge of an oval in the colour #FF3492DC, using start and sweep angles set from
 * outside before the view is drawn.
 */
package com.miviren.voyager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.miviren.voyager.R;

public class DrawView extends View {
	private Context context;
	private float startAngle = 0;
	private float sweepAngle;

	public DrawView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * No redraw is requested here, so a new angle shows only the next time the view is drawn.
	 */
	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
	}

	public void setSweepAngle(float sweepAngle) {
		this.sweepAngle = sweepAngle;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.parseColor("#FF3492DC"));
		RectF oval1 = new RectF(0, 0, context.getResources().getDimension(
				R.dimen.shai_li_cheng_quan), context.getResources()
				.getDimension(R.dimen.shai_li_cheng_quan));
		// The true flag joins both arc ends to the centre, which gives a filled wedge. The angles
		// are in degrees, and sweepAngle stays 0 until it is set.
		canvas.drawArc(oval1, startAngle, sweepAngle, true, p);
	}
}
