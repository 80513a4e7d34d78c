/*
 * Shows the live video stream from a remote camera and lets the user take snapshots, record,
 * toggle the speaker and microphone, open saved files, and steer the camera's motor by swiping.
 * The client comes from Global and feeds a SYWRealVideoViewGL, which is placed inside the
 * VedioPlayer container. Button clicks and VedioPlayer callbacks both lead to the same enable
 * helpers. onCreate must build the handler and fetch the client before initView, because the video
 * view is built with both, and initView must run before initEvent, because initEvent registers
 * listeners on the views that initView finds. The stored resolution index (0 for 1280x720, 1 for
 * 1920x1080) sets the 16:9 portrait height of the video area.
 */
package com.evrino.robot.look;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrino.robot.Global;
import com.evrino.robot.R;
import com.evrino.robot.look.view.TempImageView;
import com.evrino.robot.look.view.VedioPlayer;
import com.evrino.robot.util.DataUtils;
import com.evrino.robot.util.DensityUtil;

import java.util.Calendar;

import www.glinkwin.com.glink.SYWMedia.SYWMediaRecord;
import www.glinkwin.com.glink.common.FilePathManager;
import www.glinkwin.com.glink.decoder.FFmpeg;
import www.glinkwin.com.glink.realvideo.SYWRealVideoViewGL;
import www.glinkwin.com.glink.ssudp.SSUDPClient;

