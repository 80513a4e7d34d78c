/*
 * Menu screen with three entries: video opens LookNewActivity, photos opens PhotoWallActivity, and
 * records opens Cloud_disk with file_type "record". Every launch passes isVideo false, so
 * Cloud_disk just finishes on back instead of starting LookNewActivity. Clicks are registered on
 * the three LinearLayouts and the title-bar back area, all handled by onClick.
 */
package com.evrino.robot.look;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.R;

/**
 * 说明:观察界面
 */
public class LookChoiseActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout layout_left;
	private TextView back_title;
	private ImageView left_img,right_img;
	Button btn_look_video,btn_look_photos,btn_look_record;
	private TextView center_title;
	private LinearLayout ly_look_video,ly_look_photos,ly_look_record;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_choise_activity);
		initTitle();
		initView();
		// Runs after initView because it registers listeners on the layouts that initView looks
		// up.
		initEvent();		
	}

	private void initTitle() {
		left_img=(ImageView)findViewById(R.id.left_img);
		layout_left = (LinearLayout)findViewById(R.id.layout_left);
		back_title = (TextView)findViewById(R.id.back_title);
		center_title=(TextView)findViewById(R.id.center_title);		
		left_img.setVisibility(View.VISIBLE);
		back_title.setVisibility(View.VISIBLE);
		center_title.setText(getResources().getString(R.string.look));
		back_title.setText(getResources().getString(R.string.robot_function_title));		
	}

	private void initEvent() {
		layout_left.setOnClickListener(this);
		ly_look_photos.setOnClickListener(this);
		ly_look_record.setOnClickListener(this);
		ly_look_video.setOnClickListener(this);
		
	}

	private void initView() {
		btn_look_photos = (Button)findViewById(R.id.btn_look_photos);
		btn_look_record = (Button)findViewById(R.id.btn_look_record);
		btn_look_video = (Button)findViewById(R.id.btn_look_video);
		
		ly_look_photos = (LinearLayout)findViewById(R.id.ly_look_photos);
		ly_look_record = (LinearLayout)findViewById(R.id.ly_look_record);
		ly_look_video = (LinearLayout)findViewById(R.id.ly_look_video);		
	}

	@Override
	public void onClick(View v) {
		// Shared by the video and photo cases; the record case builds its own bundle because it
		// also needs file_type.
		Bundle bundle = new Bundle();
		switch(v.getId()){
			case  R.id.ly_look_video:
				//video
				Intent video = new Intent();
				video.setClass(this, LookNewActivity.class);
				bundle.putBoolean("isVideo", false);
				video.putExtras(bundle);
				startActivity(video);

				break;
			case R.id.ly_look_photos:
				//photos
				Intent photos = new Intent();
				photos.setClass(this, PhotoWallActivity.class);
				bundle.putBoolean("isVideo", false);
				photos.putExtras(bundle);
				startActivity(photos);   
	
				break;
			case R.id.ly_look_record:
				//record
				 Intent record = new Intent();
				 record.setClass(this, Cloud_disk.class);
				 Bundle bundle1 = new Bundle();
				 // "record" makes Cloud_disk show the records title and pass that type to its file
				 // lists.
				 bundle1.putString("file_type", "record");
				 bundle1.putBoolean("isVideo", false);
				 record.putExtras(bundle1);
				 startActivity(record);
				break;
			// The back arrow only closes this menu, returning to whatever screen lies beneath.
			case R.id.layout_left:
				finish();
				break;
		
		}
		
	}

}
