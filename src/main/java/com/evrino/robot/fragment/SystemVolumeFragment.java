/*
 * Shows the robot's system volume on a seek bar and sends a new volume when the user lets go of
 * the thumb. The robot uses its own volume scale, so two parallel 16-entry tables translate seek
 * bar steps to robot values and back. initData asks for the current volume and places the thumb on
 * the matching step. onStopTrackingTouch sends the robot value for the chosen step. Both go
 * through the shared UDP request queue, and only the read shows a progress dialog.
 */
package com.evrino.robot.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.util.Constent;

import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;

/**
 * 
 * 
 * 
 *         音量设置
 * 
 */
public class SystemVolumeFragment extends Fragment implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private View view;
	private Context mContext;
	PrivateUdpQueue privateQueueModel;
	private LinearLayout  layout_left;
	private ImageView  left_img;
	private TextView back_title, center_title;
	private SeekBar SystemVolume_seekbar;
	private ProgressDialogHelper progressDialogHelper = null;
	/**
	 * Step i of the seek bar is local_progress_bar[i], which equals i. remote_progress_bar holds
	 * the robot volume at the same index, rising from 30 to 58, so step 4 sends 44.
	 */
	private int[] local_progress_bar = new int[] { 0, 1, 2, 3, 4, 5, 6, 7,
			8, 9, 10, 11, 12, 13, 14, 15 };

	// 与本地进度条各档位对应的机器人端音量值
	private int[] remote_progress_bar = new int[] { 30, 35, 40, 42, 44,
			46, 48, 50, 51, 52, 53, 54, 55, 56, 57, 58 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.setting_volume_fragment, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mContext = getContext();
		
		// initGlink runs first here. Every view is bound before initData enqueues the request
		// whose callback moves the seek bar.
		initGlink();
		initTitle();
		initView();
		initEvent();
		initData();
	}

	private void initEvent() {
		SystemVolume_seekbar.setOnSeekBarChangeListener(this);
	}

	private void initView() {
		SystemVolume_seekbar = (SeekBar) view
				.findViewById(R.id.SystemVolume_seekbar);

	}

	private void initData() {
		progressDialogHelper = ProgressDialogHelper.Show(getContext(), getString(R.string.progress_wait));
		PrivateUdpSend SYSTEM_VOLUME = new PrivateUdpSend(mContext,
				Constent.GET_SYSYTEM_VOLUME, new PrivateUdpSend.RequestListener() {

					@Override
					public void onComplete(String response) {
						if(progressDialogHelper != null)
							progressDialogHelper.dismiss();
						if (!response.contains("Error")){
							System.out.println("SystemVolumeFragment:---" + response + "-----------------------");
							int remote_progress;
							try {
								// The reply is parsed without trimming. A non-numeric reply is
								// caught below and leaves the seek bar where it was.
								remote_progress = Integer.parseInt(response);
								int local_progress = 0;
								// Maps the robot volume to a step. Below 30 gives 0. A value in
								// [remote[i], remote[i+1]) for i up to 14 gives i, and 58 and
								// above give 15. For example, 45 lies in [44, 46) and gives step 4.
								for(int i = 0; i < local_progress_bar.length; i++){
									// True only on the last pass, which is reached when no earlier
									// range matched, meaning the value is 58 or more.
									if(i >= local_progress_bar.length - 1){
										local_progress = local_progress_bar[local_progress_bar.length - 1];
										break;
									}
									// This only decides on the first pass. On later passes the
									// value is already known to be at least 30.
									if(remote_progress < remote_progress_bar[0]){
										local_progress = local_progress_bar[0];
										break;
									}
										
									// Each value in remote_progress_bar maps back to its own step,
									// so a volume set from this screen reads back as the same
									// thumb position.
									if(remote_progress_bar[i] <= remote_progress && remote_progress < remote_progress_bar[i+1]){
										local_progress = local_progress_bar[i];
										break;
									}
								}
								SystemVolume_seekbar.setProgress(local_progress);
							} catch (Exception e) {
								e.printStackTrace();
							}
							

						}

					}
				});
		privateQueueModel.addRequest(SYSTEM_VOLUME);
	}

	private void initGlink() {
		privateQueueModel = PrivateUdpQueue.getInstance();
	}

	private void initTitle() {
		left_img = (ImageView) view.findViewById(R.id.left_img);
		back_title = (TextView) view.findViewById(R.id.back_title);
		center_title = (TextView) view.findViewById(R.id.center_title);
		
		left_img.setVisibility(View.VISIBLE);
		back_title.setText(getString(R.string.Setting));
		back_title.setVisibility(View.VISIBLE);
		center_title.setText(getString(R.string.setting_systemvol));
		
		layout_left = (LinearLayout) view.findViewById(R.id.layout_left);
		layout_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Left empty, so dragging sends nothing. Only the release below sends the volume.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The progress is used as an index, so the seek bar's max must not exceed 15, the last
		// index of remote_progress_bar.
		int progress = seekBar.getProgress();
		System.out.println(remote_progress_bar[progress]);
		// No progress dialog is shown and the reply is ignored, so the seek bar keeps the chosen
		// step whether or not the robot accepted it.
		PrivateUdpSend System_Volume = new PrivateUdpSend(mContext,
				Constent.SET_SYSYTEM_VOLUME + remote_progress_bar[progress],
				new PrivateUdpSend.RequestListener() {
					@Override
					public void onComplete(String response) {

					}
				});
		privateQueueModel.addRequest(System_Volume);
	}

}
