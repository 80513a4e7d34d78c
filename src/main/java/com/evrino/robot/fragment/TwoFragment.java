/*
 * Drives the robot's main control tab. It shows the connection state, polls WiFi and battery
 * status every ten seconds, and turns flings, shakes and button taps into robot commands or new
 * screens. Every command is a PrivateUdpSend request added to the shared PrivateUdpQueue, and each
 * reply arrives in a RequestListener.onComplete callback that checks the text for "Error". Results
 * that change views go as Messages to the one Handler built in initstatus, which also receives
 * connection events from the global SSUDP client. onActivityCreated runs the init steps in a fixed
 * order because initEvent and initData use views that initTitle and initView look up.
 */
package com.evrino.robot.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrino.robot.Global;
import com.evrino.robot.NetWorkUnavaliableActivity;
import com.evrino.robot.R;
import com.evrino.robot.SettingActivity;
import com.evrino.robot.UpdateInfoActivity;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.interfaces.FragmentUserVisibleController;
import com.evrino.robot.listen.ListenChoiseActivity;
import com.evrino.robot.listener.ShakeListener;
import com.evrino.robot.look.LookChoiseActivity;
import com.evrino.robot.modul.RobotInfo;
import com.evrino.robot.modul.RobotUpdateMD;
import com.evrino.robot.modul.RobotWiFiBatteryMD;
import com.evrino.robot.speak.SpeakChoiseActivity;
import com.evrino.robot.util.Constent;
import com.evrino.robot.util.DataUtils;
import com.evrino.robot.util.LocalImageLoader;
import com.evrino.robot.util.MyAnimationDrawable;

import java.util.Date;
import java.util.TimeZone;

import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;
import www.glinkwin.com.glink.ssudp.SSUDPClient;
import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;
import www.glinkwin.com.glink.ssudp.SSUDPConst;

/**
 * The fragment is itself the click, gesture, touch, shake and visibility listener, so the same
 * instance is registered in initTitle, initView and initEvent.
 */