public class LookNewActivity extends Activity implements
		VedioPlayer.MediaControlImpl, View.OnClickListener, View.OnTouchListener{
	//页面类型（扩展或缩小）
	private VedioPlayer.PageType mCurrPageType = VedioPlayer.PageType.SHRINK;
	//返回键是否按下
	private boolean isExit = false;
	private RelativeLayout title;
	private LinearLayout layout_left;
	private TextView back_title;
	private ImageView left_img;
	private TextView center_title;

	/**
	 * Container that hosts the video view at child index 0 and reports its control-bar actions
	 * back through MediaControlImpl.
	 */
	VedioPlayer viedoPlayer;
	DisplayMetrics dm;

	/**
	 * Shared client, used for resolution requests, motor commands and the camera id that names the
	 * photo and video folders.
	 */
	SSUDPClient mClient;
	SYWRealVideoViewGL mView;
	FFmpeg decoder;
	SYWMediaRecord fileRecord;

	Handler handler;

	GestureOverlayView gestureView;
	ImageButton img_photo, img_record, img_voice;
	LinearLayout layout_look_photo,layout_look_Record;
	RelativeLayout rl_mic;
	TextView tv_mic;
	/**
	 * Size of the gesture overlay, read again on each touch, used to turn swipe distances into
	 * per-mille values.
	 */
	int total_x, total_y;
	/**
	 * Touch position at ACTION_DOWN, the origin for the swipe delta measured at ACTION_UP.
	 */
	private int prev_x;
	private int prev_y;
	private boolean isMoveing;

	private TempImageView timg_photo;
	private ProgressBar pb_video;

	/**
	 * Holds a player only while a sound is starting: both sound methods set it back to null, so
	 * each call creates a new player.
	 */
	private MediaPlayer shootMP;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.look_test_activity);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Created before initView because the video view constructor receives this handler.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 处理Msg
				messageProcess(msg);
				super.handleMessage(msg);
			}
		};

		initTitle();

		// Must come before initView and initData, which pass mClient to the video view and query
		// it.
		initGlink();
		initView();
		// Must follow initView; it registers listeners on fields that initView assigns.
		initEvent();
		initData();
	}
	
	private void initData() {
		// The return value is ignored; the line below applies the stored resolution index to the
		// player.
		mClient.getVideoResolution();
		viedoPlayer.setVideoFormat(DataUtils.getDefaultVideoResolution(this));
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		title=(RelativeLayout)findViewById(R.id.title);
		layout_left=(LinearLayout)findViewById(R.id.layout_left);
		back_title=(TextView)findViewById(R.id.back_title);
		left_img=(ImageView)findViewById(R.id.left_img);
		center_title=(TextView)findViewById(R.id.center_title);

		left_img.setVisibility(View.VISIBLE);
		back_title.setVisibility(View.VISIBLE);
		back_title.setText(getResources().getString(R.string.look));
		center_title.setText(getResources().getString(R.string.look_monitor));
	}

	// 传递消息
	void messageProcess(Message msg) {
		// Code 2 hides the loading spinner and code 3 shows it again; code 4 carries a resolution
		// in arg1 (width) and arg2.
		switch (msg.what) {
		case 1:
			Log.e("messageProcess", "messageProcess");
			break;
		case 2:
			System.out.println("视频来了！！");
			pb_video.setVisibility(View.GONE);
			break;
		case 3:
			System.out.println("视频没了！！");
			pb_video.setVisibility(View.VISIBLE);
			break;
		case 4: {
			int resx = msg.arg1;
			int resy = msg.arg2;
			if (mView == null || viedoPlayer == null)
				break;

			// A 640-wide report leaves the format and layout as they are; widths other than 640,
			// 1280 and 1920 change nothing either.
			if (resx == 640) {
				break;
			}

			// Stores index 0 and resizes to 16:9, e.g. a 1080 px screen width gives 1080*72/128 =
			// 607 px of height by integer division.
			if (resx == 1280) {
				viedoPlayer.setVideoFormat(0);
				DataUtils.setDefaultVideoResolution(LookNewActivity.this, 0);
				mView.viewAdjust(DensityUtil
						.getTruelyWidthPx(LookNewActivity.this), DensityUtil
						.getTruelyWidthPx(LookNewActivity.this) * 72 / 128);
				break;
			} else if (resx == 1920) {
				// Same 16:9 ratio written as 108/192: 1080*108/192 = 607 px, so only the stored
				// index and the format differ from the 1280 case.
				viedoPlayer.setVideoFormat(1);
				DataUtils.setDefaultVideoResolution(LookNewActivity.this, 1);
				mView.viewAdjust(DensityUtil
						.getTruelyWidthPx(LookNewActivity.this), DensityUtil
						.getTruelyWidthPx(LookNewActivity.this) * 108 / 192);
				break;
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取glink客户端
	 */
	private void initGlink() {
		mClient = Global.getInstance().getSsudpClient();
	}

	/**
	 * 设置全屏显示
	 * 
	 * @param enable
	 */
	private void fullscreen(boolean enable) {

		// FLAG_LAYOUT_NO_LIMITS lets the window extend under the system bars in landscape; the
		// else branch clears both flags again for portrait.
		if (enable) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(params);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 *隐藏通知栏
	 */
	@SuppressWarnings("unused")
	private void hideStatusBar() {
		// requestWindowFeature only takes effect before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		final Window curWindow = getWindow();
		curWindow.setFlags(flag, flag);
	}

	/**
	 * 事件监听接口
	 */
	private void initEvent() {
		// Routes VedioPlayer's own controls to photo, mic, voice, record and file below.
		viedoPlayer.setMediaControl(this);
		// 返回事件
		layout_left.setOnClickListener(this);
		// 拍照按钮事件
		img_photo.setOnClickListener(this);
		// 录像按钮事件
		img_record.setOnClickListener(this);
		// 声音按钮事件
		img_voice.setOnClickListener(this);
		// 对讲按钮事件
		rl_mic.setOnClickListener(this);
		// 图片事件
		layout_look_photo.setOnClickListener(this);
		// 视频事件
		layout_look_Record.setOnClickListener(this);
	}

	private void initView() {
		viedoPlayer = (VedioPlayer) findViewById(R.id.viedoPlayer);
		ViewGroup.LayoutParams param = viedoPlayer.getLayoutParams();
		// The height is the screen width scaled to 16:9 and goes both to the video view and to the
		// container's layout params.
		if (DataUtils.getDefaultVideoResolution(this) == 0) {
			mView = new SYWRealVideoViewGL(this, handler, mClient,
					DensityUtil.getTruelyWidthPx(this),
					DensityUtil.getTruelyWidthPx(this) * 72 / 128);
			param.height = DensityUtil.getTruelyWidthPx(this) * 72 / 128;

		} else if (DataUtils.getDefaultVideoResolution(this) == 1) {
			mView = new SYWRealVideoViewGL(this, handler, mClient,
					DensityUtil.getTruelyWidthPx(this),
					DensityUtil.getTruelyWidthPx(this) * 108 / 192);
			param.height = DensityUtil.getTruelyWidthPx(this) * 108 / 192;

		}
		viedoPlayer.setLayoutParams(param);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Index 0 draws the video first, so the container's other children, such as the snapshot
		// flash and the progress bar, appear on top of it.
		viedoPlayer.addView(mView, 0, rlp);

		// These overlays are looked up inside the player container, not the whole layout.
		timg_photo = (TempImageView) viedoPlayer.findViewById(R.id.timg_photo);
		pb_video = (ProgressBar) viedoPlayer.findViewById(R.id.pb_video);

		// 手势
		gestureView = (GestureOverlayView) findViewById(R.id.gestures);
		gestureView.setOnTouchListener(this);
		gestureView.setLongClickable(true);

		img_photo = (ImageButton) findViewById(R.id.img_photo);
		img_record = (ImageButton) findViewById(R.id.img_record);
		img_voice = (ImageButton) findViewById(R.id.img_voice);
		rl_mic = (RelativeLayout) findViewById(R.id.rl_mic);
		tv_mic = (TextView) findViewById(R.id.tv_mic);
		layout_look_photo = (LinearLayout) findViewById(R.id.layout_look_photo);
		layout_look_Record = (LinearLayout) findViewById(R.id.layout_look_Record);
	}

	@Override
	public void photo() { //照相
		takephoto();
	}

	@Override
	public void mic( boolean selected) { //选择麦克风
		enableMicrophone(selected);
	}
	@Override
	public void voice(boolean selected) {
		enableVoice(selected);
	}
	@Override
	public boolean record( boolean selected) {
		// Returns whether recording actually started, so the caller can show the result.
		return enableRecord(selected);
	}

	@Override
	public void file(String file_type) {
		enterFile(file_type);
	}

	/**
	 * The activity finishes whenever it leaves the foreground, including after it starts
	 * PhotoWallActivity or Cloud_disk.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}

	/**
	 * Opens Cloud_disk with the given file type and isVideo=true, then closes this screen.
	 */
	private void enterFile(String fType) {
		Intent intent = new Intent();
		intent.setClass(LookNewActivity.this, Cloud_disk.class);
		Bundle bundle = new Bundle();
		bundle.putString("file_type", fType);
		bundle.putBoolean("isVideo", true);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * 转屏
	 *
	 */
	@Override
	public void onPageTurn() {
		// Any requested orientation other than landscape, including the initial unspecified one,
		// turns to landscape; the page type follows so the player's controls match.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			viedoPlayer.setPageType(VedioPlayer.PageType.SHRINK);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			viedoPlayer.setPageType(VedioPlayer.PageType.EXPAND);
		}

	}

	@Override
	public void onSelectSrc(int position) {

	}

	@Override
	public void onSelectFormat(int position) {
		// Acts only when the index changes. Indexes other than 0 and 1 are still stored but use
		// the 1920x1080 settings.
		if(DataUtils.getDefaultVideoResolution(LookNewActivity.this)!=position){
			DataUtils.setDefaultVideoResolution(LookNewActivity.this, position);
			if (position == 0) {
				mClient.setVideoResolution(1280, 720);
				this.mView.viewAdjust(
						DensityUtil.getTruelyWidthPx(this),
						DensityUtil.getTruelyWidthPx(this) * 72 / 128);
			} else if (position == 1) {
				mClient.setVideoResolution(1920, 1080);
				this.mView.viewAdjust(
						DensityUtil.getTruelyWidthPx(this),
						DensityUtil.getTruelyWidthPx(this) * 108 / 192);
			} else {
				mClient.setVideoResolution(1920, 1080);
				this.mView.viewAdjust(
						DensityUtil.getTruelyWidthPx(this),
						DensityUtil.getTruelyWidthPx(this) * 108 / 192);
			}
		}
	}

	@Override
	public void alwaysShowController() {

	}

	/**
	 * 屏幕方向切换时调整视频尺寸
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 获得当前设备状态
		ViewGroup.LayoutParams param = viedoPlayer.getLayoutParams();
		// The width is read after the rotation, so it is the new screen width.
		param.width = DensityUtil
				.getTruelyWidthPx(LookNewActivity.this);
		// In landscape the title bar is hidden and the video takes the full screen height. In
		// portrait the title returns and the height goes back to the 16:9 size for the stored
		// index.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			fullscreen(true);
			title.setVisibility(View.GONE);
			mView.viewAdjust(
					DensityUtil.getTruelyWidthPx(this),
					DensityUtil.getTruelyHeightPx(this));
			param.height = DensityUtil.getTruelyHeightPx(this);
		}
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			//竖屏
			fullscreen(false);
			title.setVisibility(View.VISIBLE);
			if (DataUtils.getDefaultVideoResolution(LookNewActivity.this) == 0) {
				mView.viewAdjust(
						DensityUtil.getTruelyWidthPx(this),
						DensityUtil.getTruelyWidthPx(this) * 72 / 128);
				param.height = DensityUtil.getTruelyWidthPx(this) * 72 / 128;

			} else if (DataUtils.getDefaultVideoResolution(LookNewActivity.this) == 1) {
				mView.viewAdjust(
						DensityUtil.getTruelyWidthPx(this),
						DensityUtil.getTruelyWidthPx(this) * 108 / 192);
				param.height = DensityUtil.getTruelyWidthPx(this) * 108 / 192;
			}
		}
		viedoPlayer.setLayoutParams(param);
	}
	/**
	 * 返回键: 横屏时切回竖屏，否则退出当前Activity
	 */
	@Override
	public void onBackPressed() {
		// In landscape, Back rotates to portrait instead of leaving the screen.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			viedoPlayer.setPageType(VedioPlayer.PageType.SHRINK);
		}else {	
			finish();	
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left: //后退
			finish();
			break;
		case R.id.img_photo: //拍照
			takephoto();
			break;
		case R.id.img_record: //录像
			// The button's selected state, set by enableRecord, decides whether this click stops
			// or starts recording.
			if (v.isSelected()) {
				enableRecord(false);
				viedoPlayer.setSeleteRecord(false);
			} else {
				// If the recorder fails to open, the player's record indicator stays off.
				if (enableRecord(true)) {
					viedoPlayer.setSeleteRecord(true);
				} else {
					viedoPlayer.setSeleteRecord(false);
				}

			}

			break;
		case R.id.rl_mic: 
            // Toggles the microphone from the selected state that enableMicrophone last set on
            // rl_mic.
            if (v.isSelected()) {
            	enableMicrophone(false);
                viedoPlayer.setSeleteMic(false);
			} else {
    			enableMicrophone(true);
                viedoPlayer.setSeleteMic(true);
			}
			break;
		case R.id.img_voice: //声音
            if (v.isSelected()) {
            	enableVoice(false);
                viedoPlayer.setSeleteVoice(false);
            } else {
    			enableVoice(true);
                viedoPlayer.setSeleteVoice(true);
            }
			break;
		
		// Opens the photo wall; onPause then finishes this activity.
		case R.id.layout_look_photo: //图片
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isVideo", true);
			intent.putExtras(bundle);
			intent.setClass(LookNewActivity.this, PhotoWallActivity.class);
			
			startActivity(intent);
			break;
		case R.id.layout_look_Record:
			enterFile("record");
			break;
		default:
			break;
		}
	}

	/**
	 * Mirrors the audio state onto the button's selected flag, which onClick reads on the next
	 * toggle.
	 */
	private void enableVoice(boolean isselect){
		if (isselect) {
			mView.enableVoice(true);
			img_voice.setSelected(true);
		} else {
			mView.enableVoice(false);
			img_voice.setSelected(false);
		}
	}
	private void enableMicrophone(boolean isselect){
		if (isselect) {
			mView.enableMicrophone(true);
			// While the microphone is on, the label offers the "end" action.
			tv_mic.setText(getString(R.string.look_mic_end));
			rl_mic.setSelected(true);
		} else {
			mView.enableMicrophone(false);
			tv_mic.setText(getString(R.string.look_mic_start));
			rl_mic.setSelected(false);
		}
	}
	private boolean enableRecord(boolean isselect) {
		boolean ret = false;
		// 录像
		shootRecord();
		if (isselect) {
			Calendar c = Calendar.getInstance();
			// %04d pads the year; the other fields are unpadded, and the 0-based Calendar.MONTH is
			// shifted, so a value of 2 becomes 3.
			String file_name = String.format(
					getString(R.string.str_videorecord) + "%04d-%d-%d %d-%d-%d" + ".avi",
					c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
					c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY),
					c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
			
			
			// The file goes into the folder for this camera id; the recorder's boolean result
			// decides the button and player state.
			ret = mView.fileRecorder(FilePathManager.getCamVideoPath(mClient.clientCfg.strcid)+ "/" + file_name);
			if (ret) {
				img_record.setSelected(true);
				viedoPlayer.startRecord();
			} else {
				img_record.setSelected(false);
				viedoPlayer.stopRecord();
			}
		} else {
			// Stopping is always reported as successful.
			ret = true;
			mView.fileRecorderClose();
			img_record.setSelected(false);
			viedoPlayer.stopRecord();
		}
		return ret;
	}

	private void takephoto(){
		Calendar c = Calendar.getInstance();
		//jpg
		String file_name = String.format(getString(R.string.str_capture) + "%04d-%d-%d %d-%d-%d" + ".jpg",
				c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		String file= FilePathManager.getCamPhotoPath(mClient.clientCfg.strcid)+ "/" + file_name;
		// Saves the current frame, then gives feedback: a flash animation, the shutter sound and a
		// short vibration.
		mView.SaveImage(file);
		timg_photo.setBackgroundResource(R.drawable.bg_black);
		timg_photo.startAnimation();
		shootSound();
		Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Pattern {0, 50} starts at once and vibrates for 50 ms; repeat index -1 plays it once.
		long[] patter = { 0, 50 };
		vib.vibrate(patter, -1);
	}
	
	/** 录像声音 */
	public void shootRecord() {
		AudioManager meng = (AudioManager) getSystemService(AUDIO_SERVICE);
		int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		// The sound plays only when the notification stream volume is above zero.
		if (volume != 0) {
			if (shootMP == null)
				// 此处为系统文件
				shootMP = MediaPlayer.create(this,
						Uri.parse("file:///system/media/audio/ui/VideoRecord.ogg"));
			if (shootMP != null)
				shootMP.start();
		}
		// Drops the reference while the started player keeps playing, so the next call builds a
		// fresh player.
		shootMP = null;
	}

	/** 拍照声音 */
	public void shootSound() {
		/* 此处为系统文件 */
		AudioManager meng = (AudioManager) getSystemService(AUDIO_SERVICE);
		int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

		if (volume != 0) {
			if (shootMP == null)
				shootMP = MediaPlayer.create(this,
						Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
			if (shootMP != null)
				shootMP.start();
		}
		// Reset as in shootRecord, so a record sound player is never reused for the shutter click,
		// or the reverse.
		shootMP = null;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Read on each event, so the divisors follow the overlay's current size after a rotation.
		total_x = gestureView.getWidth();
		total_y = gestureView.getHeight();
		super.onTouchEvent(event);
		int action = event.getAction();
		switch (action) {
		// Stores the swipe origin; nothing is sent to the motor until the finger lifts or the
		// gesture is cancelled.
		case MotionEvent.ACTION_DOWN:
			isMoveing = false;
			prev_x = (int) event.getX();
			prev_y = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int dx = 0;
			int dy = 0;

			int tx = (int) event.getX() - prev_x;
			int ty = (int) event.getY() - prev_y;
			// Movements under 5 px on both axes only clear isMoveing; the motor command below is
			// still sent.
			if (Math.abs(tx) < 5 && Math.abs(ty) < 5) {
				isMoveing = false;
			}
			// 按滑动距离占视图尺寸的千分比驱动电机，取主要方向
			dx = (int) ((event.getX() - prev_x) / total_x * 1000.0f);
			dy = (int) ((event.getY() - prev_y) / total_y * 1000.0f);
			if (Math.abs(dx) > Math.abs(dy))
				mClient.motorMotion(dx, (byte) 0);
			else
				mClient.motorMotion(dy, (byte) 1);

			break;
		case MotionEvent.ACTION_MOVE:
			isMoveing = true;
			break;
		}
		// Consuming every event keeps the overlay receiving the full down-move-up sequence.
		return true;
	}
}
