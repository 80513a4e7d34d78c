package com.evrino.robot.expand;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evrino.robot.R;

/**
 * A 270 degree arc showing how much of a store is used: grey for the whole, the app colour for
 * the used part, the used share in the middle and the free and total sizes under it. Before
 * setCurrentValues, and for a total of 0 (no SD card), the arc is empty.
 */
public class ColorArcProgressBar extends View {
	private static final float START_ANGLE = 135;
	private static final float SWEEP_ANGLE = 270;
	private float totalValues = 0;
	private float leftValues = 0;
	private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF bgRect = new RectF();

	public ColorArcProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.DKGRAY);
	}

	/**
	 * total and left are in the same unit, MB as the robot's storage report gives them.
	 */
	public void setCurrentValues(float total, float left) {
		this.totalValues = total;
		this.leftValues = left;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 12;
		arcPaint.setStrokeWidth(stroke);
		bgRect.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
				(getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
		float used = totalValues > 0 ? Math.max(0, Math.min(1, (totalValues - leftValues) / totalValues)) : 0;
		arcPaint.setColor(Color.LTGRAY);
		canvas.drawArc(bgRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
		arcPaint.setColor(getResources().getColor(R.color.title_blue));
		canvas.drawArc(bgRect, START_ANGLE, SWEEP_ANGLE * used, false, arcPaint);
		textPaint.setTextSize(size / 6);
		canvas.drawText(Math.round(used * 100) + "%", bgRect.centerX(), bgRect.centerY(), textPaint);
		textPaint.setTextSize(size / 16);
		canvas.drawText(getResources().getString(R.string.arc_left_total, leftValues, totalValues),
				bgRect.centerX(), bgRect.centerY() + size / 6, textPaint);
	}
}
