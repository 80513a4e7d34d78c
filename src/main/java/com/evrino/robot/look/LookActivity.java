/*
 * Live video screen for the global SSUDPClient: a SYWRealVideoViewGL is inserted into the video
 * container and reports size changes through a Handler, which resizes that container. Touches
 * reaching the activity either become a motor move scaled to the screen size or toggle the bottom
 * toolbar. Toolbar buttons toggle microphone, audio playback and recording, save a snapshot, or
 * open Cloud_disk. total_x and total_y hold the screen size used for gesture scaling and are
 * refreshed on configuration change, where the video view is also resized per orientation.
 */
package com.evrino.robot.look;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrino.robot.BaseActivity;
import com.evrino.robot.Global;
import com.evrino.robot.R;
import com.evrino.robot.util.DensityUtil;

import java.util.Calendar;

import www.glinkwin.com.glink.SYWMedia.SYWMediaRecord;
import www.glinkwin.com.glink.common.FilePathManager;
import www.glinkwin.com.glink.decoder.FFmpeg;
import www.glinkwin.com.glink.realvideo.SYWRealVideoViewGL;
import www.glinkwin.com.glink.ssudp.SSUDPClient;

public class LookActivity extends BaseActivity implements View.OnClickListener {
	private boolean isExit = false;
	RelativeLayout layoutVideoView;
	SSUDPClient mClient;

	SYWRealVideoViewGL mView;
	private PowerManager powerManager;
	SYWMediaRecord fileRecord;
	DisplayMetrics dm;
	FFmpeg decoder;
	/**
	 * Set only by CloseSleep; releaseSleep needs CloseSleep to have run first.
	 */
	private PowerManager.WakeLock wakeLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("LookActivity on Create!");
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must precede setContentView, since requestWindowFeature is only accepted before content
		// is set.
		hideStatusBar();

		// Supplies the initial screen size stored in total_x and total_y.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		setContentView(R.layout.real_view);
		videoLayout = (LinearLayout) findViewById(R.id.videoview_tool_layout);
		layoutVideoView = (RelativeLayout) findViewById(R.id.videoview);// 视频框

		mClient = Global.getInstance().getSsudpClient();

