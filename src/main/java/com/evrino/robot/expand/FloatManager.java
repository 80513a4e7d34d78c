/*
 * Adds a FloatView to the window through WindowManager and, when the view is clicked, opens
 * SpellPlanActivity after a short delay. createView and removeView are guarded by isDisplay, so
 * repeated calls do nothing and a removeView before any createView is ignored. cancelTimerCount
 * stops both FloatView timers without removing the view.
 */
package com.evrino.robot.expand;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.evrino.robot.interfaces.NoDuplicateClickListener;
import com.evrino.robot.spell.SpellPlanActivity;
import com.evrino.robot.util.DataUtils;

public class FloatManager {
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
	private boolean isRight;
	private boolean isHide;
	private FloatView floatView = null;
	private PopupWindow popupWindow;
	private Activity context;
	private boolean isDisplay=false;
	private int postDelayedTime=20;
	/**
	 * Bound to the main looper, so the runnable posted by the click listener runs on the UI
	 * thread, where starting an activity and touching the view are allowed. handleMessage is empty
	 * because only postDelayed is used.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	private NoDuplicateClickListener floatViewClick = new NoDuplicateClickListener() {
		
		@Override
		public void onNoDulicateClick(View v) {
			isHide = floatView.isHide();
			isRight = DataUtils.isDisplayRight(context);
			// a hidden float view needs longer before the plan screen opens
			if (isHide) {
				postDelayedTime=100;
			} else {
				postDelayedTime=20;
			}
			isHide = false;
			// The delay is 100 ms when the view was hidden and 20 ms otherwise. The view's timer
			// is restarted before the activity is started.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					floatView.startTimerCount();
					Intent intent= new Intent();
					intent.setClass(context, SpellPlanActivity.class);
					context.startActivity(intent);
				}
			}, postDelayedTime);	
		}
	};

	public FloatManager(Activity context) {
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	
	public void createView() {
		if (!isDisplay) {
			floatView = new FloatView(context, windowParams, windowManager);
			floatView.setNoDuplicateClickListener(floatViewClick);
			windowManager.addView(floatView, windowParams);
			isDisplay = true;
		}
		
	}

	public void removeView() {
		if(isDisplay){
			// The timer is cancelled before the view leaves the window.
			floatView.cancelTimerCount();
			windowManager.removeView(floatView);
			isDisplay=false;
		}
		
	}
	
	public void cancelTimerCount(){
		// floatView stays null until the first createView, which is why this check is needed.
		if(floatView != null){
			floatView.cancelTimerCount();
			floatView.cancelSecondTimerCount();
		}
	}
}
