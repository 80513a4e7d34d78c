/*
 * Shows a two-page pager that switches between a RemoteFileListMgr page and a LocalFileListMgr
 * page, with a radio group kept in step with the pager in both directions. onCreate reads the
 * "file_type" and "isVideo" extras first, because initTitle uses both to choose the title and back
 * label. initEvent comes last because it dereferences rg, the radio buttons and pager, which
 * initView and initData set. Both fragments share one SSUDPFtp built on the global client, and
 * this activity destroys it in onDestroy. Back navigation restarts LookNewActivity before
 * finishing only when isVideo is true.
 */
package com.evrino.robot.look;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.Global;
import com.evrino.robot.R;
import com.evrino.robot.look.util.CommonFragmentPagerAdapter;

import java.util.ArrayList;

import www.glinkwin.com.glink.ssudp.SSUDPFtp;

public class Cloud_disk extends BaseActivity implements View.OnClickListener {

	private ImageView left_img;
	private LinearLayout layout_left;
	private TextView  center_title,back_title;
	private CommonFragmentPagerAdapter pageAdapter;
	private ArrayList<Fragment> mFragList;
	/**
	 * Filled as page 0 and page 1 in that order; the null checks keep either fragment from being
	 * added to mFragList twice.
	 */
	private Fragment mFileFrag, mDownLoadMgr;
	private RadioGroup rg;
	private RadioButton radio_cloud,radio_local;
	/**
	 * Null when the extra is absent; it picks the title and is handed to both fragments.
	 */
	private String file_type;
	private ViewPager pager;
	/**
	 * Defaults to false when the extra is absent, so back then only finishes this screen.
	 */
	private boolean isVideo;

	/**
	 * One FTP session shared by both fragments; this activity creates it and destroys it in
	 * onDestroy.
	 */
	private SSUDPFtp ssudpFtp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatuColor();
		setContentView(R.layout.look_disk_activity);
		file_type = this.getIntent().getStringExtra("file_type");
		isVideo = getIntent().getBooleanExtra("isVideo", false);
		initTitle();
		initView();
		initData();
		initEvent();
	}

	private void initData(){
		// The same Bundle instance becomes the arguments of both fragments.
		Bundle bundle = new Bundle();
		bundle.putString("file_type", file_type);
		if(null == mFragList){
			mFragList = new ArrayList<Fragment>();
		}

		// Built before the fragments because both constructors take it.
		ssudpFtp = new SSUDPFtp(Global.getInstance().getSsudpClient());
				// Add order fixes the page indexes: the remote list is page 0 and the local list
				// page 1, which both listeners in initEvent assume.
				if(null == mFileFrag ){
					mFileFrag = new RemoteFileListMgr(Global.getInstance().getSsudpClient(), ssudpFtp);
					mFileFrag.setArguments(bundle);
					mFragList.add(mFileFrag);
				}
				if(null == mDownLoadMgr){
					mDownLoadMgr = new LocalFileListMgr(Global.getInstance().getSsudpClient(), ssudpFtp);
					mDownLoadMgr.setArguments(bundle);
					mFragList.add(mDownLoadMgr);
				}
			
			FragmentManager fm = getSupportFragmentManager();
			pageAdapter = new CommonFragmentPagerAdapter(fm, mFragList);

			pager = (ViewPager)findViewById(R.id.vPager);
			pager.setAdapter(pageAdapter);
	}

	private void initEvent(){
		layout_left.setOnClickListener(this);   //返回箭头的点击事件
		// Swiping only restyles the radio group's background and text colors; the checked button
		// is not changed here.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if(0 == position){
					rg.setBackgroundResource(R.drawable.radiobtn_cloud_file);
					radio_cloud.setTextColor(getResources().getColor(R.color.bg_style_color));
					radio_local.setTextColor(getResources().getColor(R.color.white));
				}else{
					rg.setBackgroundResource(R.drawable.radiobtn_local_file);
					radio_local.setTextColor(getResources().getColor(R.color.bg_style_color));
					radio_cloud.setTextColor(getResources().getColor(R.color.white));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than radio_cloud selects page 1; setCurrentItem then fires
				// onPageSelected, which applies the matching style.
				if(checkedId == radio_cloud.getId()){
					pager.setCurrentItem(0, true);
				}else{
					pager.setCurrentItem(1, true);
				}
			}
		});
	}

	private void initTitle(){
		left_img = (ImageView)findViewById(R.id.left_img);           //标题左上角的图标
		layout_left = (LinearLayout)findViewById(R.id.layout_left);  //标题左上角的返回点击的距离
		center_title = (TextView)findViewById(R.id.center_title);    //标题栏的标题
		// "record" and "photo" get their own titles; any other value, including null, falls back
		// to the disk title.
		if("record".equals(file_type))
			center_title.setText(getResources().getString(R.string.look_records));
		else if("photo".equals(file_type))
			center_title.setText(getResources().getString(R.string.look_photos));
		else
			center_title.setText(getResources().getString(R.string.disk));
		back_title = (TextView)findViewById(R.id.back_title);        //标题栏返回的标题
		if(isVideo)
			back_title.setText(getString(R.string.look_monitor));
		else
			back_title.setText(getString(R.string.look));
		back_title.setVisibility(View.VISIBLE);
		left_img.setVisibility(View.VISIBLE);
	}
	
	private void initView(){
		rg = (RadioGroup) findViewById(R.id.rg_look_cloud);
		radio_cloud = (RadioButton)findViewById(R.id.rb_radio_cloud);
		radio_local = (RadioButton)findViewById(R.id.rb_radio_local);
	}

	@Override
	public void onBackPressed() {
		// When opened from the video screen, LookNewActivity is started again before finishing, so
		// back returns there.
		if(isVideo){
			Intent intent = new Intent();
			intent.setClass(this, LookNewActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
		// The title-bar back area behaves exactly like the system back key.
		case R.id.layout_left:
			if(isVideo){
				Intent intent = new Intent();
				intent.setClass(this, LookNewActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Caught so a failure while tearing down the FTP session does not escape onDestroy;
		// ssudpFtp stays null if initData never ran.
		try {
			if (ssudpFtp != null)
				ssudpFtp.destroy();

			Log.i("destroy ftp..", "destroy ftp..");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
