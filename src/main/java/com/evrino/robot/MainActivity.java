/*
 * Main screen with three tabs, each a fragment created on first selection and afterwards only
 * shown or hidden inside the shared id_content container. onCreate looks up views, wires the tab
 * clicks, opens the second tab and, when DataUtils says a check is due, asks IFlytekUpdate for an
 * app update. The update listener hands any available update to a main-thread Handler as message
 * 0, which opens UpdateInfoActivity with a RobotUpdateMD. Pressing Back twice within 1.5 seconds
 * ends the process.
 */
package com.evrino.robot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.iflytek.autoupdate.IFlytekUpdate;
import com.iflytek.autoupdate.IFlytekUpdateListener;
import com.iflytek.autoupdate.UpdateInfo;
import com.iflytek.autoupdate.UpdateType;
import com.evrino.robot.fragment.OneFragment;
import com.evrino.robot.fragment.ThreeFragment;
import com.evrino.robot.fragment.TwoFragment;
import com.evrino.robot.modul.RobotUpdateMD;
import com.evrino.robot.util.Constent;
import com.evrino.robot.util.DataUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private String tag = "MainActivity";
	private Fragment mOneFragment;
	private Fragment mThreeFragment;
	private Fragment mTwoFragment;
	LinearLayout mtab1;
	LinearLayout mtab2;
	LinearLayout mtab3;
	ImageButton btn_img_one_fragment;
	ImageButton btn_img_two_fragment;
	ImageButton btn_img_three_fragment;
	private int pressBackKeyTimer = 0;
	private Timer exitTimer = new Timer();

	int exitcnt_ = 0;
	private Handler mHandler;
	private IFlytekUpdate updManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// initHandler runs before checkAppUpdata because the update listener posts to mHandler,
		// and initView must precede initEvent and setSelect, which use the looked-up views.
		initHandler();
		initView();
		initEvent();
		setSelect(1);
		checkAppUpdata();
	}

	private void initHandler() {
		// Created in onCreate, this Handler is bound to the main thread's looper, so handleMessage
		// runs there whatever thread delivers the update result.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					showUpdateDialog((UpdateInfo) msg.obj);
					break;
				default:
					break;
				}
			}
		};
	}

	protected void showUpdateDialog(UpdateInfo obj) {
		// 转入升级页面
		RobotUpdateMD robotUpdateMD = new RobotUpdateMD();
		robotUpdateMD.setUpdatetype(Constent.UPDATE_APP);
		robotUpdateMD.setNeedUpate("1");
		robotUpdateMD.setVersionNumber(obj.getUpdateVersion());
		robotUpdateMD.setVersionNote(obj.getUpdateDetail());
		robotUpdateMD.setMd5(obj.getFileMd5());
		robotUpdateMD.setUrl(obj.getDownloadUrl());
		// The stored date is today's, formatted year-month-day, not a date taken from the update
		// info.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String timeString = sdf.format(new Date());
		robotUpdateMD.setDate(timeString);

		Intent intent = new Intent();
		intent.setClass(MainActivity.this, UpdateInfoActivity.class);
		Bundle bundle = new Bundle();
		// The record travels as a Serializable extra under the key "robotUpdateMD".
		bundle.putSerializable("robotUpdateMD", robotUpdateMD);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 检查APP更新
	private void checkAppUpdata() {
		if (DataUtils.needCheckAPPUpdate(MainActivity.this)) {
			System.out.println("查询APP升级");
			updManager = IFlytekUpdate.getInstance(getApplicationContext());
			updManager.setDebugMode(true);
			// 设置参数
			// 是否wifi网络才可下载
			updManager.setParameter("update_wifi", "true");
			// 通知栏图标
			updManager.setParameter("update_icon", "false");
			// 调用接口自定义更新
			updManager.autoUpdate(this, updateListener);
		}
	}

	private IFlytekUpdateListener updateListener = new IFlytekUpdateListener() {
		@Override
		public void onResult(int errorcode, UpdateInfo result) {
			// A nonzero error code, a null result or an update type of NoNeed leads to no action;
			// any other type is forwarded.
			if (errorcode == 0 && result != null) {
				// 无更新状态
				if (result.getUpdateType() == UpdateType.NoNeed) {

				} else {
					Message msg = new Message();
					// what = 0 matches the only handled case in handleMessage.
					msg.what = 0;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}
		}
	};

	@SuppressWarnings("deprecation")
	private void initEvent() {
		mtab1.setOnClickListener(MainActivity.this);
		mtab2.setOnClickListener(MainActivity.this);
		mtab3.setOnClickListener(MainActivity.this);
	}

	private void initView() {
		mtab1 = (LinearLayout) findViewById(R.id.tb1);
		mtab2 = (LinearLayout) findViewById(R.id.tb2);
		mtab3 = (LinearLayout) findViewById(R.id.tb3);
		btn_img_one_fragment = (ImageButton) findViewById(R.id.btn_img_one_fragment);
		btn_img_two_fragment = (ImageButton) findViewById(R.id.btn_img_two_fragment);
		btn_img_three_fragment = (ImageButton) findViewById(R.id.btn_img_three_fragment);
	}

	/**
	 * 0, 1 and 2 select the first, second and third tab; every existing fragment is hidden first,
	 * then the chosen one is added on first use or shown, all in one commit, and any other value
	 * just hides all.
	 */
	private void setSelect(int i) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hideFragment(transaction);
		switch (i) {
		case 0:
			if (mOneFragment == null) {
				mOneFragment = new OneFragment();
				transaction.add(R.id.id_content, mOneFragment);
			} else {

				transaction.show(mOneFragment);
			}
			btn_img_one_fragment.setImageResource(R.drawable.ic_img_tab1_pressed);
			break;
		case 1:
			if (mTwoFragment == null) {
				mTwoFragment = new TwoFragment();
				transaction.add(R.id.id_content, mTwoFragment);

			} else {
				transaction.show(mTwoFragment);
			}
			btn_img_two_fragment.setImageResource(R.drawable.ic_img_tab2_pressed);
			break;
		case 2:
			if (mThreeFragment == null) {
				mThreeFragment = new ThreeFragment();
				transaction.add(R.id.id_content, mThreeFragment);

			} else {
				transaction.show(mThreeFragment);
			}
			btn_img_three_fragment.setImageResource(R.drawable.ic_img_tab3_pressed);
			break;
		default:
			break;
		}
		transaction.commit();
	}

	/**
	 * Null checks skip tabs whose fragment has not been created yet.
	 */
	private void hideFragment(FragmentTransaction transaction) {
		if (mOneFragment != null) {
			transaction.hide(mOneFragment);
		}
		if (mTwoFragment != null) {
			transaction.hide(mTwoFragment);
		}
		if (mThreeFragment != null) {
			transaction.hide(mThreeFragment);
		}
	}

	@Override
	public void onClick(View v) {
		// Resetting all icons first leaves only the chosen tab's icon in the pressed state.
		resetImgs();
		switch (v.getId()) {
		case R.id.tb1:
			setSelect(0);
			break;
		case R.id.tb2:
			setSelect(1);
			break;
		case R.id.tb3:
			setSelect(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// A first press shows the hint, sets the counter to 1 and schedules its reset after 1500
		// ms; a second press before that reset calls System.exit.
		if (pressBackKeyTimer == 0) {
			android.widget.Toast.makeText(this, R.string.app_exit_tip, Toast.LENGTH_SHORT).show();
			pressBackKeyTimer++;
			exitTimer.schedule(new TimerTask() {
				public void run() {
					pressBackKeyTimer = 0;
					this.cancel();
				}
			}, 1500);
		} else {// 第二次按键退出应用
			System.exit(0);
		}
	}

	/**
	 * 把所有图片变成暗色
	 */
	private void resetImgs() {
		btn_img_one_fragment.setImageResource(R.drawable.ic_img_tab1_normal);
		btn_img_two_fragment.setImageResource(R.drawable.ic_img_tab2_normal);
		btn_img_three_fragment.setImageResource(R.drawable.ic_img_tab3_normal);
	}

}