public class TwoFragment extends Fragment
		implements View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener,
		ShakeListener.OnShakeListener, FragmentUserVisibleController.UserVisibleCallback {
	GestureOverlayView bg_mo_gestures;
	private Button btn_listen;
	private Button btn_look;
	private Button btn_speak;
	/**
	 * Holds only the most recent wait dialog. Each fling or shake replaces it, and every
	 * onComplete dismisses whatever dialog is current at that moment.
	 */
	private ProgressDialogHelper progressDialogHelper = null;
	// 摇一摇监听
	ShakeListener mShakeListener = null;
	// 客户端组管理对象
	private SSUDPClientGroup ssudpClientGroup;
	/**
	 * Built in initView with this fragment as its listener. onTouch feeds it the overlay's events,
	 * and that is how onFling gets called.
	 */
	GestureDetector gestureDetector;
	PrivateUdpQueue privateQueueModel;
	private ImageView img_bg;// 背景图片
	private View view;
	/**
	 * The single Handler created in initstatus. Both runnables are posted on it, and all view
	 * updates from replies and connection events pass through its handleMessage.
	 */
	private Handler handler;
	private MyBackgroundBroadcast backgroundBroadcast;
	private TextView tv_robot_status;
	private String mDefaultBgPath;
	private ImageView img_wifi;
	private ImageView img_battery;
	private ImageView img_network_error;
	private ProgressBar pb_network_progressbar;
	private RelativeLayout rlaout_title1;
	private LinearLayout rlaout_title2;
	private LinearLayout ly_battery;
	private TextView tv_battery;
	Vibrator mVibrator;
	private RobotInfo robotInfo;
	private RobotUpdateMD robotUpdateMD;

	private TextView right_tv;

	private static int robot_init_uncomplete = -1;
	private static int robot_init_complete = 1;
	/**
	 * This is static, so its state belongs to the class rather than to one instance.
	 * checkRobotUpdate sets it to complete before sending, so the update check runs at most once
	 * until onDetach sets it back to uncomplete.
	 */
	private static int robot_init = robot_init_uncomplete;
	private Context mContext;
	/**
	 * The id of the global client, read in initData. updateCameraStatus only reacts to events from
	 * the group client whose strcid equals this value.
	 */
	private String mStrcid;

	// 定时查询机器人WiFi和电池状态
	Runnable WiFi_runnable = new Runnable() {
		@Override
		public void run() {
			// Each run builds a new request and queues it. The reply alone decides whether a
			// success message or a fail message goes to the handler.
			PrivateUdpSend WiFi_Battery_Status = new PrivateUdpSend(mContext, Constent.WIFI_BATTERY_STATUS,
					new PrivateUdpSend.RequestListener() {
						@Override
						public void onComplete(String response) {
							if (!response.contains("Error")) {
								Message msg = new Message();
								// WIFI_BATTERY_STATUS_REFRESH_SUCCESS and
								// WIFI_BATTERY_STATUS_REFRESH_FAIL must match the cases in the
								// handler built in initstatus. The first carries the parsed status
								// in the bundle, the second hides the WiFi and battery views.
								msg.what = Constent.WIFI_BATTERY_STATUS_REFRESH_SUCCESS;
								Bundle b = new Bundle();
								// The response is parsed here in the callback, so the handler
								// receives a ready RobotWiFiBatteryMD in the bundle.
								RobotWiFiBatteryMD robotWiFiBatteryMD = Constent.EXTRACT_WIFI_BATTERY_STATUS(response);
								b.putSerializable("RobotWiFiBatteryMD", robotWiFiBatteryMD);
								msg.setData(b);
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(Constent.WIFI_BATTERY_STATUS_REFRESH_FAIL);
							}
						}
					});
			privateQueueModel.addRequest(WiFi_Battery_Status);
			// The runnable reposts itself every 10000 ms and keeps polling until onPause removes
			// it. onResume schedules the first run after 5000 ms, so a resume at 0 s gives queries
			// at 5 s, 15 s, 25 s and so on.
			handler.postDelayed(this, 10000);
		}
	};
	// 检查机器人更新和机器人信息
	Runnable RobotInfo_Update_runnable = new Runnable() {
		@Override
		public void run() {
			// Both calls only queue requests, so run returns without waiting for either reply.
			checkRobotUpdate();// 检查机器人更新
			checkRobotInfo();// 检查机器人信息
		}
	};

	// 获取机器人信息
	public void checkRobotInfo() {
		PrivateUdpSend getRobotInfo = new PrivateUdpSend(getContext(), Constent.ROBOT_STATUS_INFO,
				new PrivateUdpSend.RequestListener() {
					@Override
					public void onComplete(String response) {
						if (progressDialogHelper != null) {
							progressDialogHelper.dismiss();
						}
						if (!response.contains("Error")) {
							// Kept in a field because isSupportNewTimeZone reads its software
							// version.
							robotInfo = Constent.EXTRACT_ROBOT_INFOR(response);
							System.out.println("查询机器人系统信息" + response);
							// The time zone is sent only after a reply that carries a software
							// version, so the version check has text to parse.
							if (robotInfo.getSoftVersion() != null) {
								sendTimeZone(isSupportNewTimeZone());
							}
						}
					}
				});
		privateQueueModel.addRequest(getRobotInfo);
	}

	/*
	 * 判断机器人是否支持新的时区判断 (机器人当前版本>11.0)
	 */
	protected boolean isSupportNewTimeZone() {
		// Defaults to true. When the global client is not connected, no version is read and the
		// new format is chosen.
		boolean isNewTimeZone = true;
		if (Global.getInstance().getSsudpClient().isConnected) {
			float newTimeZoneVersion = (float) 11.0;// 新时区切换版本值
			float currentVersion = 0.0f;
			try {
				// substring(1) drops the first character before parsing. For example, "V11.2"
				// gives 11.2, which is greater than 11.0, so the result is true. "V11.0" gives
				// 11.0, which is not greater, so the result is false. If parsing throws,
				// currentVersion stays 0.0 and the old format is used.
				currentVersion = Float.parseFloat(robotInfo.getSoftVersion().toString().substring(1));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			isNewTimeZone = currentVersion > newTimeZoneVersion ? true : false;
		}
		return isNewTimeZone;
	}

	private void sendTimeZone(boolean isSupportNewTimeZone) {
		TimeZone tz = TimeZone.getDefault();
		// Daylight time is checked at the current moment. It is passed to createGmtOffsetString
		// together with the raw offset, which by definition excludes daylight saving.
		boolean mIsDst = tz.inDaylightTime(new Date());
		final String timezone;
		// The new format is NEW_ZONE, then the zone ID, then '#', then the offset string. The old
		// format is TIME_ZONE followed only by the offset string.
		if (isSupportNewTimeZone) {
			timezone = Constent.NEW_ZONE + tz.getID() + "#"
					+ DataUtils.createGmtOffsetString(mIsDst, true, true, tz.getRawOffset());
		} else {
			timezone = Constent.TIME_ZONE
					+ DataUtils.createGmtOffsetString(mIsDst, true, true, tz.getRawOffset());
		}
		System.out.println("发送时区:" + timezone);
		// The reply does not change any state here, whether it succeeds or fails.
		PrivateUdpSend sendTimeZone = new PrivateUdpSend(getContext(), timezone, new PrivateUdpSend.RequestListener() {
			@Override
			public void onComplete(String response) {
				if (!response.contains("Error")) {
				}
			}
		});
		privateQueueModel.addRequest(sendTimeZone);
	}

	/**
	 * Picks the WiFi icon by thresholds of 12: 36 or more gives icon 4, 24 or more gives 3, 12 or
	 * more gives 2, and anything lower, including negative values, gives 1. For example, 30 / 12
	 * is 2 or more but not 3 or more, so ic_img_wifi_3 is shown.
	 */
	private void RefrashWiFiBatteryStatus(RobotWiFiBatteryMD robotWiFiBatteryMD) {
		// 显示WiFi信号强度
		if (((robotWiFiBatteryMD.getWiFi()) / 12) >= 3) {
			img_wifi.setImageResource(R.drawable.ic_img_wifi_4);
		} else if (((robotWiFiBatteryMD.getWiFi()) / 12) >= 2) {
			img_wifi.setImageResource(R.drawable.ic_img_wifi_3);
		} else if (((robotWiFiBatteryMD.getWiFi()) / 12) >= 1) {
			img_wifi.setImageResource(R.drawable.ic_img_wifi_2);
		} else {
			img_wifi.setImageResource(R.drawable.ic_img_wifi_1);
		}
		// 显示电池状态
		if (robotWiFiBatteryMD.isBattery_exist()) {
			img_battery.setVisibility(View.VISIBLE);
			tv_battery.setVisibility(View.VISIBLE);
			tv_battery.setText(robotWiFiBatteryMD.getBattery() + "%");
			if (!robotWiFiBatteryMD.isBattery_isCharge()) {
				if ((robotWiFiBatteryMD.getBattery() / 25) >= 3) {
					img_battery.setImageResource(R.drawable.ic_img_battery_4);
				} else if ((robotWiFiBatteryMD.getBattery() / 25) >= 2) {
					img_battery.setImageResource(R.drawable.ic_img_battery_3);
				} else if ((robotWiFiBatteryMD.getBattery() / 25) >= 1) {
					img_battery.setImageResource(R.drawable.ic_img_battery_2);
				} else {
					img_battery.setImageResource(R.drawable.ic_img_battery_1);
				}
			} else {
				img_battery.setImageResource(R.drawable.ic_img_battery_5);
			}
		} else {
			img_battery.setVisibility(View.GONE);
			tv_battery.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because initTitle and initView find every child view through it.
		view = inflater.inflate(R.layout.tab2, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set first, because initView, initBroadcast and initBackground all use it.
		mContext = getActivity();
		userVisibleController.activityCreated();
		initTitle();
		initView();
		initEvent();
		initGlink();
		initBroadcast();
		initData();
		initstatus();
		initBackground();
		// 进入界面，若已经连接上机器人，则检查机器人更新和信息
		if (Global.getInstance().getSsudpClient().isConnected) {
			handler.post(RobotInfo_Update_runnable);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the receiver registration from initBroadcast and the handler registration from
		// initData.
		mContext.unregisterReceiver(backgroundBroadcast);
		Global.getInstance().getSsudpClient().unregisterMsgHandle(handler);
	}

	/**
	 * Also runs from onVisibleToUserChanged each time the tab becomes visible. Each run registers
	 * the handler again and resets the title bars from the current isConnected value.
	 */
	private void initData() {
		mStrcid = Global.getInstance().getSsudpClient().getClientCfg().strcid;
		// Connection events from the client arrive in this handler with what SSUDP_MSG_EVENT.
		Global.getInstance().getSsudpClient().registerMsgHandle(handler);
		// rlaout_title1 is the connected header. rlaout_title2 holds the status text, the error
		// icon and the progress bar.
		if (Global.getInstance().getSsudpClient().isConnected) {
			rlaout_title1.setVisibility(View.VISIBLE);
			rlaout_title2.setVisibility(View.GONE);
		} else {
			rlaout_title2.setVisibility(View.VISIBLE);
			rlaout_title1.setVisibility(View.GONE);
			tv_robot_status.setText(getString(R.string.network_unavailable));
			img_network_error.setVisibility(View.VISIBLE);
			pb_network_progressbar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Lets the next attach of any instance run the update check again.
		robot_init = robot_init_uncomplete;
	}

	private void checkRobotUpdate() {
		if (robot_init == robot_init_uncomplete) {
			// The flag is set and the request sent only when this check returns true. Otherwise
			// the flag stays uncomplete, so a later call can try again.
			if (DataUtils.needCheckRotBootUpdate(mContext)) {
				robot_init = robot_init_complete;
				PrivateUdpSend check_remote_update_robot = new PrivateUdpSend(getContext(),
						Constent.CHECK_REMOTE_UPDATE_ROBOT, new PrivateUdpSend.RequestListener() {
							@Override
							public void onComplete(String response) {
								if (progressDialogHelper != null) {
									progressDialogHelper.dismiss();
								}
								if (!response.contains("Error")) {
									System.out.println("查询机器人升级" + response);
									robotUpdateMD = Constent.EXTRACT_UPDATE_ROBOT(response);
									// A needUpate value of "1" opens UpdateInfoActivity, passing
									// the model marked as UPDATE_ROBOT. Any other value does
									// nothing.
									if (robotUpdateMD.getNeedUpate().equals("1")) {
										robotUpdateMD.setUpdatetype(Constent.UPDATE_ROBOT);
										Intent intent = new Intent();
										intent.setClass(mContext, UpdateInfoActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("robotUpdateMD", robotUpdateMD);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								}
							}

						});
				privateQueueModel.addRequest(check_remote_update_robot);
			}
		}
	}

	private void initstatus() {
		// A Handler created with no arguments binds to the looper of the calling thread. That is
		// the main thread here, so handleMessage can change views.
		handler = new Handler() {
			public void handleMessage(Message msg) {// 主线程 处理 子线程的信息更新组件的值
				Bundle b = msg.getData();
				switch (msg.what) {
					case SSUDPConst.SSUDP_MSG_STREAM:// 音视频流
						byte buffer[] = b.getByteArray("stream");
						if (msg.arg1 < SSUDPClientGroup.clientArrayList.size()) {
							if (buffer[0] == 0x60) {
							}
						}
						break;
					case SSUDPConst.SSUDP_MSG_EVENT:// 连接状态
						// arg1 carries the client object id and arg2 the event code, in the order
						// updateCameraStatus expects.
						updateCameraStatus(msg.arg1, msg.arg2);
						break;
					case Constent.WIFI_BATTERY_STATUS_REFRESH_SUCCESS:
						// On success the icons are refreshed and both containers made visible. A
						// fail message hides both of them.
						RobotWiFiBatteryMD robotWiFiBatteryMD = (RobotWiFiBatteryMD) b
								.getSerializable("RobotWiFiBatteryMD");
						RefrashWiFiBatteryStatus(robotWiFiBatteryMD);
						ly_battery.setVisibility(View.VISIBLE);
						img_wifi.setVisibility(View.VISIBLE);
						break;
					case Constent.WIFI_BATTERY_STATUS_REFRESH_FAIL:
						ly_battery.setVisibility(View.GONE);
						img_wifi.setVisibility(View.GONE);
						break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Plays animation_id on img_robot. Every command's onComplete calls it, so the robot picture
	 * moves once the reply arrives, whether it succeeded or failed.
	 */
	private void setAnimation(int animation_id) {
		MyAnimationDrawable.animateRawManuallyFromXML(animation_id, img_robot, new Runnable() {

			@Override
			public void run() {

			}
		}, new Runnable() {

			@Override
			public void run() {

			}
		});
	}

	// 初始化背景图
	private void initBackground() {
		// If the bitmap cannot be decoded and comes back null, the layout's own background stays
		// in place.
		mDefaultBgPath = DataUtils.get_DefaultBackground(mContext);
		Bitmap bitmap = getBitmapByPath(mDefaultBgPath);
		if (bitmap != null) {
			img_bg.setBackground(new BitmapDrawable(getResources(), bitmap));
		}
	}

	/**
	 * Lets another screen change this tab's background while the view exists. onDestroyView
	 * unregisters the receiver.
	 */
	private void initBroadcast() {
		backgroundBroadcast = new MyBackgroundBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constent.CHANGE_BACKGROUND_BROADCAST);
		mContext.registerReceiver(backgroundBroadcast, filter);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Shake detection runs only while the tab is shown. It stops on hide and starts again on
		// show.
		if (mShakeListener != null) {
			if (hidden) {
				mShakeListener.stop();
			} else {
				mShakeListener.start();
			}
		}
		userVisibleController.setUserVisibleHint(!hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		userVisibleController.pause();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		// Removes any pending poll, so a later onResume starts exactly one new chain rather than a
		// second one.
		handler.removeCallbacks(WiFi_runnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		userVisibleController.resume();
		if (mShakeListener != null && !isHidden()) {
			mShakeListener.start();
		}
		// The first poll runs 5 seconds after each resume. After that, WiFi_runnable reposts
		// itself every 10 seconds.
		handler.postDelayed(WiFi_runnable, 5 * 1000);
	}

	private void initGlink() {
		// Both objects come from getInstance, so every caller of that method gets the same queue
		// and the same client group.
		privateQueueModel = PrivateUdpQueue.getInstance();
		ssudpClientGroup = SSUDPClientGroup.getInstance();
	}

	private void initEvent() {
		rlaout_title2.setOnClickListener(this);
		btn_listen.setOnClickListener(this);
		btn_look.setOnClickListener(this);
		btn_speak.setOnClickListener(this);
		btn_look.setOnClickListener(this);
		bg_mo_gestures.setOnTouchListener(this);
		// 初始化摇一摇监听
		mShakeListener = new ShakeListener(getContext());
		mShakeListener.setOnShakeListener(this);
		// 振动
		mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
	}

	private void initView() {
		// Button
		btn_listen = (Button) view.findViewById(R.id.btn_listen);
		btn_look = (Button) view.findViewById(R.id.btn_look);
		btn_speak = (Button) view.findViewById(R.id.btn_speak);
		bg_mo_gestures = (GestureOverlayView) view.findViewById(R.id.bg_mo_gestures);
		img_bg = (ImageView) view.findViewById(R.id.img_bg);
		// 手势
		gestureDetector = new GestureDetector(mContext, this);
		gestureDetector.setIsLongpressEnabled(true);
		img_robot = (ImageView) view.findViewById(R.id.img_robot);
		rlaout_title1 = (RelativeLayout) view.findViewById(R.id.rlaout_title1);
		rlaout_title2 = (LinearLayout) view.findViewById(R.id.rlaout_title2);
		tv_robot_status = (TextView) view.findViewById(R.id.tv_robot_status);
		img_network_error = (ImageView) view.findViewById(R.id.img_network_error);
		pb_network_progressbar = (ProgressBar) view.findViewById(R.id.pb_network_progressbar);
		img_wifi = (ImageView) view.findViewById(R.id.img_wifi);
		img_battery = (ImageView) view.findViewById(R.id.img_battery);
		ly_battery = (LinearLayout) view.findViewById(R.id.ly_battery);
		tv_battery = (TextView) view.findViewById(R.id.tv_battery);
	}

	private void initTitle() {
		right_tv = (TextView) view.findViewById(R.id.right_tv);
		TextView title = (TextView) view.findViewById(R.id.center_title);
		title.setText(getResources().getString(R.string.robot_function_title));
		right_tv.setText(getResources().getString(R.string.Setting));
		right_tv.setVisibility(View.VISIBLE);
		right_tv.setOnClickListener(this);

	}

	/**
	 * Decodes a sampled bitmap sized to what getImageViewSize reports for img_bg, rather than
	 * decoding the file at full size.
	 */
	public Bitmap getBitmapByPath(String path) {
		LocalImageLoader localImageLoader = LocalImageLoader.getInstance();
		LocalImageLoader.ImageSize imageSize = localImageLoader.getImageViewSize(img_bg);
		return localImageLoader.decodeSampledBitmapFromPath(path, imageSize.width, imageSize.height);
	}

	@Override
	public void onClick(View v) {
		// Each case opens one screen. The status bar opens the network help screen only while the
		// error icon shows, which is the not-connected state set by initData or
		// updateCameraStatus.
		switch (v.getId()) {
			case R.id.right_tv:
				Intent setting_intent = new Intent();
				setting_intent.setClass(getActivity(), SettingActivity.class);
				startActivity(setting_intent);
				break;
			case R.id.rlaout_title2:
				if (img_network_error.isShown()) {
					Intent network_unavaliable_intent = new Intent();
					network_unavaliable_intent.setClass(getActivity(), NetWorkUnavaliableActivity.class);
					startActivity(network_unavaliable_intent);
				}
				break;
			case R.id.btn_look:
				Intent look_intent = new Intent();
				look_intent.setClass(getActivity(), LookChoiseActivity.class);
				startActivity(look_intent);
				break;
			case R.id.btn_listen:
				Intent listen_intent = new Intent();
				listen_intent.setClass(getActivity(), ListenChoiseActivity.class);
				startActivity(listen_intent);
				break;
			case R.id.btn_speak:
				Intent speak_intent = new Intent();
				speak_intent.setClass(getActivity(), SpeakChoiseActivity.class);
				startActivity(speak_intent);
				break;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	private ImageView img_robot;

	// 监测用户左右上下 手势 事件
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The larger of the horizontal and vertical distances decides the command. For example,
		// dx=120 and dy=-40 is horizontal and positive, so the head turns right. A downward
		// vertical fling blinks the eyelid, and an upward one turns the eye. When both distances
		// are equal, the vertical branch is taken.
		float rawX = e2.getX() - e1.getX();
		float rawY = e2.getY() - e1.getY();
		if (Math.abs(rawX) > Math.abs(rawY)) {
			if (rawX > 0.0f) {
				PrivateUdpSend ptz_control_turnhead_right = new PrivateUdpSend(getContext(),
						Constent.PTZ_CONTROL_TURNHEAD_RIGHT, new PrivateUdpSend.RequestListener() {
							@Override
							public void onComplete(String response) {
								if (progressDialogHelper != null) {
									progressDialogHelper.dismiss();
								}
								setAnimation(R.anim.turn_right);
								if (!response.contains("Error")) {

								}
							}
						});
				privateQueueModel.addRequest(ptz_control_turnhead_right);
				// The wait dialog opens after the request is queued. The reply's onComplete
				// dismisses it and plays the matching animation.
				progressDialogHelper = ProgressDialogHelper.Show(getContext(), getString(R.string.progress_wait));
			} else {
				PrivateUdpSend ptz_control_turnhead_left = new PrivateUdpSend(getContext(),
						Constent.PTZ_CONTROL_TURNHEAD_LEFT, new PrivateUdpSend.RequestListener() {
							@Override
							public void onComplete(String response) {
								if (progressDialogHelper != null) {
									progressDialogHelper.dismiss();
								}
								setAnimation(R.anim.turn_left);
								if (!response.contains("Error")) {
								}
							}

						});
				privateQueueModel.addRequest(ptz_control_turnhead_left);
				progressDialogHelper = ProgressDialogHelper.Show(getContext(), getString(R.string.progress_wait));
			}


		} else {
			if (rawY > 0.0f) {
				PrivateUdpSend ptz_control_blinkeyelid = new PrivateUdpSend(getContext(),
						Constent.PTZ_CONTROL_BLINKEYELID, new PrivateUdpSend.RequestListener() {

							@Override
							public void onComplete(String response) {
								if (progressDialogHelper != null) {
									progressDialogHelper.dismiss();
								}
								setAnimation(R.anim.turn_eyelid);
								if (!response.contains("Error")) {

								}
							}
						});
				privateQueueModel.addRequest(ptz_control_blinkeyelid);
				progressDialogHelper = ProgressDialogHelper.Show(getContext(), getString(R.string.progress_wait));
			} else {
				PrivateUdpSend ptz_control_turneye = new PrivateUdpSend(getContext(), Constent.PTZ_CONTROL_TURNEYE,
						new PrivateUdpSend.RequestListener() {

							@Override
							public void onComplete(String response) {
								if (progressDialogHelper != null) {
									progressDialogHelper.dismiss();
								}
								setAnimation(R.anim.turn_eye);
								if (!response.contains("Error")) {

								}
							}
						});
				privateQueueModel.addRequest(ptz_control_turneye);
				progressDialogHelper = ProgressDialogHelper.Show(getContext(), getString(R.string.progress_wait));
			}


		}
		// Returns false for every fling, including those that sent a command.
		return false;
	}

	/**
	 * Whatever the gesture detector returns from onTouchEvent becomes this listener's result for
	 * the overlay.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 交给手势识别处理
		return gestureDetector.onTouchEvent(event);
	}

	// 摇一摇时，发送摇头命令给机器人
	@Override
	public void onShake() {
		// Shaking is ignored until the robot answers, so one shake sends one command. The listener
		// is started again in onComplete, success or error, if the tab is still shown; otherwise
		// onResume or onHiddenChanged starts it.
		mShakeListener.stop();
		// The phone vibrates before the head-shake command is queued, so the user feels the shake
		// was detected at once.
		startVibrato(); // 开始震动
		PrivateUdpSend PTZ_CONTROL_SHAKE_HEAD = new PrivateUdpSend(getContext(), Constent.PTZ_CONTROL_SHAKE_HEAD,
				new PrivateUdpSend.RequestListener() {

					@Override
					public void onComplete(String response) {
						if (progressDialogHelper != null) {
							progressDialogHelper.dismiss();
						}
						setAnimation(R.anim.turn_round);
						if (!response.contains("Error")) {

						}
						if (isResumed() && !isHidden()) {
							mShakeListener.start();
						}
					}
				});
		privateQueueModel.addRequest(PTZ_CONTROL_SHAKE_HEAD);
		// The dialog opens after queueing, and the reply dismisses it.
		progressDialogHelper = ProgressDialogHelper.Show(getContext(), getString(R.string.progress_wait));
	}

	// 更新机器人连接状态
	private void updateCameraStatus(int obj, int ncode) {
		// A linear search for the group client whose gObj equals obj. If nothing matches, the
		// index runs to clientCounts(), and the size check that follows decides whether any update
		// happens.
		int i = 0;
		while (i < ssudpClientGroup.clientCounts()) {
			if (obj == SSUDPClientGroup.clientArrayList.get(i).gObj)
				break;
			i++;
		}
		if (i < SSUDPClientGroup.clientArrayList.size()) {
			String strsts = getString(R.string.str_linkidle);
			SSUDPClient pClient = SSUDPClientGroup.clientArrayList.get(i);
			// Events from other clients in the group are ignored, so only the robot this tab
			// controls changes the display.
			if (pClient.clientCfg.strcid.equals(mStrcid)) {
				switch (ncode) {
					case SSUDPConst.SSUDP_EVENT_HOST_OFFLINE:
						Log.i("callback", "SSUDP_EVENT_HOST_OFFLINE");
						strsts = getString(R.string.str_linkoffline);
						break;
					case SSUDPConst.SSUDP_EVENT_CS_CLOSE:
						Log.i("callback", "SSUDP_EVENT_CS_CLOSE");
						strsts = getString(R.string.str_linkidle);
						break;
					case SSUDPConst.SSUDP_EVENT_CONNECT_ERROR:
						Log.i("callback", "SSUDP_EVENT_CONNECT_ERROR");
						strsts = getString(R.string.str_linkpassworderror);
						break;
					case SSUDPConst.SSUDP_EVENT_PWD_ERROR:
						Log.i("callback", "SSUDP_EVENT_CONNECT_ERROR");
						strsts = getString(R.string.str_linkpassworderror);
						break;
					case SSUDPConst.SSUDP_EVENT_CONNECT_SUCCESS:
						Log.i("callback", "SSUDP_EVENT_CONNECT_SUCCESS");
						strsts = getString(R.string.str_videoenable);
						break;
					case SSUDPConst.SSUDP_EVENT_CONNECT_FAIL:
						Log.i("callback", "SSUDP_EVENT_CONNECT_FAIL");
						strsts = getString(R.string.str_linkidle);
						break;
					case SSUDPConst.SSUDP_EVENT_LINK_STS_CHANGE:// 连接中，按连接状态显示
						int linksts = pClient.getLinkSts();
						int logindate = pClient.getLoginDate();
						// Link state 0 means idle, below 2 (negatives included) means linking, 8
						// means identifying, and 9 or more means video enabled. States 2 to 7 show
						// the login time in the largest whole unit. For example, 7300 s gives "[2"
						// plus the hour text, 150 s gives "[2" plus the minute text, and 45 s
						// gives "[45" plus the second text.
						if (linksts == 0) {
							strsts = getString(R.string.str_linkidle);
						} else if (linksts < 2) {
							strsts = getString(R.string.str_linking);
						} else if (linksts < 8) {
							int hours = logindate / 3600;
							if (hours > 0) {
								strsts = String.format("[%d", hours) + getString(R.string.str_linkhour) + "]";
							} else {
								int minu = logindate / 60;
								if (minu > 0) {
									strsts = String.format("[%d", minu) + getString(R.string.str_linkmin) + "]";
								} else {
									strsts = String.format("[%d", logindate) + getString(R.string.str_linksec) + "]";
								}
							}
						} else if (linksts == 8) {
							strsts = getString(R.string.str_linkidfing);
						} else if (linksts >= 9) {
							strsts = getString(R.string.str_videoenable);
						}
						break;
				}
				// The status text is stored on the client object as well as shown here.
				pClient.strLinkSts = strsts;
				// Because && binds tighter than ||, this reads as (LINK_STS_CHANGE with link state 8
				// or more) or CONNECT_SUCCESS. Only those cases can show the connected title bar,
				// and only when the status text came out as the video-enabled string, which for
				// LINK_STS_CHANGE means link state 9 or more.
				if (ncode == SSUDPConst.SSUDP_EVENT_LINK_STS_CHANGE && pClient.getLinkSts() >= 8 || ncode == SSUDPConst.SSUDP_EVENT_CONNECT_SUCCESS) {
					if (strsts.equals(getString(R.string.str_videoenable))) {
						rlaout_title1.setVisibility(View.VISIBLE);
						rlaout_title2.setVisibility(View.GONE);
						// Reaching the video-enabled state starts the update and robot-info
						// checks, just as entering the tab while already connected does.
						handler.post(RobotInfo_Update_runnable);
					} else {
						rlaout_title1.setVisibility(View.GONE);
						rlaout_title2.setVisibility(View.VISIBLE);
					}
					tv_robot_status.setText(strsts);
					img_network_error.setVisibility(View.GONE);
					// Connection states show the progress bar. The else branch shows the error
					// icon instead.
					pb_network_progressbar.setVisibility(View.VISIBLE);
				} else {
					rlaout_title1.setVisibility(View.GONE);
					rlaout_title2.setVisibility(View.VISIBLE);
					tv_robot_status.setText(strsts);
					img_network_error.setVisibility(View.VISIBLE);
					pb_network_progressbar.setVisibility(View.GONE);
				}
			}
		}
	}

	// 执行 震动
	public void startVibrato() {
		// The pattern starts with an off time: wait 500 ms, vibrate 200 ms, wait 500 ms, vibrate
		// 200 ms. A repeat index of -1 plays it once.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}

	/**
	 * This method and the three below it hand visibility state to the controller or let the
	 * controller reach the superclass hint.
	 */
	@Override
	public void setWaitingShowToUser(boolean waitingShowToUser) {
		userVisibleController.setWaitingShowToUser(waitingShowToUser);
	}

	@Override
	public boolean isWaitingShowToUser() {
		return userVisibleController.isWaitingShowToUser();
	}

	@Override
	public boolean isVisibleToUser() {
		return userVisibleController.isVisibleToUser();
	}

	@Override
	public void callSuperSetUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
		// Becoming visible reruns initData, so the header matches the current connection when the
		// user returns to the tab. Becoming hidden only logs.
		if (isVisibleToUser) {
			System.out.println("Two Fragment 可见");
			initData();
		} else {
			System.out.println("Two Fragment 不可见");
		}
	}

	/**
	 * Initialised when the object is constructed, so it exists before onActivityCreated, onResume
	 * and the visibility calls use it. This fragment is passed in both argument positions.
	 */
	private FragmentUserVisibleController userVisibleController = new FragmentUserVisibleController(this, this);

	/**
	 * 设置是否用户可见，并通知可见性控制器
	 *
	 * @param isVisibleToUser
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The superclass keeps its own hint, and the controller is told as well so it can decide
		// when to call onVisibleToUserChanged.
		super.setUserVisibleHint(isVisibleToUser);
		userVisibleController.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Reads the "path" extra from the broadcast, saves it as the current background path and
	 * decodes it the same way initBackground does.
	 */
	private class MyBackgroundBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constent.CHANGE_BACKGROUND_BROADCAST)) {
				mDefaultBgPath = intent.getStringExtra("path");
				Bitmap bitmap = getBitmapByPath(mDefaultBgPath);
				if (bitmap != null) {
					img_bg.setBackground(new BitmapDrawable(getResources(), bitmap));
				}
			}
		}

	}
}
