/*
 * Shows the details of an available robot or app update, passed in the serializable extra
 * "robotUpdateMD", and acts on the user's choice. For a robot update, the update button asks for
 * confirmation and then queues a BEGIN_REMOTE_UPDATE_ROBOT request on the shared PrivateUdpQueue.
 * For an app update, it starts APPUpdateService with the download URL and MD5 unless a service of
 * that class is already running. The cancel button records the check time for the matching type
 * through DataUtils and closes the screen.
 */
package com.evrino.robot;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrino.robot.expand.CustomDialog;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.modul.RobotUpdateMD;
import com.evrino.robot.service.APPUpdateService;
import com.evrino.robot.util.Constent;
import com.evrino.robot.util.DataUtils;

import java.util.List;

import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;

public class UpdateInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_update;
	private TextView tv_cancel;
	private TextView tv_device;
	private TextView tv_date;
	private TextView tv_version;
	private TextView tv_update_content;

	private ProgressDialogHelper progressDialogHelper = null;
	/** Glink 升级消息发送队列 */
	PrivateUdpQueue privateQueueModel;
	/** 升级包数据对象 */
	private RobotUpdateMD robotUpdateMD;
	/**更新类型：机器人或 app*/
	int mType;
	/**下载地址*/
	private String url;
	/**校验码*/
	private String md5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.update_main_activity);
		// The launching intent must carry extras holding this key; getExtras returns null
		// otherwise and this line throws.
		robotUpdateMD = (RobotUpdateMD) getIntent().getExtras().getSerializable("robotUpdateMD");
		// initGlink runs first so the queue exists before any click, and initData runs last
		// because it fills the views initView looks up.
		initGlink();
		initView();
		initEvent();
		initData();
		
	}
	
	private void initData() {
		// mType chooses both the labels here and the branch taken in onClick; url and md5 are set
		// only for UPDATE_APP.
		mType = robotUpdateMD.getUpdatetype();
		String date = robotUpdateMD.getDate();
		String version = robotUpdateMD.getVersionNumber();
		String content = robotUpdateMD.getVersionNote();
		if (mType == Constent.UPDATE_ROBOT) {
			tv_device.setText(getString(R.string.update_robot_title_device));
			// Drops the first six characters of the version string, so it must be at least six
			// long or substring throws.
			version = version.substring(6);
		} else if (mType == Constent.UPDATE_APP) {
			url = robotUpdateMD.getUrl();
			md5 = robotUpdateMD.getMd5();
			tv_device.setText(getString(R.string.update_robot_title_app));
		}
		System.out.println(version);
		tv_date.setText(date);
		tv_version.setText(version);
		tv_update_content.setText(content);
	}
	
	private void initEvent() {
		tv_device.setOnClickListener(this);
		tv_date.setOnClickListener(this);
		tv_version.setOnClickListener(this);
		tv_update_content.setOnClickListener(this);
		
		tv_update.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		
	}

	private void initView() {
		tv_device = (TextView) findViewById(R.id.tv_device);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_update_content = (TextView) findViewById(R.id.tv_update_content);

		tv_update = (TextView) findViewById(R.id.tv_update);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
	}
	
	/**
	 * 开始升级 用于发送开始升级消息
	 */
	private void beginUpdate() {
		// The request is only queued here; its response arrives later through onComplete, possibly
		// after the activity has finished.
		PrivateUdpSend begin_remote_update_robot = new PrivateUdpSend(this,
				Constent.BEGIN_REMOTE_UPDATE_ROBOT,
				new PrivateUdpSend.RequestListener() {
					@Override
					public void onComplete(String response) {
						if (progressDialogHelper != null) {
							progressDialogHelper.dismiss();
						}
						System.out.println(response);
						if (response.contains("Error")) {
						}
					}
				});
		privateQueueModel.addRequest(begin_remote_update_robot);
	}

	/**
	 * 弹出更新机器人对话框
	 */
	protected void showUpdateDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(UpdateInfoActivity.this);
		builder.setMessage(getString(R.string.update_robot_tip_robotUpdate));
		builder.setTitle(getString(R.string.Note));

		builder.setPositiveButton(getString(R.string.OK),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Queues the start request before finishing, so the send proceeds without
						// this screen; the negative button only closes the dialog and leaves the
						// details shown.
						beginUpdate();
						dialog.dismiss();
						finish();
					}
				});

		builder.setNegativeButton(getString(R.string.Cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * 初始化GLINK
	 */
	private void initGlink() {
		privateQueueModel = PrivateUdpQueue.getInstance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_update:
			if (mType == Constent.UPDATE_ROBOT) {
				showUpdateDialog();
			} else if (mType == Constent.UPDATE_APP) {
				updateApp();
			}
			break;
		case R.id.tv_cancel:
			if (mType == Constent.UPDATE_ROBOT) {
				DataUtils.setCheckRobotUpdateTime(UpdateInfoActivity.this);
			} else if (mType == Constent.UPDATE_APP) {
				DataUtils.setCheckAppUpdateTime(UpdateInfoActivity.this);
			}
			
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 应用升级
	 */
	private void updateApp() {
		// Matches by fully qualified class name, so this string must follow APPUpdateService if it
		// moves or is renamed; when the service is already running, no second start is sent.
		if (!isServiceWork("com.evrino.robot.service.APPUpdateService")) {
			Intent intent = new Intent(getApplicationContext(), APPUpdateService.class);
			intent.putExtra("URL", url);
			intent.putExtra("MD5", md5);
			startService(intent);
		}
		finish();
	}
	
	/**
	 * 判断服务是否启动
	 */
	public boolean isServiceWork(String serviceName) {
		
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// At most 40 running services are returned, so a service outside that list reads as not
		// running.
		List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
		if (myList.size() <= 0) {
			return false;
		}
		
		for (int i = 0; i < myList.size(); i++) {
			String mName = myList.get(i).service.getClassName().toString();
			System.out.println(mName);
			if (mName.equals(serviceName)) {
				isWork = true;
				break;
			}
		}
		return isWork;
		
	}
}
