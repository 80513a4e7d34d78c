/*
 * Lists robots found by a LAN discovery scan, adds a chosen one as a device after asking for its
 * password, then watches connection events to decide whether to keep it. A background thread
 * started in initData sends each new 16-character id to the handler. The handler calls
 * messageProcess on the UI thread, which adds the robot to the adapter, marked by whether the
 * client group already holds that id. Picking a row opens the password dialog and then calls
 * SaveDecice. Events for the id in mSSCID then either delete the device on a connect error or, at
 * link status 9 or above, make its client the global one and open the main screen.
 */
package com.evrino.robot;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrino.robot.adapter.RobotAddAdapter;
import com.evrino.robot.expand.PopWindowAdd;
import com.evrino.robot.modul.Robot;
import com.evrino.robot.util.DataUtils;
import com.evrino.robot.voiceConnect.VoiceConnectMainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import www.glinkwin.com.glink.database.DeviceList;
import www.glinkwin.com.glink.ssudp.SSUDPClient;
import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;
import www.glinkwin.com.glink.ssudp.SSUDPConst;

/**
 * 设备添加页面
 *
 */
public class RobotAddActivity extends Activity implements View.OnClickListener {
	/** 扫描到的设备列表 */
	private ListView list_robot;
	/** 标题栏返回键 */
	private LinearLayout layout_left;
	/** 标题栏返回图片 */
	private ImageView left_img;
	/** 标题栏右图片 */
	private ImageView right_img;
	/** 标题栏文字 */
	private TextView center_title;
	/** 添加方式弹出菜单 */
	private PopWindowAdd popAdd;
	/** 设备的适配器 */
	private RobotAddAdapter addAdapter;
	/** 网络设备 */
	private List<Map<String, Object>> cam_list;
	/** 是否运行 */
	private volatile boolean run;
	/** 是否BLE连接的 */
	private boolean isBle;
	/** CID list */
	private ArrayList<String> cidArray;
	/**
	 * Created in onCreate before initData, because the scan thread posts to it. It is also passed
	 * to DeviceList in SaveDecice, and the SSUDP_MSG_EVENT messages it receives go to
	 * updateCameraStatus.
	 */
	Handler handler;
	SSUDPClientGroup ssudpClientGroup;
	/**
	 * Id of the device last accepted through the password dialog. updateCameraStatus ignores
	 * events from clients with any other id.
	 */
	private String mSSCID = "";
	/** 父窗口传过来的意图 */
	private Intent parentIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.robot_add_main);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				messageProcess(msg);
			}
		};
		initData();
		initTitle();
		initView();
		initEvent();
	}

	private void test() {
	}

	// 初始化参数
	private void initData() {
		cam_list = DeviceList.getInstance().devices;
		/* 初始化数据 */
		cidArray = new ArrayList<String>();
		// Reused on every pass. The first 16 bytes form the id, decoded with the platform default
		// charset.
		final byte[] cid = new byte[32];
		// If discovery cannot be opened, no thread starts and the list stays empty.
		if (-1 != SSUDPClient.discoverOpen(this)) {
			// Set before the thread starts, so a stop that comes first is not overwritten.
			run = true;
			new Thread() {
				public void run() {
					// The loop polls every 500 ms until onDestroy clears run, then closes discovery.
					while (run) {
						SSUDPClient.discoverScan();
						int result = SSUDPClient.discoverResult(cid);
						// Only a result of 0 is treated as a found device; any other value just
						// waits for the next pass.
						if (0 == result) {
							String strcid = new String(cid).substring(0, 16);
							// cidArray keeps every id seen during this screen's lifetime, so each
							// robot is reported once even though the scan repeats every 500 ms.
							if (!cidArray.contains(strcid)) {
								cidArray.add(strcid);
								Message msg = Message.obtain();
								Bundle b = new Bundle();
								b.putString("CID_NAME", strcid);
								msg.setData(b);
								// 0x77 selects the found-device case in messageProcess, and the id
								// travels in the CID_NAME extra.
								msg.what = 0x77;
								handler.sendMessage(msg);
							}
						}
						try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					SSUDPClient.discoverClose();
				}
			}.start();
		}
	}

	// 逻辑初始化
	private void initEvent() {
		list_robot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The uppercased id is passed to SaveDecice both as the device name and as the id.
				String strcid = addAdapter.getArr().get(position).getCid();
				strcid = strcid.toUpperCase();
				showAuthorizationDialog(strcid);
			}
		});

	}
	private void showAuthorizationDialog(final String devicename) {
		final String strcid = devicename;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Enter Password");
		final View view = LayoutInflater.from(this).inflate(R.layout.dialog_password_input, null);
		builder.setView(view);
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText et_strpwd = (EditText)view.findViewById(R.id.EditText_Pwd);
				String strpwd = et_strpwd.getText().toString().trim();
				if(strpwd.length() > 5){
					SaveDecice(devicename, strcid, strpwd);
					// Set even when SaveDecice returned early for an existing id, so events for
					// that id are still acted on afterwards.
					mSSCID = strcid;
					dialog.dismiss();
				}else{
					Toast.makeText(RobotAddActivity.this, getResources().getString(R.string.password_short), Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.show();
	}
	private void SaveDecice(String devicename, String strcid, String strpwd){
		// Shortened to 16 characters to match scanned ids, which are already that length. A string
		// shorter than 16 characters would throw here.
		strcid = strcid.substring(0, 16);
		// If the id is already in the client group, nothing is added, so no duplicate device is
		// created.
		for(int i = 0; i < SSUDPClientGroup.clientArrayList.size(); i++){
			if(SSUDPClientGroup.clientArrayList.get(i).clientCfg.strcid.equals(strcid)){
				//设备已存在
				return;
			}
		}

		// Kept in a field because updateCameraStatus reads its client count.
		ssudpClientGroup = SSUDPClientGroup.getInstance();
		DeviceList.getInstance().deviceAdd(this, handler, devicename, strcid, strpwd);
	}

	// ui初始化
	private void initView() {
		list_robot = (ListView) findViewById(R.id.scanListView);
		addAdapter = new RobotAddAdapter(this);
		list_robot.setAdapter(addAdapter);
	}
	private void messageProcess(Message msg) {
		Bundle b = msg.getData();
		switch (msg.what) {
			// The robot is marked paired if any client has the same id. addDevice then receives
			// false for a paired robot and true otherwise.
			case 0x77:
				Robot robot = new Robot();
				robot.setName(b.getString("CID_NAME"));
				robot.setCid(b.getString("CID_NAME"));
				robot.setPair(false);

				for (int i = 0; i < SSUDPClientGroup.clientArrayList.size(); i++) {
					if (robot.getCid().equals(
							SSUDPClientGroup.clientArrayList.get(i).clientCfg.strcid)) {
						robot.setPair(true);
					}
				}
				if (robot.isPair()) {
					addAdapter.addDevice(robot, false);
				} else {
					addAdapter.addDevice(robot, true);
				}
				addAdapter.notifyDataSetChanged();
				break;
			// arg1 carries the client's gObj and arg2 carries the event code.
			case SSUDPConst.SSUDP_MSG_EVENT:
				updateCameraStatus(msg.arg1, msg.arg2);
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The scan thread stops after its current sleep. It runs while another screen is open,
		// since only onCreate starts it, so robots switched on meanwhile are listed on return.
		run = false;

	}

	protected void updateCameraStatus(int obj, int ncode) {

		int i = 0;
		// Finds the client by gObj. If none matches, i ends at the count and the bounds check
		// below skips the event.
		for (i = 0; i < ssudpClientGroup.clientCounts(); i++) {
			if (obj == SSUDPClientGroup.clientArrayList.get(i).gObj)
				break;
		}
		String strsts = "";
		if (i < SSUDPClientGroup.clientArrayList.size()) {
			SSUDPClient client = SSUDPClientGroup.clientArrayList.get(i);

			// Events from devices other than the one just added are ignored.
			if (!client.clientCfg.strcid.equals(mSSCID)) {
				return;
			}

			switch (ncode) {
				case SSUDPConst.SSUDP_EVENT_CONNECT_ERROR:
					Log.i("callback", "SSUDP_EVENT_CONNECT_ERROR");
					strsts = "密码错误";
					// A failed connect is reported as a wrong password, and the device that was
					// just added is deleted again.
					InitFail(client.clientCfg.strcid);
					Toast.makeText(this, strsts, Toast.LENGTH_SHORT).show();
					break;
				case SSUDPConst.SSUDP_EVENT_LINK_STS_CHANGE:
					int linksts = client.getLinkSts();
					int logindate = client.getLoginDate();

					// Status 0 leaves the text empty, 1 shows connecting, 2 to 7 show how long ago
					// the device was online, 8 shows authentication, and 9 or more completes the
					// add.
					if (linksts == 0) {
						// 离线时不显示状态
					} else if (linksts < 2) {
						strsts = "链接中...";
					} else if (linksts < 8) {
						// logindate is treated as seconds. For example, 7300 gives 2 hours, 150
						// gives 0 hours and then 2 minutes, and 45 is shown as 45 seconds.
						int h = logindate / 3600;
						if (h > 0)
							strsts = String.format("[%d小时前在线]", h);
						else {
							h = logindate / 60;
							if (h > 0)
								strsts = String.format("[%d分钟前在线]", h);
							else
								strsts = String.format("[%d秒前在线]", logindate);
						}
					} else if (linksts == 8) {
						strsts = "身份验证...";
					} else if (linksts >= 9) {
						strsts = "可视频";
						// Once the link is ready, this screen stops listening to the client, saves
						// the id as the default camera, and hands the client to InitSuccess, which
						// finishes the screen.
						client.unregisterMsgHandle(handler);
						DataUtils.add_DefaultCamStrcid(this, client.clientCfg.strcid);
						InitSuccess(client);
					}

					break;
				case SSUDPConst.SSUDP_EVENT_HOST_OFFLINE:
					Log.i("callback", "SSUDP_EVENT_HOST_OFFLINE");
					strsts = "离线";
					break;
				case SSUDPConst.SSUDP_EVENT_CS_CLOSE:
					Log.i("callback", "SSUDP_EVENT_CS_CLOSE");
					strsts = "未连接";
					break;
				default:
					break;
			}

			// cam_list is indexed with the client's position i, so it is read as parallel to the
			// client group.
			client.strLinkSts = strsts;
			cam_list.get(i).put("camera_sts", strsts);

		}
	}
	private void InitSuccess(SSUDPClient client) {
		// The connected client becomes the global one before MainActivity may be started.
		Global.getInstance().setSsudpClient(client);
		Intent intent = new Intent(this, MainActivity.class);
		ComponentName cmpName = intent.resolveActivity(getPackageManager());
		boolean bIsExist = false;
		// 主界面已在运行的任务中则不再重复启动
		if ( cmpName != null ) {
			ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			// Only the first 10 running tasks are checked. The main screen counts as running when
			// it is the base activity of one of them.
			List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
			Iterator<ActivityManager.RunningTaskInfo> iterator = taskInfoList.iterator();
			while ( iterator.hasNext() ) {
				ActivityManager.RunningTaskInfo taskInfo = iterator.next();
				if(taskInfo.baseActivity.equals( cmpName)) {
					bIsExist = true;
					break;
				}
			}
		}
		if ( !bIsExist ) {
			startActivity(intent);
		}
		// This screen closes whether or not a new main screen was started.
		finish();
	}
	private void InitFail(String strcid){
		// Reverses SaveDecice's deviceAdd for this id.
		DeviceList.getInstance().deviceDelete(this, strcid);
	}

	// 标题初始化
	private void initTitle() {
		layout_left = (LinearLayout) findViewById(R.id.layout_left);
		left_img = (ImageView) findViewById(R.id.left_img);
		center_title = (TextView) findViewById(R.id.center_title);
		right_img = (ImageView) findViewById(R.id.right_img);
		left_img.setVisibility(View.VISIBLE);
		layout_left.setOnClickListener(this);
		center_title.setText(getResources().getString(R.string.RobotList));
		right_img.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.layout_left:
				finish();
				break;
			case R.id.right_img:
				if (popAdd == null) {
					OnClickLintener popClickListener = new OnClickLintener();
					popAdd = new PopWindowAdd(this, popClickListener, getResources()
							.getString(R.string.WIFI_Config_Voice), getResources()
							.getString(R.string.WIFI_Config_Wechat));
					popAdd.getContentView().setOnFocusChangeListener(
							new View.OnFocusChangeListener() {
								@Override
								public void onFocusChange(View v, boolean hasFocus) {
									if (!hasFocus) {
										popAdd.dismiss();
									}
								}
							});
				}
				popAdd.setFocusable(true);
				popAdd.showAsDropDown(right_img, 0, 50);
				popAdd.update();
				break;
		}
	}

	class OnClickLintener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.layout_wifi_voice:
					popAdd.dismiss();
					Toast.makeText(
							RobotAddActivity.this,
							getResources().getString(R.string.WIFI_Config_Voice),
							Toast.LENGTH_SHORT).show();
					Intent voice_intent = new Intent();
					voice_intent.setClass(RobotAddActivity.this, VoiceConnectMainActivity.class);
					startActivity(voice_intent);
					break;
				case R.id.layout_wifi_wechat:
					popAdd.dismiss();
					Toast.makeText(
							RobotAddActivity.this,
							getResources().getString(R.string.WIFI_Config_Wechat),
							Toast.LENGTH_SHORT).show();
					Intent wechat_intent = new Intent();
					ComponentName cmp=new ComponentName("com.tencent.mm",
							"com.tencent.mm.ui.LauncherUI");
					wechat_intent.setAction(Intent.ACTION_MAIN);
					wechat_intent.addCategory(Intent.CATEGORY_LAUNCHER);
					wechat_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					wechat_intent.setComponent(cmp);
					startActivityForResult(wechat_intent, 0);
					break;
			}
		}
	}

}
