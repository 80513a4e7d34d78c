package com.evrino.robot.voiceConnect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.evrino.robot.R;

/**
 * A ring that fills up over TOTAL_TIME ms once startProgress is called, with the share of the time
 * gone written in the middle. When it is full the listener's onProgressEnd is called once: the
 * robot did not answer in time. clearProgress stops it and empties the ring without a call.
 */
public class VoiceConnectRoundProgressBar extends View {
	private static final int TOTAL_TIME = 60000;
	private static final int MAX = 100;
	private int progress = 0;
	private progressEnd listener;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			progress++;
			invalidate();
			if (progress < MAX) {
				handler.postDelayed(this, TOTAL_TIME / MAX);
			} else if (listener != null) {
				listener.onProgressEnd();
			}
		}
	};

	public VoiceConnectRoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListener(progressEnd listener) {
		this.listener = listener;
	}

	public void startProgress() {
		clearProgress();
		handler.postDelayed(tick, TOTAL_TIME / MAX);
	}

	public void clearProgress() {
		handler.removeCallbacks(tick);
		progress = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 16;
		rect.set((getWidth() - size + stroke) / 2, (getHeight() - size + stroke) / 2,
				(getWidth() + size - stroke) / 2, (getHeight() + size - stroke) / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(rect, -90, 360, false, paint);
		paint.setColor(getResources().getColor(R.color.title_blue));
		canvas.drawArc(rect, -90, 360f * progress / MAX, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 5);
		canvas.drawText(progress + "%", rect.centerX(), rect.centerY() + size / 15, paint);
	}

	public interface progressEnd {
		void onProgressEnd();
	}
}
