/*
 * Builds a wrap-content popup from robot_add_popwindow that holds up to two clickable rows, each
 * shown only when its title is non-null. Both rows share one listener, so the listener tells them
 * apart by the id of the clicked view.
 */
package com.evrino.robot.expand;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrino.robot.R;

public class PopWindowAdd extends PopupWindow {
	
	private View mainView ;
	
	private RelativeLayout layout_wifi_voice ;
	private RelativeLayout layout_wifi_wechat;
	private TextView pop_add1 ;
	private TextView pop_add2 ;
	
	public PopWindowAdd(Context context,
			View.OnClickListener onClickListener , String oneTitle , String twoTitle) {
		super(context) ;
		mainView = LayoutInflater.from(context).inflate(R.layout.robot_add_popwindow,
				null);
		layout_wifi_voice = (RelativeLayout)mainView.findViewById(R.id.layout_wifi_voice) ;
		layout_wifi_wechat = (RelativeLayout)mainView.findViewById(R.id.layout_wifi_wechat);
		// A null title hides the whole row with GONE. With one null title the popup shows a single
		// row, and that row's text view is never looked up.
		if (oneTitle!=null) {
			pop_add1  = (TextView)mainView.findViewById(R.id.pop_add1);
			pop_add1.setText(oneTitle);
		}
		else {
			layout_wifi_voice.setVisibility(View.GONE);
		}
		if (twoTitle != null) {
			pop_add2  = (TextView)mainView.findViewById(R.id.pop_add2);
			pop_add2.setText(twoTitle);
		}
		else {
			layout_wifi_wechat.setVisibility(View.GONE);
		}
		
		// Hidden rows still receive the listener, but GONE views take no touches.
		if (onClickListener!=null) {
			layout_wifi_voice.setOnClickListener(onClickListener);
			layout_wifi_wechat.setOnClickListener(onClickListener);
		}
		

		setContentView(mainView);

		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// AnimTools supplies the show and hide animation for the popup.
		setAnimationStyle(R.style.AnimTools);

		// transparent background
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
