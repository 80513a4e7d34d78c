package com.evrino.robot.expand;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.evrino.robot.R;
import com.evrino.robot.interfaces.NoDuplicateClickListener;
import com.evrino.robot.util.DataUtils;

/**
 * A round button floating over the screen. It can be dragged; on release it sticks to the nearer
 * side and keeps its place in the float_x, float_y and is_right preferences. Left alone, the
 * first timer fades it after HALF_TIME, then the second slides half of it past the screen edge
 * after HIDE_TIME; isHide is then true until the next touch. A tap that does not move is a click.
 */
public class FloatView extends View {
	private static final int HALF_TIME = 3000;
	private static final int HIDE_TIME = 2000;
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private Activity context;
	private NoDuplicateClickListener clickListener;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int size;
	private int screenWidth;
	private boolean isRight;
	private boolean isHide = false;
	private float downX, downY, lastX, lastY;
	private boolean moved;

	private Runnable halfRunnable = new Runnable() {
		@Override
		public void run() {
			setAlpha(0.5f);
			handler.postDelayed(hideRunnable, HIDE_TIME);
		}
	};

	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			isHide = true;
			params.x = isRight ? screenWidth - size / 2 : -size / 2;
			updateLayout();
		}
	};

	public FloatView(Activity context, WindowManager.LayoutParams params, WindowManager windowManager) {
		super(context);
		this.context = context;
		this.params = params;
		this.windowManager = windowManager;
		size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
				context.getResources().getDisplayMetrics());
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		isRight = DataUtils.isDisplayRight(context);
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = size;
		params.height = size;
		params.x = (int) DataUtils.getFloatX(context);
		params.y = (int) DataUtils.getFloatY(context);
		paint.setColor(getResources().getColor(R.color.title_blue));
		dotPaint.setColor(Color.WHITE);
		startTimerCount();
	}

	public void setNoDuplicateClickListener(NoDuplicateClickListener listener) {
		this.clickListener = listener;
	}

	public boolean isHide() {
		return isHide;
	}

	/**
	 * Starts the fade and hide timers again from the beginning.
	 */
	public void startTimerCount() {
		cancelTimerCount();
		cancelSecondTimerCount();
		handler.postDelayed(halfRunnable, HALF_TIME);
	}

	public void cancelTimerCount() {
		handler.removeCallbacks(halfRunnable);
	}

	public void cancelSecondTimerCount() {
		handler.removeCallbacks(hideRunnable);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		canvas.drawCircle(size / 2f, size / 2f, size / 5f, dotPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			cancelTimerCount();
			cancelSecondTimerCount();
			setAlpha(1f);
			downX = lastX = event.getRawX();
			downY = lastY = event.getRawY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(context).getScaledTouchSlop();
			if (Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop) {
				moved = true;
			}
			if (moved) {
				params.x += (int) (event.getRawX() - lastX);
				params.y += (int) (event.getRawY() - lastY);
				updateLayout();
			}
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!moved && event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
				// The listener reads isHide first, to know the view was hidden when tapped.
				clickListener.onClick(this);
			}
			isHide = false;
			isRight = params.x + size / 2 > screenWidth / 2;
			params.x = isRight ? screenWidth - size : 0;
			updateLayout();
			DataUtils.setDisplayRight(context, isRight);
			DataUtils.setFloatX(context, params.x);
			DataUtils.setFloatY(context, params.y);
			startTimerCount();
			break;
		}
		return true;
	}

	/**
	 * Only an attached view can be moved: a timer may still run after the view was removed.
	 */
	private void updateLayout() {
		if (getWindowToken() != null) {
			windowManager.updateViewLayout(this, params);
		}
	}
}
