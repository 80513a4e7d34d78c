package com.evrino.robot.timetask.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evrino.robot.R;

/**
 * A row of DOTS dots, one of them lit in the app colour; after startProgress the lit dot moves one
 * step to the right every STEP_TIME ms and starts over at the left, until the view is detached.
 */
public class DottedProgressBar extends View {
	private static final int DOTS = 8;
	private static final int STEP_TIME = 300;
	private int active = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Runnable step = new Runnable() {
		@Override
		public void run() {
			active = (active + 1) % DOTS;
			invalidate();
			postDelayed(this, STEP_TIME);
		}
	};

	public DottedProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startProgress() {
		removeCallbacks(step);
		post(step);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(step);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getWidth() / (float) DOTS;
		float radius = Math.min(cell, getHeight()) / 4;
		for (int i = 0; i < DOTS; i++) {
			paint.setColor(i == active ? getResources().getColor(R.color.title_blue) : Color.LTGRAY);
			canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, radius, paint);
		}
	}
}
