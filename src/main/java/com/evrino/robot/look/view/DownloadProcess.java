package com.evrino.robot.look.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evrino.robot.R;

/**
 * A flat bar showing a transfer's progress: grey for the whole, the app colour for the part done.
 * setProcess takes percent, 0 to 100; values outside are drawn as the nearer end.
 */
public class DownloadProcess extends View {
	private int process = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DownloadProcess(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProcess(int process) {
		this.process = Math.max(0, Math.min(100, process));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(getResources().getColor(R.color.title_blue));
		canvas.drawRect(0, 0, getWidth() * process / 100f, getHeight(), paint);
	}
}
