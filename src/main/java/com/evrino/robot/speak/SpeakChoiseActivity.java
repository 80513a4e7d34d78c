/*
 * Menu screen with two entries: the speech row opens SpeachNewActivity, the teach row opens
 * SpeakCustomActivity, and the back area finishes. onCreate runs initTitle, initView and initEvent
 * in that order because initEvent attaches the listener to layouts found by the first two.
 */
package com.evrino.robot.speak;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.R;

public class SpeakChoiseActivity extends BaseActivity implements View.OnClickListener {


	private LinearLayout layout_left, ly_speech, ly_teach;
	private TextView center_title, back_title;
	private ImageView left_img, right_img;
	/**
	 * These buttons are looked up but get no listener; clicks are handled on the ly_teach and
	 * ly_speech layouts.
	 */
	Button speak_teach, speak_speech;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speak_choise_activity);
		
		
		initTitle();
		initView();
		initEvent();
	}
	private void initTitle() {
		left_img = (ImageView) findViewById(R.id.left_img);
		layout_left = (LinearLayout) findViewById(R.id.layout_left);
		back_title = (TextView) findViewById(R.id.back_title);
		center_title = (TextView) findViewById(R.id.center_title);
		left_img.setVisibility(View.VISIBLE);
		
		back_title.setVisibility(View.VISIBLE);
		center_title.setText(getResources().getString(R.string.speak));
		back_title.setText(getResources().getString(R.string.robot_function_title));
	}
	
	private void  initEvent() {
		layout_left.setOnClickListener(this);
		ly_teach.setOnClickListener(this);
		ly_speech.setOnClickListener(this);
	}
	private void  initView() {
		speak_teach=(Button) findViewById(R.id.speak_teach);
		speak_speech=(Button) findViewById(R.id.speak_speech);
		ly_teach=(LinearLayout) findViewById(R.id.ly_teach);
		ly_speech=(LinearLayout) findViewById(R.id.ly_speech);
	}
	@Override
	public void onClick(View v) {
		// Dispatch is by view id; only the three layouts registered in initEvent reach here.
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.ly_speech:
			Intent speech=new Intent();
			speech.setClass(this, SpeachNewActivity.class);
			startActivity(speech);
			break;
		case R.id.ly_teach:
			Intent teach=new Intent();
			teach.setClass(this, SpeakCustomActivity.class);
			startActivity(teach);
			break;
		default:
			break;
		}
	}

	
	
}
