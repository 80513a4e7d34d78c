package com.evrino.robot.timetask.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evrino.robot.R;

/**
 * An on/off switch as drawn on a task row: a rounded track, in the app colour when on and grey
 * when off, with the white knob at the right when on and at the left when off.
 */
public class SlideSwitchView extends View {
	private boolean checked = false;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SlideSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = Math.min(getHeight(), getWidth() / 2f);
		float top = (getHeight() - h) / 2;
		rect.set(0, top, getWidth(), top + h);
		paint.setColor(checked ? getResources().getColor(R.color.title_blue) : Color.LTGRAY);
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		float cx = checked ? getWidth() - h / 2 : h / 2;
		canvas.drawCircle(cx, top + h / 2, h / 2 - 2, paint);
	}
}