		// Created on the UI thread, so messageProcess runs there and may change layout params.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				messageProcess(msg);
				super.handleMessage(msg);
			}
		};
		mView = new SYWRealVideoViewGL(this, handler, mClient,
				DensityUtil.getWidthInPx(this),
				DensityUtil.getHeightInPx(this));

		total_x = dm.widthPixels;
		total_y = dm.heightPixels;

		// Index 0 draws the video view first, beneath the container's other children.
		layoutVideoView.addView(mView, 0);

		

		// All six buttons share onClick, which dispatches on the view id.
		findViewById(R.id.imageButtonExit).setOnClickListener(this);
		findViewById(R.id.imageButtonMic).setOnClickListener(this);
		findViewById(R.id.imageButtonPlayback).setOnClickListener(this);
		findViewById(R.id.imageButtonPhoto).setOnClickListener(this);
		findViewById(R.id.imageButtonRecord).setOnClickListener(this);
		findViewById(R.id.imageButtonFile).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	void messageProcess(Message msg) {
		switch (msg.what) {
		// arg1 and arg2 carry the new width and height in pixels; other message codes are ignored.
		case 1: // video view size changed
			Log.e("messageProcess", "messageProcess");
			ViewGroup.LayoutParams param = layoutVideoView.getLayoutParams();
			param.width = msg.arg1;
			param.height = msg.arg2;
			layoutVideoView.setLayoutParams(param);
			break;
		}
	}

	private LinearLayout videoLayout;
	int total_x;
	int total_y;
	private int prev_x;
	private int prev_y;
	/**
	 * Cleared on each ACTION_DOWN and set by any ACTION_MOVE; the release step then checks the
	 * actual distance.
	 */
	private boolean isMoveing =false ;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The superclass result is returned unchanged; the gesture handling below never alters it.
		boolean value = super.onTouchEvent(event);

		int action = event.getAction();
		switch (action) {
		case android.view.MotionEvent.ACTION_DOWN:
			isMoveing = false;
			prev_x = (int) event.getX();
			prev_y = (int) event.getY();
			break;
		case android.view.MotionEvent.ACTION_MOVE:
			isMoveing = true;
			break;
		case android.view.MotionEvent.ACTION_UP:
		case android.view.MotionEvent.ACTION_CANCEL:
			// Displacement in thousandths of the screen size, truncated toward zero: a 216 px
			// swipe on a 1080 px wide screen gives 216 / 1080 * 1000 = 200.
			int dtx = (int) ((event.getX() - prev_x) / total_x * 1000);
			int dty = (int) ((event.getY() - prev_y) / total_y * 1000);
			
			// Dead zone: under 5 thousandths on both axes counts as a tap even if MOVE events
			// arrived; 4 px on 1080 px gives 3.
			if(Math.abs(dtx)<5 && Math.abs(dty)<5)
				isMoveing = false;
			
			if (isMoveing) {
				isMoveing = false;
				// 手指移动的时候，发送手机转动指令
				mClient.motorMotion(dtx, dty);

			}else {
				// 手指不移动的时候，手势切换底部工具栏
				if(View.INVISIBLE == videoLayout.getVisibility())
					videoLayout.setVisibility(View.VISIBLE);
				else
					videoLayout.setVisibility(View.INVISIBLE);
			}
			break;
		}
		return value;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButtonExit:
			finish();
			break;
		case R.id.imageButtonMic:
			// The view's selected flag holds the toggle state, and the icon and microphone follow
			// it.
			if (v.isSelected()) {
				((ImageButton) v).setImageDrawable(getResources().getDrawable(
						R.drawable.videoview_mic));
				v.setSelected(false);
				mView.enableMicrophone(false);
			} else {
				((ImageButton) v).setImageDrawable(getResources().getDrawable(
						R.drawable.videoview_mic_enable));
				v.setSelected(true);
				mView.enableMicrophone(true);
			}
			break;
		case R.id.imageButtonPlayback:
			if (v.isSelected()) {
				((ImageButton) v).setImageDrawable(getResources().getDrawable(
						R.drawable.videoview_playback));
				v.setSelected(false);
				mView.enableVoice(false);
			} else {
				((ImageButton) v).setImageDrawable(getResources().getDrawable(
						R.drawable.videoview_playback_enable));
				v.setSelected(true);
				mView.enableVoice(true);
			}
			break;
		case R.id.imageButtonPhoto:
			Calendar c = Calendar.getInstance();

			// Month gets +1 because Calendar months start at zero; only the year is zero-padded,
			// so a capture at 9:05:03 ends "9-5-3.jpg".
			String name = String.format(getString(R.string.str_capture)
					+ "%04d-%d-%d %d-%d-%d.jpg", c.get(Calendar.YEAR),
					c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
					c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					c.get(Calendar.SECOND));

			// Saved under the photo directory for this device's strcid.
			mView.SaveImage(FilePathManager
					.getCamPhotoPath(mClient.clientCfg.strcid) + "/" + name);

			Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Pattern {0, 50}: no delay, then a 50 ms pulse; repeat index -1 plays it once.
			long[] pat = new long[2];
			pat[1] = 50;
			vib.vibrate(pat, -1);
			break;
		case R.id.imageButtonRecord:

			if (v.isSelected()) {
				((ImageButton) v).setImageDrawable(getResources().getDrawable(
						R.drawable.videoview_record));
				v.setSelected(false);
				mView.fileRecorderClose();
			} else {
				((ImageButton) v).setImageDrawable(getResources().getDrawable(
						R.drawable.videoview_record_enable));
				v.setSelected(true);
				c = Calendar.getInstance();

				name = String.format(getString(R.string.str_videorecord)
						+ "%04d-%d-%d %d-%d-%d.avi", c.get(Calendar.YEAR),
						c.get(Calendar.MONTH) + 1,
						c.get(Calendar.DAY_OF_MONTH),
						c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
						c.get(Calendar.SECOND));

				// If the recorder does not start, the icon and selected flag are reverted so the
				// button keeps showing not-recording.
				if (!mView.fileRecorder(FilePathManager
						.getCamVideoPath(mClient.clientCfg.strcid) + "/" + name)) {
					((ImageButton) v).setImageDrawable(getResources()
							.getDrawable(R.drawable.videoview_record));
					v.setSelected(false);
				}
			}
			break;
		case R.id.imageButtonFile:
			// No extras are passed, so Cloud_disk gets a null file_type (disk title) and isVideo
			// false, and its back key only finishes it.
			Intent intent = new Intent();
			intent.setClass(this, Cloud_disk.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	private void releaseSleep() {
		wakeLock.release();
	}

	private void CloseSleep() {
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen at full brightness while held.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"Bklight Lock");
		wakeLock.acquire();
	}

	private void hideStatusBar() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		
		Window curWindow = getWindow();
		curWindow.setFlags(flag, flag);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		total_x = DensityUtil.getWidthInPx(this);
		total_y = DensityUtil.getHeightInPx(this);
		// Landscape fills the screen; portrait uses the full width and a 210 dp height converted
		// to pixels.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mView.viewAdjust(DensityUtil.getWidthInPx(this),
					DensityUtil.getHeightInPx(this));
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mView.viewAdjust(DensityUtil.getWidthInPx(this),
					DensityUtil.dip2px(this, 210.0f));
		}
		System.out.println("LookActivity on ConfigurationChanged!");
		System.out.println("mView:width :" + (mView.getWidth()) + "-----"
				+ "mView:height:" + (mView.getHeight()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("LookActivity on Destroy");
	}

}
